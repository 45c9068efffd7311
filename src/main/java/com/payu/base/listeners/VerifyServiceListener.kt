package com.payu.base.listeners

import com.payu.base.models.ApiResponse

/** Receives a pay-later provider's eligibility answer. */
interface VerifyServiceListener {
    fun eligibilityDetails(apiResponse: ApiResponse)
}
