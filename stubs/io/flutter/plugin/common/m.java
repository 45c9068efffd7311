package io.flutter.plugin.common;

/** Stand-in for an obfuscated Flutter type: the navigation channel's method codec (a) and the task-queue options. */
public final class m {
    public static final m a = new m();
}
