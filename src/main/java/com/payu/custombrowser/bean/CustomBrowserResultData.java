/*
 * Tells the merchant whether one PaymentOption from the util enum is available, with an optional
 * error message. The three fields are set independently, so nothing ties the message to the flag.
 */
package com.payu.custombrowser.bean;

import com.payu.custombrowser.util.PaymentOption;

/**
 * What the custom browser tells the merchant about one payment option.
 */
public class CustomBrowserResultData {
    private PaymentOption paymentOption;
    /**
     * False until set, so a result whose flag was never set reads as unavailable.
     */
    private boolean paymentOptionAvailable;
    private String errorMessage;

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public boolean isPaymentOptionAvailable() {
        return paymentOptionAvailable;
    }

    public void setPaymentOptionAvailable(boolean paymentOptionAvailable) {
        this.paymentOptionAvailable = paymentOptionAvailable;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
