/*
 * OtherPaymentOptionsAdapter calls setSelectedPaymentMode on every tap. A UPI intent tap then
 * calls updateHeaderAmount with fromSbi false, followed by updateSelectedPaymentOption. Any mode
 * other than UPI intent or pay-later goes to otherOptionSelected.
 */
package com.payu.ui.model.listeners

import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption

/** What the other-options list asks of its screen. */
interface OnOtherPaymentOptionsAdapterListener {
    fun otherOptionSelected(mode: PaymentMode)
    fun setSelectedPaymentMode(paymentMode: PaymentMode?)
    fun updateSelectedPaymentOption(option: PaymentOption)
    fun updateHeaderAmount(option: PaymentOption, fromSbi: Boolean)
    fun showOfferView(removeOfferEnabled: Boolean)
    fun validateOffer()
    fun showOfferNotAvailableSnackBar()
}
