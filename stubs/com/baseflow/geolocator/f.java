package com.baseflow.geolocator;

import android.location.Location;

import java.util.HashMap;

/**
 * Stand-in for the location plug-in's obfuscated current-position callback: the first position (a)
 * or error (b) stops the client, forgets the request and answers the reply; later ones are dropped.
 */
public final class f {
    private final androidx.appcompat.widget.j4 plugin;
    private final boolean[] handled;
    private final com.baseflow.geolocator.location.k client;
    private final String requestId;
    private final io.flutter.embedding.engine.systemchannels.m reply;

    public f(androidx.appcompat.widget.j4 plugin, boolean[] handled, com.baseflow.geolocator.location.k client, String requestId, io.flutter.embedding.engine.systemchannels.m reply) {
        this.plugin = plugin;
        this.handled = handled;
        this.client = client;
        this.requestId = requestId;
        this.reply = reply;
    }

    private boolean finish() {
        if (handled[0]) {
            return false;
        }
        handled[0] = true;
        client.e();
        ((com.baseflow.geolocator.location.g) plugin.newEmail).a.remove(client);
        ((HashMap) plugin.settings).remove(requestId);
        return true;
    }

    public void a(Location location) {
        if (finish()) {
            reply.c(g.toMap(location));
        }
    }

    public void b(com.baseflow.geolocator.errors.c error) {
        if (finish()) {
            reply.b(error.toString(), error.toDescription(), null);
        }
    }
}
