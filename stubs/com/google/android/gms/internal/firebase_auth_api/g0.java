package com.google.android.gms.internal.firebase_auth_api;

import org.json.JSONException;

/** Stand-in for an obfuscated auth-API request: zza gives its JSON body. */
public interface g0 {
    String zza() throws JSONException;
}
