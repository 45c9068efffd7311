package com.payu.custombrowser.util;

/**
 * The UPI apps the custom browser can pay through.
 */
public enum PaymentOption {
    PHONEPE,
    SAMSUNGPAY,
    TEZ
}
