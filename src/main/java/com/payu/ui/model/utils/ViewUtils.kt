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
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.PopupWindow
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.payu.ui.model.models.ToolTipModel
import com.payu.base.models.PaymentToolbar

object ViewUtils {
    /**
     * The last snackbar shown, kept only so dismissSnackBar can close it; a later showSnackBar
     * replaces this reference without dismissing the earlier bar itself.
     */
    private var snackbar: Snackbar? = null
    /**
     * One dialog at a time: showProgressDialog refuses a second while this one is showing, and
     * hideProgressDialog clears it so the next show builds a new one.
     */
    private var progressDialog: ProgressDialog? = null
    /** Saved-card rows the saved-cards screen shows, without and with its add-card row (0: none). */
    var savedCardRows = 0
        /**
         * Written only through setSavedCardHeight and setSavedCardHeightWithAddCard, which turn a
         * null row count into 0.
         */
        private set
    var savedCardRowsWithAddCard = 0
        private set
    /**
     * The open help bubble; showToolTip closes it before opening another, so at most one is kept.
     */
    private var toolTip: PopupWindow? = null

    /** Shows msg with the icon at its start, on the bg colour when given. */
    fun showSnackBar(msg: String?, @DrawableRes icon: Int, activity: Activity?, @ColorRes bg: Int? = null) {
        // Without an activity or its content view there is nothing to attach to, so nothing is
        // shown and the stored snackbar stays as it was.
        val root = activity?.findViewById<View>(android.R.id.content) ?: return
        // A null message shows as empty text.
        val bar = Snackbar.make(root, msg ?: "", Snackbar.LENGTH_LONG)
        // The tint is applied only when a colour resource is given; otherwise the bar keeps its
        // default look.
        bg?.let { bar.view.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(activity, it)) }
        // The text view is looked up by the Material library's id; if it is not found, the icon,
        // padding and text colour are skipped.
        bar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.apply {
            setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
            // This padding is in pixels, not dp.
            compoundDrawablePadding = 16
            // Black text goes only with a custom background, so the default bar keeps its own text
            // colour.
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
        // A null context, or a dialog already showing, makes this a no-op, so repeated calls do
        // not stack dialogs.
        if (context == null || progressDialog?.isShowing == true) return
        // Not cancelable, so back does not close it; only hideProgressDialog does.
        progressDialog = ProgressDialog(context).apply { setCancelable(false); show() }
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    fun isInternetAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Only the active network's connected flag counts; with no active network the answer is
        // false.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * For example "#0A7AFF" parses to that colour, while a null colour or one parseColor rejects
     * falls back to the default resource colour.
     */
    private fun colorOf(context: Context, color: String?, @ColorRes default: Int): Int =
        color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: ContextCompat.getColor(context, default)

    fun updateBackgroundColor(context: Context, view: View?, color: String?, @ColorRes default: Int) {
        // Sets a tint over the background instead of replacing it, so the view's own shape
        // drawable is kept.
        view?.backgroundTintList = ColorStateList.valueOf(colorOf(context, color, default))
    }

    fun updateTextColor(context: Context, view: TextView?, color: String?, @ColorRes default: Int) {
        view?.setTextColor(colorOf(context, color, default))
    }

    fun updateButtonTextColor(view: TextView?, color: String?) {
        // Unlike the other colour setters there is no fallback: a missing or unparsable colour
        // leaves the text colour unchanged.
        color?.let { c -> runCatching { Color.parseColor(c) }.getOrNull()?.let { view?.setTextColor(it) } }
    }

    fun updateStrokeColor(context: Context, view: View?, color: String?, @ColorRes default: Int) {
        setStroke(view, colorOf(context, color, default))
    }

    fun updateStrokeColor(context: Context, view: View?, @ColorRes color: Int) {
        // The same stroke, from a colour resource, with no string parsing.
        setStroke(view, ContextCompat.getColor(context, color))
    }

    private fun setStroke(view: View?, color: Int) {
        // mutate limits the change to this view's drawable rather than others sharing the same
        // state; a background that is not a GradientDrawable, or none at all, is replaced by a
        // plain GradientDrawable.
        val shape = (view?.background?.mutate() as? GradientDrawable) ?: GradientDrawable().also { view?.background = it }
        // The stroke width is 2 pixels.
        shape.setStroke(2, color)
    }

    fun changeProgressBarColor(progressBar: ProgressBar?, color: String?) {
        // A missing or unparsable colour leaves the bar's tint as it was.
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
        // Half alpha marks a disabled view; enableView restores full alpha along with the enabled
        // flag.
        view?.alpha = 0.5f
    }

    fun showSoftKeyboard(view: View?) {
        // Focus comes first, since the input method shows the keyboard for the focused view.
        view?.requestFocus()
        (view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftKeyboard(view: View?) {
        (view?.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    /**
     * Falls back to the window's decor view when nothing has focus, so a window token is still
     * available to close the keyboard.
     */
    fun hideSoftKeyboard(activity: Activity?) = hideSoftKeyboard(activity?.currentFocus ?: activity?.window?.decorView)

    /** The stroke of a field that neither has focus nor shows an error. */
    fun updateStrokeColor(context: Context, view: View?) = updateStrokeColor(context, view, R.color.payu_color_8f9dbd)
    /** The snackbar with an icon that may be missing. */
    fun showSnackBar(msg: String?, icon: Int?, activity: Activity?) = showSnackBar(msg, icon ?: 0, activity)

    /**
     * Needs a focused view; when none has focus, nothing happens.
     */
    fun showSoftKeyboard(activity: Activity) = showSoftKeyboard(activity.currentFocus)

    fun hideSoftKeyboardFromToken(activity: Activity, view: View?) {
        // Also sets the window to keep the keyboard hidden, so it does not reopen when the window
        // regains focus.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        hideSoftKeyboard(view)
    }

    /** A short sideways shake that draws the eye to a message. */
    fun shakeAnimationInView(view: View?) {
        // Moves 12 px right and back, 50 ms per leg; a repeat count of 5 gives 6 legs, about 300
        // ms, and the last reversed leg ends at rest.
        view?.startAnimation(TranslateAnimation(0f, 12f, 0f, 0f).apply {
            duration = 50
            repeatCount = 5
            repeatMode = Animation.REVERSE
        })
    }

    /** Opens the merchant's privacy policy in the browser, when the config gives one. */
    fun openPrivacyUrl(activity: Activity) {
        // With no api layer, no config or no URL, nothing is opened.
        val url = SdkUiInitializer.apiLayer?.config?.privacyPolicyUrl ?: return
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /** The header of the payment's next screens: the payment amount plus the option's fee. */
    fun getToolbar(context: Context, additionalCharge: Double?, paymentType: PaymentType? = null): PaymentToolbar {
        // A missing or non-numeric amount counts as 0; for example, amount "1000" with an
        // additional charge of 20.5 is formatted from 1020.5.
        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0
        return PaymentToolbar().also {
            it.amountText = Utils.getFormattedAmount(amount + (additionalCharge ?: 0.0), context).toString()
            it.additionalCharge = additionalCharge
            it.paymentType = paymentType
        }
    }

    fun setSavedCardHeight(rows: Int?) {
        savedCardRows = rows ?: 0
    }

    fun setSavedCardHeightWithAddCard(rows: Int?) {
        savedCardRowsWithAddCard = rows ?: 0
    }

    /** Keeps the overlay as tall as the form under it; the listener is returned so it can be removed. */
    fun attachViewTreeListener(form: View?, overlay: View?): ViewTreeObserver.OnGlobalLayoutListener? {
        if (form == null || overlay == null) return null
        // Runs on every layout pass of the tree; it sets the params only when the heights differ,
        // because assigning layoutParams requests another layout and an unconditional assignment
        // would keep re-triggering this listener.
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            if (overlay.layoutParams.height != form.height) overlay.layoutParams = overlay.layoutParams.apply { height = form.height }
        }
        // The listener stays on the form's observer until removeViewTreeListener is called with
        // the same listener and form.
        form.viewTreeObserver.addOnGlobalLayoutListener(listener)
        return listener
    }

    fun removeViewTreeListener(listener: ViewTreeObserver.OnGlobalLayoutListener?, form: View?) {
        listener?.let { form?.viewTreeObserver?.removeOnGlobalLayoutListener(it) }
    }

    /** A help bubble under the anchor with the model's title and text. */
    fun showTextToolTip(activity: Activity, anchor: View?, onDismiss: PopupWindow.OnDismissListener?, model: ToolTipModel) =
        showToolTip(activity, anchor, onDismiss, model, false)

    /** The same bubble with the model's picture (e.g. where the CVV is on a card). */
    fun showImageToolTip(activity: Activity, anchor: View?, onDismiss: PopupWindow.OnDismissListener?, model: ToolTipModel) =
        showToolTip(activity, anchor, onDismiss, model, true)

    private fun showToolTip(activity: Activity, anchor: View?, onDismiss: PopupWindow.OnDismissListener?, model: ToolTipModel, withImage: Boolean) {
        // No bubble is shown for a missing anchor or an activity that is finishing.
        if (anchor == null || activity.isFinishing) return
        // Closing the previous bubble first keeps only one open, and runs that bubble's dismiss
        // listener.
        hideToolTip()
        // Inflated with no parent, so the layout root's params are not applied and the popup's
        // wrap-content size decides.
        val content = LayoutInflater.from(activity).inflate(R.layout.layout_tooltip, null)
        content.findViewById<TextView>(R.id.tvToolTipTitle).text = model.title
        content.findViewById<TextView>(R.id.tvToolTipText).text = model.text
        content.findViewById<ImageView>(R.id.ivToolTipImage).apply {
            // The image is visible only for showImageToolTip with a picture; for text bubbles the
            // resource may still be set but stays hidden.
            visibility = if (withImage && model.image != null) View.VISIBLE else View.GONE
            model.image?.let { setImageResource(it) }
        }
        // Not focusable, so the bubble does not take focus or keys from the screen, and a touch
        // outside it closes it.
        toolTip = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false).apply {
            isOutsideTouchable = true
            setOnDismissListener(onDismiss)
            // Placed below the anchor, aligned to its start edge, with no offset.
            showAsDropDown(anchor, 0, 0, Gravity.START)
        }
    }

    fun hideToolTip() {
        // Also called by showToolTip; dismissing runs this bubble's dismiss listener.
        toolTip?.dismiss()
        toolTip = null
    }
}
