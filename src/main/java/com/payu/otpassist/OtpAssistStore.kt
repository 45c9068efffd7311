package com.payu.otpassist

/**
 * What the caller hands in before OTP assist starts: the config (payment URL and flags) and the
 * callback that gets the outcome. The view model clears both when the session ends.
 */
object OtpAssistStore {
    @JvmStatic
    var callback: OtpAssistCallback? = null

    @JvmStatic
    var config: OtpAssistConfig? = null
}
