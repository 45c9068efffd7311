package com.payu.base.models;

/** The header the payment screen that follows shows: the amount to pay with the option's fee. */
public class PaymentToolbar {
    private String amountText;
    private Double additionalCharge;
    private PaymentType paymentType;

    public String getAmountText() { return amountText; }
    public void setAmountText(String amountText) { this.amountText = amountText; }
    public Double getAdditionalCharge() { return additionalCharge; }
    public void setAdditionalCharge(Double additionalCharge) { this.additionalCharge = additionalCharge; }
    public PaymentType getPaymentType() { return paymentType; }
    public void setPaymentType(PaymentType paymentType) { this.paymentType = paymentType; }
}
