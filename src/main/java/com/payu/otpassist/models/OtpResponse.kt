/*
 * Mirrors the initiate answer as nested objects with nullable fields, so a missing part reads as
 * null and callers use safe-call chains, such as responseData?.authentication?.acsTemplate.
 */
package com.payu.otpassist.models

/** The initiate answer of the payment server. */
class OtpResponse {
    var transaction: Transaction? = null
    var otpInfo: OtpInfo? = null
    var authentication: Authentication? = null
    var redirectDetails: RedirectDetails? = null
}

class Transaction {
    var referenceId: String? = null
    var status: String? = null
    var authStatus: String? = null
}

class OtpInfo {
    var title: String? = null
    var message: String? = null
    var nativeOtpSupported: Boolean? = null
}

class Authentication {
    var submitOtpUrl: String? = null
    var resendOtpUrl: String? = null
    var issuerUrl: String? = null
    var issuerParams: IssuerParams? = null
    /**
     * Base64 text, decoded by OtpAssistUtils.decodeAcsTemplate.
     */
    var acsTemplate: String? = null
}

class IssuerParams {
    var md: String? = null
    var paReq: String? = null
    var termUrl: String? = null
}
