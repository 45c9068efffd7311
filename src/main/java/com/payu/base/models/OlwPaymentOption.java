package com.payu.base.models;

/** A wallet tied to the user's phone number, whose balance is fetched before paying. */
public class OlwPaymentOption extends PaymentOption {
    private String balance;

    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
}
