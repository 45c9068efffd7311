package com.google.firebase.messaging;

/** Stand-in for the obfuscated request deduplicator of the messaging library: b_2 maps a key to its in-flight task. */
public class i {
    public final Object b_2 = new androidx.collection.ArrayMap();
}
