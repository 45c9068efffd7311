package com.payu.ui.model.managers

import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.ui.model.utils.Utils
import java.util.ArrayList
import java.util.Stack

/** Narrows payment modes to those an offer applies to. */
object OfferFilterManager {
    /** Screens push the mode list they show over the checkout and pop it when they close. */
    @JvmStatic
    val paymentStack = Stack<ArrayList<PaymentMode>>()

    /** The modes with an option in the offer's category and, when the offer names banks, one of them. */
    fun filterPaymentMode(offer: OfferInfo, modes: ArrayList<PaymentMode>?): ArrayList<PaymentMode> =
        modes.orEmpty().filterTo(ArrayList()) { mode ->
            mode.optionDetail.orEmpty().any { option ->
                val params = option.otherParams
                val category = Utils.getCategoryForOffer(Utils.getValueFromPaymentOption("pg", params) as String?)
                val bankCode = Utils.getValueFromPaymentOption("bankCode", params) as String?
                category == offer.category && (offer.bankCodes.isNullOrEmpty() || offer.bankCodes.contains(bankCode))
            }
        }

    /** The EMI tenures the user's offer covers (by bank code, e.g. "HDFC06"); all of them when it names no banks. */
    fun handleEMITenureOnOfferSelection(tenures: ArrayList<PaymentOption>?): ArrayList<PaymentOption>? {
        val bankCodes = InternalConfig.userSelectedOfferInfo?.bankCodes
        if (bankCodes.isNullOrEmpty()) return tenures
        return tenures?.filterTo(ArrayList()) { bankCodes.contains(Utils.getValueFromPaymentOption("bankCode", it.otherParams) as String?) }
    }
}
