/*
 * Builds a screen's view model from its class, passing the application and the screen's argument
 * map to the constructor. Six classes are handled, and any other class throws
 * IllegalArgumentException.
 */
package com.payu.ui.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/** Makes the checkout's screen view models from the application and the screen's arguments. */
class ScreenViewModelFactory(private val application: Application?, private val params: Map<String, Any?>) :
    ViewModelProvider.Factory {
    /**
     * Each branch builds the class it tested, which keeps the unchecked cast sound.
     * isAssignableFrom also matches a supertype, so asking for ViewModel itself gets the first
     * branch, SavedOptionsViewModel.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = when {
        // requireNotNull throws IllegalArgumentException if the factory was given no application.
        modelClass.isAssignableFrom(SavedOptionsViewModel::class.java) ->
            SavedOptionsViewModel(requireNotNull(application), params) as T
        modelClass.isAssignableFrom(CardViewModelImpl::class.java) ->
            CardViewModelImpl(requireNotNull(application), params) as T
        modelClass.isAssignableFrom(WalletViewModel::class.java) ->
            WalletViewModel(requireNotNull(application), params) as T
        modelClass.isAssignableFrom(PaymentOptionListViewModel::class.java) ->
            PaymentOptionListViewModel(requireNotNull(application), params) as T
        modelClass.isAssignableFrom(NetBankingViewModel::class.java) ->
            NetBankingViewModel(requireNotNull(application), params) as T
        modelClass.isAssignableFrom(CardsViewModel::class.java) ->
            CardsViewModel(requireNotNull(application), params) as T
        else -> throw IllegalArgumentException("Unknown view model: ${modelClass.name}")
    }
}
