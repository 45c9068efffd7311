package com.payu.otpassist

import android.view.View
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start of OTP assist (README): a merchant app pays 10.00 by card against the local payment
 * server, reads the OTP the bank "sent" and types it in; each step is printed. Run it alone:
 * mvn -B -ntp test -Dtest=OtpAssistStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class OtpAssistStart {
    private val caller = OtpCaller()

    @After
    fun stop() = caller.stop()

    @Test
    fun start() {
        println("OTP assist: payment server at ${caller.server.paymentUrl()}")
        caller.openNative("TXN" + System.currentTimeMillis())
        val ref = caller.vm.referenceId!!
        println("OTP assist: screen shows \"${caller.text(R.id.tvOtpTitle)}\" / \"${caller.text(R.id.tvOtpStatus)}\"")
        val otp = caller.server.otpFor(ref)
        println("OTP assist: bank sent OTP $otp for $ref; typing it and tapping Submit")
        caller.submit(otp)
        caller.await { caller.events.size > 1 || !caller.view<View>(R.id.btnSubmitOtp).isEnabled }
        println("OTP assist: callback got ${caller.events}; server status ${caller.server.statusOf(ref)}")
    }
}
