/*
 * Gets the outcome of BottomSheetValidateApiListener's offer check.
 */
package com.payu.ui.model.listeners

interface BottomSheetValidateResultListener {
    fun onValidateResultListener(status: Boolean)
}
