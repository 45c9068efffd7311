package com.payu.base.models;

/**
 * An EMI entry: a card type, a bank (isBankOption) or a tenure, with its children in optionList.
 * The no-cost and offer flags mark entries under which such a tenure lies.
 */
public class EMIOption extends PaymentOption implements Cloneable {
    private boolean isNoCostEmi;
    private boolean isOfferAvailable;
    private boolean isBankOption;
    /** A tenure's months and yearly interest rate (%), and what the checkout computed for it. */
    private int months;
    private double interestRate;
    private double emiAmount;
    private double interestCharged;
    private Double revisedPrincipal;
    private CardBinInfo cardBinInfo;

    public boolean isNoCostEmi() { return isNoCostEmi; }
    public void setNoCostEmi(boolean noCostEmi) { this.isNoCostEmi = noCostEmi; }
    public boolean isOfferAvailable() { return isOfferAvailable; }
    public void setOfferAvailable(boolean offerAvailable) { this.isOfferAvailable = offerAvailable; }
    public boolean isBankOption() { return isBankOption; }
    public void setBankOption(boolean bankOption) { this.isBankOption = bankOption; }
    public int getMonths() { return months; }
    public void setMonths(int months) { this.months = months; }
    public double getInterestRate() { return interestRate; }
    public void setInterestRate(double interestRate) { this.interestRate = interestRate; }
    public double getEmiAmount() { return emiAmount; }
    public void setEmiAmount(double emiAmount) { this.emiAmount = emiAmount; }
    public double getInterestCharged() { return interestCharged; }
    public void setInterestCharged(double interestCharged) { this.interestCharged = interestCharged; }
    /** The amount the instalments are computed on (after any instant discount). */
    public Double getRevisedPrincipal() { return revisedPrincipal; }
    public void setRevisedPrincipal(Double revisedPrincipal) { this.revisedPrincipal = revisedPrincipal; }
    public CardBinInfo getCardBinInfo() { return cardBinInfo; }
    public void setCardBinInfo(CardBinInfo cardBinInfo) { this.cardBinInfo = cardBinInfo; }

    /** A shallow copy: the EMI screen keeps its own copies of the tenures it shows. */
    @Override public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
