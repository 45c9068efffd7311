/*
 * Drives OTP assist the way a merchant app would. Each instance starts its own OtpPaymentServer
 * and points an OtpAssistConfig at it. open installs that config and a recording callback in
 * OtpAssistStore, then builds OtpAssistActivity through Robolectric. activity, fragment and vm are
 * read again through controller on each access, so open must run before any of them is used. stop
 * must be called to shut the server down.
 */
package com.payu.otpassist

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.payu.otpassist.models.PayUAcsRequest
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import otpserver.OtpPaymentServer

/**
 * Plays the merchant app: starts the local payment server, hands OTP assist its config and a
 * callback that records what it gets, and opens OtpAssistActivity with a payment body.
 */
class OtpCaller {
    /**
     * Starts as soon as the caller is constructed, so every caller needs a matching stop().
     */
    val server: OtpPaymentServer = OtpPaymentServer.start()
    val config = OtpAssistConfig().apply { paymentUrl = server.paymentUrl() }
    val events = ArrayList<String>()
    /**
     * The answer given to shouldHandleFallback; the request passed in is kept in acsRequest so
     * tests can inspect it.
     */
    var fallback = true
    var acsRequest: PayUAcsRequest? = null
    lateinit var controller: ActivityController<OtpAssistActivity>
    val activity get() = controller.get()
    /**
     * This assumes the OTP fragment is the first one in the activity's fragment manager.
     */
    val fragment get() = activity.supportFragmentManager.fragments[0] as OtpAssistFragment
    val vm get() = fragment.viewModel

    fun open(body: String): OtpCaller {
        // The store is written before the activity is built, so the config and callback are in
        // place during setup.
        OtpAssistStore.config = config
        OtpAssistStore.callback = object : OtpAssistCallback {
            override fun shouldHandleFallback(request: PayUAcsRequest): Boolean {
                acsRequest = request
                return fallback
            }

            override fun onPaymentInitiate(response: String) { events.add("initiate") }

            override fun onPaymentSuccess(merchantResponse: String?, response: String) { events.add("success") }

            override fun onPaymentFailure(merchantResponse: String?, response: String) { events.add("failure") }

            // Errors are recorded with their code and message, so tests can match the exact
            // failure.
            override fun onError(errorCode: String, errorMessage: String) { events.add("error:$errorCode:$errorMessage") }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), OtpAssistActivity::class.java)
            .putExtra(OtpAssistActivity.EXTRA_REQUEST, body)
        // setup() takes the activity through create, start, resume and visible before open
        // returns.
        controller = Robolectric.buildActivity(OtpAssistActivity::class.java, intent).setup()
        return this
    }

    fun <T : View> view(id: Int): T = activity.findViewById<T>(id)!!

    fun text(id: Int): String = view<TextView>(id).text.toString()

    /** Runs the main looper (without moving its clock) until the condition holds, 10 s at most. */
    fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // This fails the test if the condition still does not hold after the 10 s deadline.
        assertTrue(condition())
    }

    fun openNative(txnid: String): OtpCaller {
        open("key=K1&txnid=$txnid&amount=10.00&ccnum=4111111111111111")
        // The native flow counts as reached once the OTP input is visible.
        await { view<View>(R.id.etOtp).visibility == View.VISIBLE }
        return this
    }

    fun submit(otp: String) {
        view<TextView>(R.id.etOtp).text = otp
        view<View>(R.id.btnSubmitOtp).performClick()
    }

    fun stop() {
        server.stop()
    }
}
