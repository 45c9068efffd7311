package com.payu.payuanalytics.analytics.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics SDK's event logger (outside code no registry serves): it keeps every
 * logged event in memory, in order, for the life of the process, one shared instance per process.
 */
public class PayUAnalytics extends BaseAnalytics {
    private static PayUAnalytics instance;

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static synchronized PayUAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new PayUAnalytics();
        }
        return instance;
    }

    public void log(String event) {
        events.add(event);
    }

    /** The events logged so far, oldest first. */
    public List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
