/*
 * Runs one OTP-based card payment session. startPayment posts the merchant's form-encoded request
 * to the configured payment URL, and onPayUAsyncTaskResponse routes each reply by its request-type
 * tag. The initiate reply chooses a path: a redirect handed back for the SDK-less flow, an ACS
 * template for the secure WebView, native OTP entry with auto-read and countdown timers leading to
 * submitOtp, or a web fallback through an issuer URL or template that the store's callback may
 * accept. Results reach the UI through the MutableLiveData fields and reach the merchant through
 * OtpAssistStore.callback. cancelTimersAndReset closes most paths by stopping the timers,
 * cancelling the shared network handler and clearing the store's callback and config, so anything
 * reported after it must already have been sent.
 */
package com.payu.otpassist.viewmodel

import android.Manifest
import android.animation.TimeAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.text.TextUtils
import android.webkit.URLUtil
import androidx.browser.customtabs.n
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.otpassist.OtpAssistFragment
import com.payu.otpassist.OtpAssistStore
import com.payu.otpassist.R
import com.payu.otpassist.apis.OtpApiClient
import com.payu.otpassist.models.OtpResponse
import com.payu.otpassist.models.PayUAcsRequest
import com.payu.otpassist.models.RedirectDetails
import com.payu.otpassist.network.PayUAsyncTaskResponse
import com.payu.otpassist.network.PayUNetworkData
import com.payu.otpassist.network.PayUNetworkHandler
import com.payu.otpassist.utils.Constants
import com.payu.otpassist.utils.OtpAssistUtils
import com.payu.otpassist.utils.ResponseParser
import com.payu.payuanalytics.analytics.model.PayUAnalytics
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.StringTokenizer
import okhttp3.Headers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements PayUAsyncTaskResponse so the network handler can deliver replies to
 * onPayUAsyncTaskResponse, and TimeAnimator.TimeListener so a TimeAnimator can drive onTimeUpdate;
 * the Application context from AndroidViewModel is used for resources, package info and
 * connectivity checks.
 */
