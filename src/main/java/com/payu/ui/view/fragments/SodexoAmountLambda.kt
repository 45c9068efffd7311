/*
 * Handles a Sodexo load amount. When the multiple-click guard allows it, the amount is stored as
 * text on the option (250.0 becomes "250.0") and the option goes to the payment fragment's view
 * model. A null option is ignored.
 */
package com.payu.ui.view.fragments

import com.payu.base.models.SodexoCardOption
import com.payu.ui.model.utils.MultipleClickHandler

class SodexoAmountLambda(private val option: SodexoCardOption?, private val fragment: PaymentOptionFragment) : Function1<Double, Unit> {
    override fun invoke(amount: Double) {
        if (MultipleClickHandler.isSafeOnClickListener()) {
            option?.let {
                it.loadAmount = amount.toString()
                fragment.viewModel?.setSodexoOption(it)
            }
        }
    }
}
