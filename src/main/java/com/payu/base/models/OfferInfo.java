package com.payu.base.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One offer: its key, the texts shown, and where it applies: an offer category ("CARD", "NB",
 * "WALLET", "UPI"...) and, when not empty, only these bank codes.
 */
public class OfferInfo implements Serializable {
    private String offerKey;
    private String title;
    private String description;
    private String category;
    private ArrayList<String> bankCodes;

    public String getOfferKey() { return offerKey; }
    public void setOfferKey(String offerKey) { this.offerKey = offerKey; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public ArrayList<String> getBankCodes() { return bankCodes; }
    public void setBankCodes(ArrayList<String> bankCodes) { this.bankCodes = bankCodes; }
}
