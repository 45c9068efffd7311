package com.payu.ui.model.listeners

import com.payu.base.models.PaymentOption

/** The offer actions of NetBankingAdapter's offer rows and bank rows. */
interface OnOfferDetailsListener {
    fun validateOffer(paymentOption: PaymentOption, listener: ValidateOfferResultListener)
    fun removeOffer()
    fun removeOffers()
    fun showChangeOfferView(syncOffer: Boolean, checkForRemainingApplicableOffers: Boolean)
    fun showSkuBottomSheet(show: Boolean)
    fun updateOffer()
    fun updateSelectedOfferForUserSelected()
}
