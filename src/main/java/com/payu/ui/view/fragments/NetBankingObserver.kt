/*
 * Routes LiveData values to NetBankingFragment's companion functions, with one observer instance
 * per source and a fixed code. Both classes take Any? and cast in each branch, so an observer must
 * be registered on a LiveData whose value type matches its code, or the cast throws. Boolean
 * branches test value == true, so null counts as false, while nullable casts pass null through.
 * NetBankingPaymentObserver does the same for the two sources on the checkout's view model.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.ui.viewmodel.Event

/** Hands each LiveData NetBankingFragment observes to the companion function its code names. */
@Suppress("UNCHECKED_CAST")
class NetBankingObserver(private val fragment: NetBankingFragment, private val code: Int) : Observer<Any?> {
    /**
     * Codes outside 0..29 do nothing.
     */
    override fun onChanged(value: Any?) {
        // with brings the companion's functions into scope; the fragment is still passed to each
        // of them explicitly.
        with(NetBankingFragment) {
            when (code) {
                0 -> updateLoginTimer(fragment, value as String?)
                1 -> resetBankSelection(fragment, value == true)
                // Event sources must never post null here, because the cast is to a non-null type.
                2 -> onChangeOfferViewEvent(fragment, value as Event<Boolean>)
                3 -> onOfferValidated(fragment, value as Event<Boolean>)
                4 -> addOtmMessageSection(fragment, value == true)
                5 -> updateBankList(fragment, value as ArrayList<PaymentOption>?)
                6 -> onProgressEvent(fragment, value as Event<Boolean>)
                7 -> updateSearchSection(fragment, value == true)
                8 -> updateMcpSection(fragment, value == true)
                9 -> updateProgressDialog(fragment, value == true)
                10 -> showTpvAccountInfo(fragment, value == true)
                11 -> onLoginStatusChanged(fragment, value == true)
                12 -> showErrorOnBankItem(fragment, value as PaymentOption?)
                13 -> refreshEmiOptions(fragment, value == true)
                14 -> refreshOffersForSelectedOption(fragment, value == true)
                15 -> onCheckoutChangeOfferViewEvent(fragment, value as Event<Boolean>)
                16 -> updateOfferList(fragment, value as ArrayList<OfferInfo>?)
                17 -> onCheckoutOfferValidated(fragment, value as Event<Boolean>)
                18 -> showUpiCollectSection(fragment, value == true)
                19 -> updateTezOmniView(fragment, value == true)
                20 -> updateSkuOfferList(fragment, value as ArrayList<OfferInfo>?)
                21 -> updateSummary(fragment, value as String?)
                22 -> updateAllBanksText(fragment, value as String?)
                23 -> updateAllBanksIcon(fragment, value as Int?)
                24 -> updateHideSearchView(fragment, value == true)
                25 -> onRemoveOffers(fragment, value == true)
                26 -> updateDisplayTopBanks(fragment, value == true)
                // Unlike the other flags, code 27 keeps null distinct from false by passing a
                // Boolean?.
                27 -> updateOfferSection(fragment, value as Boolean?)
                28 -> onOffersUpdated(fragment, value == true)
                29 -> updateOfferViewInUpiCollect(fragment, value == true)
            }
        }
    }
}

/** The two observers NetBankingFragment gives the checkout's view model: offer errors and charges. */
@Suppress("UNCHECKED_CAST")
class NetBankingPaymentObserver(private val fragment: NetBankingFragment, private val code: Int) : Observer<Any?> {
    /**
     * Codes other than 0 and 1 do nothing.
     */
    override fun onChanged(value: Any?) {
        when (code) {
            // The cast checks only that the value is a Pair; its element types are not checked
            // until the fragment reads them.
            0 -> NetBankingFragment.showOfferErrorSnackBar(fragment, value as Pair<Event<Boolean>, String?>)
            1 -> NetBankingFragment.updateChargesForOption(fragment, value as PaymentOption?)
        }
    }
}
