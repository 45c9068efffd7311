package com.google.firebase.auth.internal;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Stand-in for the obfuscated TOTP secret of Firebase auth: shared secret a, hash algorithm b,
 * code length c, code interval d (s), enrollment deadline e, session info f, auth instance g.
 */
public final class w {
    public final String a;
    public final String b;
    public final int c;
    public final int d;
    public final long e;
    public final String f;
    public final FirebaseAuth g;

    public w(String sharedSecretKey, String hashAlgorithm, int codeLength, int codeIntervalSeconds,
            long enrollmentDeadline, String sessionInfo, FirebaseAuth auth) {
        this.a = sharedSecretKey;
        this.b = hashAlgorithm;
        this.c = codeLength;
        this.d = codeIntervalSeconds;
        this.e = enrollmentDeadline;
        this.f = sessionInfo;
        this.g = auth;
    }
}
