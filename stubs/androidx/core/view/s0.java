package androidx.core.view;

/** Stand-in for an obfuscated androidx.core class; its static field is only read, to have the class initialised. */
public final class s0 {
    public static final Object a = new Object();

    private s0() {}
}
