/*
 * What the card form's field handlers read and write: the card number, expiry and CVV with their
 * rules, focus, errors and tooltips, and the sheet the form asks for.
 */
package com.payu.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.ui.model.models.ToolTipModel

/**
 * CardViewModelImpl implements it. Callers can only read the LiveData members, but they may also
 * write the MutableLiveData ones.
 */
interface CardViewModel {
    val appContext: Context

    val cardScheme: LiveData<CardScheme?>
    val cardNumberError: MutableLiveData<String?>
    val cardNumberLabelText: LiveData<String?>
    val emiOption: LiveData<EMIOption?>
    val cardNumberFocused: LiveData<Boolean>
    val cardNumberDisabled: LiveData<Boolean>
    val resetCardNumber: LiveData<Boolean?>
    val cardOfferMessage: LiveData<String?>
    /**
     * Derived on each read: CardViewModelImpl re-runs the scheme and Luhn checks on the current
     * digits.
     */
    val isCardNumberValid: Boolean
    /**
     * In CardViewModelImpl, non-digits are stripped before the scheme and the error are decided.
     */
    fun onCardNumberChanged(text: String)
    fun onCardNumberFocusChanged(hasFocus: Boolean)
    fun showCardNumberError()
    fun refreshCardState()

    /**
     * These are plain vars, not LiveData, so setting them triggers nothing; validateExpiry or
     * validateCvv must be called after a change.
     */
    var expiryText: String
    var cvvText: String
    var isExpiryFocused: Boolean
    var isCvvFocused: Boolean
    /**
     * Recomputed only by validateExpiry and validateCvv, so they go stale after the text changes
     * until those are called.
     */
    val isExpiryValid: Boolean
    val isCvvValid: Boolean
    val expiryError: MutableLiveData<String?>
    val cvvError: MutableLiveData<String?>
    val expiryValidated: MutableLiveData<Boolean>
    val cvvValidated: MutableLiveData<Boolean>
    val expiryFocused: MutableLiveData<Boolean>
    val cvvFocused: MutableLiveData<Boolean>
    val expiryCvvDisabled: LiveData<Boolean>
    val expiryToolTip: MutableLiveData<ToolTipModel?>
    val cvvToolTip: LiveData<ToolTipModel?>
    val toolTipShown: MutableLiveData<Boolean>
    val cardInputChanged: MutableLiveData<Boolean>
    fun validateExpiry()
    fun validateCvv()
    fun showCvvToolTip()

    val bottomSheetLayoutId: MutableLiveData<Int>
    val focusState: MutableLiveData<Boolean>
}
