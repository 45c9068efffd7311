/*
 * Stand-in for the common-UI module's view helper (com.payu.commonui.utils.CommonUIViewUtils):
 * only the screen protection the checkout screens call.
 */
package com.payu.commonui.utils

import android.app.Activity
import android.view.WindowManager

object CommonUIViewUtils {
    /** Secure keeps the window out of screenshots and the recents preview (FLAG_SECURE); false lifts it. */
    fun updateLayoutSecurity(activity: Activity, secure: Boolean) {
        if (secure) activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
