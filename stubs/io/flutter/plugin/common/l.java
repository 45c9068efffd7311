package io.flutter.plugin.common;

/** Stand-in for the obfuscated Flutter message codec of the key-event channel (only its instance is passed on). */
public final class l {
    public static final l a = new l();

    private l() {}
}
