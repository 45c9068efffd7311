package com.google.firebase.messaging;

/** Stand-in for the obfuscated (outlined) throw helpers of the messaging library. */
public final class h {
    private h() {}

    /** An argument of the wrong type. */
    public static void j() {
        throw new ClassCastException();
    }

    /** A required value that is null. */
    public static void p(String message) {
        throw new NullPointerException(message);
    }
}
