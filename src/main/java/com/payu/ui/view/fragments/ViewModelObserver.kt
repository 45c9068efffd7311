/*
 * WalletFragment's observer of one WalletViewModel / PaymentViewModel LiveData: the code picks the
 * fragment's handler for that value.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.base.models.ImageDetails
import com.payu.base.models.PaymentOption
import com.payu.ui.viewmodel.Event

/**
 * Use one instance per observed LiveData. The code fixes both the handler and the cast, so
 * registering it on a source of another type throws on the first value. Codes outside 0..29 are
 * ignored.
 */
class ViewModelObserver(private val owner: WalletFragment, private val code: Int) : Observer<Any?> {
    /**
     * Generic type arguments, as in the Event<Boolean> casts of codes 19 and 21, are not checked
     * at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (code) {
            // The non-null casts (Boolean, Int, String) throw if the source posts null; only codes
            // cast to nullable types accept it.
            0 -> owner.onEntryVerified(value as Boolean)
            1 -> owner.setWalletImage(value as ImageDetails?)
            2 -> owner.setVerifiedVisible(value as Boolean)
            // Code 3 passes the value uncast, so the handler receives it as Any?.
            3 -> owner.updatePhoneStroke(value)
            4 -> owner.setPhoneText(value as String)
            5 -> owner.setVerifiedIconVisible(value as Boolean)
            6 -> owner.setVerifiedTextColor(value as Int)
            7 -> owner.setPhoneInputType(value as Int)
            8 -> owner.setPhoneMaxLength(value as Int)
            9 -> owner.setPhoneCursor(value as Int)
            10 -> owner.setConsentText(value as String?)
            11 -> owner.setVerifyProgressVisible(value as Boolean)
            12 -> owner.setVerifyTextVisible(value as Boolean)
            13 -> owner.showTpvAccounts(value as Boolean)
            14 -> owner.setVerifyTextEnabled(value as Boolean)
            15 -> owner.showPaymentOptionError(value as Boolean)
            16 -> owner.setPayButtonEnabled(value as Boolean)
            17 -> owner.updateFeeCharges(value as PaymentOption?)
            18 -> owner.updateOfferAppliedView(value as Boolean)
            19 -> owner.onChangeOfferEvent(value as Event<Boolean>)
            // Code 20 keeps null separate from false.
            20 -> owner.updateOfferState(value as Boolean?)
            21 -> owner.showOfferDialog(value as Event<Boolean>)
            22 -> owner.showSiSummary(value as String?)
            23 -> owner.toggleKeyboardFocus(value as Boolean)
            24 -> owner.setVerifiedText(value as String?)
            25 -> owner.setPhoneLabelText(value as String?)
            26 -> owner.setGpayMessageVisible(value as Boolean)
            27 -> owner.setConsentVisible(value as Boolean)
            28 -> owner.onRequestHint(value as Boolean)
            29 -> owner.shakeVerifiedText(value as Boolean)
        }
    }
}
