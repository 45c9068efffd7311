package com.payu.base.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/** A chosen payment option with the flow state it is paid in; travels whole through a Parcel. */
public class PaymentModel implements Parcelable, Serializable {
    private PaymentOption paymentOption;
    private transient PaymentFlowState paymentFlowState;

    public PaymentOption getPaymentOption() { return paymentOption; }
    public void setPaymentOption(PaymentOption paymentOption) { this.paymentOption = paymentOption; }
    public PaymentFlowState getPaymentFlowState() { return paymentFlowState; }
    public void setPaymentFlowState(PaymentFlowState paymentFlowState) { this.paymentFlowState = paymentFlowState; }

    @Override public int describeContents() { return 0; }
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
        dest.writeSerializable(paymentFlowState == null ? null : paymentFlowState.getPaymentState());
    }

    public static final Creator<PaymentModel> CREATOR = new Creator<PaymentModel>() {
        @Override public PaymentModel createFromParcel(Parcel in) {
            PaymentModel model = (PaymentModel) in.readSerializable();
            PaymentState state = (PaymentState) in.readSerializable();
            if (state != null) {
                model.paymentFlowState = new PaymentFlowState();
                model.paymentFlowState.setPaymentState(state);
            }
            return model;
        }
        @Override public PaymentModel[] newArray(int size) { return new PaymentModel[size]; }
    };
}
