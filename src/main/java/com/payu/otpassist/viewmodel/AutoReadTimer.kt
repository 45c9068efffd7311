package com.payu.otpassist.viewmodel

import android.os.CountDownTimer

/** The time given to read the OTP from the SMS; then resend is offered if attempts are left. */
class AutoReadTimer(private val viewModel: OtpAssistViewModel) : CountDownTimer(30000L, 1000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        viewModel.resendEnabled.value = viewModel.resendAttempts > 0
    }
}
