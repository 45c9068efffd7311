package io.flutter.plugin.common;

/** Stand-in for the obfuscated Flutter method codec of the platform-views channel (only its instance is passed on). */
public final class w {
    public static final w a_3 = new w();

    private w() {}
}
