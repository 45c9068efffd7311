/*
 * The state of one quick-pay sheet, observed with its activity's lifecycle: the events its
 * controller (QuickPayBottomSheetController) posts and acts on, the mirror of the screens it has
 * added, and the analytics params of the checkout.
 */
package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.models.PaymentModel
import com.payu.ui.model.managers.BottomSheetManager
import com.payu.ui.model.models.FragmentModel
import java.util.HashMap
import java.util.Stack

class CheckoutViewModel : ViewModel() {
    val backStack: Stack<FragmentModel> = Stack()
    val analyticsParams: HashMap<String, Any> = HashMap()
    /** A screen to show over the activity's content (the sheet gives way to it). */
    val dismissQuickPayEvent = MutableLiveData<FragmentModel>()
    val progressEvent = MutableLiveData<Event<Boolean>>()
    /** true pops the last screen added. */
    val cancelEvent = MutableLiveData<Boolean>()
    val otherOptionEvent = MutableLiveData<Event<Boolean>>()
    val showOfferEvent = MutableLiveData<Event<Boolean>>()
    /** The exit confirmation sheet to show: (layout, optional binder). */
    val cancelConfirmationEvent = MutableLiveData<Pair<Int, BottomSheetManager?>>()
    val dismissCancelConfirmationEvent = MutableLiveData<Boolean>()
    val exitCheckoutEvent = MutableLiveData<Boolean>()
    val removeFragmentEvent = MutableLiveData<Boolean>()
    val refreshAdapterEvent = MutableLiveData<Boolean>()

    /** A step the payment core asks for (from any thread): a bank's card EMI posts its card form on the bank's tenures. */
    fun showPaymentStep(paymentModel: PaymentModel) {
        val fragment = PaymentViewModel.paymentStepFragment(paymentModel) ?: return
        dismissQuickPayEvent.postValue(FragmentModel().apply { this.fragment = fragment; tag = "EmiTenureFragment" })
    }
}
