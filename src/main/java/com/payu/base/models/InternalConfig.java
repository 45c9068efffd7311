package com.payu.base.models;

/**
 * Checkout-wide state shared by the screens of one checkout: the flags the payment options
 * response sets (offers, quick pay, personalised offers), the offer the user picked and the
 * server's verdict on it. The flags are read both as fields and through their methods.
 */
public class InternalConfig {
    public static boolean isPaymentOptionSelected;
    public static boolean isOfferEnabled;
    public static boolean isQuickPayEnabled;
    public static boolean isQuickPayBottomSheetEnabled;
    public static boolean isUserPersonalizedOffersAvailable;
    public static boolean isRetryTxn;
    public static boolean removeOfferIfNeeded = true;
    public static SelectedOfferInfo selectedOfferInfo;
    public static OfferInfo userSelectedOfferInfo;
    /** EMI bank codes (bank + tenure, e.g. "HDFC06") with no-cost EMI, and those an offer covers. */
    public static java.util.List<String> noCostEmi;
    public static java.util.List<String> offerBankListEmi;
    /** A third-party-verified payment's accounts: the list then shows every bank it holds. */
    public static java.util.List<String> userAccountInfoList;
    /** The options of the bank-like list on screen, and the bank codes the server recommends. */
    public static java.util.List<PaymentOption> paymentOptionList;
    public static java.util.List<String> topBankCodes;

    public static boolean isOfferEnabled() { return isOfferEnabled; }
    public static boolean isQuickPayEnabled() { return isQuickPayEnabled; }
    public static boolean isUserPersonalizedOffersAvailable() { return isUserPersonalizedOffersAvailable; }
    public static boolean isRetryTxn() { return isRetryTxn; }
    public static SelectedOfferInfo getSelectedOfferInfo() { return selectedOfferInfo; }

    /** Forgets everything a previous checkout left, before a new one starts. */
    public static void reset() {
        isPaymentOptionSelected = false;
        isOfferEnabled = false;
        isQuickPayEnabled = false;
        isQuickPayBottomSheetEnabled = false;
        isUserPersonalizedOffersAvailable = false;
        isRetryTxn = false;
        removeOfferIfNeeded = true;
        selectedOfferInfo = null;
        userSelectedOfferInfo = null;
        noCostEmi = null;
        offerBankListEmi = null;
        userAccountInfoList = null;
        paymentOptionList = null;
        topBankCodes = null;
    }
}
