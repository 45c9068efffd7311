/*
 * The state of one bank-like list screen (NetBankingFragment): built from the screen's arguments
 * (the kind of payment and its options, or the offers to show), it posts the list, its title and
 * the sections around it (search, offers, UPI collect, one-time-mandate message, EMI flags).
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils

@Suppress("UNCHECKED_CAST")
class PaymentOptionListViewModel(application: Application, params: Map<String, Any?>) : AndroidViewModel(application) {
    val appContext: Context = application.applicationContext
    private val paymentType = params["paymentType"] as PaymentType?
    private val offers = params["offersList"] as ArrayList<*>?
    var paymentOptionList: ArrayList<PaymentOption>? = params["allBanksList"] as ArrayList<PaymentOption>?
    /** A list under an entry of the kind of payment (an EMI card type's banks) rather than the kind's own list. */
    val isL3: Boolean = paymentOptionList.orEmpty().any { (it as? EMIOption)?.isBankOption == true }
    var isTopItemSelected = false
    var isItemSelected = false
    var selectedPaymentOption: PaymentOption? = null

    val removeOffersTrigger = MutableLiveData<Boolean>()
    val bankListData = MutableLiveData<ArrayList<PaymentOption>?>()
    val offerListData = MutableLiveData<ArrayList<OfferInfo>?>()
    val skuOfferListData = MutableLiveData<ArrayList<OfferInfo>?>()
    val showUpiCollectView = MutableLiveData<Boolean>()
    val showTezOmniView = MutableLiveData<Boolean>()
    val summaryText = MutableLiveData<String?>()
    val allBanksText = MutableLiveData<String?>()
    val allBanksIcon = MutableLiveData<Int?>()
    val hideSearchView = MutableLiveData<Boolean>()
    val displayTopBanks = MutableLiveData<Boolean>()
    val showOfferSection = MutableLiveData<Boolean?>()
    val offersUpdated = MutableLiveData<Boolean>()
    val showOfferViewInUpiCollect = MutableLiveData<Boolean>()
    val resetBankSelection = MutableLiveData<Boolean>()
    val showChangeOfferViewEvent = MutableLiveData<Event<Boolean>>()
    val offerValidatedEvent = MutableLiveData<Event<Boolean>>()
    val showOtmMessage = MutableLiveData<Boolean>()
    val progressEvent = MutableLiveData<Event<Boolean>>()
    val hideSearchHeader = MutableLiveData<Boolean>()
    val showMcpView = MutableLiveData<Boolean>()
    val emiRefresh = MutableLiveData<Boolean>()

    init {
        if (!offers.isNullOrEmpty()) {
            val offerInfos = offers.filterIsInstance<OfferInfo>()
            if (params["isSkuOffer"] == true) skuOfferListData.value = ArrayList(offerInfos)
            else offerListData.value = ArrayList(offerInfos)
        } else {
            paymentType?.let { loadPaymentOptions(it) }
        }
    }

    /** Posts the list of the kind of payment with its title and the sections that go with it. */
    fun loadPaymentOptions(type: PaymentType) {
        val list = paymentOptionList ?: ArrayList()
        InternalConfig.paymentOptionList = list
        summaryText.value = when (type) {
            PaymentType.NET_BANKING -> appContext.getString(R.string.payu_select_bank)
            PaymentType.UPI -> appContext.getString(R.string.payu_select_upi_app)
            PaymentType.EMI -> appContext.getString(R.string.payu_select_emi_option)
            else -> appContext.getString(R.string.payu_select_wallet)
        }
        val isNb = type == PaymentType.NET_BANKING
        hideSearchHeader.value = !isNb
        displayTopBanks.value = isNb && Utils.getTopBankList().isNotEmpty()
        if (isNb) allBanksText.value = appContext.getString(R.string.payu_all_banks)
        showOfferSection.value = InternalConfig.isOfferEnabled()
        if (type == PaymentType.UPI) {
            showUpiCollectView.value = Utils.getUpiCollectPaymentOption(list) != null
            showTezOmniView.value = Utils.isPaymentOptionAvailable(list, "TEZOMNI")
            showOfferViewInUpiCollect.value = InternalConfig.isOfferEnabled()
            showOtmMessage.value = SdkUiInitializer.apiLayer?.payUPaymentParams?.payUSIParams?.isPreAuthTxn == true
        }
        bankListData.value = list
        if (type == PaymentType.EMI) emiRefresh.value = true
    }

    /** Posts the list again after its entries changed (e.g. their EMI flags). */
    fun updatePaymentOptions(type: PaymentType) {
        InternalConfig.paymentOptionList = paymentOptionList
        bankListData.value = paymentOptionList
    }

    /** Clears the selection's offer state on the list, after offers were removed or changed. */
    fun refreshOffers(refresh: Boolean?) {
        if (refresh == true) resetBankSelection.value = true
        else selectedPaymentOption?.let { showChangeOfferViewEvent.value = Event(true) }
    }

    fun onNoPaymentOptions() {
        summaryText.value = appContext.getString(R.string.payu_no_payment_options)
    }
}
