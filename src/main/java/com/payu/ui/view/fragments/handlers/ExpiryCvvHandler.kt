/*
 * Drives the expiry and CVV fields of a card form against a CardViewModel. bindViews stores the
 * views, attaches CardTextWatcher formatters whose edits come back through onInputChanged, and
 * registers this handler as the focus listener for both fields. onInputChanged and onFocusChange
 * write text, focus flags and validation results into the view model. observeState reacts to the
 * resulting LiveData by drawing borders, error lines and tooltips and by moving focus. A valid
 * expiry moves focus to the CVV field, and a valid CVV hides the keyboard and clears focus.
 */
package com.payu.ui.view.fragments.handlers

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.CardFormListener
import com.payu.ui.viewmodel.CardViewModel
import com.payu.ui.viewmodel.CardViewModelImpl

class ExpiryCvvHandler(viewModel: CardViewModelImpl) : CardFormListener, View.OnFocusChangeListener {
    var cvvInput: EditText? = null
    var expiryInput: EditText? = null
    var expiryFormatter: CardTextWatcher? = null
    var cvvFormatter: CardTextWatcher? = null

    var cvvLayout: ConstraintLayout? = null
    var expiryLayout: ConstraintLayout? = null
    var cvvErrorText: TextView? = null
    var expiryErrorText: TextView? = null
    var cvvLabel: TextView? = null
    var expiryLabel: TextView? = null

    var expiryTooltipIcon: ImageView? = null
    var cvvTooltipIcon: ImageView? = null

    val viewModel: CardViewModel = viewModel

    val expiryBlockLength = 3

    val expirySeparator = '/'

    fun bindViews(view: View) {
        expiryInput = view.findViewById<EditText>(R.id.etExpiry)
        cvvInput = view.findViewById<EditText>(R.id.etCvv)

        cvvLayout = view.findViewById<ConstraintLayout>(R.id.rlCvv)
        expiryLayout = view.findViewById<ConstraintLayout>(R.id.rlExpiry)

        cvvErrorText = view.findViewById<TextView>(R.id.tvErrorCvv)
        expiryErrorText = view.findViewById<TextView>(R.id.tvErrorExpiry)

        cvvLabel = view.findViewById<TextView>(R.id.tvCvv)
        expiryLabel = view.findViewById<TextView>(R.id.tvExpiry)

        expiryTooltipIcon = view.findViewById<ImageView>(R.id.ivToolTipExpiry)
        cvvTooltipIcon = view.findViewById<ImageView>(R.id.ivToolTipCvv)

        // Formatter
        cvvInput?.let {
            // The CVV formatter gets a limit of 6 and Character.MIN_VALUE as its separator, where
            // the expiry formatter gets '/'.
            cvvFormatter = CardTextWatcher(
                it,
                6,
                Character.MIN_VALUE, this
            )
        }
        expiryInput?.let {
            expiryFormatter = CardTextWatcher(
                it,
                expiryBlockLength,
                expirySeparator, this
            )
        }

        // Watchers are attached only after both formatters exist; a missing view leaves its
        // formatter null, and the safe call skips it.
        expiryInput?.addTextChangedListener(expiryFormatter)
        cvvInput?.addTextChangedListener(cvvFormatter)

        // Both fields share this handler as their focus listener; onFocusChange tells them apart
        // by view id.
        expiryInput?.onFocusChangeListener = this
        cvvInput?.onFocusChangeListener = this

        // The expiry icon builds its tooltip locally in showExpiryHelp, while the CVV icon hands
        // the work to the view model.
        expiryTooltipIcon?.setOnClickListener { v -> showExpiryHelp(v) }
        cvvTooltipIcon?.setOnClickListener { v -> onCvvTooltipClick(v) }
    }

