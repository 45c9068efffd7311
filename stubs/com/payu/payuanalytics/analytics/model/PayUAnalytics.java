package com.payu.payuanalytics.analytics.model;

import android.content.Context;

/**
 * Stand-in for the analytics library's event queue of the payment SDKs (see BaseAnalytics).
 */
public class PayUAnalytics extends BaseAnalytics {
    public static final String FILE_NAME = "analytics_events";

    public PayUAnalytics(Context context) {
        super(context, FILE_NAME);
    }
}
