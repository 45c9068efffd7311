/*
 * Parcels itself by writing the whole object as one Java-serialized value and reading it back with
 * a cast. Every field, including each PaymentOption in optionDetail, must therefore be
 * Serializable. The fields are plain mutable state with no checks.
 */
package com.payu.base.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A row or tile of the checkout: a kind of payment (type) with its options (optionDetail). Quick
 * (saved) options are modes with one option each. isUnlockOptionsTile marks the synthetic tile
 * that invites the user to unlock saved options.
 */
public class PaymentMode implements Parcelable, Serializable {
    private String name;
    private String l1OptionSubText;
    /**
     * The setter stores the given list itself rather than a copy. The list is null until set.
     */
    private ArrayList<PaymentOption> optionDetail;
    private boolean isGlobalVaultPaymentMode;
    private boolean isUnlockOptionsTile;
    private PaymentType type;
    private boolean isOfferValid;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getL1OptionSubText() { return l1OptionSubText; }
    public void setL1OptionSubText(String l1OptionSubText) { this.l1OptionSubText = l1OptionSubText; }
    public ArrayList<PaymentOption> getOptionDetail() { return optionDetail; }
    public void setOptionDetail(ArrayList<PaymentOption> optionDetail) { this.optionDetail = optionDetail; }
    public boolean isGlobalVaultPaymentMode() { return isGlobalVaultPaymentMode; }
    public void setGlobalVaultPaymentMode(boolean globalVaultPaymentMode) { this.isGlobalVaultPaymentMode = globalVaultPaymentMode; }
    public boolean isUnlockOptionsTile() { return isUnlockOptionsTile; }
    public void setUnlockOptionsTile(boolean unlockOptionsTile) { this.isUnlockOptionsTile = unlockOptionsTile; }
    public PaymentType getType() { return type; }
    public void setType(PaymentType type) { this.type = type; }
    public boolean isOfferValid() { return isOfferValid; }
    public void setOfferValid(boolean offerValid) { this.isOfferValid = offerValid; }

    @Override public int describeContents() { return 0; }
    /**
     * The flags are ignored. writeSerializable stores a full serialized copy, so the object read
     * back later is a new instance, not the one written.
     */
    @Override public void writeToParcel(Parcel dest, int flags) { dest.writeSerializable(this); }

    public static final Creator<PaymentMode> CREATOR = new Creator<PaymentMode>() {
        // The cast relies on writeToParcel having written a PaymentMode. Any other serialized
        // value at this position throws ClassCastException here.
        @Override public PaymentMode createFromParcel(Parcel in) { return (PaymentMode) in.readSerializable(); }
        // Only allocates the array, so its entries start null.
        @Override public PaymentMode[] newArray(int size) { return new PaymentMode[size]; }
    };
}
