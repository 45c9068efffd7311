package com.payu.ui.viewmodel

import android.content.Context
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.OlwPaymentOption

/** The balance of the selected phone-linked wallet: kept on the option, and the loader closes. */
class BalanceCallback(private val viewModel: PaymentViewModel, private val context: Context) :
    BaseApiLayer.OnFetchBalanceListener {
    override fun onBalanceFetched(balance: String?) {
        (viewModel.selectedPaymentOption as? OlwPaymentOption)?.balance = balance
        viewModel.olwBottomSheet.postValue(null)
    }
}
