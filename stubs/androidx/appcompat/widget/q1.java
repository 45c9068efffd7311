package androidx.appcompat.widget;

/** Stand-in for an obfuscated AppCompat interface (no members are called). */
public interface q1 {}
