package com.payu.base.listeners

import com.payu.base.models.PaymentMode
import java.util.ArrayList

/** Receives a vault user's saved options; loggedIn false means the session has ended. */
interface OnGVQuickPayListener {
    fun onGvQuickPayResponse(savedOptions: ArrayList<PaymentMode>?, loggedIn: Boolean)
}
