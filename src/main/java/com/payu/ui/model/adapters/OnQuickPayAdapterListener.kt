package com.payu.ui.model.adapters

import com.payu.base.models.PaymentOption
import com.payu.ui.model.listeners.ValidateOfferResultListener

/** What a quick-pay list asks of its host: pay with a row's option, open all options, offers. */
interface OnQuickPayAdapterListener {
    fun validate(option: PaymentOption, listener: ValidateOfferResultListener?)
    fun makePayment(option: PaymentOption, position: Int)
    fun otherOptionClicked()
    fun showOfferView(visible: Boolean)
}
