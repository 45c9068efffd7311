package com.payu.base.models;

import java.io.Serializable;

/** Where a payment flow stands; null state means the option is paid as it is. */
public class PaymentFlowState implements Serializable {
    private PaymentState paymentState;

    public PaymentState getPaymentState() { return paymentState; }
    public void setPaymentState(PaymentState paymentState) { this.paymentState = paymentState; }
}
