/*
 * Turns a BNPL eligibility response into a VerificationResult for the listener, reading only the
 * first payment option as a BnplOption. When eligibility is false or null, or the response has no
 * such option (an error response), the error message is first replaced with a localized
 * not-eligible text. The listener therefore gets that text with a false flag, and the success
 * message passes through unchanged.
 */
package com.payu.ui.view.fragments

import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.BnplOption
import com.payu.ui.R
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult

class EligibilityListener(private val fragment: PaymentOptionFragment,  private val listener: VerificationResultListener) : VerifyServiceListener {
    override fun eligibilityDetails(apiResponse: ApiResponse) {
        val bnplOption = apiResponse.paymentOptionList?.firstOrNull() as? BnplOption
        if (bnplOption?.isEligible != true) {
            apiResponse.errorMessage = fragment.requireContext().getString(R.string.payu_mobile_not_eligible_error)
        }
        val result = VerificationResult(bnplOption?.isEligible == true, apiResponse.errorMessage, apiResponse.successMessage)
        listener.onResult(result)
    }
}
