package com.payu.base.models;

/** A buy-now-pay-later provider; isEligible is the provider's verdict for the user's phone. */
public class BnplOption extends PaymentOption {
    private Boolean isEligible;

    public Boolean isEligible() { return isEligible; }
    public void setEligible(Boolean eligible) { this.isEligible = eligible; }
}
