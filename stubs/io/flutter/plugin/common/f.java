package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/**
 * Stand-in for the obfuscated Flutter binary messenger: a send with reply, d set a channel's
 * handler, e make a task queue, f set a handler on a queue, g send without reply.
 */
public interface f {
    void a(String channel, ByteBuffer message, e callback);

    void d(String channel, d handler);

    com.google.android.material.shape.e e(m options);

    void f(String channel, d handler, com.google.android.material.shape.e queue);

    void g(String channel, ByteBuffer message);
}
