package com.payu.ui.model.listeners

import android.view.View

/** Runs the check a phone / UPI sheet asks for; the answer goes back to the listener. */
interface BottomSheetVerificationListener {
    fun onClick(view: View, listener: VerificationResultListener)
}
