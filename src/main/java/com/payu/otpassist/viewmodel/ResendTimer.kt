package com.payu.otpassist.viewmodel

import android.os.CountDownTimer

/** Runs while a submitted OTP waits for its verdict; if none comes, resend is offered. */
class ResendTimer(private val viewModel: OtpAssistViewModel) : CountDownTimer(30000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        viewModel.resendEnabled.value = viewModel.resendAttempts > 0
    }
}
