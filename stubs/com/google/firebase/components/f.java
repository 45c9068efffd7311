package com.google.firebase.components;

/** Stand-in for the obfuscated component factory: a makes the component from the container. */
public interface f {
    Object a(androidx.appcompat.widget.u container);
}
