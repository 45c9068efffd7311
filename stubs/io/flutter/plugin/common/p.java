package io.flutter.plugin.common;

/** Stand-in for the obfuscated Flutter method-call handler interface. */
public interface p {
    void onMethodCall(o call, q result);
}
