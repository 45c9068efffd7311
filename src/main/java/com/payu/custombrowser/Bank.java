package com.payu.custombrowser;

/**
 * The custom browser's current payment, as its analytics events name it.
 */
public class Bank {
    public static String keyAnalytics;
    public static String transactionID;
}
