package com.payu.base.models;

/** A UPI id (vpa) or a UPI app. */
public class UPIOption extends PaymentOption {
    private String vpa;

    public String getVpa() { return vpa; }
    public void setVpa(String vpa) { this.vpa = vpa; }
}
