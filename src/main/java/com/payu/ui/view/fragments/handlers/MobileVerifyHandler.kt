/*
 * The mobile-number field of the card-EMI step: each change goes to the view model, whose verdict
 * comes back as the field's error line.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.viewmodel.CardViewModelImpl

class MobileVerifyHandler(private val viewModel: CardViewModelImpl) {
    var mobileInput: EditText? = null
    var mobileErrorView: TextView? = null

    fun bindViews(view: View) {
        mobileInput = view.findViewById(R.id.etMobileNumber)
        mobileErrorView = view.findViewById(R.id.tvErrorMobile)
        mobileInput?.doAfterTextChanged { viewModel.onMobileNumberChanged(it?.toString().orEmpty()) }
    }

    /** The context must be a LifecycleOwner. */
    fun observe(context: Context) {
        viewModel.mobileError.observe(context as LifecycleOwner) { error ->
            mobileErrorView?.text = error
            mobileErrorView?.visibility = if (error == null) View.GONE else View.VISIBLE
        }
    }
}
