package io.flutter.plugins.firebase.auth;

/** Stand-in for the obfuscated Flutter host-API error: a code, a message and details. */
public class n extends RuntimeException {
    public final String a;
    public final String b;
    public final Object c;

    public n(String code, String message, Object details) {
        super(message);
        this.a = code;
        this.b = message;
        this.c = details;
    }
}