class OtpAssistViewModel(application: Application, analytics: PayUAnalytics) :
    AndroidViewModel(application), PayUAsyncTaskResponse,
    TimeAnimator.TimeListener {
    /**
     * Read only by postToMainThread; while it is null, a posted response is stored but no activity
     * is relaunched.
     */
    var activity: Activity? = null
    /**
     * Taken from the initiate reply's transaction, sent with every OTP submit, and used to build
     * the paytxn URL in cancelTransaction, which skips that call while this is null or empty.
     */
    var referenceId: String? = null
    /**
     * trackEvent appends this as a suffix to every logged value, so the value "x" logged during
     * the secure WebView flow becomes "x_secure_webview_flow"; while it is empty, values are
     * logged unchanged.
     */
    var flowType: String = ""
    /**
     * Filled from authentication.submitOtpUrl in the native flow; submitOtp sends nothing while
     * this is null or empty.
     */
    var submitUrl: String? = null
    /**
     * Overwritten with attemptsLeft from each resend reply.
     */
    var resendAttempts: Int = 1
    /**
     * Lets an invalid initiate reply be retried once: at 0 the request is resent and this becomes
     * 1, so a second invalid reply reports error 1003 instead.
     */
    var retryCount: Int = 0
    /**
     * Parsed initiate reply; handleIssuerRedirect reads the authentication and transaction data
     * from here, so it must be set first.
     */
    var responseData: OtpResponse? = null
    val issuerUrl: MutableLiveData<String?> = MutableLiveData()
    val issuerPostData: MutableLiveData<String> = MutableLiveData()
    /**
     * Shared by the initiate and submit calls and cancelled by cancelTimersAndReset;
     * cancelTransaction uses a separate handler.
     */
    val networkHandler: PayUNetworkHandler = PayUNetworkHandler()
    /**
     * Set by each submitOtp call and read when the submit reply arrives, to choose between the
     * manual and auto submit analytics events.
     */
    var manualEntry = true
    val loadingMessage: MutableLiveData<String> = MutableLiveData()
    val initiateResponse: MutableLiveData<String> = MutableLiveData()
    var redirectResponse: String = ""
    var retryIndex: Int = -1
    val analytics: PayUAnalytics = analytics
    var customTabsSession: androidx.browser.customtabs.h? = null
    var customTabsConnection: n? = null
    var chromeAvailable: Boolean = false
    val chromePackageName: String = "com.android.chrome"
    /**
     * True from the moment submitOtp sends a request until its reply has been handled, including
     * timeout and parse-error replies.
     */
    var submitInProgress: Boolean = false
    /**
     * True while an initiate request is out; cleared as soon as its reply arrives, before the
     * reply is checked.
     */
    var awaitingResponse: Boolean = false
    /**
     * Set to true by cancelTimersAndReset each time a session is torn down.
     */
    val sessionFinished: MutableLiveData<Boolean> = MutableLiveData()

    var transactionId: String? = null
    var merchantKey: String? = null
    /**
     * Kept so an invalid initiate reply can be resent unchanged and so the ACS template fallback
     * can pass it on as post data.
     */
    var requestBody: String = ""

    /**
     * The form action URL extracted from the ACS template by handleAcsTemplate; empty when the
     * template has no action attribute.
     */
    var acsUrl: String = ""
    val resultPayload: MutableLiveData<RedirectDetails> = MutableLiveData()

    //These counters and mutableLiveData are used for progress updates driven by the time animator.
    val timeUpdateListener: AnimatorTimeListener = AnimatorTimeListener(this@OtpAssistViewModel)
    /**
     * onTimeUpdate adds progressStep on each frame until progressMax, so 25 per frame reaches
     * 10000 after 400 frames.
     */
    var progressCounter: Int = 0
    val progressStep: Int = 25
    val progressMax: Int = 10000

    //These variables are used in WebView flow of secure flow in sdkless.
    val acsUrlValid: MutableLiveData<Boolean> = MutableLiveData()

    // These are the variables related to the templates which will be used in  WebView flow.
    val acsTemplateState: MutableLiveData<String?> = MutableLiveData()

    //All the below variables are live data which provides the event changes to the observing views.
    val inputEnabled: MutableLiveData<Boolean> = MutableLiveData()
    val submitting: MutableLiveData<Boolean> = MutableLiveData()
    val successFlag: MutableLiveData<Boolean> = MutableLiveData()
    val errorMessage: MutableLiveData<String?> = MutableLiveData()
    val sdkLessResult: MutableLiveData<RedirectDetails?> = MutableLiveData()
    val statusMessage: MutableLiveData<String?> = MutableLiveData()
    val failedFlag: MutableLiveData<Boolean> = MutableLiveData()
    val retryEnabled: MutableLiveData<Boolean> = MutableLiveData()
    val cancelEnabled: MutableLiveData<Boolean> = MutableLiveData()
    val loading: MutableLiveData<Boolean> = MutableLiveData()
    val toastMessage: MutableLiveData<String?> = MutableLiveData()
    val errorEvent: MutableLiveData<String?> = MutableLiveData()
    val loadingState: MutableLiveData<String?> = MutableLiveData()
    val pendingMessage = MutableLiveData<String?>()
    val timeoutReached: MutableLiveData<Boolean> = MutableLiveData()
    val otpInputState: MutableLiveData<String?> = MutableLiveData()
    val resendCount: MutableLiveData<Int> = MutableLiveData()
    val paymentStatus: MutableLiveData<String?> = MutableLiveData()
    val navigateBack: MutableLiveData<Boolean> = MutableLiveData()
    val dialogState: MutableLiveData<String?> = MutableLiveData()
    val otpTimeoutFlag: MutableLiveData<Boolean> = MutableLiveData()
    val otpTemplate: MutableLiveData<String?> = MutableLiveData()
    val progress: MutableLiveData<Int> = MutableLiveData()
    val uiState: MutableLiveData<String?> = MutableLiveData()
    val sessionState: MutableLiveData<Boolean> = MutableLiveData()
    val resendEnabled: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Each timer is kept so that cancelTimersAndReset can cancel it and drop the reference.
     */
    var resendTimer: CountDownTimer? = null
    var countdownTimer: CountDownTimer? = null
    var autoReadTimer: CountDownTimer? = null
    var pollTimer: CountDownTimer? = null
    /**
     * Milliseconds handed to the CountdownTimer started in the native flow: 180000 ms is three
     * minutes.
     */
    val countdownLimit = 180000

    /**
     * Builds one JSON analytics event with the transaction id, merchant key, event key,
     * URL-encoded value, package name, local timestamp and app version name, then logs it. Any
     * failure while building it logs "{}" instead, so an event is always sent.
     */
    fun trackEvent(key: String, value: String) {
        // The parameter is shadowed so that the flow suffix can be appended before encoding.
        var value = value
        var version: String? = ""

        if (!TextUtils.isEmpty(flowType)) {
            value = "${value}_$flowType"
        }

        var eventData: String
        try {
            val jsonObject = JSONObject()
            jsonObject.put("txnid", transactionId)
            jsonObject.put("merchant_key", merchantKey)
            jsonObject.put(Constants.EVENT_KEY, key)
            // Form URL encoding turns spaces into "+" and escapes characters such as "&" and "=",
            // so "Response: a=b" is logged as "Response%3A+a%3Db".
            jsonObject.put(Constants.VALUE, URLEncoder.encode(value, "UTF-8"))
            jsonObject.put("package_name", getApplication<Application>().packageName)

            var date = ""
            try {
                val timeStamp = Date(System.currentTimeMillis())
                // Uses the device's default locale and time zone; if formatting fails, the
                // timestamp field is an empty string.
                val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                date = dateFormat.format(timeStamp)
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            jsonObject.put(Constants.TIMESTAMP, date)

            try {
                val packageManager = getApplication<Application>().packageManager
                // If the package cannot be found, version stays "" and is logged as an empty
                // version.
                val packageInfo = packageManager.getPackageInfo(getApplication<Application>().packageName, 0)
                version = packageInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            jsonObject.put(Constants.VERSION_CODE, version)
            eventData = jsonObject.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            eventData = "{}"
        }
        analytics.log(eventData)
    }

    /**
     * Offers a web fallback to the merchant callback. An issuer URL takes priority over an ACS
     * template, and when neither is present nothing happens. If no callback is set or the callback
     * declines, the session is torn down; if it accepts, the fallback data is published for the UI
     * and the reference id is kept.
     */
    fun handleIssuerRedirect() {
        if (!responseData?.authentication?.issuerUrl.isNullOrEmpty()) {
            loading.value = true
            // The three issuer parameters are joined as given; a missing one appears as the text
            // "null", as in "MD=null&PaReq=...".
            var postData = "MD=" + responseData?.authentication?.issuerParams?.md
            postData =
                postData + "&PaReq=" + responseData?.authentication?.issuerParams?.paReq + "&TermUrl=" + responseData?.authentication?.issuerParams?.termUrl
            flowType = Constants.WEB_FLOW_THROUGH_ISSUER_URL
            trackEvent(
                "otp_assist_event",
                Constants.PAYMENT_OPTION + "_" + Constants.WEB_FLOW_THROUGH_ISSUER_URL
            )
            val acsRequest = PayUAcsRequest()
            acsRequest.setIssuerUrl(responseData?.authentication?.issuerUrl)
            acsRequest.setIssuerPostData(postData)
            val shouldHandleFallback: Boolean? =
                OtpAssistStore.callback?.shouldHandleFallback(acsRequest)
            // Null comes back both when no callback is registered and when the callback itself
            // returns null; both end the session.
            if (shouldHandleFallback == null) {
                cancelTimersAndReset()

            } else {
                trackEvent(
                    "otp_assist_event",
                    Constants.OTP_ASSIST_SHOULD_HANDLE_FALLBACK + "_" + shouldHandleFallback
                )
                if (shouldHandleFallback == true) {
                    // Post data is published before the URL, so an observer reacting to issuerUrl
                    // can already read the matching body.
                    issuerPostData.value = postData
                    issuerUrl.value = responseData?.authentication?.issuerUrl
                    if (!responseData?.transaction?.referenceId.isNullOrEmpty()) {
                        referenceId = responseData?.transaction?.referenceId
                    }

                } else {
                    cancelTimersAndReset()
                }
            }

        } else if (!responseData?.authentication?.acsTemplate.isNullOrEmpty()) {
            flowType = Constants.WEB_FLOW_THROUGH_ACS_TEMPLATE

            trackEvent(
                "otp_assist_event",
                Constants.PAYMENT_OPTION + "_" + Constants.WEB_FLOW_THROUGH_ACS_TEMPLATE
            )

            loading.value = true

            // The decoded template is both handed to the callback and, if accepted, published
            // through acsTemplateState.
            val templates = OtpAssistUtils.decodeAcsTemplate(responseData?.authentication?.acsTemplate)
            val acsRequest = PayUAcsRequest()
            acsRequest.setAcsTemplate(templates)
            // In the template path the merchant's original request body is sent as post data, not
            // the issuer parameters.
            acsRequest.setIssuerPostData(requestBody)
            val shouldHandleFallback: Boolean? =
                OtpAssistStore.callback?.shouldHandleFallback(acsRequest)

            if (shouldHandleFallback != null) {
                trackEvent(
                    "otp_assist_event",
                    Constants.OTP_ASSIST_SHOULD_HANDLE_FALLBACK + "_" + shouldHandleFallback
                )
                if (shouldHandleFallback == true) {
                    acsTemplateState.value = templates

                    if (!responseData?.transaction?.referenceId.isNullOrEmpty()) {
                        referenceId = responseData?.transaction?.referenceId
                    }

                } else {
                    cancelTimersAndReset()
                }
            } else {
                cancelTimersAndReset()
            }
        }


    }

    /**
     * Sends the initiate-payment request. The body is parsed once to capture the merchant key and
     * txnid for the session and analytics, then extended with the flow flag and SDK platform entry
     * and rebuilt before sending. A missing network or a missing payment URL are both reported as
     * error 1001 "No Internet".
     */
    fun startPayment(requestBody: String) {
        if (OtpAssistUtils.isNetworkAvailable(getApplication<Application>())) {

            if (OtpAssistStore.config?.getPaymentUrl() != null) {
                awaitingResponse = true
                this.requestBody = requestBody
                val dataMap = HashMap<String?, String?>()

                // Splits "key=abc&txnid=t1&amount=10" into {key=abc, txnid=t1, amount=10}; a token
                // like "a=b=c" keeps only "b", and a token without "=" maps to "".
                val tokenizer = StringTokenizer(requestBody, "&")
                while (tokenizer.hasMoreTokens()) {
                    val nextToken = tokenizer.nextToken()
                    val split = nextToken.split("=").toTypedArray()
                    if (split.isEmpty()) {
                        continue
                    }
                    var value = ""
                    val key = split[0]
                    if (split.size > 1) {
                        value = split[1]
                    }

                    dataMap[key] = value
                }

                // Both fields are needed to start the analytics session; without them trackEvent
                // keeps logging null ids.
                if (dataMap.containsKey("key") && dataMap.containsKey("txnid")) {
                    merchantKey = dataMap["key"].toString()
                    transactionId = dataMap["txnid"].toString()
                    OtpAssistUtils.initSession(
                        dataMap["key"].toString(),
                        getApplication<Application>(),
                        dataMap["txnid"].toString()
                    )
                }

                // This is appended after the merchant's fields, and a later duplicate key
                // overwrites an earlier one in requestMap, so a merchant-supplied txn_s2s_flow is
                // replaced by 4.
                var request = "$requestBody&txn_s2s_flow=4"
                if (OtpAssistStore.config?.getShouldShowSecureWebView() == true) {
                    flowType = "secure_webview_flow"
                    // The JSON value holds no "&" or "=", so it survives the tokenizing below
                    // intact.
                    request =
                        "$request&additional_param={\"seamless_sdk\":\"0\"}"
                }

                loadingMessage.value = getApplication<Application>().getString(R.string.payu_processing_your_payment)

                val payUNetworkData = PayUNetworkData()
                val requestMap = HashMap<String, String>()
                val requestTokenizer = StringTokenizer(request, "&")
                while (requestTokenizer.hasMoreTokens()) {
                    val keyValue = requestTokenizer.nextToken().split("=").toTypedArray()
                    if (keyValue.isEmpty()) continue
                    val paramName = keyValue[0]
                    val paramValue = if (keyValue.size > 1) keyValue[1] else ""
                    requestMap[paramName] = paramValue
                }
                // An existing sdk_platform value must be JSON array text. This SDK's entry is
                // appended to it, so an absent value becomes a one-element array holding platform
                // android, name otp_assist and version 1.6.6.
                val platformParam = if (requestMap.containsKey("sdk_platform")) {
                    requestMap["sdk_platform"]!!
                } else {
                    ""
                }
                var parsedRequest: String
                try {
                    val jsonArray =
                        if (!TextUtils.isEmpty(platformParam))
                            JSONArray(platformParam)
                        else
                            JSONArray()

                    val androidPlatformJson = JSONObject()
                    androidPlatformJson.put("platform", "android")
                    androidPlatformJson.put("name", "otp_assist")
                    androidPlatformJson.put("version", "1.6.6")
                    jsonArray.put(androidPlatformJson)

                    requestMap["sdk_platform"] = jsonArray.toString()
                    parsedRequest = ResponseParser.buildRequestString(requestMap)
                } catch (e: JSONException) {
                    // If the existing sdk_platform value is not a valid JSON array, the request is
                    // rebuilt with that value left as it was and no entry added.
                    parsedRequest = ResponseParser.buildRequestString(requestMap)
                }

                payUNetworkData.setRequest(parsedRequest)
                // This type tag is what onPayUAsyncTaskResponse uses to route the reply.
                payUNetworkData.setType("initiate_payment_response")
                payUNetworkData.setUrl(OtpAssistStore.config?.getPaymentUrl().toString())
                logRequest(
                    payUNetworkData.getUrl(),
                    payUNetworkData.getRequest(),
                    payUNetworkData.getRequestType()
                )
                // Asynchronous; the reply arrives in onPayUAsyncTaskResponse with the type set
                // above.
                networkHandler.executeApi(payUNetworkData, this)

                OtpApiClient.viewModel = this
            } else {
                reportError("1001", "No Internet", "startPayment")
            }
        } else {
            reportError("1001", "No Internet", "startPayment")
        }
    }

    /**
     * LiveData.setValue must run on the main thread, so callers need to be on it.
     */
    fun postStatusMessage(message: String) {
        this.statusMessage.value = message
    }

    /**
     * Handles every network reply, first logging its full text to analytics. Initiate replies pick
     * the payment path, resend replies restart OTP auto-reading, and submit replies are handled
     * after the when block because that branch sits outside it. Other types, such as paytxn, are
     * only logged.
     */
    override fun onPayUAsyncTaskResponse(requestType: String, response: String, headers: Headers, responseCode: Int) {
        trackEvent("api", "Response: $response")
        when (requestType) {
            "initiate_payment_response" -> {
                awaitingResponse = false

                // A response code of 0 is treated as a network timeout: the error is reported
                // while the callback still exists, and then the session is reset.
                if (responseCode == 0) {
                    reportError(
                        "1002",
                        "Network timeout, please verify with your server.",
                        "checkInitiateResponse"
                    )
                    cancelTimersAndReset()
                    return
                }

                // An unparseable response is handled like a gateway timeout.
                var isResponseValid = false
                // A reply counts as valid only if it parses as a JSON object and has no key equal
                // to the gateway-timeout message.
                try {
                    val jsonObject = JSONObject(response)
                    isResponseValid =
                        !jsonObject.has("Gateway timeout, please verify with your server.")
                } catch (e: JSONException) {
                    isResponseValid = false
                }

                if (!isResponseValid) {
                    // retryCount is not reset here, so only the first invalid reply in this view
                    // model's life is retried.
                    if (retryCount == 0) {
                        retryCount++
                        if (requestBody.isNotEmpty()) startPayment(requestBody)
                        return
                    }
                    reportError(
                        "1003",
                        "Gateway timeout, please verify with your server.", "checkInitiateResponse"
                    )
                    cancelTimersAndReset()
                    return
                }

                try {
                    // The merchant receives the raw reply before parsing, so the callback runs
                    // even when ResponseParser then throws.
                    OtpAssistStore.callback?.onPaymentInitiate(response)
                    responseData = ResponseParser.parseInitiateResponse(response)

                    // In the SDK-less flow, a redirect URL that is neither empty nor the text
                    // "null" is returned to the host through sdkLessResult, and the session is not
                    // reset.
                    if (OtpAssistStore.config != null && OtpAssistStore.config?.isSdkLessFlow() == true) {

                        if (!responseData?.redirectDetails?.url.isNullOrEmpty() && responseData?.redirectDetails?.url != "null") {
                            OtpApiClient.instance.cancel()
                            sdkLessResult.value = responseData?.redirectDetails
                            return
                        }
                    }

                    // The secure WebView flow stops here after the template is handled, so none of
                    // the OTP checks below apply to it.
                    if (OtpAssistStore.config?.getShouldShowSecureWebView() == true) {
                        handleAcsTemplate(responseData)
                        referenceId = responseData?.transaction?.referenceId
                        return
                    }

                    // Both transaction and otpInfo must be present; otherwise the reply falls
                    // through to the generic error and a reset.
                    if (responseData?.transaction != null && responseData?.otpInfo != null) {

                        // The success comparison ignores case, so "SUCCESS" also completes the
                        // payment. Vibration runs before the reset because the reset clears the
                        // config it reads.
                        if (responseData?.transaction?.status.equals(
                                "success", ignoreCase = true
                            )
                        ) {
                            OtpAssistStore.callback?.onPaymentSuccess(null, response)
                            vibrateOnSuccess()
                            cancelTimersAndReset()
                            return
                        }

                        // Unlike the status check, these comparisons are case-sensitive:
                        // "enrolled" or "Pending" fall through to onPaymentFailure.
                        if (responseData?.transaction?.authStatus == "Enrolled" || responseData?.transaction?.authStatus == "pending") {
                            if (responseData?.otpInfo?.title != null && responseData?.otpInfo?.message != null) {
                                pendingMessage.value =
                                    responseData?.otpInfo?.title + " " + responseData?.otpInfo?.message
                            }

                            // Native entry is used when the reply flags native OTP support or
                            // supplies a submit URL; otherwise the web fallback is tried.
                            if (responseData?.otpInfo?.nativeOtpSupported == true || !responseData?.authentication?.submitOtpUrl.isNullOrEmpty()) {
                                flowType = Constants.NATIVE_FLOW
                                trackEvent(
                                    "otp_assist_event",
                                    Constants.PAYMENT_OPTION + "_" + Constants.NATIVE_FLOW
                                )

                                initiateResponse.value = response
                                resendEnabled.value = false
                                // Resend stays disabled and auto-reading starts at once; the
                                // submit URL and reference id are stored before the three-minute
                                // countdown starts.
                                autoReadTimer = AutoReadTimer(this).start()
                                postStatusMessage(getApplication<Application>().getString(R.string.payu_auto_reading_otp))

                                submitUrl = responseData?.authentication?.submitOtpUrl
                                referenceId = responseData?.transaction?.referenceId
                                countdownTimer = CountdownTimer(this, countdownLimit.toLong()).start()
                                return
                            }

                            // Enrolled or pending without native support falls back to the issuer
                            // URL or ACS template.
                            handleIssuerRedirect()
                            return
                        }

                        // Any other authStatus ends the payment as a failure.
                        OtpAssistStore.callback?.onPaymentFailure(null, response)
                        cancelTimersAndReset()
                        return
                    }
                    errorMessage.value =
                        "Something went wrong , please verify with your server."
                    cancelTimersAndReset()
                } catch (e: JSONException) {
                    errorMessage.value =
                        "Something went wrong , please verify with your server."
                    cancelTimersAndReset()
                }
                return
            }

            "resend_otp" -> {
                // Logged for every resend reply, whether or not it parses.
                trackEvent("otp_assist_event", Constants.OTP_RESEND)
                try {
                    val resendResult = ResponseParser.parseResendOtpResponse(response)
                    val resendData = resendResult.result
                    if (resendData?.resendInfo != null && resendData.resendInfo?.attemptsLeft != null) {
                        // After a parsed attemptsLeft, resend is disabled again and a fresh
                        // AutoReadTimer replaces the reference to the old one.
                        resendAttempts = resendData.resendInfo?.attemptsLeft as Int
                        resendEnabled.value = false
                        if (resendAttempts >= 0) {
                            resendEnabled.value = false
                            autoReadTimer = AutoReadTimer(this).start()
                            toastMessage.value = "Otp sent successfully!"
                            return
                        }
                    }
                } catch (e: JSONException) {
                    reportError("1000", "Something went wong.", "handleResendOtpResponse")
                }
            }
        }

        // The resend branch can fall through to here, but this check matches only submit replies.
        if (requestType == "submit_otp") {
            submitInProgress = false

            // The resend timer started by submitOtp is cancelled on every exit from this block.
            if (responseCode == 0) {
                reportError(
                    "1002",
                    "Network timeout, please verify with your server.", "checkSubmitOtpResponse"
                )
                cancelTimersAndReset()

                submitInProgress = false
                resendTimer?.cancel()
                return
            }

            // An unparseable response is handled like a gateway timeout.
            var hasNetworkTimeoutError = true
            try {
                val jsonObject = JSONObject(response)
                hasNetworkTimeoutError =
                    jsonObject.has("Gateway timeout, please verify with your server.")
            } catch (e: JSONException) {

            }

            // Errors are reported before cancelTimersAndReset clears the callback, so the merchant
            // still receives them.
            if (hasNetworkTimeoutError) {
                reportError(
                    "1003",
                    "Gateway timeout, please verify with your server.", "checkSubmitOtpResponse"
                )
                cancelTimersAndReset()

                submitInProgress = false
                resendTimer?.cancel()
                return
            }

            try {
                // manualEntry reflects the most recent submitOtp call, so it tags this reply's
                // event as a manual or an auto submit.
                if (manualEntry) {
                    trackEvent("otp_assist_event", Constants.OTP_SUBMIT_MANUALLY)
                } else {
                    trackEvent("otp_assist_event", Constants.OTP_SUBMIT_AUTO)
                }

                handleSubmitOtpResponse(response)
            } catch (e: JSONException) {
                reportError("1000", "Something went wong.", "checkSubmitOtpResponse")
            }
            submitInProgress = false
            resendTimer?.cancel()
        }
    }

    /**
     * Publishes the current counter and only then advances it, clamping at progressMax: from 9990
     * the next value is 10000, because 10015 is not below the cap. Once the cap is reached, each
     * tick republishes 10000 and sets timeoutReached again, since the counter is not reset here.
     */
    override fun onTimeUpdate(animation: TimeAnimator, totalTime: Long, deltaTime: Long) {
        progress.value = progressCounter

        if (progressCounter >= progressMax) {
            timeoutReached.value = true

        } else {
            progressCounter = if (progressMax > progressCounter + progressStep) {
                progressCounter + progressStep
            } else progressMax
        }
    }

    /**
     * Sends the OTP with the stored reference id to submitUrl and starts the ResendTimer. Without
     * a network only a toast is shown; with a network but no submit URL nothing happens. The body
     * is the plain form "referenceId=R&otp=123456".
     */
    fun submitOtp(otp: String, manualEntry: Boolean) {
        this.manualEntry = manualEntry
        if (OtpAssistUtils.isNetworkAvailable(getApplication<Application>())) {

            if (!submitUrl.isNullOrEmpty()) {
                submitInProgress = true
                resendTimer = ResendTimer(this).start()
                loadingMessage.value = getApplication<Application>().getString(R.string.payu_confirming_your_payment)
                val request = "referenceId=$referenceId&otp=$otp"
                val payUNetworkData = PayUNetworkData()
                payUNetworkData.setRequest(request)
                payUNetworkData.setUrl(submitUrl)
                payUNetworkData.setType("submit_otp")
                logRequest(
                    payUNetworkData.getUrl(),
                    payUNetworkData.getRequest(),
                    payUNetworkData.getRequestType()
                )
                networkHandler.executeApi(payUNetworkData, this)
            }

        } else {
            toastMessage.value = getApplication<Application>().getString(R.string.payu_otp_no_network)
        }
    }

    /**
     * Pulls the form action URL out of the decoded ACS template. Only the text after the first
     * action=" up to the next quote is used, so action="A" yields A, and a template without it
     * leaves acsUrl empty. A valid URL cancels the pending OtpApiClient work and signals
     * acsUrlValid; anything else reports error 1004. loading stays true in both cases.
     */
    fun handleAcsTemplate(response: OtpResponse?) {
        loading.value = true
        val templates = OtpAssistUtils.decodeAcsTemplate(response?.authentication?.acsTemplate ?: "")

        var content = ""
        val webPage = templates?.split("action=\"")
        if (webPage != null && webPage.size > 1) {
            content = webPage[1].split("\"")[0]
        }

        acsUrl = content
        if (URLUtil.isValidUrl(acsUrl)) {
            OtpApiClient.instance.cancel()
            acsUrlValid.value = true

        } else {
            OtpAssistStore.callback?.onError("1004","Acs Template url is null or empty, please verify.")
        }
    }

    /**
     * Stores the response and brings [activity] back to the front with it, on the main thread.
     * */
    fun postToMainThread(response: String) {
        // The body runs later on the main looper, so this can be called from a background thread;
        // the activity is read when the body runs, not when it is posted.
        Handler(Looper.getMainLooper()).post {
            redirectResponse = response
            val currentActivity = activity
            if (currentActivity != null) {
                val intent = Intent(currentActivity, currentActivity.javaClass)
                // With CLEAR_TOP and SINGLE_TOP, an existing instance of the activity in the task
                // gets the intent through onNewIntent instead of a new instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("response", redirectResponse)
                activity?.startActivity(intent)
            }
        }
    }

    /**
     * Ends the session: stops and drops all four timers, marks sessionFinished, cancels the shared
     * network handler, then clears the store. Afterwards every OtpAssistStore.callback call is
     * skipped and getPaymentUrl is null, so startPayment reports 1001 until a new config is set.
     */
    fun cancelTimersAndReset() {
        countdownTimer?.cancel()
        pollTimer?.cancel()
        autoReadTimer?.cancel()
        resendTimer?.cancel()

        pollTimer = null
        autoReadTimer = null
        resendTimer = null
        countdownTimer = null

        sessionFinished.value = true
        networkHandler.cancel()

        OtpAssistStore.callback = null
        OtpAssistStore.config = null
    }

    /**
     * Asks the server to mark the transaction cancelled when a reference id and payment URL exist,
     * optionally reports the user cancellation, then resets. The URL is the payment URL with the
     * reference id and "/paytxn" appended, so reference id R1 gives ".../R1/paytxn".
     */
    fun cancelTransaction(shouldNotifyCallBack: Boolean) {
        if (OtpAssistUtils.isNetworkAvailable(getApplication<Application>())) {
            if (!referenceId.isNullOrEmpty()) {
                if (OtpAssistStore.config?.getPaymentUrl() != null) {
                    // A separate handler is used here, so it is not the one that
                    // cancelTimersAndReset cancels just after this call.
                    val payTxnHandler = PayUNetworkHandler()
                    val payUPayTxnData = PayUNetworkData()
                    payUPayTxnData.setUrl(
                        OtpAssistStore.config?.getPaymentUrl()
                            .toString() + referenceId + "/paytxn"
                    )
                    payUPayTxnData.setType("paytxn")
                    payUPayTxnData.setCookiesList(
                        OtpAssistUtils.getCookiesList(
                            getApplication<Application>(),
                            OtpAssistStore.config?.getPaymentUrl()
                        )
                    )
                    logRequest(
                        payUPayTxnData.getUrl(),
                        payUPayTxnData.getRequest(),
                        payUPayTxnData.getRequestType()
                    )

                    payTxnHandler.executeApi(payUPayTxnData, this)
                }
            }

            // Reported before the reset below, because the reset sets the callback to null.
            if (shouldNotifyCallBack) {
                reportError(
                    "1004", "User cancelled it, please verify with your server.",
                    "cancelTransactionPayTxn"
                )
            }

            cancelTimersAndReset()
        } else {
            // Without a network the paytxn call is skipped, but the error is still reported before
            // the session is reset.
            reportError("1001", "No Internet", "cancelTransactionPayTxn")
            cancelTimersAndReset()
        }
    }

    fun logRequest(url: String?, body: String?, requestMethod: String?) {
        // The body can carry card data and the OTP, so it is kept out of analytics.
        val message = "Request URL: $url Request Body: [redacted] Request Method: $requestMethod"
        // The URL and request type are still logged, so each call can be traced in analytics.
        trackEvent("api", message)
    }

    /**
     * Vibrates only when the config asks for it and the VIBRATE permission is granted; from
     * Android O onwards a single call is used, and on older versions the device vibrates for 500
     * ms. Callers must run this before cancelTimersAndReset, which clears the config this reads.
     */
    fun vibrateOnSuccess() {
        if (OtpAssistStore.config?.getShouldVibrateAfterPaymentSuccess() == true) {
            if (com.google.android.gms.dynamite.g.d(
                    getApplication<Application>(),
                    Manifest.permission.VIBRATE
                ) == PackageManager.PERMISSION_GRANTED) {
                val vibrator = getApplication<Application>()
                    .getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (vibrator != null) {
                        vibrator.vibrate(com.google.crypto.tink.jwt.e.g())
                    }
                } else {
                    vibrator?.vibrate(500L)
                }
            }
        }
    }

    companion object {
        const val defaultValue = 0

        @JvmStatic
        fun openPhonePe(url: String?, fragment: OtpAssistFragment) {
            val intent = Intent()
            intent.setPackage("com.phonepe.app")
            intent.action = Intent.ACTION_VIEW
            if (url != null && url.length > 0) {
                intent.data = Uri.parse(url)
            }
            if (fragment.requireActivity().packageManager != null
                && intent.resolveActivity(fragment.requireActivity().packageManager) != null
            ) {
                fragment.startActivityForResult(intent, 102)
            }
        }
    }

    /**
     * Acts on the OTP status in a submit reply. "failed" (any case) disables input and shows a
     * status message; with attemptsLeft null or at most 0 the payment fails and the session
     * resets, otherwise any server error message is shown and the session stays open for another
     * try. "success" (exact case only) completes the payment, and any other status changes
     * nothing.
     */
    fun handleSubmitOtpResponse(response: String) {
        try {
            val result = ResponseParser.parseSubmitOtpResponse(response)

            if (result.result?.otpStatus != null) {
                if (!result.result?.otpStatus?.status.isNullOrEmpty()) {
                    val otpStatus = result.result?.otpStatus

                    if (otpStatus?.status?.lowercase() == "failed") {
                        submitting.value = false
                        failedFlag.value = true
                        inputEnabled.value = false
                        postStatusMessage(getApplication<Application>().getString(R.string.payu_submit_otp))
                        val attemptsLeft = otpStatus?.attemptsLeft
                        // With attemptsLeft 2 the user can try again; with 0 or a missing count
                        // the failure is final.
                        if (attemptsLeft == null || attemptsLeft <= 0) {
                            trackEvent("trxn_status_otp_assist_sdk", "failure")
                            OtpAssistStore.callback?.onPaymentFailure(null, response)
                            cancelTimersAndReset()
                            return
                        }
                        if (!result.result?.errorMessage.isNullOrEmpty()) {
                            errorEvent.value = result.result?.errorMessage
                        }
                        return
                    } else if (otpStatus?.status == "success") {
                        trackEvent("trxn_status_otp_assist_sdk", "success")
                        OtpAssistStore.callback?.onPaymentSuccess(null, response)
                        vibrateOnSuccess()
                        cancelTimersAndReset()
                    }
                }
            }
            return
        } catch (e: JSONException) {
            reportError("1000", "Something went wong.", "handleSubmitOtpResponse")
            return
        }
    }

    /**
     * Logs the code and where it happened, as in "1001|startPayment", then tells the merchant if a
     * callback is still registered, so it must come before any reset.
     */
    fun reportError(errorCode: String, errorMsg: String, errorAt: String) {
        trackEvent("otp_assist_event", errorCode + "|" + errorAt)
        OtpAssistStore.callback?.onError(errorCode, errorMsg)
    }
}
