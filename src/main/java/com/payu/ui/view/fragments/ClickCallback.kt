package com.payu.ui.view.fragments

import android.view.View

/** WalletFragment's click listener for the OTM sheet (0 proceed, 1 privacy) and the vault row (2 number, 3 settings). */
class ClickCallback(private val owner: WalletFragment, private val code: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (code) {
            0 -> owner.onOtmProceedClick(view)
            1 -> owner.onPrivacyClick(view)
            2 -> owner.onVaultPhoneClick(view)
            3 -> owner.onVaultSettingsClick(view)
        }
    }
}
