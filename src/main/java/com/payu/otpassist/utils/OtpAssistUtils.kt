package com.payu.otpassist.utils

import android.content.Context
import android.net.ConnectivityManager
import android.util.Base64
import android.webkit.CookieManager

object OtpAssistUtils {
    /** The merchant key and transaction id of the running session. */
    var sessionKey: String? = null
    var sessionTxnId: String? = null

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }

    @JvmStatic
    fun initSession(key: String, context: Context, txnid: String) {
        sessionKey = key
        sessionTxnId = txnid
    }

    /** The server sends the ACS page as Base64 text; null when it is missing or not Base64. */
    @JvmStatic
    fun decodeAcsTemplate(template: String?): String? {
        if (template == null) return null
        return try {
            String(Base64.decode(template, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /** The cookies the web views hold for the payment URL, as a Cookie header value. */
    @JvmStatic
    fun getCookiesList(context: Context, url: String?): String? {
        if (url.isNullOrEmpty()) return null
        return CookieManager.getInstance().getCookie(url)
    }
}
