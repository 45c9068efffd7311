package com.payu.ui.model.utils

import android.os.SystemClock

/** Lets one click through per interval, so a double tap does not act twice. */
object MultipleClickHandler {
    private const val INTERVAL_MS = 500L
    private var lastClickTime: Long? = null

    fun isSafeOnClickListener(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = lastClickTime
        if (last != null && now - last < INTERVAL_MS) return false
        lastClickTime = now
        return true
    }
}
