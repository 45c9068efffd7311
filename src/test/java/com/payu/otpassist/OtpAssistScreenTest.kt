/*
 * Checks four behaviours of the OTP assist screen under Robolectric, each through a fresh
 * OtpCaller that starts the local payment server and opens OtpAssistActivity with a form-encoded
 * payment body. The tests read state from the caller's fragment, view model and views. They pump
 * the main looper so posted work runs, then inspect Robolectric shadows for started activities,
 * activity results, the WebView's JavaScript interface and its client. The @After hook stops the
 * caller's server so it does not outlive its test.
 */
package com.payu.otpassist

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.ProgressBar
import com.payu.otpassist.utils.Constants
import com.payu.payuanalytics.analytics.model.PayUAnalytics
import java.net.URLDecoder
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** OTP8 to OTP11: event logging, the progress ticker, the bank page's result and its UPI link. */
@RunWith(RobolectricTestRunner::class)
class OtpAssistScreenTest {
    /**
     * JUnit 4 builds one test-class instance per test method, so every test gets its own caller,
     * server and callback.
     */
    private val caller = OtpCaller()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = caller.stop()

    @Test
    fun otp8_logsEventsWithoutRequestBodies() {
        // openNative returns only once the OTP field is visible, so by then the payment request
        // and the native-flow choice have been logged.
        caller.openNative("T8")
        val all = PayUAnalytics.getInstance(app).events
        // Events are kept as JSON strings. Filtering on this test's txnid keeps the checks to this
        // transaction even if the shared analytics store holds other events.
        val events = all.map(::JSONObject).filter { it.optString("txnid") == "T8" }
        // Stored values are URL-encoded, so they are decoded before being compared with plain
        // text.
        val values = events.map { URLDecoder.decode(it.getString(Constants.VALUE), "UTF-8") }
        // The request log must keep the URL and method but show the body only as [redacted].
        assertTrue(values.contains("Request URL: ${caller.server.paymentUrl()} Request Body: [redacted] Request Method: POST"))
        assertTrue(values.contains("payment_option_native_otp_flow_native_otp_flow"))
        assertEquals("K1", events[0].getString("merchant_key"))
        assertEquals(app.packageName, events[0].getString("package_name"))
        // This check runs over every raw event, not only T8's, so the ccnum from the body may
        // appear in no logged event at all.
        assertFalse(all.any { it.contains("4111111111111111") })
    }

    @Test
    fun otp9_progressTickerFillsTheBar() {
        // Robolectric moves the clock on with each posted frame, so the ticker has run out when open returns.
        caller.open("key=K1&txnid=T9&ccnum=4111111111111111")
        // The bar is expected to sit at 10000 once the ticker has run through.
        assertEquals(10000, caller.view<ProgressBar>(R.id.pbOtpAssist).progress)
        // Running out both sets timeoutReached and leaves the ticker no longer started.
        assertEquals(true, caller.vm.timeoutReached.value)
        assertFalse(caller.fragment.progressTicker.isStarted)
    }

    @Test
    fun otp10_bankResultGoesBackToCaller() {
        caller.open("key=K1&txnid=T10&ccnum=5111111111111111")
        // The bank page is only in play once issuerUrl is set, so the test waits for it before
        // touching the WebView.
        caller.await { caller.vm.issuerUrl.value != null }
        // The page talks to the app through the JavaScript interface registered as OtpAssist; the
        // test calls its onResult as the page's script would.
        val bridge = shadowOf(caller.view<WebView>(R.id.wvOtpAssist)).getJavascriptInterface("OtpAssist")
        (bridge as OtpAssistFragment.ResultBridge).onResult("{\"status\":\"success\"}")
        // idle() runs whatever onResult posted to the main thread before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        val back = shadowOf(caller.activity).nextStartedActivity
        assertEquals(OtpAssistActivity::class.java.name, back.component!!.className)
        // CLEAR_TOP with SINGLE_TOP sends the intent to the running OtpAssistActivity instead of
        // creating a second one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, back.flags)
        // Robolectric does not deliver that intent by itself. newIntent hands it over, and the
        // activity is then expected to set RESULT_OK with the page's JSON under "response" and
        // finish.
        caller.controller.newIntent(back)
        assertEquals(Activity.RESULT_OK, shadowOf(caller.activity).resultCode)
        assertEquals("{\"status\":\"success\"}", shadowOf(caller.activity).resultIntent.getStringExtra("response"))
        assertTrue(caller.activity.isFinishing)
    }

    @Suppress("DEPRECATION")
    @Test
    fun otp11_upiLinkOpensPaymentApp() {
        caller.open("key=K1&txnid=T11&ccnum=5111111111111111")
        caller.await { caller.vm.issuerUrl.value != null }
        val webView = caller.view<WebView>(R.id.wvOtpAssist)
        val client = shadowOf(webView).webViewClient
        val link = "upi://pay?pa=x@ybl"
        // With no app able to open the link, the URL is still consumed (true) but nothing is
        // started.
        assertTrue(client.shouldOverrideUrlLoading(webView, link))
        assertNull(shadowOf(caller.activity).nextStartedActivity)
        val upi = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage("com.phonepe.app")
        // This registers a handler for a VIEW intent on exactly this link and package, so the
        // package manager can now resolve it.
        shadowOf(app.packageManager).addResolveInfoForIntent(upi, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.phonepe.app"; name = "Pay" }
        })
        assertTrue(client.shouldOverrideUrlLoading(webView, link))
        // The link is now started for a result. filterEquals compares action, data, package and
        // the like, but not extras.
        val started = shadowOf(caller.activity).nextStartedActivityForResult.intent
        assertTrue(upi.filterEquals(started))
        // The issuer page's own URL is not overridden, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, caller.vm.issuerUrl.value!!))
    }
}
