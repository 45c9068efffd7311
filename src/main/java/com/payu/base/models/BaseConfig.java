package com.payu.base.models;

/** The merchant's look-and-feel choices for the checkout. */
public class BaseConfig {
    private boolean enableREOptions = true;
    private String primaryColor;
    private String baseTextColor;
    private boolean protectedScreen;
    private String privacyPolicyUrl;
    private boolean showExitConfirmationOnCheckoutScreen = true;

    public boolean getEnableREOptions() { return enableREOptions; }
    public void setEnableREOptions(boolean enableREOptions) { this.enableREOptions = enableREOptions; }
    public String getPrimaryColor() { return primaryColor; }
    public void setPrimaryColor(String primaryColor) { this.primaryColor = primaryColor; }
    public String getBaseTextColor() { return baseTextColor; }
    public void setBaseTextColor(String baseTextColor) { this.baseTextColor = baseTextColor; }
    /** Whether screens that take account or card details are kept out of screenshots and recents. */
    public Boolean isProtectedScreen(android.content.Context context) { return protectedScreen; }
    public void setProtectedScreen(boolean protectedScreen) { this.protectedScreen = protectedScreen; }
    public String getPrivacyPolicyUrl() { return privacyPolicyUrl; }
    public void setPrivacyPolicyUrl(String privacyPolicyUrl) { this.privacyPolicyUrl = privacyPolicyUrl; }
    public boolean getShowExitConfirmationOnCheckoutScreen() { return showExitConfirmationOnCheckoutScreen; }
    public void setShowExitConfirmationOnCheckoutScreen(boolean show) { this.showExitConfirmationOnCheckoutScreen = show; }
}
