/*
 * Collects the beneficiary bank details for a net banking payment: account number, holder name,
 * IFSC, account type and verification mode. It shows the validation state from a
 * NetBankingViewModel on the form, and on Pay it writes a beneficiary detail into the payment
 * params' SI params before handing the payment state to the API layer. onCreate reads the
 * PaymentModel from the arguments. onCreateView then binds the views, builds both view models,
 * pushes amount details to the activity-scoped PaymentViewModel, fills in and locks fields from
 * NBOptions beneficiary details when present, and subscribes to LiveData. Text, focus and click
 * listeners forward user actions to the view model, which answers through LiveData that drives
 * stroke colors, error texts, the pay button and the two bottom sheets. The sheets are told apart
 * by tag when getInflatedView wires their radio buttons.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.ImageDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.NBOptions
import com.payu.base.models.PayUBeneficiaryDetail
import com.payu.base.models.PayUBeneficiaryVerificationMode
import com.payu.base.models.PaymentModel
import com.payu.commonui.utils.CommonUIViewUtils
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.managers.CFManager
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.NetBankingViewModel
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.ScreenViewModelFactory

/**
 * The fragment is itself the focus, click, text and bottom sheet listener for every input. onClick
 * and onFocusChange dispatch by view id, while afterTextChanged dispatches by whichever input
 * currently has focus, because the one TextWatcher instance cannot see which field changed.
 */
internal class AddNetBankingDetailsFragment : Fragment(), View.OnFocusChangeListener, View.OnClickListener, RoundedCornerBottomSheet.OnBottomSheetListener, TextWatcher {

    /**
     * The offer banner views are filled by updateOfferVisibility from the selected offer info in
     * InternalConfig, and they are shown or hidden as a group through changeOfferOption.
     */
    var offerTitle: TextView? = null
    var offerDetails: TextView? = null
    var removeOfferButton: TextView? = null
    var changeOfferOption: RelativeLayout? = null
    var offerDiscount: TextView? = null
    private var verificationModeInput: EditText? = null
    /**
     * Set in onCreate from the arguments bundle, so it is available when onCreateView passes it to
     * the view model factory and reads it for the amount and the prefill. It stays null if no
     * argument was given.
     */
    private var paymentModel: PaymentModel? = null
    private var accountNumberInput: EditText? = null
    private var accountHolderNameInput: EditText? = null
    private var ifscInput: EditText? = null
    private var ifscErrorText: TextView? = null
    private var retryIfscIcon: ImageView? = null
    private var accountTypeInput: EditText? = null
    private var bankImage: ImageView? = null
    /**
     * Scoped to this fragment. It stays null when the activity was absent or finishing at
     * onCreateView, and then every viewModel?. call below does nothing and no observer is
     * registered.
     */
    private var viewModel: NetBankingViewModel? = null
    /**
     * Taken from the activity's ViewModelProvider, so this instance is the one the host activity
     * holds; the amount details, offer removal and verification-mode lock events go through it.
     */
    private var activityViewModel: PaymentViewModel? = null
    private var payButton: Button? = null
    /**
     * Holds only the most recently shown sheet; dismissBottomSheet acts on this reference.
     */
    private var bottomSheet: RoundedCornerBottomSheet? = null
    /**
     * Text of the chosen account type, from the prefill or from the checked radio button's label;
     * on Pay it is turned into a type by Utils.getAccountType.
     */
    private var accountTypeName: String? = null
    private var consentText: TextView? = null
    private var accountNumberMinLengthError: TextView? = null
    private var accountHolderLayout: View? = null
    private var accountNumberLayout: View? = null
    private var ifscLayout: View? = null
    private var accountTypeLayout: View? = null
    private var ifscProgressBar: ProgressBar? = null
    private var accountNumberLabel: TextView? = null
    private var verificationModeLayout: View? = null
    private var verificationModeGroup: Group? = null
    private var siSummaryTitle: TextView? = null
    private var siSummaryLayout: ConstraintLayout? = null
    /**
     * Id of the radio button last checked in the account type sheet, so the check can be restored
     * when the sheet is inflated again.
     */
    private var selectedAccountTypeId: Int? = null

    companion object {

        const val DEFAULT_CODE = 0
    }

    /**
     * Becomes true once the beneficiary details supplied an account number and an IFSC. From then
     * on updateIfscStrokeColor ignores every stroke update, so the locked IFSC field keeps its look.
     */
    private var prefilledFromDetails = false

    /**
     * OnBottomSheetListener requires these callbacks, and this screen needs no work when a sheet
     * attaches or detaches.
     */
    override fun bottomSheetAttach() {
    }

    override fun bottomSheetDetach() {
    }

    override fun onCreateView(inflater: LayoutInflater, viewGroup: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.add_net_banking_details_layout, viewGroup, false)

