/*
 * Turns the initiate, submit and resend answers into model objects, building one nested holder per
 * JSON object that is actually there. An answer of {} yields an empty top holder with every child
 * null. Parsing is all-or-nothing: a malformed string, or a value that cannot be read as the
 * wanted type, aborts with JSONException and returns nothing partial.
 */
package com.payu.otpassist.utils

import com.payu.otpassist.models.Authentication
import com.payu.otpassist.models.OtpInfo
import com.payu.otpassist.models.OtpResponse
import com.payu.otpassist.models.OtpStatus
import com.payu.otpassist.models.RedirectDetails
import com.payu.otpassist.models.ResendInfo
import com.payu.otpassist.models.ResendOtpResponse
import com.payu.otpassist.models.ResendResult
import com.payu.otpassist.models.SubmitOtpResponse
import com.payu.otpassist.models.SubmitResult
import com.payu.otpassist.models.Transaction
import com.payu.otpassist.models.IssuerParams
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the payment server's JSON answers. An absent or null key gives null; a key present with
 * the wrong type throws JSONException.
 */
object ResponseParser {
    /** Joins the pairs as k=v&k=v, values as they are. */
    @JvmStatic
    fun buildRequestString(map: HashMap<String, String>): String =
        map.entries.joinToString("&") { it.key + "=" + it.value }

    /**
     * Reads the four top-level objects independently. For example, {"transaction":{"status":"x"}}
     * gives a transaction with only status set and leaves otpInfo, authentication and
     * redirectDetails unset.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseInitiateResponse(response: String): OtpResponse {
        // Throws when the text is not a JSON object, for example an empty body or an HTML error
        // page.
        val json = JSONObject(response)
        val result = OtpResponse()
        obj(json, "transaction")?.let {
            result.transaction = Transaction().apply {
                referenceId = str(it, "referenceId")
                status = str(it, "status")
                authStatus = str(it, "authStatus")
            }
        }
        obj(json, "otpInfo")?.let {
            result.otpInfo = OtpInfo().apply {
                title = str(it, "title")
                message = str(it, "message")
                // The flag has three states: null when absent or null, otherwise the boolean.
                // getBoolean throws for a value it cannot read as one.
                nativeOtpSupported = if (present(it, "nativeOtpSupported")) it.getBoolean("nativeOtpSupported") else null
            }
        }
        obj(json, "authentication")?.let {
            result.authentication = Authentication().apply {
                submitOtpUrl = str(it, "submitOtpUrl")
                resendOtpUrl = str(it, "resendOtpUrl")
                issuerUrl = str(it, "issuerUrl")
                acsTemplate = str(it, "acsTemplate")
                issuerParams = obj(it, "issuerParams")?.let { p ->
                    IssuerParams().apply { md = str(p, "md"); paReq = str(p, "paReq"); termUrl = str(p, "termUrl") }
                }
            }
        }
        obj(json, "redirectDetails")?.let { result.redirectDetails = RedirectDetails().apply { url = str(it, "url") } }
        return result
    }

    /**
     * Only errorMessage and otpStatus inside result are read; {"result":null} gives a response
     * whose result is null.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun parseSubmitOtpResponse(response: String): SubmitOtpResponse {
        val result = SubmitOtpResponse()
        obj(JSONObject(response), "result")?.let {
            result.result = SubmitResult().apply {
                errorMessage = str(it, "errorMessage")
                otpStatus = obj(it, "otpStatus")?.let { s ->
                    OtpStatus().apply { status = str(s, "status"); attemptsLeft = int(s, "attemptsLeft") }
                }
            }
        }
        return result
    }

    @JvmStatic
    @Throws(JSONException::class)
    fun parseResendOtpResponse(response: String): ResendOtpResponse {
        val result = ResendOtpResponse()
        obj(JSONObject(response), "result")?.let {
            result.result = ResendResult().apply {
                resendInfo = obj(it, "resendInfo")?.let { r -> ResendInfo().apply { attemptsLeft = int(r, "attemptsLeft") } }
            }
        }
        return result
    }

    /**
     * has() alone is true for an explicit JSON null. The isNull check makes "key":null read the
     * same as a missing key.
     */
    private fun present(json: JSONObject, key: String) = json.has(key) && !json.isNull(key)

    /**
     * A present value that is not an object, such as a string, throws here.
     */
    private fun obj(json: JSONObject, key: String): JSONObject? = if (present(json, key)) json.getJSONObject(key) else null

    /**
     * getString coerces numbers and booleans, so {"status":1} reads as "1".
     */
    private fun str(json: JSONObject, key: String): String? = if (present(json, key)) json.getString(key) else null

    /**
     * getInt accepts numeric strings and truncates fractions, so 2.9 and "2" both give 2. Other
     * text throws.
     */
    private fun int(json: JSONObject, key: String): Int? = if (present(json, key)) json.getInt(key) else null
}
