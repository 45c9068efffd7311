package com.google.android.gms.internal.firebase_auth_api;

import java.util.List;

/** Stand-in for an obfuscated list of a user's provider entries (s1). */
public final class l1 {
    public final List a;

    public l1(List entries) {
        this.a = entries;
    }
}
