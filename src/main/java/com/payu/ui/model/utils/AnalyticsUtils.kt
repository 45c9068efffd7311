/*
 * Checkout analytics: each event is written to the log under the "CheckoutAnalytics" tag.
 */
package com.payu.ui.model.utils

import android.content.Context
import android.util.Log
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import org.json.JSONObject
import java.util.HashMap

object AnalyticsUtils {
    private const val TAG = "CheckoutAnalytics"

    fun logData(context: Context, event: String, data: HashMap<String, Any>) {
        Log.d(TAG, "$event $data")
    }

    fun logLifecycleEvent(context: Context, screen: String, callback: String, extra: String? = null) {
        logData(context, "lifecycle", hashMapOf("screen" to screen, "callback" to callback, "extra" to (extra ?: "")))
    }

    fun logCheckoutScreenLoadedEvent(context: Context, startTime: Long?) {
        val loadTime = startTime?.let { System.currentTimeMillis() - it } ?: -1L
        logData(context, "Checkout Screen Loaded", hashMapOf("timeMs" to loadTime))
    }

    fun logCheckoutL1CTAClickEvent(context: Context, cta: String, section: String) {
        logData(context, "L1 CTA Click", hashMapOf("cta" to cta, "section" to section))
    }

    fun logGvDataShown(context: Context, event: String, lastIndex: Int, loggedIn: Boolean, hidden: Boolean, count: Int) {
        logData(context, event, hashMapOf("lastIndex" to lastIndex, "loggedIn" to loggedIn, "hidden" to hidden, "count" to count))
    }

    fun logGVDataForKibana(context: Context, event: String, lastIndex: Int, count: Int, hidden: Boolean, loggedIn: Boolean) {
        logGvDataShown(context, event, lastIndex, loggedIn, hidden, count)
    }

    fun logEventNameForKibana(context: Context, event: String, data: String? = null) {
        logData(context, event, hashMapOf("data" to (data ?: "")))
    }

    fun logKibanaInfoEvent(context: Context, event: String, data: JSONObject) {
        logData(context, event, hashMapOf("data" to data.toString()))
    }

    fun logL2ClickEvents(context: Context, paymentType: PaymentType, option: String) {
        logData(context, "L2 Click", hashMapOf("paymentType" to paymentType.name, "option" to option))
    }

    fun logMakePaymentEvent(context: Context, option: PaymentOption?, mode: String, extra: String? = null) {
        logData(context, "Make Payment", hashMapOf("bank" to (option?.bankName ?: ""), "mode" to mode, "extra" to (extra ?: "")))
    }

    fun logProceedToPayFromQuickPay(context: Context, position: Int, paymentType: String, bankName: String?) {
        logData(context, "Quick Pay Proceed", hashMapOf("position" to position, "type" to paymentType, "bank" to (bankName ?: "")))
    }

    fun logOtherFromQuickPay(context: Context) {
        logData(context, "Quick Pay Other Options", hashMapOf())
    }

    /** The merchant callback that ended the checkout, with the checkout's analytics params. */
    fun logCPCallbackEventKibana(analyticsParams: HashMap<String, Any>, callbackType: CPCallbackType) {
        Log.d(TAG, "CP Callback $callbackType $analyticsParams")
    }
}
