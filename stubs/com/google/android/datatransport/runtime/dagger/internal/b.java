package com.google.android.datatransport.runtime.dagger.internal;

/** Stand-in for the obfuscated dependency-injection factory interface of the transport runtime. */
public interface b {
    Object get();
}
