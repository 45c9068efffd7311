package com.payu.base.models;

/** How the account holder authorises a mandate, with the name the form shows. */
public enum PayUBeneficiaryVerificationMode {
    NET_BANKING("Net Banking"), DEBIT_CARD("Debit Card"), AADHAAR("Aadhaar");

    private final String modeName;

    PayUBeneficiaryVerificationMode(String modeName) { this.modeName = modeName; }

    public String getModeName() { return modeName; }
}
