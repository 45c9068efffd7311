/*
 * Checkout helpers: the vault user and the rewards consent kept in the app's preferences, and the
 * rules that map payment options to offer categories.
 */
package com.payu.ui.model.utils

import android.content.Context
import com.payu.ui.R
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.CardScheme
import com.payu.base.models.CustomNote
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentType
import com.payu.base.models.InternalConfig
import com.payu.ui.SdkUiInitializer
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.ui.model.managers.CFManager
import java.util.ArrayList
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

object Utils {
    private const val PREFS = "payu_checkout_prefs"
    private const val GV_USER_TOKEN = "gv_user_token"
    private const val GV_MOBILE = "gv_mobile_number"
    private const val USER_CONSENT = "user_consent"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The stored vault user: (user token, phone number); both null when nobody is logged in. */
    fun getGlobalVaultStoredUserToken(context: Context): Pair<String?, String?> =
        prefs(context).let { Pair(it.getString(GV_USER_TOKEN, null), it.getString(GV_MOBILE, null)) }

    /** Stores the vault user; nulls forget it. */
    fun storeGlobalVaultUserToken(context: Context, userToken: String?, mobileNumber: String?) {
        prefs(context).edit().putString(GV_USER_TOKEN, userToken).putString(GV_MOBILE, mobileNumber).apply()
    }

    /** Stores the rewards-consent answer; null forgets it. */
    fun storeUserConsent(context: Context, consent: Boolean?) {
        val editor = prefs(context).edit()
        if (consent == null) editor.remove(USER_CONSENT) else editor.putBoolean(USER_CONSENT, consent)
        editor.apply()
    }

    /** The rewards-consent answer, or null when the user has not answered. */
    fun getUserConsent(context: Context): Boolean? =
        prefs(context).takeIf { it.contains(USER_CONSENT) }?.getBoolean(USER_CONSENT, false)

    /** True for a standing-instruction (autopay) payment. */
    fun isSiTxn(): Boolean = !SdkUiInitializer.apiLayer?.payUPaymentParams?.siBillingCycle.isNullOrEmpty()

    /** Whether the offer the user picked applies to this kind of payment. */
    fun isOfferAvailableInPaymentType(paymentType: PaymentType): Boolean {
        val category = InternalConfig.userSelectedOfferInfo?.category ?: return false
        return category == getCategoryForPaymentType(paymentType)
    }

    /** True when the list holds something other than meal cards and closed-loop wallets. */
    fun isListHasItemsWithoutSodexoAndClw(list: ArrayList<PaymentMode>?): Boolean =
        list?.any { it.type != PaymentType.SODEXO && it.type != PaymentType.CLOSED_LOOP_WALLET } == true

    fun getValueFromPaymentOption(key: String, map: HashMap<*, *>?): Any? = map?.get(key)

    /** The offer category of a gateway code: CC/DC are cards, CASH is wallets. */
    fun getCategoryForOffer(paymentGateway: String?): String? = when (paymentGateway?.uppercase()) {
        "CC", "DC" -> "CARD"
        "NB" -> "NB"
        "CASH" -> "WALLET"
        "UPI" -> "UPI"
        "EMI" -> "EMI"
        "BNPL" -> "BNPL"
        else -> null
    }

    fun getCategoryForPaymentType(paymentType: PaymentType): String? = when (paymentType) {
        PaymentType.CARD -> "CARD"
        PaymentType.NET_BANKING -> "NB"
        PaymentType.WALLET -> "WALLET"
        PaymentType.UPI, PaymentType.UPI_INTENT, PaymentType.INTENT -> "UPI"
        PaymentType.EMI -> "EMI"
        PaymentType.BNPL -> "BNPL"
        else -> null
    }

    /** An amount as the checkout shows it, e.g. 1500.0 -> "₹1500.00". */
    fun getFormattedAmount(amount: Double, context: Context): CharSequence =
        context.getString(R.string.payu_formatted_amount, amount)

