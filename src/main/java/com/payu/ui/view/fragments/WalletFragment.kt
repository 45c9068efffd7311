/*
 * Runs a payment entry screen where the user types a phone number or VPA, verifies it, sees
 * offers, fees and a global vault phone setting, and then pays. onCreate reads the PaymentModel
 * from the arguments. onCreateView binds every view, builds the shared PaymentViewModel and a
 * screen-scoped WalletViewModel, and then calls observeViewModel, so the views must be bound
 * before any observer can fire. observeViewModel attaches an observer to each LiveData of the two
 * view models, and the small setters further down apply single values to the bound views. Taps go
 * through onClick. submitPayment writes the typed value into the selected option and passes the
 * resulting model to the API layer. Offer state is shared through the global InternalConfig fields
 * rather than kept in this fragment.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.auth.api.credentials.HintRequest
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.commonui.utils.CommonUIViewUtils
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.HorizontalAdapter
import com.payu.ui.model.adapters.HorizontalTilesAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.OfferErrorDialog
import com.payu.ui.view.customViews.OtmDetailsSheetBuilder
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.WalletViewModel
import com.payu.ui.viewmodel.ScreenViewModelFactory

/**
 * Handles its own click and focus events, so the views register this fragment directly as their
 * listener. Every view field is nullable and is only set in onCreateView, so each use goes through
 * a safe call.
 */
