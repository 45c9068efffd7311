/*
 * Pairs a chosen payment option with its flow state. It parcels both as one serialized object, the
 * same way PaymentMode does, so a trip through a Parcel yields new copies of the option and the
 * state.
 */
package com.payu.base.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A chosen payment option with the flow state it is paid in; travels whole through a Parcel. */
public class PaymentModel implements Parcelable, Serializable {
    private PaymentOption paymentOption;
    private PaymentFlowState paymentFlowState;

    public PaymentOption getPaymentOption() { return paymentOption; }
    public void setPaymentOption(PaymentOption paymentOption) { this.paymentOption = paymentOption; }
    public PaymentFlowState getPaymentFlowState() { return paymentFlowState; }
    public void setPaymentFlowState(PaymentFlowState paymentFlowState) { this.paymentFlowState = paymentFlowState; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeSerializable(this); }

    public static final Creator<PaymentModel> CREATOR = new Creator<PaymentModel>() {
        // A field that was null when written comes back null, since no defaulting happens here.
        @Override public PaymentModel createFromParcel(Parcel in) { return (PaymentModel) in.readSerializable(); }
        @Override public PaymentModel[] newArray(int size) { return new PaymentModel[size]; }
    };
}
