package com.payu.ui.view.fragments.handlers

/** A screen that shows bottom sheets: told when one attaches, detaches or should close. */
interface BottomSheetLifecycleListener {
    fun bottomSheetAttach()
    fun bottomSheetDetach()
    fun handleBottomSheetClose()
}
