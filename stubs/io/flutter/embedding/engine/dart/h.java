package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.d;
import io.flutter.plugin.common.e;
import io.flutter.plugin.common.f;
import io.flutter.plugin.common.m;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the obfuscated Flutter Dart messenger, kept in process: a message sent on a channel
 * goes to the handler set for it (no handler: an empty reply).
 */
public class h implements f {
    public final Map<String, d> handlers = new HashMap<>();

    @Override
    public void a(String channel, ByteBuffer message, e callback) {
        d handler = handlers.get(channel);
        if (handler != null) {
            handler.a(message, callback);
        } else if (callback != null) {
            callback.a(null);
        }
    }

    @Override
    public void d(String channel, d handler) {
        f(channel, handler, null);
    }

    @Override
    public com.google.android.material.shape.e e(m options) {
        return new com.google.android.material.shape.e(0);
    }

    @Override
    public void f(String channel, d handler, com.google.android.material.shape.e queue) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void g(String channel, ByteBuffer message) {
        a(channel, message, null);
    }
}
