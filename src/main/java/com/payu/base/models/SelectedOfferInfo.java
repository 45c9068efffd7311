package com.payu.base.models;

import java.util.HashMap;

/**
 * The server's answer to an offer check for one payment option: valid or not (with the reason),
 * and the offers that apply, by key.
 */
public class SelectedOfferInfo {
    private boolean isValid;
    private String failureReason;
    private HashMap<String, OfferInfo> offerMap;
    private Boolean isSkuOffer;
    private boolean isAutoApply;
    private boolean isValidated;
    private Double totalInstantDiscount;
    private Double totalDiscountedAmount;

    public boolean isValid() { return isValid; }
    public void setValid(boolean valid) { this.isValid = valid; }
    public String getFailureReason() { return failureReason; }
    public void setFailureReason(String failureReason) { this.failureReason = failureReason; }
    public HashMap<String, OfferInfo> getOfferMap() { return offerMap; }
    public void setOfferMap(HashMap<String, OfferInfo> offerMap) { this.offerMap = offerMap; }
    public Boolean isSkuOffer() { return isSkuOffer; }
    public void setSkuOffer(Boolean skuOffer) { this.isSkuOffer = skuOffer; }
    public boolean isAutoApply() { return isAutoApply; }
    public void setAutoApply(boolean autoApply) { this.isAutoApply = autoApply; }
    /** Whether the offer was already checked against the option the user picked. */
    public boolean isValidated() { return isValidated; }
    public void setValidated(boolean validated) { this.isValidated = validated; }
    /** The discount off the amount, and the amount left to pay after it. */
    public Double getTotalInstantDiscount() { return totalInstantDiscount; }
    public void setTotalInstantDiscount(Double totalInstantDiscount) { this.totalInstantDiscount = totalInstantDiscount; }
    public Double getTotalDiscountedAmount() { return totalDiscountedAmount; }
    public void setTotalDiscountedAmount(Double totalDiscountedAmount) { this.totalDiscountedAmount = totalDiscountedAmount; }
}
