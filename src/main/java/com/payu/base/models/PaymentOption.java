package com.payu.base.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One concrete way to pay inside a PaymentMode (a bank, a wallet, a saved card...). otherParams
 * holds the server's keys for it, e.g. "pg" (the gateway category: CC, NB, CASH, UPI...) and
 * "bankCode". additionalCharge is the convenience fee and gstValue the GST on that fee.
 * Subclasses travel through a Parcel whole, as one serialized object.
 */
public class PaymentOption implements Parcelable, Serializable {
    private HashMap<String, Object> otherParams;
    private Double additionalCharge;
    private Double gstPercentageValue;
    private Double gstValue;
    private PaymentType paymentType;
    private String bankName;
    private String phoneNumber;
    private boolean shouldSaveCard;
    private ArrayList<PaymentOption> optionList;
    private boolean isBankDown;
    private String userAgent;
    private String error;
    private FeeCombinations feeCombinations;
    private boolean quickPayTxn;

    public HashMap<String, Object> getOtherParams() { return otherParams; }
    public void setOtherParams(HashMap<String, Object> otherParams) { this.otherParams = otherParams; }
    /** The same from texts, e.g. {"bankCode": "TEZOMNI", "pg": "UPI"}. */
    public void setOtherParams(java.util.Map<String, String> otherParams) { this.otherParams = new HashMap<String, Object>(otherParams); }
    public Double getAdditionalCharge() { return additionalCharge; }
    public void setAdditionalCharge(Double additionalCharge) { this.additionalCharge = additionalCharge; }
    public Double getGstPercentageValue() { return gstPercentageValue; }
    public void setGstPercentageValue(Double gstPercentageValue) { this.gstPercentageValue = gstPercentageValue; }
    public Double getGstValue() { return gstValue; }
    public void setGstValue(Double gstValue) { this.gstValue = gstValue; }
    public PaymentType getPaymentType() { return paymentType; }
    public void setPaymentType(PaymentType paymentType) { this.paymentType = paymentType; }
    public String getBankName() { return bankName; }
    public void setBankName(String bankName) { this.bankName = bankName; }
    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public boolean getShouldSaveCard() { return shouldSaveCard; }
    public void setShouldSaveCard(boolean shouldSaveCard) { this.shouldSaveCard = shouldSaveCard; }
    /** The entries under this one (an EMI card type's banks, a bank's tenures). */
    public ArrayList<PaymentOption> getOptionList() { return optionList; }
    public void setOptionList(ArrayList<PaymentOption> optionList) { this.optionList = optionList; }
    public boolean isBankDown() { return isBankDown; }
    public void setBankDown(boolean bankDown) { this.isBankDown = bankDown; }
    public String getUserAgent() { return userAgent; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
    /** The message shown on the option's row, "" for none. */
    public String getError() { return error; }
    public void setError(String error) { this.error = error; }
    public FeeCombinations getFeeCombinations() { return feeCombinations; }
    public void setFeeCombinations(FeeCombinations feeCombinations) { this.feeCombinations = feeCombinations; }
    public boolean getQuickPayTxn() { return quickPayTxn; }
    public void setQuickPayTxn(boolean quickPayTxn) { this.quickPayTxn = quickPayTxn; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeSerializable(this); }

    public static final Creator<PaymentOption> CREATOR = new Creator<PaymentOption>() {
        @Override public PaymentOption createFromParcel(Parcel in) { return (PaymentOption) in.readSerializable(); }
        @Override public PaymentOption[] newArray(int size) { return new PaymentOption[size]; }
    };
}
