package com.google.android.gms.internal.firebase_auth_api;

/** Stand-in for an obfuscated provider entry of a user: its email d and the email to show e. */
public final class s1 {
    public final String d;
    public String e;

    public s1(String email) {
        this.d = email;
        this.e = email;
    }
}
