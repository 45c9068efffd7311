/*
 * Stand-in for com.payu.commonui.utils.CommonUIViewUtils (a common-UI library that no registry
 * serves): keeps a screen out of screenshots and the recents list while it shows account details.
 */
package com.payu.commonui.utils

import android.app.Activity
import android.view.WindowManager

object CommonUIViewUtils {
    /** secure true sets the window's FLAG_SECURE, false clears it. */
    fun updateLayoutSecurity(activity: Activity, secure: Boolean) {
        if (secure) activity.window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        else activity.window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }
}
