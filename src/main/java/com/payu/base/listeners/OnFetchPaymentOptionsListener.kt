/*
 * Receives the result of fetching payment options: the options response, or an error.
 */
package com.payu.base.listeners

import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentOptionsResponse

interface OnFetchPaymentOptionsListener {
    fun onPaymentOptionsFetched(response: PaymentOptionsResponse)
    fun onError(errorResponse: ErrorResponse)
}
