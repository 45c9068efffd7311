package com.payu.payuanalytics.analytics.model;

/**
 * Stand-in for the analytics SDK's base logger type (outside code no registry serves): what the
 * custom browser logs its events to (PayUAnalytics keeps them).
 */
public abstract class BaseAnalytics {
    public abstract void log(String event);
}
