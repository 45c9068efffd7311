package com.payu.base.models;

/** A wallet that is paid from the phone number the user gives (phoneNumber). */
public class WalletOption extends PaymentOption {
}
