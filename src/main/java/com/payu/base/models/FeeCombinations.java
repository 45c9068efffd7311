/*
 * Carries the server's convenience-fee breakdown as a list of charges, each a base fee with its
 * tax. It is Serializable so it can travel inside a serialized PaymentOption.
 */
package com.payu.base.models;

import java.io.Serializable;
import java.util.ArrayList;

/** The convenience fee the server charges for an option: base fee and the tax on it. */
public class FeeCombinations implements Serializable {
    /**
     * Starts as an empty list, so the getter returns null only after the setter is given null.
     */
    private ArrayList<ConvenienceFeeCharge> convenienceFeeCharges = new ArrayList<>();

    public ArrayList<ConvenienceFeeCharge> getConvenienceFeeCharges() { return convenienceFeeCharges; }
    public void setConvenienceFeeCharges(ArrayList<ConvenienceFeeCharge> charges) { this.convenienceFeeCharges = charges; }

    public static class ConvenienceFeeCharge implements Serializable {
        private Double baseFee;
        private Double taxAmount;

        public ConvenienceFeeCharge(Double baseFee, Double taxAmount) { this.baseFee = baseFee; this.taxAmount = taxAmount; }
        public Double getBaseFee() { return baseFee; }
        public Double getTaxAmount() { return taxAmount; }
    }
}
