package com.google.android.gms.internal.firebase_auth_api;

/** Stand-in for the obfuscated auth-API callback hub: p delivers tokens and an updated user. */
public class a0 {
    public p1 tokens;
    public m1 user;

    public void p(p1 tokens, m1 user) {
        this.tokens = tokens;
        this.user = user;
    }
}
