package com.google.android.datatransport.runtime.scheduling.persistence;

/** Stand-in for the transport runtime's obfuscated stored event: id a, context b, event c. */
public final class b {
    public final long a;
    public final com.google.android.datatransport.runtime.i b;
    public final com.google.android.datatransport.runtime.h c;

    public b(long id, com.google.android.datatransport.runtime.i context, com.google.android.datatransport.runtime.h event) {
        this.a = id;
        this.b = context;
        this.c = event;
    }
}
