/*
 * Runs the EMI tenure step of card checkout: it picks one of several card, mobile and PAN layouts
 * from the PaymentState in its arguments, then attaches field handler objects to a
 * CardViewModelImpl scoped to this fragment and to a PaymentViewModel shared with the activity.
 * Data flows from view-model LiveData into the observers registered in observeViewModel, which
 * show or hide summaries, the pay button, the overlay and bottom sheets. Taps flow back through
 * onClick and onCheckedChanged into view-model calls such as makePayment. The tenure list and the
 * save-card nudge appear in a RoundedCornerBottomSheet, whose content is bound in getInflatedView.
 * Screen protection is turned on at attach and off at detach or once a payment starts.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.commonui.utils.CommonUIViewUtils
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.EmiTenuresAdapter
import com.payu.ui.model.managers.CFManager
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.ImageViewUtils
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.FormattingTextWatcher
import com.payu.ui.view.customViews.OfferErrorDialog
import com.payu.ui.view.fragments.handlers.BottomSheetLifecycleListener
import com.payu.ui.view.fragments.handlers.CardFormHandler
import com.payu.ui.view.fragments.handlers.CardNumberHandler
import com.payu.ui.view.fragments.handlers.ExpiryCvvHandler
import com.payu.ui.view.fragments.handlers.MobileVerifyHandler
import com.payu.ui.view.fragments.handlers.OfferViewHandler
import com.payu.ui.view.fragments.handlers.PanInputHandler
import com.payu.ui.view.fragments.handlers.VerifyErrorHandler
import com.payu.ui.viewmodel.CardViewModelImpl
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.ScreenViewModelFactory

/**
 * The fragment is its own click, checked-change and bottom-sheet listener, so every tap and every
 * sheet callback arrives at this one instance and reads the same view fields.
 */
