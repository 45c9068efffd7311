package com.payu.otpassist.viewmodel

import android.os.CountDownTimer

/** The time the OTP stays valid; at its end otpTimeoutFlag is set. */
class CountdownTimer(private val viewModel: OtpAssistViewModel, millis: Long) : CountDownTimer(millis, 1000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        viewModel.otpTimeoutFlag.value = true
    }
}
