/*
 * The wallet / UPI-collect screen's state (WalletFragment): which entry the payment flow asks for
 * (a UPI id, a phone number or either), the entry's check through the api layer, the VPA handle
 * suggestions, the phone-number hint request and what the screen shows for each. The fragment
 * observes each LiveData with one handler (ViewModelObserver / ViewModelEventObserver codes).
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.text.InputType
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import java.util.ArrayList

class WalletViewModel(val application: Application, params: Map<String, Any?>) : ViewModel() {
    private val paymentModel = params["paymentModel"] as? PaymentModel
    val selectedOption: PaymentOption? = paymentModel?.paymentOption
    val paymentType: PaymentType? = selectedOption?.paymentType
    val paymentFlowState: PaymentFlowState? = paymentModel?.paymentFlowState
    private val paymentState: PaymentState? = paymentFlowState?.paymentState

    /** The VPA handles the option offers (each option's bankName is one, e.g. "@ybl"). */
    val optionList: ArrayList<PaymentOption> = selectedOption?.optionList ?: ArrayList()
    /** The handles other than the entry's own, while the entry holds '@'. */
    val walletOptions = ArrayList<PaymentOption>()
    /** The entry while it is a VPA (holds '@'). */
    var vpa: String? = null
    /** A VPA with a swapped handle; it goes back into the field through phoneNumber. */
    val vpaText = MutableLiveData<String>()
    var hintShown = false
    var hintRequested = false
    private var entry = ""

    val phoneNumber = MediatorLiveData<String>().apply { addSource(vpaText) { value = it } }
    val entryVerified = MutableLiveData<Boolean>()
    val payButtonEnabled = MutableLiveData<Boolean>()
    val offerSelected = MutableLiveData<Boolean?>()
    /** The field's stroke: a String means the primary colour (focus), an Int a colour resource. */
    val phoneStrokeColor = MutableLiveData<Any?>()
    val verifyPhoneEvent = MutableLiveData<Boolean>()
    val verifiedText = MutableLiveData<String?>()
    val phoneLabelText = MutableLiveData<String?>()
    val gpayShown = MutableLiveData<Boolean>()
    val consentShown = MutableLiveData<Boolean>()
    val phoneHintRequest = MutableLiveData<Boolean>()
    val shakeVerifiedTextEvent = MutableLiveData<Boolean>()
    val walletName = MutableLiveData<String?>()
    val offerRemoved = MutableLiveData<Pair<Event<Boolean>, String>>()
    val footerWalletName = MutableLiveData<String?>()
    val consentTextColor = MutableLiveData<Int>()
    val footerEvent = MutableLiveData<Boolean>()
    val paymentEnabled = MutableLiveData<String?>()
    val optionSelected = MutableLiveData<Boolean>()
    val vaultEvent = MutableLiveData<Boolean>()
    val walletImageEvent = MutableLiveData<ImageDetails?>()
    val verifiedEvent = MutableLiveData<Boolean>()
    val verifiedIconVisible = MutableLiveData<Boolean>()
    val verifiedTextColor = MutableLiveData<Int>()
    val inputTypeEvent = MutableLiveData<Int>()
    val maxLengthEvent = MutableLiveData<Int>()
    val cursorEvent = MutableLiveData<Int>()
    val consentEvent = MutableLiveData<String?>()
    val progressEvent = MutableLiveData<Boolean>()
    val verifyTextEvent = MutableLiveData<Boolean>()
    val feeChangeEvent = MutableLiveData<PaymentOption?>()
    val offerAppliedEvent = MutableLiveData<Boolean>()
    val offerStateEvent = MutableLiveData<Event<Boolean>>()
    val siSummaryText = MutableLiveData<String?>()

    private val mobileAllowed = paymentType != PaymentType.UPI || paymentState != PaymentState.VPAEligibility
    private val vpaAllowed = paymentType == PaymentType.UPI && paymentState != PaymentState.MobileEligibility

    init {
        walletImageEvent.value = ImageDetails().apply { paymentOption = selectedOption }
        walletName.value = selectedOption?.bankName
        footerWalletName.value = selectedOption?.bankName
        footerEvent.value = paymentType == PaymentType.WALLET
        phoneLabelText.value = application.getString(
            when {
                mobileAllowed && vpaAllowed -> R.string.payu_upi_id_or_mobile_number
                vpaAllowed -> R.string.payu_upi_id
                else -> R.string.payu_mobile_number
            }
        )
        inputTypeEvent.value = if (vpaAllowed) InputType.TYPE_CLASS_TEXT else InputType.TYPE_CLASS_PHONE
        maxLengthEvent.value = if (vpaAllowed) VPA_MAX_LENGTH else PHONE_LENGTH
        verifyTextEvent.value = true
        verifyPhoneEvent.value = false
        payButtonEnabled.value = false
        offerSelected.value = Utils.isOfferSelected()
        SdkUiInitializer.apiLayer?.payUPaymentParams?.siBillingCycle?.takeIf { Utils.isSiTxn() }?.let {
            siSummaryText.value = application.getString(R.string.payu_si_summary, it.lowercase())
        }
    }

    /** Focus on an empty field that takes a phone number asks once for the phone-number hint. */
    fun onPhoneFocusChanged(hasFocus: Boolean) {
        phoneStrokeColor.value = if (hasFocus) PRIMARY_COLOR else if (entry.isNotEmpty() && !isValid(entry)) R.color.payu_color_de350b else R.color.payu_color_8f9dbd
        if (hasFocus && mobileAllowed && entry.isEmpty() && !hintRequested) {
            hintRequested = true
            phoneHintRequest.value = true
        }
    }

    /** A new entry (typed, or again after an offer change when force): it must be verified anew. */
    fun updatePhone(text: String, force: Boolean) {
        if (text == entry && !force) return
        if (force) offerSelected.value = Utils.isOfferSelected()
        entry = text
        vpa = text.trim().takeIf { it.contains('@') }
        verifiedEvent.value = false
        verifiedIconVisible.value = false
        verifyTextEvent.value = true
        verifyPhoneEvent.value = text.isNotBlank()
        payButtonEnabled.value = false
        gpayShown.value = mobileAllowed && PHONE.matches(text.trim())
        val handle = vpa?.substringAfter('@')
        walletOptions.clear()
        if (handle != null) optionList.filterTo(walletOptions) { it.bankName != "@$handle" }
        optionSelected.value = walletOptions.isNotEmpty()
    }

    /** Checks the entry's form, then asks the api layer; a known holder enables Pay. */
    fun verifyPhone(text: String) {
        val value = text.trim()
        if (!isValid(value)) {
            showVerifyError(application.getString(if (vpaAllowed) R.string.payu_invalid_vpa_or_phone else R.string.payu_invalid_phone))
            return
        }
        optionSelected.value = false
        progressEvent.value = true
        verifyPhoneEvent.value = false
        val api = SdkUiInitializer.apiLayer ?: return
        api.verifyVpa(value, object : VerifyServiceListener {
            override fun eligibilityDetails(apiResponse: ApiResponse) = onMain { onVerified(value, apiResponse) }
        })
    }

    private fun onVerified(value: String, response: ApiResponse) {
        progressEvent.value = false
        if (value != entry.trim()) entry = value
        val error = response.errorMessage
        if (error != null) {
            showVerifyError(error)
            return
        }
        verifyTextEvent.value = false
        verifiedText.value = response.successMessage
        verifiedTextColor.value = R.color.payu_color_offer
        verifiedEvent.value = true
        verifiedIconVisible.value = true
        phoneStrokeColor.value = R.color.payu_color_8f9dbd
        entryVerified.value = true
        feeChangeEvent.value = selectedOption
        offerAppliedEvent.value = true
        payButtonEnabled.value = true
    }

    private fun showVerifyError(message: String) {
        verifiedText.value = message
        verifiedTextColor.value = R.color.payu_color_de350b
        verifiedEvent.value = true
        verifiedIconVisible.value = false
        phoneStrokeColor.value = R.color.payu_color_de350b
        verifyPhoneEvent.value = entry.isNotBlank()
        shakeVerifiedTextEvent.value = true
    }

    /** Shows why the option can't be paid with, in the field's message line. */
    fun showPaymentError(message: String) {
        showVerifyError(message)
    }

    private fun isValid(value: String): Boolean =
        (mobileAllowed && PHONE.matches(value)) || (vpaAllowed && VPA.matches(value))

    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }

    companion object {
        const val PRIMARY_COLOR = "primary"
        const val PHONE_LENGTH = 10
        const val VPA_MAX_LENGTH = 255
        private val PHONE = Regex("[6-9][0-9]{9}")
        private val VPA = Regex("[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z]{2,64}")
    }
}
