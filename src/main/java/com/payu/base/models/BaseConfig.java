package com.payu.base.models;

/** The merchant's look-and-feel choices for the checkout. */
public class BaseConfig {
    private boolean enableREOptions = true;
    private String primaryColor;
    private String baseTextColor;
    private boolean showExitConfirmationOnCheckoutScreen = true;

    public boolean getEnableREOptions() { return enableREOptions; }
    public void setEnableREOptions(boolean enableREOptions) { this.enableREOptions = enableREOptions; }
    public String getPrimaryColor() { return primaryColor; }
    public void setPrimaryColor(String primaryColor) { this.primaryColor = primaryColor; }
    public String getBaseTextColor() { return baseTextColor; }
    public void setBaseTextColor(String baseTextColor) { this.baseTextColor = baseTextColor; }
    public boolean getShowExitConfirmationOnCheckoutScreen() { return showExitConfirmationOnCheckoutScreen; }
    public void setShowExitConfirmationOnCheckoutScreen(boolean show) { this.showExitConfirmationOnCheckoutScreen = show; }
}
