package io.flutter.embedding.engine.systemchannels;

/** Stand-in for the obfuscated Flutter basic message channel: messenger a, name b, codec c, task queue d. */
public final class q {
    public final io.flutter.plugin.common.f a;
    public final String b;
    public final io.flutter.plugin.common.l c;
    public final Object d;

    public q(io.flutter.plugin.common.f messenger, String name, io.flutter.plugin.common.l codec, Object taskQueue) {
        this.a = messenger;
        this.b = name;
        this.c = codec;
        this.d = taskQueue;
    }
}
