package com.payu.payuanalytics.analytics.model;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Stand-in for the analytics library's base queue: each logged event is appended as one line to
 * a file in the app's files folder, where it waits to be sent.
 */
public class BaseAnalytics {
    private final File queue;

    public BaseAnalytics(Context context, String fileName) {
        queue = new File(context.getFilesDir(), fileName);
    }

    public synchronized void log(String event) {
        try (Writer writer = new FileWriter(queue, true)) {
            writer.write(event.replace('\n', ' ') + "\n");
        } catch (IOException e) {
            Log.w("BaseAnalytics", "event not queued: " + e.getMessage());
        }
    }
}
