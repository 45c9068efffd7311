package com.payu.base.listeners

import com.payu.base.models.ErrorResponse
import com.payu.base.models.SodexoCardOption

/** Receives the user's meal card with its current balance. */
interface OnFetchSodexoBalanceListener {
    fun onSodexoBalanceFetched(sodexoCardOption: SodexoCardOption)
    fun onError(errorResponse: ErrorResponse)
}
