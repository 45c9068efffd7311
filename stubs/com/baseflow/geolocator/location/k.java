package com.baseflow.geolocator.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Stand-in for the location plug-in's obfuscated location client over the platform LocationManager:
 * f tells whether location is on, c gives the last known position, d starts updates, e stops them.
 */
public class k implements LocationListener {
    private final LocationManager manager;
    private final n options;
    private com.baseflow.geolocator.f positionCallback;

    public k(Context context, n options) {
        this.manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.options = options == null ? n.a(null) : options;
    }

    public void f(androidx.appcompat.app.h0 listener) {
        listener.c(androidx.core.location.LocationManagerCompat.isLocationEnabled(manager));
    }

    public void c(com.baseflow.geolocator.g positionCallback, com.baseflow.geolocator.g errorCallback) {
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            // This picks the newest fix by time alone; the plug-in's client also weighs accuracy
            // when choosing between fixes.
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        positionCallback.a(best);
    }

    public void d(Activity activity, com.baseflow.geolocator.f positionCallback, com.baseflow.geolocator.f errorCallback) {
        if (!androidx.core.location.LocationManagerCompat.isLocationEnabled(manager)) {
            errorCallback.b(com.baseflow.geolocator.errors.c.locationServicesDisabled);
            return;
        }
        this.positionCallback = positionCallback;
        // The provider here is GPS if enabled, else network, whatever the accuracy; the plug-in's
        // client picks its provider from the requested accuracy.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        manager.requestLocationUpdates(provider, options.a, options.b, this, Looper.getMainLooper());
    }

    public void e() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (positionCallback != null) {
            positionCallback.a(location);
        }
    }
}
