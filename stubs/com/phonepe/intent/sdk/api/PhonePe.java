package com.phonepe.intent.sdk.api;

/** Stand-in for the UPI payment app SDK's entry class; its obfuscated members irjuc hand an answer to the caller's callback. */
public final class PhonePe {
    private PhonePe() {}

    public static void irjuc(jmjou.d context, ShowPhonePeCallback callback, boolean show) {
        callback.onResponse(show);
    }

    public static void irjuc(String userId, UserValidityCallback callback, boolean valid) {
        callback.onResponse(valid);
    }
}
