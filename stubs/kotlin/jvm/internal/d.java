package kotlin.jvm.internal;

/** Stand-in for an obfuscated class reference of the Kotlin runtime (not in the served stdlib): the Java class it names. */
public final class d {
    public final Class<?> a;

    public d(Class<?> type) {
        this.a = type;
    }
}
