/*
 * Renders the first-level checkout screen: quick (saved) options, recommended tiles, other payment
 * options, the applied-offer banner, SI and TPV summaries, and the global vault login state.
 * onViewCreated binds the views, gets the activity-scoped PaymentViewModel and only then registers
 * observers. From then on nearly every UI change arrives as a LiveData emission handled in
 * observeViewModel. User actions flow the other way: clicks and adapter callbacks call into the
 * view model, which emits new values that the observers render. Offer validation results go back
 * to whichever listener the most recent validate call stored. View references are nulled in
 * onDestroyView, so every access uses safe calls.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.HorizontalTilesAdapter
import com.payu.ui.model.adapters.OtherPaymentOptionsAdapter
import com.payu.ui.model.adapters.QuickOptionsAdapter
import com.payu.ui.model.adapters.RecommendedOptionAdapter
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.BottomSheetValidateResultListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnOtherPaymentOptionsAdapterListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.managers.ClwBottomSheetHandler
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.view.customViews.SheetPresenter
import com.payu.ui.view.customViews.PhoneAndUpiSheet
import com.payu.ui.view.customViews.VaultLoginSheet
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.GvQuickPayResponseListener
import com.payu.ui.viewmodel.PaymentViewModel
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

/**
 * Acts as its own click listener and as the callback target for the quick-options, other-options
 * and offer adapters, so those adapters reach the view model only through the methods below.
 */
