package io.flutter.plugin.common;

/** Stand-in for an obfuscated Flutter plug-in listener type (no members are called). */
public interface s {}
