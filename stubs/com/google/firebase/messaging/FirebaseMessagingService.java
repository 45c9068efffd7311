package com.google.firebase.messaging;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the messaging service's obfuscated member a: it finishes the handling of an intent. */
public class FirebaseMessagingService {
    public final List<Intent> finished = new ArrayList<>();

    public void a(Intent intent) {
        finished.add(intent);
    }
}
