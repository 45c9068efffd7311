/*
 * What the checkout's screen view models share: the loader event, and checking the offers of an
 * option through the api layer, whose answer becomes the selected offer info and, when the offer
 * does not apply, a failure result the screen shows.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.InternalConfig
import com.payu.base.models.SelectedOfferInfo

open class BaseViewModel(application: Application) : AndroidViewModel(application), OnValidateOfferListener {
    val loaderEvent = MutableLiveData<Event<Boolean>>()
    /** first: whether the offer failed; second: the server's answer. */
    val offerValidationResult = MutableLiveData<Pair<Event<Boolean>, SelectedOfferInfo?>>()

    /** The offer the user picked, if any, limits the check to it. */
    fun getOfferValidationParams(): HashMap<String, String> =
        InternalConfig.userSelectedOfferInfo?.offerKey?.let { hashMapOf("offerKey" to it) } ?: hashMapOf()

    override fun onOfferValidated(selectedOfferInfo: SelectedOfferInfo) {
        InternalConfig.selectedOfferInfo = selectedOfferInfo
        loaderEvent.postValue(Event(false))
        offerValidationResult.postValue(Pair(Event(!selectedOfferInfo.isValid), selectedOfferInfo))
    }

    companion object {
        @JvmStatic
        fun isOfferValidationEnabled(): Boolean = InternalConfig.isOfferEnabled()
    }
}
