package com.payu.base.models;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.payu.base.listeners.OnDeleteSavedOptionListener;
import com.payu.base.listeners.OnFetchPaymentOptionsListener;
import com.payu.base.listeners.OnFetchSodexoBalanceListener;
import com.payu.base.listeners.OnGVQuickPayListener;
import com.payu.base.listeners.OnValidateOfferListener;
import com.payu.base.listeners.VerifyServiceListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The checkout's link to the payment server, handed in by the checkout's caller (see
 * com.payu.ui.SdkUiInitializer). It carries the payment and the look of the checkout, and answers
 * through the listeners, on any thread.
 */
public abstract class BaseApiLayer {
    private BaseConfig config = new BaseConfig();
    private PaymentParams payUPaymentParams;

    public BaseConfig getConfig() { return config; }
    public void setConfig(BaseConfig config) { this.config = config; }
    public PaymentParams getPayUPaymentParams() { return payUPaymentParams; }
    public void setPayUPaymentParams(PaymentParams payUPaymentParams) { this.payUPaymentParams = payUPaymentParams; }

    /** The payment options for the payment, with their fees. */
    public abstract void fetchPaymentOptions(OnFetchPaymentOptionsListener listener);

    /**
     * Checks a UPI id (vpa) or a phone number linked to UPI: the answer's successMessage is the
     * holder's name, or its errorMessage tells why the entry can't be paid to.
     */
    public abstract void verifyVpa(String vpaOrPhone, VerifyServiceListener listener);

    /**
     * The saved (quick pay) options of a vault user; params hold "userToken", "merchantid" and
     * "mobileNumber". isLogin false ends the user's vault session instead.
     */
    public abstract void fetchGvQuickPay(HashMap<String, String> params, boolean isLogin, OnGVQuickPayListener listener);

    /**
     * Signs a vault user in by phone number; the answer is the session's user token and length,
     * or no token for a number the vault does not know.
     */
    public abstract void loginGlobalVault(String mobileNumber, OnGvLoginListener listener);

    public interface OnGvLoginListener {
        /** userToken is null when the vault has no user for the number. */
        void onGvLogin(String userToken, long sessionMillis);
    }

    /**
     * Checks the offers for one payment option (offer category, bank code, saved-card token);
     * offerKey, when given, limits the check to the offer the user picked.
     */
    public abstract void validateOfferDetails(String category, String bankCode, String cardToken, String offerKey,
                                              OnValidateOfferListener listener);

    /**
     * The same check for a payment type's options (category = the type's name), with the bank and
     * the saved-card token; params may carry the "offerKey" of the offer the user picked.
     */
    public void validateOfferDetails(String category, String paymentCode, String bankCode, String cardToken,
                                     Map<String, String> params, OnValidateOfferListener listener) {
        validateOfferDetails(category, bankCode, cardToken, params == null ? null : params.get("offerKey"), listener);
    }

    /** The balance of the user's meal card. */
    public abstract void getBalanceFromSodexo(OnFetchSodexoBalanceListener listener);

    /** Removes a saved option from the user's vault. */
    public abstract void deleteSavedOption(PaymentOption paymentOption, OnDeleteSavedOptionListener listener);

    /** Asks a pay-later provider whether the phone number is eligible. */
    public abstract void verifyEligibility(BnplOption bnplOption, String phoneNumber, VerifyServiceListener listener);

    /** The checkout screen that shows a step the core asks for (e.g. the card form of a card EMI). */
    private PaymentStepListener paymentStepListener;

    public PaymentStepListener getPaymentStepListener() { return paymentStepListener; }
    public void setPaymentStepListener(PaymentStepListener paymentStepListener) { this.paymentStepListener = paymentStepListener; }

    public interface PaymentStepListener {
        void showPaymentStep(PaymentModel paymentModel);
    }

    /** The balance of a phone-linked wallet for the phone number. */
    public abstract void fetchBalanceForOlw(OlwPaymentOption option, String mobileNumber, String bankCode,
                                            OnFetchBalanceListener listener);

    /** The convenience fee (base fee and tax) of paying by an offer category and bank code. */
    public abstract void fetchConvenienceFee(String category, String bankCode, OnFetchConvenienceFeeListener listener);

    public interface OnFetchBalanceListener {
        /** balance is null when the wallet has no account for the number. */
        void onBalanceFetched(String balance);
    }

    public interface OnFetchConvenienceFeeListener {
        void onConvenienceFeeFetched(FeeCombinations feeCombinations);
    }
    /** Starts paying with the chosen option; toolbar is the header the payment's screens show. */
    public abstract void updatePaymentState(PaymentModel paymentModel, PaymentToolbar toolbar);

    /** Drops the payment in progress (the user left the checkout). */
    public abstract void reset();

    public abstract void getImageForPaymentOption(ImageParam imageParam, ImageDataListener listener);

    public abstract void getBitmapImageFormURL(String url, BitmapDataListener listener);

    public abstract static class ImageDataListener {
        public abstract void onImageResponse(Drawable drawable);
    }

    public abstract static class BitmapDataListener {
        public abstract void onBitmapResponse(Bitmap bitmap);
    }
}
