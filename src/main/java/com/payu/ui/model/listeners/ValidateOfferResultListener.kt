/*
 * QuickOptionsAdapter writes the status into the tapped mode's isOfferValid.
 */
package com.payu.ui.model.listeners

interface ValidateOfferResultListener {
    fun onValidateOfferResponse(status: Boolean)
}
