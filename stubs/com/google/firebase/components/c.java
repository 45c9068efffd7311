package com.google.firebase.components;

/** Stand-in for the obfuscated component: f is its factory. */
public final class c {
    public final f f;

    public c(f factory) {
        this.f = factory;
    }
}
