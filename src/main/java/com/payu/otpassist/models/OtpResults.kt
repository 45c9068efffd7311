/*
 * Plain holders that the submit and resend OTP answers are parsed into. Every field starts null
 * and stays null when its key is absent, so a reader has to null-check each level.
 */
package com.payu.otpassist.models

/** The submit-OTP answer: {"result":{"otpStatus":{"status","attemptsLeft"},"errorMessage"}}. */
class SubmitOtpResponse {
    var result: SubmitResult? = null
}

class SubmitResult {
    var otpStatus: OtpStatus? = null
    var errorMessage: String? = null
}

class OtpStatus {
    var status: String? = null
    var attemptsLeft: Int? = null
}

/** The resend-OTP answer: {"result":{"resendInfo":{"attemptsLeft"}}}. */
class ResendOtpResponse {
    var result: ResendResult? = null
}

class ResendResult {
    var resendInfo: ResendInfo? = null
}

class ResendInfo {
    var attemptsLeft: Int? = null
}
