package com.google.firebase;

/** Stand-in for the common registrar's obfuscated member a: makes a value safe as a version string. */
public final class FirebaseCommonRegistrar {
    private FirebaseCommonRegistrar() {}

    public static String a(String value) {
        return value.replace(' ', '_').replace('/', '_');
    }
}
