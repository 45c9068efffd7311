package com.payu.ui.model.models

/** The outcome of a phone or UPI check: status, the error to show, and the result (e.g. a name). */
data class VerificationResult(val status: Boolean, val errorMessage: String?, val result: String)
