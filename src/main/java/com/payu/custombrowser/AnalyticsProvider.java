package com.payu.custombrowser;

import android.content.Context;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;

/**
 * Hands out the custom browser's analytics queue for the application.
 */
public class AnalyticsProvider {
    public static PayUAnalytics getAnalytics(Context context) {
        return new PayUAnalytics(context.getApplicationContext());
    }
}
