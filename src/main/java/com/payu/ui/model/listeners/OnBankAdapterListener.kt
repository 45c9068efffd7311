package com.payu.ui.model.listeners

import com.payu.base.models.PaymentOption

/** A tap on a bank row or top-bank tile of NetBankingAdapter. */
interface OnBankAdapterListener {
    fun itemSelected(paymentOption: PaymentOption, isOfferValid: Boolean, isTopItem: Boolean)
    fun itemUnSelected(isTopItem: Boolean)
    /** Asks for the convenience fee of the option the user is looking at. */
    fun fetchCf(paymentOption: PaymentOption?)
    /** An EMI entry with children; forced when the entry must be paid with directly. */
    fun emiSelected(paymentOption: PaymentOption, forced: Boolean)
}