class WalletFragment : Fragment(), View.OnClickListener, View.OnFocusChangeListener {
    var saveCardCheckBox: CheckBox? = null
    var optionsList: RecyclerView? = null
    var paymentModel: PaymentModel? = null
    var walletViewModel: WalletViewModel? = null
    var paymentViewModel: PaymentViewModel? = null
    var footerLayout: LinearLayout? = null
    var payButton: Button? = null
    var footerWalletName: TextView? = null
    var walletName: TextView? = null
    var phoneLabel: TextView? = null
    var verifyText: TextView? = null
    var verifiedText: TextView? = null
    var offerAppliedView: TextView? = null
    var phoneLayout: View? = null
    var walletImage: ImageView? = null
    var phoneInput: EditText? = null
    var verifyProgress: ProgressBar? = null
    var verifiedIcon: ImageView? = null
    var siSummaryTitle: TextView? = null
    var siSummaryLayout: ConstraintLayout? = null
    var offerTitle: TextView? = null
    var offerDetails: TextView? = null
    var removeOfferButton: TextView? = null
    var offerDiscount: TextView? = null
    var saveCardLayout: RelativeLayout? = null
    var changeOfferLayout: ConstraintLayout? = null
    var gpayMessage: RelativeLayout? = null
    var tpvLayout: ConstraintLayout? = null
    var tpvInfo: TextView? = null
    var recommendedList: RecyclerView? = null
    var consentText: TextView? = null
    var globalVaultLayout: View? = null
    /**
     * Starts empty and is replaced in onCreateView by the view model's optionList. It is the list
     * behind the first HorizontalAdapter.
     */
    var vpaHandles = ArrayList<PaymentOption>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The model stays null when there are no arguments or no "paymentModel" entry. Later reads
        // use safe calls, so the screen still builds but carries no option data.
        arguments?.let { paymentModel = it.getParcelable("paymentModel") }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_wallet, container, false)

        walletName = view.findViewById(R.id.tvWalletName) as TextView
        phoneLabel = view.findViewById(R.id.tvPhoneNumberLabel) as TextView
        verifyText = view.findViewById(R.id.tvVerifyNumber) as TextView
        verifiedText = view.findViewById(R.id.tvVerifiedText) as TextView
        offerAppliedView = view.findViewById(R.id.tvOfferAppliedView) as TextView
        footerWalletName = view.findViewById(R.id.tvFooterWalletName) as TextView
        payButton = view.findViewById(R.id.btnPay) as Button
        footerLayout = view.findViewById(R.id.llWalletFooter) as LinearLayout
        walletImage = view.findViewById(R.id.ivWallet) as ImageView
        verifyProgress = view.findViewById(R.id.pbVerify) as ProgressBar
        verifiedIcon = view.findViewById(R.id.ivVerified) as ImageView
        phoneLayout = view.findViewById(R.id.rlPhoneNumber)
        phoneInput = view.findViewById(R.id.etPhone) as EditText
        siSummaryTitle = view.findViewById(R.id.tv_si_summary_title) as TextView
        siSummaryLayout = view.findViewById(R.id.tv_si_summary_title_layout) as ConstraintLayout
        offerTitle = view.findViewById(R.id.tvOfferTitle) as TextView
        offerDetails = view.findViewById(R.id.tvOfferDetails) as TextView
        removeOfferButton = view.findViewById(R.id.tvRemoveOfferButton) as TextView
        changeOfferLayout = view.findViewById(R.id.changeOfferOption) as ConstraintLayout
        offerDiscount = view.findViewById(R.id.tvOfferDisc) as TextView
        saveCardLayout = view.findViewById(R.id.rlSwitchSaveCard)
        saveCardCheckBox = view.findViewById(R.id.switchSaveCard)
        // Remove-offer, offer-details, verify and pay taps all go to onClick, which tells them
        // apart by view id.
        removeOfferButton?.setOnClickListener(this)
        offerDetails?.setOnClickListener(this)

        // Focus changes on the phone field reach onFocusChange, which forwards them to the view
        // model.
        phoneInput?.onFocusChangeListener = this
        verifyText?.setOnClickListener(this)
        payButton?.setOnClickListener(this)
        gpayMessage = view.findViewById(R.id.rlGpayMessage) as RelativeLayout
        tpvLayout = view.findViewById(R.id.tpvAccountOptions) as ConstraintLayout
        tpvInfo = view.findViewById(R.id.tvTpvInfo) as TextView
        // The recommended list sits inside the recommendedOption container, so it is looked up
        // through that container. It stays null if the container is missing.
        recommendedList = view.findViewById<ConstraintLayout>(R.id.recommendedOption)
            ?.findViewById(R.id.rvrecommendedoptions)
        // Tints the pay button with the merchant's primary colour, or with the SDK's default
        // primary colour when none is configured.
        ViewUtils.updateBackgroundColor(
            requireContext(),
            payButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(payButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)
        phoneInput?.addTextChangedListener(PhoneTextWatcher(this))
        consentText = view.findViewById(R.id.tv_consent_text) as TextView
        globalVaultLayout = view.findViewById(R.id.rlGlobalVaultPhoneStting)
        // Must run after globalVaultLayout is found just above. Otherwise the vault listeners
        // attach to nothing.
        setupGlobalVaultListeners()

        // Everything that needs the activity happens inside this block. With no activity, the
        // method skips to the exception at the end.
        activity?.let { activity ->
            paymentViewModel =
                ViewModelProvider(activity).get(PaymentViewModel::class.java)
            updateFeeDetails()
            val dataMap = hashMapOf<String, Any>()
            paymentModel?.let { dataMap["paymentModel"] = it }
            // The wallet view model is created only while the activity is alive. Otherwise
            // walletViewModel stays null and every later use of it does nothing.
            if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                // The factory receives the payment model under "paymentModel". With no model the
                // map is empty.
                val walletViewModelFactory =
                    ScreenViewModelFactory(requireActivity().application, dataMap)
                walletViewModel = ViewModelProvider(
                    this,
                    walletViewModelFactory
                ).get(WalletViewModel::class.java)
            }

            // The title is "L3 " followed by the payment type, for example "L3 WALLET". It becomes
            // "L3 null" when no model is present.
            paymentViewModel?.paymentTitle?.value =
                StringBuilder("L3 ").append(paymentModel?.paymentOption?.paymentType).toString()
            phoneInput?.requestFocus()

            // Tells the view model directly that the phone field has focus, without waiting for a
            // focus callback.
            walletViewModel?.onPhoneFocusChanged(true)
            observeViewModel()

            walletViewModel?.let { viewModel ->
                vpaHandles = viewModel.optionList

                // The list starts hidden. showOptionsList later makes it visible and gives it a
                // new adapter.
                optionsList = view.findViewById(R.id.list) as RecyclerView
                optionsList?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                optionsList?.adapter =
                    HorizontalAdapter(vpaHandles, VpaSuffixListener(viewModel))
                optionsList?.visibility = View.GONE
            }

            return view
        }

        // Reached only when no activity is attached, so the fragment cannot produce a view.
        throw IllegalArgumentException("Invalid Activity")
    }

    /**
     * Attaches observers tied to viewLifecycleOwner, so they stop when the view is destroyed. Each
     * observer gets this fragment and a number. Events from the two view models are mixed, so
     * changing a number changes which handler a LiveData reaches.
     */
    fun observeViewModel() {

        walletViewModel?.offerSelected?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 20)
        )
        walletViewModel?.phoneStrokeColor?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 3)
        )
        walletViewModel?.verifyPhoneEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 14)
        )
        walletViewModel?.verifiedText?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 24)
        )
        walletViewModel?.phoneLabelText?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 25)
        )
        walletViewModel?.gpayShown?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 26)
        )
        walletViewModel?.consentShown?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 27)
        )
        walletViewModel?.phoneHintRequest?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 28)
        )
        walletViewModel?.shakeVerifiedTextEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 29)
        )
        walletViewModel?.walletName?.observe(
            viewLifecycleOwner,
            ViewModelEventObserver(this, 0)
        )
        walletViewModel?.offerRemoved?.observe(
            viewLifecycleOwner,
            ViewModelEventObserver(this, 1)
        )
        walletViewModel?.footerWalletName?.observe(
            viewLifecycleOwner,
            ViewModelEventObserver(this, 3)
        )
        walletViewModel?.consentTextColor?.observe(
            viewLifecycleOwner,
            ViewModelEventObserver(this, 4)
        )
        walletViewModel?.footerEvent?.observe(
            viewLifecycleOwner,
            ViewModelEventObserver(this, 5)
        )
        walletViewModel?.paymentEnabled?.observe(
            viewLifecycleOwner,
            ViewModelEventObserver(this, 6)
        )
        walletViewModel?.optionSelected?.observe(
            viewLifecycleOwner,
            ViewModelEventObserver(this, 7)
        )
        walletViewModel?.vaultEvent?.observe(
            viewLifecycleOwner,
            ViewModelEventObserver(this, 8)
        )
        walletViewModel?.entryVerified?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 0)
        )
        walletViewModel?.walletImageEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 1)
        )
        walletViewModel?.verifiedEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 2)
        )
        walletViewModel?.phoneNumber?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 4)
        )
        walletViewModel?.verifiedIconVisible?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 5)
        )
        walletViewModel?.verifiedTextColor?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 6)
        )
        walletViewModel?.inputTypeEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 7)
        )
        walletViewModel?.maxLengthEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 8)
        )
        walletViewModel?.cursorEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 9)
        )
        walletViewModel?.consentEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 10)
        )
        walletViewModel?.progressEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 11)
        )
        walletViewModel?.verifyTextEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 12)
        )
        // TPV summary, payment option errors, the offer dialog and quick-pay visibility come from
        // the activity-scoped PaymentViewModel. All the others come from the wallet view model.
        paymentViewModel?.tpvSummaryLiveData?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 13)
        )
        paymentViewModel?.paymentOptionError?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 15)
        )
        walletViewModel?.payButtonEnabled?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 16)
        )
        walletViewModel?.feeChangeEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 17)
        )
        walletViewModel?.offerAppliedEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 18)
        )
        walletViewModel?.offerStateEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 19)
        )

        paymentViewModel?.offerDialogEvent?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 21)
        )

        // The save switch is shown and pre-checked only when quick pay and its bottom sheet are
        // both enabled and the transaction is not SI. In every other case it is hidden and
        // unchecked, so submitPayment receives false.
        if (InternalConfig.isQuickPayEnabled && InternalConfig.isQuickPayBottomSheetEnabled && !Utils.isSiTxn()) {
            saveCardLayout?.visibility = View.VISIBLE
            saveCardCheckBox?.isChecked = true
        } else {
            saveCardLayout?.visibility = View.GONE
            saveCardCheckBox?.isChecked = false
        }

        walletViewModel?.siSummaryText?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 22)
        )

        paymentViewModel?.quickPayVisible?.observe(
            viewLifecycleOwner,
            ViewModelObserver(this, 23)
        )

        observeGlobalVault()
    }

    /**
     * Looks the layout up again if it is null. With no view, all later calls on it do nothing.
     */
    fun updateGlobalVaultPhone() {
        if (globalVaultLayout == null) {
            globalVaultLayout = view?.findViewById(R.id.rlGlobalVaultPhoneStting)
        }

        val phoneNumber = paymentViewModel?.getPhoneNumber()
        val phoneText = globalVaultLayout?.findViewById<TextView>(R.id.tvGlobalVaultPhoneNumber)
        val settingsIcon = globalVaultLayout?.findViewById<ImageView>(R.id.ivGvSettings)
        phoneText?.text = phoneNumber

        // The settings icon is shown only for a non-empty number.
        settingsIcon?.visibility = if (phoneNumber.isNullOrEmpty()) View.GONE else View.VISIBLE

        val timer = paymentViewModel?.gvTimerLiveData?.value
        val hasTimer = !timer.isNullOrEmpty()

        // With no timer, the layout follows the phone number being non-null. An empty number still
        // shows the layout, only without the settings icon. A running timer always keeps the
        // layout visible.
        if (!hasTimer) {
            globalVaultLayout?.visibility = if (phoneNumber != null) View.VISIBLE else View.GONE
        } else {
            globalVaultLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Opens the system phone-number hint picker at most once at a time. A null wallet view model
     * fails the false check, so nothing opens.
     */
    fun requestPhoneHint() {
        if (walletViewModel?.hintShown == false) {
            this.context?.let {
                val hintRequest = HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build()
                val credentialsClient = Credentials.getClient(it, CredentialsOptions.Builder().forceEnableSaveDialog().build())
                val intent = credentialsClient.getHintPickerIntent(hintRequest)
                try {
                    startIntentSenderForResult(intent.intentSender, HINT_REQUEST_CODE, null, 0, 0, 0, null)
                    // The flag is set only after the picker has started. If sending fails, the
                    // flag stays false and a later request can try again.
                    walletViewModel?.hintShown = true
                } catch (e: IntentSender.SendIntentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Tag under which the OTM details bottom sheet is shown.
     */
    private val sheetTag = WalletFragment::class.java.simpleName
    /**
     * Request code that onActivityResult uses to recognise the hint picker result.
     */
    private val HINT_REQUEST_CODE = 1000

    /**
     * Handles the phone hint picker result. The chosen id is trimmed and cut to its last ten
     * characters, so "+911234567890" becomes "1234567890", and that number is verified at once. An
     * id of ten characters or fewer is kept whole. On cancel, or when no data comes back,
     * hintRequested is reset and entryVerified is set to false.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with any other request code pass through untouched.
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == HINT_REQUEST_CODE) {
            // Cleared for every hint result, success or not, so that requestPhoneHint can open the
            // picker again.
            walletViewModel?.hintShown = false
            if (resultCode == Activity.RESULT_OK && data != null) {
                val credential =
                    data.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                // A credential with an empty id is ignored, and no verification starts.
                if (credential != null && credential.id.isNotEmpty()) {
                    walletViewModel?.apply {
                        hintRequested = false
                        // The hint may carry a country code; keep the last ten digits
                        phoneNumber.value = credential.id.trim().takeLast(WalletViewModel.PHONE_LENGTH)
                        verifyPhone(phoneNumber.value as String)
                    }
                }
            } else {
                walletViewModel?.apply {
                    hintRequested = false
                    // Marking the entry unverified lets observers of entryVerified react to the
                    // dismissed picker.
                    entryVerified.value = false
                }
            }
        }
    }

    var inputValue = ""

    /**
     * Applies the screen-protection setting as soon as the fragment attaches. onDetach and the pay
     * tap turn it off again.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        CommonUIViewUtils.updateLayoutSecurity(
            requireActivity(),
            SdkUiInitializer.apiLayer?.config?.isProtectedScreen(requireActivity().applicationContext) ?: false
        )
    }

    /**
     * Null and false both hide the change-offer row. True shows it, unless no offer key is found.
     */
    fun updateOfferState(offerState: Boolean?) {
        if (offerState != null && offerState) {
            changeOfferLayout?.visibility = View.VISIBLE
            // Keys are collected in a set, so duplicates count once. For example, three map
            // entries with keys A, A and B give a count of 2, and entries with a null key are not
            // counted.
            val offerKeys = hashSetOf<String>()
            InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach {
                it.offerKey?.let { offerKey -> offerKeys.add(offerKey) }
            }
            val offerCount = offerKeys.size
            // Several distinct offers show a count title and hide the single-offer discount line.
            if (offerCount > 1) {
                offerTitle?.text =
                    requireContext().getString(R.string.payu_offer_applied_text, offerCount.toString())
                offerDiscount?.visibility = View.GONE
            } else if (offerCount == 1) {
                // A count of 1 means the map has at least one entry, so first() cannot throw. The
                // title and description shown come from the first entry in the map's iteration
                // order.
                val offerMap = InternalConfig.selectedOfferInfo?.offerMap
                var offerDetailsModel: OfferInfo? = null
                val firstKey = offerMap?.keys?.first()
                if (firstKey != null) {
                    offerDetailsModel = offerMap?.get(firstKey)
                }
                offerTitle?.text = offerDetailsModel?.title
                offerDiscount?.visibility = View.VISIBLE
                offerDiscount?.text = offerDetailsModel?.description
            } else {
                changeOfferLayout?.visibility = View.GONE
            }

            // Check if the selected offer requires SKU details and display the details accordingly
            if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                offerDetails?.visibility = View.VISIBLE
            } else {
                offerDetails?.visibility = View.GONE
            }

            // If the selected offer is neither auto-applied nor validated, set it on the selected option
            val offerInfo = InternalConfig.selectedOfferInfo
            // Runs only while a payment option is selected. The offer is set on the wallet view
            // model's selected option with true as the second argument, while onEntryVerified
            // passes false.
            if (offerInfo != null && !offerInfo.isAutoApply && !offerInfo.isValidated && InternalConfig.isPaymentOptionSelected) {
                paymentViewModel?.setOfferOption(walletViewModel?.selectedOption, true) ?: return
            }
        } else {
            changeOfferLayout?.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvVerifyNumber -> {
                // Moves focus to the phone container before verifying.
                phoneLayout?.requestFocus()
                // When offline, it registers the network receiver, shows the no-internet snackbar
                // and returns, so verification is never attempted.
                if (!ViewUtils.isInternetAvailable(requireContext())) {
                    NetworkManager.registerReceiver(requireContext().getApplicationContext())
                    ViewUtils.showSnackBar(
                        requireContext().resources.getString(R.string.payu_no_internet_connection),
                        R.drawable.payu_no_internet,
                        requireActivity()
                    )
                    return
                }
                ViewUtils.dismissSnackBar()
                // Verifies whatever text is in the field at the moment of the tap.
                walletViewModel?.verifyPhone(phoneInput?.text.toString())
            }

            // Performs the same offline check as the verify branch before any payment step.
            R.id.btnPay -> {
                if (!ViewUtils.isInternetAvailable(requireContext())) {
                    NetworkManager.registerReceiver(requireContext().getApplicationContext())
                    ViewUtils.showSnackBar(
                        requireContext().resources.getString(R.string.payu_no_internet_connection),
                        R.drawable.payu_no_internet,
                        requireActivity()
                    )
                    return
                }
                ViewUtils.dismissSnackBar()
                // Pre-auth SI transactions first show the OTM details sheet. Its proceed and
                // privacy actions go to ClickCallback 0 and 1 instead of submitting here.
                if (SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams?.isPreAuthTxn ?: false) {
                    // The builder holds the child fragment manager and the tag, and the bottom
                    // sheet is shown through it.
                    val otmData = OtmDetailsSheetBuilder(childFragmentManager, sheetTag)
                        .apply {
                            proceedClickListener = ClickCallback(this@WalletFragment, 0)
                            privacyClickListener = ClickCallback(this@WalletFragment, 1)
                        }
                    RoundedCornerBottomSheet.newInstance(R.layout.upi_otm_details_bottom_sheet)
                        .apply { listener  = otmData }.show(otmData.fragmentManager, otmData.sheetTag)

                } else {
                    submitPayment(saveCardCheckBox?.isChecked ?: false)
                    // The button is disabled right after submitting. submitPayment turns it back
                    // on through payButtonEnabled when no option is selected.
                    v?.isEnabled = false
                }
                // Screen protection is turned off in both branches, including when only the OTM
                // sheet opens.
                CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
            }

            R.id.tvOfferDetails -> paymentViewModel?.showOfferDetails(true)
            R.id.tvRemoveOfferButton -> {
                // Throttled, so rapid repeat taps do not reset the offer more than once.
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    // Clears the user's choice, hides the change-offer view and resets the
                    // selection, then refreshes the phone state with true as the second argument.
                    InternalConfig.userSelectedOfferInfo = null
                    paymentViewModel?.showChangeOfferView(false)
                    paymentViewModel?.resetOfferSelection()
                    walletViewModel?.updatePhone(phoneInput?.text.toString(), true)
                }
            }
        }
    }

    /**
     * Only the phone field is forwarded. Other views, or a null wallet view model, are ignored.
     */
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        walletViewModel?.let {
            if (v?.id == R.id.etPhone) {
                it.onPhoneFocusChanged(hasFocus)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
    }

    /**
     * When the selected offer has a total discounted amount, fees are computed on that amount with
     * the discount flag set. Otherwise they are computed on the option's charges alone. A missing
     * GST value is passed as 0.0 in both cases.
     */
    fun updateFeeDetails() {
        InternalConfig.selectedOfferInfo?.totalDiscountedAmount?.let {
            paymentViewModel?.updateFeeValues(
                it,
                paymentModel?.paymentOption?.additionalCharge,
                paymentModel?.paymentOption?.gstValue ?: 0.0,
                paymentModel?.paymentOption?.gstPercentageValue,
                isDiscountApplied = true
            )
        }
            ?:
            paymentViewModel?.updateFeeValues(
                additionalCharge = paymentModel?.paymentOption?.additionalCharge,
                gstValue = paymentModel?.paymentOption?.gstValue ?: 0.0,
                gstPercentageValue = paymentModel?.paymentOption?.gstPercentageValue)

    }

    /**
     * Runs in two passes. First, it logs a make-payment analytics event for the selected option,
     * labelled "L3 " plus its type and "New VPA", unless the activity is finishing. Second, it
     * fills the option from the phone field and hands the model to the API layer. The logging pass
     * is not throttled, but the second pass is.
     */
    fun submitPayment(shouldSaveCard: Boolean) {
        walletViewModel?.also {
            it.selectedOption?.also { selectedWallet ->
                activity?.also { activity ->
                    if (!activity.isFinishing) {
                        AnalyticsUtils.logMakePaymentEvent(
                            activity.applicationContext,
                            selectedWallet,
                            "L3 ${selectedWallet.paymentType}",
                            "New VPA"

                        )
                    }
                }
            }
        }
        walletViewModel?.also {
            // Text is read untrimmed here to test for '@'. The trimmed copy is what gets stored on
            // the option.
            val phoneValue = phoneInput?.text.toString()
            if (MultipleClickHandler.isSafeOnClickListener()) {
                val normalizedVpa = phoneValue.trim()
                it.selectedOption?.also { option ->
                    when (it.paymentType) {
                        PaymentType.WALLET -> {
                            (option as WalletOption).apply {
                                phoneNumber = normalizedVpa
                            }
                            SdkUiInitializer.apiLayer?.updatePaymentState(
                                Utils.getPaymentModel(
                                    option,
                                    it.paymentFlowState
                                ),
                                ViewUtils.getToolbar(
                                    it.application, option.additionalCharge
                                )
                            )
                        }

                        PaymentType.UPI -> {
                            val upiOption = it.selectedOption

                            // A selected option that is not a UPIOption shows an error and stops
                            // before anything is updated.
                            if (upiOption !is UPIOption) {
                                it.showPaymentError(it.application.getString(R.string.payu_please_try_another_payment))
                                return
                            }
                            upiOption.apply {
                                // Only the UPI branch passes on the save choice from the quick-pay
                                // switch.
                                this.shouldSaveCard = shouldSaveCard
                            }
                            // Input with '@' is treated as a VPA, for example "name@bank". Any
                            // other input, such as "9876543210", is stored as a phone number, and
                            // the fixed bank code and pg params are attached.
                            if (phoneValue.contains('@')) {
                                upiOption.apply {
                                    vpa = normalizedVpa
                                }
                            } else {
                                val otherParams = hashMapOf<String, String>().apply {
                                    put("bankCode", "TEZOMNI")
                                    put("pg", "UPI")
                                }
                                upiOption.apply {
                                    phoneNumber = normalizedVpa
                                    setOtherParams(otherParams)
                                }
                            }
                            SdkUiInitializer.apiLayer?.updatePaymentState(
                                Utils.getPaymentModel(
                                    upiOption,
                                    it.paymentFlowState
                                ),
                                ViewUtils.getToolbar(
                                    it.application, upiOption.additionalCharge
                                )
                            )
                        }

                        PaymentType.EMI,
                        PaymentType.CARD -> {
                            (option as EMIOption).apply {
                                phoneNumber = normalizedVpa
                            }
                            SdkUiInitializer.apiLayer?.updatePaymentState(
                                Utils.getPaymentModel(
                                    option,
                                    it.paymentFlowState
                                ),
                                ViewUtils.getToolbar(
                                    it.application, option.additionalCharge
                                )
                            )
                        }

                        PaymentType.CARDLESS_EMI -> {
                            it.selectedOption?.let { paymentOption ->
                                paymentOption.phoneNumber = normalizedVpa
                                // The payment state is updated only when a payment model can be
                                // built for the option. Otherwise nothing is sent.
                                val updatePaymentModel = Utils.getPaymentModel(paymentOption, it.paymentFlowState)
                                updatePaymentModel?.let { paymentModel ->
                                    SdkUiInitializer.apiLayer?.updatePaymentState(
                                        paymentModel,
                                        ViewUtils.getToolbar(it.application, paymentOption.additionalCharge)
                                    )
                                }
                            }
                        }

                        else -> { }
                    }
                } ?: run { it.payButtonEnabled.value = true }
            }
        }
    }

    /**
     * Shows the offer-applied label only when all of these hold: the flag is true, an offer is
     * selected, that offer is valid or auto-applied, and a payment option is selected. Every other
     * case hides it.
     */
    fun updateOfferAppliedView(isOfferApplied: Boolean) {
        if (isOfferApplied) {
            val offerInfo = InternalConfig.selectedOfferInfo
            if(Utils.isOfferSelected() && (offerInfo?.isValid == true || offerInfo?.isAutoApply == true) && InternalConfig.isPaymentOptionSelected){
                offerAppliedView?.visibility = View.VISIBLE
                return
            }
        }
        offerAppliedView?.visibility = View.GONE
    }

    fun setupGlobalVaultListeners() {
        // The phone text and the settings icon get ClickCallback 2 and 3. Both vault click
        // handlers below call the same view-model method.
        globalVaultLayout?.findViewById<TextView>(R.id.tvGlobalVaultPhoneNumber)?.setOnClickListener(ClickCallback(this, 2))
        globalVaultLayout?.findViewById<ImageView>(R.id.ivGvSettings)?.setOnClickListener(ClickCallback(this, 3))
    }

    /**
     * Observes the timer for later changes and also applies its current value at once. If the
     * timer is empty now, the layout is left as it is until the observer fires.
     */
    fun observeGlobalVault() {
        if (globalVaultLayout == null) {
            globalVaultLayout = view?.findViewById(R.id.rlGlobalVaultPhoneStting)
        }

        paymentViewModel?.gvTimerLiveData?.observe(
            viewLifecycleOwner,
            ViewModelEventObserver(this, 2)
        )

        val timerText = paymentViewModel?.gvTimerLiveData?.value

        if (!timerText.isNullOrEmpty()) {
            val timerTextView = globalVaultLayout?.findViewById<TextView>(R.id.tvTimer)
            val phoneNumberView =
                globalVaultLayout?.findViewById<TextView>(R.id.tvGlobalVaultPhoneNumber)
            val settingsIcon =
                globalVaultLayout?.findViewById<ImageView>(R.id.ivGvSettings)

            timerTextView?.text = timerText
            val phoneValue = paymentViewModel?.getPhoneNumber()
            phoneNumberView?.text = phoneValue

            // The phone text and the settings icon are shown or hidden together, following whether
            // the stored number is non-empty.
            if (!phoneValue.isNullOrEmpty()) {
                phoneNumberView?.visibility = View.VISIBLE
                settingsIcon?.visibility = View.VISIBLE
            } else {
                phoneNumberView?.visibility = View.GONE
                settingsIcon?.visibility = View.GONE
            }

            globalVaultLayout?.visibility = View.VISIBLE
        }
    }

    /**
     * Hiding keeps the vault visible while its timer is running. It also clears the error on
     * errorOption and makes that option the selected payment option.
     */
    fun updateGlobalVaultVisibility(show: Boolean) {
        if (show) {
            updateGlobalVaultPhone()
        } else {
            if (globalVaultLayout == null) {
                globalVaultLayout = view?.findViewById(R.id.rlGlobalVaultPhoneStting)
            }
            val timerText = paymentViewModel?.gvTimerLiveData?.value
            val shouldHide = timerText.isNullOrEmpty()

            if (!shouldHide) {
                globalVaultLayout?.visibility = View.VISIBLE
                updateGlobalVaultPhone()
            } else {
                globalVaultLayout?.visibility = View.GONE
            }
            paymentViewModel?.let {
                val paymentOption = it.errorOption
                // The error is cleared on the shared option object before it becomes the selected
                // option. A null errorOption makes the selected option null.
                paymentOption?.error = ""
                it.selectedPaymentOption = paymentOption
            }
        }
    }

    /**
     * Shows the vault when either the timer or the phone number is non-empty. For example, timer
     * "" with a stored number shows the layout with the number and icon. Both empty hide it. This
     * check does not re-find a null layout first.
     */
    fun updateGlobalVault(timerText: String?) {
        val timerTextView =
            globalVaultLayout?.findViewById<TextView>(R.id.tvTimer)
        val phoneNumberView = globalVaultLayout?.findViewById<TextView>(
            R.id.tvGlobalVaultPhoneNumber
        )
        val settingsIcon = globalVaultLayout?.findViewById<ImageView>(
            R.id.ivGvSettings
        )
        timerTextView?.text = timerText
        val phoneValue = paymentViewModel?.getPhoneNumber()
        phoneNumberView?.text = phoneValue
        val showVault =
            !timerText.isNullOrEmpty() || (!phoneValue.isNullOrEmpty())
        if (!phoneValue.isNullOrEmpty()) {
            phoneNumberView?.visibility = View.VISIBLE
            settingsIcon?.visibility = View.VISIBLE
        } else {
            phoneNumberView?.visibility = View.GONE
            settingsIcon?.visibility = View.GONE
        }
        globalVaultLayout?.visibility = if (showVault) View.VISIBLE else View.GONE
    }

    /**
     * Only ever shows the summary. A null or empty summary leaves the layout as it was and never
     * hides it.
     */
    fun showSiSummary(summary: String?) {
        if (summary != null && summary.length > 0) {
            siSummaryLayout?.visibility = View.VISIBLE
            siSummaryTitle?.text = summary
        }
    }

    /**
     * Showing replaces the first adapter with one over walletOptions. It requires a non-null
     * wallet view model, because !! throws otherwise. Hiding keeps the current adapter.
     */
    fun showOptionsList(visible: Boolean) {
        if (visible) {
            optionsList?.adapter = HorizontalAdapter(walletViewModel!!.walletOptions, VpaSuffixLambda(this))
            optionsList?.visibility = View.VISIBLE
        } else {
            optionsList?.visibility = View.GONE
        }
    }

    fun showPaymentOptionError(isShown: Boolean) {
        // The snackbar is shown only for a posted true, while the activity is neither destroyed nor finishing.
        if (isShown && activity != null && !requireActivity().isDestroyed && activity != null && !requireActivity().isFinishing) {
            ViewUtils.showSnackBar(getString(R.string.payu_payment_option_error_message), R.drawable.payu_emi, activity)
        }
    }

    /**
     * False does nothing, so an already visible TPV layout stays shown. With no account list, an
     * empty list is shown.
     */
    fun showTpvAccounts(accounts: Boolean) {
        if (accounts) {
            val accountList = paymentViewModel?.tpvAccounts() ?: ArrayList<String>()
            tpvLayout?.visibility = View.VISIBLE
            tpvInfo?.text = requireContext().getString(R.string.payu_tpv_info_summary)
            recommendedList?.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            recommendedList?.adapter = HorizontalTilesAdapter(accountList)
        }
    }

    fun setFooterVisible(visible: Boolean) {
        footerLayout?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setFooterWalletName(name: String?) {
        footerWalletName?.text = name
    }

    fun setWalletNameText(name: String?) {
        walletName?.text = name
    }

    fun setVerifyTextVisible(visible: Boolean) {
        verifyText?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * An enabled verify link uses the configured primary colour, falling back to the default. A
     * disabled one uses a fixed grey.
     */
    fun setVerifyTextEnabled(enabled: Boolean) {
        if (enabled) {
            verifyText?.isEnabled = true
            ViewUtils.updateTextColor(
                requireContext(),
                verifyText,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
        } else {
            verifyText?.isEnabled = false
            verifyText?.setTextColor(requireContext().getColor(R.color.payu_color_8f9dbd))
        }
    }

    fun setVerifiedVisible(visible: Boolean) {
        verifiedText?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setVerifiedIconVisible(visible: Boolean) {
        verifiedIcon?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setVerifiedText(text: String?) {
        verifiedText?.text = text
    }

    /**
     * The argument is a colour resource id, not a colour value.
     */
    fun setVerifiedTextColor(color: Int) {
        verifiedText?.setTextColor(requireContext().getColor(color))
    }

    fun setPhoneLabelText(text: String?) {
        phoneLabel?.text = text
    }

    fun setPhoneNumberText(text: String?) {
        phoneInput?.setText(text)
    }

    /**
     * Unlike setPhoneNumberText, this also puts the cursor after the last character.
     */
    fun setPhoneText(text: String) {
        phoneInput?.setText(text)
        phoneInput?.setSelection(text.length)
    }

    /**
     * Replaces every existing input filter with the length limit alone.
     */
    fun setPhoneMaxLength(length: Int) {
        phoneInput?.filters = arrayOf(InputFilter.LengthFilter(length))
    }

    /**
     * A negative cursor is ignored. A cursor beyond the text length would make setSelection throw.
     */
    fun setPhoneCursor(cursor: Int) {
        if (cursor >= 0) phoneInput?.setSelection(cursor)
    }

    fun setPhoneInputType(inputType: Int) {
        phoneInput?.inputType = inputType
    }

    /**
     * Any String value selects the configured primary colour, whatever its contents. Any other
     * value must be an Int colour resource id, because it is cast directly.
     */
    fun updatePhoneStroke(color: Any?) {
        if (color is String) {
            ViewUtils.updateStrokeColor(requireActivity(), phoneLayout, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
        } else {
            ViewUtils.updateStrokeColor(requireContext(), phoneLayout, color as Int)
        }
    }

    /**
     * Disabling also hides the offer-applied label. Enabling leaves that label to
     * updateOfferAppliedView.
     */
    fun setPayButtonEnabled(enabled: Boolean) {
        if (enabled) {
            ViewUtils.enableView(payButton)
        } else {
            ViewUtils.disableView(payButton)
            offerAppliedView?.visibility = View.GONE
        }
    }

    fun toggleKeyboardFocus(hide: Boolean) {
        if (hide) {
            ViewUtils.hideSoftKeyboardFromToken(requireActivity(), phoneInput)
        } else {
            ViewUtils.showSoftKeyboard(requireActivity())
        }
    }

    /**
     * The bar is tinted only when a non-empty primary colour is configured. Otherwise it keeps its
     * default colour.
     */
    fun setVerifyProgressVisible(visible: Boolean) {
        if (visible) {
            verifyProgress?.visibility = View.VISIBLE
            val color = SdkUiInitializer.apiLayer?.config?.primaryColor
            if (!color.isNullOrEmpty()) ViewUtils.changeProgressBarColor(verifyProgress, SdkUiInitializer.apiLayer?.config?.primaryColor)
        } else {
            verifyProgress?.visibility = View.GONE
        }
    }

    fun setWalletImage(imageDetails: ImageDetails?) {
        ImageViewUtils.setImage(walletImage, imageDetails)
    }

    /**
     * Null or empty text hides the consent view. Any other text shows it.
     */
    fun setConsentText(text: String?) {
        if (text.isNullOrEmpty()) {
            consentText?.visibility = View.GONE
        } else {
            consentText?.visibility = View.VISIBLE
            consentText?.text = text
        }
    }

    fun setConsentTextColor(color: Int) {
        consentText?.setTextColor(requireContext().getColor(color))
    }

    fun setConsentVisible(visible: Boolean) {
        consentText?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setGpayMessageVisible(visible: Boolean) {
        gpayMessage?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun shakeVerifiedText(shake: Boolean) {
        if (shake) ViewUtils.shakeAnimationInView(verifiedText)
    }

    /**
     * Once the entry is verified, the option is marked selected before the offer is set on it.
     * Fees are then recomputed and the phone is updated. False does nothing.
     */
    fun onEntryVerified(isVerified: Boolean) {
       // Marks the option as selected before setting the offer on it, because updateOfferState and
       // updateOfferAppliedView check that flag. Fees are then recomputed and the phone state is
       // refreshed with false as the second argument.
       if(isVerified){
           InternalConfig.isPaymentOptionSelected = true
            paymentViewModel?.setOfferOption(walletViewModel?.selectedOption, false)
            updateFeeDetails()
            walletViewModel?.updatePhone(phoneInput?.text.toString(), false)
        }
    }

    /**
     * The event is consumed on first read, so a re-delivered event does not open the dialog again.
     */
    fun showOfferDialog(isVisible: Event<Boolean>) {
        if (isVisible.contentIfNotHandled == true) {
            OfferErrorDialog(requireContext()).show(paymentViewModel?.errorOption)
        }
    }

    /**
     * An already handled event counts as false.
     */
    fun onChangeOfferEvent(offerState: Event<Boolean>) {
        paymentViewModel?.showChangeOfferView(offerState.contentIfNotHandled ?: false, false)
    }

    /**
     * When the option has fee combinations and the merchant did not pass an extra charge, fees
     * come from the first convenience-fee entry's base fee and tax. Otherwise a non-zero
     * additional charge is used. With neither, nothing is updated. The amount is the payment
     * amount minus the total instant discount, for example 100 minus 10 gives 90.0. The discount
     * flag follows whether any offer is selected.
     */
    fun updateFeeCharges(selectedOption: PaymentOption?) {
        selectedOption?.let { option ->
            val isMerchantAddedCharge = Utils.isAdditionalChargePassedByMerchant()
            if (option.feeCombinations != null && !isMerchantAddedCharge) {
                option.feeCombinations?.let { feeCombinations ->
                    paymentViewModel?.updateFeeValues(
                        SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()
                            ?.minus(InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0),
                        isDiscountApplied = InternalConfig.selectedOfferInfo != null,
                        gstPercentageValue = option.gstPercentageValue,
                        baseFeeAmount = feeCombinations.convenienceFeeCharges.firstOrNull()?.baseFee,
                        serviceTax = feeCombinations.convenienceFeeCharges.firstOrNull()?.taxAmount
                    )
                }
            } else if (option.additionalCharge != null && option.additionalCharge != 0.0) {
                paymentViewModel?.updateFeeValues(
                    SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()
                        ?.minus(InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0),
                    option.additionalCharge,
                    option.gstValue,
                    option.gstPercentageValue,
                    isDiscountApplied = InternalConfig.selectedOfferInfo != null
                )
            }
        }
    }

    /**
     * The phone text and the settings icon both lead to the same number-change flow.
     */
    fun onVaultPhoneClick(view: View?) {
        paymentViewModel?.changeGlobalVaultPhoneNumber()
    }

    fun onVaultSettingsClick(view: View?) {
        paymentViewModel?.changeGlobalVaultPhoneNumber()
    }

    fun onPrivacyClick(view: View?) {
        ViewUtils.openPrivacyUrl(requireActivity())
    }

    /**
     * Proceeding from the OTM sheet submits without saving.
     */
    fun onOtmProceedClick(view: View?) {
        submitPayment(false)
    }

    fun onRequestHint(request: Boolean) {
        if (request) requestPhoneHint()
    }

    /**
     * Any non-null content counts as an error, even false. The content is consumed once.
     */
    fun showOfferError(offerError: Pair<Event<Boolean>, String>) {
        val isOfferError = offerError.first.contentIfNotHandled != null
        if (isOfferError) {
            // The failure reason is read before the offer is cleared. Clearing first would always
            // show the generic message.
            val errorMessage = InternalConfig.selectedOfferInfo?.failureReason
                ?: requireContext().getString(R.string.payu_offer_not_applicable_on_this)
            InternalConfig.selectedOfferInfo = null
            ViewUtils.showSnackBar(errorMessage, R.drawable.verification, requireActivity(), R.color.payu_color_FCE9E9)
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
