package com.payu.base.listeners

import com.payu.base.models.ErrorResponse
import com.payu.base.models.SelectedOfferInfo

interface OnValidateOfferListener {
    fun onOfferValidated(selectedOfferInfo: SelectedOfferInfo)
    /** The check itself failed (e.g. an offer the server does not know). */
    fun onError(errorResponse: ErrorResponse) {}
}
