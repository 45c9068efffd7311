package com.payu.base.models;

/** The beneficiary's account type, with the label the form shows. */
public enum PayUBeneficiaryAccountType {
    SAVINGS("Savings"), CURRENT("Current");

    private final String typeName;

    PayUBeneficiaryAccountType(String typeName) { this.typeName = typeName; }

    public String getTypeName() { return typeName; }
}
