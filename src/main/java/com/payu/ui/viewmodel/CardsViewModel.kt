/*
 * The saved-cards screen's state: the user's saved cards (from "PayUSavedCards"), how many show
 * before "view more", the manage (delete) list, and the deletion of a card through the api layer.
 * Screen texts and visibilities are posted for SavedCardsFragment to show.
 */
package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import java.util.ArrayList

class CardsViewModel(application: Application, params: Map<String, Any?>) :
    BaseViewModel(application), OnDeleteSavedOptionListener {
    val context: Context = application.applicationContext
    val savedCards: ArrayList<PaymentMode>? =
        ArrayList((params["PayUSavedCards"] as? List<*>).orEmpty().filterIsInstance<PaymentMode>())
    /** The cards that can be deleted (meal cards and closed-loop wallets cannot); set by enableManageCards. */
    var manageCardsList: ArrayList<PaymentMode>? = null
    var selectedSavedCard: SavedCardOption? = null
    var selectedCardToken: String? = null

    val showManageGroup = MutableLiveData<Boolean>()
    val hideSavedCardsText = MutableLiveData<Boolean>()
    val showViewMore = MutableLiveData<Boolean>()
    val showDeleteIcon = MutableLiveData<Boolean>()
    val hideAddCard = MutableLiveData<Boolean>()
    val isSavedCardsEmpty = MutableLiveData<Boolean>()
    val isDeleteInProgress = MutableLiveData<Boolean>()
    val showManageText = MutableLiveData<Boolean>()
    val isContainerHidden = MutableLiveData<Boolean>()
    val isViewMoreClicked = MutableLiveData<Boolean>()
    /** The cards are known from the start, so they are ready to be sized once laid out. */
    val isCardsLaidOut = MutableLiveData(true)
    val visibleSavedCards = MutableLiveData<ArrayList<PaymentMode>?>()
    val customNote = MutableLiveData<String?>()
    val savedCardsHeaderText = MutableLiveData<String?>()
    val viewMoreText = MutableLiveData<String?>()
    val addNewCardText = MutableLiveData<String?>()
    val errorResponse = MutableLiveData<ErrorResponse>()

    /** The rows to size for: the first few, or all of them once "view more" is on. */
    val savedCardsCount: Int?
        get() = savedCards?.size?.let { if (isViewMoreClicked.value == true) it else minOf(it, COLLAPSED_CARDS) }

    fun enableManageCards() {
        manageCardsList = savedCards?.filterTo(ArrayList()) {
            it.type != PaymentType.SODEXO && it.type != PaymentType.CLOSED_LOOP_WALLET
        }
    }

    /** Shows the first count cards of the flow ("Cards" or "Sodexo"), or the empty state. */
    fun loadSavedCards(count: Int, initiatedFrom: String) {
        val cards = savedCards.orEmpty()
        isSavedCardsEmpty.value = cards.isEmpty()
        showViewMore.value = cards.size > COLLAPSED_CARDS
        visibleSavedCards.value = ArrayList(cards.take(count))
        if (manageCardsList == null) {
            showManageText.value = cards.isNotEmpty() && initiatedFrom != "Sodexo"
            showDeleteIcon.value = false
        }
    }

    fun updateSodexoBalance(card: SodexoCardOption) {
        savedCards?.forEach { mode ->
            (mode.optionDetail?.firstOrNull() as? SodexoCardOption)
                ?.takeIf { it.otherParams?.get("bankCode") == card.otherParams?.get("bankCode") }
                ?.balance = card.balance
        }
        visibleSavedCards.value?.let { visibleSavedCards.postValue(it) }
    }

    override fun onSavedOptionDeleted(paymentOption: PaymentOption) {
        val token = (paymentOption as? SavedCardOption)?.cardToken
        val deleted = { mode: PaymentMode -> (mode.optionDetail?.firstOrNull() as? SavedCardOption)?.cardToken == token }
        savedCards?.removeAll(deleted)
        manageCardsList?.removeAll(deleted)
        isDeleteInProgress.postValue(false)
        showDeleteIcon.postValue(manageCardsList != null)
        if (savedCards.isNullOrEmpty()) isSavedCardsEmpty.postValue(true)
    }

    override fun onError(errorResponse: ErrorResponse) {
        isDeleteInProgress.postValue(false)
        this.errorResponse.postValue(errorResponse)
    }

    companion object {
        /** Cards shown before "view more". */
        const val COLLAPSED_CARDS = 3
    }
}
