package com.google.firebase.platforminfo;

/** Stand-in for the obfuscated library version component: name a, version b. */
public final class a {
    public final String a;
    public final String b;

    public a(String name, String version) {
        this.a = name;
        this.b = version;
    }
}
