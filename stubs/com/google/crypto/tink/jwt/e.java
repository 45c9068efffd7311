package com.google.crypto.tink.jwt;

import android.os.VibrationEffect;

/**
 * Stand-in for an obfuscated class that no registry serves under this name: its one called member
 * gives the one-shot vibration played after a successful payment (500 ms, default strength).
 */
public final class e {
    private e() {}

    public static VibrationEffect g() {
        return VibrationEffect.createOneShot(500L, VibrationEffect.DEFAULT_AMPLITUDE);
    }
}
