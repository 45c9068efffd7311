package com.google.firebase.messaging;

import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the obfuscated messaging analytics helper: g logs a notification-open event. */
public final class g0 {
    /** The analytics bundles of the logged notification opens, in order. */
    public static final List<Bundle> OPENS = new ArrayList<>();

    private g0() {}

    public static void g(Bundle analyticsData) {
        Log.d("FirebaseMessaging", "Logging notification open event");
        OPENS.add(analyticsData);
    }
}
