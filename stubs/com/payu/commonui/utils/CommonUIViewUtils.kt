/*
 * Stand-in for the common UI library's view helpers (com.payu.commonui, not served by a
 * registry): only what the checkout screens call.
 */
package com.payu.commonui.utils

import android.app.Activity
import android.view.WindowManager

object CommonUIViewUtils {
    /** Keeps the activity's window out of screenshots and the recents preview while protected. */
    @JvmStatic
    fun updateLayoutSecurity(activity: Activity, isProtected: Boolean) {
        if (isProtected) activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
