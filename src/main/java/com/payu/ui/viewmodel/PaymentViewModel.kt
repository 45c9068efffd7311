/*
 * The checkout's shared state, scoped to CheckoutActivity: it loads the payment options through
 * the caller's BaseApiLayer, holds the amount, the selection and the offer state, and posts what
 * the screens show. Screens observe its LiveData and call its methods; the activity shows the
 * fragments and bottom sheets it posts.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentOptionsResponse
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SelectedOfferInfo
import com.payu.base.models.SodexoCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.BottomSheetManager
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.managers.CFManager
import com.payu.ui.view.fragments.AddNetBankingDetailsFragment
import com.payu.ui.view.fragments.EmiTenureFragment
import com.payu.ui.view.fragments.NetBankingFragment
import com.payu.ui.view.fragments.olw.OlwLoaderState
import com.payu.base.models.NBOptions
import com.payu.ui.view.fragments.SavedCardsFragment
import java.util.ArrayList
import java.util.HashMap

class PaymentViewModel(application: Application) : AndroidViewModel(application), OnFetchPaymentOptionsListener {
    val appContext: Context = application.applicationContext
    val merchantId: String get() = SdkUiInitializer.apiLayer?.payUPaymentParams?.key ?: ""
    var paymentModes: ArrayList<PaymentMode>? = null
    var hasQuickOptions = false
    var selectedPaymentOption: PaymentOption? = null
    var selectedPaymentMode: PaymentMode? = null
    private var baseAmount = 0.0

    val quickOptionsLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    val recommendedOptionsLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    val offerAppliedLiveData = MutableLiveData<Boolean>()
    val paymentModeListLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    val noSavedOptionsLiveData = MutableLiveData<Boolean>()
    val gvTimerLiveData = MutableLiveData<String?>()
    val otherPaymentModesLiveData = MutableLiveData<ArrayList<PaymentMode>?>()
    val siSummaryLiveData = MutableLiveData<String?>()
    val paymentOptionResetLiveData = MutableLiveData<Boolean>()
    val hideGvDataLiveData = MutableLiveData<Boolean>()
    val phoneSettingsVisibilityLiveData = MutableLiveData<Boolean>()
    val refreshOtherOptionsLiveData = MutableLiveData<Boolean>()
    val tpvSummaryLiveData = MutableLiveData<Boolean>()
    val gvLogoutLiveData = MutableLiveData<Boolean>()
    val gvResultVisibilityLiveData = MutableLiveData<Boolean>()
    val manageCardsLiveData = MutableLiveData<Boolean>()
    val checkoutStartTimeLiveData = MutableLiveData<Long?>()
    val changeOfferViewEvent = MutableLiveData<Event<Boolean>>()
    val offerValidatedEvent = MutableLiveData<Event<Boolean>>()
    val paymentErrorSnackBarLiveData = MutableLiveData<Pair<Event<Boolean>, String?>>()
    val offerValidationFailedLiveData = MutableLiveData<Pair<Event<Boolean>, String?>>()
    val loadAndPayLiveData = MutableLiveData<Pair<Event<Boolean>, SodexoCardOption?>>()
    val offerValidityEvent = MutableLiveData<Event<Boolean>>()
    val rewardsConsentEvent = MutableLiveData<Event<Boolean>>()
    val currentScreenLiveData = MutableLiveData<String>()
    val bottomSheetLayoutLiveData = MutableLiveData<Pair<Int, BottomSheetManager?>>()
    val updatePaymentModes = MutableLiveData<Boolean>()
    val fragmentModelLiveData = MutableLiveData<FragmentModel>()
    /** The amount to pay, shown in the activity's header. */
    val transactionAmountLiveData = MutableLiveData<Double>()
    /** The fee and GST line under the amount; null when no fee applies. */
    val convenienceFeeLiveData = MutableLiveData<String?>()
    val changeOfferViewLiveData = MutableLiveData<Boolean>()
    val offerDetailsLiveData = MutableLiveData<Boolean>()
    val consentGivenLiveData = MutableLiveData<Boolean>()
    /** A payment mode whose own (L2) screen should open. */
    val openL2ScreenEvent = MutableLiveData<Event<PaymentMode>>()
    /** Set by the saved-cards screen when it has no saved cards to list (or lists saved options). */
    val hideSavedOptions = MutableLiveData<Boolean>()
    /** Saved options pushed to the saved-cards screen in place of its own list. */
    val savedOptionsList = MutableLiveData<ArrayList<PaymentMode>?>()
    val showLoader = MutableLiveData<Boolean>()
    /** The open screen's analytics title, e.g. "L3 UPI". */
    val paymentTitle = MutableLiveData<String>()
    /** True: the chosen payment option can't be used; the screen says so. */
    val paymentOptionError = MutableLiveData<Boolean>()
    /** An offer turned out not to apply to errorOption; the screen opens the offer error dialog. */
    val offerDialogEvent = MutableLiveData<Event<Boolean>>()
    /** True while the quick-pay sheet is up: the screens below hide the keyboard. */
    val quickPayVisible = MutableLiveData<Boolean>()
    /** The option the last error (offer or vault) concerns. */
    var errorOption: PaymentOption? = null

    /** Loads the payment's options; the activity calls it once per checkout. */
    fun fetchPaymentOptions() {
        checkoutStartTimeLiveData.value = System.currentTimeMillis()
        val params = SdkUiInitializer.apiLayer?.payUPaymentParams
        baseAmount = params?.amount?.toDoubleOrNull() ?: 0.0
        resetTransactionAmount()
        params?.siBillingCycle?.takeIf { Utils.isSiTxn() }?.let {
            siSummaryLiveData.value = appContext.getString(R.string.payu_si_summary, it.lowercase())
        }
        SdkUiInitializer.apiLayer?.paymentStepListener = BaseApiLayer.PaymentStepListener { onMain { showPaymentStep(it) } }
        SdkUiInitializer.apiLayer?.fetchPaymentOptions(this)
    }

    override fun onPaymentOptionsFetched(response: PaymentOptionsResponse) = onMain {
        InternalConfig.isOfferEnabled = response.offersAvailable
        InternalConfig.isQuickPayEnabled = response.quickPayEnabled
        InternalConfig.isUserPersonalizedOffersAvailable = response.personalizedOffersAvailable
        InternalConfig.noCostEmi = response.noCostEmi
        InternalConfig.offerBankListEmi = response.offerBankListEmi
        paymentModes = response.paymentModes
        // The loaded list is the one the checkout now shows; a reload pushes its own after the stale one is popped.
        OfferFilterManager.paymentStack.push(response.paymentModes)
        recommendedOptionsLiveData.value = response.recommendedModes
        InternalConfig.topBankCodes = response.recommendedModes.orEmpty().flatMap { it.optionDetail.orEmpty() }
            .filter { it.paymentType == PaymentType.NET_BANKING }.mapNotNull { Utils.getValueFromPaymentOption("bankCode", it.otherParams) as String? }
        otherPaymentModesLiveData.value = response.paymentModes
        // A third-party-verified payment shows the modes it allows in place of the recommended row.
        tpvSummaryLiveData.value = !SdkUiInitializer.apiLayer?.payUPaymentParams?.beneficiaryAccountNumber.isNullOrEmpty()
        fetchSavedOptions()
        rewardsConsentEvent.value = Event(true)
    }

    override fun onError(errorResponse: ErrorResponse) = onMain {
        paymentErrorSnackBarLiveData.value = Pair(Event(true), errorResponse.errorMessage)
    }

    /** Asks the vault for the saved options of the stored user, when quick pay is on. */
    fun fetchSavedOptions() {
        val (userToken, phone) = Utils.getGlobalVaultStoredUserToken(appContext)
        if (InternalConfig.isQuickPayEnabled() && !userToken.isNullOrEmpty()) {
            val params = hashMapOf("userToken" to userToken, "merchantid" to merchantId, "mobileNumber" to (phone ?: ""))
            SdkUiInitializer.apiLayer?.fetchGvQuickPay(params, true, GvQuickPayResponseListener(this))
        }
    }

    fun setQuickOptions(quickOptions: ArrayList<PaymentMode>?) {
        hasQuickOptions = !quickOptions.isNullOrEmpty()
        quickOptionsLiveData.value = quickOptions
    }

    /** The modes a third-party-verified payment allows: net banking and UPI, which pay from a known account. */
    fun getTpvPaymentModes(): ArrayList<PaymentMode>? = paymentModes?.filterTo(ArrayList()) {
        it.type == PaymentType.NET_BANKING || it.type == PaymentType.UPI || it.type == PaymentType.UPI_INTENT
    }

    fun showFragment(fragment: Fragment, tag: String?, addToBackStack: Boolean?) {
        val model = FragmentModel()
        model.fragment = fragment
        model.tag = tag
        model.addToBackStack = addToBackStack ?: true
        fragmentModelLiveData.value = model
    }

    /** A card or meal-card mode opens the saved-cards screen on the user's saved options of that type. */
    fun showSavedCards(mode: PaymentMode) {
        if (mode.type != PaymentType.CARD && mode.type != PaymentType.SODEXO) return
        val fragment = SavedCardsFragment()
        fragment.arguments = Bundle().apply {
            putParcelableArrayList("PayUSavedCards", quickOptionsLiveData.value.orEmpty().filterTo(ArrayList()) { it.type == mode.type })
            putString("initiated_from", if (mode.type == PaymentType.SODEXO) "Sodexo" else "Cards")
        }
        showFragment(fragment, mode.name, true)
    }

    /** Opens a payment type's screen (e.g. card entry) over the current one. */
    fun addFragment(fragment: Fragment, tag: String, paymentType: PaymentType) {
        showFragment(fragment, tag, true)
    }

    /** A meal card's sheet is its load-and-pay sheet. */
    fun openBottomSheet(paymentType: PaymentType, paymentOption: PaymentOption) {
        if (paymentOption is SodexoCardOption) loadAndPayLiveData.value = Pair(Event(true), paymentOption)
    }

    fun showChangeOfferView(show: Boolean, checkForRemainingApplicableOffers: Boolean = true) {
        changeOfferViewLiveData.value = show
    }

    fun showOfferDetails(show: Boolean) {
        offerDetailsLiveData.value = show
    }

    /** Drops the server's offer verdict, so the offer banner and offer flags clear. */
    fun resetOfferSelection() {
        InternalConfig.selectedOfferInfo = null
        offerAppliedLiveData.value = false
    }

    /**
     * Checks the offers for an option (the user-picked offer only, when there is one). A valid
     * answer selects the option and posts offerValidatedEvent; an invalid one posts the failure
     * with its reason, unless the check follows removing the offer; an error answer posts
     * offerErrorEvent and offerDialogEvent.
     */
    fun validateOfferForPaymentOption(
        category: String?, bankCode: String?, cardToken: String? = null, passedOption: PaymentOption? = null,
        isOfferRemoved: Boolean = false,
    ) {
        val offerKey = InternalConfig.userSelectedOfferInfo?.offerKey
        SdkUiInitializer.apiLayer?.validateOfferDetails(category, bankCode, cardToken, offerKey, object : OnValidateOfferListener {
            override fun onOfferValidated(selectedOfferInfo: SelectedOfferInfo) = onMain {
                InternalConfig.selectedOfferInfo = selectedOfferInfo
                if (selectedOfferInfo.isValid) {
                    passedOption?.let { selectedPaymentOption = it }
                    offerValidatedEvent.value = Event(true)
                    offerAppliedLiveData.value = true
                } else {
                    if (!isOfferRemoved) offerValidationFailedLiveData.value = Pair(Event(true), selectedOfferInfo.failureReason)
                    offerAppliedLiveData.value = false
                }
            }

            override fun onError(errorResponse: ErrorResponse) = onMain {
                errorOption = passedOption
                offerErrorEvent.value = Event(true)
                offerDialogEvent.value = Event(true)
            }
        })
    }

    /** Checks the offers again for the selected option. */
    fun validateSelectedOffer() {
        val option = selectedPaymentOption ?: return
        val params = option.otherParams
        val category = Utils.getCategoryForOffer(Utils.getValueFromPaymentOption("pg", params) as String?)
        val bankCode = Utils.getValueFromPaymentOption("bankCode", params) as String?
        validateOfferForPaymentOption(category, bankCode, (option as? SavedCardOption)?.cardToken, option)
    }

    /** Changing the vault phone ends the current vault session; the unlock tile then takes a new number. */
    fun changeGlobalVaultPhoneNumber() {
        vaultTimer?.cancel()
        vaultTimer = null
        if (!gvTimerLiveData.value.isNullOrEmpty()) gvTimerLiveData.value = ""
        gvLogoutLiveData.value = true
    }

    /** Counts the signed-in vault session down ("mm:ss"); at its end the session is logged out. */
    private var vaultTimer: CountDownTimer? = null

    /**
     * Signs the user in to the vault with the phone number: the session's token and the number are
     * stored, its time left counts down and the saved options load. result gets whether the vault
     * knows the number.
     */
    fun loginGlobalVault(phone: String, result: (Boolean) -> Unit) {
        SdkUiInitializer.apiLayer?.loginGlobalVault(phone) { userToken, sessionMillis ->
            onMain {
                if (userToken != null) {
                    Utils.storeGlobalVaultUserToken(appContext, userToken, phone)
                    vaultTimer?.cancel()
                    vaultTimer = object : CountDownTimer(sessionMillis, 1000L) {
                        override fun onTick(millisUntilFinished: Long) {
                            val seconds = (millisUntilFinished + 999) / 1000
                            gvTimerLiveData.value = String.format("%02d:%02d", seconds / 60, seconds % 60)
                        }

                        override fun onFinish() = changeGlobalVaultPhoneNumber()
                    }.start()
                    fetchSavedOptions()
                    // the unlock tile leaves the recommended row
                    recommendedOptionsLiveData.value = recommendedOptionsLiveData.value
                }
                result(userToken != null)
            }
        }
    }

    override fun onCleared() {
        vaultTimer?.cancel()
    }

    /** A saved option was tapped: it becomes the selection; a meal card asks how much to load first. */
    fun onQuickOptionSelected(paymentMode: PaymentMode) {
        val option = paymentMode.optionDetail?.firstOrNull()
        selectedPaymentMode = paymentMode
        updateSelectedPaymentOption(option, true)
        if (option is SodexoCardOption) loadAndPayLiveData.value = Pair(Event(true), option)
    }

    fun onOtherOptionSelected(paymentMode: PaymentMode) {
        selectedPaymentMode = paymentMode
        openL2ScreenEvent.value = Event(paymentMode)
    }

    /** The header shows the base amount plus the option's convenience fee and the GST on it. */
    fun updateTransactionAmount(additionalCharge: Double?, gstPercentage: Double?, gstAmount: Double) {
        val fee = additionalCharge ?: 0.0
        transactionAmountLiveData.value = baseAmount + fee + gstAmount
        convenienceFeeLiveData.value =
            appContext.getString(R.string.payu_fee_details, fee, gstAmount, gstPercentage ?: 0.0)
    }

    fun resetTransactionAmount() {
        transactionAmountLiveData.value = baseAmount
        convenienceFeeLiveData.value = null
    }

    fun updateSelectedPaymentOption(option: PaymentOption?, isPaymentOptionSelected: Boolean) {
        selectedPaymentOption = option
        InternalConfig.isPaymentOptionSelected = isPaymentOptionSelected
    }

    fun setConsentGiven(consentGiven: Boolean) {
        consentGivenLiveData.value = consentGiven
    }

    /** The meal card with its load amount becomes the option to pay with. */
    fun setSodexoOption(sodexoCardOption: SodexoCardOption) {
        updateSelectedPaymentOption(sodexoCardOption, true)
    }

    // ── The card-EMI step (EmiTenureFragment) ────────────────────────────────────────────────

    val globalVaultTimer: MutableLiveData<String?> get() = gvTimerLiveData
    val changeOfferEvent: MutableLiveData<Event<Boolean>> get() = changeOfferViewEvent
    val offerAppliedState: MutableLiveData<Boolean> get() = offerAppliedLiveData
    val offerErrorEvent = MutableLiveData<Event<Boolean>>()
    val paymentOptionLiveData = MutableLiveData<PaymentOption?>()
    val hideKeyboardEvent = MutableLiveData<Boolean>()

    fun openGlobalVaultSettings() = changeGlobalVaultPhoneNumber()

    fun getVaultPhoneNumber(): String? = getPhoneNumber()

    /** A step the payment core asks for: a bank's card EMI opens its card form on the bank's tenures. */
    fun showPaymentStep(paymentModel: PaymentModel) {
        showFragment(paymentStepFragment(paymentModel) ?: return, "EmiTenureFragment", true)
    }

    companion object {
        /** The screen of a payment step: a bank's card EMI gets its card form on the bank's tenures; other steps none. */
        fun paymentStepFragment(paymentModel: PaymentModel): EmiTenureFragment? {
            val option = paymentModel.paymentOption as? EMIOption ?: return null
            return EmiTenureFragment().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList("emiList", option.optionList)
                    putSerializable("paymentState", paymentModel.paymentFlowState?.paymentState)
                }
            }
        }
    }

    /**
     * The header for an EMI: the amount (after any discount) plus the tenure's processing charge
     * with its GST (flat, or the percentage of the charge) plus the convenience fee and its tax.
     * E.g. 900.0 with fee 10.0 and tax 1.8 -> 911.80.
     */
    fun updateEmiSummary(
        amount: Double?, additionalCharge: Double? = null, gstFlatValue: Double? = null, gstPercentageValue: Double? = null,
        convenienceFee: Double? = null, convenienceFeeTax: Double? = null, isOfferApplied: Boolean, isEmi: Boolean,
    ) {
        val charge = additionalCharge ?: 0.0
        val gst = gstFlatValue?.takeIf { it > 0 } ?: (charge * (gstPercentageValue ?: 0.0) / 100)
        val fee = charge + (convenienceFee ?: 0.0)
        val tax = gst + (convenienceFeeTax ?: 0.0)
        transactionAmountLiveData.value = (amount ?: baseAmount) + fee + tax
        convenienceFeeLiveData.value =
            if (fee == 0.0 && tax == 0.0) null else appContext.getString(R.string.payu_fee_details, fee, tax, gstPercentageValue ?: 0.0)
    }

    /**
     * The header's amount for a screen: amount (the base amount by default) plus the fee, from the
     * option's own charge and GST, or else from the server's base fee and tax.
     */
    fun updateFeeValues(
        amount: Double? = baseAmount, additionalCharge: Double? = null, gstValue: Double? = null,
        gstPercentageValue: Double? = null, isDiscountApplied: Boolean = false, baseFeeAmount: Double? = null,
        serviceTax: Double? = null,
    ) {
        updateCharges(amount, additionalCharge ?: baseFeeAmount, gstValue ?: serviceTax, gstPercentageValue)
    }

    /** A third-party-verified payment's account, masked to its last four digits, e.g. "XXXX1234". */
    fun tpvAccounts(): ArrayList<String>? =
        SdkUiInitializer.apiLayer?.payUPaymentParams?.beneficiaryAccountNumber?.takeIf { it.isNotEmpty() }
            ?.let { arrayListOf("XXXX" + it.takeLast(4)) }

    /** The option becomes the selection; validate checks the offers for it again. */
    fun setOfferOption(option: PaymentOption?, validate: Boolean) {
        updateSelectedPaymentOption(option, option != null)
        if (validate) validateSelectedOffer()
    }

    // ── Bank-like lists (NetBankingFragment) and the beneficiary form ──────────────────────────

    /** The option whose fee the server has just answered; the list recomputes the charges from it. */
    val selectedOptionCharges = MutableLiveData<PaymentOption?>()
    val isLoading = MutableLiveData<Boolean>()
    /** The vault login as the bank lists show it: true once a user is logged in, false after logout. */
    val loginStatus = MutableLiveData<Boolean>()
    /** The option whose row shows its error text. */
    val selectedOptionError = MutableLiveData<PaymentOption?>()
    val clearSelection = MutableLiveData<Boolean>()
    /** The list level on screen, e.g. "L2 NET_BANKING". */
    val screenLevel = MutableLiveData<String>()
    val olwBottomSheet = MutableLiveData<OlwLoaderState?>()
    /** A phone-linked wallet asks the user to log in with the phone number first. */
    val olwLoginEvent = MutableLiveData<Event<PaymentOption?>>()
    val isForcedPayment = MutableLiveData<Boolean>()
    val hideBottomSheetEvent = MutableLiveData<Boolean>()
    /** Locks the beneficiary form's verification mode. */
    val lockVerificationMode = MutableLiveData<Event<Boolean>>()
    var shouldSaveCard = false

    /** The header shows the amount (after any discount) plus the fee and the GST on it. */
    fun updateCharges(
        amount: Double?, addedCharge: Double? = null, gst: Double? = null, gstPercentage: Double? = null,
        isEnachPayment: Boolean = false, shouldBroadCastCharges: Boolean = false,
    ) {
        val fee = addedCharge ?: 0.0
        val tax = gst ?: 0.0
        transactionAmountLiveData.value = (amount ?: baseAmount) + fee + tax
        convenienceFeeLiveData.value =
            if (fee == 0.0 && tax == 0.0) null else appContext.getString(R.string.payu_fee_details, fee, tax, gstPercentage ?: 0.0)
    }

    /** No option selected: the header goes back to the amount, less the discount when there is one. */
    fun resetCharges(isEnach: Boolean, hasDiscount: Boolean) {
        val discount = if (hasDiscount) InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0 else 0.0
        transactionAmountLiveData.value = baseAmount - discount
        convenienceFeeLiveData.value = null
    }

    /** Makes the option the selection and, when offers are on, checks the offers for it. */
    fun selectPaymentOption(option: PaymentOption?, isPaymentOptionSelected: Boolean) {
        updateSelectedPaymentOption(option, isPaymentOptionSelected)
        if (option != null && InternalConfig.isOfferEnabled()) validateSelectedOffer()
    }

    fun updateSelectedOfferForUserSelected() = validateSelectedOffer()

    fun updateOffer() = validateSelectedOffer()

    /** Asks the server for the option's convenience fee; the answer becomes its fee and the charges. */
    fun fetchConvenienceFee(category: String?, bankCode: String?, paymentOption: PaymentOption) {
        SdkUiInitializer.apiLayer?.fetchConvenienceFee(category, bankCode) { fees ->
            onMain {
                paymentOption.feeCombinations = fees
                CFManager.setCFandTaxAmount(paymentOption, fees)
                selectedOptionCharges.value = paymentOption
            }
        }
    }

    /**
     * Pays with the option. A net-banking mandate first needs the beneficiary's account: the
     * beneficiary form opens, and its Pay hands the payment on.
     */
    fun makePayment(option: PaymentOption) {
        val model = Utils.getPaymentModel(option, null)
        if (option is NBOptions && Utils.isEnachPayment(option.paymentType)) {
            showFragment(AddNetBankingDetailsFragment().apply { arguments = Bundle().apply { putParcelable("paymentModel", model) } }, "AddNetBankingDetailsFragment", true)
            return
        }
        SdkUiInitializer.apiLayer?.updatePaymentState(model, ViewUtils.getToolbar(appContext, option.additionalCharge, option.paymentType))
    }

    fun startOlwLogin() {
        olwLoginEvent.value = Event(selectedPaymentOption)
    }

    /** The stored vault user's phone number, null when nobody is logged in. */
    fun getPhoneNumber(): String? = Utils.getGlobalVaultStoredUserToken(appContext).second

    /** Opens the list of a kind of payment (L2), or the options under an entry of it (L3). */
    fun showPaymentOptionList(options: ArrayList<PaymentOption>?, type: PaymentType?) {
        if (type !in listOf(PaymentType.NET_BANKING, PaymentType.UPI, PaymentType.WALLET, PaymentType.EMI, PaymentType.OLW)) return
        val fragment = NetBankingFragment()
        fragment.arguments = Bundle().apply {
            putSerializable("paymentType", type)
            putParcelableArrayList("allBanksList", options)
            putBoolean("showLoginView", InternalConfig.isQuickPayEnabled())
        }
        showFragment(fragment, "NetBankingFragment", true)
    }

    /** Api layers may answer on any thread; LiveData is set on the main one. */
    private fun onMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) block() else Handler(Looper.getMainLooper()).post(block)
    }
}
