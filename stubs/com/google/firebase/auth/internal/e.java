package com.google.firebase.auth.internal;

/** Stand-in for the obfuscated signed-in user type of the auth library: the user's id. */
public class e {
    public final String a;

    public e(String uid) {
        this.a = uid;
    }
}
