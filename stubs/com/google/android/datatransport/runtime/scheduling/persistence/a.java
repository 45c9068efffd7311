package com.google.android.datatransport.runtime.scheduling.persistence;

/** Stand-in for the transport runtime's obfuscated store config: b is how many events one load gives. */
public final class a {
    public final int b;

    public a(int loadBatchSize) {
        this.b = loadBatchSize;
    }
}
