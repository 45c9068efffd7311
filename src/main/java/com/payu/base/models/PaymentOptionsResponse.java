package com.payu.base.models;

import java.util.ArrayList;

/**
 * The payment options the server offers for one payment: every mode, the ones it recommends,
 * and whether offers, quick pay (saved options) and personalised offers are on.
 */
public class PaymentOptionsResponse {
    private ArrayList<PaymentMode> paymentModes = new ArrayList<>();
    private ArrayList<PaymentMode> recommendedModes = new ArrayList<>();
    private boolean offersAvailable;
    private boolean quickPayEnabled;
    private boolean personalizedOffersAvailable;
    /** EMI tenures' bank codes (e.g. "HDFC06") with no-cost EMI, and those an EMI offer covers. */
    private ArrayList<String> noCostEmi = new ArrayList<>();
    private ArrayList<String> offerBankListEmi = new ArrayList<>();

    public ArrayList<PaymentMode> getPaymentModes() { return paymentModes; }
    public void setPaymentModes(ArrayList<PaymentMode> paymentModes) { this.paymentModes = paymentModes; }
    public ArrayList<PaymentMode> getRecommendedModes() { return recommendedModes; }
    public void setRecommendedModes(ArrayList<PaymentMode> recommendedModes) { this.recommendedModes = recommendedModes; }
    public boolean getOffersAvailable() { return offersAvailable; }
    public void setOffersAvailable(boolean offersAvailable) { this.offersAvailable = offersAvailable; }
    public boolean getQuickPayEnabled() { return quickPayEnabled; }
    public void setQuickPayEnabled(boolean quickPayEnabled) { this.quickPayEnabled = quickPayEnabled; }
    public boolean getPersonalizedOffersAvailable() { return personalizedOffersAvailable; }
    public void setPersonalizedOffersAvailable(boolean personalizedOffersAvailable) { this.personalizedOffersAvailable = personalizedOffersAvailable; }
    public ArrayList<String> getNoCostEmi() { return noCostEmi; }
    public void setNoCostEmi(ArrayList<String> noCostEmi) { this.noCostEmi = noCostEmi; }
    public ArrayList<String> getOfferBankListEmi() { return offerBankListEmi; }
    public void setOfferBankListEmi(ArrayList<String> offerBankListEmi) { this.offerBankListEmi = offerBankListEmi; }
}
