package com.payu.custombrowser.util;

import android.util.Log;

/**
 * Debug log of the custom browser.
 */
public class DebugLogger {
    public static final String TAG = "CustomBrowser";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
