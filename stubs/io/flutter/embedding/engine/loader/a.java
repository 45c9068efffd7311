package io.flutter.embedding.engine.loader;

import io.flutter.plugin.common.d;
import io.flutter.plugin.common.e;
import io.flutter.plugin.common.f;

import java.nio.ByteBuffer;

/**
 * Stand-in for the obfuscated Flutter method channel: messenger a, name b, codec c, call handler d.
 * i(handler) sets the handler and registers the channel on the messenger (null removes it). This
 * stand-in has no codec to decode a message with, so an incoming message gets the empty reply
 * Flutter gives a call nobody takes.
 */
public final class a implements d {
    public final f a;
    public final String b;
    public final Object c;
    public Object d;

    public a(f messenger, String name, Object codec) {
        this.a = messenger;
        this.b = name;
        this.c = codec;
    }

    public void i(Object handler) {
        d = handler;
        a.d(b, handler == null ? null : this);
    }

    @Override
    public void a(ByteBuffer message, e reply) {
        if (reply != null) {
            reply.a(null);
        }
    }
}
