/*
 * Applies the vault's answer to the checkout: the saved options of a logged-in user become the
 * quick options (or the no-saved-options message); an ended session forgets the stored user and
 * clears them, so the unlock tile shows again.
 */
package com.payu.ui.viewmodel

import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.PaymentMode
import com.payu.ui.model.utils.Utils
import java.util.ArrayList

class GvQuickPayResponseListener(private val model: PaymentViewModel) : OnGVQuickPayListener {
    override fun onGvQuickPayResponse(savedOptions: ArrayList<PaymentMode>?, loggedIn: Boolean) {
        model.loginStatus.postValue(loggedIn)
        if (loggedIn) {
            model.paymentModeListLiveData.postValue(savedOptions)
            model.hasQuickOptions = !savedOptions.isNullOrEmpty()
            model.quickOptionsLiveData.postValue(savedOptions)
            model.noSavedOptionsLiveData.postValue(savedOptions.isNullOrEmpty())
            // a session counting down (signed in from the unlock tile) keeps its time left
            model.gvTimerLiveData.postValue(model.gvTimerLiveData.value ?: "")
        } else {
            Utils.storeGlobalVaultUserToken(model.appContext, null, null)
            model.paymentModeListLiveData.postValue(null)
            model.hasQuickOptions = false
            model.quickOptionsLiveData.postValue(null)
            model.recommendedOptionsLiveData.postValue(model.recommendedOptionsLiveData.value)
            // the vault rows read the forgotten user again and hide
            model.gvTimerLiveData.postValue("")
        }
    }
}
