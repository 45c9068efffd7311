package com.payu.base.models;

/** The kinds of payment the checkout offers; each PaymentMode and PaymentOption carries one. */
public enum PaymentType {
    CARD, NET_BANKING, UPI, UPI_INTENT, INTENT, WALLET, EMI, BNPL, SODEXO, CLOSED_LOOP_WALLET, OLW, CARDLESS_EMI
}