class EmiTenureFragment : Fragment(), View.OnClickListener, BottomSheetLifecycleListener,
    RoundedCornerBottomSheet.OnBottomSheetListener,
    CompoundButton.OnCheckedChangeListener {

    /**
     * Created the first time a tenure sheet is bound and reused after that; later bindings only
     * swap its list through setList.
     */
    private var emiTenuresAdapter: EmiTenuresAdapter? = null

    /**
     * Read from the arguments in onCreate. It picks both the layout and the set of handlers; any
     * state without a layout inflates nothing.
     */
    private var paymentState: PaymentState? = null
    /**
     * Taken from the activity's ViewModelProvider, so it is the same instance every fragment of
     * that activity sees.
     */
    var paymentViewModel: PaymentViewModel? = null
    /**
     * Holds only the most recently shown sheet. Each bottomSheetLayoutId emission replaces it, and
     * every dismissal goes through this reference.
     */
    private var bottomSheet: RoundedCornerBottomSheet? = null

    /**
     * Only the handlers that match paymentState are created in onCreateView; the rest stay null,
     * and every later call on them uses ?. so it is skipped. cardFormHandler and offerViewHandler
     * are the exceptions and are always built in onCreate.
     */
    private var cardFormHandler: CardFormHandler? = null
    private var cardNumberHandler: CardNumberHandler? = null
    private var expiryCvvHandler: ExpiryCvvHandler? = null
    private var mobileVerifyHandler: MobileVerifyHandler? = null
    private var offerViewHandler: OfferViewHandler? = null
    private var verifyErrorHandler: VerifyErrorHandler? = null
    private var panInputHandler: PanInputHandler? = null
    /**
     * Scoped to this fragment and built by the factory from emiList and paymentState, so both must
     * be read from the arguments before onCreateView.
     */
    var cardViewModel: CardViewModelImpl? = null
    private var saveCardSwitch: CheckBox? = null
    private var saveCardNudgePayNow: Button? = null
    private var continueWithoutSaving: TextView? = null
    private var payButton: Button? = null
    private var emiSummary: ConstraintLayout? = null
    private var emiSummaryProcessingFee: ConstraintLayout? = null
    private var emiSummaryTitle: TextView? = null
    private var emiSummaryProcessingFeeTitle: TextView? = null
    private var addCardLayout: ConstraintLayout? = null
    private var scrollView: NestedScrollView? = null
    private var transparentView: View? = null
    private var savedCardNudge: ImageView? = null
    private var switchSaveCardLayout: ConstraintLayout? = null
    private var footerEmiName: TextView? = null
    private var emiIcon: ImageView? = null
    private var siSummaryTitle: TextView? = null
    private var siSummaryTitleLayout: RelativeLayout? = null
    private var globalVaultView: View? = null

    /**
     * Starts empty and is replaced by the argument list, which can be null if the key is missing.
     * Each emiTenureList emission then rebuilds it with cloned items, and offer filtering narrows
     * or restores it. The tenure sheet always shows whatever this field holds when it binds.
     */
    private var emiList: ArrayList<PaymentOption>? = arrayListOf()
    /**
     * Takes a copy of the reference to the list as it was just before offer filtering, so the full
     * set of tenures can be restored once the offer no longer applies.
     */
    private var unfilteredEmiList: ArrayList<PaymentOption>? = arrayListOf()

    /**
     * Returned by attachViewTreeListener when the overlay is shown and kept so that
     * removeViewTreeListener can detach the same listener when the overlay hides.
     */
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? =
        null
    /**
     * The latest tenure published by selectedTenure. It supplies the GST, additional charge and
     * revised principal for the EMI summary, and it stays null until a tenure has been chosen.
     */
    private var selectedEmiOption: EMIOption? = null
    /**
     * Mirrors the card view model's isSaveCardNudgeInfo. True means the nudge sheet was opened
     * from the info icon, so its main button only closes the sheet; false means it was opened from
     * Pay and its buttons go on to pay.
     */
    private var isSaveCardNudgeInfo: Boolean = false

    /**
     * The comparison with true means a missing API layer, a missing config or a null answer all
     * leave the protection off.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        CommonUIViewUtils.updateLayoutSecurity(
            requireActivity(),
            SdkUiInitializer.getApiLayer()?.config?.isProtectedScreen(
                requireActivity().applicationContext
            ) == true
        )
    }

    /**
     * The handlers that need no view model are made here, and the arguments are read here so that
     * onCreateView can pass them to the view-model factory. The safe cast gives a null state when
     * the value is absent or of another type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cardFormHandler = CardFormHandler(requireActivity())
        offerViewHandler = OfferViewHandler(this)
        arguments?.let {
            emiList = it.getParcelableArrayList("emiList")
            paymentState = it.get("paymentState") as? PaymentState
        }
    }

    /**
     * Returns null when paymentState has no matching layout. In that case no view fields are set,
     * but the observers are still registered, which is why they reach every view through ?. calls.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val fragmentActivity = activity ?: throw IllegalStateException("Invalid Activity")
        // Scoped to the activity, so offer and vault state set elsewhere in the activity is
        // visible here.
        paymentViewModel = ViewModelProvider(fragmentActivity)[PaymentViewModel::class.java]
        // Scoped to this fragment. The factory receives emiList and paymentState in a map keyed by
        // those two names.
        cardViewModel = ViewModelProvider(
            this,
            ScreenViewModelFactory(requireActivity().application, hashMapOf(Pair("emiList",
                emiList),Pair("paymentState",paymentState)))
        )[CardViewModelImpl::class.java]
        // Each supported state has its own layout. For example, CARD_PAN_V2 inflates the mobile
        // and PAN tenure layout, and any other state yields null.
        val layoutResId = when (paymentState) {
            PaymentState.CARD_THREE_DS1 -> {
                R.layout.fragment_card_tenure
            }

            PaymentState.CARD_PAN_V1 -> {
                R.layout.fragment_cardnum_mobile_tenure
            }

            PaymentState.CARD_NUMBER_VAULT_MOBILE_V1 -> {
                R.layout.fragment_card_mobile_tenure
            }

            PaymentState.CARD_PAN_V2 -> {
                R.layout.fragment_mobile_pan_tenure
            }

            PaymentState.CARD_PAN_THREE_DS1_V1 -> {
                R.layout.fragment_cardnum_tenure
            }

            else -> null
        }
        // Inflation happens only when a layout was chosen. Each branch then creates the handlers
        // whose fields exist in that layout and binds them to the inflated view.
        val fragmentView = layoutResId?.let {
            val view = inflater.inflate(it, container, false)
            when (paymentState) {
                // Card number plus expiry and CVV entry.
                PaymentState.CARD_THREE_DS1 -> {
                    cardNumberHandler = cardViewModel?.let { viewModel ->
                        CardNumberHandler(viewModel)
                    }
                    cardNumberHandler?.bindViews(view, false)
                    expiryCvvHandler = cardViewModel?.let { viewModel ->
                        ExpiryCvvHandler(viewModel)
                    }
                    expiryCvvHandler?.bindViews(view)
                }
                // Card number, mobile verification and a verify-error banner.
                PaymentState.CARD_PAN_V1 -> {
                    cardNumberHandler = cardViewModel?.let { viewModel ->
                        CardNumberHandler(viewModel)
                    }
                    cardNumberHandler?.bindViews(view, false)
                    mobileVerifyHandler = cardViewModel?.let { viewModel ->
                        MobileVerifyHandler(viewModel)
                    }
                    mobileVerifyHandler?.bindViews(view)

                    // The error handler gets its text and layout views directly and observes the
                    // view lifecycle; onDestroyView clears its owner again.
                    verifyErrorHandler = cardViewModel?.let { viewModel ->
                        VerifyErrorHandler(viewModel).apply {
                            errorText = view.findViewById(R.id.tvVerifyError)
                            errorLayout = view.findViewById(R.id.layoutVerifyError)
                            observe(viewLifecycleOwner)
                        }
                    }
                }

                // Card number, verify error, mobile verification and expiry and CVV together, the
                // fullest set of fields.
                PaymentState.CARD_NUMBER_VAULT_MOBILE_V1 -> {
                    cardNumberHandler = cardViewModel?.let { viewModel ->
                        CardNumberHandler(viewModel)
                    }
                    cardNumberHandler?.bindViews(view, false)

                    verifyErrorHandler = cardViewModel?.let { viewModel ->
                        VerifyErrorHandler(viewModel).apply {
                            errorText = view.findViewById(R.id.tvVerifyError)
                            errorLayout = view.findViewById(R.id.layoutVerifyError)
                            observe(viewLifecycleOwner)
                        }
                    }

                    mobileVerifyHandler = cardViewModel?.let { viewModel ->
                        MobileVerifyHandler(viewModel)
                    }

                    mobileVerifyHandler?.bindViews(view)

                    expiryCvvHandler = cardViewModel?.let { viewModel ->
                        ExpiryCvvHandler(viewModel)
                    }
                    expiryCvvHandler?.bindViews(view)
                }

                // This state has no card number handler; it takes PAN input next to mobile
                // verification.
                PaymentState.CARD_PAN_V2 -> {
                    verifyErrorHandler = cardViewModel?.let { viewModel ->
                        VerifyErrorHandler(viewModel).apply {
                            errorText = view.findViewById(R.id.tvVerifyError)
                            errorLayout = view.findViewById(R.id.layoutVerifyError)
                            observe(viewLifecycleOwner)
                        }
                    }

                    mobileVerifyHandler = cardViewModel?.let { viewModel ->
                        MobileVerifyHandler(viewModel)
                    }
                    mobileVerifyHandler?.bindViews(view)

                    // The handler is built even when cardViewModel is null, because it accepts a
                    // nullable view model.
                    panInputHandler = PanInputHandler(cardViewModel)
                    panInputHandler?.apply {
                        panNumberInput = view.findViewById(R.id.etPanNumber)
                        panNumberField = view.findViewById(R.id.etPanNumber)
                        panNumberLabel = view.findViewById(R.id.tvPanNumberLabel)
                        // The formatting watcher needs the input field that was found and the
                        // handler as its callback, so it is created only when the field exists and
                        // is attached right after.
                        panNumberInput?.let { input ->
                            panTextWatcher = FormattingTextWatcher(input, 6, '\u0000', this)
                        }
                        panNumberInput?.addTextChangedListener(panTextWatcher)
                        panErrorView = view.findViewById(R.id.tvErrorPan)
                    }
                }

                // Card number entry only, and it is the one state that binds the card number views
                // with true.
                PaymentState.CARD_PAN_THREE_DS1_V1 -> {
                    cardNumberHandler = cardViewModel?.let { viewModel ->
                        CardNumberHandler(viewModel)
                    }
                    cardNumberHandler?.bindViews(view, true)
                }

                else -> {}
            }

            /**Offer View*/
            offerViewHandler?.bindViews(view)

            /**Emi layout*/
            cardFormHandler?.let { handler ->
                // Gives the shared form handler the EMI views of whichever layout was inflated.
                // Views missing from that layout stay null inside the handler.
                handler.overlay = view.findViewById(R.id.tvTotalAmountDisplay)
                handler.nameContainer = view.findViewById(R.id.rlEmiTenuresLayout)
                handler.inputLayout = view.findViewById(R.id.rlEmiInstallment)
                handler.helperText = view.findViewById(R.id.tvEmiInterest)
                handler.titleLabel = view.findViewById(R.id.tvSelectInstallment)
                handler.valueText = view.findViewById(R.id.tvSelectEmiInstallment)
                handler.hintText = view.findViewById(R.id.tvNoCostEmi)
                handler.errorText = view.findViewById(R.id.tvEmiCashBackText)
                // The handler serves as both the click and focus listener of the installment row,
                // so opening the tenure picker is handled there.
                handler.inputLayout?.setOnClickListener(handler)
                handler.viewModel = cardViewModel
                handler.inputLayout?.onFocusChangeListener = handler
            }
            siSummaryTitleLayout = view.findViewById(R.id.tv_si_summary_title_layout)
            siSummaryTitle = view.findViewById(R.id.tv_si_summary_title)
            emiIcon = view.findViewById<ImageView>(R.id.ivEmiIcon)
            footerEmiName = view.findViewById<TextView>(R.id.tvFooterEmiName)
            emiSummary = view.findViewById(R.id.emiSummary)
            emiSummaryProcessingFee = view.findViewById(R.id.emiSummaryProcessingFee)
            // Both summary containers hold a child with the same id, so each title is looked up
            // inside its own container; a lookup from the root would return the same view for
            // both.
            emiSummaryTitle = emiSummary?.findViewById(R.id.tv_emi_summary_title)
            emiSummaryProcessingFeeTitle =
                emiSummaryProcessingFee?.findViewById(R.id.tv_emi_summary_title)

            /**Pay now button*/
            payButton = view.findViewById(R.id.btnPay)
            transparentView = view.findViewById<View>(R.id.transparentView)
            scrollView = view.findViewById(R.id.scrollViewAddCard)
            addCardLayout = view.findViewById<ConstraintLayout>(R.id.llAddCard)
            saveCardSwitch = view.findViewById(R.id.switchSaveCard)
            payButton?.setOnClickListener(this)
            // Taps on the overlay go to onClick, which asks the view model to hide it.
            transparentView?.setOnClickListener(this)

            // Save Card Nudge Switch
            savedCardNudge = view.findViewById(R.id.ivSavedCardNudge)
            switchSaveCardLayout = view.findViewById(R.id.rlSwitchSaveCard)
            savedCardNudge?.setOnClickListener(this)
            // Checked changes are reported to onCheckedChanged, which shows a snackbar and stores
            // the save choice.
            saveCardSwitch?.setOnCheckedChangeListener(this)

            /**UI Changes*/
            ViewUtils.updateBackgroundColor(
                requireContext(), payButton,
                SdkUiInitializer.getApiLayer()?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
            ViewUtils.updateButtonTextColor(
                payButton,
                SdkUiInitializer.getApiLayer()?.config?.baseTextColor
            )
            // Both the phone number and the settings icon in this row open the vault settings,
            // through bindGlobalVaultButtons.
            globalVaultView = view.findViewById(R.id.rlGlobalVaultPhoneStting)
            bindGlobalVaultButtons()

            // The inflated view is the value of the let block and so becomes the return value.
            view
        }
        // Registered after all view fields are assigned. LiveData calls back only once the view
        // lifecycle is started, so each observer finds its views in place.
        observeViewModel()
        // The expiry handler observes with the activity, while the other handlers take a Context.
        expiryCvvHandler?.observeState(requireActivity())
        // Handlers that read the card view model are wired only when it exists, and the offer
        // handler also needs the shared payment model.
        cardViewModel?.let { viewModel ->
            cardNumberHandler?.observeState(requireContext())

            cardFormHandler?.observeViewModel(viewModel, requireContext())

            paymentViewModel?.let {
                offerViewHandler?.observeViewModel(requireContext(), it)
            }
        }

        mobileVerifyHandler?.observe(requireContext())

        panInputHandler?.observe(requireContext())

        return fragmentView
    }

    /**
     * Clears the error handler's lifecycle owner before the view is torn down, so the handler no
     * longer holds the destroyed view's owner.
     */
    override fun onDestroyView() {
        verifyErrorHandler?.lifecycleOwner = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Undoes the protection set in onAttach.
        CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
    }

    /**
     * Pay and remove-offer taps pass through MultipleClickHandler, so a quick double tap runs only
     * once. The other ids act on every tap.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btnPay -> {
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    ViewUtils.hideSoftKeyboard(requireActivity())

                    //  Set Save Card
                    saveCardSwitch?.let {
                        // The switch state is copied to the payment option first, so that Continue
                        // without saving in the nudge sheet pays with false already set.
                        val isSaveCard = it.isChecked
                        cardViewModel?.cardPaymentOption?.setShouldSaveCard(isSaveCard)
                    }

                    // A visible but unchecked switch shows the nudge sheet in pay mode and returns
                    // without paying. For example, with the switch visible and unchecked the nudge
                    // appears; with it checked or hidden, payment starts at once.
                    if (switchSaveCardLayout?.visibility == View.VISIBLE && saveCardSwitch?.isChecked == false) {
                        // isSaveCardNudgeInfo is set before bottomSheetLayoutId, so its observer
                        // has already updated this fragment's isSaveCardNudgeInfo when the sheet
                        // is created and bound.
                        cardViewModel?.apply {
                            showSaveCardNudge.value = true
                            isSaveCardNudgeInfo.value = false
                            bottomSheetLayoutId.value = R.layout.save_card_nudge_bottomsheet
                        }
                        return
                    }
                    cardViewModel?.makePayment()
                    // Protection is lifted once payment starts.
                    CommonUIViewUtils.updateLayoutSecurity(
                        requireActivity(),
                        false
                    )
                }
            }

            R.id.tvOfferDetails -> {
                paymentViewModel?.showOfferDetails(true)
            }

            // Removing the offer hides the change-offer view, reloads the tenures without the
            // offer and without a loader, and then resets the offer state.
            R.id.tvRemoveOfferButton -> {
                if (MultipleClickHandler.isSafeOnClickListener()) {
                    paymentViewModel?.showChangeOfferView(false)
                    cardViewModel?.refreshEmiTenures(false, showLoader = false)
                    cardViewModel?.refreshOfferState(false)
                }
            }

            R.id.transparentView -> {
                // Clearing showTransparentView makes its observer hide the overlay and release the
                // scroll view; isOutsideClicked records the outside tap for the view model.
                cardViewModel?.apply {
                    showTransparentView.value = false
                    isOutsideClicked.value = true
                }
            }

            R.id.ivSavedCardNudge -> {
                // The info icon opens the same nudge layout in info mode, in which the sheet's
                // button only closes it.
                cardViewModel?.apply {
                    showSaveCardNudge.value = true
                    isSaveCardNudgeInfo.value = true
                    bottomSheetLayoutId.value = R.layout.save_card_nudge_bottomsheet
                }
            }
        }
    }

    /**
     * Runs on every change of the save switch, including changes made in code. It confirms the
     * choice in a snackbar and stores it on the payment option.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        when (compoundButton?.id) {
            R.id.switchSaveCard -> {
                if (!isChecked) {
                    ViewUtils.showSnackBar(
                        getString(R.string.payu_this_card_will_not_be_saved),
                        R.drawable.payu_cards_placeholder, this.activity
                    )
                } else {
                    ViewUtils.showSnackBar(
                        getString(R.string.payu_this_card_will_be_saved),
                        R.drawable.payu_cards_placeholder, this.activity
                    )
                }
                cardViewModel?.cardPaymentOption?.setShouldSaveCard(isChecked)
            }
        }
    }

    /**
     * Called by the sheet with its inflated content. Both binders run for every sheet layout; a
     * view that layout lacks is found as null and skipped.
     */
    override fun getInflatedView(view: View, bottomSheet: RoundedCornerBottomSheet?) {
        bindEmiList(view)
        bindSaveCardNudge(view)
    }

    /**
     * Does nothing when emiList is null or empty, so the sheet then stays without a list.
     */
    private fun bindEmiList(view: View) {
        if (emiList?.isNotEmpty() == true) {
            val rvEmiTenures = view.findViewById<RecyclerView>(R.id.rvEmiTenures)
            val closeIcon = view.findViewById<ImageView>(R.id.ivCloseIcon)
            closeIcon?.setOnClickListener {
                bottomSheet?.dismiss()
            }
            rvEmiTenures?.apply {
                layoutManager = LinearLayoutManager(context)
            }
            // The first binding builds the adapter with a TenureSelectListener for this fragment.
            // Later bindings give it the current emiList, which filtering or a new emission may
            // have replaced.
            emiTenuresAdapter.let {
                if (it == null) {
                    emiTenuresAdapter = EmiTenuresAdapter(
                        emiList,
                        TenureSelectListener(this@EmiTenureFragment)
                    )
                } else {
                    it.setList(emiList)
                }
            }
            rvEmiTenures?.adapter = emiTenuresAdapter
        }
    }

    override fun handleBottomSheetClose() {
        bottomSheet?.dismiss()

    }

    override fun bottomSheetAttach() {
        /** Unused*/
    }

    override fun bottomSheetDetach() {
        /** Unused*/
    }

    /**
     * Both views open the same vault settings screen through the shared view model.
     */
    private fun bindGlobalVaultButtons() {
        val phoneView = globalVaultView?.findViewById<TextView>(R.id.tvGlobalVaultPhoneNumber)
        val settingsView = globalVaultView?.findViewById<ImageView>(R.id.ivGvSettings)
        phoneView?.setOnClickListener {
            paymentViewModel?.openGlobalVaultSettings()
        }
        settingsView?.setOnClickListener {
            paymentViewModel?.openGlobalVaultSettings()
        }
    }

    /**
     * Sets up the nudge sheet in one of two modes chosen by isSaveCardNudgeInfo. In info mode the
     * main button reads Back and only closes the sheet, and Continue without saving is hidden. In
     * pay mode one button saves the card and pays, and the other pays with the switch's earlier
     * unchecked state.
     */
    private fun bindSaveCardNudge(view: View) {
        saveCardNudgePayNow = view.findViewById(R.id.btnSaveCardNudgePayNow)
        continueWithoutSaving = view.findViewById(R.id.tvContinueWithoutSaving)
        ViewUtils.updateBackgroundColor(
            requireContext(), saveCardNudgePayNow,
            SdkUiInitializer.getApiLayer()?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(
            saveCardNudgePayNow,
            SdkUiInitializer.getApiLayer()?.config?.baseTextColor
        )
        if (isSaveCardNudgeInfo) {
            saveCardNudgePayNow?.text = getString(R.string.payu_back)
            continueWithoutSaving?.isVisible = false
            saveCardNudgePayNow?.setOnClickListener {
                // Setting dismissBottomSheet lets its observer close the current sheet.
                cardViewModel?.dismissBottomSheet?.value = true
            }
        } else {
            saveCardNudgePayNow?.text = getString(R.string.payu_save_card_and_pay)
            saveCardNudgePayNow?.setOnClickListener {
                cardViewModel?.let { viewModel ->
                    if (!isSaveCardNudgeInfo) {
                        // Marks the card for saving before the sheet closes and payment begins.
                        viewModel.cardPaymentOption?.setShouldSaveCard(true)
                    }
                    viewModel.dismissBottomSheet.value = true
                }
                cardViewModel?.makePayment()
                CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
            }
            // No save flag is written here, so the false copied from the switch in onClick stays
            // in force.
            continueWithoutSaving?.setOnClickListener {
                cardViewModel?.let { viewModel ->
                    viewModel.dismissBottomSheet.value = true
                }
                cardViewModel?.makePayment()
                CommonUIViewUtils.updateLayoutSecurity(requireActivity(), false)
            }
        }
    }

    private fun observeViewModel() {
        // The first item of the pair is an Event whose content is taken once, so a later
        // re-delivery does not repeat the snackbar. When an offer is selected its failure reason
        // is shown, or a generic message if it has none; the offer state is refreshed in either
        // case.
        cardViewModel?.offerNotApplicableEvent?.observe(viewLifecycleOwner) { pair ->
            if (pair.first.getContentIfNotHandled() == true) {
                if (InternalConfig.selectedOfferInfo != null) {
                    val failureReason = InternalConfig.selectedOfferInfo?.failureReason
                        ?: requireContext().getString(R.string.payu_offer_not_applicable_on_this)
                    ViewUtils.showSnackBar(
                        failureReason, R.drawable.verification, requireActivity(),
                        R.color.payu_color_FCE9E9
                    )
                }
                cardViewModel?.refreshOfferState(true)
            }
        }
        // The card's offer check drives the applied-offer bar and the offer error dialog, as on the first screen.
        cardViewModel?.offerApplied?.observe(viewLifecycleOwner) { paymentViewModel?.offerAppliedState?.value = it }
        cardViewModel?.offerError?.observe(viewLifecycleOwner) { paymentViewModel?.offerErrorEvent?.value = it }
        // Follows the view model's validation of the entered fields.
        cardViewModel?.isPayButtonEnabled?.observe(viewLifecycleOwner) { isEnabled ->
            if (isEnabled) {
                ViewUtils.enableView(payButton)
            } else {
                ViewUtils.disableView(payButton)
            }
        }
        // Shows the SI summary once a non-empty title arrives. Nothing here hides it again.
        cardViewModel?.siSummaryText?.observe(viewLifecycleOwner) { title ->
            if (!title.isNullOrEmpty()) {
                siSummaryTitleLayout?.visibility = View.VISIBLE
                siSummaryTitle?.text = title
            }
        }
        // A null summary hides the section, and any other value shows it with that text. The
        // processing-fee section below works the same way.
        cardViewModel?.emiSummaryText?.observe(viewLifecycleOwner) { summary ->
            if (summary != null) {
                emiSummary?.visibility = View.VISIBLE
                emiSummaryTitle?.text = summary
            } else {
                emiSummary?.visibility = View.GONE
            }
        }
        cardViewModel?.processingFeeText?.observe(viewLifecycleOwner) { processingFee ->
            if (processingFee != null) {
                emiSummaryProcessingFee?.visibility = View.VISIBLE
                emiSummaryProcessingFeeTitle?.text = processingFee
            } else {
                emiSummaryProcessingFee?.visibility = View.GONE
            }
        }
        cardViewModel?.emiIconDetails?.observe(viewLifecycleOwner) { imageDetails ->
            ImageViewUtils.setImage(emiIcon, imageDetails)
        }
        // A new sheet is created for every emitted layout id, but only while the activity is
        // neither finishing nor destroyed. The listener is set so that getInflatedView binds the
        // sheet's content.
        cardViewModel?.bottomSheetLayoutId?.observe(viewLifecycleOwner) { layoutId ->
            if (!requireActivity().isFinishing && !requireActivity().isDestroyed) {
                bottomSheet = RoundedCornerBottomSheet.newInstance(layoutId)
                bottomSheet?.show(requireActivity().supportFragmentManager, bottomSheet?.tag)
                bottomSheet?.setListener(this)
            }
        }
        cardViewModel?.dismissBottomSheet?.observe(viewLifecycleOwner) { dismiss ->
            if (dismiss) {
                bottomSheet?.dismiss()
            }
        }
        cardViewModel?.dismissBottomSheet?.observe(viewLifecycleOwner) { dismiss ->
            if (dismiss) {
                bottomSheet?.dismiss()
            }
        }
        // Follows a plain boolean and shows or hides the global progress dialog.
        cardViewModel?.showProgress?.observe(viewLifecycleOwner) { show ->
            if (show) {
                ViewUtils.showProgressDialog(context)
            } else {
                ViewUtils.hideProgressDialog()
            }
        }
        // Only an unhandled true event shows the dialog. A handled event returns null, so an
        // emission that is re-delivered after being consumed hides the dialog.
        cardViewModel?.progressEvent?.observe(viewLifecycleOwner) { event ->
            if (event.getContentIfNotHandled() == true) {
                ViewUtils.showProgressDialog(context)
            } else {
                ViewUtils.hideProgressDialog()
            }
        }
        cardViewModel?.footerEmiNameText?.observe(viewLifecycleOwner) { name ->
            footerEmiName?.text = name
        }
        // Rebuilds emiList from each emission and stores the clones rather than the emitted
        // objects. A null list leaves it empty, and every item must be an EMIOption or the cast
        // throws.
        cardViewModel?.emiTenureList?.observe(viewLifecycleOwner) { list ->
            emiList = ArrayList()
            if (list != null) {
                for (option in list) {
                    emiList?.add((option as EMIOption).clone() as EMIOption)
                }
            }
        }
        // A consumed true shows the change-offer view; a consumed false hides it and resets the
        // offer state.
        paymentViewModel?.changeOfferEvent?.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { show ->
                paymentViewModel?.showChangeOfferView(show)
                if (!show) {
                    cardViewModel?.refreshOfferState(false)
                }
            }
        }
        // On a consumed true, shows the offer error dialog for the selected option and refreshes
        // the offer state.
        paymentViewModel?.offerErrorEvent?.observe(viewLifecycleOwner) { event ->
            if (event.getContentIfNotHandled() == true) {
                OfferErrorDialog(requireContext()).show(paymentViewModel?.selectedPaymentOption)
                cardViewModel?.refreshOfferState(true)
            }
        }
        cardViewModel?.isPaymentStarted?.observe(viewLifecycleOwner) { }
        cardViewModel?.selectedTenure?.observe(viewLifecycleOwner) { option ->
            selectedEmiOption = option
        }
        // Recomputes the EMI summary from the new principal using the selected tenure's charges.
        // Missing values count as 0.0, so before any tenure is chosen only the amount and the
        // offer flag matter. An offer counts as applied when either an instant discount or an EMI
        // offer is present.
        cardViewModel?.emiPrincipal?.observe(viewLifecycleOwner) { amount ->
            paymentViewModel?.let { viewModel ->
                val gstFlatValue = selectedEmiOption?.cardBinInfo?.gstFlatValue ?: 0.0
                val gstPercentageValue = selectedEmiOption?.gstPercentageValue ?: 0.0
                val additionalCharge = selectedEmiOption?.additionalCharge ?: 0.0
                val isOfferApplied = InternalConfig.selectedOfferInfo?.totalInstantDiscount != null ||
                    InternalConfig.emiOfferInfo != null
                viewModel.updateEmiSummary(
                    amount, additionalCharge, gstFlatValue, gstPercentageValue,
                    isOfferApplied = isOfferApplied, isEmi = true
                )
            }
        }
        // Sends each request straight back to the view model for calculation.
        cardViewModel?.calculateEmiRequest?.observe(viewLifecycleOwner) { request ->
            cardViewModel?.calculateEmi(request)
        }
        // Picks the summary path from the bank code in otherParams. A convenience fee and tax from
        // CFManager are used only when the merchant does not pass the additional charge. When the
        // merchant does pass it, the tenure's GST and charge are used. When neither applies, no
        // summary update is made.
        cardViewModel?.emiPaymentOption?.observe(viewLifecycleOwner) { option ->
            if (option != null) {
                // Without otherParams no bank code is found and nothing is updated.
                val bankCode = option.otherParams?.let { Utils.getBankCodeFromMap(it) }
                if (bankCode != null) {
                    val cfAndTax = CFManager.getCFandTaxAmount(bankCode)
                    val additionalChargePassedByMerchant = Utils.isAdditionalChargePassedByMerchant()
                    if (cfAndTax != null && !additionalChargePassedByMerchant) {
                        paymentViewModel?.let { viewModel ->
                            val emiOption = selectedEmiOption
                            // The amount is the selected tenure's revised principal. Without a
                            // tenure it is the payment amount minus any instant discount; for
                            // example, an amount of 1000 with a discount of 100 gives 900.0.
                            val amount: Double? = if (emiOption != null) {
                                emiOption.revisedPrincipal
                            } else {
                                SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.let {
                                    it.toDouble() - (InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)
                                }
                            }
                            val isOfferApplied = InternalConfig.selectedOfferInfo?.totalInstantDiscount != null ||
                                InternalConfig.emiOfferInfo != null
                            val convenienceFee = cfAndTax.first
                            val convenienceFeeTax = cfAndTax.second
                            viewModel.updateEmiSummary(
                                amount,
                                convenienceFee = convenienceFee,
                                convenienceFeeTax = convenienceFeeTax,
                                isOfferApplied = isOfferApplied,
                                isEmi = true
                            )
                        }
                    } else if (additionalChargePassedByMerchant) {
                        paymentViewModel?.let { viewModel ->
                            val emiOption = selectedEmiOption
                            val amount: Double? = if (emiOption != null) {
                                emiOption.revisedPrincipal
                            } else {
                                SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.let {
                                    it.toDouble() - (InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)
                                }
                            }
                            val gstFlatValue = selectedEmiOption?.cardBinInfo?.gstFlatValue ?: 0.0
                            // Unlike the emiPrincipal path, the percentage has no 0.0 default here
                            // and is passed on as it is.
                            val gstPercentageValue = selectedEmiOption?.gstPercentageValue
                            val additionalCharge = selectedEmiOption?.additionalCharge ?: 0.0
                            val isOfferApplied = InternalConfig.selectedOfferInfo?.totalInstantDiscount != null ||
                                InternalConfig.emiOfferInfo != null
                            viewModel.updateEmiSummary(
                                amount, additionalCharge, gstFlatValue, gstPercentageValue,
                                isOfferApplied = isOfferApplied, isEmi = true
                            )
                        }
                    }
                }
            }
        }
        // Filtering runs only when an offer is selected and either no payment option is selected
        // yet or the offer has been validated. For example, if an offer matches none of the
        // tenures, the change-offer view is hidden and the full list stays.
        cardViewModel?.filterTenuresForOffer?.observe(viewLifecycleOwner) { isOfferSelected ->
            if (isOfferSelected && (!InternalConfig.isPaymentOptionSelected ||
                    InternalConfig.selectedOfferInfo?.isValid == true)
            ) {
                var tenures = emiList
                // Saves the unfiltered list before it is replaced, so the else branch can restore
                // it.
                unfilteredEmiList = tenures
                val viewModel = paymentViewModel
                tenures = if (viewModel != null) {
                    val offerTenures = OfferFilterManager.handleEMITenureOnOfferSelection(tenures)
                    if (!offerTenures.isNullOrEmpty()) {
                        offerTenures
                    } else {
                        viewModel.showChangeOfferView(false)
                        tenures
                    }
                } else {
                    // With no shared payment model the list becomes null, which leaves the tenure
                    // sheet empty.
                    null
                }
                emiList = tenures
            } else if (!unfilteredEmiList.isNullOrEmpty()) {
                emiList = unfilteredEmiList
                emiList?.let { cardViewModel?.emiOptions = it }
            }
        }
        // Any emission, whatever its value, shows the tenure-revisit snackbar.
        cardViewModel?.showTenureRevisit?.observe(viewLifecycleOwner) {
            ViewUtils.showSnackBar(
                requireContext().resources.getString(R.string.payu_tenure_revisit_message),
                R.drawable.payu_emi, requireActivity()
            )
        }
        // When hidden, the layout listener is removed, the overlay is gone and the scroll view
        // takes touches again.
        cardViewModel?.showTransparentView?.observe(viewLifecycleOwner) { show ->
            if (show) {
                showTransparentOverlay()
            } else {
                ViewUtils.removeViewTreeListener(globalLayoutListener, addCardLayout)
                transparentView?.visibility = View.GONE
                scrollView?.setOnTouchListener(null)
            }
        }
        cardViewModel?.refreshTenures?.observe(viewLifecycleOwner) { refresh ->
            if (refresh) {
                cardViewModel?.refreshEmiTenures()
            }
        }
        // Any emission starts payment without going through the save-card nudge check in onClick.
        cardViewModel?.triggerPayment?.observe(viewLifecycleOwner) {
            cardViewModel?.makePayment()
        }
        cardViewModel?.showSaveCardNudge?.observe(viewLifecycleOwner) { }
        // This visibility is the one onClick checks before showing the nudge, so hiding the switch
        // lets Pay go straight to payment.
        cardViewModel?.isSaveCardSwitchVisible?.observe(viewLifecycleOwner) { isVisible ->
            if (isVisible) {
                switchSaveCardLayout?.visibility = View.VISIBLE
            } else {
                switchSaveCardLayout?.visibility = View.GONE
            }
        }
        cardViewModel?.isSaveCardNudgeInfo?.observe(viewLifecycleOwner) { isNudgeInfo ->
            isSaveCardNudgeInfo = isNudgeInfo
        }
        // True refreshes the vault row. False keeps the row visible only while a timer value
        // exists, then clears the error on the selected payment option and republishes that
        // option.
        cardViewModel?.showGlobalVault?.observe(viewLifecycleOwner) { show ->
            if (show) {
                updateGlobalVaultView()
            } else {
                if (globalVaultView == null) {
                    // Falls back to a lookup on the fragment's view when the field has not been
                    // set yet.
                    globalVaultView = view?.findViewById(R.id.rlGlobalVaultPhoneStting)
                }
                val expiryTime = paymentViewModel?.globalVaultTimer?.value
                if (!expiryTime.isNullOrEmpty()) {
                    globalVaultView?.visibility = View.VISIBLE
                    updateGlobalVaultView()
                } else {
                    globalVaultView?.visibility = View.GONE
                }
                paymentViewModel?.let { viewModel ->
                    viewModel.paymentOptionLiveData.value =
                        viewModel.selectedPaymentOption?.apply { setError("") }
                }
            }
        }
        paymentViewModel?.hideKeyboardEvent?.observe(viewLifecycleOwner) { hide ->
            if (hide) {
                ViewUtils.hideSoftKeyboard(activity)
            }
        }
        // Called last so the vault timer observer is added after the other observers.
        observeVaultPhone()
    }

    /**
     * The row is visible while a timer value exists; otherwise it is visible only when a phone
     * number is non-null. An empty number therefore keeps the row visible but hides the settings
     * icon.
     */
    private fun updateGlobalVaultView() {
        if (globalVaultView == null) {
            globalVaultView = view?.findViewById(R.id.rlGlobalVaultPhoneStting)
        }
        val phoneNumber = paymentViewModel?.getVaultPhoneNumber()
        val tvGlobalVaultPhoneNumber =
            globalVaultView?.findViewById<TextView>(R.id.tvGlobalVaultPhoneNumber)
        val ivGvSettings = globalVaultView?.findViewById<ImageView>(R.id.ivGvSettings)
        tvGlobalVaultPhoneNumber?.text = phoneNumber
        ivGvSettings?.visibility =
            if (!phoneNumber.isNullOrEmpty()) View.VISIBLE else View.GONE
        val expiryTime = paymentViewModel?.globalVaultTimer?.value
        if (expiryTime.isNullOrEmpty()) {
            if (phoneNumber != null) {
                globalVaultView?.visibility = View.VISIBLE
            } else {
                globalVaultView?.visibility = View.GONE
            }
        } else {
            globalVaultView?.visibility = View.VISIBLE
        }
    }

    /**
     * The listener is stored so that hiding the overlay can detach it. Touches on the scroll view
     * return true and are consumed, so the form cannot scroll behind the overlay.
     */
    private fun showTransparentOverlay() {
        globalLayoutListener = ViewUtils.attachViewTreeListener(addCardLayout, transparentView)
        transparentView?.visibility = View.VISIBLE
        // Swallow touches on the scroll view while the overlay is shown
        scrollView?.setOnTouchListener { _, _ -> true }
    }

    /**
     * Observes the vault timer and also applies its current value at once when it is non-empty, so
     * a timer that was already running shows up before the next emission.
     */
    private fun observeVaultPhone() {
        if (globalVaultView == null) {
            globalVaultView = view?.findViewById(R.id.rlGlobalVaultPhoneStting)
        }
        paymentViewModel?.globalVaultTimer?.observe(viewLifecycleOwner) { expiryTime ->
            val tvTimer = globalVaultView?.findViewById<TextView>(R.id.tvTimer)
            val tvGlobalVaultPhoneNumber =
                globalVaultView?.findViewById<TextView>(R.id.tvGlobalVaultPhoneNumber)
            val ivGvSettings = globalVaultView?.findViewById<ImageView>(R.id.ivGvSettings)
            tvTimer?.text = expiryTime
            val phoneNumber = paymentViewModel?.getVaultPhoneNumber()
            tvGlobalVaultPhoneNumber?.text = phoneNumber
            if (!phoneNumber.isNullOrEmpty()) {
                tvGlobalVaultPhoneNumber?.visibility = View.VISIBLE
                ivGvSettings?.visibility = View.VISIBLE
            } else {
                tvGlobalVaultPhoneNumber?.visibility = View.GONE
                ivGvSettings?.visibility = View.GONE
            }
            // The row stays visible if either a timer or a phone number is present, and it is
            // hidden only when both are empty.
            if (!expiryTime.isNullOrEmpty() || !phoneNumber.isNullOrEmpty()) {
                globalVaultView?.visibility = View.VISIBLE
            } else {
                globalVaultView?.visibility = View.GONE
            }
        }
        val expiryTime = paymentViewModel?.globalVaultTimer?.value
        if (!expiryTime.isNullOrEmpty()) {
            val tvTimer = globalVaultView?.findViewById<TextView>(R.id.tvTimer)
            val tvGlobalVaultPhoneNumber =
                globalVaultView?.findViewById<TextView>(R.id.tvGlobalVaultPhoneNumber)
            val ivGvSettings = globalVaultView?.findViewById<ImageView>(R.id.ivGvSettings)
            tvTimer?.text = expiryTime
            val phoneNumber = paymentViewModel?.getVaultPhoneNumber()
            tvGlobalVaultPhoneNumber?.text = phoneNumber
            if (phoneNumber?.isNotEmpty() == true) {
                tvGlobalVaultPhoneNumber?.visibility = View.VISIBLE
                ivGvSettings?.visibility = View.VISIBLE
            } else {
                tvGlobalVaultPhoneNumber?.visibility = View.GONE
                ivGvSettings?.visibility = View.GONE
            }
            // The immediate pass runs only with a non-empty timer, so it always leaves the row
            // visible.
            globalVaultView?.isVisible = true
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
