/*
 * Hosts the list of net banking, UPI, wallet, EMI and other bank-style payment options in a
 * RecyclerView and drives it from two view models. The activity-scoped PaymentViewModel and the
 * fragment-scoped PaymentOptionListViewModel publish LiveData. The fragment registers observers for them,
 * and the static companion helpers turn each value into adapter calls: adding or removing
 * sections, setting list data, or updating charges and offers. The fragment also implements the
 * adapter's listener interfaces, so a tap on a bank, an EMI plan or an offer comes back here and
 * becomes a view-model call such as updateCharges, selectPaymentOption, makePayment or
 * loadFragment. The sections list records every section handed to the adapter so later updates can
 * find and replace it.
 */
package com.payu.ui.view.fragments

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.OlwPaymentOption
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.NetBankingAdapter
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnNetBankingAdapterListener
import com.payu.ui.model.listeners.OnOfferDetailsListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.managers.CFManager
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.models.AdapterViewSections
import com.payu.ui.model.models.BottomSheetLoaderData
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.OfferAppliedDialog
import com.payu.ui.view.customViews.OtmDetailsSheetBuilder
import com.payu.ui.view.fragments.olw.OlwLoaderState
import com.payu.ui.viewmodel.BalanceCallback
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.PaymentOptionListViewModel
import com.payu.ui.viewmodel.ScreenViewModelFactory
import org.json.JSONObject

/**
 * Acts as the adapter's bank, net banking, offer-details and offer-apply listener, so
 * NetBankingAdapter and the TopBanks section call back into the override methods below.
 */
class NetBankingFragment : Fragment(), OnBankAdapterListener, OnOfferDetailsListener, OfferApplyListener, OnNetBankingAdapterListener {

    /**
     * Read from the "savedBanksList" argument in onCreate; below it only appears in the lifecycle
     * log.
     */
    private var savedBanks: ArrayList<PaymentOption>? = null
    /**
     * Full option list from the "allBanksList" argument. It is handed to PaymentOptionListViewModel when no
     * offers were passed, and addNewCard searches it for the UPI collect option.
     */
    private var allBanks: ArrayList<PaymentOption>? = null
    /**
     * Offers from the "offersList" argument. When non-empty, the fragment runs in offer mode: only
     * offers and isSkuOffer go to PaymentOptionListViewModel, and updateOfferSection adds no Offer section.
     */
    private var offers: ArrayList<Parcelable>? = null
    private var paymentType: PaymentType? = null
    private var paymentState: PaymentState? = null
    /**
     * Activity-scoped view model shared with the hosting activity. It owns charges, the selected
     * option, login state and fragment navigation.
     */
    private var viewModel: PaymentViewModel? = null
    /**
     * Fragment-scoped view model built by ScreenViewModelFactory from the argument bundle. It owns
     * the bank list, offer lists, and the section and visibility flags observed here.
     */
    private var optionListViewModel: PaymentOptionListViewModel? = null
    /**
     * Extra charge from the arguments, defaulting to 0.0 when absent. updateMcpSection adds it to
     * the order amount for the currency subtitle.
     */
    private var additionalCharge: Double = 0.0
    private var isSkuOffer = false
    /**
     * Set by validateOffer and told of a successful validation in onOfferValidated and
     * onCheckoutOfferValidated. onDestroy clears it.
     */
    private var offerResultListener: ValidateOfferResultListener? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Assigned in onViewCreated. Every helper and override that touches the adapter must run after
     * that point, or the lateinit access throws.
     */
    private lateinit var adapter: NetBankingAdapter
    /**
     * Read from the "showLoginView" argument. When false, addLoginSection and restoreLoginTimer do
     * nothing and the login timer is never observed.
     */
    private var showLoginView: Boolean = false
    private val TAG: String = "k"
    /**
     * Sections handed to the adapter, kept so a later update can find the existing Summary, Offer,
     * LoginSection and other entries with firstOrNull and replace or remove them.
     */
    private val sections: ArrayList<AdapterViewSections> = ArrayList()

