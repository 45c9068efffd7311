package com.payu.ui.model.listeners

import android.view.View

/** What NetBankingAdapter asks of its host screen. */
interface OnNetBankingAdapterListener {
    fun showSnackBar(msg: String?, lottie: Int?, color: Int?)
    fun showLoginSettings()
    /** The UPI-collect card: pay by a UPI id or phone number. */
    fun addNewCard()
    fun isActivityAlive(): Boolean
    fun hideBottomSheet()
    fun getCurrentFocus(): View?
    fun clearFocus(keyboardVisibilityCallback: (() -> Unit)?)
}
