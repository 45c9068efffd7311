/*
 * Forwards an EMI option and its two strings to the EMI fragment's card view model, and does
 * nothing when that view model is null.
 */
package com.payu.ui.view.fragments

import com.payu.base.models.EMIOption

class EmiOptionLambda(private val owner: EmiTenureFragment) : Function3<EMIOption, String, String, Unit> {
    override fun invoke(p1: EMIOption, p2: String, p3: String) {
        owner.cardViewModel?.selectEmiOption(p1, p2, p3)
    }
}
