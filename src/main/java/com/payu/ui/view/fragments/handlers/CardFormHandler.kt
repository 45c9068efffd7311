/*
 * Drives one selector field of the card form from CardViewModelImpl LiveData: focus, errors,
 * helper and hint text, lock state and the shown value. The view fields and viewModel are public
 * and assigned from outside, and they must be set before events arrive, because every update uses
 * safe calls and does nothing on null. Focus travels in a loop: onFocusChange writes focusState,
 * and its observer restyles the stroke and text colours. A click validates card number, expiry and
 * CVV and posts an error for each invalid one. The dimmed (0.5 alpha) and full-opacity looks are
 * shared by the lock, error and list observers.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.viewmodel.CardViewModel
import com.payu.ui.viewmodel.CardViewModelImpl

class CardFormHandler(
    val activity: FragmentActivity
) : View.OnClickListener, View.OnFocusChangeListener {

    var titleLabel: TextView? = null
    var nameContainer: ConstraintLayout? = null
    var errorText: TextView? = null
    var inputLayout: ConstraintLayout? = null
    var valueText: TextView? = null
    var overlay: TextView? = null
    var viewModel: CardViewModel? = null
    var hintText: TextView? = null
    var helperText: TextView? = null

    /**
     * The context must be a LifecycleOwner, and the same owner receives every observer.
     */
    fun observeViewModel(cardViewModel: CardViewModelImpl, context: Context) {
        cardViewModel.selectedValue?.observe(context as LifecycleOwner) { ignoreSelectedValue(it) }
        cardViewModel.focusState?.observe(context as LifecycleOwner) { onFocusStateChanged(context, it) }
        cardViewModel.errorMessage?.observe(context as LifecycleOwner) { onErrorTextChanged(it) }
        // errorVisibility has two observers, so a visible error also disables the inputs and
        // applies the dimmed look. The dimmed look hides errorText, so it runs first and the error
        // is shown after it.
        cardViewModel.errorVisibility?.observe(context as LifecycleOwner) { setInputsDisabled(it) }
        cardViewModel.errorVisibility?.observe(context as LifecycleOwner) { onErrorVisibilityChanged(it) }
        cardViewModel.isInputLocked?.observe(context as LifecycleOwner) { onInputLockChanged(it) }
        cardViewModel.helperMessage?.observe(context as LifecycleOwner) { onHelperTextChanged(it) }
        cardViewModel.optionsList?.observe(context as LifecycleOwner) { onListChanged(it) }
        cardViewModel.errorMessage?.observe(context as LifecycleOwner) { onErrorMessageChanged(it) }
        // selectedValue and valueMessage both write valueText, so the later emission wins.
        cardViewModel.selectedValue?.observe(context as LifecycleOwner) { onValueChanged(it) }
        cardViewModel.showHint?.observe(context as LifecycleOwner) { onHintVisibilityChanged(context, it) }
        cardViewModel.valueMessage?.observe(context as LifecycleOwner) { onValueMessageChanged(it) }
    }

    override fun onClick(v: View?) {
        // Requests focus and switches bottomSheetLayoutId to the EMI tenure layout before validating.
        // Errors are posted only for the fields that fail, using strings from the view model's app
        // context.
        inputLayout?.requestFocus()
        viewModel?.bottomSheetLayoutId?.value = R.layout.layout_emi_tenure
        viewModel?.let { vm ->
            if (!vm.isCardNumberValid) vm.showCardNumberError()
            if (!vm.isExpiryValid) vm.expiryError.value = vm.appContext.getString(R.string.payu_invalid_expiry)
            if (!vm.isCvvValid) vm.cvvError.value = vm.appContext.getString(R.string.payu_cvv_error)
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Only records focus; the restyling happens when focusState emits back to
        // onFocusStateChanged.
        viewModel?.focusState?.value = hasFocus
    }

    private fun onFocusStateChanged(context: Context, hasFocus: Boolean) {
        if (hasFocus) {
            // Passes the configured primary colour together with the one_payu_colorPrimary
            // resource, then darkens the value and title text.
            ViewUtils.updateStrokeColor(context, inputLayout, SdkUiInitializer.getApiLayer()?.config?.primaryColor, R.color.one_payu_colorPrimary)
            valueText?.setTextColor(context.getColor(R.color.payu_color_0d1b2e))
            titleLabel?.setTextColor(context.getColor(R.color.payu_color_0d1b2e))
            nameContainer?.requestFocus()
        } else {
            // Losing focus calls updateStrokeColor with no colour arguments.
            ViewUtils.updateStrokeColor(context, inputLayout)
        }
    }

    private fun onErrorVisibilityChanged(visible: Boolean) {
        if (visible) {
            errorText?.isVisible = true
        } else {
            errorText?.isGone = true
        }
    }

    private fun onErrorTextChanged(msg: String?) {
        errorText?.text = msg
    }

    private fun onInputLockChanged(locked: Boolean) {
        // A locked field disables the value, title and layout and applies the dimmed look;
        // unlocking restores full opacity.
        valueText?.isEnabled = !locked
        titleLabel?.isEnabled = !locked
        inputLayout?.isEnabled = !locked
        if (locked) setDisabledAppearance() else setEnabledAppearance()
    }

    private fun onHelperTextChanged(msg: String?) {
        if (msg != null) {
            helperText?.text = msg
            helperText?.isVisible = true
        } else {
            helperText?.isGone = true
        }
    }

    private fun onHintVisibilityChanged(context: Context, visible: Boolean) {
        if (visible) {
            hintText?.isVisible = true
            ViewUtils.updateBackgroundColor(context, hintText, SdkUiInitializer.getApiLayer()?.config?.primaryColor, R.color.one_payu_colorPrimary)
        } else {
            hintText?.isGone = true
        }
    }

    private fun setInputsDisabled(disabled: Boolean) {
        valueText?.isEnabled = !disabled
        titleLabel?.isEnabled = !disabled
        inputLayout?.isEnabled = !disabled
        if (disabled) setDisabledAppearance() else setEnabledAppearance()
    }

    private fun onErrorMessageChanged(msg: String?) {
        errorText?.text = msg
    }

    private fun onValueChanged(value: String?) {
        valueText?.text = value
    }

    // Updates of this value need no view change here.
    private fun ignoreSelectedValue(value: String?) {}

    private fun onValueMessageChanged(value: String?) {
        valueText?.text = value
    }

    /**
     * Any emitted list restores the enabled look, whatever its contents.
     */
    private fun onListChanged(list: ArrayList<*>) {
        setEnabledAppearance()
    }

    /**
     * Public entry for callers outside the LiveData observers.
     */
    fun updateAppearance(disabled: Boolean) {
        if (disabled) setDisabledAppearance() else setEnabledAppearance()
    }

    private fun setDisabledAppearance() {
        overlay?.alpha = 0.5f
        inputLayout?.alpha = 0.5f
        valueText?.alpha = 0.5f
        // The dimmed look also swaps the input background and hides the error text. The enabled
        // look restores neither.
        inputLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
        errorText?.isGone = true
    }

    private fun setEnabledAppearance() {
        overlay?.alpha = 1f
        inputLayout?.alpha = 1f
        valueText?.alpha = 1f
        // The activity is checked before any resource lookups. The text turns grey only when
        // valueText still contains the select-installment prompt, matched case-sensitively.
        if (!activity.isFinishing && !activity.isDestroyed) {
            if (valueText?.text?.contains(activity.getString(R.string.payu_select_installment), false) == true) {
                valueText?.setTextColor(activity.getColor(R.color.payu_color_8f9dbd))
            }
        }
    }
}
