/*
 * A sample payment for the start command and the tests: the payment (key, txnid, amount) and
 * what the merchant offers, given to LocalApiLayer. (Part of the stand-in for the payment server.)
 */
package com.payu.sample

import com.payu.base.models.PaymentParams
import com.payu.base.models.PaymentType

object SamplePayment {
    const val VAULT_PHONE = "9876543210"

    fun params(amount: String = "100", siBillingCycle: String? = null, beneficiaryAccount: String? = null) =
        PaymentParams().also {
            it.key = "smpKey01"
            it.transactionId = "txn-1001"
            it.amount = amount
            it.siBillingCycle = siBillingCycle
            it.beneficiaryAccountNumber = beneficiaryAccount
        }

    val options = listOf(
        OfferedOption(PaymentType.UPI_INTENT, "UPI", "INTENT", "Any UPI app", recommended = true),
        OfferedOption(PaymentType.CARD, "CC", "CC", "Credit / Debit card", feePercent = 2.0),
        OfferedOption(PaymentType.NET_BANKING, "NB", "HDFC", "HDFC Bank", feePercent = 1.0, recommended = true),
        OfferedOption(PaymentType.NET_BANKING, "NB", "SBIB", "State Bank"),
        OfferedOption(PaymentType.WALLET, "CASH", "WLT1", "Wallet One"),
        OfferedOption(PaymentType.BNPL, "BNPL", "LAZY", "Pay Later One"),
    )

    val offers = listOf(
        OfferRule("NB10", "10% off on HDFC net banking", "Upto ₹100", "NB", listOf("HDFC"), instantDiscount = 10.0),
        OfferRule("CARD50", "₹50 off on cards", "On orders above ₹500", "CARD", minAmount = 500.0, instantDiscount = 50.0),
    )

    fun savedOptions() = mutableListOf(
        OfferedOption(PaymentType.CARD, "CC", "VISA", "HDFC Visa card", detail = "XXXX XXXX XXXX 1111", token = "tok1"),
        OfferedOption(PaymentType.UPI, "UPI", "UPI", "UPI id", detail = "abc@okhdfc"),
        OfferedOption(PaymentType.NET_BANKING, "NB", "HDFC", "HDFC Bank"),
        OfferedOption(PaymentType.SODEXO, "SODEXO", "SODC", "Meal card", detail = "120.0"),
    )

    /** The sample's api layer: quick pay on, one vault user with saved options. */
    fun apiLayer(amount: String = "100", offers: List<OfferRule> = this.offers, personalizedOffers: Boolean = false) =
        LocalApiLayer(
            params(amount), options, offers, quickPayEnabled = true, personalizedOffers = personalizedOffers,
            vault = mutableMapOf(VAULT_PHONE to savedOptions()), bnplEligible = mapOf("LAZY" to listOf("9123456780")),
        )
}
