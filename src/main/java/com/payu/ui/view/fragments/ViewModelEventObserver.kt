/*
 * WalletFragment's observer of the wallet name, offer error, footer, fee colour, entry, handle
 * list, vault timer and vault row LiveData: the code picks the fragment's handler.
 */
package com.payu.ui.view.fragments

import androidx.lifecycle.Observer
import com.payu.ui.viewmodel.Event

class ViewModelEventObserver(private val owner: WalletFragment, private val code: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (code) {
            0 -> owner.setWalletNameText(value as String?)
            1 -> owner.showOfferError(value as Pair<Event<Boolean>, String>)
            2 -> owner.updateGlobalVault(value as String?)
            3 -> owner.setFooterWalletName(value as String?)
            4 -> owner.setConsentTextColor(value as Int)
            5 -> owner.setFooterVisible(value as Boolean)
            6 -> owner.setPhoneNumberText(value as String?)
            7 -> owner.showOptionsList(value as Boolean)
            8 -> owner.updateGlobalVaultVisibility(value as Boolean)
        }
    }
}
