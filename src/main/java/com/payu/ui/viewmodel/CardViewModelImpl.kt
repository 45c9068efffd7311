/*
 * The card-EMI step's state (EmiTenureFragment), built from "emiList" (the bank's tenures) and
 * "paymentState" (which fields the step asks for). It holds the card rules: the scheme from the
 * number's prefix, the Luhn check, an expiry not in the past, the CVV length of the scheme and the
 * lender-card number; it computes each tenure's instalment on the amount left after any instant
 * discount, and pays through the api layer with the chosen tenure and the entered card. The
 * add-card form (AddCardFragment) adds "paymentType" and pays the card alone as that type.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SelectedOfferInfo
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.CFManager
import com.payu.ui.model.models.ToolTipModel
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import java.util.Calendar
import kotlin.math.pow

class CardViewModelImpl(application: Application, params: Map<String, Any?>) : AndroidViewModel(application), CardViewModel {
    override val appContext: Context = application.applicationContext
    private val paymentState = params["paymentState"] as? PaymentState
    /** Set by the add-card form: the entered card alone is paid as this type (CARD or SODEXO), no tenure. */
    private val cardPaymentType = params["paymentType"] as? PaymentType
    var emiOptions: ArrayList<PaymentOption> =
        ArrayList((params["emiList"] as? List<*>).orEmpty().filterIsInstance<PaymentOption>())
    var cardPaymentOption: CardOption? = CardOption()
    var isBajajCardValid = false
    private var cardNumber = ""
    private var mobileNumber = ""
    private var panNumber = ""

    override val cardScheme = MutableLiveData<CardScheme?>()
    override val cardNumberError = MutableLiveData<String?>()
    override val cardNumberLabelText = MutableLiveData<String?>()
    override val emiOption = MutableLiveData<EMIOption?>()
    override val cardNumberFocused = MutableLiveData<Boolean>()
    override val cardNumberDisabled = MutableLiveData<Boolean>()
    override val resetCardNumber = MutableLiveData<Boolean?>()
    override val cardOfferMessage = MutableLiveData<String?>()
    override var expiryText = ""
    override var cvvText = ""
    override var isExpiryFocused = false
    override var isCvvFocused = false
    override var isExpiryValid = false
    override var isCvvValid = false
    override val expiryError = MutableLiveData<String?>()
    override val cvvError = MutableLiveData<String?>()
    override val expiryValidated = MutableLiveData<Boolean>()
    override val cvvValidated = MutableLiveData<Boolean>()
    override val expiryFocused = MutableLiveData<Boolean>()
    override val cvvFocused = MutableLiveData<Boolean>()
    override val expiryCvvDisabled = MutableLiveData<Boolean>()
    override val expiryToolTip = MutableLiveData<ToolTipModel?>()
    override val cvvToolTip = MutableLiveData<ToolTipModel?>()
    override val toolTipShown = MutableLiveData<Boolean>()
    override val cardInputChanged = MutableLiveData<Boolean>()
    override val bottomSheetLayoutId = MutableLiveData<Int>()
    override val focusState = MutableLiveData<Boolean>()

    // The installment selector (CardFormHandler)
    val selectedValue = MutableLiveData<String?>()
    val errorMessage = MutableLiveData<String?>()
    val errorVisibility = MutableLiveData<Boolean>()
    val isInputLocked = MutableLiveData<Boolean>()
    val helperMessage = MutableLiveData<String?>()
    val optionsList = MutableLiveData<ArrayList<PaymentOption>>()
    val showHint = MutableLiveData<Boolean>()
    val valueMessage = MutableLiveData<String?>()

    // Mobile and PAN entry (MobileVerifyHandler, VerifyErrorHandler, PanInputHandler)
    val mobileError = MutableLiveData<String?>()
    val panError = MutableLiveData<String?>()

    // The screen (EmiTenureFragment)
    val showSaveCardNudge = MutableLiveData<Boolean>()
    val isSaveCardNudgeInfo = MutableLiveData<Boolean>()
    val showTransparentView = MutableLiveData<Boolean>()
    val isOutsideClicked = MutableLiveData<Boolean>()
    val dismissBottomSheet = MutableLiveData<Boolean>()
    val offerNotApplicableEvent = MutableLiveData<Pair<Event<Boolean>, String?>>()
    /** The offer check's verdict and its error answer, handed on to the shared view model by the screen. */
    val offerApplied = MutableLiveData<Boolean>()
    val offerError = MutableLiveData<Event<Boolean>>()
    val isPayButtonEnabled = MutableLiveData(false)
    val showProgress = MutableLiveData<Boolean>()
    val filterTenuresForOffer = MutableLiveData<Boolean>()
    val refreshTenures = MutableLiveData<Boolean>()
    val isSaveCardSwitchVisible = MutableLiveData<Boolean>()
    val showGlobalVault = MutableLiveData<Boolean>()
    val siSummaryText = MutableLiveData<String?>()
    val emiSummaryText = MutableLiveData<String?>()
    val processingFeeText = MutableLiveData<String?>()
    val footerEmiNameText = MutableLiveData<String?>()
    val emiIconDetails = MutableLiveData<ImageDetails?>()
    val progressEvent = MutableLiveData<Event<Boolean>>()
    val emiTenureList = MutableLiveData<List<PaymentOption>?>()
    val isPaymentStarted = MutableLiveData<Boolean>()
    val selectedTenure = MutableLiveData<EMIOption?>()
    val emiPrincipal = MutableLiveData<Double?>()
    val calculateEmiRequest = MutableLiveData<ArrayList<PaymentOption>>()
    val emiPaymentOption = MutableLiveData<PaymentOption?>()
    val showTenureRevisit = MutableLiveData<Boolean>()
    val triggerPayment = MutableLiveData<Boolean>()

    private val hasCardNumber = paymentState in listOf(PaymentState.CARD_THREE_DS1, PaymentState.CARD_PAN_V1,
        PaymentState.CARD_NUMBER_VAULT_MOBILE_V1)
    private val hasExpiryCvv = paymentState == PaymentState.CARD_THREE_DS1 || paymentState == PaymentState.CARD_NUMBER_VAULT_MOBILE_V1
    private val hasMobile = paymentState in listOf(PaymentState.CARD_PAN_V1, PaymentState.CARD_NUMBER_VAULT_MOBILE_V1,
        PaymentState.CARD_PAN_V2)

    init {
        emiOptions.forEach { CFManager.setCFandTaxAmount(it, it.feeCombinations) }
        val bank = emiOptions.firstOrNull() as? EMIOption
        emiOption.value = bank
        footerEmiNameText.value = bank?.bankName
        emiIconDetails.value = bank?.let { ImageDetails().apply { paymentOption = it } }
        emiPaymentOption.value = bank
        valueMessage.value = appContext.getString(R.string.payu_select_installment)
        showHint.value = emiOptions.any { (it as? EMIOption)?.isNoCostEmi == true }
        SdkUiInitializer.apiLayer?.payUPaymentParams?.siBillingCycle?.takeIf { Utils.isSiTxn() }?.let {
            siSummaryText.value = appContext.getString(R.string.payu_si_summary, it.lowercase())
        }
        val loggedIn = !Utils.getGlobalVaultStoredUserToken(appContext).first.isNullOrEmpty()
        isSaveCardSwitchVisible.value = loggedIn && hasCardNumber
        showGlobalVault.value = loggedIn
        filterTenuresForOffer.value = InternalConfig.userSelectedOfferInfo != null
        refreshEmiTenures()
    }

    /** The amount the instalments are computed on: the payment's amount less the instant discount. */
    private fun principal(): Double = (SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0) -
        (InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)

    /**
     * Recomputes every tenure; a later refresh (first=false) also drops the chosen tenure, whose
     * figures changed, and asks the user to pick again.
     */
    fun refreshEmiTenures(first: Boolean = true, showLoader: Boolean = true) {
        if (showLoader) showProgress.value = true
        if (!first && selectedTenure.value != null) {
            showTenureRevisit.value = true
            selectedTenure.value = null
            valueMessage.value = appContext.getString(R.string.payu_select_installment)
            helperMessage.value = null
            emiSummaryText.value = null
            processingFeeText.value = null
            updatePayButton()
        }
        calculateEmiRequest.value = emiOptions
        if (showLoader) showProgress.value = false
    }

    /**
     * Instalment of each tenure: P*r*(1+r)^n / ((1+r)^n - 1) at r = yearly rate / 1200; a no-cost
     * or interest-free tenure is P / n. E.g. 900 over 3 months at 12% -> 306.00 a month.
     */
    fun calculateEmi(request: ArrayList<PaymentOption>) {
        val amount = principal()
        request.filterIsInstance<EMIOption>().forEach { tenure ->
            val months = tenure.months.coerceAtLeast(1)
            val rate = if (tenure.isNoCostEmi) 0.0 else tenure.interestRate / 1200
            val emi = if (rate == 0.0) amount / months else amount * rate * (1 + rate).pow(months) / ((1 + rate).pow(months) - 1)
            tenure.emiAmount = Math.round(emi * 100) / 100.0
            tenure.interestCharged = Math.round((tenure.emiAmount * months - amount) * 100) / 100.0
            tenure.revisedPrincipal = amount
        }
        emiTenureList.value = request
        optionsList.value = request
    }

    /** A tenure picked in the sheet: installmentText e.g. "₹306.00 x 3 months", interestText its interest. */
    fun selectEmiOption(option: EMIOption, installmentText: String, interestText: String) {
        selectedTenure.value = option
        emiOption.value = option
        valueMessage.value = installmentText
        helperMessage.value = interestText
        emiSummaryText.value = installmentText
        processingFeeText.value = option.additionalCharge?.takeIf { it > 0 }?.let {
            appContext.getString(R.string.payu_emi_processing_fee, it)
        }
        emiPrincipal.value = option.revisedPrincipal
        emiPaymentOption.value = option
        dismissBottomSheet.value = true
        updatePayButton()
        validateOffer()
    }

    // ── Card number ──────────────────────────────────────────────────────────────────────────

    override val isCardNumberValid: Boolean get() = isValidCardNumber(cardNumber)

    override fun onCardNumberChanged(text: String) {
        cardNumber = text.filter { it.isDigit() }
        val scheme = getCardScheme(cardNumber)
        if (scheme != cardScheme.value) cardScheme.value = scheme
        cardPaymentOption?.cardNumber = cardNumber
        cardPaymentOption?.cardBinInfo = (cardPaymentOption?.cardBinInfo ?: CardBinInfo()).also { it.cardScheme = scheme }
        if (cardNumber.length >= cardLength(scheme) && !isCardNumberValid) showCardNumberError() else cardNumberError.value = null
        if (cvvText.isNotEmpty()) validateCvv()
        onCardDetailsUpdated(cardPaymentOption)
        if (isCardNumberValid) validateOffer()
    }

    override fun onCardNumberFocusChanged(hasFocus: Boolean) {
        cardNumberFocused.value = hasFocus
        if (!hasFocus && cardNumber.isNotEmpty() && !isCardNumberValid) showCardNumberError()
    }

    override fun showCardNumberError() {
        cardNumberError.value = appContext.getString(R.string.payu_invalid_card_number)
    }

    override fun refreshCardState() = onCardNumberChanged(cardNumber)

    /** Any change of the entered details re-decides whether Pay is enabled. */
    fun onCardDetailsUpdated(cardOption: CardOption?) {
        updatePayButton()
    }

    // ── Expiry and CVV ───────────────────────────────────────────────────────────────────────

    /** "MM/YY": a month 1..12 whose month has not ended yet. */
    override fun validateExpiry() {
        val digits = expiryText.filter { it.isDigit() }
        val month = digits.take(2).toIntOrNull() ?: 0
        val year = 2000 + (digits.drop(2).toIntOrNull() ?: 0)
        val now = Calendar.getInstance()
        isExpiryValid = digits.length == 4 && month in 1..12 &&
            year * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
        cardPaymentOption?.expiryMonth = digits.take(2)
        cardPaymentOption?.expiryYear = year.toString()
        updatePayButton()
    }

    /** 4 digits for AMEX, 3 for the other schemes. */
    override fun validateCvv() {
        val digits = cvvText.filter { it.isDigit() }
        isCvvValid = cvvText.length == digits.length && digits.length == cvvLength(getCardScheme(cardNumber))
        cardPaymentOption?.cvv = digits
        updatePayButton()
    }

    override fun showCvvToolTip() {
        toolTipShown.value = true
        cvvToolTip.value = ToolTipModel(appContext.getString(R.string.payu_cvv), appContext.getString(R.string.payu_cvv_help),
            R.drawable.payu_cvv_image)
    }

    // ── Mobile and PAN ───────────────────────────────────────────────────────────────────────

    /** An Indian mobile number: 10 digits starting 6-9. */
    fun onMobileNumberChanged(text: String) {
        mobileNumber = text.filter { it.isDigit() }
        val valid = isValidMobile()
        mobileError.value = if (mobileNumber.length >= 10 && !valid) appContext.getString(R.string.payu_invalid_mobile) else null
        updatePayButton()
    }

    private fun isValidMobile() = Regex("[6-9]\\d{9}").matches(mobileNumber)

    /** A PAN: five letters, four digits, one letter (e.g. ABCDE1234F). */
    fun onPanChanged(text: String) {
        panNumber = text.uppercase()
        panError.value = if (panNumber.length >= 10 && !isValidPan()) appContext.getString(R.string.payu_invalid_pan) else null
        updatePayButton()
    }

    private fun isValidPan() = Regex("[A-Z]{5}\\d{4}[A-Z]").matches(panNumber)

    // ── Offers and payment ───────────────────────────────────────────────────────────────────

    /** Checks the user's offer for the chosen (or first) tenure's bank; a failure is posted with its reason. */
    private fun validateOffer() {
        val offerKey = InternalConfig.userSelectedOfferInfo?.offerKey ?: return
        val option = selectedTenure.value ?: emiOptions.firstOrNull() ?: return
        val bankCode = Utils.getValueFromPaymentOption("bankCode", option.otherParams) as String?
        SdkUiInitializer.apiLayer?.validateOfferDetails(Utils.getCategoryForOffer("EMI"), bankCode, null, offerKey,
            object : OnValidateOfferListener {
                override fun onOfferValidated(selectedOfferInfo: SelectedOfferInfo) {
                    val discount = InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0
                    InternalConfig.selectedOfferInfo = selectedOfferInfo
                    offerApplied.postValue(selectedOfferInfo.isValid)
                    if (!selectedOfferInfo.isValid) offerNotApplicableEvent.postValue(Pair(Event(true), selectedOfferInfo.failureReason))
                    // a new discount changes the instalments and the summary's amount
                    else if ((selectedOfferInfo.totalInstantDiscount ?: 0.0) != discount) Handler(Looper.getMainLooper()).post {
                        refreshEmiTenures(false, showLoader = false)
                        emiPaymentOption.value = emiPaymentOption.value
                    }
                }

                override fun onError(errorResponse: ErrorResponse) = offerError.postValue(Event(true))
            })
    }

    /**
     * After the offer failed for this card (true) its discount no longer applies; after it was
     * removed (false) the user has none. Either way the tenures are filtered and computed again.
     */
    fun refreshOfferState(offerFailed: Boolean) {
        if (offerFailed || InternalConfig.userSelectedOfferInfo == null) InternalConfig.selectedOfferInfo = null
        filterTenuresForOffer.value = !offerFailed && InternalConfig.userSelectedOfferInfo != null
        refreshEmiTenures(false, showLoader = false)
    }

    private fun updatePayButton() {
        val cardOk = when {
            paymentState == PaymentState.CARD_PAN_THREE_DS1_V1 -> isBajajCardValid
            hasCardNumber -> isCardNumberValid
            else -> true
        }
        val enabled = (selectedTenure.value != null || cardPaymentType != null) && cardOk && (!hasExpiryCvv || (isExpiryValid && isCvvValid)) &&
            (!hasMobile || isValidMobile()) && (paymentState != PaymentState.CARD_PAN_V2 || isValidPan())
        if (isPayButtonEnabled.value != enabled) isPayButtonEnabled.value = enabled
    }

    /** Pays the chosen tenure with the entered card (or lender card, mobile, PAN) through the api layer. */
    fun makePayment() {
        val tenure = selectedTenure.value ?: return
        val option = cardPaymentOption ?: return
        option.otherParams = tenure.otherParams
        option.paymentType = PaymentType.EMI
        option.bankName = tenure.bankName
        if (mobileNumber.isNotEmpty()) option.phoneNumber = mobileNumber
        if (panNumber.isNotEmpty()) option.panNumber = panNumber
        pay(option, tenure.additionalCharge, PaymentType.EMI)
    }

    /** Pays the entered card alone (the add-card form) through the api layer as cardPaymentType. */
    fun makeCardPayment() {
        val type = cardPaymentType ?: return
        val option = cardPaymentOption ?: return
        option.paymentType = type
        pay(option, null, type)
    }

    /** Locks the form and hands the card to the api layer in this step's state. */
    private fun pay(option: CardOption, additionalCharge: Double?, type: PaymentType) {
        isPaymentStarted.value = true
        isInputLocked.value = true
        val flowState = PaymentFlowState().also { it.paymentState = paymentState }
        SdkUiInitializer.apiLayer?.updatePaymentState(Utils.getPaymentModel(option, flowState),
            ViewUtils.getToolbar(appContext, additionalCharge, type))
    }

    companion object {
        /** The network of a card number from its leading digits; null while unknown. */
        fun getCardScheme(number: String): CardScheme? {
            fun prefix(n: Int) = number.take(n).toIntOrNull() ?: -1
            return when {
                number.startsWith("4") -> CardScheme.VISA
                prefix(2) in 51..55 || prefix(4) in 2221..2720 -> CardScheme.MAST
                prefix(2) == 34 || prefix(2) == 37 -> CardScheme.AMEX
                prefix(3) == 508 || prefix(2) in listOf(60, 65, 81, 82) || prefix(3) == 353 || prefix(3) == 356 -> CardScheme.RUPAY
                prefix(4) in 3528..3589 -> CardScheme.JCB
                prefix(3) in 300..305 || prefix(2) in listOf(36, 38, 39) -> CardScheme.DINR
                prefix(2) in listOf(50, 56, 57, 58, 63, 67) -> CardScheme.MAES
                else -> null
            }
        }

        fun cardLength(scheme: CardScheme?) = when (scheme) {
            CardScheme.AMEX -> 15
            CardScheme.DINR -> 14
            else -> 16
        }

        fun cvvLength(scheme: CardScheme?) = if (scheme == CardScheme.AMEX) 4 else 3

        /** The Luhn check: doubling every second digit from the right, the digit sum is a multiple of 10. */
        fun isLuhnValid(number: String): Boolean = number.isNotEmpty() && number.all { it.isDigit() } &&
            number.reversed().mapIndexed { i, c ->
                val d = c - '0'
                if (i % 2 == 1) (d * 2).let { if (it > 9) it - 9 else it } else d
            }.sum() % 10 == 0

        fun isValidCardNumber(number: String): Boolean {
            val scheme = getCardScheme(number)
            val lengthOk = if (scheme == CardScheme.AMEX || scheme == CardScheme.DINR) number.length == cardLength(scheme)
            else number.length in 12..19
            return lengthOk && isLuhnValid(number)
        }
    }
}
