/*
 * Holds the settings the caller puts in OtpAssistStore.config before OTP assist starts: the
 * payment URL and three flags, each false until set.
 */
package com.payu.otpassist;

/** Settings of an OTP assist payment; the payment URL ends with "/". */
public class OtpAssistConfig {
    private String paymentUrl;
    private boolean shouldShowSecureWebView;
    private boolean sdkLessFlow;
    private boolean shouldVibrateAfterPaymentSuccess;

    public String getPaymentUrl() {
        return paymentUrl;
    }

    /**
     * Stored as given; nothing here checks for or adds the trailing "/" that the class comment
     * describes.
     */
    public void setPaymentUrl(String paymentUrl) {
        this.paymentUrl = paymentUrl;
    }

    /**
     * This getter and getShouldVibrateAfterPaymentSuccess use a get prefix while isSdkLessFlow
     * uses is, so Java callers must use each name exactly as written.
     */
    public boolean getShouldShowSecureWebView() {
        return shouldShowSecureWebView;
    }

    public void setShouldShowSecureWebView(boolean shouldShowSecureWebView) {
        this.shouldShowSecureWebView = shouldShowSecureWebView;
    }

    public boolean isSdkLessFlow() {
        return sdkLessFlow;
    }

    public void setSdkLessFlow(boolean sdkLessFlow) {
        this.sdkLessFlow = sdkLessFlow;
    }

    public boolean getShouldVibrateAfterPaymentSuccess() {
        return shouldVibrateAfterPaymentSuccess;
    }

    public void setShouldVibrateAfterPaymentSuccess(boolean shouldVibrateAfterPaymentSuccess) {
        this.shouldVibrateAfterPaymentSuccess = shouldVibrateAfterPaymentSuccess;
    }
}
