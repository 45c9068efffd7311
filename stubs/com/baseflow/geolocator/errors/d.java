package com.baseflow.geolocator.errors;

/** Stand-in for the location plug-in's obfuscated "no location permission in the manifest" error. */
public class d extends Exception {
    public d() {
        super("No location permissions are defined in the manifest.");
    }
}
