package io.flutter.plugin.common;

/** Stand-in for the Flutter engine's method channel types (not served by Maven Central). */
public final class MethodChannel {
    private MethodChannel() {}

    /** Receives the calls of a channel. */
    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    /** A call's reply; the engine hands in its reply object (systemchannels.m). */
    public interface Result {}
}
