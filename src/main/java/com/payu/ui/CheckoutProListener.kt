package com.payu.ui

/** The merchant's callback for how a checkout ended; isTxnInitiated tells whether a payment had started. */
interface CheckoutProListener {
    fun onPaymentCancel(isTxnInitiated: Boolean)
}
