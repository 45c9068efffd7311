/*
 * Carries one payment's settings from the merchant to the custom browser as plain fields, each
 * with a getter and setter and with no checks or derived values. Unset strings and the View read
 * back as null, unset int flags as 0 and unset booleans as false. A reader therefore cannot tell
 * an unset value from a deliberate 0 or false.
 */
package com.payu.custombrowser.bean;

import android.content.Context;
import android.view.View;

/**
 * What the merchant hands the custom browser for one payment.
 */
public class CustomBrowserConfig {
    private String packageNameForSpecificApp;
    /**
     * Held as an int, like gmsProviderUpdatedStatus and isPhonePeUserCacheEnabled; any int given
     * is stored, with no limit to 0 or 1.
     */
    private int disableIntentSeamlessFailure;
    private String postURL;
    private int gmsProviderUpdatedStatus;
    private String paymentType;
    private int isPhonePeUserCacheEnabled;
    /**
     * The post body is kept as one string; nothing here parses or validates it.
     */
    private String payuPostData;
    /**
     * Stored as given, with no unit attached and no rejection of zero or negative values.
     */
    private int merchantResponseTimeout;
    private boolean protectedScreen;
    private boolean production;
    /**
     * A View keeps a reference to its Context, so a config holding one keeps that view and its
     * context reachable for as long as the config lives.
     */
    private View progressDialogCustomView;
    /**
     * Separate from the static Bank.transactionID; setting one leaves the other unchanged.
     */
    private String transactionID;
    private boolean genericIntent;

    public String getPackageNameForSpecificApp() {
        return packageNameForSpecificApp;
    }

    public void setPackageNameForSpecificApp(String packageNameForSpecificApp) {
        this.packageNameForSpecificApp = packageNameForSpecificApp;
    }

    public int getDisableIntentSeamlessFailure() {
        return disableIntentSeamlessFailure;
    }

    public void setDisableIntentSeamlessFailure(int disableIntentSeamlessFailure) {
        this.disableIntentSeamlessFailure = disableIntentSeamlessFailure;
    }

    public String getPostURL() {
        return postURL;
    }

    public void setPostURL(String postURL) {
        this.postURL = postURL;
    }

    public int getGmsProviderUpdatedStatus() {
        return gmsProviderUpdatedStatus;
    }

    public void setGmsProviderUpdatedStatus(int gmsProviderUpdatedStatus) {
        this.gmsProviderUpdatedStatus = gmsProviderUpdatedStatus;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public int getIsPhonePeUserCacheEnabled() {
        return isPhonePeUserCacheEnabled;
    }

    public void setIsPhonePeUserCacheEnabled(int isPhonePeUserCacheEnabled) {
        this.isPhonePeUserCacheEnabled = isPhonePeUserCacheEnabled;
    }

    public String getPayuPostData() {
        return payuPostData;
    }

    public void setPayuPostData(String payuPostData) {
        this.payuPostData = payuPostData;
    }

    public int getMerchantResponseTimeout() {
        return merchantResponseTimeout;
    }

    public void setMerchantResponseTimeout(int merchantResponseTimeout) {
        this.merchantResponseTimeout = merchantResponseTimeout;
    }

    /**
     * The Context argument is not read. The result is only the flag stored by setProtectedScreen,
     * and it is false until that is called.
     */
    public boolean isProtectedScreen(Context context) {
        return protectedScreen;
    }

    public void setProtectedScreen(boolean protectedScreen) {
        this.protectedScreen = protectedScreen;
    }

    public boolean isProduction() {
        return production;
    }

    public void setProduction(boolean production) {
        this.production = production;
    }

    public View getProgressDialogCustomView() {
        return progressDialogCustomView;
    }

    public void setProgressDialogCustomView(View progressDialogCustomView) {
        this.progressDialogCustomView = progressDialogCustomView;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public boolean isGenericIntent() {
        return genericIntent;
    }

    public void setGenericIntent(boolean genericIntent) {
        this.genericIntent = genericIntent;
    }
}
