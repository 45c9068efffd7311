package com.baseflow.geolocator.permission;

/** Stand-in for the location plug-in's obfuscated permission status; toInt gives the value sent to Dart. */
public enum b {
    denied,
    deniedForever,
    whileInUse,
    always;

    public int toInt() {
        return ordinal();
    }
}
