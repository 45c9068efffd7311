package com.payu.base.models;

/** An image to show: the logo of a payment option. */
public class ImageDetails {
    private PaymentOption paymentOption;

    public PaymentOption getPaymentOption() { return paymentOption; }
    public void setPaymentOption(PaymentOption paymentOption) { this.paymentOption = paymentOption; }
}
