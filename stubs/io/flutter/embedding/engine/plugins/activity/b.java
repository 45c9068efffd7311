package io.flutter.embedding.engine.plugins.activity;

/** Stand-in for an obfuscated Flutter plug-in marker interface (no members are called). */
public interface b {}
