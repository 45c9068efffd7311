package com.baseflow.geolocator.location;

/** Stand-in for the location plug-in's obfuscated location accuracy status. */
public enum j {
    reduced,
    precise
}
