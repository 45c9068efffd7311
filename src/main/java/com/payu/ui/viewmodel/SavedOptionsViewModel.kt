/*
 * The saved-options screen's state: the list of saved modes (from "PayUSavedCards") and the
 * deletion of one of them through the api layer, with its progress and its error.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import java.util.ArrayList

class SavedOptionsViewModel(application: Application, params: Map<String, Any?>) :
    AndroidViewModel(application), OnDeleteSavedOptionListener {
    /**
     * Only the PaymentMode entries of the "PayUSavedCards" argument are kept. A missing or
     * non-list value gives an empty list. Deletions change this copy.
     */
    private val savedOptions: ArrayList<PaymentMode> =
        ArrayList((params["PayUSavedCards"] as? List<*>).orEmpty().filterIsInstance<PaymentMode>())
    var lastDeletedItem: Int = -1
    val savedOptionDeleted = MutableLiveData<Boolean>()
    /**
     * Starts out holding the same list object as savedOptions, so each deletion changes what the
     * screen already holds.
     */
    val savedOptionsLiveData = MutableLiveData<ArrayList<PaymentMode>?>(savedOptions)
    val errorResponse = MutableLiveData<ErrorResponse>()
    val showProgress = MutableLiveData<Event<Boolean>>()

    override fun onSavedOptionDeleted(paymentOption: PaymentOption) {
        // Removes every saved mode whose optionDetail contains the deleted option, compared by
        // equals.
        savedOptions.removeAll { mode -> mode.optionDetail.orEmpty().contains(paymentOption) }
        // postValue can be called from any thread, so the api layer may answer off the main
        // thread.
        showProgress.postValue(Event(false))
        savedOptionsLiveData.postValue(savedOptions)
        savedOptionDeleted.postValue(true)
    }

    /**
     * On failure the list stays as it was. Only the progress ends and the error is posted.
     */
    override fun onError(errorResponse: ErrorResponse) {
        showProgress.postValue(Event(false))
        this.errorResponse.postValue(errorResponse)
    }
}
