/*
 * Holds a mandate's beneficiary account behind getters only. Values go in through the nested
 * Builder, which writes straight into the one instance it owns and returns that instance from
 * build().
 */
package com.payu.base.models;

import java.io.Serializable;

/** The account a mandate debits: holder, number, IFSC, type and verification mode. */
public class PayUBeneficiaryDetail implements Serializable {
    private String beneficiaryName;
    private String beneficiaryAccountNumber;
    private String beneficiaryIfsc;
    private PayUBeneficiaryAccountType beneficiaryAccountType;
    private PayUBeneficiaryVerificationMode verificationMode;

    public String getBeneficiaryName() { return beneficiaryName; }
    public String getBeneficiaryAccountNumber() { return beneficiaryAccountNumber; }
    public String getBeneficiaryIfsc() { return beneficiaryIfsc; }
    public PayUBeneficiaryAccountType getBeneficiaryAccountType() { return beneficiaryAccountType; }
    public PayUBeneficiaryVerificationMode getVerificationMode() { return verificationMode; }

    public static class Builder {
        /**
         * There is one instance per Builder, and build() returns this same object every time. A
         * setter called after build() therefore changes a detail that has already been handed out.
         */
        private final PayUBeneficiaryDetail detail = new PayUBeneficiaryDetail();

        public Builder setBeneficiaryName(String name) { detail.beneficiaryName = name; return this; }
        public Builder setBeneficiaryAccountNumber(String number) { detail.beneficiaryAccountNumber = number; return this; }
        public Builder setBeneficiaryIfsc(String ifsc) { detail.beneficiaryIfsc = ifsc; return this; }
        public Builder setBeneficiaryAccountType(PayUBeneficiaryAccountType type) { detail.beneficiaryAccountType = type; return this; }
        public Builder setVerificationMode(PayUBeneficiaryVerificationMode mode) { detail.verificationMode = mode; return this; }
        /**
         * No field is checked or required, so any field never set stays null.
         */
        public PayUBeneficiaryDetail build() { return detail; }
    }
}
