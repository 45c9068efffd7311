/*
 * Receives the result of removing a saved option: the removed option, or an error.
 */
package com.payu.base.listeners

import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentOption

interface OnDeleteSavedOptionListener {
    fun onSavedOptionDeleted(paymentOption: PaymentOption)
    fun onError(errorResponse: ErrorResponse)
}
