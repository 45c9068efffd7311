package com.payu.ui.model.listeners

import com.payu.base.models.PaymentOption

/** Checks the offers for the option a bottom sheet is about; the result goes to the listener. */
interface BottomSheetValidateApiListener {
    fun validate(option: PaymentOption?, listener: BottomSheetValidateResultListener)
}
