package io.flutter.plugin.common;

/** Stand-in for the obfuscated Flutter method-call reply type; the engine's reply is systemchannels.m. */
public interface q {}
