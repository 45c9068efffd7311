package com.payu.ui.model.managers

import com.payu.base.models.FeeCombinations
import com.payu.base.models.PaymentOption
import com.payu.ui.model.utils.Utils

/**
 * The convenience fees the server has quoted in this checkout: (fee, GST on it) by bank code, and
 * the payment modes (gateway codes) whose fees come live from the server.
 */
object CFManager {
    private val feesByBankCode = HashMap<String, Pair<Double, Double>>()
    private val liveModes = HashSet<String>()

    /** Keeps the server's quote for the option's bank code and marks its mode as live-priced. */
    fun setCFandTaxAmount(option: PaymentOption, feeCombinations: FeeCombinations?) {
        val pair = getCFandTaxAmountFromFeeComb(feeCombinations) ?: return
        Utils.getBankCodeFromMap(option.otherParams ?: return)?.let { feesByBankCode[it] = pair }
        getPaymentModeNameForCF(option)?.let { liveModes.add(it) }
    }

    fun getCFandTaxAmount(bankCode: String): Pair<Double, Double>? = feesByBankCode[bankCode]

    /** The first fee charge as (base fee, tax); null when there is none. */
    fun getCFandTaxAmountFromFeeComb(feeCombinations: FeeCombinations?): Pair<Double, Double>? =
        feeCombinations?.convenienceFeeCharges?.firstOrNull()?.let { Pair(it.baseFee ?: 0.0, it.taxAmount ?: 0.0) }

    fun getPaymentModeNameForCF(option: PaymentOption): String? =
        Utils.getValueFromPaymentOption("pg", option.otherParams) as String?

    fun isLiveMode(mode: String?): Boolean = mode != null && liveModes.contains(mode)

    /** Forgets the quotes of a previous checkout. */
    @JvmStatic
    fun reset() {
        feesByBankCode.clear()
        liveModes.clear()
    }
}
