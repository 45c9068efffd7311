/*
 * Checks that crypto failures are logged as analytics lines under the RzpAnalytics tag, read back
 * through Robolectric's ShadowLog, and that each pair of operation and reason is logged only once.
 */
package com.razorpay;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.AEADBadTagException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CryptoErrorReporterTest {
    /**
     * Collects messages in log order, so the expected list also fixes the order of first reports.
     */
    private static List<String> reported() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("RzpAnalytics")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void reportsEachOperationAndReasonOnce() {
        // The second AEADBadTagException repeats a pair already reported and adds nothing; each
        // exception class maps to its own reason word.
        CryptoErrorReporter.report("decrypt", new AEADBadTagException());
        CryptoErrorReporter.report("decrypt", new AEADBadTagException());
        CryptoErrorReporter.report("decrypt", new JSONException("x"));
        CryptoErrorReporter.report("decrypt", new IllegalStateException());
        assertEquals(List.of(
                "SdkCrypto S2 decrypt:authentication_failed",
                "SdkCrypto S2 decrypt:invalid_format",
                "SdkCrypto S2 decrypt:crypto_unavailable"), reported());
    }
}
