package com.payu.custombrowser.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the custom browser; an instance stands for one payment's session data.
 */
public class BrowserUtils {

    /**
     * One analytics event as a JSON object string. Null values are left out.
     */
    public static String buildLogMessage(Context context, String key, String value, String txnStatus,
                                         String merchantKey, String txnId, String pageType) {
        JSONObject event = new JSONObject();
        try {
            event.put("key", key);
            event.put("value", value);
            event.put("txn_status", txnStatus);
            event.put("merchant_key", merchantKey);
            event.put("txnid", txnId);
            event.put("page_type", pageType);
            event.put("package_name", context.getPackageName());
            event.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            DebugLogger.log("buildLogMessage " + e.getMessage());
        }
        return event.toString();
    }
}
