package com.payu.base.models;

/**
 * One payment as the merchant hands it in: key, transaction id, amount (text, e.g. "100"), and
 * optionally a standing-instruction billing cycle (an autopay transaction) or a beneficiary
 * account (a third-party-verified transaction).
 */
public class PaymentParams {
    private String key;
    private String transactionId;
    private String amount;
    private String siBillingCycle;
    private String beneficiaryAccountNumber;
    private String additionalCharges;
    private PayUSIParams payUSIParams;

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getTransactionId() { return transactionId; }
    public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
    public String getAmount() { return amount; }
    public void setAmount(String amount) { this.amount = amount; }
    public String getSiBillingCycle() { return siBillingCycle; }
    public void setSiBillingCycle(String siBillingCycle) { this.siBillingCycle = siBillingCycle; }
    /** Charges the merchant adds itself, by mode (e.g. "NB:10"); the server's fees then do not apply. */
    public String getAdditionalCharges() { return additionalCharges; }
    public void setAdditionalCharges(String additionalCharges) { this.additionalCharges = additionalCharges; }
    public String getBeneficiaryAccountNumber() { return beneficiaryAccountNumber; }
    public void setBeneficiaryAccountNumber(String beneficiaryAccountNumber) { this.beneficiaryAccountNumber = beneficiaryAccountNumber; }
    public PayUSIParams getPayUSIParams() { return payUSIParams; }
    public void setPayUSIParams(PayUSIParams payUSIParams) { this.payUSIParams = payUSIParams; }
}