        accountNumberInput = view.findViewById(R.id.et_account_number)
        accountHolderNameInput = view.findViewById(R.id.et_account_holder_name)
        ifscInput = view.findViewById(R.id.etIfsc)
        // The filters force upper case and cap the text at 11 characters, so text reaches the view
        // model's IFSC checks upper-cased and no longer than 11 characters.
        ifscInput?.filters = arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(11))
        ifscErrorText = view.findViewById(R.id.tvIfscError)
        retryIfscIcon = view.findViewById(R.id.ivRetryIfscDetails)
        ifscProgressBar = view.findViewById(R.id.pbfetchIfsc)
        accountTypeInput = view.findViewById(R.id.et_account_type)
        bankImage = view.findViewById(R.id.iv_bank_image)
        accountNumberLayout = view.findViewById(R.id.rlAccountNumber)
        payButton = view.findViewById(R.id.btnPay)
        consentText = view.findViewById(R.id.tv_consent_text)
        accountNumberMinLengthError = view.findViewById(R.id.tvAccountNumberMinLengthError)
        accountHolderLayout = view.findViewById(R.id.rlAccountHolderName)
        ifscLayout = view.findViewById(R.id.rlIfsc)
        accountTypeLayout = view.findViewById(R.id.rlAccountType)
        accountNumberLabel = view.findViewById(R.id.tvAccountNumberLabel)
        verificationModeLayout = view.findViewById(R.id.rlVerificationMode)
        verificationModeGroup = view.findViewById(R.id.llVerificationMode)
        verificationModeInput = view.findViewById(R.id.et_verification_mode)

        siSummaryTitle = view.findViewById(R.id.tv_si_summary_title)
        siSummaryLayout = view.findViewById(R.id.tv_si_summary_title_layout)

        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDetails = view.findViewById<TextView?>(R.id.tvOfferDetails)
        removeOfferButton = view.findViewById(R.id.tvRemoveOfferButton)
        changeOfferOption = view.findViewById(R.id.changeOfferOption)
        offerDiscount = view.findViewById(R.id.tvOfferDisc)

        val tpvAccountOptions: ConstraintLayout? = view.findViewById(R.id.tpvAccountOptions)
        // The TPV account options block is hidden on this screen.
        tpvAccountOptions?.visibility = View.GONE

        removeOfferButton?.setOnClickListener(this)
        // Disable view by default
        ViewUtils.disableView(payButton)

        // Only the three free-text fields take focus listeners. Account type and verification mode
        // act as pickers and respond to clicks that open a bottom sheet.
        accountNumberInput?.onFocusChangeListener = this
        accountHolderNameInput?.onFocusChangeListener = this
        ifscInput?.onFocusChangeListener = this
        accountTypeInput?.setOnClickListener(this)
        verificationModeInput?.setOnClickListener(this)
        // All four inputs share one afterTextChanged. A change to a field without focus, such as a
        // setText during prefill, skips the per-field checks and reaches only validateFields.
        accountNumberInput?.addTextChangedListener(this)
        accountHolderNameInput?.addTextChangedListener(this)
        ifscInput?.addTextChangedListener(this)
        accountTypeInput?.addTextChangedListener(this)
        payButton?.setOnClickListener(this)
        retryIfscIcon?.setOnClickListener(this)

        // Update button Bg with a UI color
        ViewUtils.updateBackgroundColor(
            requireContext(),
            payButton,
            SdkUiInitializer.getApiLayer()?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        // Update button text color
        ViewUtils.updateButtonTextColor(
            payButton, SdkUiInitializer.getApiLayer()?.config?.baseTextColor
        )

        // The factory receives the payment model under the "paymentModel" key; the value may be
        // null if no argument was passed in onCreate.
        val params = hashMapOf("paymentModel" to paymentModel)
        // All view model setup, the amount update and the prefill are skipped when the activity is
        // absent, finishing or destroyed. observeViewModel still runs afterwards but finds null
        // view models.
        if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            val factory = ScreenViewModelFactory(requireActivity().application, params)
            viewModel = ViewModelProvider(this, factory)[NetBankingViewModel::class.java]
            // The elvis throw can only fire if activity is null at this point.
            activityViewModel = activity?.run {
                ViewModelProvider(this)[PaymentViewModel::class.java]
            } ?: throw Exception("Invalid Activity")

            val paymentOption = paymentModel?.paymentOption
            val selectedOfferInfo = InternalConfig.getSelectedOfferInfo()
            // For example, an amount of "1000" with a totalInstantDiscount of 50 and no
            // totalDiscountedAmount gives 950.0. When totalDiscountedAmount is set, it is used as
            // it is. Without an API layer or an amount, the result is null.
            val amount =
                // Use the total discounted amount when present, else the amount minus the instant discount
                if (selectedOfferInfo?.totalDiscountedAmount == null) SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDouble()?.minus(
                    InternalConfig.getSelectedOfferInfo()?.totalInstantDiscount ?: 0.0
                ) else InternalConfig.getSelectedOfferInfo()?.totalDiscountedAmount

            val isAdditionalChargePassedByMerchant = Utils.isAdditionalChargePassedByMerchant()
            // Fee combinations come first: they are consolidated into a convenience fee and tax
            // pair, unless the merchant passed the additional charge. Otherwise the option's own
            // additionalCharge and gstValue are sent, but only when both are non-null and
            // non-zero. When neither case matches, this screen sends no amount update.
            if(paymentOption?.feeCombinations != null && !isAdditionalChargePassedByMerchant) {
                // As the named arguments below show, first is used as the convenience fee and
                // second as the tax.
                val consolidatedCfAndTax = CFManager.getCFandTaxAmountFromFeeComb(paymentOption.feeCombinations)
                activityViewModel?.updateCharges(
                    amount,
                    isEnachPayment = Utils.isEnachPayment(paymentModel?.paymentOption?.paymentType),
                    shouldBroadCastCharges = InternalConfig.getSelectedOfferInfo() != null,
                    addedCharge = consolidatedCfAndTax?.first,
                    gst = consolidatedCfAndTax?.second,
                    gstPercentage = paymentOption.gstPercentageValue
                )
            } else if (paymentOption?.additionalCharge != null && paymentOption.additionalCharge != 0.0 &&
                paymentOption.gstValue != null && paymentOption.gstValue != 0.0)
                activityViewModel?.updateCharges(
                    amount,
                    paymentOption.additionalCharge,
                    paymentOption.gstValue,
                    paymentOption.gstPercentageValue,
                    Utils.isEnachPayment(paymentModel?.paymentOption?.paymentType),
                    shouldBroadCastCharges = InternalConfig.getSelectedOfferInfo() != null
                )

            // Records whether the beneficiary details were applied, which decides below whether
            // the account number field gets initial focus.
            var prefillPerformed = false
            (paymentModel?.paymentOption as? NBOptions)?.let { option ->
                val details = option.beneficiaryDetails
                // Prefill happens only when an account number is given. Inside that case the IFSC,
                // name, type and mode are each applied only when present, and every prefilled
                // field is locked with disableEditText.
                if (!details?.beneficiaryAccountNumber.isNullOrEmpty()) {
                    accountNumberInput?.setText(details?.beneficiaryAccountNumber)
                    disableEditText(accountNumberInput)
                    // false is the focus flag, the same parameter onFocusChange passes hasFocus
                    // into, so the view model sees this locked field as unfocused.
                    viewModel?.onAccountNumberChanged(details?.beneficiaryAccountNumber, false)

                    if (!details?.beneficiaryIfsc.isNullOrEmpty()) {
                        prefilledFromDetails = true
                        ifscInput?.setText(details?.beneficiaryIfsc)
                        disableEditText(ifscInput)
                        // The prefill validates with true, whereas typed edits and the retry icon
                        // pass false.
                        viewModel?.validateIfsc(details?.beneficiaryIfsc, true)
                    }
                    if (!details?.beneficiaryName.isNullOrEmpty()) {
                        accountHolderNameInput?.setText(details?.beneficiaryName)
                        disableEditText(accountHolderNameInput)
                        // Validity is set directly here because afterTextChanged computes it only
                        // while the name field has focus. A name of only spaces trims to empty and
                        // counts as invalid.
                        viewModel?.isAccountHolderNameValid =
                            details?.beneficiaryName?.trim()?.isNotEmpty() == true
                    }

                    // Once the account type is locked, its compound drawables are removed so the
                    // field no longer looks like a picker. The name is also stored in
                    // accountTypeName so that Pay uses it.
                    details?.beneficiaryAccountType?.let { accountType ->
                        accountTypeInput?.apply {
                            setText(accountType.typeName)
                            disableEditText(this)
                        }
                        accountTypeName = accountType.typeName
                        viewModel?.setAccountType(accountType.typeName)
                        accountTypeInput?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                    // The prefilled mode is set with false, while picks from the sheet pass true.
                    details?.verificationMode?.let { verificationMode ->
                        viewModel?.setVerificationMode(verificationMode, false)
                        verificationModeInput?.apply { disableEditText(this) }
                        verificationModeInput?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                    }
                    // One call after all prefilled values are in place recomputes the overall form
                    // state.
                    viewModel?.validateFields()
                    prefillPerformed = true
                }
            }
            // Without a prefill, the user starts on the account number field and the view model is
            // told that it has focus.
            if (!prefillPerformed) {
                accountNumberInput?.requestFocus()
                viewModel?.setAccountNumberFocused(true)
            }
        }

        // The observers are bound to viewLifecycleOwner, so they stop when this view is destroyed
        // and are registered afresh on the next onCreateView.
        observeViewModel()

        return view
    }

    /**
     * Blocks input and focus and dims the field to half opacity. It is used for prefilled fields
     * and when the activity view model sends a lock event for the verification mode.
     */
    private fun disableEditText(editText: EditText?) {
        editText?.apply {
            isEnabled = false
            isFocusable = false
            isFocusableInTouchMode = false
            alpha = 0.5f
        }
    }

    /**
     * onCreate runs before onCreateView, so paymentModel is set before the view models are built
     * from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let { bundle ->
            paymentModel = bundle.getParcelable("paymentModel")
        }
    }

    /**
     * Each LiveData feeds one render method below: the view model decides the state and this
     * fragment only draws it. lockVerificationMode comes from the activity view model, not this
     * fragment's own.
     */
    private fun observeViewModel() {
        viewModel?.enablePayButton?.observe(viewLifecycleOwner) { updatePayButtonState(it) }
        viewModel?.showKeyboard?.observe(viewLifecycleOwner) { toggleKeyboard(it) }
        viewModel?.consentTextVisible?.observe(viewLifecycleOwner) { setConsentTextVisibility(it) }
        viewModel?.verificationModeSheetLayout?.observe(viewLifecycleOwner) { layoutId ->
            showVerificationModeSheet(layoutId)
        }
        viewModel?.accountTypeSheetLayout?.observe(viewLifecycleOwner) { layoutId ->
            showAccountTypeSheet(layoutId)
        }
        viewModel?.ifscInfoText?.observe(viewLifecycleOwner) { setIfscErrorText(it) }
        viewModel?.closeBottomSheet?.observe(viewLifecycleOwner) { dismiss ->
            dismissBottomSheet(dismiss)
        }
        viewModel?.bankImageDetails?.observe(viewLifecycleOwner) { imageDetails ->
            setBankImage(imageDetails)
        }
        viewModel?.accountNumberStrokeColor?.observe(viewLifecycleOwner) { updateAccountNumberStrokeColor(it) }
        viewModel?.accountHolderStrokeColor?.observe(viewLifecycleOwner) { updateHolderStrokeColor(it) }
        viewModel?.ifscStrokeColor?.observe(viewLifecycleOwner) { updateIfscStrokeColor(it) }
        viewModel?.verificationModeStrokeColor?.observe(viewLifecycleOwner) { updateVerificationStrokeColor(it) }
        viewModel?.accountTypeStrokeColor?.observe(viewLifecycleOwner) { updateAccountTypeStrokeColor(it) }
        viewModel?.accountNumberLabelText?.observe(viewLifecycleOwner) { setAccountNumberLabel(it) }
        viewModel?.showOfferView?.observe(viewLifecycleOwner) { updateOfferVisibility(it) }
        activityViewModel?.offerAppliedLiveData?.observe(viewLifecycleOwner) { updateOfferVisibility(it) }
        viewModel?.ifscError?.observe(viewLifecycleOwner) { setIfscErrorMessage(it) }
        viewModel?.ifscProgressVisible?.observe(viewLifecycleOwner) { setIfscProgressVisibility(it) }
        viewModel?.showAccountNumberMinLengthError?.observe(viewLifecycleOwner) { setMinLengthErrorVisibility(it) }
        viewModel?.siSummaryText?.observe(viewLifecycleOwner) { setSiSummaryTitle(it) }
        viewModel?.showRetryIfsc?.observe(viewLifecycleOwner) { setRetryIconVisibility(it) }
        viewModel?.verificationModeText?.observe(viewLifecycleOwner) { setVerificationModeText(it) }
        viewModel?.verificationModeVisible?.observe(viewLifecycleOwner) { setVerificationGroupVisibility(it) }
        activityViewModel?.lockVerificationMode?.observe(viewLifecycleOwner) { handleFieldLockEvent(it) }
    }

    /**
     * The tag must match the string getInflatedView compares against; a sheet with any other tag
     * is handled as the account type sheet. A sheet opens only while the activity is alive.
     */
    private fun showVerificationModeSheet(layoutId: Int) {
        if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            bottomSheet = RoundedCornerBottomSheet.newInstance(layoutId)
            bottomSheet?.show(
                requireActivity().supportFragmentManager,
                "VerificationMode_Bottom_Sheet_Tag"
            )
            bottomSheet?.setListener(this@AddNetBankingDetailsFragment)
        }
    }

    /**
     * These three handle radio clicks in the verification sheet. They pass true, marking the mode
     * as chosen by the user, unlike the prefill, which passes false.
     */
    private fun selectNetBankingMode(view: View) {
        viewModel?.setVerificationMode(PayUBeneficiaryVerificationMode.NET_BANKING, true)
    }

    private fun selectDebitCardMode(view: View) {
        viewModel?.setVerificationMode(PayUBeneficiaryVerificationMode.DEBIT_CARD, true)
    }

    private fun selectAadhaarMode(view: View) {
        viewModel?.setVerificationMode(PayUBeneficiaryVerificationMode.AADHAAR, true)
    }

    private fun setVerificationModeText(text: String?) {
        verificationModeInput?.setText(text)
    }

    /**
     * A null value is treated like false and hides the group; the min-length and consent setters
     * below follow the same rule.
     */
    private fun setVerificationGroupVisibility(visible: Boolean?) {
        val group = verificationModeGroup
        if (visible == true) {
            group?.visibility = View.VISIBLE
        } else {
            group?.visibility = View.GONE
        }
    }

    private fun setBankImage(details: ImageDetails) {
        ImageViewUtils.setImage(bankImage, details)
    }

    /**
     * The tag differs from the verification sheet's, which sends this sheet to the account type
     * branch of getInflatedView.
     */
    private fun showAccountTypeSheet(layoutId: Int) {
        if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            bottomSheet = RoundedCornerBottomSheet.newInstance(layoutId)
            bottomSheet?.show(
                requireActivity().supportFragmentManager,
                "AccountType_Bottom_Sheet_Tag"
            )
            bottomSheet?.setListener(this@AddNetBankingDetailsFragment)
        }
    }

    private fun setMinLengthErrorVisibility(isVisible: Boolean?) {
        val textView = accountNumberMinLengthError
        if (isVisible == true) {
            textView?.visibility = View.VISIBLE
        } else {
            textView?.visibility = View.GONE
        }
    }

    /**
     * Only true dismisses the sheet; false or null leave it open.
     */
    private fun dismissBottomSheet(shouldDismiss: Boolean?) {
        if (shouldDismiss == true) {
            bottomSheet?.dismiss()
        }
    }

    private fun setConsentTextVisibility(isVisible: Boolean?) {
        val textView = consentText
        if (isVisible == true) {
            textView?.visibility = View.VISIBLE
        } else {
            textView?.visibility = View.GONE
        }
    }

    /**
     * A String value, whatever its text, means the configured primary color, with
     * one_payu_colorPrimary as fallback. Any other value is cast to an Int color resource.
     * onFocusChange sends the primary color string when focus arrives and resource ids otherwise.
     */
    private fun updateIfscStrokeColor(color: Any?) {
        if (prefilledFromDetails) return
        if (color is String) {
            ViewUtils.updateStrokeColor(
                requireActivity(),
                ifscLayout,
                SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
        } else {
            ViewUtils.updateStrokeColor(requireContext(), ifscLayout, color as Int)
        }
    }

    /**
     * Uses the same String-or-Int rule as the IFSC version, but without the prefill guard, so a
     * prefilled name still changes color.
     */
    private fun updateHolderStrokeColor(color: Any?) {
        if (color is String) {
            ViewUtils.updateStrokeColor(
                requireActivity(),
                accountHolderLayout,
                SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
        } else {
            ViewUtils.updateStrokeColor(requireContext(), accountHolderLayout, color as Int)
        }
    }

    private fun updateVerificationStrokeColor(color: Any?) {
        if (color is String) {
            ViewUtils.updateStrokeColor(
                requireActivity(),
                verificationModeLayout,
                SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
        } else {
            ViewUtils.updateStrokeColor(requireContext(), verificationModeLayout, color as Int)
        }
    }

    private fun updateAccountTypeStrokeColor(color: Any?) {
        if (color is String) {
            ViewUtils.updateStrokeColor(
                requireActivity(),
                accountTypeLayout,
                SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
        } else {
            ViewUtils.updateStrokeColor(requireContext(), accountTypeLayout, color as Int)
        }
    }

    private fun updateAccountNumberStrokeColor(color: Any?) {
        if (color is String) {
            ViewUtils.updateStrokeColor(
                requireActivity(),
                accountNumberLayout,
                SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
        } else {
            ViewUtils.updateStrokeColor(requireContext(), accountNumberLayout, color as Int)
        }
    }

    /**
     * null is treated like false and hides the keyboard.
     */
    private fun toggleKeyboard(show: Boolean?) {
        if (show == true) {
            ViewUtils.showSoftKeyboard(requireActivity())
        } else {
            ViewUtils.hideSoftKeyboard(requireActivity())
        }
    }

    /**
     * The spinner is recolored only when a primary color is configured; otherwise it keeps its
     * default tint.
     */
    private fun setIfscProgressVisibility(visible: Boolean) {
        val progressBar = ifscProgressBar

        if (visible) {
            progressBar?.visibility = View.VISIBLE
            if (SdkUiInitializer.getApiLayer()?.config?.primaryColor?.isNotEmpty() == true) {
                ViewUtils.changeProgressBarColor(
                    ifscProgressBar, SdkUiInitializer.getApiLayer()?.config?.primaryColor
                )
            }
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * Shows the info text from ifscInfoText tinted with the primary color, or payu_color_0065ff as
     * fallback. The view is made visible even when the text is null or empty.
     */
    private fun setIfscErrorText(errorText: String?) {
        ifscErrorText?.text = errorText
        ViewUtils.updateTextColor(
            requireContext(), ifscErrorText, SdkUiInitializer.getApiLayer()?.config?.primaryColor,
            R.color.payu_color_0065ff
        )
        ifscErrorText?.visibility = View.VISIBLE
    }

    /**
     * This shares its TextView with the info text, so whichever LiveData fires last decides what
     * is shown. A null message hides the view, and with it any info text it held.
     */
    private fun setIfscErrorMessage(message: String?) {
        val textView = ifscErrorText
        if (message != null) {
            textView?.text = message
            textView?.setTextColor(requireContext().getColor(R.color.payu_color_de350b))
            textView?.visibility = View.VISIBLE
        } else {
            textView?.visibility = View.GONE
        }
    }

    /**
     * A null from getContentIfNotHandled leaves the icon as it was; only a Boolean result changes
     * its visibility.
     */
    private fun setRetryIconVisibility(event: Event<Boolean>) {
        val shouldShow = event.getContentIfNotHandled()
        if (shouldShow != null) {
            retryIfscIcon?.visibility = if (shouldShow) View.VISIBLE else View.GONE
        }
    }

    /**
     * This only ever shows the layout. A null or empty title leaves both the layout and its text
     * as they were.
     */
    private fun setSiSummaryTitle(title: String?) {
        if (title.isNullOrEmpty()) return
        siSummaryLayout?.visibility = View.VISIBLE
        siSummaryTitle?.text = title
    }

    /**
     * The label text is replaced by whatever accountNumberLabelText emits.
     */
    private fun setAccountNumberLabel(label: String?) {
        accountNumberLabel?.text = label
    }

    /**
     * This can only lock the field. A false or already handled event changes nothing, and nothing
     * here unlocks the field again.
     */
    private fun handleFieldLockEvent(event: Event<Boolean>) {
        val isLock = event.getContentIfNotHandled()
        if (isLock == true) {
            disableEditText(verificationModeInput)
        }
    }

    private fun updatePayButtonState(isEnabled: Boolean) {
        if (isEnabled) {
            ViewUtils.enableView(payButton)
        } else {
            ViewUtils.disableView(payButton)
        }
    }

    /**
     * Counts the distinct offerKey values across offerMap's entries. Two entries sharing key "A"
     * count as 1, which shows the title and description of the map's first entry. Keys "A" and "B"
     * give 2: the title becomes the applied-count string and the discount line is hidden. With no
     * keys, the banner is hidden.
     */
    private fun updateOfferVisibility(show: Boolean?) {
        if (show == true) {
            changeOfferOption?.visibility = View.VISIBLE

            val uniqueKeys = mutableSetOf<String>()
            InternalConfig.getSelectedOfferInfo()?.offerMap?.values?.forEach { it ->
                it.offerKey?.let { offerKey -> uniqueKeys.add(offerKey) }
            }
            val offerCount = uniqueKeys.size

            when {
                offerCount > 1 -> {
                    offerTitle?.text =
                        requireContext().getString(R.string.payu_offer_applied_text, offerCount.toString())
                    offerDiscount?.visibility = View.GONE
                }
                offerCount == 1 -> {
                    // The map is not empty here, because at least one of its entries supplied an
                    // offerKey.
                    val key = InternalConfig.getSelectedOfferInfo()?.offerMap?.keys?.first()
                    offerTitle?.text = InternalConfig.getSelectedOfferInfo()?.offerMap?.get(key)?.title
                    offerDiscount?.visibility = View.VISIBLE
                    offerDiscount?.text = InternalConfig.getSelectedOfferInfo()?.offerMap?.get(key)?.description
                }

                else -> {
                    changeOfferOption?.visibility = View.GONE
                }
            }
            // Show tvOfferDetails if selected offer is an SKU Offer
            if (InternalConfig.getSelectedOfferInfo()?.isSkuOffer == true) {
                offerDetails?.visibility = View.VISIBLE
            } else {
                offerDetails?.visibility = View.GONE
            }
        } else {
            changeOfferOption?.visibility = View.GONE
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Opening a picker first moves focus to its layout and hides the keyboard, then sets
            // the sheet layout LiveData, whose observer shows the sheet.
            R.id.et_account_type -> {
                accountTypeLayout?.requestFocus()
                viewModel?.showKeyboard?.value = false
                viewModel?.accountTypeSheetLayout?.value = R.layout.account_type_bottom_sheet_layout
            }

            R.id.et_verification_mode -> {
                verificationModeLayout?.requestFocus()
                viewModel?.showKeyboard?.value = false
                viewModel?.verificationModeSheetLayout?.value = R.layout.mode_of_verification_type_bottom_sheet_layout
            }

            // With no connection, the network receiver is registered, a snackbar is shown and the
            // click ends without writing anything to the payment params.
            R.id.btnPay -> {
                if (!ViewUtils.isInternetAvailable(requireContext())) {
                    NetworkManager.registerReceiver(requireContext().applicationContext)
                    ViewUtils.showSnackBar(
                        resources.getString(R.string.payu_no_internet_connection),
                        R.drawable.payu_no_internet,
                        activity
                    )
                    return
                }
                ViewUtils.dismissSnackBar()
                // Screen protection is switched off before the payment goes ahead, the same state
                // onDetach leaves behind.
                CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
                val viewModel = viewModel ?: return
                // The fallbacks apply only if a view or its text is null. All three values are
                // trimmed before they are stored.
                val accountHolderName = accountHolderNameInput?.text?.toString() ?: "null"
                val accountNumber = accountNumberInput?.text?.toString() ?: "null"
                val ifsc = ifscInput?.text?.toString() ?: "null"
                Utils.getAccountType(accountTypeName).let { type ->
                    SdkUiInitializer.getApiLayer()?.payUPaymentParams?.payUSIParams?.apply {
                        beneficiaryDetail = PayUBeneficiaryDetail.Builder()
                            .setBeneficiaryName(accountHolderName.trim())
                            .setBeneficiaryAccountNumber(accountNumber.trim())
                            .setBeneficiaryIfsc(ifsc.trim())
                            .setBeneficiaryAccountType(type)
                            .setVerificationMode(viewModel.selectedVerificationMode)
                            .build()
                    }
                }
                // An empty mode name is logged when no verification mode is selected.
                AnalyticsUtils.logMakePaymentEvent(
                    viewModel.app,
                    viewModel.paymentOption,
                    viewModel.selectedVerificationMode?.modeName ?: ""
                )
                // Hands the API layer a payment model built from the view model's option and flow
                // state, together with a toolbar built from the option's additional charge and
                // payment type.
                SdkUiInitializer.getApiLayer()?.updatePaymentState(
                    Utils.getPaymentModel(viewModel.paymentOption, viewModel.paymentFlowState),
                    ViewUtils.getToolbar(
                        viewModel.app,
                        viewModel.paymentOption?.additionalCharge,
                        viewModel.paymentOption?.paymentType
                    )
                )
            }

            R.id.ivRetryIfscDetails -> {
                // Re-validates the IFSC as it stands now, with the same false flag that typed
                // edits use.
                viewModel?.validateIfsc(ifscInput?.text.toString(), false)
            }

            R.id.tvRemoveOfferButton -> {
                // Clears the user's offer and the applied one; the banner follows offerAppliedLiveData.
                InternalConfig.userSelectedOfferInfo = null
                activityViewModel?.showChangeOfferView(false)
                activityViewModel?.resetOfferSelection()
            }
        }
    }

    /**
     * The account type name is the label text of the checked radio button. The id is kept for
     * restoring the check later, the name is echoed into the field, and closeBottomSheet closes
     * the sheet through its observer.
     */
    private fun onAccountTypeSelected(group: RadioGroup?, checkedId: Int) {
        selectedAccountTypeId = checkedId
        val checkedRadioButton = group?.findViewById<RadioButton>(checkedId)
        accountTypeName = checkedRadioButton?.text?.toString()
        viewModel?.setAccountType(accountTypeName)
        accountTypeInput?.setText(accountTypeName)
        viewModel?.closeBottomSheet?.value = true
    }

    /**
     * Called with the sheet's inflated view. It tells the sheets apart by tag, marks in the view
     * model which picker is active, and wires the sheet's radio buttons and close icon.
     */
    override fun getInflatedView(view: View?, bottomSheet: RoundedCornerBottomSheet?) {
        val isVerificationSheet = bottomSheet?.tag == "VerificationMode_Bottom_Sheet_Tag"

        if (isVerificationSheet) {
            viewModel?.setAccountTypeSelected(false)
            viewModel?.setVerificationModeSelected(true)
            val netBanking = view?.findViewById<RadioButton>(R.id.rb_net_banking)
            val debitCard = view?.findViewById<RadioButton>(R.id.rb_debit_card)
            val aadhaar = view?.findViewById<RadioButton>(R.id.rb_aadhaar)

            val rlNetBanking = view?.findViewById<RelativeLayout>(R.id.rl_net_banking)
            val rlDebitCard = view?.findViewById<RelativeLayout>(R.id.rl_debit_card)
            val rlAadhaar = view?.findViewById<RelativeLayout>(R.id.rl_aadhaar)

            // Each option row is visible only if the view model's allowed verificationModes
            // contains that mode.
            rlNetBanking!!.visibility =
                if (viewModel?.verificationModes?.contains(PayUBeneficiaryVerificationMode.NET_BANKING) == true) View.VISIBLE else View.GONE
            rlDebitCard!!.visibility =
                if (viewModel?.verificationModes?.contains(PayUBeneficiaryVerificationMode.DEBIT_CARD) == true) View.VISIBLE else View.GONE
            rlAadhaar!!.visibility =
                if (viewModel?.verificationModes?.contains(PayUBeneficiaryVerificationMode.AADHAAR) == true) View.VISIBLE else View.GONE

            // Reflects the current selection so that a reopened sheet shows it checked. With no
            // selection, the radios keep their layout defaults.
            if (viewModel?.selectedVerificationMode != null) {
                when (viewModel?.selectedVerificationMode) {
                    PayUBeneficiaryVerificationMode.NET_BANKING -> {
                        netBanking?.isChecked = true
                        debitCard?.isChecked = false
                        aadhaar?.isChecked = false
                    }

                    PayUBeneficiaryVerificationMode.DEBIT_CARD -> {
                        netBanking?.isChecked = false
                        debitCard?.isChecked = true
                        aadhaar?.isChecked = false
                    }

                    PayUBeneficiaryVerificationMode.AADHAAR -> {
                        netBanking?.isChecked = false
                        debitCard?.isChecked = false
                        aadhaar?.isChecked = true
                    }

                    else -> {
                        netBanking?.isChecked = false
                        debitCard?.isChecked = false
                        aadhaar?.isChecked = true
                    }
                }
            }

            // Selection is driven by click listeners, so the programmatic isChecked calls above do
            // not set the mode.
            netBanking?.setOnClickListener { selectNetBankingMode(it ?: return@setOnClickListener) }
            debitCard?.setOnClickListener { selectDebitCardMode(it ?: return@setOnClickListener) }
            aadhaar?.setOnClickListener { selectAadhaarMode(it ?: return@setOnClickListener) }
        } else {
            viewModel?.setVerificationModeSelected(false)
            viewModel?.setAccountTypeSelected(true)

            // The previous check is restored before the change listener is attached, so reopening
            // the sheet does not run onAccountTypeSelected again and close the sheet.
            if (selectedAccountTypeId != null) {
                view?.findViewById<RadioGroup?>(R.id.rg_account_type)?.check(selectedAccountTypeId ?: return)
            }

            view?.findViewById<RadioGroup?>(R.id.rg_account_type)
                ?.setOnCheckedChangeListener { group, checkedId ->
                    onAccountTypeSelected(group, checkedId)
                }
        }

        // The close icon dismisses either sheet through the closeBottomSheet LiveData.
        view?.findViewById<ImageView?>(R.id.ivCloseIcon)?.setOnClickListener {
            viewModel?.closeBottomSheet?.value = true
        }
    }

    /**
     * Keeps the soft keyboard hidden once a sheet closes.
     */
    override fun handleBottomSheetClose() {
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
    }

    /**
     * Only the field that has focus is re-checked, and validateFields runs after every change. For
     * example, typing a single space into the holder name makes isAccountHolderNameValid false,
     * because the trimmed text is empty.
     */
    override fun afterTextChanged(editable: Editable?) {
        if (accountNumberInput?.hasFocus() == true) {
            viewModel?.onAccountNumberChanged(
                accountNumberInput?.text?.toString(), accountNumberInput?.hasFocus() == true
            )
        } else if (ifscInput?.hasFocus() == true) {
            viewModel?.validateIfsc(
                ifscInput?.text.toString(), false
            )
        } else if (accountHolderNameInput?.hasFocus() == true) {
            viewModel?.let {
                it.isAccountHolderNameValid = accountHolderNameInput?.text?.toString()?.isNotEmpty() == true && accountHolderNameInput?.text?.trim()
                    .toString().isNotEmpty()
            }
        }
        viewModel?.validateFields()
    }

    /**
     * Every focus change on a text field first clears both picker-selected flags.
     */
    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        viewModel?.setAccountTypeSelected(false)
        viewModel?.setVerificationModeSelected(false)
        when (view?.id) {
            R.id.et_account_number -> {
                viewModel?.setAccountNumberFocused(hasFocus)
                viewModel?.onAccountNumberChanged(accountNumberInput?.text?.toString(), hasFocus)
            }

            R.id.etIfsc -> {
                if (hasFocus) {
                    // On gaining focus, an invalid IFSC has its error cleared and the stroke takes
                    // the primary color, sent as a String so that updateIfscStrokeColor picks the
                    // configured color. On losing focus, an invalid IFSC shows
                    // payu_invalid_ifsc_code with the error stroke, while a valid one gets the
                    // neutral stroke.
                    if (viewModel?.isIfscValid == false) viewModel?.ifscError?.value = null
                    if (SdkUiInitializer.getApiLayer()?.config?.primaryColor?.isNotEmpty() == true) {
                        viewModel?.ifscStrokeColor?.value =
                            SdkUiInitializer.getApiLayer()?.config?.primaryColor
                    } else {
                        viewModel?.ifscStrokeColor?.value = R.color.one_payu_colorPrimary
                    }
                } else {
                    if (viewModel?.isIfscValid == true) {
                        viewModel?.ifscStrokeColor?.value = R.color.payu_color_338f9dbd
                    } else {
                        viewModel?.ifscError?.value = viewModel?.app?.getString(R.string.payu_invalid_ifsc_code)
                        viewModel?.ifscStrokeColor?.value = R.color.payu_color_de350b
                    }
                }
            }

            // The keyboard follows focus. When focus leaves, the stroke shows the validity that
            // afterTextChanged last computed for the name.
            R.id.et_account_holder_name -> viewModel?.let {
                it.showKeyboard.value = hasFocus
                if (hasFocus) {
                    if (SdkUiInitializer.getApiLayer()?.config?.primaryColor?.isNotEmpty() == true) {
                        viewModel?.accountHolderStrokeColor?.value =
                            SdkUiInitializer.getApiLayer()?.config?.primaryColor
                    } else {
                        viewModel?.accountHolderStrokeColor?.value = R.color.one_payu_colorPrimary
                    }
                } else {
                    if (it.isAccountHolderNameValid) {
                        viewModel?.accountHolderStrokeColor?.value = R.color.payu_color_338f9dbd
                    } else {
                        viewModel?.accountHolderStrokeColor?.value = R.color.payu_color_de350b
                    }
                }
            }
        }
    }

    /**
     * Applies screen protection when the configuration asks for a protected screen, and turns it
     * off when there is no API layer or config.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        CommonUIViewUtils.updateLayoutSecurity(
            requireActivity(), SdkUiInitializer.getApiLayer()?.config?.isProtectedScreen(
                requireActivity().applicationContext
            ) ?: false
        )
    }

    /**
     * Screen protection is always turned off when the fragment leaves its activity.
     */
    override fun onDetach() {
        super.onDetach()
        CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
    }
}
