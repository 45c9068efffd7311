package com.google.android.material.shape;

/** Stand-in for an obfuscated, R8-merged class (also the Flutter task-queue type); it keeps its role kind. */
public final class e {
    public final int a;

    public e(int kind) {
        this.a = kind;
    }
}
