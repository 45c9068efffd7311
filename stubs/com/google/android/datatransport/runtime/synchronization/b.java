package com.google.android.datatransport.runtime.synchronization;

/** Stand-in for the transport runtime's obfuscated work unit run under the store's lock. */
public interface b {
    Object b();
}
