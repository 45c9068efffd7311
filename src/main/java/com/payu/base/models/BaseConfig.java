package com.payu.base.models;

import java.util.ArrayList;

/** The merchant's look-and-feel choices for the checkout, and its notes per payment type. */
public class BaseConfig {
    private boolean enableREOptions = true;
    private String primaryColor;
    private String baseTextColor;
    private ArrayList<CustomNote> customNoteDetails;

    public boolean getEnableREOptions() { return enableREOptions; }
    public void setEnableREOptions(boolean enableREOptions) { this.enableREOptions = enableREOptions; }
    public String getPrimaryColor() { return primaryColor; }
    public void setPrimaryColor(String primaryColor) { this.primaryColor = primaryColor; }
    public String getBaseTextColor() { return baseTextColor; }
    public void setBaseTextColor(String baseTextColor) { this.baseTextColor = baseTextColor; }
    public ArrayList<CustomNote> getCustomNoteDetails() { return customNoteDetails; }
    public void setCustomNoteDetails(ArrayList<CustomNote> customNoteDetails) { this.customNoteDetails = customNoteDetails; }
}
