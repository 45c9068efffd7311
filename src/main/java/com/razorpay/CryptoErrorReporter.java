/*
 * Maps a crypto exception to one of three coarse reasons and reports each distinct
 * operation:reason key at most once per process, tracked in a shared synchronized set.
 */
package com.razorpay;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.AEADBadTagException;

import org.json.JSONException;

/** Deduplicates SDK crypto failures without sending provider or payload details. */
final class CryptoErrorReporter {
    private static final Set<String> reportedKeys = Collections.synchronizedSet(new HashSet<>());

    private CryptoErrorReporter() {}

    public static void report(String operation, Exception exception) {
        String reason;
        if (exception instanceof AEADBadTagException) {
            reason = "authentication_failed";
        } else if (exception instanceof JSONException || exception instanceof IllegalArgumentException) {
            reason = "invalid_format";
        } else {
            reason = "crypto_unavailable";
        }

        String key = operation + ":" + reason;
        // The key is recorded before reporting, so a repeat such as a second bad tag on the same
        // operation returns here, and a report that throws is never retried.
        if (!reportedKeys.add(key)) {
            return;
        }
        try {
            AnalyticsUtil.reportError("SdkCrypto", "S2", key);
        } catch (Exception ignored) {
            // Reporting failures are ignored.
        }
    }
}
