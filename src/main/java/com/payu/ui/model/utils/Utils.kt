/*
 * Checkout helpers: the vault user and the rewards consent kept in the app's preferences, and the
 * rules that map payment options to offer categories.
 */
package com.payu.ui.model.utils

import android.content.Context
import com.payu.base.models.CardScheme
import com.payu.base.models.CustomNote
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.InternalConfig
import com.payu.ui.SdkUiInitializer
import java.util.ArrayList
import java.util.HashMap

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

    /** A (masked) card number in the network's groups: 4-6-5 for AMEX, else fours, e.g. "5123 45XX XXXX 2346". */
    fun getFormattedString(cardNumber: String?, cardScheme: CardScheme?): String? {
        val digits = cardNumber?.filterNot { it.isWhitespace() } ?: return null
        if (cardScheme != CardScheme.AMEX) return digits.chunked(4).joinToString(" ")
        return listOf(digits.take(4), digits.drop(4).take(6), digits.drop(10)).filter { it.isNotEmpty() }.joinToString(" ")
    }

    /** The merchant's note for the payment type, if one names it. */
    fun getCustomeNoteDetails(paymentType: PaymentType, customNotes: List<CustomNote>?): String? =
        customNotes?.firstOrNull { it.customNoteCategory?.contains(paymentType) == true }?.customNote
}
