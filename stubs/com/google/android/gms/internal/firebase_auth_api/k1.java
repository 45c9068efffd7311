package com.google.android.gms.internal.firebase_auth_api;

import java.util.List;

/** Stand-in for the obfuscated account-info response: a holds the list of users (m1). */
public final class k1 implements h0 {
    /** The response's user list holder. */
    public static final class Users {
        public final List a;

        public Users(List users) {
            this.a = users;
        }
    }

    public final Users a;

    public k1(List users) {
        this.a = new Users(users);
    }
}
