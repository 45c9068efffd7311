package com.payu.ui.model.managers

import com.payu.ui.model.widgets.RoundedCornerBottomSheet

/** Fills a RoundedCornerBottomSheet's layout; the lifecycle callbacks are optional. */
abstract class BottomSheetManager : RoundedCornerBottomSheet.OnBottomSheetListener {
    override fun bottomSheetAttach() {}

    override fun bottomSheetDetach() {}

    override fun handleBottomSheetClose() {}
}
