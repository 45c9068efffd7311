package com.baseflow.geolocator.location;

/** Stand-in for an obfuscated, R8-merged class no registry serves; it keeps the role kind it is made with. */
public final class i {
    public final int a;

    public i(int kind) {
        this.a = kind;
    }
}