    companion object {

        @JvmStatic
        fun updateChargesForOption(fragment: NetBankingFragment, option: PaymentOption?) {
            if (option != null) {
                val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.let {
                    it.toDouble() - (InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)
                }
                val additionalChargePassedByMerchant = Utils.isAdditionalChargePassedByMerchant()
                // When the option carries fee combinations and the merchant is not passing its own
                // charge, the convenience fee and tax come from CFManager. The first value of the
                // pair becomes the added charge and the second the GST on it.
                if (option.feeCombinations != null && !additionalChargePassedByMerchant) {
                    val cfAndTax = CFManager.getCFandTaxAmountFromFeeComb(option.feeCombinations)
                    fragment.viewModel?.let {
                        // Charges are broadcast only while an offer is selected; otherwise they
                        // are updated without a broadcast.
                        val hasOffer = InternalConfig.selectedOfferInfo != null
                        it.updateCharges(
                            amount,
                            addedCharge = cfAndTax?.first,
                            gst = cfAndTax?.second,
                            gstPercentage = option.gstPercentageValue,
                            shouldBroadCastCharges = hasOffer
                        )
                    }
                } else if (option.additionalCharge != null && option.additionalCharge != 0.0 &&
                    option.gstValue != null && option.gstValue != 0.0
                ) {
                    fragment.viewModel?.let {
                        val hasOffer = InternalConfig.selectedOfferInfo != null
                        it.updateCharges(
                            amount,
                            option.additionalCharge,
                            option.gstValue,
                            option.gstPercentageValue,
                            shouldBroadCastCharges = hasOffer
                        )
                    }
                }
            }
        }

        @JvmStatic
        fun updateMcpSection(fragment: NetBankingFragment, show: Boolean) {
            if (show) {
                val amount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
                // Subtitle amount is the payment amount plus the fragment's additionalCharge. For
                // example, "1000" plus 20.0 gives 1020.0 before formatting. An unparsable amount
                // leaves it null.
                val totalAmount = amount?.plus(fragment.additionalCharge)
                fragment.sections.firstOrNull { it is AdapterViewSections.AddNewCard }?.let {
                    fragment.adapter.removeSections(it)
                    fragment.sections.remove(it)
                }
                val title = fragment.context?.getString(R.string.payu_choose_currency_to_pay)
                val subTitle = fragment.context?.getString(
                    R.string.payu_equivalent_to_amount,
                    Utils.formatAmount(totalAmount?.toString())
                )
                // Positional flags of AddNewCard: title, subtitle, then the booleans and drawables
                // the adapter reads. No add icon is given, only the all-currencies image.
                val card = AdapterViewSections.AddNewCard(
                    title, subTitle, true, false, null,
                    R.drawable.payu_all_currencies, true, true, false
                )
                fragment.sections.add(card)
                AnalyticsUtils.logEventNameForKibana(
                    fragment.requireContext(), "${fragment.TAG} addSection MCP",
                    "title=" + card.title
                )
                fragment.adapter.addSection(card)
                return
            }
            // When show is false, the card leaves the adapter and sections alike.
            val section = fragment.sections.firstOrNull { it is AdapterViewSections.AddNewCard }
            if (section != null) {
                AnalyticsUtils.logEventNameForKibana(fragment.requireContext(), "${fragment.TAG} removeSections MCP AddNewCard")
                fragment.adapter.removeSections(section)
                fragment.sections.remove(section)
            }
        }

        @JvmStatic
        fun onCheckoutChangeOfferViewEvent(fragment: NetBankingFragment, event: Event<Boolean>) {
            val show = event.getContentIfNotHandled() ?: return
            if (!show && InternalConfig.userSelectedOfferInfo != null) {
                fragment.viewModel?.updateSelectedOfferForUserSelected()
                fragment.viewModel?.showChangeOfferView(true)
            } else {
                fragment.viewModel?.showChangeOfferView(show)
            }
        }

        @JvmStatic
        fun updateSearchSection(fragment: NetBankingFragment, hide: Boolean) {
            val section = fragment.sections.firstOrNull { it is AdapterViewSections.SearchSection }
            if (section != null) {
                AnalyticsUtils.logEventNameForKibana(
                    fragment.requireContext(), "${fragment.TAG} removeSections SearchSection",
                    "hideHeader=$section"
                )
                fragment.adapter.removeSections(section)
            }
            if (!hide) {
                val searchSection = AdapterViewSections.SearchSection()
                fragment.sections.add(searchSection)
                AnalyticsUtils.logEventNameForKibana(fragment.requireContext(), "${fragment.TAG} addSection SearchSection")
                fragment.adapter.addSection(searchSection)
            }
        }

        @JvmStatic
        fun addOtmMessageSection(fragment: NetBankingFragment, show: Boolean) {
            if (show) {
                val view = AdapterViewSections.OTMMessageView(
                    fragment.getString(R.string.payu_setup_otm),
                    fragment.getString(R.string.payu_setup_otm_message)
                )
                fragment.sections.add(view)
                AnalyticsUtils.logEventNameForKibana(fragment.requireContext(), "${fragment.TAG} addSection OTMMessageView")
                fragment.adapter.addSection(view)
            }
        }

        @JvmStatic
        fun resetBankSelection(fragment: NetBankingFragment, reset: Boolean) {
            if (reset) {
                AnalyticsUtils.logEventNameForKibana(fragment.requireContext(), "${fragment.TAG} setResetBankSelection")
                fragment.adapter.setResetBankSelection()
            }
        }

        @JvmStatic
        fun updateOfferSection(fragment: NetBankingFragment, show: Boolean?) {
            val section = fragment.sections.firstOrNull { it is AdapterViewSections.Offer }
            if (section != null) {
                AnalyticsUtils.logEventNameForKibana(fragment.requireContext(), "${fragment.TAG} removeSections Offer")
                fragment.adapter.removeSections(section)
            }
            if (show == true) {
                // Offers passed in the arguments are shown elsewhere
                if (!fragment.offers.isNullOrEmpty()) {
                    return
                }
                val offer = AdapterViewSections.Offer()
                fragment.sections.add(offer)
                AnalyticsUtils.logEventNameForKibana(fragment.requireContext(), "${fragment.TAG} addSection Offer")
                fragment.adapter.addSection(offer)
            }
        }

        @JvmStatic
        fun onOffersUpdated(fragment: NetBankingFragment, updated: Boolean) {
            when (fragment.paymentType) {
                PaymentType.EMI -> {
                    fragment.paymentType?.let { type ->
                        fragment.optionListViewModel?.loadPaymentOptions(type)
                    }
                }
                else -> {
                    if (updated) {
                        fragment.paymentType?.let { type ->
                            if (InternalConfig.selectedOfferInfo?.isAutoApply == false) {
                                AnalyticsUtils.logEventNameForKibana(
                                    fragment.requireContext(),
                                    "${fragment.TAG} setClearBankAdapter+setOfferUpdated",
                                    "isAutoApply=" + InternalConfig.selectedOfferInfo?.isAutoApply
                                )
                                fragment.adapter.setClearBankAdapter()
                                fragment.adapter.setOfferUpdated(true)
                            }
                            fragment.optionListViewModel?.loadPaymentOptions(type)
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun updateDisplayTopBanks(fragment: NetBankingFragment, show: Boolean) {
            AnalyticsUtils.logEventNameForKibana(
                fragment.requireContext(), "${fragment.TAG} setDisplayTopBanks",
                "show=$show"
            )
            fragment.adapter.setDisplayTopBanks(show)
        }

        @JvmStatic
        fun onRemoveOffers(fragment: NetBankingFragment, remove: Boolean) {
            if (remove) {
                fragment.removeOffers()
            }
        }

        @JvmStatic
        fun updateProgressDialog(fragment: NetBankingFragment, show: Boolean) {
            if (show) {
                ViewUtils.showProgressDialog(fragment.context)
                return
            }
            ViewUtils.hideProgressDialog()
        }

        @JvmStatic
        fun refreshEmiOptions(fragment: NetBankingFragment, refresh: Boolean) {
            if (refresh) {
                val type = fragment.paymentType
                if (type == PaymentType.EMI) {
                    val vm = fragment.optionListViewModel
                    if (vm != null) {
                        val list = vm.paymentOptionList
                        if (list != null) {
                            // Mark banks, their tenures and plans that have no cost EMI or offers
                            for (option in list) {
                                // The hierarchy has up to three levels: bank option, sub-option,
                                // and tenure. A sub-option with its own non-empty list is treated
                                // as a tenure holder. Otherwise the sub-option itself carries the
                                // bank code.
                                val subOptions = option.optionList ?: continue
                                for (subOption in subOptions) {
                                    if (!subOption.optionList.isNullOrEmpty()) {
                                        val tenures = subOption.optionList
                                        if (tenures != null) {
                                            for (tenure in tenures) {
                                                // Every item is cast to EMIOption and every
                                                // otherParams to a String map, so the list must hold
                                                // only EMI options with a params map. Anything else
                                                // throws.
                                                val bankCode = (tenure.otherParams as HashMap<String, String>)["bankCode"]
                                                // A tenure match in the no-cost list flags the
                                                // tenure, its sub-option and the top option. For
                                                // example, a tenure with a listed bankCode makes its
                                                // whole branch show no-cost EMI.
                                                if (InternalConfig.noCostEmi?.contains(bankCode) == true) {
                                                    (option as EMIOption).isNoCostEmi = true
                                                    (subOption as EMIOption).isNoCostEmi = true
                                                    (tenure as EMIOption).isNoCostEmi = true
                                                }
                                                // Offer availability is flagged only on the option
                                                // and sub-option, never on the tenure.
                                                if (InternalConfig.offerBankListEmi?.contains(bankCode) == true) {
                                                    (option as EMIOption).isOfferAvailable = true
                                                    (subOption as EMIOption).isOfferAvailable = true
                                                }
                                            }
                                        }
                                        continue
                                    }
                                    val bankCode = (subOption.otherParams as HashMap<String, String>)["bankCode"]
                                    if (InternalConfig.noCostEmi?.contains(bankCode) == true) {
                                        (option as EMIOption).isNoCostEmi = true
                                        (subOption as EMIOption).isNoCostEmi = true
                                    }
                                    if (InternalConfig.offerBankListEmi?.contains(bankCode) == true) {
                                        (option as EMIOption).isOfferAvailable = true
                                        (subOption as EMIOption).isOfferAvailable = true
                                    }
                                }
                            }
                            // Writes the list back after mutating it in place, then asks the view
                            // model to refresh the options for this type before the adapter
                            // redraws.
                            vm.paymentOptionList = list
                        }
                        vm.updatePaymentOptions(type)
                    }
                    AnalyticsUtils.logEventNameForKibana(fragment.requireContext(), "${fragment.TAG} notifyDataSetChanged EMI refresh")
                    fragment.adapter.notifyDataSetChanged()
                }
            }
        }

        @JvmStatic
        fun showTpvAccountInfo(fragment: NetBankingFragment, show: Boolean) {
            if (show) {
                val tiles = fragment.viewModel?.getTpvPaymentModes() ?: ArrayList()
                val view = AdapterViewSections.TpvAccountView(tiles)
                AnalyticsUtils.logEventNameForKibana(
                    fragment.requireContext(), "${fragment.TAG} setTpvAccountInfoView",
                    "tilesCount=" + tiles.size + " paymentType=" + fragment.paymentType
                )
                val type = fragment.paymentType
                fragment.adapter.setTpvAccountInfoView(view, type == PaymentType.UPI, type == PaymentType.UPI)
            }
        }

        @JvmStatic
        fun onLoginStatusChanged(fragment: NetBankingFragment, loggedIn: Boolean) {
            if (loggedIn) {
                fragment.addLoginSection()
                return
            }
            val section = fragment.sections.firstOrNull { it is AdapterViewSections.LoginSection }
            if (section != null) {
                val timer = fragment.viewModel?.gvTimerLiveData?.value
                if (!timer.isNullOrEmpty()) {
                    val phone = fragment.viewModel?.getPhoneNumber()
                    (section as? AdapterViewSections.LoginSection)?.phoneNumber = phone
                    // findIndexOfSection returns -1 when the adapter no longer holds the section;
                    // the update is then skipped. The "NO_ANIM" payload asks the adapter for an
                    // in-place rebind.
                    val index = fragment.adapter.findIndexOfSection(section)
                    if (index != -1) {
                        AnalyticsUtils.logEventNameForKibana(
                            fragment.requireContext(), "${fragment.TAG} updateSection LoginSection logout",
                            "phone=$phone index=$index"
                        )
                        fragment.adapter.updateSection(index, section)
                        fragment.adapter.notifyItemChanged(index, "NO_ANIM")
                    }
                } else {
                    AnalyticsUtils.logEventNameForKibana(fragment.requireContext(), "${fragment.TAG} removeSections LoginSection logout")
                    fragment.adapter.removeSections(section)
                    fragment.sections.remove(section)
                }
            }
            // After any login change, the selected option's error text is set to empty and the
            // option is pushed back to selectedOptionError so observers drop a stale error.
            fragment.viewModel?.let {
                it.selectedOptionError.value = it.selectedPaymentOption?.apply { error = "" }
            }
        }

        @JvmStatic
        fun refreshOffersForSelectedOption(fragment: NetBankingFragment, refresh: Boolean) {
            if (refresh) {
                if (fragment.viewModel?.selectedPaymentOption != null) {
                    fragment.optionListViewModel?.refreshOffers(null)
                }
            }
        }

        @JvmStatic
        fun showUpiCollectSection(fragment: NetBankingFragment, show: Boolean) {
            if (show) {
                fragment.sections.firstOrNull { it is AdapterViewSections.AddNewCard }?.let {
                    fragment.adapter.removeSections(it)
                }
                val title = fragment.optionListViewModel?.let { vm ->
                    val upiAvailable = Utils.isPaymentOptionAvailable(vm.paymentOptionList, "UPI") ||
                            Utils.isPaymentOptionAvailable(vm.paymentOptionList, "UPITPV")
                    val tezOmniAvailable = Utils.isPaymentOptionAvailable(vm.paymentOptionList, "TEZOMNI")
                    if (upiAvailable && tezOmniAvailable)
                        vm.appContext.getString(R.string.payu_pay_by_upi_id_or_phone_number)
                    else if (!upiAvailable)
                        vm.appContext.getString(R.string.payu_pay_by_phone_number)
                    else
                        vm.appContext.getString(R.string.payu_pay_by_upi_id)
                }
                val subTitle = fragment.context?.getString(R.string.payu_or_phone_number)
                // Unlike the MCP card, this one passes an add icon and the UPI image. It goes
                // through setUpiCollectView rather than addSection and is not recorded in
                // sections.
                val card = AdapterViewSections.AddNewCard(
                    title, subTitle, true, true, R.drawable.payu_add_icon,
                    R.drawable.payu_upi, true, false, false
                )
                AnalyticsUtils.logEventNameForKibana(
                    fragment.requireContext(), "${fragment.TAG} setUpiCollectView",
                    "title=" + card.title
                )
                fragment.adapter.setUpiCollectView(card)
            }
        }

        @JvmStatic
        fun updateHideSearchView(fragment: NetBankingFragment, hide: Boolean) {
            AnalyticsUtils.logEventNameForKibana(
                fragment.requireContext(), "${fragment.TAG} setHideSearchView",
                "hide=$hide"
            )
            fragment.adapter.setHideSearchView(hide)
        }

        @JvmStatic
        fun onCheckoutOfferValidated(fragment: NetBankingFragment, event: Event<Boolean>) {
            if (event.getContentIfNotHandled() == true && InternalConfig.isPaymentOptionSelected) {
                fragment.offerResultListener?.onValidateOfferResponse(true)
                OfferAppliedDialog(fragment.requireContext()).showOfferApplied(fragment.viewModel?.selectedPaymentOption)
            }
        }

        @JvmStatic
        fun updateOfferViewInUpiCollect(fragment: NetBankingFragment, show: Boolean) {
            AnalyticsUtils.logEventNameForKibana(
                fragment.requireContext(), "${fragment.TAG} setShowOfferViewInUPICollect",
                "show=$show"
            )
            fragment.adapter.setShowOfferViewInUPICollect(show)
        }

        @JvmStatic
        fun updateOfferList(fragment: NetBankingFragment, list: ArrayList<OfferInfo>?) {
            if (list != null) {
                AnalyticsUtils.logEventNameForKibana(
                    fragment.requireContext(), "${fragment.TAG} setOfferListData",
                    "count=" + list.size
                )
                fragment.adapter.setOfferListData(list)
            }
        }

        @JvmStatic
        fun onOfferValidated(fragment: NetBankingFragment, event: Event<Boolean>) {
            if (event.getContentIfNotHandled() == true && InternalConfig.isPaymentOptionSelected) {
                fragment.offerResultListener?.onValidateOfferResponse(true)
                OfferAppliedDialog(fragment.requireContext()).showOfferApplied(fragment.viewModel?.selectedPaymentOption)
            }
        }

        @JvmStatic
        fun updateAllBanksText(fragment: NetBankingFragment, text: String?) {
            if (text != null) {
                AnalyticsUtils.logEventNameForKibana(
                    fragment.requireContext(), "${fragment.TAG} setAllBanksText",
                    text
                )
                fragment.adapter.setAllBanksText(text)
            }
        }

        @JvmStatic
        fun updateSkuOfferList(fragment: NetBankingFragment, list: ArrayList<OfferInfo>?) {
            if (list != null) {
                AnalyticsUtils.logEventNameForKibana(
                    fragment.requireContext(), "${fragment.TAG} setSkuOfferListData",
                    "count=" + list.size
                )
                fragment.adapter.setSkuOfferListData(list)
            }
        }

        @JvmStatic
        fun onProgressEvent(fragment: NetBankingFragment, event: Event<Boolean>) {
            if (event.getContentIfNotHandled() == true) {
                ViewUtils.showProgressDialog(fragment.context)
                return
            }
            ViewUtils.hideProgressDialog()
        }

        @JvmStatic
        fun updateLoginTimer(fragment: NetBankingFragment, timer: String?) {
            val section = fragment.sections.firstOrNull { it is AdapterViewSections.LoginSection }
            val phone = fragment.viewModel?.getPhoneNumber()
            if (section != null) {
                (section as? AdapterViewSections.LoginSection)?.timerString = timer
                (section as? AdapterViewSections.LoginSection)?.phoneNumber = phone
                val index = fragment.adapter.findIndexOfSection(section)
                if (index != -1) {
                    AnalyticsUtils.logEventNameForKibana(
                        fragment.requireContext(), "${fragment.TAG} updateSection LoginSection timer",
                        "phone=$phone timer=$timer index=$index"
                    )
                    fragment.adapter.updateSection(index, section)
                    fragment.adapter.notifyItemChanged(index, "NO_ANIM")
                }
            } else if (!timer.isNullOrEmpty() || phone != null) {
                val loginSection = AdapterViewSections.LoginSection(timerString = timer, phoneNumber = phone)
                fragment.sections.add(loginSection)
                AnalyticsUtils.logEventNameForKibana(
                    fragment.requireContext(), "${fragment.TAG} addSection LoginSection timer",
                    "phone=$phone timer=$timer"
                )
                fragment.adapter.addSection(loginSection)
            }
        }

        @JvmStatic
        fun showOfferErrorSnackBar(fragment: NetBankingFragment, result: Pair<Event<Boolean>, String?>) {
            if (result.first.getContentIfNotHandled() == true) {
                if (InternalConfig.selectedOfferInfo != null) {
                    val failureReason = InternalConfig.selectedOfferInfo?.failureReason
                        ?: fragment.requireContext().getString(R.string.payu_offer_not_applicable_on_this)
                    ViewUtils.showSnackBar(
                        failureReason, R.drawable.verification, fragment.requireActivity(),
                        R.color.payu_color_FCE9E9
                    )
                    return
                }
                result.second?.let {
                    ViewUtils.showSnackBar(
                        it, R.drawable.verification, fragment.requireActivity(),
                        R.color.payu_color_FCE9E9
                    )
                }
            }
        }

        @JvmStatic
        fun updateAllBanksIcon(fragment: NetBankingFragment, icon: Int?) {
            AnalyticsUtils.logEventNameForKibana(
                fragment.requireContext(), "${fragment.TAG} setAllBanksIcon",
                "iconRes=$icon"
            )
            fragment.adapter.setAllBanksIcon(icon)
        }

        @JvmStatic
        fun updateTezOmniView(fragment: NetBankingFragment, show: Boolean) {
            AnalyticsUtils.logEventNameForKibana(
                fragment.requireContext(), "${fragment.TAG} setShowTezOmniView",
                "show=$show"
            )
            fragment.adapter.setShowTezOmniView(show)
        }

        @JvmStatic
        fun updateBankList(fragment: NetBankingFragment, list: ArrayList<PaymentOption>?) {
            AnalyticsUtils.logEventNameForKibana(
                fragment.requireContext(), "${fragment.TAG} adapterList",
                "count=" + list?.size + " paymentType=" + fragment.paymentType +
                        " hasAccountInfo=" + !InternalConfig.userAccountInfoList.isNullOrEmpty()
            )
            if (!list.isNullOrEmpty() && !InternalConfig.userAccountInfoList.isNullOrEmpty()) {
                AnalyticsUtils.logEventNameForKibana(
                    fragment.requireContext(), "${fragment.TAG} setBankListData accountInfo",
                    "count=" + list.size
                )
                fragment.adapter.setBankListData(list)
                return
            }
            if (!list.isNullOrEmpty()) {
                // For types other than NB and UPI, the received list is shown unchanged.
                var filteredList: ArrayList<PaymentOption> = list
                // NB lists come from Utils helpers rather than the observed list itself; the
                // observed list only decides that something is available.
                val topBanks: ArrayList<PaymentOption> =
                    if (fragment.paymentType == PaymentType.NET_BANKING) Utils.getTopBankList() else ArrayList()
                var topBanksSection: AdapterViewSections.TopBanks? = null
                if (fragment.paymentType == PaymentType.NET_BANKING) {
                    filteredList = Utils.getOtherBanksList()
                    val type = fragment.paymentType
                    if (topBanks.isNotEmpty() && type != null) {
                        // The fragment is passed twice, as the two listeners TopBanks takes, so
                        // top-bank taps arrive in the same overrides as normal list taps.
                        topBanksSection = AdapterViewSections.TopBanks(
                            type, topBanks, fragment.paymentState,
                            fragment.childFragmentManager, fragment, fragment
                        )
                    }
                }
                if (fragment.paymentType == PaymentType.UPI) {
                    filteredList = Utils.getUpiIntentList()
                }
                // With no UPI intent apps, go straight to UPI collect when it is offered
                if (fragment.optionListViewModel?.showUpiCollectView?.value == true ||
                    fragment.optionListViewModel?.showTezOmniView?.value == true
                ) {
                    if (fragment.paymentType == PaymentType.UPI && filteredList.isEmpty()) {
                        fragment.addNewCard()
                        return
                    }
                }
                // Both empty means nothing to show. The view model is told there are no options,
                // offers are removed via removeOffersTrigger, and the change-offer view is hidden.
                if (topBanks.isEmpty() && filteredList.isEmpty()) {
                    fragment.optionListViewModel?.onNoPaymentOptions()
                    fragment.optionListViewModel?.let {
                        it.removeOffersTrigger.value = true
                        it.showChangeOfferViewEvent.value = Event(false)
                    }
                } else {
                    AnalyticsUtils.logEventNameForKibana(
                        fragment.requireContext(), "${fragment.TAG} setBankListData filtered",
                        "count=" + filteredList.size + " topBanksCount=" + topBanks.size
                    )
                    fragment.adapter.setBankListData(filteredList)
                }
                // The top-banks section is added after the list data. It is recorded in sections,
                // but is not removed before a later addition.
                if (topBanksSection != null) {
                    fragment.sections.add(topBanksSection)
                    AnalyticsUtils.logEventNameForKibana(
                        fragment.requireContext(), "${fragment.TAG} updateTopBanks",
                        "count=" + topBanks.size
                    )
                    fragment.adapter.updateTopBanks(topBanksSection)
                }
            } else {
                // Null or empty input takes the same no-options path as an empty filtered result.
                fragment.optionListViewModel?.onNoPaymentOptions()
                fragment.optionListViewModel?.let {
                    it.removeOffersTrigger.value = true
                    it.showChangeOfferViewEvent.value = Event(false)
                }
            }
        }

        @JvmStatic
        fun updateSummary(fragment: NetBankingFragment, title: String?) {
            if (!title.isNullOrEmpty()) {
                val section = fragment.sections.firstOrNull { it is AdapterViewSections.Summary }
                if (section != null) {
                    AnalyticsUtils.logEventNameForKibana(fragment.requireContext(), "${fragment.TAG} removeSections Summary")
                    fragment.adapter.removeSections(section)
                }
                val summary = AdapterViewSections.Summary(title)
                fragment.sections.add(summary)
                AnalyticsUtils.logEventNameForKibana(
                    fragment.requireContext(), "${fragment.TAG} addSection Summary",
                    "title=$title"
                )
                fragment.adapter.addSection(summary)
            }
        }

        @JvmStatic
        fun onChangeOfferViewEvent(fragment: NetBankingFragment, event: Event<Boolean>) {
            val show = event.getContentIfNotHandled() ?: return
            if (!show && InternalConfig.userSelectedOfferInfo != null) {
                fragment.viewModel?.updateSelectedOfferForUserSelected()
                fragment.viewModel?.showChangeOfferView(true)
            } else {
                fragment.viewModel?.showChangeOfferView(show)
            }
        }

        @JvmStatic
        fun showErrorOnBankItem(fragment: NetBankingFragment, option: PaymentOption?) {
            if (option != null) {
                AnalyticsUtils.logEventNameForKibana(
                    fragment.requireContext(), "${fragment.TAG} setErrorOnBankListItem",
                    "bank=" + option.bankName + " type=" + option.paymentType + " isBankDown=" + option.isBankDown
                )
                fragment.adapter.setErrorOnBankListItem(option)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        AnalyticsUtils.logLifecycleEvent(context, TAG, "onAttach")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reads all arguments once. Missing parcelable lists and enums stay null, the double
        // defaults to 0.0 and the booleans to false, as Bundle getters do.
        super.onCreate(savedInstanceState)
        arguments?.apply {
            savedBanks = getParcelableArrayList("savedBanksList")
            allBanks = getParcelableArrayList("allBanksList")
            offers = getParcelableArrayList("offersList")
            paymentType = get("paymentType") as? PaymentType
            paymentState = get("paymentState") as? PaymentState
            additionalCharge = getDouble("additionalCharge")
            isSkuOffer = getBoolean("isSkuOffer")
            showLoginView = getBoolean("showLoginView")
        }

        context?.let {
            AnalyticsUtils.logLifecycleEvent(it, TAG, "onCreate",
                "paymentType=$paymentType paymentState=$paymentState savedBanksCount=" + savedBanks?.size +
                " allBanksCount=" + allBanks?.size + " offersCount=" + offers?.size +
                " isSkuOffer=$isSkuOffer additionalCharge=$additionalCharge")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        context?.let {
            AnalyticsUtils.logLifecycleEvent(it, TAG, "onCreateView")
        }
        // The layout must contain a RecyclerView with id nbRecyclerView, which onViewCreated looks
        // up.
        return inflater.inflate(R.layout.fragment_net_banking, container, false)
    }

    /**
     * Builds the list and view models in a fixed order. The adapter exists before addLoginSection
     * touches it. The shared view model exists before the bundle and screen level are set.
     * Observers are registered last, and they in turn restore the login timer.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AnalyticsUtils.logLifecycleEvent(requireContext(), TAG, "onViewCreated")
        recyclerView = view.findViewById(R.id.nbRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
        // The fragment is passed three times as the adapter's listeners, so adapter callbacks land
        // in the overrides below.
        adapter = NetBankingAdapter(paymentState, this, this, this)
        recyclerView?.adapter = adapter

        addLoginSection()

        // ViewModelProvider on the activity returns the same PaymentViewModel the activity and
        // sibling fragments use.
        viewModel = ViewModelProvider(requireActivity())[PaymentViewModel::class.java]
            ?: throw Exception("Invalid Activity")

        val paymentBundle = HashMap<String, Any>()
        // Offer mode and bank mode are exclusive. With offers, the view model gets only the offer
        // list and SKU flag. Otherwise it gets state, type and the full bank list, each only when
        // non-null.
        if (!offers.isNullOrEmpty()) {
            offers?.let {
                paymentBundle["offersList"] = it
                paymentBundle["isSkuOffer"] = isSkuOffer
            }
        } else {
            paymentState?.let { paymentBundle.put("paymentState", it) }
            paymentType?.let { paymentBundle.put("paymentType", it) }
            allBanks?.let { paymentBundle.put("allBanksList", it) }
        }

        val paymentFactory = ScreenViewModelFactory(requireActivity().application, paymentBundle)
        // Scoped to this fragment, so each NetBankingFragment instance gets its own
        // PaymentOptionListViewModel built from its own bundle.
        optionListViewModel = ViewModelProvider(this@NetBankingFragment, paymentFactory)[PaymentOptionListViewModel::class.java]
        // Screen level combines the level and the type name. For example, "L3 NB" when the view
        // model reports L3, else "L2 NB". A null type shows as "L2 null".
        if (optionListViewModel?.isL3 == true) {
            viewModel?.screenLevel?.value = "L3 ${paymentType?.name}"
        } else {
            viewModel?.screenLevel?.value = "L2 ${paymentType?.name}"
        }

        observeViewModel()
    }

    /**
     * All observers are tied to viewLifecycleOwner, so they stop with the view. Each wrapper
     * receives this fragment and an integer chosen per LiveData.
     */
    private fun observeViewModel() {
        optionListViewModel?.removeOffersTrigger?.observe(viewLifecycleOwner, NetBankingObserver(this,25))
        optionListViewModel?.bankListData?.observe(viewLifecycleOwner, NetBankingObserver(this,5))
        optionListViewModel?.offerListData?.observe(viewLifecycleOwner, NetBankingObserver(this,16))
        optionListViewModel?.showUpiCollectView?.observe(viewLifecycleOwner, NetBankingObserver(this,18))
        optionListViewModel?.showTezOmniView?.observe(viewLifecycleOwner, NetBankingObserver(this,19))
        optionListViewModel?.skuOfferListData?.observe(viewLifecycleOwner, NetBankingObserver(this,20))
        optionListViewModel?.summaryText?.observe(viewLifecycleOwner, NetBankingObserver(this,21))
        optionListViewModel?.allBanksText?.observe(viewLifecycleOwner, NetBankingObserver(this,22))
        optionListViewModel?.allBanksIcon?.observe(viewLifecycleOwner, NetBankingObserver(this,23))
        optionListViewModel?.hideSearchView?.observe(viewLifecycleOwner, NetBankingObserver(this,24))
        optionListViewModel?.displayTopBanks?.observe(viewLifecycleOwner, NetBankingObserver(this,26))
        optionListViewModel?.showOfferSection?.observe(viewLifecycleOwner, NetBankingObserver(this,27))
        optionListViewModel?.offersUpdated?.observe(viewLifecycleOwner, NetBankingObserver(this,28))
        optionListViewModel?.showOfferViewInUpiCollect?.observe(viewLifecycleOwner, NetBankingObserver(this,29))

        viewModel?.offerValidationFailedLiveData?.observe(viewLifecycleOwner, NetBankingPaymentObserver(this,0))
        viewModel?.selectedOptionCharges?.observe(viewLifecycleOwner, NetBankingPaymentObserver(this,1))

        optionListViewModel?.resetBankSelection?.observe(viewLifecycleOwner, NetBankingObserver(this,1))
        optionListViewModel?.showChangeOfferViewEvent?.observe(viewLifecycleOwner, NetBankingObserver(this,2))
        optionListViewModel?.offerValidatedEvent?.observe(viewLifecycleOwner, NetBankingObserver(this,3))
        optionListViewModel?.showOtmMessage?.observe(viewLifecycleOwner, NetBankingObserver(this,4))
        optionListViewModel?.progressEvent?.observe(viewLifecycleOwner, NetBankingObserver(this,6))
        optionListViewModel?.hideSearchHeader?.observe(viewLifecycleOwner, NetBankingObserver(this,7))
        optionListViewModel?.showMcpView?.observe(viewLifecycleOwner, NetBankingObserver(this,8))
        viewModel?.isLoading?.observe(viewLifecycleOwner, NetBankingObserver(this,9))
        viewModel?.tpvSummaryLiveData?.observe(viewLifecycleOwner, NetBankingObserver(this,10))
        viewModel?.loginStatus?.observe(viewLifecycleOwner, NetBankingObserver(this,11))
        viewModel?.selectedOptionError?.observe(viewLifecycleOwner, NetBankingObserver(this,12))
        optionListViewModel?.emiRefresh?.observe(viewLifecycleOwner, NetBankingObserver(this,13))
        viewModel?.clearSelection?.observe(viewLifecycleOwner, NetBankingObserver(this,14))
        viewModel?.changeOfferViewEvent?.observe(viewLifecycleOwner, NetBankingObserver(this,15))
        viewModel?.offerValidatedEvent?.observe(viewLifecycleOwner, NetBankingObserver(this,17))

        // Runs after the shared view model is assigned, so the login timer can be read and
        // observed.
        restoreLoginTimer()
    }

    /**
     * Handles a tap on a bank row or top-bank tile. It records which list holds the selection,
     * recomputes charges from the option, then runs type-specific flows for UPI pre-auth, a few
     * wallets and OLW.
     */
    override fun itemSelected(
        paymentOption: PaymentOption,
        isOfferValid: Boolean,
        isTopItem: Boolean
    ) {
        // An option without otherParams gives a null code, which is sent to CFManager as
        // an empty string.
        val bankCodeIbibo = paymentOption.otherParams?.let { Utils.getBankCodeFromMap(it) }

        // Top tiles and the main list keep separate flags so itemUnSelected can tell when neither
        // holds a selection.
        if(isTopItem)
            optionListViewModel?.isTopItemSelected = true
        else
            optionListViewModel?.isItemSelected = true

        val cfAndTax = CFManager.getCFandTaxAmount(bankCodeIbibo ?: "")
        val additionalChargePassedByMerchant = Utils.isAdditionalChargePassedByMerchant()

        // Live convenience-fee pricing needs three things: a fee pair for the bank code, live mode
        // enabled for this payment mode, and no merchant-passed charge. The amount is the payment
        // amount minus the selected offer's instant discount. For example, 1000 with 100 off gives
        // 900.0.
        if (cfAndTax != null && Utils.isPricingLiveModeEnabled(CFManager.getPaymentModeNameForCF(paymentOption)) && !additionalChargePassedByMerchant) {
            viewModel?.let {
                val totalAmount = SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus((InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0))
                it.updateCharges(totalAmount, isEnachPayment = Utils.isEnachPayment(paymentOption.paymentType),
                    addedCharge = cfAndTax.first, gst = cfAndTax.second, gstPercentage = paymentOption.gstPercentageValue, shouldBroadCastCharges = true)
            }
        } else {
            // Otherwise charges come from the option's own fields, each defaulting to 0.0, with
            // the same discounted amount.
            viewModel?.let {
                it.updateCharges(SdkUiInitializer.apiLayer?.payUPaymentParams?.amount?.toDouble()?.minus((InternalConfig.selectedOfferInfo?.totalInstantDiscount ?: 0.0)),
                    paymentOption.additionalCharge ?: 0.0,
                    paymentOption.gstValue ?: 0.0,
                    paymentOption.gstPercentageValue ?: 0.0,
                    Utils.isEnachPayment(paymentOption.paymentType),
                    shouldBroadCastCharges = true)
            }
        }

        // Calling toString on a missing value gives the text "null", so comparisons below never
        // see a Kotlin null.
        val bankCode = Utils.getValueFromPaymentOption("bankCode", paymentOption.otherParams).toString()

        context?.let {
            AnalyticsUtils.logEventNameForKibana(
                it, "${TAG} itemSelected",
                "bank=${paymentOption.bankName} type=${paymentOption.paymentType} bankCode=$bankCode ibiboCode=$bankCodeIbibo isTopItem=$isTopItem isOfferValid=$isOfferValid additionalCharge=${paymentOption.additionalCharge} isBankDown=${paymentOption.isBankDown}"
            )
        }

        when(paymentOption.paymentType) {
            PaymentType.UPI -> {
                // For UPI, only pre-authorised SI transactions show the OTM details sheet; other
                // UPI taps do nothing here.
                val siParams = SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams
                if (siParams?.isPreAuthTxn == true) {
                    val sheetBuilder = OtmDetailsSheetBuilder(childFragmentManager, TAG)
                    sheetBuilder.privacyClickListener = View.OnClickListener {
                        ViewUtils.openPrivacyUrl(requireActivity())
                    }
                    // Pressing proceed tags intent payments with the UPI user-agent string, turns
                    // off card saving for saved-card options, and starts the payment. A detached
                    // fragment returns early.
                    sheetBuilder.proceedClickListener = View.OnClickListener {
                        val ctx = context ?: return@OnClickListener
                        if (bankCode == "INTENT") {
                            paymentOption.userAgent = Utils.getUpiAnalyticsString(ctx)
                        }
                        viewModel?.let { vm ->
                            if (paymentOption is SavedCardOption) {
                                vm.shouldSaveCard = false
                            }
                            vm.makePayment(paymentOption)
                        }
                    }
                    val sheet = RoundedCornerBottomSheet.newInstance(R.layout.upi_otm_details_bottom_sheet)
                    sheet.setListener(sheetBuilder)
                    sheet.show(sheetBuilder.fragmentManager, sheetBuilder.sheetTag)
                }
            }
            PaymentType.WALLET -> {
                // Only the TWID and OLAM wallet codes open the SKU bottom sheet, passing the offer
                // validity.
                if(bankCode == "TWID" || bankCode == "OLAM")
                    viewModel?.showOfferDetails(isOfferValid)
            }
            // OLW selects the option first, then checks for a stored user token. With a token, the
            // loader sheet opens and the balance is fetched when a phone number is known. Without
            // one, OLW login starts. Both paths log the click with the login status.
            PaymentType.OLW -> {
                viewModel?.selectPaymentOption(paymentOption, true)
                val olwData = Utils.getGlobalVaultStoredUserToken(requireContext())
                val isLoggedIn = !olwData.first.isNullOrEmpty()

                val olwViewModel = viewModel
                if (isLoggedIn) {
                    olwViewModel?.let {
                        val loaderContext = requireContext()
                        BottomSheetLoaderData(loaderContext.getString(R.string.payu_loader_processing))
                        it.olwBottomSheet.value = OlwLoaderState()

                        it.getPhoneNumber()?.let { mobile ->
                            SdkUiInitializer.apiLayer?.let { apiLayer ->
                                apiLayer.fetchBalanceForOlw(
                                    it.selectedPaymentOption as? OlwPaymentOption,
                                    mobile,
                                    Utils.getBankCodeFromMap(it.selectedPaymentOption?.otherParams ?: hashMapOf<Any,Any>()),
                                    BalanceCallback(it, loaderContext)
                                )
                            }
                        }
                    }
                } else {
                    olwViewModel?.startOlwLogin()
                }

                AnalyticsUtils.logKibanaInfoEvent(requireContext(), "olw_item_click",
                    JSONObject().apply {
                        put("wallet_name", paymentOption.bankName)
                        put("isUserAlreadyLoggedIn", isLoggedIn)
                    }
                )
            }
            else -> Unit
        }

    }

    /**
     * Clears the matching selection flag. Only when neither the top tiles nor the list hold a
     * selection does it drop the selected option, and reset charges with the e-NACH flag and
     * whether an offer discount exists.
     */
    override fun itemUnSelected(isTopItem: Boolean) {
        context?.let {
            AnalyticsUtils.logEventNameForKibana(
                it, "${TAG} itemUnSelected",
                "isTopItem=$isTopItem"
            )
        }
        
        if(isTopItem)
            optionListViewModel?.isTopItemSelected = false
        else
            optionListViewModel?.isItemSelected = false
        if(optionListViewModel?.isTopItemSelected?.not() == true && optionListViewModel?.isItemSelected?.not() == true) {
            optionListViewModel?.selectedPaymentOption = null
            viewModel?.selectPaymentOption(null, true)
            viewModel?.resetCharges(Utils.isEnachPayment(paymentType), InternalConfig.selectedOfferInfo?.totalInstantDiscount != null)
        }

    }

    /**
     * Reads the pg and bankCode params, maps pg to an offer category, and asks the shared view
     * model for the convenience fee. A null option does nothing.
     */
    override fun fetchCf(paymentOption: PaymentOption?) {
        paymentOption?.let { option ->
            val paymentMode = Utils.getValueFromPaymentOption("pg", option.otherParams) as String?
            val bankCode = Utils.getValueFromPaymentOption("bankCode", option.otherParams) as String?

            val paymentCategory = Utils.getCategoryForOffer(paymentMode)
            viewModel?.fetchConvenienceFee(paymentCategory, bankCode, paymentOption = option)
        }
    }

    /**
     * Handles a tap on an EMI entry that has child options. A bank-level entry jumps to its
     * payment state and can force payment. Any other entry opens its child list as EMI options.
     * Non-EMI options and entries without children are ignored.
     */
    override fun emiSelected(paymentOption: PaymentOption, forced: Boolean) {
        context?.let {
            AnalyticsUtils.logEventNameForKibana(
                it, "${TAG} emiSelected",
                "bank=${paymentOption.bankName} type=${paymentOption.paymentType} isForcedPayment=$forced isBankOption=${(paymentOption as? EMIOption)?.isBankOption} hasOptionList=${paymentOption.optionList != null}"
            )
        }
        
        if (paymentOption.optionList != null) {
            (paymentOption as? EMIOption)?.let {
                if (it.isBankOption) {
                    val activity = requireActivity()
                    // A forced payment sets isForcedPayment and pops the top of the shared payment
                    // stack before moving on.
                    if (forced) {
                        viewModel?.apply {
                            isForcedPayment.value = true
                            OfferFilterManager.paymentStack.pop()
                        }
                    }
                    // Copied to a local so the PaymentFlowState apply block sets its own
                    // paymentState from this fragment's value.
                    val currentState = paymentState
                    SdkUiInitializer.apiLayer?.updatePaymentState(
                        Utils.getPaymentModel(
                            paymentOption,
                            PaymentFlowState().apply {
                                paymentState = currentState
                            }
                        ),
                        ViewUtils.getToolbar(activity.applicationContext, paymentOption.additionalCharge)
                    )
                } else {
                    viewModel?.showPaymentOptionList(paymentOption.optionList, PaymentType.EMI)
                }
            }
        }
    }

    /**
     * Shows a snackbar with the message and animation; the color argument is not passed on.
     */
    override fun showSnackBar(msg: String?, lottie: Int?, color: Int?) {
        ViewUtils.showSnackBar(msg, lottie, requireActivity())
    }

    /**
     * Acts only when the selected offer was auto-applied and no payment option is chosen yet.
     * Without a user-picked offer, it hides the change-offer view and reloads the options. With
     * one, that offer is re-applied and the view stays visible.
     */
    override fun removeOffer() {
        context?.let {
            AnalyticsUtils.logEventNameForKibana(
                it, "${TAG} removeOffer",
                "isAutoApply=" + InternalConfig.selectedOfferInfo?.isAutoApply + " isPaymentOptionSelected=" + InternalConfig.isPaymentOptionSelected + " hasUserSelectedOffer=" + (InternalConfig.userSelectedOfferInfo != null)
            )
        }
        
        if(InternalConfig.selectedOfferInfo?.isAutoApply == true && !InternalConfig.isPaymentOptionSelected) {
            with(InternalConfig.userSelectedOfferInfo) {
                if (this == null) {
                    viewModel?.showChangeOfferView(false)
                    paymentType?.let { type ->
                        optionListViewModel?.loadPaymentOptions(type)
                    }
                }
                else {
                    viewModel?.updateSelectedOfferForUserSelected()
                    viewModel?.showChangeOfferView(true)
                }
            }
        }
    }

    /**
     * Flags the adapter that offers changed, forgets the user-picked offer, hides the change-offer
     * view without checking other offers, then refreshes offers from the view model.
     */
    override fun removeOffers() {
        context?.let {
            AnalyticsUtils.logEventNameForKibana(
                it, "${TAG} removeOffers",
                "hasUserSelectedOffer=" + (InternalConfig.userSelectedOfferInfo != null)
            )
        }
        adapter.setOfferUpdated(true)
        InternalConfig.userSelectedOfferInfo = null
        viewModel?.showChangeOfferView(false, false)
        optionListViewModel?.refreshOffers(true)
    }

    /**
     * Passes both flags straight to the shared view model.
     */
    override fun showChangeOfferView(syncOffer: Boolean, checkForRemainingApplicableOffers: Boolean) {
        viewModel?.showChangeOfferView(syncOffer, checkForRemainingApplicableOffers)
    }

    override fun showSkuBottomSheet(show: Boolean) {
        context?.let {
            AnalyticsUtils.logEventNameForKibana(
                it, "${TAG} showSkuBottomSheet",
                "show=$show"
            )
        }
        viewModel?.showOfferDetails(show)
    }

    /**
     * Posts removeOffersTrigger, which reaches onRemoveOffers through its observer, and shows the
     * change-offer view only for a non-auto-applied offer.
     */
    override fun removeOffer(isAutoApply: Boolean) {
        context?.let {
            AnalyticsUtils.logEventNameForKibana(
                it, "${TAG} removeOffer",
                "isAutoApply=$isAutoApply"
            )
        }
        optionListViewModel?.let {
            it.removeOffersTrigger.value = true
            it.showChangeOfferViewEvent.value = Event(!isAutoApply)
        }
    }

    /**
     * Starts offer validation for an option. The listener is kept for the validation events, and
     * the option is stored in both view models so the result handlers see it as selected.
     */
    override fun validateOffer(paymentOption: PaymentOption, listener: ValidateOfferResultListener) {
        context?.let {
            AnalyticsUtils.logEventNameForKibana(
                it, "${TAG} validateOffer",
                "bank=${paymentOption.bankName} type=${paymentOption.paymentType} additionalCharge=${paymentOption.additionalCharge}"
            )
        }
        offerResultListener = listener
        optionListViewModel?.selectedPaymentOption = paymentOption
        viewModel?.selectPaymentOption(paymentOption, true)
    }

    override fun showLoginSettings() {
        context?.let {
            AnalyticsUtils.logEventNameForKibana(
                it, "${TAG} showLoginSettings",
                null
            )
        }
        viewModel?.changeGlobalVaultPhoneNumber()
    }

    /**
     * Opens the UPI collect flow from the full bank list. The eligibility state depends on what is
     * available. UPI and TEZOMNI give VPA and mobile. UPI alone gives VPA. Otherwise mobile only.
     * A WalletFragment then loads with the parcelled payment model. With no UPI collect option, a
     * "try another payment" snackbar shows instead.
     */
    override fun addNewCard() {
        context?.let {
            AnalyticsUtils.logEventNameForKibana(
                it, "${TAG} addNewCard",
                "paymentType=$paymentType allBanksCount=" + allBanks?.size
            )
        }
        val upiCollectOption: PaymentOption? = Utils.getUpiCollectPaymentOption(allBanks)

        if (upiCollectOption is UPIOption) {

            val paymentFlowState = PaymentFlowState()

            // With a null allBanks nothing is loaded, but the L2 click is still logged below.
            allBanks?.let { banks ->
                val intentAppsAvailable = Utils.isPaymentOptionAvailable(banks, "UPI")
                val tezomniAvailable = Utils.isPaymentOptionAvailable(banks, "TEZOMNI")

                paymentFlowState.paymentState = if(intentAppsAvailable && tezomniAvailable)
                    PaymentState.VpaAndMobileEligibility
                else if(intentAppsAvailable)
                    PaymentState.VPAEligibility
                else
                    PaymentState.MobileEligibility

                val paymentModel = Utils.getPaymentModel(upiCollectOption, paymentFlowState)
                val fragment = WalletFragment()
                val args = Bundle()
                args.putParcelable("paymentModel", paymentModel)
                fragment.arguments = args
                viewModel?.showFragment(fragment, "WalletFragment", true)
            }

            AnalyticsUtils.logL2ClickEvents(requireContext(), PaymentType.UPI,"Other")
        } else {
            ViewUtils.showSnackBar(context?.getString(R.string.payu_please_try_another_payment), R.drawable.payu_upi, requireActivity())
        }

    }

    /**
     * Uses requireActivity, so calling it while detached throws instead of returning false.
     */
    override fun isActivityAlive(): Boolean {
        return !requireActivity().isFinishing && !requireActivity().isDestroyed
    }

    /**
     * Posts to the shared view model, which closes the bottom sheet.
     */
    override fun hideBottomSheet() {
        viewModel?.hideBottomSheetEvent?.value = true
    }

    override fun onResume() {
        super.onResume()
        context?.let {
            AnalyticsUtils.logLifecycleEvent(
                it, TAG, "onResume"
            )
        }
    }

    override fun onPause() {
        context?.let { AnalyticsUtils.logLifecycleEvent(it, TAG, "onPause") }
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        context?.let {
            AnalyticsUtils.logLifecycleEvent(
                it, TAG, "onStart"
            )
        }
    }

    override fun onStop() {
        context?.let {
            AnalyticsUtils.logLifecycleEvent(
                it, TAG, "onStop"
            )
        }
        super.onStop()
    }

    override fun onDetach() {
        AnalyticsUtils.logLifecycleEvent(requireContext(), TAG, "onDetach")
        super.onDetach()
    }

    /**
     * Drops the RecyclerView reference with the view. The adapter field is kept until a new view
     * replaces it.
     */
    override fun onDestroyView() {
        AnalyticsUtils.logLifecycleEvent(requireContext(), TAG, "onDestroyView")
        recyclerView = null
        super.onDestroyView()
    }

    /**
     * Clears the offer listener so it is not held after the fragment is destroyed.
     */
    override fun onDestroy() {
        context?.let {
            AnalyticsUtils.logLifecycleEvent(
                it, TAG, "onDestroy"
            )
        }
        offerResultListener = null
        super.onDestroy()
    }

    /**
     * Reports the activity's focused view, or null when nothing has focus.
     */
    override fun getCurrentFocus(): View? {
        return requireActivity().currentFocus
    }

    override fun updateSelectedOfferForUserSelected() {
        viewModel?.updateSelectedOfferForUserSelected()
    }

    override fun updateOffer() {
        viewModel?.updateOffer()
    }

    /**
     * Clears focus from the search text field when it has focus, and only then invokes the
     * keyboard callback. No focus or no field means no callback.
     */
    override fun clearFocus(keyboardVisibilityCallback: (() -> Unit)?) {
        val editText = requireActivity().findViewById<EditText>(R.id.search_src_text)
        if(editText?.hasFocus() == true) {
            editText.clearFocus()
            keyboardVisibilityCallback?.invoke()
        }
    }

    /**
     * Rebuilds the login section. Any existing one is removed from the adapter first, so repeated
     * calls show one. No section is added when there is neither a phone number nor a running
     * timer, for example while the shared view model is still unset.
     */
    private fun addLoginSection() {
        if (showLoginView) {
            sections.firstOrNull { it is AdapterViewSections.LoginSection }?.let {
                adapter.removeSections(it)
            }
            val phoneNumber = viewModel?.getPhoneNumber()
            val timerEmpty = viewModel?.gvTimerLiveData?.value.isNullOrEmpty()
            val hasTimer = !timerEmpty
            val timerValue = viewModel?.gvTimerLiveData?.value
            if (phoneNumber == null && timerEmpty) {
                return
            }
            val loginSection = AdapterViewSections.LoginSection(timerString = timerValue, phoneNumber = phoneNumber)
            sections.add(loginSection)
            AnalyticsUtils.logEventNameForKibana(
                requireContext(), "${TAG} addSection LoginSection",
                "phone=$phoneNumber hasTimer=$hasTimer"
            )
            adapter.addSection(loginSection)
        }
    }

    /**
     * Observes the login timer and, when a non-empty timer already exists, brings the login
     * section up to date. An existing section gets the timer and phone and is rebound without
     * animation. A missing one is created and added. An empty or null timer only sets up the
     * observer.
     */
    private fun restoreLoginTimer() {
        if (showLoginView) {
            viewModel?.gvTimerLiveData?.observe(viewLifecycleOwner, NetBankingObserver(this,0))
            viewModel?.gvTimerLiveData?.value?.takeIf { it.isNotEmpty() }?.let { timerValue ->
                val loginSection = sections.firstOrNull { it is AdapterViewSections.LoginSection }
                val phone = viewModel?.getPhoneNumber()

                if (loginSection != null) {
                    (loginSection as? AdapterViewSections.LoginSection)?.apply {
                        timerString = timerValue
                        phoneNumber = phone
                    }
                    val index = adapter.findIndexOfSection(loginSection)
                    if (index != -1) {
                        AnalyticsUtils.logEventNameForKibana(
                            requireContext(), "${TAG} updateSection LoginSection restore",
                            "phone=$phone timer=$timerValue index=$index"
                        )
                        adapter.updateSection(index, loginSection)
                        adapter.notifyItemChanged(index, "NO_ANIM")
                    }
                } else {
                    val newSection = AdapterViewSections.LoginSection(timerString = timerValue, phoneNumber = phone)
                    sections.add(newSection)
                    AnalyticsUtils.logEventNameForKibana(
                        requireContext(), "${TAG} addSection LoginSection restore",
                        "phone=$phone timer=$timerValue"
                    )
                    adapter.addSection(newSection)
                }
            }
        }
    }
}
