package com.payu.ui.viewmodel

import com.payu.base.listeners.OnFetchSodexoBalanceListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.SodexoCardOption

/** Hands the api layer's meal-card balance (or its error) to the saved-cards view model. */
class SodexoBalanceCallback(private val viewModel: CardsViewModel) : OnFetchSodexoBalanceListener {
    override fun onSodexoBalanceFetched(sodexoCardOption: SodexoCardOption) {
        viewModel.updateSodexoBalance(sodexoCardOption)
    }

    override fun onError(errorResponse: ErrorResponse) {
        viewModel.errorResponse.postValue(errorResponse)
    }
}
