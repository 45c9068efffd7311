/*
 * The mobile-number field of the card-EMI step: each change goes to the view model, whose verdict
 * comes back as the field's stroke (red while the number fails its check).
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.CardViewModelImpl

class MobileVerifyHandler(private val viewModel: CardViewModelImpl) {
    var mobileInput: EditText? = null

    fun bindViews(view: View) {
        mobileInput = view.findViewById(R.id.etMobileNumber)
        mobileInput?.doAfterTextChanged { viewModel.onMobileNumberChanged(it?.toString().orEmpty()) }
    }

    /** The context must be a LifecycleOwner. */
    fun observe(context: Context) {
        viewModel.mobileError.observe(context as LifecycleOwner) { error ->
            if (error == null) ViewUtils.updateStrokeColor(context, mobileInput)
            else ViewUtils.updateStrokeColor(context, mobileInput, R.color.payu_color_de350b)
        }
    }
}
