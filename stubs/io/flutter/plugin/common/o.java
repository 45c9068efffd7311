package io.flutter.plugin.common;

/** Stand-in for the obfuscated Flutter method call: method name a, arguments b. */
public final class o {
    public final String a;
    public final Object b;

    public o(String method, Object arguments) {
        this.a = method;
        this.b = arguments;
    }
}
