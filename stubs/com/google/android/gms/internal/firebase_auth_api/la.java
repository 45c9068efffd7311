package com.google.android.gms.internal.firebase_auth_api;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for an obfuscated auth-API helper: puts a request field into a JSON body. */
public final class la {
    private la() {}

    public static void H(JSONObject json, String name, String value) throws JSONException {
        json.put(name, value);
    }
}
