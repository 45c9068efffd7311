package com.payu.ui.view.customViews

import androidx.activity.OnBackPressedCallback
import com.payu.ui.model.models.FragmentModel

/** Back on a screen the quick-pay sheet added: takes that screen off its fragment manager's back stack. */
class HandleBackPressCallback(private val fragmentModel: FragmentModel) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragmentModel.fragment?.parentFragmentManager?.popBackStack()
    }
}
