package com.google.android.gms.internal.firebase_auth_api;

/** Stand-in for an obfuscated auth-API response callback: j gets the response, zza_2 an error. */
public interface o0 {
    void j(h0 response);

    void zza_2(String message);
}
