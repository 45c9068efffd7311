/*
 * Shares one merchant callback and one set of UPI apps marked available across the whole process,
 * through the single enum constant SINGLETON. The option set is guarded by that constant's lock;
 * the callback field is not synchronized.
 */
package com.payu.custombrowser.bean;

import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.util.PaymentOption;

import java.util.EnumSet;
import java.util.Set;

/**
 * The custom browser's process-wide session: the merchant's callback and the payment options
 * found available on the device.
 */
public enum CustomBrowserSession {
    SINGLETON;

    private PayUCustomBrowserCallback payuCustomBrowserCallback;
    private final EnumSet<PaymentOption> paymentOptions = EnumSet.noneOf(PaymentOption.class);

    public PayUCustomBrowserCallback getPayuCustomBrowserCallback() {
        return payuCustomBrowserCallback;
    }

    public void setPayuCustomBrowserCallback(PayUCustomBrowserCallback payuCustomBrowserCallback) {
        this.payuCustomBrowserCallback = payuCustomBrowserCallback;
    }

    public synchronized Set<PaymentOption> getPaymentOptions() {
        // Returns a copy, so callers can iterate or change it without holding the lock. Because
        // the argument is an EnumSet, copyOf also works when the set is empty.
        return EnumSet.copyOf(paymentOptions);
    }

    public synchronized void setPaymentOption(PaymentOption paymentOption) {
        // Null is ignored, and adding an option already present leaves the set unchanged.
        if (paymentOption != null) paymentOptions.add(paymentOption);
    }

    public synchronized void removePaymentOption(PaymentOption paymentOption) {
        if (paymentOption != null) paymentOptions.remove(paymentOption);
    }
}