class PaymentOptionFragment :
    Fragment(), View.OnClickListener, BottomSheetValidateApiListener, QuickOptionsAdapter.OnQuickOptionAdapterListener,
    OfferApplyListener, OnOtherPaymentOptionsAdapterListener {

    private var quickOptionLayout: ConstraintLayout? = null
    private var savedOptionsGvResultLayout: ConstraintLayout? = null
    private var otherOptionsLayout: ConstraintLayout? = null
    private var gvUnlockInfoIcon: ImageView? = null
    private var gvSettingsIcon: ImageView? = null
    private var unlockSavedOptionsLayout: ConstraintLayout? = null
    private var quickOptionsRecycler: RecyclerView? = null
    private var otherOptionsRecycler: RecyclerView? = null
    private var checkoutOptionsLayout: ConstraintLayout? = null
    private var viewAllText: TextView? = null
    private var siSummaryTitle: TextView? = null
    private var offerTitle: TextView? = null
    private var offerDetails: TextView? = null
    private var offerDisc: TextView? = null
    private var removeOfferButton: TextView? = null
    private var changeOfferLayout: ConstraintLayout? = null
    private var startTime: Long? = null
    /**
     * Index of the last tile in the recommended list, for example 2 when three tiles are shown. It
     * is only written when the list is non-empty and is only passed to analytics in
     * onQuickOptionsReceived.
     */
    private var lastRecommendedIndex = 0
    private var gvTitleLayout: RelativeLayout? = null
    private var unlockSavedOptionsResultText: TextView? = null
    private var recommendedOptionsRecycler: RecyclerView? = null
    private var timerText: TextView? = null
    private var gvPhoneNumberText: TextView? = null
    private var recommendedOptionLayout: ConstraintLayout? = null
    /**
     * Full payment mode list from paymentModeListLiveData, used by updateOfferView as the source
     * for resetting or filtering quick options. It is nulled in onDestroyView, and a recreated
     * view's observer gets it back from the view model before the offer observer runs.
     */
    private var paymentModeList: ArrayList<PaymentMode>? = ArrayList()
    private var phoneSettingLayout: ConstraintLayout? = null
    private val TAG: String = "PaymentOptionFragment"
    /**
     * Set by the adapter-side validate call. The validated observer notifies it with true and the
     * validation-failed observer notifies it with false.
     */
    private var validateOfferListener: ValidateOfferResultListener? = null
    /**
     * Set by the bottom-sheet validate call. Only the successful-validation observer notifies it.
     */
    private var bottomSheetValidateListener: BottomSheetValidateResultListener? = null
    /**
     * Reused across quick-option updates so the list can be swapped in place. It is set to null
     * when a user-selected offer exists or the view is destroyed, which forces updateQuickOptions
     * to build a fresh adapter.
     */
    private var quickOptionsAdapter: QuickOptionsAdapter? = null
    /**
     * Holds the same PaymentMode instances handed to the other-options adapter, so the
     * offerValidityEvent observer can change their isOfferValid flags directly.
     */
    private val otherPaymentModes = ArrayList<PaymentMode>()
    /**
     * Cleared at the start of every quick-options emission and refilled only when that emission is
     * non-empty.
     */
    private val savedCards = ArrayList<PaymentMode>()
    /**
     * Size of the quick options list, recorded only while a global vault token is stored. It is
     * not reset on logout and is reported to analytics.
     */
    private var savedCardsCount = 0
    var isGlobalVaultLoggedIn: Boolean = false
    var isGvDataHidden = false
    /**
     * True while the full quick options list is expanded. It is derived from the View All label in
     * onClick and passed to showQuickOptions.
     */
    var isViewAll = false
    var manageOptionIcon: ImageView? = null
    private var tpvInfoText: TextView? = null
    private var tpvSummaryLayout: ConstraintLayout? = null
    private var siSummaryLayout: ConstraintLayout? = null

    // Shared view model scoped to the host activity
    internal var viewModel: PaymentViewModel? = null

    /**
     * All observers are bound to viewLifecycleOwner, so they are dropped with the view and
     * re-registered by the next onViewCreated. On re-registration LiveData replays its last value.
     * Plain-value observers therefore re-run with that value, while Event-wrapped ones use
     * getContentIfNotHandled so they act only once.
     */
    private fun observeViewModel() {
        this.viewModel?.quickOptionsLiveData?.observe(viewLifecycleOwner) { quickOptions ->
            onQuickOptionsReceived(quickOptions)
        }
        this.viewModel?.recommendedOptionsLiveData?.observe(viewLifecycleOwner) { recommendedOptions ->
            showRecommendedOptions(recommendedOptions)
        }
        // Only stores the list without redrawing anything. It takes effect the next time
        // updateOfferView resets or filters quick options, so it is registered first: a new view
        // gets the list back before the offer value replays.
        this.viewModel?.paymentModeListLiveData?.observe(viewLifecycleOwner) { paymentModes ->
            paymentModeList = paymentModes
        }
        this.viewModel?.offerAppliedLiveData?.observe(viewLifecycleOwner) { isOfferApplied ->
            updateOfferView(isOfferApplied)
        }
        // True shows the no-saved-options message inside the global vault result area. False hides
        // that area and reveals the quick options section instead.
        this.viewModel?.noSavedOptionsLiveData?.observe(viewLifecycleOwner) { noSavedOptions ->
            if (noSavedOptions) {
                unlockSavedOptionsResultText?.visibility = View.VISIBLE
                unlockSavedOptionsResultText?.text = context?.getString(R.string.payu_no_saved_options)
                savedOptionsGvResultLayout?.visibility = View.VISIBLE
            } else {
                savedOptionsGvResultLayout?.visibility = View.GONE
                quickOptionLayout?.visibility = View.VISIBLE
                quickOptionsRecycler?.visibility = View.VISIBLE
                unlockSavedOptionsResultText?.visibility = View.GONE
            }
        }
        // Runs when a vault token is stored or the timer text is non-empty. Example: no token and
        // timer "04:59" sets the timer text and the phone text from the pair's second value, hides
        // the settings icon, and leaves isGlobalVaultLoggedIn false.
        this.viewModel?.gvTimerLiveData?.observe(viewLifecycleOwner) { timerValue ->
            if (!Utils.getGlobalVaultStoredUserToken(requireContext()).first.isNullOrEmpty() || !timerValue.isNullOrEmpty()) {
                val storedUserToken = Utils.getGlobalVaultStoredUserToken(requireContext())
                gvPhoneNumberText?.text = storedUserToken.second
                timerText?.text = timerValue
                gvSettingsIcon?.visibility =
                    if (!Utils.getGlobalVaultStoredUserToken(requireContext()).first.isNullOrEmpty()) View.VISIBLE else View.GONE
                phoneSettingLayout?.visibility = View.VISIBLE
                isGlobalVaultLoggedIn = !Utils.getGlobalVaultStoredUserToken(requireContext()).first.isNullOrEmpty()
            }
        }
        // A null emission hides the whole other-options section. Otherwise the list is copied for
        // later offer-flag updates, a new adapter is built, and the screen-load event is logged
        // with whatever startTime has been received so far.
        this.viewModel?.otherPaymentModesLiveData?.observe(viewLifecycleOwner) { otherOptions ->
            if (otherOptions == null) {
                otherOptionsLayout?.visibility = View.GONE
            } else {
                otherOptionsLayout?.visibility = View.VISIBLE
                otherPaymentModes.clear()
                otherPaymentModes.addAll(otherOptions)
                checkoutOptionsLayout?.visibility = View.VISIBLE
                // The fragment is passed three times, once as the host and once for each listener
                // role the adapter needs.
                otherOptionsRecycler?.adapter = OtherPaymentOptionsAdapter(this, this, otherOptions, childFragmentManager, this)
                context?.let { AnalyticsUtils.logCheckoutScreenLoadedEvent(it, startTime) }
            }
        }
        // The SI summary is shown and titled on every emission; nothing in this class hides it
        // again.
        this.viewModel?.siSummaryLiveData?.observe(viewLifecycleOwner) { summary ->
            siSummaryLayout?.visibility = View.VISIBLE
            siSummaryTitle?.visibility = View.VISIBLE
            siSummaryTitle?.text = summary
        }
        // Only a true value clears the global selection flag; false leaves it unchanged.
        this.viewModel?.paymentOptionResetLiveData?.observe(viewLifecycleOwner) {
            if (it) {
                InternalConfig.isPaymentOptionSelected = false
            }
        }
        // One-way switch: once hidden, the vault title and result stay hidden and isGvDataHidden
        // remains true for later analytics calls.
        this.viewModel?.hideGvDataLiveData?.observe(viewLifecycleOwner) {
            if (it) {
                gvTitleLayout?.visibility = View.GONE
                savedOptionsGvResultLayout?.visibility = View.GONE
                isGvDataHidden = true
            }
        }
        this.viewModel?.phoneSettingsVisibilityLiveData?.observe(viewLifecycleOwner) {
            if (it) {
                phoneSettingLayout?.visibility = View.VISIBLE
            } else {
                phoneSettingLayout?.visibility = View.GONE
            }
        }
        // Redraws the other-options list from the adapter's current data; mutated offer flags
        // become visible through this refresh.
        this.viewModel?.refreshOtherOptionsLiveData?.observe(viewLifecycleOwner) {
            otherOptionsRecycler?.adapter?.notifyDataSetChanged()
        }
        // The TPV summary reuses the recommended section and its recycler, replacing any
        // recommended adapter with horizontal tiles for the TPV payment modes. A later
        // showRecommendedOptions call would replace this adapter again.
        this.viewModel?.tpvSummaryLiveData?.observe(viewLifecycleOwner) {
            if (it) {
                recommendedOptionLayout?.visibility = View.VISIBLE
                tpvSummaryLayout?.visibility = View.VISIBLE
                tpvInfoText?.text = requireContext().getString(R.string.payu_tpv_info_summary)
                val tpvPaymentModes = viewModel?.getTpvPaymentModes() ?: ArrayList()
                recommendedOptionsRecycler?.adapter = HorizontalTilesAdapter(tpvPaymentModes)
            }
        }
        // Any emission triggers a logout; the emitted value is ignored.
        this.viewModel?.gvLogoutLiveData?.observe(viewLifecycleOwner) {
            logoutGlobalVault()
        }
        this.viewModel?.gvResultVisibilityLiveData?.observe(viewLifecycleOwner) {
            if (it) {
                unlockSavedOptionsResultText?.visibility = View.VISIBLE
                savedOptionsGvResultLayout?.visibility = View.VISIBLE
            } else {
                unlockSavedOptionsResultText?.visibility = View.GONE
                savedOptionsGvResultLayout?.visibility = View.GONE
            }
        }
        // Opens the saved-cards screen with the current quick options, the add-card entry
        // hidden, and the View All label as its origin. The activity checks keep a fragment
        // transaction from starting on a destroyed or finishing activity.
        this.viewModel?.manageCardsLiveData?.observe(viewLifecycleOwner) {
            if (it && activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                val savedOptions = viewModel?.quickOptionsLiveData?.value
                val initiatedFrom = context?.getString(R.string.payu_view_all)
                val fragment: Fragment = SavedCardsFragment()
                val bundle = Bundle()
                bundle.putParcelableArrayList("PayUSavedCards", savedOptions)
                bundle.putBoolean("should_hide_add_card", true)
                bundle.putString("initiated_from", initiatedFrom)
                fragment.arguments = bundle
                viewModel?.showFragment(fragment, null, null)
                AnalyticsUtils.logCheckoutL1CTAClickEvent(requireActivity().applicationContext, "Manage Cards", "Quick Options")
            }
        }
        this.viewModel?.checkoutStartTimeLiveData?.observe(viewLifecycleOwner) {
            startTime = it
        }
        // Unwrapping the Event makes the change-offer view toggle once per emission, even after an
        // observer re-registers.
        this.viewModel?.changeOfferViewEvent?.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandled()?.let { showOffers ->
                viewModel?.showChangeOfferView(showOffers)
            }
        }
        // On success, both stored listeners are told true and the offer-applied dialog is shown
        // for the view model's selected payment option. A screen shown over this one handles
        // (and consumes) the event itself.
        this.viewModel?.offerValidatedEvent?.observe(viewLifecycleOwner) { event ->
            if (isTopScreen() && event.getContentIfNotHandled() == true) {
                validateOfferListener?.onValidateOfferResponse(true)
                bottomSheetValidateListener?.onValidateResultListener(true)
                OfferAppliedDialog(requireContext()).showOfferApplied(viewModel?.selectedPaymentOption)
            }
        }
        // The pair holds a one-shot Event and an optional message. A null message falls back to
        // the generic try-another-payment text.
        this.viewModel?.paymentErrorSnackBarLiveData?.observe(viewLifecycleOwner) { data ->
            if (data.first.getContentIfNotHandled() == true) {
                ViewUtils.showSnackBar(
                    data.second ?: requireContext().getString(R.string.payu_please_try_another_payment),
                    R.drawable.verification, requireActivity(), R.color.payu_color_FCE9E9
                )
            }
        }
        // Failure is reported only to the adapter-side listener. The snackbar appears only when an
        // offer is selected, and it shows that offer's failureReason or a default not-applicable
        // text.
        this.viewModel?.offerValidationFailedLiveData?.observe(viewLifecycleOwner) { data ->
            if (isTopScreen() && data.first.getContentIfNotHandled() == true) {
                validateOfferListener?.onValidateOfferResponse(false)
                if (InternalConfig.selectedOfferInfo != null) {
                    ViewUtils.showSnackBar(
                        InternalConfig.selectedOfferInfo?.failureReason
                            ?: requireContext().getString(R.string.payu_offer_not_applicable_on_this),
                        R.drawable.verification, requireActivity(), R.color.payu_color_FCE9E9
                    )
                }
            }
        }
        // The load-and-pay sheet opens only when the card option, its balance and a numeric
        // transaction amount are all present. If any is missing, nothing is shown.
        this.viewModel?.loadAndPayLiveData?.observe(viewLifecycleOwner) { data ->
            if (data.first.getContentIfNotHandled() == true) {
                val sodexoCardOption = data.second
                val loadAndPayListener = SodexoAmountLambda(sodexoCardOption, this)
                if (sodexoCardOption != null) {
                    val balance = sodexoCardOption.balance
                    if (balance != null) {
                        // The amount is parsed and re-stringified, so "100" reaches the sheet
                        // handler as "100.0". A non-numeric amount yields null and stops the flow.
                        val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                        if (amount != null) {
                            val handler = ClwBottomSheetHandler(
                                context, loadAndPayListener, sodexoCardOption.bankName, balance, amount.toString()
                            )
                            val bottomSheet = RoundedCornerBottomSheet.newInstance(R.layout.load_and_pay_bottom_sheet, handler)
                            if (childFragmentManager != null) {
                                bottomSheet.show(childFragmentManager, "bottomSheetFragment")
                            }
                        }
                    }
                }
            }
        }
        this.viewModel?.offerValidityEvent?.observe(viewLifecycleOwner) {
            // Refresh the offer flag of every other payment mode against the selected offer
            otherPaymentModes.forEach { mode ->
                val type = mode.type
                if (type != null) {
                    // The flag becomes true only when the user has selected an offer and the
                    // mode's type supports offers. Modes with a null type keep their previous
                    // flag.
                    mode.isOfferValid = InternalConfig.userSelectedOfferInfo != null &&
                        Utils.isOfferAvailableInPaymentType(type)
                }
            }
        }
        this.viewModel?.rewardsConsentEvent?.observe(viewLifecycleOwner) { event ->
            if (event.getContentIfNotHandled() == true) {
                showRewardsConsentDialog()
            }
        }
    }

    /** True while no other screen is shown over this one in its container. */
    private fun isTopScreen() = parentFragmentManager.findFragmentById(id) === this

    /**
     * Two outcomes. If no offer is applied and the selected offer is missing or invalid, offer
     * flags are cleared and quick options are restored unfiltered. Otherwise quick options are
     * filtered by the user-selected offer and the banner is filled from the distinct offer keys.
     */
    private fun updateOfferView(isOfferApplied: Boolean) {
        if (!isOfferApplied) {
            val selectedOfferInfo = InternalConfig.selectedOfferInfo
            if (selectedOfferInfo == null || !selectedOfferInfo.isValid) {
                viewModel?.let { model ->
                    model.paymentModes?.forEach { it.isOfferValid = false }
                    // Republishing the view model's payment modes as other options triggers the
                    // other-options observer, which rebuilds that adapter with the cleared flags.
                    model.otherPaymentModesLiveData.value = model.paymentModes
                }
                changeOfferLayout?.visibility = View.GONE
                // During a retry transaction the quick options are left as they are.
                if (!InternalConfig.isRetryTxn()) {
                    viewModel?.setQuickOptions(paymentModeList)
                }
                return
            }
        }
        val userSelectedOfferInfo = InternalConfig.userSelectedOfferInfo
        if (userSelectedOfferInfo != null) {
            // If no mode matches the offer, hasQuickOptions is cleared and null is posted.
            // onQuickOptionsReceived treats null as empty and hides the quick options section.
            val filteredModes = OfferFilterManager.filterPaymentMode(userSelectedOfferInfo, paymentModeList)
            if (filteredModes.isNotEmpty()) {
                viewModel?.setQuickOptions(filteredModes)
            } else {
                viewModel?.let { model ->
                    model.hasQuickOptions = false
                    model.quickOptionsLiveData.value = null
                }
            }
        }
        changeOfferLayout?.visibility = View.VISIBLE
        // Counts distinct non-null offer keys. Example: three map entries whose keys are "A", "A"
        // and "B" give a count of 2, so the title shows the applied text with "2" and the
        // description is hidden.
        val offerKeys = HashSet<String>()
        InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach { info ->
            info.offerKey?.let { offerKeys.add(it) }
        }
        val offerCount = offerKeys.size
        if (offerCount > 1) {
            offerTitle?.text = requireContext().getString(R.string.payu_offer_applied_text, offerCount.toString())
            offerDisc?.visibility = View.GONE
        } else if (offerCount == 1) {
            // With exactly one distinct key, the title and description come from the entry under
            // the map's first key.
            val offerKey = InternalConfig.selectedOfferInfo?.offerMap?.keys?.first()
            offerTitle?.text = InternalConfig.selectedOfferInfo?.offerMap?.get(offerKey)?.title
            offerDisc?.visibility = View.VISIBLE
            offerDisc?.text = InternalConfig.selectedOfferInfo?.offerMap?.get(offerKey)?.description
        } else {
            // With no offer keys, the banner is hidden again even though it was made visible
            // above.
            changeOfferLayout?.visibility = View.GONE
        }
        // The offer details link is shown only for SKU offers.
        if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
            offerDetails?.visibility = View.VISIBLE
        } else {
            offerDetails?.visibility = View.GONE
        }
    }

    /**
     * Builds the recommended row: an optional unlock tile first, then the recommended modes when
     * RE options are enabled. It returns early for SI transactions, null input, or when config
     * turns RE options off and neither quick pay nor personalized offers are available.
     */
    private fun showRecommendedOptions(recommendedOptions: ArrayList<PaymentMode>?) {
        if (recommendedOptions == null || Utils.isSiTxn()) {
            return
        }
        val baseConfig = SdkUiInitializer.apiLayer?.config
        if (baseConfig != null && !baseConfig.enableREOptions &&
            !InternalConfig.isQuickPayEnabled() && !InternalConfig.isUserPersonalizedOffersAvailable()
        ) {
            return
        }
        val options = ArrayList<PaymentMode>()
        // Picks the tile text in order of precedence. Quick pay, offers and personalized offers
        // all on give the saved-options-and-offers title with no subtext. Offers and personalized
        // offers without quick pay give the more-offers title. Quick pay alone gives a title and a
        // subtitle. Anything else yields null.
        val unlockTileText: Pair<String, String?>? = viewModel?.let { model ->
            when {
                InternalConfig.isQuickPayEnabled() && InternalConfig.isOfferEnabled() &&
                    InternalConfig.isUserPersonalizedOffersAvailable() ->
                    Pair(model.appContext.getString(R.string.payu_unlock_your_saved_options_and_more_offers), null)
                !InternalConfig.isQuickPayEnabled() && InternalConfig.isOfferEnabled() &&
                    InternalConfig.isUserPersonalizedOffersAvailable() ->
                    Pair(model.appContext.getString(R.string.payu_unlock_more_offers_for_you), null)
                InternalConfig.isQuickPayEnabled() ->
                    Pair(
                        model.appContext.getString(R.string.payu_unlock_saved_options),
                        model.appContext.getString(R.string.payu_view_your_saved)
                    )
                else -> null
            }
        }
        // Without a stored global vault token, offer a tile that unlocks saved options
        if (Utils.getGlobalVaultStoredUserToken(requireContext()).first.isNullOrEmpty()) {
            // The unlock tile is a synthetic PaymentMode that carries a single empty PaymentOption
            // in optionDetail and is flagged as both a global vault mode and an unlock tile, so
            // the adapter and click listener can tell it apart.
            if ((InternalConfig.isQuickPayEnabled() || InternalConfig.isUserPersonalizedOffersAvailable()) && unlockTileText != null) {
                val unlockMode = PaymentMode()
                unlockMode.name = unlockTileText.first
                unlockMode.l1OptionSubText = unlockTileText.second
                val optionDetail = ArrayList<PaymentOption>()
                optionDetail.add(PaymentOption())
                unlockMode.optionDetail = optionDetail
                unlockMode.isGlobalVaultPaymentMode = true
                unlockMode.isUnlockOptionsTile = true
                options.add(unlockMode)
            }
        }
        val apiConfig = SdkUiInitializer.apiLayer?.config
        if (apiConfig != null && apiConfig.enableREOptions) {
            options.addAll(recommendedOptions)
        }
        // lastRecommendedIndex changes only for a non-empty list; for an empty one it keeps its
        // previous value.
        if (options.isEmpty()) {
            recommendedOptionLayout?.visibility = View.GONE
        } else {
            recommendedOptionLayout?.visibility = View.VISIBLE
            lastRecommendedIndex = options.size - 1
        }
        // A new adapter is installed even for an empty list, replacing whatever adapter the
        // recycler held before, including the TPV tiles.
        val adapter = if (viewModel != null) RecommendedOptionAdapter(options) else null
        recommendedOptionsRecycler?.adapter = adapter
        // Tile clicks are routed through RecommendedOptionClickListener, which receives this
        // fragment.
        adapter?.setOnItemClickListener(RecommendedOptionClickListener(this))
    }

    /**
     * Shows or hides the quick options section for each emission, logs analytics when data is
     * shown, and then refreshes login state from the stored vault token.
     */
    private fun onQuickOptionsReceived(quickOptions: ArrayList<PaymentMode>?) {
        savedCards.clear()
        // The manage icon follows Utils' check of the list contents, independently of the empty
        // check below.
        manageOptionIcon?.visibility =
            if (Utils.isListHasItemsWithoutSodexoAndClw(quickOptions)) View.VISIBLE else View.GONE
        if (!quickOptions.isNullOrEmpty()) {
            quickOptionLayout?.visibility = View.VISIBLE
            quickOptionsRecycler?.visibility = View.VISIBLE
            savedCards.addAll(quickOptions)
            gvTitleLayout?.visibility = View.VISIBLE
            // With a user-selected offer, the old adapter is dropped so updateQuickOptions creates
            // a new one for the filtered list.
            if (InternalConfig.userSelectedOfferInfo != null) {
                quickOptionsAdapter = null
            }
            showQuickOptions(quickOptions, isViewAll)
            // savedCardsCount is updated further down, so both analytics events carry the count
            // recorded by the previous emission.
            AnalyticsUtils.logGvDataShown(
                requireContext(), "GV Data Shown", lastRecommendedIndex, isGlobalVaultLoggedIn, isGvDataHidden, savedCardsCount
            )
            AnalyticsUtils.logGVDataForKibana(
                requireContext(), "GV Data Shown", lastRecommendedIndex, savedCardsCount, isGvDataHidden, isGlobalVaultLoggedIn
            )
        } else {
            quickOptionLayout?.visibility = View.GONE
            quickOptionsRecycler?.visibility = View.GONE
            viewAllText?.visibility = View.GONE
            gvTitleLayout?.visibility = View.GONE
        }
        // A stored token marks the user as logged in and shows the stored phone number. The count
        // is updated only for a non-empty list, so an empty emission keeps the old count.
        if (!Utils.getGlobalVaultStoredUserToken(requireContext()).first.isNullOrEmpty()) {
            val storedUserToken = Utils.getGlobalVaultStoredUserToken(requireContext())
            gvPhoneNumberText?.text = storedUserToken.second
            isGlobalVaultLoggedIn = true
            if (!quickOptions.isNullOrEmpty()) {
                savedCardsCount = quickOptions.size
            }
        }
    }

    /**
     * SI transactions hide the vault result, other transactions hide phone settings. It then
     * resets the option selection, hides vault data, and calls fetchGvQuickPay with the stored
     * token and phone, using empty strings when they are missing. The response goes to
     * GvQuickPayResponseListener.
     */
    private fun logoutGlobalVault() {
        viewModel?.let { model ->
            if (Utils.isSiTxn()) {
                model.gvResultVisibilityLiveData.value = false
            } else {
                model.phoneSettingsVisibilityLiveData.value = false
            }
            val storedUserToken = Utils.getGlobalVaultStoredUserToken(model.appContext)
            // These two writes are observed in this fragment: the reset clears
            // InternalConfig.isPaymentOptionSelected, and the hide flag hides the vault title and
            // sets isGvDataHidden.
            model.paymentOptionResetLiveData.value = true
            model.hideGvDataLiveData.value = true
            val params = HashMap<String, String>()
            params["userToken"] = storedUserToken.first ?: ""
            params["merchantid"] = model.merchantId
            params["mobileNumber"] = storedUserToken.second ?: ""
            SdkUiInitializer.apiLayer?.fetchGvQuickPay(params, false, GvQuickPayResponseListener(model))
        }
        // These view updates and the analytics log run even when the view model is null.
        savedOptionsGvResultLayout?.visibility = View.GONE
        unlockSavedOptionsResultText?.visibility = View.GONE
        gvUnlockInfoIcon?.visibility = View.GONE
        AnalyticsUtils.logData(requireContext(), "GV Logout Clicked", HashMap<String, Any>())
    }

    /**
     * Each lifecycle callback logs its name with the same screen identifier so the sequence of
     * callbacks can be traced.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        AnalyticsUtils.logLifecycleEvent(context, "d0", "onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context?.let {
            AnalyticsUtils.logLifecycleEvent(it, "d0", "onCreate", "isRestored=${savedInstanceState != null}")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        context?.let {
            AnalyticsUtils.logLifecycleEvent(it, "d0", "onCreateView", "isRestored=${savedInstanceState != null}")
        }
        return inflater.inflate(R.layout.checkout_payment_options, container, false)
    }

    override fun onStart() {
        super.onStart()
        context?.let { AnalyticsUtils.logLifecycleEvent(it, "d0", "onStart") }
    }

    override fun onResume() {
        super.onResume()
        context?.let { AnalyticsUtils.logLifecycleEvent(it, "d0", "onResume") }
    }

    /**
     * In teardown callbacks the log is written before super so it is recorded before the fragment
     * moves to the next state.
     */
    override fun onPause() {
        context?.let { AnalyticsUtils.logLifecycleEvent(it, "d0", "onPause") }
        super.onPause()
    }

    override fun onStop() {
        context?.let { AnalyticsUtils.logLifecycleEvent(it, "d0", "onStop") }
        super.onStop()
    }

    /**
     * Views are nulled so the fragment holds no detached views while off screen. paymentModeList
     * and quickOptionsAdapter are cleared as well, so the next view starts with a fresh adapter
     * and no mode list until the view model replays it.
     */
    override fun onDestroyView() {
        context?.let { AnalyticsUtils.logLifecycleEvent(it, "d0", "onDestroyView") }
        // cleanup views on destroy view and get them from view hierarchy next time
        quickOptionLayout = null
        savedOptionsGvResultLayout = null
        otherOptionsLayout = null
        gvUnlockInfoIcon = null
        gvSettingsIcon = null
        unlockSavedOptionsLayout = null
        quickOptionsRecycler = null
        otherOptionsRecycler = null
        checkoutOptionsLayout = null
        viewAllText = null
        siSummaryTitle = null
        offerTitle = null
        offerDetails = null
        offerDisc = null
        removeOfferButton = null
        changeOfferLayout = null
        gvTitleLayout = null
        unlockSavedOptionsResultText = null
        recommendedOptionsRecycler = null
        gvPhoneNumberText = null
        recommendedOptionLayout = null
        paymentModeList = null
        phoneSettingLayout = null
        validateOfferListener = null
        bottomSheetValidateListener = null
        quickOptionsAdapter = null
        manageOptionIcon = null
        tpvInfoText = null
        tpvSummaryLayout = null
        siSummaryLayout = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        context?.let { AnalyticsUtils.logLifecycleEvent(it, "d0", "onDestroy") }
        super.onDestroy()
    }

    override fun onDetach() {
        context?.let { AnalyticsUtils.logLifecycleEvent(it, "d0", "onDetach") }
        super.onDetach()
    }

    /**
     * Order matters: views are bound first, then the view model is fetched, then observers are
     * registered, because observer callbacks write straight into these view fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context?.let {
            AnalyticsUtils.logLifecycleEvent(it, "d0", "onViewCreated", "isRestored=${savedInstanceState != null}")
        }
        quickOptionLayout = view.findViewById(R.id.rlQuickOptionLayout)
        savedOptionsGvResultLayout = view.findViewById(R.id.llSavedOptionsGlobalVaultResult)
        otherOptionsLayout = view.findViewById(R.id.ll_other_options)
        unlockSavedOptionsLayout = view.findViewById(R.id.clUnlockSavedOptions)
        quickOptionsRecycler = view.findViewById(R.id.rv_quick_options)
        // Quick options start with a horizontal layout; updateQuickOptions switches the recycler
        // to vertical on its first render.
        quickOptionsRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        otherOptionsRecycler = view.findViewById(R.id.rv_other_options)
        otherOptionsRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        gvUnlockInfoIcon = view.findViewById(R.id.tvGvUnlockSavedOptionsResultInfo)
        gvUnlockInfoIcon?.setOnClickListener(this)
        gvSettingsIcon = view.findViewById(R.id.ivGvSettings)
        gvSettingsIcon?.setOnClickListener(this)
        gvTitleLayout = view.findViewById(R.id.rlGlobalVaultTitle)
        unlockSavedOptionsResultText = view.findViewById(R.id.tvUnlockSavedOptionsResult)
        checkoutOptionsLayout = view.findViewById(R.id.rlCheckoutOptions)
        viewAllText = view.findViewById(R.id.tvViewAll)
        viewAllText?.setOnClickListener(this)
        // The checkout options area stays hidden until the first non-null other-options emission.
        checkoutOptionsLayout?.visibility = View.GONE
        siSummaryTitle = view.findViewById(R.id.tv_si_summary_title)
        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDetails = view.findViewById(R.id.tvOfferDetails)
        offerDisc = view.findViewById(R.id.tvOfferDisc)
        removeOfferButton = view.findViewById(R.id.tvRemoveOfferButton)
        changeOfferLayout = view.findViewById(R.id.changeOfferOption)
        removeOfferButton?.setOnClickListener(this)
        recommendedOptionsRecycler = view.findViewById(R.id.rvrecommendedoptions)
        timerText = view.findViewById(R.id.tvTimer)
        gvPhoneNumberText = view.findViewById(R.id.tvGlobalVaultPhoneNumber)
        gvPhoneNumberText?.setOnClickListener(this)
        recommendedOptionLayout = view.findViewById(R.id.inrecommendedoption)
        recommendedOptionLayout?.setOnClickListener(this)
        offerDetails?.setOnClickListener(this)
        recommendedOptionsRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        phoneSettingLayout = view.findViewById(R.id.phonesettinglayout)
        manageOptionIcon = view.findViewById(R.id.ivManageOption)
        tpvInfoText = view.findViewById(R.id.tvTpvInfo)
        tpvSummaryLayout = view.findViewById(R.id.tpv_summary_layout)
        siSummaryLayout = view.findViewById(R.id.siSummary)
        // Opens the manage screen with the current quick options value, which may be null if none
        // have been emitted.
        manageOptionIcon?.setOnClickListener {
            val savedOptions = viewModel?.quickOptionsLiveData?.value
            val fragment: Fragment = SavedOptionsFragment()
            val bundle = Bundle()
            bundle.putParcelableArrayList("PayUSavedCards", savedOptions)
            fragment.arguments = bundle
            viewModel?.showFragment(fragment, null, null)
        }
        // The view model is scoped to the activity so it is shared with other screens in the same
        // checkout. A detached fragment has no activity, so this throws.
        val paymentViewModel = activity?.let { ViewModelProvider(it).get(PaymentViewModel::class.java) }
            ?: throw Exception("Invalid Activity")
        viewModel = paymentViewModel
        // Marks this screen as current in the shared view model.
        paymentViewModel.currentScreenLiveData.value = "L1 Checkout Screen"
        this.observeViewModel()
    }

    /**
     * Dispatches clicks by view id for every view that registered this fragment as its click
     * listener in onViewCreated.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvViewAll -> {
                if (activity != null && !requireActivity().isDestroyed && !requireActivity().isFinishing) {
                    // Toggle trace: while the label reads View All, isViewAll becomes true, the
                    // full list is shown and the label changes to View Less. The next click finds
                    // a different label, sets false, and shows only the first two options.
                    isViewAll = viewAllText?.text.toString() == context?.getString(R.string.payu_view_all)
                    viewModel?.quickOptionsLiveData?.value?.let { showQuickOptions(it, isViewAll) }
                    AnalyticsUtils.logCheckoutL1CTAClickEvent(requireActivity().applicationContext, "View All", "Quick Options")
                }
                // The change-offer view is hidden after every View All click, even when the
                // activity guard skipped the list update.
                viewModel?.showChangeOfferView(false)
            }
            // Removing the offer clears the user's choice, hides the change-offer view and resets
            // offer selection. It then revalidates the current selected option using its pg and
            // bankCode params and, for saved cards, the card token.
            R.id.tvRemoveOfferButton -> {
                InternalConfig.userSelectedOfferInfo = null
                viewModel?.showChangeOfferView(false)
                viewModel?.resetOfferSelection()
                viewModel?.run {
                    selectedPaymentOption?.let { option ->
                        val paymentGateway =
                            Utils.getValueFromPaymentOption("pg", option.otherParams as HashMap<String, Any?>) as String?
                        val bankCode =
                            Utils.getValueFromPaymentOption("bankCode", option.otherParams as HashMap<String, Any?>) as String?
                        val categoryForOffer = Utils.getCategoryForOffer(paymentGateway)
                        val savedCardOption = selectedPaymentOption as? SavedCardOption
                        validateOfferForPaymentOption(categoryForOffer, bankCode, savedCardOption?.cardToken, option, true)
                    }
                }
            }
            R.id.tvGvUnlockSavedOptionsResultInfo -> {
                // Asks the host to show the global vault info bottom sheet; the second pair value
                // is null.
                viewModel?.bottomSheetLayoutLiveData?.value = Pair(R.layout.global_vault_info_bottomsheet, null)
            }
            // The phone number text and the settings icon both start the phone-number change flow.
            R.id.tvGlobalVaultPhoneNumber, R.id.ivGvSettings -> {
                viewModel?.let {
                    it.changeGlobalVaultPhoneNumber()
                    VaultLoginSheet.show(this, it)
                }
            }
            R.id.tvOfferDetails -> {
                viewModel?.showOfferDetails(true)
            }
        }
    }

    override fun onItemClick(paymentMode: PaymentMode) {
        viewModel?.onQuickOptionSelected(paymentMode)
    }

    /**
     * A null option restores the base amount. Otherwise the amount is recomputed from the option's
     * additional charge and GST, with a missing GST value treated as 0.0.
     */
    override fun updateHeaderAmount(option: PaymentOption?) {
        if (option != null) {
            viewModel?.updateTransactionAmount(
                additionalCharge = option.additionalCharge,
                gstPercentage = option.gstPercentageValue,
                gstAmount = option.gstValue ?: 0.0,
            )
        } else {
            viewModel?.resetTransactionAmount()
        }
    }

    /**
     * With a selected offer, three events are emitted in order: validated false, validation failed
     * with no message, and change-offer view hidden. The failure observer then notifies the
     * adapter-side listener with false and shows the offer's failure snackbar.
     */
    override fun showOfferNotAvailableSnackBar() {
        viewModel?.let { model ->
            if (InternalConfig.selectedOfferInfo != null) {
                model.offerValidatedEvent.value = Event(false)
                model.offerValidationFailedLiveData.value = Pair(Event(true), null)
                model.changeOfferViewEvent.value = Event(false)
            }
        }
    }

    /**
     * Stores the adapter's listener for the result observers, derives the offer category from the
     * option's pg param, and validates with the option itself. Missing params give a null pg and
     * bank code instead of throwing.
     */
    override fun validate(option: PaymentOption, listener: ValidateOfferResultListener?) {
        validateOfferListener = listener
        val paymentGateway = Utils.getValueFromPaymentOption("pg", option.otherParams) as String?
        val bankCode = Utils.getValueFromPaymentOption("bankCode", option.otherParams) as String?
        val categoryForOffer = Utils.getCategoryForOffer(paymentGateway)
        viewModel?.validateOfferForPaymentOption(categoryForOffer, bankCode, passedOption = option)
    }

    override fun validateOffer() {
        viewModel?.validateSelectedOffer()
    }

    override fun removeOffer(sourceList: Boolean) {
        // The flag is inverted: sourceList true emits Event(false), which the observer passes to
        // showChangeOfferView as false. The applied offer is dropped, so its banner hides.
        viewModel?.changeOfferViewEvent?.value = Event(!sourceList)
        viewModel?.resetOfferSelection()
    }

    /**
     * Stores the bottom sheet's listener. A null option sends nothing to the view model, so the
     * listener gets no result for that call. Only success results reach this listener.
     */
    override fun validate(option: PaymentOption?, listener: BottomSheetValidateResultListener) {
        bottomSheetValidateListener = listener
        if (option != null) {
            val paymentGateway = Utils.getValueFromPaymentOption("pg", option.otherParams as HashMap<String, Any?>) as String?
            val bankCode = Utils.getValueFromPaymentOption("bankCode", option.otherParams as HashMap<String, Any?>) as String?
            val categoryForOffer = Utils.getCategoryForOffer(paymentGateway)
            viewModel?.validateOfferForPaymentOption(categoryForOffer, bankCode)
        }
    }

    /**
     * The consent sheet appears only when offers and personalized offers are enabled, no consent
     * has been stored yet, and both the vault token and phone number are stored.
     */
    private fun showRewardsConsentDialog() {
        viewModel?.let { model ->
            if (InternalConfig.isOfferEnabled() && InternalConfig.isUserPersonalizedOffersAvailable() &&
                Utils.getUserConsent(model.appContext) == null &&
                !Utils.getGlobalVaultStoredUserToken(model.appContext).first.isNullOrEmpty() &&
                !Utils.getGlobalVaultStoredUserToken(model.appContext).second.isNullOrEmpty()
            ) {
                // Declared before the sheet exists so the close listener can reach the sheet once
                // it is assigned below.
                var rewardsDialog: SheetPresenter? = null
                val builder = PhoneAndUpiSheet(childFragmentManager, TAG)
                builder.title = getString(R.string.payu_unlock_your_personalised_rewards)
                builder.showCancel = true
                builder.proceedText = getString(R.string.payu_confirm)
                builder.cancelText = getString(R.string.payu_skip)
                builder.showRewardsConsent = true
                ContextCompat.getDrawable(requireContext(), R.drawable.payu_rewards)?.let {
                    builder.iconDrawable = it
                }
                // Skipping records that the user declined the rewards consent
                builder.cancelClickListener = View.OnClickListener {
                    // Skip stores a false consent, so the consent check above fails on later calls
                    // and the sheet is not offered again.
                    Utils.storeUserConsent(requireContext(), false)
                }
                builder.onCloseListener = DismissDialogLambda { rewardsDialog }
                // Confirmation is handled by ConsentLambda with this fragment.
                builder.onSaveCardChanged = ConsentLambda(this)
                val dialog: SheetPresenter = builder.createSheet(false)
                rewardsDialog = dialog
                dialog.show()
            }
        }
    }

    override fun showOfferView(removeOfferEnabled: Boolean) {
        viewModel?.showChangeOfferView(removeOfferEnabled)
    }

    override fun setSelectedPaymentMode(paymentMode: PaymentMode?) {
        viewModel?.selectedPaymentMode = paymentMode
    }

    /**
     * fromSbi true restores the base amount; otherwise the header is recomputed the same way as
     * the single-argument overload.
     */
    override fun updateHeaderAmount(option: PaymentOption, fromSbi: Boolean) {
        if (fromSbi) {
            viewModel?.resetTransactionAmount()
        } else {
            viewModel?.updateTransactionAmount(
                additionalCharge = option.additionalCharge,
                gstPercentage = option.gstPercentageValue,
                gstAmount = option.gstValue ?: 0.0,
            )
        }
    }

    override fun otherOptionSelected(mode: PaymentMode) {
        viewModel?.onOtherOptionSelected(mode)
    }

    /**
     * Only UPI intent options are forwarded, and only when offers are disabled; every other case
     * does nothing.
     */
    override fun updateSelectedPaymentOption(option: PaymentOption) {
        if (option.paymentType == PaymentType.UPI_INTENT && !InternalConfig.isOfferEnabled()) {
            viewModel?.updateSelectedPaymentOption(option, true)
        }
    }

    /**
     * Hides the unlock layout, shows the quick options section, and either creates the adapter or
     * swaps its list in place before attaching it to the recycler.
     */
    private fun updateQuickOptions(paymentList: ArrayList<PaymentMode>?) {
        unlockSavedOptionsLayout?.visibility = View.GONE
        quickOptionLayout?.visibility = View.VISIBLE
        // A new vertical layout manager is set on every call, replacing the horizontal one set in
        // onViewCreated.
        quickOptionsRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        if (quickOptionsAdapter == null) {
            quickOptionsAdapter = QuickOptionsAdapter(paymentList, this)
        } else {
            quickOptionsAdapter?.setQuickOptionList(paymentList)
        }
        quickOptionsRecycler?.adapter = quickOptionsAdapter
    }

    // Shows at most two quick options unless the full list was requested
    private fun showQuickOptions(options: ArrayList<PaymentMode>, isViewAll: Boolean) {
        // Example: five options with isViewAll false show the first two with a View All label;
        // with isViewAll true all five show with View Less. Two or fewer options are always shown
        // in full with the toggle hidden.
        if (options.size <= 2) {
            updateQuickOptions(options)
            viewAllText?.visibility = View.GONE
        } else {
            if (isViewAll) {
                updateQuickOptions(options)
                viewAllText?.text = context?.getString(R.string.payu_view_less)
                viewAllText?.visibility = View.VISIBLE
            } else {
                updateQuickOptions(options.take(2) as ArrayList<PaymentMode>)
                viewAllText?.text = context?.getString(R.string.payu_view_all)
                viewAllText?.visibility = View.VISIBLE
            }
        }
    }

}
