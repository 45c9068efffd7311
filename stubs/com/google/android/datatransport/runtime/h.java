package com.google.android.datatransport.runtime;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for the transport runtime's obfuscated event: transport name a, payload b, metadata d. */
public final class h {
    public final String a;
    public final byte[] b;
    public final Map<String, String> d;

    public h(String transportName, byte[] payload, Map<String, String> metadata) {
        this.a = transportName;
        this.b = payload;
        this.d = Collections.unmodifiableMap(new HashMap<>(metadata));
    }

    /** A builder holding this event's values. */
    public androidx.appcompat.widget.u c() {
        androidx.appcompat.widget.u builder = new androidx.appcompat.widget.u();
        builder.name = a;
        builder.payload = b;
        builder.metadata.putAll(d);
        return builder;
    }
}
