package io.flutter.plugins.firebase.auth;

/** Stand-in for an obfuscated Flutter auth reply message (no members are called). */
public final class k0 {}
