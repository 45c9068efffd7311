package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Stand-in for the obfuscated Flutter binary message handler: one incoming message and its reply. */
public interface d {
    void a(ByteBuffer message, e reply);
}
