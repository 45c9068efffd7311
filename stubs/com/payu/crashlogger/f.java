package com.payu.crashlogger;

/** Stand-in for an obfuscated (outlined) string builder of the crash logger: c joins its four parts. */
public final class f {
    private f() {}

    public static String c(String a, Object b, String c, String d) {
        return a + b + c + d;
    }
}
