/*
 * In the pay-later sheet, a true status makes the checked phone the verified one.
 */
package com.payu.ui.model.listeners

import com.payu.ui.model.models.VerificationResult

interface VerificationResultListener {
    fun onResult(result: VerificationResult)
}
