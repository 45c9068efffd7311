/*
 * Compile-time string constants. const val inlines each value into its callers, so a changed value
 * only reaches code that is rebuilt. The first five name fields of an analytics event; the rest
 * name flows and OTP actions.
 */
package com.payu.otpassist.utils

/** Analytics keys and the names of the payment flows. */
object Constants {
    const val EVENT_KEY = "event_key"
    const val VALUE = "event_value"
    const val TIMESTAMP = "timestamp"
    const val VERSION_CODE = "version_code"
    const val PAYMENT_OPTION = "payment_option"
    const val NATIVE_FLOW = "native_otp_flow"
    const val WEB_FLOW_THROUGH_ISSUER_URL = "issuer_url_flow"
    const val WEB_FLOW_THROUGH_ACS_TEMPLATE = "acs_template_flow"
    const val OTP_ASSIST_SHOULD_HANDLE_FALLBACK = "should_handle_fallback"
    const val OTP_RESEND = "otp_resend"
    const val OTP_SUBMIT_MANUALLY = "otp_submit_manually"
    const val OTP_SUBMIT_AUTO = "otp_submit_auto"
}
