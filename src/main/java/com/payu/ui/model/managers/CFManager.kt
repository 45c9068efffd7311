package com.payu.ui.model.managers

import com.payu.base.models.FeeCombinations
import com.payu.base.models.PaymentType

/** The convenience fees known for bank codes: (base fee, tax) of the first fee rule. */
object CFManager {
    private val fees = HashMap<String, FeeCombinations>()

    fun setCFandTaxAmount(bankCode: String?, paymentType: PaymentType?, feeCombinations: FeeCombinations?) {
        if (bankCode != null && feeCombinations != null) fees[bankCode] = feeCombinations
    }

    fun getCFandTaxAmount(bankCode: String): Pair<Double, Double>? =
        fees[bankCode]?.convenienceFeeCharges?.firstOrNull()?.let { Pair(it.baseFee ?: 0.0, it.taxAmount ?: 0.0) }
}