    /**
     * FragmentActivity is the LifecycleOwner, so every observer stops when the activity is
     * destroyed. Each call adds a new set of observers, so this must run only once per activity to
     * avoid duplicate UI updates.
     */
    fun observeState(activity: FragmentActivity) {
        viewModel.cvvError.observe(
            activity,
            Observer { error ->
                showCvvError(activity, error)
            }
        )

        viewModel.expiryError.observe(
            activity,
            Observer { error ->
                showExpiryError(activity, error)
            }
        )

        viewModel.expiryCvvDisabled.observe(
            activity,
            Observer { disabled ->
                setFieldsDisabled(disabled)
            }
        )

        viewModel.expiryValidated.observe(
            activity,
            Observer { isValid ->
                focusCvvOnValid(isValid)
            }
        )

        viewModel.cvvValidated.observe(
            activity,
            Observer { isValid ->
                clearCvvFocusOnValid(isValid)
            }
        )

        viewModel.cvvFocused.observe(
            activity,
            Observer { hasFocus ->
                updateCvvBorder(activity, hasFocus)
            }
        )

        viewModel.expiryFocused.observe(
            activity,
            Observer { hasFocus ->
                updateExpiryBorder(activity, hasFocus)
            }
        )

        viewModel.cardNumberDisabled.observe(
            activity,
            Observer { result ->
                ignoreResult(result)
            }
        )

        viewModel.expiryToolTip.observe(
            activity,
            Observer { tip ->
                showExpiryTooltip(activity, tip)
            }
        )

        viewModel.cvvToolTip.observe(
            activity,
            Observer { tip ->
                showCvvTooltip(activity, tip)
            }
        )

        // Every keystroke in either field sets cardInputChanged to true, so any open tooltip is
        // hidden as soon as the user types.
        viewModel.cardInputChanged.observe(
            activity,
            Observer { inputChanged ->
                hideTooltipOnInput(inputChanged)
            }
        )
    }

    /**
     * The text is stored before validateCvv or validateExpiry runs, and the validity flag is read
     * after it. Example: a complete valid expiry sets expiryValidated to true, whose observer
     * requests focus on the CVV field, which in turn fires onFocusChange for etCvv. setValue must
     * be called on the main thread, where text watchers run.
     */
    override fun onInputChanged(viewId: Int, text: String) {
        when (viewId) {
            R.id.etCvv -> {
                viewModel.cvvText = text
                viewModel.cardInputChanged.setValue(true)
                viewModel.validateCvv()
                viewModel.cvvValidated.setValue(viewModel.isCvvValid)
            }

            R.id.etExpiry -> {
                viewModel.expiryText = text
                viewModel.cardInputChanged.setValue(true)
                viewModel.validateExpiry()
                viewModel.expiryValidated.setValue(viewModel.isExpiryValid)
            }
        }
    }

