package com.payu.otpassist.viewmodel

import android.animation.TimeAnimator

/** Hands each tick of the progress animator to the view model. */
class AnimatorTimeListener(private val viewModel: OtpAssistViewModel) : TimeAnimator.TimeListener {
    override fun onTimeUpdate(animation: TimeAnimator, totalTime: Long, deltaTime: Long) {
        viewModel.onTimeUpdate(animation, totalTime, deltaTime)
    }
}
