package com.google.android.gms.common.internal;

/** Stand-in for the obfuscated play-services client base class: i() gives the bound service interface. */
public abstract class f {
    public abstract Object i();
}