    /** Rewrites a date from one pattern to another, e.g. "2024-01-05" -> "05 Jan 2024"; an unreadable date stays as given. */
    fun formatDate(date: String?, fromPattern: String, toPattern: String): String? {
        if (date == null) return null
        return try {
            SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date)?.let { SimpleDateFormat(toPattern, Locale.ENGLISH).format(it) } ?: date
        } catch (e: ParseException) {
            date
        }
    }

    /** True when the merchant passed its own additional charges with the payment. */
    fun isAdditionalChargePassedByMerchant(): Boolean =
        !SdkUiInitializer.apiLayer?.payUPaymentParams?.additionalCharges.isNullOrEmpty()

    /** "1020.0" -> "1020.00"; null when the text is no number. */
    fun formatAmount(amount: String?): String? = amount?.toDoubleOrNull()?.let { String.format(Locale.ENGLISH, "%.2f", it) }

    /** Whether the list holds an option with the bank code, e.g. "TEZOMNI". */
    fun isPaymentOptionAvailable(list: List<PaymentOption>?, bankCode: String): Boolean =
        list?.any { getBankCodeFromMap(it.otherParams ?: HashMap<String, Any>()) == bankCode } == true

    /** The banks of the list on screen that the server recommends, and the others. */
    fun getTopBankList(): ArrayList<PaymentOption> =
        InternalConfig.paymentOptionList.orEmpty().filterTo(ArrayList()) { isTopBank(it) }

    fun getOtherBanksList(): ArrayList<PaymentOption> =
        InternalConfig.paymentOptionList.orEmpty().filterTo(ArrayList()) { !isTopBank(it) }

    private fun isTopBank(option: PaymentOption) =
        InternalConfig.topBankCodes.orEmpty().contains(getBankCodeFromMap(option.otherParams ?: HashMap<String, Any>()))

    /** The UPI apps of the list on screen (not the collect or phone-number entries). */
    fun getUpiIntentList(): ArrayList<PaymentOption> = InternalConfig.paymentOptionList.orEmpty().filterTo(ArrayList()) {
        getBankCodeFromMap(it.otherParams ?: HashMap<String, Any>()) !in listOf("UPI", "UPITPV", "TEZOMNI")
    }

    /** The UPI collect (pay by UPI id) option of the list. */
    fun getUpiCollectPaymentOption(list: List<PaymentOption>?): PaymentOption? =
        list?.firstOrNull { getBankCodeFromMap(it.otherParams ?: HashMap<String, Any>()) == "UPI" }

    /** The option to pay with, in the flow state it starts at. */
    fun getPaymentModel(paymentOption: PaymentOption?, paymentFlowState: PaymentFlowState?): PaymentModel =
        PaymentModel().also {
            it.paymentOption = paymentOption
            it.paymentFlowState = paymentFlowState
        }

    /** True while the server's verdict on an offer is held for the payment. */
    fun isOfferSelected(): Boolean = InternalConfig.selectedOfferInfo != null

    fun getBankCodeFromMap(map: HashMap<*, *>): String? = map["bankCode"] as String?

    /** A lender's EMI card number: 16 digits starting with the lender's BIN 203040. */
    fun isValidBajajcardNumber(cardNumber: String): Boolean = cardNumber.length == 16 &&
        cardNumber.all { it.isDigit() } && cardNumber.startsWith("203040")
    fun isPricingLiveModeEnabled(paymentMode: String?): Boolean = CFManager.isLiveMode(paymentMode)

    /** A net-banking payment of a mandate (e-NACH): it needs the beneficiary's account. */
    fun isEnachPayment(paymentType: PaymentType?): Boolean = paymentType == PaymentType.NET_BANKING && isSiTxn()

    /** Who pays by a UPI app: the app and the device, sent with the payment. */
    fun getUpiAnalyticsString(context: Context): String =
        "${context.packageName}/Android ${android.os.Build.VERSION.RELEASE}"

    fun getAccountType(typeName: String?): PayUBeneficiaryAccountType? =
        PayUBeneficiaryAccountType.values().firstOrNull { it.typeName == typeName }
    /** A (masked) card number in the network's groups: 4-6-5 for AMEX, else fours, e.g. "5123 45XX XXXX 2346". */
    fun getFormattedString(cardNumber: String?, cardScheme: CardScheme?): String? {
        val digits = cardNumber?.filterNot { it.isWhitespace() } ?: return null
        if (cardScheme != CardScheme.AMEX) return digits.chunked(4).joinToString(" ")
        return listOf(digits.take(4), digits.drop(4).take(6), digits.drop(10)).filter { it.isNotEmpty() }.joinToString(" ")
    }

    /** The merchant's note for the payment type, if one names it. */
    fun getCustomNoteDetails(paymentType: PaymentType, customNotes: List<CustomNote>?): String? =
        customNotes?.firstOrNull { it.customNoteCategory?.contains(paymentType) == true }?.customNote
}