    /**
     * Gaining focus highlights the border only when no error is showing, so a red error border is
     * not replaced by the focus colour. Losing focus turns the validation result into an error
     * message or null, and the matching error observer redraws. A null error restores the default
     * stroke, which is how the field loses its highlight, since this method never sets cvvFocused
     * or expiryFocused to false.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        when (v.id) {
            R.id.etCvv -> {
                if (hasFocus) {
                    viewModel.validateCvv()
                    viewModel.isCvvFocused = true
                    if (viewModel.cvvError.value == null) viewModel.cvvFocused.value = true
                } else {
                    viewModel.isCvvFocused = false
                    viewModel.validateCvv()
                    if (viewModel.isCvvValid) viewModel.cvvError.value = null
                    else viewModel.cvvError.value = viewModel.appContext.getString(R.string.payu_cvv_error)
                }
            }

            R.id.etExpiry -> {
                if (hasFocus) {
                    viewModel.validateExpiry()
                    viewModel.isExpiryFocused = true
                    if (viewModel.expiryError.value == null) viewModel.expiryFocused.value = true
                } else {
                    viewModel.isExpiryFocused = false
                    viewModel.validateExpiry()
                    if (viewModel.isExpiryValid) viewModel.expiryError.value = null
                    else viewModel.expiryError.value = viewModel.appContext.getString(R.string.payu_invalid_expiry)
                }
            }
        }
    }


    /**
     * Focus colours the border with the configured primary colour, also passing the library's
     * primary colour resource, and hides the error line. Losing focus restores the default stroke
     * but leaves any error text as it is.
     */
    private fun updateCvvBorder(activity: Activity, hasFocus: Boolean) {
        if (hasFocus) {
            ViewUtils.updateStrokeColor(
                activity, cvvLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
            cvvErrorText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(activity, cvvLayout)
        }
    }

    private fun updateExpiryBorder(activity: Activity, hasFocus: Boolean) {
        if (hasFocus) {
            ViewUtils.updateStrokeColor(
                activity, expiryLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
            expiryErrorText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(activity, expiryLayout)
        }
    }

    /**
     * Null clears the error, giving a default stroke and a hidden line. Any text gives a red
     * stroke and shows the message below the field.
     */
    private fun showExpiryError(activity: Activity, errorText: String?) {
        if (errorText == null) {
            ViewUtils.updateStrokeColor(activity, expiryLayout)
            expiryErrorText?.visibility = View.GONE
            return
        }
        ViewUtils.updateStrokeColor(activity, expiryLayout, R.color.payu_color_de350b)
        expiryErrorText?.visibility = View.VISIBLE
        expiryErrorText?.text = errorText
    }

    /**
     * Follows the same rules as showExpiryError, applied to the CVV layout and error line.
     */
    private fun showCvvError(activity: Activity, errorText: String?) {
        if (errorText == null) {
            ViewUtils.updateStrokeColor(activity, cvvLayout)
            cvvErrorText?.visibility = View.GONE
            return
        }
        ViewUtils.updateStrokeColor(activity, cvvLayout, R.color.payu_color_de350b)
        cvvErrorText?.visibility = View.VISIBLE
        cvvErrorText?.text = errorText
    }

    /**
     * Null models are ignored, so setting the tooltip LiveData to null never hides a tooltip;
     * hiding goes through hideTooltip. Expiry uses a text tooltip, while the CVV uses an image
     * tooltip.
     */
    private fun showExpiryTooltip(activity: Activity, model: ToolTipModel?) {
        if (model != null) {
            ViewUtils.showTextToolTip(activity, expiryTooltipIcon, null, model)
        }
    }

    private fun showCvvTooltip(activity: Activity, model: ToolTipModel?) {
        if (model != null) {
            ViewUtils.showImageToolTip(activity, cvvTooltipIcon, null, model)
        }
    }

    /**
     * Only true hides the tooltip; false leaves any open tooltip alone.
     */
    private fun hideTooltipOnInput(inputChanged: Boolean) {
        if (inputChanged) {
            hideTooltip()
        }
    }

    private fun hideTooltip() {
        ViewUtils.hideToolTip()
    }

    /**
     * When disabled is true, both inputs are disabled, both backgrounds are reset, and inputs and
     * labels are dimmed to half opacity. False re-enables the inputs and restores full opacity but
     * leaves the backgrounds as they are. Unlike the card-number field, the text is not cleared
     * and the tooltip icons stay enabled.
     */
    private fun setFieldsDisabled(disabled: Boolean) {
        cvvInput?.isEnabled = !disabled
        expiryInput?.isEnabled = !disabled

        if (disabled) {
            cvvLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            expiryLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
        }

        if (disabled) {
            // disabled state
            cvvInput?.alpha = 0.5f
            expiryInput?.alpha = 0.5f
            cvvLabel?.alpha = 0.5f
            expiryLabel?.alpha = 0.5f
        } else {
            // enabled state
            cvvInput?.alpha = 1f
            expiryInput?.alpha = 1f
            cvvLabel?.alpha = 1f
            expiryLabel?.alpha = 1f
        }
    }

    /**
     * Unlike showExpiryHelp, no ToolTipModel is built here; the view model's showCvvToolTip is
     * called instead.
     */
    private fun onCvvTooltipClick(view: View) {
        viewModel.showCvvToolTip()
    }

    /**
     * Runs when expiryValidated changes; only true moves focus, while false leaves focus on the
     * expiry field.
     */
    private fun focusCvvOnValid(isValid: Boolean) {
        if (isValid) {
            cvvInput?.requestFocus()
        }
    }

    // This state needs no UI change here.
    private fun ignoreResult(result: Boolean?) {
    }

    /**
     * Hides the keyboard before clearing focus. Clearing focus fires onFocusChange for etCvv with
     * hasFocus false, which validates again and sets or clears cvvError.
     */
    private fun clearCvvFocusOnValid(isValid: Boolean) {
        if (isValid) {
            cvvInput?.let { ViewUtils.hideSoftKeyboard(it) }
            cvvInput?.clearFocus()
        }
    }

    /**
     * Marks toolTipShown before publishing the model, then sets expiryToolTip with the title and
     * body strings and no image; the expiryToolTip observer shows it on the expiry icon.
     */
    private fun showExpiryHelp(view: View) {
        viewModel.toolTipShown.value = true

        viewModel.expiryToolTip.value = ToolTipModel(
            viewModel.appContext.getString(R.string.payu_card_expiry),
            viewModel.appContext.getString(R.string.payu_credit_card_expiry),
            null
        )
    }
}
