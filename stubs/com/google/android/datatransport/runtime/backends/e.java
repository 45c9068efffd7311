package com.google.android.datatransport.runtime.backends;

/** Stand-in for the transport runtime's obfuscated backend registry (no members are called). */
public class e {}
