/*
 * One call asking the screen to drop an applied offer.
 */
package com.payu.ui.model.listeners

interface OfferApplyListener {
    fun removeOffer(sourceList: Boolean)
}
