package com.payu.ui.view.fragments.handlers

import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.viewmodel.CardViewModelImpl

/** The verification-error banner of the card-EMI step: shown while the mobile number fails its check, hidden otherwise. */
class VerifyErrorHandler(private val viewModel: CardViewModelImpl) {
    var errorText: TextView? = null
    var errorLayout: View? = null
    var lifecycleOwner: LifecycleOwner? = null

    fun observe(owner: LifecycleOwner) {
        lifecycleOwner = owner
        viewModel.mobileError.observe(owner) { error ->
            errorText?.text = error
            errorLayout?.visibility = if (error.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
