package com.payu.otpassist

import com.payu.otpassist.models.PayUAcsRequest

/** The caller's side of an OTP assist payment. */
interface OtpAssistCallback {
    /** Returns true to let OTP assist show the issuer page or ACS template itself. */
    fun shouldHandleFallback(request: PayUAcsRequest): Boolean

    fun onPaymentInitiate(response: String)

    fun onPaymentSuccess(merchantResponse: String?, response: String)

    fun onPaymentFailure(merchantResponse: String?, response: String)

    fun onError(errorCode: String, errorMessage: String)
}
