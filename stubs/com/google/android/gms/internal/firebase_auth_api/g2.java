package com.google.android.gms.internal.firebase_auth_api;

/**
 * Stand-in for the obfuscated start-TOTP-enrollment response of the auth backend: session info a,
 * shared secret b, code length c, hash algorithm d, code interval e (s), enrollment deadline f.
 */
public final class g2 extends a2 {
    public final String a;
    public final String b;
    public final int c;
    public final String d;
    public final int e;
    public final long f;

    public g2(String sessionInfo, String sharedSecretKey, int codeLength, String hashAlgorithm,
            int codeIntervalSeconds, long enrollmentDeadline) {
        this.a = sessionInfo;
        this.b = sharedSecretKey;
        this.c = codeLength;
        this.d = hashAlgorithm;
        this.e = codeIntervalSeconds;
        this.f = enrollmentDeadline;
    }
}
