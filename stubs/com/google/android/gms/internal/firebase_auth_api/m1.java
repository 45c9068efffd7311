package com.google.android.gms.internal.firebase_auth_api;

/** Stand-in for an obfuscated account-info user: its provider entries f, flag j and metadata k. */
public final class m1 {
    public l1 f;
    public Boolean j;
    public com.google.firebase.auth.i0 k;
}
