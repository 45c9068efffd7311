/*
 * Stores the user's consent answer every time, and only a true answer also marks consent as given
 * on the payment fragment's view model.
 */
package com.payu.ui.view.fragments

import com.payu.ui.model.utils.Utils

class ConsentLambda(private val fragment: PaymentOptionFragment) : (Any?) -> Unit {
    override fun invoke(answer: Any?) {
        val consentGiven = (answer as? Boolean) ?: false
        Utils.storeUserConsent(fragment.requireContext(), answer as Boolean?)
        if (consentGiven) {
            fragment.viewModel?.setConsentGiven(true)
        }
    }
}
