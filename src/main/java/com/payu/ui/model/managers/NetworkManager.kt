/*
 * The first connectivity broadcast that finds the internet available dismisses the snack bar and
 * unregisters the receiver. It also clears the field, so a later registerReceiver call can listen
 * again.
 */
package com.payu.ui.model.managers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.payu.ui.model.utils.ViewUtils

/** After a no-internet message: clears that message once the network is back. */
object NetworkManager {
    private var receiver: BroadcastReceiver? = null

    fun registerReceiver(context: Context) {
        // While a receiver is still waiting, further calls are ignored, so at most one is
        // registered at a time.
        if (receiver != null) return
        val networkReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                if (ViewUtils.isInternetAvailable(ctx)) {
                    ViewUtils.dismissSnackBar()
                    ctx.unregisterReceiver(this)
                    receiver = null
                }
            }
        }
        receiver = networkReceiver
        context.registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }
}
