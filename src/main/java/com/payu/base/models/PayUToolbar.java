package com.payu.base.models;

/** What the payment core's screens show in their toolbar: the amount to pay, fees included. */
public class PayUToolbar {
    private String amountText;

    public String getAmountText() { return amountText; }
    public void setAmountText(String amountText) { this.amountText = amountText; }
}
