package io.flutter.plugin.common;

import java.nio.ByteBuffer;

/** Stand-in for the obfuscated Flutter binary reply: the answer to one message (null for none). */
public interface e {
    void a(ByteBuffer reply);
}
