package com.payu.base.models;

/** A meal card (closed-loop wallet): its balance and the amount the user chose to load. */
public class SodexoCardOption extends PaymentOption {
    private String balance;
    private String loadAmount;

    public String getBalance() { return balance; }
    public void setBalance(String balance) { this.balance = balance; }
    public String getLoadAmount() { return loadAmount; }
    public void setLoadAmount(String loadAmount) { this.loadAmount = loadAmount; }
}
