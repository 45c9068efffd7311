package com.payu.custombrowser;

import android.content.Context;

import com.payu.payuanalytics.analytics.model.PayUAnalytics;

/**
 * Hands out the analytics logger the custom browser logs its events to.
 */
public class AnalyticsProvider {
    public static PayUAnalytics getAnalytics(Context context) {
        return PayUAnalytics.getInstance(context);
    }
}
