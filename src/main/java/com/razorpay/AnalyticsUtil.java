package com.razorpay;

import android.util.Log;

/** The SDK's analytics entry point: records SDK error events in the device log. */
final class AnalyticsUtil {
    private static final String TAG = "RzpAnalytics";

    private AnalyticsUtil() {}

    /** Records one error event: its category, severity ("S0" worst to "S3") and message. */
    static void reportError(String category, String severity, String message) {
        Log.e(TAG, category + " " + severity + " " + message);
    }
}
