/*
 * Forwards an EMI option and its two strings to the EMI fragment's card view model, and does
 * nothing when that view model is null.
 */
package com.payu.ui.view.fragments

import com.payu.base.models.EMIOption

class EmiOptionLambda(private val owner: EmiTenureFragment) : Function3<EMIOption, String, String, Unit> {
    override fun invoke(option: EMIOption, installmentText: String, interestText: String) {
        owner.cardViewModel?.selectEmiOption(option, installmentText, interestText)
    }
}
