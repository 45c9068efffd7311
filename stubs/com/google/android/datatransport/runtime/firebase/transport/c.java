package com.google.android.datatransport.runtime.firebase.transport;

/** Stand-in for the transport runtime's obfuscated reason an event was dropped; a is the stored number. */
public enum c {
    INVALID_PAYLOD(5);

    public final int a;

    c(int number) {
        this.a = number;
    }
}
