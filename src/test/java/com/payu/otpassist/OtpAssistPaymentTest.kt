/*
 * Runs OTP payments end to end through OtpCaller against the local payment server. OtpCaller opens
 * the screen, records callback events as strings, and exposes the view model, views and server
 * requests and status. Tests use caller.await for asynchronous steps and idle the main looper
 * where a timer is involved. stop runs after every test to shut the caller down.
 */
package com.payu.otpassist

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.Toast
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** OTP1, OTP3 to OTP7: a payment from OtpAssistActivity against the local payment server. */
@RunWith(RobolectricTestRunner::class)
class OtpAssistPaymentTest {
    private val caller = OtpCaller()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs even when a test fails, so whatever the caller holds is released before the next test.
     */
    @After
    fun stop() = caller.stop()

    @Test
    fun otp1_startsPaymentAndOpensOtpEntry() {
        // There is no await here: the first server request and the initiate event are read
        // straight after openNative returns.
        caller.openNative("T1")
        val sent = caller.server.requests()[0]
        // A request line is the path, a space, then the form body, which must carry the s2s flow
        // flag and the sdk_platform JSON.
        assertTrue(sent, sent.startsWith("/pay/ ") && sent.contains("&txn_s2s_flow=4") &&
            sent.contains("sdk_platform=[{\"platform\":\"android\",\"name\":\"otp_assist\",\"version\":\"1.6.6\"}]"))
        assertEquals(listOf("initiate"), caller.events)
        // The submit URL is the payment URL, then the reference id the server assigned, then
        // /submit.
        assertEquals(caller.server.paymentUrl() + caller.vm.referenceId + "/submit", caller.vm.submitUrl)
        assertEquals("Enter OTP sent to your registered mobile number", caller.text(R.id.tvOtpTitle))
        assertEquals(app.getString(R.string.payu_auto_reading_otp), caller.text(R.id.tvOtpStatus))
    }

    @Test
    fun otp1_offlineReportsNoInternet() {
        // With no active network the screen must report error 1001 and send no request.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        caller.open("key=K1&txnid=T1b")
        assertEquals(listOf("error:1001:No Internet"), caller.events)
        assertTrue(caller.server.requests().isEmpty())
    }

    @Test
    fun otp1_unreachableOrNonJsonServerReportsErrors() {
        // Nothing is expected to accept connections on port 1 of the loopback address, which must
        // surface as error 1002.
        caller.config.paymentUrl = "http://127.0.0.1:1/pay/"
        caller.open("key=K1&txnid=T1c")
        caller.await { caller.events.isNotEmpty() }
        assertEquals(listOf("error:1002:Network timeout, please verify with your server."), caller.events)
        caller.events.clear()
        // Swapping /pay/ for /gateway/ reaches a path without a JSON answer, which must give error
        // 1003 after one retry.
        caller.config.paymentUrl = caller.server.paymentUrl().replace("/pay/", "/gateway/")
        caller.open("key=K1&txnid=T1d")
        caller.await { caller.events.isNotEmpty() }
        assertEquals(listOf("error:1003:Gateway timeout, please verify with your server."), caller.events)
        assertEquals(1, caller.vm.retryCount)
    }

    @Test
    fun otp1_notEnrolledCardFails() {
        // The card number selects the server's scenario; this one ends in failure with the OTP
        // field hidden.
        caller.open("key=K1&txnid=T1e&ccnum=4111111111110000")
        caller.await { caller.vm.sessionFinished.value == true }
        assertEquals(listOf("initiate", "failure"), caller.events)
        assertEquals(View.GONE, caller.view<View>(R.id.etOtp).visibility)
    }

    @Test
    fun otp3_issuerFallbackShowsBankPage() {
        caller.open("key=K1&txnid=T3&ccnum=5111111111111111")
        caller.await { caller.vm.issuerUrl.value != null }
        val ref = caller.vm.referenceId
        val bank = caller.server.paymentUrl() + ref
        assertEquals("$bank/acs", caller.acsRequest!!.issuerUrl)
        // The post data is built from the reference id as MD, a fixed PaReq and a TermUrl under
        // the same bank base.
        assertEquals("MD=$ref&PaReq=VDM=&TermUrl=$bank/term", caller.acsRequest!!.issuerPostData)
        assertEquals("$bank/acs", caller.vm.issuerUrl.value)
        assertEquals(View.VISIBLE, caller.view<WebView>(R.id.wvOtpAssist).visibility)
    }

