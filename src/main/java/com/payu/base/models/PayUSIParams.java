package com.payu.base.models;

/**
 * A standing-instruction (mandate) payment's terms: its validity dates (yyyy-MM-dd) and whether
 * it is a pre-authorised one-time mandate, whose details the user confirms before paying.
 */
public class PayUSIParams {
    private String paymentStartDate;
    private String paymentEndDate;
    private boolean isPreAuthTxn;
    private PayUBeneficiaryDetail beneficiaryDetail;

    public String getPaymentStartDate() { return paymentStartDate; }
    public void setPaymentStartDate(String paymentStartDate) { this.paymentStartDate = paymentStartDate; }
    public String getPaymentEndDate() { return paymentEndDate; }
    public void setPaymentEndDate(String paymentEndDate) { this.paymentEndDate = paymentEndDate; }
    public boolean isPreAuthTxn() { return isPreAuthTxn; }
    public void setPreAuthTxn(boolean preAuthTxn) { isPreAuthTxn = preAuthTxn; }
    /** The account the mandate debits; the beneficiary form fills it in before paying. */
    public PayUBeneficiaryDetail getBeneficiaryDetail() { return beneficiaryDetail; }
    public void setBeneficiaryDetail(PayUBeneficiaryDetail beneficiaryDetail) { this.beneficiaryDetail = beneficiaryDetail; }
}
