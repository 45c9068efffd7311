package com.google.firebase.datastorage;

import android.util.Log;

import java.util.HashMap;

/**
 * Stand-in for the obfuscated corruption function of the Firebase data store: logs the corruption
 * and produces the empty data that replaces the unreadable file.
 */
public final class a {
    public final String a;

    public a(String storeName) {
        this.a = storeName;
    }

    public Object invoke(Object exception) {
        Log.w("FirebaseDataStore", "Corrupt data store " + a + ", replaced by empty data",
                exception instanceof Throwable ? (Throwable) exception : null);
        return new HashMap<String, Object>();
    }
}
