/*
 * View helpers: the checkout's snackbar, the progress dialog, colours from the merchant's config
 * (hex strings such as "#0A7AFF", falling back to a colour resource), enabling and the keyboard.
 */
package com.payu.ui.model.utils

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.payu.base.models.PaymentToolbar

object ViewUtils {
    private var snackbar: Snackbar? = null
    private var progressDialog: ProgressDialog? = null

    /** Shows msg with the icon at its start, on the bg colour when given. */
    fun showSnackBar(msg: String?, @DrawableRes icon: Int, activity: Activity?, @ColorRes bg: Int? = null) {
        val root = activity?.findViewById<View>(android.R.id.content) ?: return
        val bar = Snackbar.make(root, msg ?: "", Snackbar.LENGTH_LONG)
        bg?.let { bar.view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, it)) }
        bar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            compoundDrawablePadding = 16
            if (bg != null) setTextColor(Color.BLACK)
        }
        snackbar = bar
        bar.show()
    }

    fun dismissSnackBar() {
        snackbar?.dismiss()
        snackbar = null
    }

    fun showProgressDialog(context: Context?) {
        if (context == null || progressDialog?.isShowing == true) return
        progressDialog = ProgressDialog(context).apply { setCancelable(false); show() }
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun isInternetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }

    private fun colorOf(context: Context, color: String?, @ColorRes default: Int): Int =
        color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: ContextCompat.getColor(context, default)

    fun updateBackgroundColor(context: Context, view: View?, color: String?, @ColorRes default: Int) {
        view?.backgroundTintList = ColorStateList.valueOf(colorOf(context, color, default))
    }

    fun updateButtonTextColor(view: TextView?, color: String?) {
        color?.let { c -> runCatching { Color.parseColor(c) }.getOrNull()?.let { view?.setTextColor(it) } }
    }

    fun updateStrokeColor(context: Context, view: View?, color: String?, @ColorRes default: Int) {
        setStroke(view, colorOf(context, color, default))
    }

    fun updateStrokeColor(context: Context, view: View?, @ColorRes color: Int) {
        setStroke(view, ContextCompat.getColor(context, color))
    }

    private fun setStroke(view: View?, color: Int) {
        val shape = (view?.background?.mutate() as? GradientDrawable) ?: GradientDrawable().also { view?.background = it }
        shape.setStroke(2, color)
    }

    fun changeProgressBarColor(progressBar: ProgressBar?, color: String?) {
        color?.let { c -> runCatching { Color.parseColor(c) }.getOrNull() }?.let {
            progressBar?.indeterminateTintList = ColorStateList.valueOf(it)
        }
    }

    fun enableView(view: View?) {
        view?.isEnabled = true
        view?.alpha = 1f
    }

    fun disableView(view: View?) {
        view?.isEnabled = false
        view?.alpha = 0.5f
    }

    fun showSoftKeyboard(view: View?) {
        view?.requestFocus()
        (view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftKeyboard(view: View?) {
        (view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /** The snackbar with an icon that may be missing. */
    fun showSnackBar(msg: String?, icon: Int?, activity: Activity?) = showSnackBar(msg, icon ?: 0, activity)

    fun updateTextColor(context: Context, view: TextView?, color: String?, @ColorRes default: Int) {
        view?.setTextColor(colorOf(context, color, default))
    }

    fun showSoftKeyboard(activity: Activity) = showSoftKeyboard(activity.currentFocus)

    fun hideSoftKeyboardFromToken(activity: Activity, view: View?) {
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        hideSoftKeyboard(view)
    }

    /** A short sideways shake that draws the eye to a message. */
    fun shakeAnimationInView(view: View?) {
        view?.startAnimation(TranslateAnimation(0f, 12f, 0f, 0f).apply {
            duration = 50
            repeatCount = 5
            repeatMode = Animation.REVERSE
        })
    }

    fun hideSoftKeyboard(activity: Activity) = hideSoftKeyboard(activity.currentFocus ?: activity.window.decorView)

    /** Opens the merchant's privacy policy in the browser, when the config gives one. */
    fun openPrivacyUrl(activity: Activity) {
        val url = SdkUiInitializer.apiLayer?.config?.privacyPolicyUrl ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** The header of the payment's next screens: the payment amount plus the option's fee. */
    fun getToolbar(context: Context, additionalCharge: Double?, paymentType: PaymentType? = null): PaymentToolbar {
        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0
        return PaymentToolbar().also {
            it.amountText = Utils.getFormattedAmount(amount + (additionalCharge ?: 0.0), context).toString()
            it.additionalCharge = additionalCharge
            it.paymentType = paymentType
        }
    }
}
