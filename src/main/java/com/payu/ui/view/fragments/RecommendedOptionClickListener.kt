package com.payu.ui.view.fragments

import com.payu.base.models.PaymentMode
import com.payu.ui.model.adapters.RecommendedOptionAdapter
import com.payu.ui.view.customViews.VaultLoginSheet

/**
 * A recommended tile was tapped: the unlock tile starts taking the vault phone number, any other
 * tile opens its mode like the other-options list does.
 */
class RecommendedOptionClickListener(private val fragment: PaymentOptionFragment) : RecommendedOptionAdapter.OnItemClickListener {
    override fun onItemClick(paymentMode: PaymentMode) {
        if (paymentMode.isUnlockOptionsTile) {
            fragment.viewModel?.let {
                it.changeGlobalVaultPhoneNumber()
                VaultLoginSheet.show(fragment, it)
            }
        } else {
            fragment.otherOptionSelected(paymentMode)
        }
    }
}
