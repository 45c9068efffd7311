package com.payu.base.models;

/**
 * An EMI entry: a card type, a bank (isBankOption) or a tenure, with its children in optionList.
 * The no-cost and offer flags mark entries under which such a tenure lies.
 */
public class EMIOption extends PaymentOption {
    private boolean isNoCostEmi;
    private boolean isOfferAvailable;
    private boolean isBankOption;

    public boolean isNoCostEmi() { return isNoCostEmi; }
    public void setNoCostEmi(boolean noCostEmi) { this.isNoCostEmi = noCostEmi; }
    public boolean isOfferAvailable() { return isOfferAvailable; }
    public void setOfferAvailable(boolean offerAvailable) { this.isOfferAvailable = offerAvailable; }
    public boolean isBankOption() { return isBankOption; }
    public void setBankOption(boolean bankOption) { this.isBankOption = bankOption; }
}
