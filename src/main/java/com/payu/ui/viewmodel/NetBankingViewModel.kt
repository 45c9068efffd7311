/*
 * The beneficiary form of a net-banking mandate (AddNetBankingDetailsFragment): it checks the
 * account number, holder name and IFSC, keeps the chosen account type and verification mode, and
 * posts what the form shows (strokes, errors, sheets, the pay button).
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.NBOptions
import com.payu.base.models.PayUBeneficiaryVerificationMode
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils

/**
 * The form is built from params["paymentModel"]. Without it, paymentOption, paymentFlowState and
 * verificationModes are all null, the mode row is hidden and validateFields needs no mode.
 */
class NetBankingViewModel(val app: Application, params: Map<String, Any?>) : AndroidViewModel(app) {
    private val paymentModel = params["paymentModel"] as PaymentModel?
    val paymentOption: PaymentOption? = paymentModel?.paymentOption
    val paymentFlowState: PaymentFlowState? = paymentModel?.paymentFlowState
    /**
     * Only an NBOptions option carries verification modes. Any other option leaves this null,
     * which validateFields treats the same as an empty list.
     */
    val verificationModes: List<PayUBeneficiaryVerificationMode>? = (paymentOption as? NBOptions)?.verificationModes
    var selectedVerificationMode: PayUBeneficiaryVerificationMode? = null
        private set
    /**
     * This flag has a public setter, unlike the others. enablePayButton changes only inside
     * validateFields, so setting it alone does not update the pay button.
     */
    var isAccountHolderNameValid = false
    var isIfscValid = false
        private set
    private var isAccountNumberValid = false
    private var accountTypeName: String? = null

    val enablePayButton = MutableLiveData<Boolean>()
    val showKeyboard = MutableLiveData<Boolean>()
    val consentTextVisible = MutableLiveData<Boolean>()
    val verificationModeSheetLayout = MutableLiveData<Int>()
    val accountTypeSheetLayout = MutableLiveData<Int>()
    val ifscInfoText = MutableLiveData<String?>()
    val closeBottomSheet = MutableLiveData<Boolean>()
    val bankImageDetails = MutableLiveData<ImageDetails>()
    /** A stroke is a colour resource, or a String meaning the merchant's primary colour. */
    val accountNumberStrokeColor = MutableLiveData<Any>()
    val accountHolderStrokeColor = MutableLiveData<Any>()
    val ifscStrokeColor = MutableLiveData<Any>()
    val verificationModeStrokeColor = MutableLiveData<Any>()
    val accountTypeStrokeColor = MutableLiveData<Any>()
    val accountNumberLabelText = MutableLiveData<String?>()
    val showOfferView = MutableLiveData<Boolean>()
    val ifscError = MutableLiveData<String?>()
    val ifscProgressVisible = MutableLiveData<Boolean>()
    val showAccountNumberMinLengthError = MutableLiveData<Boolean>()
    val siSummaryText = MutableLiveData<String?>()
    val showRetryIfsc = MutableLiveData<Event<Boolean>>()
    val verificationModeText = MutableLiveData<String?>()
    val verificationModeVisible = MutableLiveData<Boolean>()

    init {
        verificationModeVisible.value = !verificationModes.isNullOrEmpty()
        consentTextVisible.value = true
        showOfferView.value = InternalConfig.getSelectedOfferInfo() != null
        bankImageDetails.value = ImageDetails().also { it.paymentOption = paymentOption }
        // The SI summary is posted only for an SI transaction that has a billing cycle, which is
        // lowercased into the text.
        SdkUiInitializer.apiLayer?.payUPaymentParams?.siBillingCycle?.takeIf { Utils.isSiTxn() }?.let {
            siSummaryText.value = app.getString(R.string.payu_si_summary, it.lowercase())
        }
    }

