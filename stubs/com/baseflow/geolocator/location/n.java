package com.baseflow.geolocator.location;

import java.util.Map;

/** Stand-in for the location plug-in's obfuscated location options: update interval a (ms), distance b (m). */
public final class n {
    public final long a;
    public final float b;

    n(long intervalMillis, float distanceMeters) {
        this.a = intervalMillis;
        this.b = distanceMeters;
    }

    public static n a(Map map) {
        if (map == null) {
            return new n(0, 0);
        }
        Number interval = (Number) map.get("timeInterval");
        Number distance = (Number) map.get("distanceFilter");
        return new n(interval == null ? 0 : interval.longValue(), distance == null ? 0 : distance.floatValue());
    }
}
