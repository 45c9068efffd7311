package com.payu.base.models;

import java.util.ArrayList;

/**
 * A net-banking bank. For a mandate it carries the beneficiary details the merchant already has
 * (prefilled and locked on the form) and the ways the bank verifies a mandate.
 */
public class NBOptions extends PaymentOption {
    private PayUBeneficiaryDetail beneficiaryDetails;
    private ArrayList<PayUBeneficiaryVerificationMode> verificationModes;

    public PayUBeneficiaryDetail getBeneficiaryDetails() { return beneficiaryDetails; }
    public void setBeneficiaryDetails(PayUBeneficiaryDetail beneficiaryDetails) { this.beneficiaryDetails = beneficiaryDetails; }
    public ArrayList<PayUBeneficiaryVerificationMode> getVerificationModes() { return verificationModes; }
    public void setVerificationModes(ArrayList<PayUBeneficiaryVerificationMode> verificationModes) { this.verificationModes = verificationModes; }
}
