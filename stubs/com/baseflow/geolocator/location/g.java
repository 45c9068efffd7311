package com.baseflow.geolocator.location;

import android.content.Context;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/** Stand-in for the location plug-in's obfuscated location manager: a holds the running clients. */
public class g {
    public final Collection<k> a = new CopyOnWriteArraySet<>();

    /** A client over the platform location service (no other service is on hand here). */
    public static k a(Context context, boolean forceLocationManager, n options) {
        return new k(context, options);
    }
}
