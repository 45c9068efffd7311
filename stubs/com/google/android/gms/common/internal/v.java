package com.google.android.gms.common.internal;

import android.text.TextUtils;

/** Stand-in for the obfuscated argument checks of play-services: g non-null, e non-empty string. */
public final class v {
    private v() {}

    public static Object g(Object reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static String e(String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return string;
    }
}
