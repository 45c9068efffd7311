package io.flutter.plugins.firebase.messaging;

import android.content.Intent;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the obfuscated Flutter messaging plug-in: b holds the recent message ids; a takes a
 * notification-open intent and keeps it for the Dart side (the intents handed over, in order).
 */
public class f {
    public final ArrayDeque<String> b = new ArrayDeque<>();
    public final List<Intent> opened = new ArrayList<>();

    public boolean a(Intent intent, boolean fromNotification) {
        if (!fromNotification) {
            return false;
        }
        opened.add(intent);
        return true;
    }
}
