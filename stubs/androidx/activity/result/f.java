package androidx.activity.result;

/** Stand-in for an obfuscated string-building helper (no registry serves this name): joins its parts. */
public final class f {
    private f() {}

    public static String e(int value, String before, String after) {
        return before + value + after;
    }

    public static String D(String first, String second, String third) {
        return first + second + third;
    }
}
