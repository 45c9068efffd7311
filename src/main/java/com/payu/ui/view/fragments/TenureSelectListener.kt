package com.payu.ui.view.fragments

import com.payu.base.models.EMIOption

/** What the tenure sheet's rows call: the pick goes to the EMI screen's view model through EmiOptionLambda. */
class TenureSelectListener(private val fragment: EmiTenureFragment) {
    fun onTenureSelected(option: EMIOption, installmentText: String, interestText: String) {
        EmiOptionLambda(fragment).invoke(option, installmentText, interestText)
    }
}
