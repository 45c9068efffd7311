package com.google.android.material.internal;

/** Stand-in for an obfuscated Material interface (no members are called). */
public interface g {}
