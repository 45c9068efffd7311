package com.google.android.datatransport;

/** Stand-in for the obfuscated event priority of the transport library. */
public enum d {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
