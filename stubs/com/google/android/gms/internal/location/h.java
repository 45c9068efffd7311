package com.google.android.gms.internal.location;

/** Stand-in for the obfuscated play-services location client: its bound location service. */
public class h extends com.google.android.gms.common.internal.f {
    private final w a;

    public h(w service) {
        this.a = service;
    }

    @Override
    public Object i() {
        return a;
    }
}
