/*
 * Shows the user's saved cards in a RecyclerView and supports expanding or collapsing the list,
 * opening an add-card screen, a manage mode with delete icons, deleting a card after confirmation
 * in a bottom sheet, and showing applied offers. onCreate reads the fragment arguments.
 * onCreateView binds views, gets an activity-scoped PaymentViewModel and a fragment-scoped
 * CardsViewModel seeded with the argument list, then registers observers. After that, most text
 * and visibility changes arrive as LiveData values routed to the private update methods. Deletion
 * runs in this order: onDeleteClicked stores the chosen card and shows the sheet, getInflatedView
 * fills the sheet, and confirmDeleteSavedCard calls the API layer.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.SavedCardsListAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.BaseViewModel
import com.payu.ui.viewmodel.CardsViewModel
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.SodexoBalanceCallback
import com.payu.ui.viewmodel.ScreenViewModelFactory
import java.util.ArrayList
import java.util.HashMap

class SavedCardsFragment : Fragment(), View.OnClickListener,
    RoundedCornerBottomSheet.OnBottomSheetListener, SavedCardsListAdapter.SavedOptionsListener {
    private var savedCardsRecycler: RecyclerView? = null
    private var transparentLayout: ConstraintLayout? = null
    private var viewMoreCardsLayout: ConstraintLayout? = null
    private var viewMoreCardsText: TextView? = null
    private var manageText: TextView? = null
    private var savedCardsText: TextView? = null
    private var siSummaryTitle: TextView? = null
    private var siSummaryTitleLayout: ConstraintLayout? = null
    private var accessSavedOptionText: TextView? = null
    private var addNewCardHeader: ConstraintLayout? = null
    private var manageOptionsGroup: Group? = null
    private var cardsViewModel: CardsViewModel? = null
    private var sharedViewModel: PaymentViewModel? = null
    private var savedCardsAdapter: SavedCardsListAdapter? = null
    /**
     * Holds the visible saved-card count captured in onCardsReady. loadSavedCards later receives it
     * through !!, so any reload path needs onCardsReady to have run with a non-null count first.
     */
    private var visibleCardsCount: Int? = null
    /**
     * Starts empty and is replaced by the "PayUSavedCards" argument list when present. Here only
     * its size gates the Manage click and its first element's type is logged; the view model gets
     * the same list through the factory map.
     */
    private var savedCardsList: ArrayList<PaymentMode> = ArrayList()
    /**
     * Flow tag: stays "Cards" unless an "initiated_from" argument is supplied. The only other
     * value handled here switches labels, balance fetching, the custom-note payment type and which
     * add-card screen is opened.
     */
    private  var initiatedFrom : String = "Cards"
    /**
     * Read from "should_hide_add_card"; besides hiding the add-card header, it changes the header
     * text, the stored height and the empty-list behaviour.
     */
    private var shouldHideAddCard = false
    private var changeOfferLayout : ConstraintLayout? = null
    private var removeOfferText : TextView? = null
    private var offerTitleText : TextView? = null
    private var offerDetailsText : TextView? = null
    private var offerDiscText : TextView? = null
    /**
     * True only when the arguments ask for manage mode, which onClick does when it opens a copy of
     * this fragment. It turns on delete icons and hides add-card and summary views.
     */
    private var shouldShowManageCards = false
    /**
     * Delete-confirmation sheet created in onDeleteClicked. It is closed by the No button, by a
     * delete start or by going offline.
     */
    private var bottomSheet: RoundedCornerBottomSheet? = null
    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Runs from onCreateView after both view models are resolved. If the activity was finishing,
     * the view models stay null and no observers are registered. Each LiveData of CardsViewModel
     * maps to one private handler below, so setting a value on the view model is how this fragment
     * updates its own views.
     */
    fun observeViewModel() {
        cardsViewModel?.showManageGroup?.observe(viewLifecycleOwner) { setManageGroupVisible(it) }
        cardsViewModel?.hideSavedCardsText?.observe(viewLifecycleOwner) { updateSavedCardsTextVisibility(it) }
        cardsViewModel?.showViewMore?.observe(viewLifecycleOwner) { setViewMoreVisible(it) }
        cardsViewModel?.showDeleteIcon?.observe(viewLifecycleOwner) { updateSavedCardsList(it) }
        cardsViewModel?.hideAddCard?.observe(viewLifecycleOwner) { updateAddCardVisibility(it) }
        cardsViewModel?.visibleSavedCards?.observe(viewLifecycleOwner) { updateSodexoCards(it) }
        cardsViewModel?.isSavedCardsEmpty?.observe(viewLifecycleOwner) { showAddCardOrOptions(it) }
        cardsViewModel?.customNote?.observe(viewLifecycleOwner) { showSiSummaryTitle(it) }
        cardsViewModel?.isDeleteInProgress?.observe(viewLifecycleOwner) { dismissSheetOnDeleteStart(it) }
        cardsViewModel?.errorResponse?.observe(viewLifecycleOwner) { showSnackBar(it) }
        cardsViewModel?.loaderEvent?.observe(viewLifecycleOwner) { toggleProgressDialogOnEvent(it) }
        cardsViewModel?.offerValidationResult?.observe(viewLifecycleOwner) { showOfferFailure(it) }
        cardsViewModel?.showManageText?.observe(viewLifecycleOwner) { updateManageTextVisibility(it) }
        cardsViewModel?.savedCardsHeaderText?.observe(viewLifecycleOwner) { setSavedCardsText(it) }
        cardsViewModel?.isContainerHidden?.observe(viewLifecycleOwner) { refreshSavedCardsOnHide(it) }
        cardsViewModel?.isViewMoreClicked?.observe(viewLifecycleOwner) { onViewMoreToggled(it) }
        cardsViewModel?.viewMoreText?.observe(viewLifecycleOwner) { setViewMoreText(it) }
        cardsViewModel?.addNewCardText?.observe(viewLifecycleOwner) { setAccessSavedOptionText(it) }

        // Shared activity-level state: offer banners, the global loader and the saved-options list
        // pushed from the payment screen.
        sharedViewModel?.changeOfferViewEvent?.observe(viewLifecycleOwner) { onOfferViewEvent(it) }
        sharedViewModel?.offerAppliedLiveData?.observe(viewLifecycleOwner) { updateOfferViews(it) }
        sharedViewModel?.showLoader?.observe(viewLifecycleOwner) { toggleProgressDialog(it) }
        sharedViewModel?.savedOptionsList?.observe(viewLifecycleOwner) { updateSavedCards(it) }
    }

    /**
     * Connects isCardsLaidOut to onCardsReady, which performs the measured-height step. It is kept
     * apart from observeViewModel; SavedCardsLayoutListener calls it once the cards are laid out.
     */
    fun observeCardsLaidOut() {
        cardsViewModel?.isCardsLaidOut?.observe(viewLifecycleOwner) { onCardsReady(it) }
    }

    /**
     * No work is needed when the sheet attaches, detaches or closes; the sheet is driven through
     * the bottomSheet field instead.
     */
    override fun bottomSheetAttach() {

    }

    override fun bottomSheetDetach() {

    }

    override fun handleBottomSheetClose() {

    }

    /**
     * Called by the delete sheet with its inflated layout. It fills the card row from
     * cardsViewModel.selectedSavedCard, which onDeleteClicked stores. When no card is selected,
     * the row stays empty and neither button gets a listener.
     */
    override fun getInflatedView(view: View,roundedCornerBottomSheet : RoundedCornerBottomSheet) {
        val ivCardIssuerIcon = view.findViewById<ImageView>(R.id.ivCardIssuerIcon)
        val tvBankName = view.findViewById<TextView>(R.id.tvBankName)
        val tvCardScheme = view.findViewById<TextView>(R.id.tvCardScheme)
        val tvCardNumber = view.findViewById<TextView>(R.id.tvCardNumber)
        val btnYes = view.findViewById<TextView>(R.id.tvYes)
        val btnNo = view.findViewById<Button>(R.id.btnNo)

        ViewUtils.updateBackgroundColor(requireContext(), btnNo, SdkUiInitializer.apiLayer?.getConfig()?.primaryColor, R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(btnNo, SdkUiInitializer.apiLayer?.getConfig()?.baseTextColor)
        val cardOption = cardsViewModel?.selectedSavedCard
        cardOption?.let {
            tvCardNumber.text = Utils.getFormattedString(it.cardNumber, it.cardBinInfo?.cardScheme)
            // The bank name is hidden when it is null, empty or contains "null" in any case. For
            // example, "NULL" or "Null Bank" both set the view to GONE.
            if (!it.bankName.isNullOrEmpty() && !it.bankName?.trim().toString()
                    .contains("null", true)
            ) {
                tvBankName.text = it.bankName
            } else {
                tvBankName.visibility = View.GONE
            }
            tvCardScheme.text = it.cardBinInfo?.cardType?.typeName
            tvCardScheme.visibility = View.VISIBLE

            // The placeholder drawable goes into the request, and ImageViewCallback receives the
            // result for the issuer icon view.
            val imageParams = ImageParam(it, true, R.drawable.payu_cards_placeholder)
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(
                imageParams,
                ImageViewCallback(ivCardIssuerIcon)
            )

            btnYes.setOnClickListener { clickedView ->
                confirmDeleteSavedCard(roundedCornerBottomSheet, clickedView)
            }
            btnNo.setOnClickListener { clickedView ->
                dismissDeleteSheet(clickedView)
            }
        }
    }

    /**
     * Sheet callback that asks the API layer for the card balance. The result goes to a callback
     * bound to cardsViewModel, and nothing happens when the view model is absent.
     */
    override fun fetchSodexoBalance() {
        cardsViewModel?.let {
            SdkUiInitializer.apiLayer?.getBalanceFromSodexo(SodexoBalanceCallback(it))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing list argument keeps the empty default. initiated_from replaces the default
        // only when the key exists, so a fragment opened without it behaves as the "Cards" flow.
        arguments?.let {
            val savedCards = it.getParcelableArrayList<PaymentMode>("PayUSavedCards")
            shouldHideAddCard = it.getBoolean("should_hide_add_card")
            if (it.get("initiated_from") != null)
                initiatedFrom = it.getString("initiated_from").toString()
            shouldShowManageCards = it.getBoolean("should_show_manage_cards")
            if (savedCards != null)
                savedCardsList = savedCards
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view: View? = inflater.inflate(R.layout.fragment_card, container, false)

        savedCardsRecycler = view?.findViewById(R.id.rcvSavedCards)
        transparentLayout = view?.findViewById(R.id.rvTransparent)
        viewMoreCardsLayout = view?.findViewById(R.id.viewMoreCards)
        manageText = view?.findViewById(R.id.tvManage)
        viewMoreCardsText = view?.findViewById(R.id.viewMoreCardsText)
        addNewCardHeader = view?.findViewById(R.id.rlHeaderAddNewCard)
        manageOptionsGroup = view?.findViewById(R.id.rlManageSavedOptions)
        savedCardsText = view?.findViewById(R.id.tvSavedCardTxt)
        siSummaryTitle = view?.findViewById(R.id.tv_si_summary_title)
        siSummaryTitleLayout = view?.findViewById(R.id.tv_si_summary_title_layout)
        accessSavedOptionText = view?.findViewById(R.id.tvAccessSavedOption)
        changeOfferLayout = view?.findViewById(R.id.clOtherOption)
        offerTitleText = view?.findViewById(R.id.tvOfferTitle)
        offerDetailsText = view?.findViewById(R.id.tvOfferDetails)
        offerDiscText = view?.findViewById(R.id.tvOfferDisc)
        removeOfferText = view?.findViewById(R.id.tvRemoveOfferButton)
        changeOfferLayout = view?.findViewById(R.id.changeOfferOption)
        manageText?.setOnClickListener(this@SavedCardsFragment)
        removeOfferText?.setOnClickListener(this@SavedCardsFragment)

        // View models are obtained only while the activity is alive. Otherwise both stay null and
        // every later ?. call on them does nothing.
        if(activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed){
            // Scoping to the activity lets this fragment share PaymentViewModel with the other
            // payment screens; with no activity this throws IllegalStateException.
            sharedViewModel = ViewModelProvider(activity ?: error("Invalid Activity")).get(PaymentViewModel::class.java)
            // The argument list is passed to the factory under the same key it was read from.
            // Because the ViewModelProvider owner is this fragment, each instance, including a
            // manage-mode copy, gets its own CardsViewModel.
            val map = HashMap<String, Any?>()
            map["PayUSavedCards"] = savedCardsList
            val viewModelFactory = ScreenViewModelFactory(activity?.application, map)
            cardsViewModel = ViewModelProvider(this, viewModelFactory).get(CardsViewModel::class.java)
        }
        // This listener on the transparent overlay is also added again in onViewMoreToggled when
        // the list is expanded.
        transparentLayout?.viewTreeObserver?.addOnGlobalLayoutListener(SavedCardsLayoutListener(this).also { globalLayoutListener = it })

        observeViewModel()
        // Seeds the add-card label for the two known flows and starts with the view-more row
        // hidden. An unknown tag leaves both values untouched.
        cardsViewModel?.let {
            when (initiatedFrom) {
                "Cards" -> {
                    it.addNewCardText.value = it.context.getString(R.string.payu_add_new_card_small)
                }
                "Sodexo" -> {
                    it.addNewCardText.value = it.context.getString(R.string.payu_add_new_sodexo_card_small)
                }
            }
            when(initiatedFrom){
                "Cards"->{
                    it.showViewMore.value = false
                }
                "Sodexo"->{
                    it.showViewMore.value = false
                }
            }
        }
        // Manage mode is set up by pushing values into the view model. The observers registered
        // above then show the manage group, hide the header text and add-card row, and switch the
        // adapter to the delete-icon list.
        if(shouldShowManageCards && cardsViewModel != null){
            cardsViewModel?.enableManageCards()

            cardsViewModel?.showManageGroup?.value = true
            cardsViewModel?.hideSavedCardsText?.value = true

            cardsViewModel?.hideAddCard?.value = true
            cardsViewModel?.showDeleteIcon?.value = true
        }
        // In the non-"Cards" flow, a balance request starts as soon as the view is created.
        if (initiatedFrom == "Sodexo") {
            cardsViewModel?.let {
                SdkUiInitializer.apiLayer?.getBalanceFromSodexo(SodexoBalanceCallback(it))
            }
        }

        // The current label decides the direction, using a case-sensitive contains. A label
        // holding the "view more" text expands the list: the text changes, isViewMoreClicked
        // re-arms layout measuring, and visibleSavedCards becomes the full list. Any other label
        // flips the text and flag back, and the re-armed measuring loads the first rows again.
        viewMoreCardsLayout?.setOnClickListener {
            if (activity != null && !requireActivity().isFinishing) {
                viewMoreCardsText?.text.toString() == requireActivity().applicationContext.getString(
                    R.string.payu_view_more_cards
                )
            }
            cardsViewModel?.let {
                if (viewMoreCardsText?.text.toString().contains(
                        it.context.getString(R.string.payu_view_more_cards), false
                    )
                ) {
                    it.viewMoreText.value = it.context.getString(R.string.payu_view_less_cards)
                    it.isViewMoreClicked.value = true
                    it.visibleSavedCards.value = it.savedCards


                } else {
                    it.isViewMoreClicked.value = false

                    it.viewMoreText.value = it.context.getString(R.string.payu_view_more_cards)

                }
            }
        }
        // Opens AddCardFragment with the same flow tag. The tag and PaymentType given to
        // addFragment follow the flow, so the non-"Cards" flow opens under its own type rather
        // than CARD.
        addNewCardHeader?.setOnClickListener {
            if (activity != null && !requireActivity().isFinishing)
                AnalyticsUtils.logCardsL2ClickEvents(requireActivity().applicationContext, "Add Card", false)
            val flow = initiatedFrom
            val fragment: Fragment = AddCardFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("initiated_from", flow)
                }
            }
            if (initiatedFrom == "Sodexo") {
                sharedViewModel?.addFragment(fragment, "SODEXO", PaymentType.SODEXO)
            } else {
                sharedViewModel?.addFragment(fragment, "ADD CARD", PaymentType.CARD)
            }
        }
        // This initial visibility can be changed later by updateAddCardVisibility, except in the
        // combined hide-and-manage case.
        if (shouldHideAddCard || shouldShowManageCards) {
            addNewCardHeader?.visibility = View.GONE
        } else {
            addNewCardHeader?.visibility = View.VISIBLE
        }

        // The adapter starts empty; rows arrive later through setSavedCardsList in the observer
        // handlers.
        if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            savedCardsRecycler?.let {
                it.layoutManager = LinearLayoutManager(activity)
            }
            savedCardsAdapter = SavedCardsListAdapter(
                this, ArrayList()
            )
            savedCardsRecycler?.adapter = savedCardsAdapter
        }


        return view
    }

    private fun toggleProgressDialog(requiresProgressDialogVisibility: Boolean) {
        if (requiresProgressDialogVisibility)
            ViewUtils.showProgressDialog(context)
        else
            ViewUtils.hideProgressDialog()
    }

    /**
     * The loader event is consumed on read. Any content other than true, including an
     * already-handled event, hides the dialog.
     */
    private fun toggleProgressDialogOnEvent(event: Event<Boolean>) {
        if (event.getContentIfNotHandled() == true)
            ViewUtils.showProgressDialog(context)
        else
            ViewUtils.hideProgressDialog()
    }

    private fun setManageGroupVisible(isVisible: Boolean) {
        if (isVisible) manageOptionsGroup?.visibility = View.VISIBLE
        else manageOptionsGroup?.visibility = View.GONE
    }

    /**
     * When online, the method sets isDeleteInProgress to true, and its observer
     * (dismissSheetOnDeleteStart) then closes the sheet. It then hands the selected card to
     * deleteSavedOption with the view model as the result receiver. When offline, it closes the
     * given sheet, registers the network receiver and shows a no-connection snackbar.
     */
    private fun confirmDeleteSavedCard(sheet: RoundedCornerBottomSheet, view: View) {
        if (activity != null && !requireActivity().isFinishing) {
            if (ViewUtils.isInternetAvailable(requireContext())) {
                ViewUtils.dismissSnackBar()
                cardsViewModel?.let { viewModel ->
                    viewModel.isDeleteInProgress.value = true
                    viewModel.selectedSavedCard?.let {
                        SdkUiInitializer.apiLayer?.deleteSavedOption(it, viewModel)
                    }
                }
            } else {
                sheet.dismiss()
                NetworkManager.registerReceiver(requireContext().applicationContext)
                ViewUtils.showSnackBar(
                    resources.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    activity
                )
            }
        }
    }

    /**
     * Closes the sheet stored in the field; the clicked view is not used.
     */
    private fun dismissDeleteSheet(view: View) {
        if (activity != null && !requireActivity().isFinishing) bottomSheet?.dismiss()
    }

    /**
     * Adapter callback for a row's delete icon. DialogFragment.show commits a transaction that
     * runs later, so the card stored just after is in place when the sheet calls getInflatedView.
     * The card token is kept alongside for the delete request.
     */
    override fun onDeleteClicked(dialogTitle: Int, cardOption: SavedCardOption) {
        if (activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            bottomSheet =
                RoundedCornerBottomSheet.newInstance(R.layout.layout_delete_saved_option)
            bottomSheet?.show(requireActivity().supportFragmentManager, "savedCardBottomSheet")
            bottomSheet?.setListener(this)
        }
        cardsViewModel?.let {
            it.selectedSavedCard = cardOption
            it.selectedCardToken = cardOption.cardToken
        }
    }

    private fun setViewMoreText(text: String?) {
        viewMoreCardsText?.text = text
    }

    private fun setSavedCardsText(text: String?) {
        savedCardsText?.text = text
    }

    private fun setAccessSavedOptionText(text: String?) {
        accessSavedOptionText?.text = text
    }

    /**
     * Only toggles VISIBLE or GONE, and only when the layout was bound.
     */
    private fun setViewMoreVisible(isVisible: Boolean) {
        if (isVisible) {
            when {
                viewMoreCardsLayout != null -> viewMoreCardsLayout?.visibility = View.VISIBLE
            }
        } else {
            when {
                viewMoreCardsLayout != null -> viewMoreCardsLayout?.visibility = View.GONE
            }
        }
    }

    /**
     * Observes isSavedCardsEmpty, so the parameter carries emptiness. When add card is hidden, it
     * only hides saved options. Otherwise an empty list hides them and replaces the current screen
     * with AddCardFragment, tagged "ReplacedFragment" and not added to the back stack.
     */
    private fun showAddCardOrOptions(isEmpty: Boolean) {

        if (shouldHideAddCard) {
            sharedViewModel?.hideSavedOptions?.value = true
            sharedViewModel?.hideSavedOptions?.value = true
        } else {
            if (isEmpty) {
                sharedViewModel?.hideSavedOptions?.value = true
                sharedViewModel?.fragmentModelLiveData?.let { liveData ->
                    FragmentModel().let { replacedFragment ->
                        val flow = initiatedFrom
                        val fragment: Fragment = AddCardFragment().apply {
                            arguments = Bundle().apply {
                                putSerializable("initiated_from", flow)
                            }
                        }
                        replacedFragment.fragment = fragment
                        replacedFragment.setAddToBackStack(false)
                        replacedFragment.setTag("ReplacedFragment")
                        liveData.value = replacedFragment
                    }
                }
            }
        }

    }

    /**
     * Server or delete errors reach this through errorResponse and are shown with the cards icon.
     */
    private fun showSnackBar(errorResponse: ErrorResponse) {
        ViewUtils.showSnackBar(
            errorResponse.errorMessage,
            R.drawable.payu_cards,
            activity
        )
    }

    /**
     * Acts only the first time the event is read, and only when the user picked an offer. The
     * failure reason from selectedOfferInfo is shown; if it is null, a generic not-applicable
     * string is shown instead.
     */
    private fun showOfferFailure(result: Pair<Event<Boolean>, *>) {
        if (result.first.getContentIfNotHandled() == true) {
            if (InternalConfig.userSelectedOfferInfo != null) {
                val msg = InternalConfig.selectedOfferInfo?.failureReason
                    ?: requireContext().getString(R.string.payu_offer_not_applicable_on_this)
                ViewUtils.showSnackBar(
                    msg,
                    R.drawable.verification,
                    requireActivity(),
                    R.color.payu_color_FCE9E9
                )
            }
        }
    }

    /**
     * An event that was already handled yields null, which is passed on as false.
     */
    private fun onOfferViewEvent(event: Event<Boolean>) {
        sharedViewModel?.showChangeOfferView(event.getContentIfNotHandled() ?: false)
    }

    /**
     * Resets both stored list heights to zero so the next instance starts without the old
     * measurement.
     */
    override fun onDestroy() {
        super.onDestroy()
        ViewUtils.setSavedCardHeight(0)
        ViewUtils.setSavedCardHeightWithAddCard(0)
    }

    /**
     * The snackbar and progress dialog are tied to this view's screen, so they are cleared with
     * it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        ViewUtils.dismissSnackBar()
        ViewUtils.hideProgressDialog()
    }

    /**
     * Manage opens only if the argument list had at least one card. The new instance gets the view
     * model's savedCards, not the argument list, along with the same hide flag and manage mode set
     * to true. initiated_from is not passed, so the copy runs as the "Cards" flow. Analytics logs
     * the type of the first argument card.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tvManage -> {
                if (activity != null && !requireActivity().isFinishing) {
                    if(savedCardsList.size>0){
                        sharedViewModel?.fragmentModelLiveData?.let { liveData ->
                            val fragmentModel = FragmentModel()
                            val savedCards = cardsViewModel?.savedCards
                            val hideAddCard = shouldHideAddCard
                            val savedCardsFragment = SavedCardsFragment().apply {
                                arguments = Bundle().apply {
                                    putParcelableArrayList("PayUSavedCards", savedCards)
                                    putBoolean("should_hide_add_card", hideAddCard)
                                    putBoolean("should_show_manage_cards", true)
                                }
                            }
                            fragmentModel.fragment = savedCardsFragment
                            AnalyticsUtils.logManageCard(
                                requireActivity().applicationContext,
                                "Manage Cards",
                                savedCardsList.get(0)?.type
                            )
                            liveData.value = fragmentModel
                        }
                    }
                }
            }
            // Removing the offer calls showChangeOfferView with both flags false.
            R.id.tvRemoveOfferButton ->{
                sharedViewModel?.showChangeOfferView(false, false)
            }
        }
    }

    /**
     * Adapter callbacks for quick selection and bottom sheets are forwarded unchanged to the
     * shared view model.
     */
    override fun quickOptionSelected(mode: PaymentMode) {
        sharedViewModel?.onQuickOptionSelected(mode)
    }

    override fun showBottomSheet(paymentType: PaymentType, paymentOption: PaymentOption) {
        sharedViewModel?.openBottomSheet(paymentType, paymentOption)
    }

    /**
     * Runs only when offer validation is enabled and the option has a payment type. A card token
     * is sent only for saved-card options. The view model shows the loader, receives the API
     * result, and the outcome comes back through offerValidationResult to showOfferFailure.
     */
    override fun validateOffer(paymentOption: PaymentOption) {
        val viewModel: BaseViewModel? = cardsViewModel
        if (viewModel != null && BaseViewModel.isOfferValidationEnabled()) {
            val bankName = paymentOption.bankName
            val paymentTypeName = paymentOption.paymentType?.name
            val cardToken = (paymentOption as? SavedCardOption)?.cardToken
            if (paymentTypeName != null) {
                viewModel.loaderEvent.value = Event(true)
                SdkUiInitializer.apiLayer?.validateOfferDetails(
                    paymentTypeName,
                    null,
                    bankName,
                    cardToken,
                    viewModel.getOfferValidationParams(),
                    viewModel
                )
            }
        }
    }

    /**
     * Closes the sheet whenever isDeleteInProgress becomes true, including the moment
     * confirmDeleteSavedCard sets it.
     */
    private fun dismissSheetOnDeleteStart(deleteInProgress: Boolean) {
        if (deleteInProgress) bottomSheet?.dismiss()
    }

    /**
     * Rows pushed from the shared view model replace the adapter list. This is skipped while the
     * fragment is detached and context is null.
     */
    private fun updateSavedCards(paymentOptions: java.util.ArrayList<PaymentMode>?) {
        if (sharedViewModel != null && context != null) {
            savedCardsAdapter?.setSavedCardsList(paymentOptions)
            savedCardsAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * visibleSavedCards drives the adapter only in the non-"Cards" flow; in the "Cards" flow those
     * values are ignored here.
     */
    private fun updateSodexoCards(paymentOptions: java.util.ArrayList<PaymentMode>?) {
        if (context != null) {
            if (initiatedFrom == "Sodexo") {
                savedCardsAdapter?.setSavedCardsList(paymentOptions)
                savedCardsAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shown only for a non-empty note outside manage mode. Nothing here hides it again once shown.
     */
    private fun showSiSummaryTitle(siDetailTitle: String?) {
        if (siDetailTitle != null && siDetailTitle.isNotEmpty() && !shouldShowManageCards ) {

            siSummaryTitleLayout?.visibility = View.VISIBLE
            siSummaryTitle?.text = siDetailTitle
        }
    }
    /**
     * The card count becomes the stored height input; for example, 3 cards gives
     * setSavedCardHeight(3) when add card is hidden or in manage mode, and
     * setSavedCardHeightWithAddCard(3) otherwise. The method then sets the header text (saved
     * option vs saved card) and the custom note for the flow's payment type. Last, it loads cards
     * using the count, which must be non-null or !! throws.
     */
    private fun onCardsReady(ready: Boolean) {
        if (ready) {
            visibleCardsCount = cardsViewModel?.savedCardsCount
            if (shouldHideAddCard || shouldShowManageCards) {

                ViewUtils.setSavedCardHeight(visibleCardsCount)
            } else{
                ViewUtils.setSavedCardHeightWithAddCard(visibleCardsCount)}

            transparentLayout?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)

            cardsViewModel?.let {
                var savedCardHeaderText = ""
                if (shouldHideAddCard) {
                    savedCardHeaderText = it.context.getString(R.string.payu_saved_option)
                    it.savedCardsHeaderText.value = savedCardHeaderText
                } else {
                    savedCardHeaderText = it.context.getString(R.string.payu_saved_card)
                    it.savedCardsHeaderText.value = savedCardHeaderText
                }
                it.customNote.value = Utils.getCustomNoteDetails(
                    if (initiatedFrom == "Sodexo")
                        PaymentType.SODEXO
                    else
                        PaymentType.CARD,
                    SdkUiInitializer.apiLayer?.getConfig()?.customNoteDetails
                )
            }

            cardsViewModel?.loadSavedCards(visibleCardsCount!!, initiatedFrom)

        }
    }

    /**
     * Expanding or collapsing the list re-registers the layout listener so sizing and loading run
     * again for the new row count.
     */
    private fun onViewMoreToggled(expanded: Boolean) {
        if (transparentLayout != null) {
            transparentLayout?.viewTreeObserver?.addOnGlobalLayoutListener(SavedCardsLayoutListener(this).also { globalLayoutListener = it })
        }
    }

    /**
     * The Manage link takes the configured primary color and falls back to the default primary
     * color resource.
     */
    private fun updateManageTextVisibility(isVisible: Boolean) {
        if (isVisible) {
            manageText?.visibility = View.VISIBLE
            ViewUtils.updateTextColor(
                requireContext(),
                manageText,
                SdkUiInitializer.apiLayer?.getConfig()?.primaryColor,
                R.color.one_payu_colorPrimary
            )
        } else {
            manageText?.visibility = View.GONE
        }
    }

    /**
     * Reloads cards when the container becomes visible again, reusing the count from onCardsReady.
     */
    private fun refreshSavedCardsOnHide(isContainerHidden: Boolean) {
        if (!isContainerHidden) {
            cardsViewModel?.loadSavedCards(visibleCardsCount!!, initiatedFrom)
        }
    }

    /**
     * The header text and the Manage link always hide or show together.
     */
    private fun updateSavedCardsTextVisibility(shouldHide: Boolean) {
        savedCardsText?.visibility =  if (shouldHide) View.GONE else View.VISIBLE
        manageText?.visibility = if (shouldHide) View.GONE else View.VISIBLE
    }

    /**
     * With both hide and manage flags set, later updates are ignored, so the header stays hidden
     * as set in onCreateView.
     */
    private fun updateAddCardVisibility(isHidden: Boolean) {
        if (shouldHideAddCard && shouldShowManageCards) {
            return
        }

        if (isHidden) {
            addNewCardHeader?.visibility = View.GONE
        } else {
            addNewCardHeader?.visibility = View.VISIBLE
        }
    }

    /**
     * Counts distinct non-null offer keys across the offer map values. Keys "A","A" count as 1:
     * the title and description of the map's first entry are shown. Keys "A","B" count as 2: the
     * applied-offers text gets "2" and the description is hidden. A count of 0 hides the whole
     * layout. The SKU flag separately controls the details text.
     */
    private fun updateOfferViews(isVisible: Boolean) {
        if (isVisible) {
            changeOfferLayout?.visibility = View.VISIBLE
            val offerKeys = mutableSetOf<String>()
            InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach { v ->
                v.offerKey?.let { offerKeys.add(it) }
            }

            val offerCount = offerKeys.size

            if (offerCount > 1) {
                offerTitleText?.text = requireContext().getString(
                    R.string.payu_offer_applied_text,
                    offerCount.toString()
                )
                offerDiscText?.visibility = View.GONE
            } else if (offerCount == 1) {
                val key =
                    InternalConfig.selectedOfferInfo?.offerMap?.keys?.firstOrNull()

                val title =
                    InternalConfig.selectedOfferInfo?.offerMap?.get(key)?.title
                offerTitleText?.text = title
                offerDiscText?.visibility = View.VISIBLE
                val desc =
                    InternalConfig.selectedOfferInfo?.offerMap?.get(key)?.description
                offerDiscText?.text = desc

            } else {
                changeOfferLayout?.visibility = View.GONE
            }

            if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                offerDetailsText?.visibility = View.VISIBLE
            } else {
                offerDetailsText?.visibility = View.GONE
            }
        } else {
            changeOfferLayout?.visibility = View.GONE
        }
    }

    /**
     * Switches the adapter between the manage list with delete icons and the rows loadSavedCards
     * made visible (the first few, or all after "view more") without them, then redraws all rows.
     */
    private fun updateSavedCardsList(showDeleteIcon: Boolean) {
        if (showDeleteIcon) {
            savedCardsAdapter?.setSavedCardsList(cardsViewModel?.manageCardsList)
            savedCardsAdapter?.setShowDeleteIcon(true)
            savedCardsAdapter?.notifyDataSetChanged()
        } else {
            savedCardsAdapter?.setSavedCardsList(cardsViewModel?.visibleSavedCards?.value ?: cardsViewModel?.savedCards)
            savedCardsAdapter?.setShowDeleteIcon(false)
            savedCardsAdapter?.notifyDataSetChanged()
        }
    }

}