    @Test
    fun otp3_declinedTemplateFallbackEndsSession() {
        // With fallback off, the declined template must end the session instead of showing the
        // issuer page, and the callback store is cleared.
        caller.fallback = false
        caller.open("key=K1&txnid=T3b&ccnum=6111111111111111")
        caller.await { caller.vm.sessionFinished.value == true }
        assertTrue(caller.acsRequest!!.acsTemplate.contains("action=\"${caller.server.paymentUrl()}"))
        assertEquals("key=K1&txnid=T3b&ccnum=6111111111111111", caller.acsRequest!!.issuerPostData)
        assertNull(OtpAssistStore.callback)
        assertFalse(caller.view<View>(R.id.btnCancelOtp).isEnabled)
    }

    @Test
    fun otp4_secureWebViewLoadsAcsPage() {
        caller.config.shouldShowSecureWebView = true
        caller.open("key=K1&txnid=T4&ccnum=4111111111111111")
        caller.await { caller.vm.acsUrlValid.value == true }
        // The secure web view flag must add additional_param with seamless_sdk 0 to the first
        // request.
        assertTrue(caller.server.requests()[0].contains("&additional_param={\"seamless_sdk\":\"0\"}"))
        assertEquals(caller.server.paymentUrl() + caller.vm.referenceId + "/acs", caller.vm.acsUrl)
        // The ACS page must be loaded as data, using the ACS URL as base, with a form that posts
        // back to that URL.
        val page = shadowOf(caller.view<WebView>(R.id.wvOtpAssist)).lastLoadDataWithBaseURL
        assertEquals(caller.vm.acsUrl, page.baseUrl)
        assertTrue(page.data.contains("<form action=\"${caller.vm.acsUrl}\""))
    }

    @Test
    fun otp5_submitChecksTheOtp() {
        caller.openNative("T5")
        val ref = caller.vm.referenceId!!
        val otp = caller.server.otpFor(ref)
        caller.submit("")
        caller.await { caller.text(R.id.tvOtpError) == "Please enter the OTP" }
        // Picks a six-digit value that differs from the real OTP, so this attempt is certain to be
        // wrong.
        val wrong = if (otp == "000000") "111111" else "000000"
        // The wrong OTP must be sent to /submit with referenceId and otp, and the status text must
        // return to the submit prompt.
        caller.submit(wrong)
        caller.await { caller.text(R.id.tvOtpError) == "Wrong OTP, 2 attempts left" }
        assertEquals("/pay/$ref/submit referenceId=$ref&otp=$wrong", caller.server.requests().last())
        assertEquals(app.getString(R.string.payu_submit_otp), caller.text(R.id.tvOtpStatus))
        caller.submit(otp)
        caller.await { caller.events.contains("success") }
        assertEquals("success", caller.server.statusOf(ref))
        assertFalse(caller.view<View>(R.id.btnSubmitOtp).isEnabled)
    }

    @Test
    fun otp6_resendAfterAutoReadWindow() {
        caller.openNative("T6")
        val ref = caller.vm.referenceId!!
        val resend = caller.view<View>(R.id.btnResendOtp)
        assertFalse(resend.isEnabled)
        // Idling 31 seconds of main looper time passes the auto-read window, after which resend
        // must be enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertTrue(resend.isEnabled)
        resend.performClick()
        caller.await { ShadowToast.getTextOfLatestToast() == "Otp sent successfully!" }
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().duration)
        assertEquals("/pay/$ref/resend referenceId=$ref", caller.server.requests().last())
        // A single resend is counted, and the button must be disabled again.
        assertEquals(1, caller.vm.resendAttempts)
        assertFalse(resend.isEnabled)
    }

    @Test
    fun otp7_cancelEndsTransaction() {
        caller.openNative("T7")
        val ref = caller.vm.referenceId!!
        caller.view<View>(R.id.btnCancelOtp).performClick()
        // Cancel must report error 1004 at once and clear the callback store; the server then
        // receives a paytxn request with an empty body and marks the transaction cancelled.
        assertEquals("error:1004:User cancelled it, please verify with your server.", caller.events.last())
        assertNull(OtpAssistStore.callback)
        caller.await { caller.server.statusOf(ref) == "cancelled" }
        assertEquals("/pay/$ref/paytxn ", caller.server.requests().last())
        assertFalse(caller.view<View>(R.id.btnSubmitOtp).isEnabled)
    }
}