    /** An account number has 9 to 18 digits; the too-short error shows once the field is left. */
    fun onAccountNumberChanged(accountNumber: String?, hasFocus: Boolean) {
        val number = accountNumber.orEmpty()
        // Valid means 9 to 18 characters, all digits. For example, "12345678" fails on length,
        // "123456789" passes and "12345678a" fails on the letter.
        isAccountNumberValid = number.length in MIN_ACCOUNT_NUMBER..MAX_ACCOUNT_NUMBER && number.all { it.isDigit() }
        // The too-short error waits until the field loses focus and stays off for an empty field,
        // so an untouched field shows no error.
        showAccountNumberMinLengthError.value = !hasFocus && number.isNotEmpty() && !isAccountNumberValid
        // An empty field counts as valid here, so once unfocused it gets the neutral stroke rather
        // than the error stroke.
        accountNumberStrokeColor.value = strokeFor(hasFocus, isAccountNumberValid || number.isEmpty())
    }

    fun setAccountNumberFocused(focused: Boolean) {
        showKeyboard.value = focused
        // This ignores validity: unfocusing shows the neutral colour until the next
        // onAccountNumberChanged recomputes it.
        accountNumberStrokeColor.value = strokeFor(focused, true)
    }

    /** An IFSC is 4 letters, a 0 and 6 letters or digits (e.g. HDFC0001234). */
    fun validateIfsc(ifsc: String?, fromPrefill: Boolean) {
        // The match is case-sensitive and covers the whole string, so "hdfc0001234" or a trailing
        // space fails, and null becomes "" and fails. This does not call validateFields, so the
        // pay button waits for its next call.
        isIfscValid = IFSC.matches(ifsc.orEmpty())
        // A valid code clears the error. An invalid one posts the error only when prefilled,
        // otherwise leaving any earlier error as it was.
        if (isIfscValid) ifscError.value = null
        else if (fromPrefill) ifscError.value = app.getString(R.string.payu_invalid_ifsc_code)
    }

    fun setAccountType(typeName: String?) {
        accountTypeName = typeName
        // Picking a type replaces the primary stroke set by setAccountTypeSelected with the
        // neutral one.
        accountTypeStrokeColor.value = R.color.payu_color_338f9dbd
        validateFields()
    }

    /** A mode picked by the user closes its sheet. */
    fun setVerificationMode(mode: PayUBeneficiaryVerificationMode?, fromUser: Boolean) {
        selectedVerificationMode = mode
        verificationModeText.value = mode?.modeName
        verificationModeStrokeColor.value = R.color.payu_color_338f9dbd
        // A selection made in code (fromUser false) leaves the sheet as it is.
        if (fromUser) closeBottomSheet.value = true
        validateFields()
    }

    fun setAccountTypeSelected(selected: Boolean) {
        // Only true changes the stroke; false keeps whatever colour is already set.
        if (selected) accountTypeStrokeColor.value = PRIMARY
    }

    fun setVerificationModeSelected(selected: Boolean) {
        if (selected) verificationModeStrokeColor.value = PRIMARY
    }

    /** Pay is enabled once every field holds a valid value (the mode only when the bank asks for one). */
    fun validateFields() {
        // For example, with all three field flags true, a type of "Savings", modes offered and
        // none picked, this is false. Picking a mode makes it true, while a blank type keeps it
        // false.
        enablePayButton.value = isAccountNumberValid && isAccountHolderNameValid && isIfscValid &&
            !accountTypeName.isNullOrEmpty() && (verificationModes.isNullOrEmpty() || selectedVerificationMode != null)
    }

    /**
     * Focus wins over validity, so a focused invalid field shows the primary colour. Only an
     * unfocused invalid field gets the error colour.
     */
    private fun strokeFor(focused: Boolean, valid: Boolean): Any = when {
        focused -> PRIMARY
        valid -> R.color.payu_color_338f9dbd
        else -> R.color.payu_color_de350b
    }

    companion object {
        private const val PRIMARY = "primary"
        private const val MIN_ACCOUNT_NUMBER = 9
        private const val MAX_ACCOUNT_NUMBER = 18
        /**
         * Regex.matches requires the entire input to match, so the pattern needs no anchors.
         */
        private val IFSC = Regex("[A-Z]{4}0[A-Z0-9]{6}")
    }
}
