package com.payu.ui.view.customViews

import androidx.fragment.app.FragmentManager
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

/** A built bottom sheet, ready to be shown on its fragment manager under its tag. */
class SheetPresenter(
    private val fragmentManager: FragmentManager,
    private val tag: String,
    val dialog: RoundedCornerBottomSheet?,
) {
    fun show() {
        dialog?.show(fragmentManager, tag)
    }
}
