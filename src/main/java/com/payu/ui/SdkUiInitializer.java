package com.payu.ui;

import android.content.Context;
import android.content.Intent;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.InternalConfig;
import com.payu.ui.view.activities.CheckoutActivity;

/**
 * Where the checkout's caller hands in its BaseApiLayer; every screen reads it from here.
 */
public class SdkUiInitializer {
    public static BaseApiLayer apiLayer;

    public static BaseApiLayer getApiLayer() { return apiLayer; }

    /** Starts a new checkout for the api layer's payment. */
    public static void startCheckout(Context context, BaseApiLayer baseApiLayer) {
        apiLayer = baseApiLayer;
        InternalConfig.reset();
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
