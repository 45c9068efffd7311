package com.payu.custombrowser.wrapper;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.bean.CustomBrowserConfig;

/**
 * Base of the custom browser's payment wrappers: holds the merchant callback that a wrapper
 * reports to, and the seamless flow each wrapper offers.
 */
public abstract class BasePaymentWrapper {
    protected PayUCustomBrowserCallback payuCustomBrowserCallback;

    /** Returns the fragment that runs the payment inside the merchant's screen, or null. */
    public abstract Fragment startSeamlessPayment(CustomBrowserConfig customBrowserConfig, Context context);
}
