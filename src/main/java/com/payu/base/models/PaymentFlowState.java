package com.payu.base.models;

/** Where a payment flow stands; null state means the option is paid as it is. */
public class PaymentFlowState {
    private PaymentState paymentState;

    public PaymentState getPaymentState() { return paymentState; }
    public void setPaymentState(PaymentState paymentState) { this.paymentState = paymentState; }
}
