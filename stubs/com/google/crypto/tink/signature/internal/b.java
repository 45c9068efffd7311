package com.google.crypto.tink.signature.internal;

/** Stand-in for an R8-merged class (here: which platform attribute a version component reports, code a). */
public final class b {
    public final int a;

    public b(int attribute) {
        this.a = attribute;
    }
}
