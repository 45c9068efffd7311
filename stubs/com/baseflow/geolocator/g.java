package com.baseflow.geolocator;

import android.location.Location;

import java.util.HashMap;

/**
 * Stand-in for an obfuscated, R8-merged callback of the location plug-in that answers a Flutter
 * reply: kind 0 a permission status, kind 2 a position (a), kinds 1 and 3 an error (b).
 */
public final class g {
    public final io.flutter.embedding.engine.systemchannels.m a;
    public final int b;

    public g(io.flutter.embedding.engine.systemchannels.m reply, int kind) {
        this.a = reply;
        this.b = kind;
    }

    /** The position as the plug-in sends it to Dart; null stays null. */
    static HashMap<String, Object> toMap(Location location) {
        if (location == null) {
            return null;
        }
        HashMap<String, Object> position = new HashMap<>();
        position.put("latitude", location.getLatitude());
        position.put("longitude", location.getLongitude());
        position.put("timestamp", location.getTime());
        position.put("accuracy", (double) location.getAccuracy());
        return position;
    }

    public void a(Object value) {
        if (b == 0) {
            a.c(((com.baseflow.geolocator.permission.b) value).toInt());
        } else {
            a.c(toMap((Location) value));
        }
    }

    public void b(com.baseflow.geolocator.errors.c error) {
        a.b(error.toString(), error.toDescription(), null);
    }
}
