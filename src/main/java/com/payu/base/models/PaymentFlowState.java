package com.payu.base.models;

import java.io.Serializable;

/** Where a payment stands in its flow: its current PaymentState. */
public class PaymentFlowState implements Serializable {
    private PaymentState paymentState;

    public PaymentState getPaymentState() { return paymentState; }
    public void setPaymentState(PaymentState paymentState) { this.paymentState = paymentState; }
}
