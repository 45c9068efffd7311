package com.payu.ui.view.customViews

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.ui.R

/** Tells the user that the offer does not apply (to the option, when one is given), with the server's reason. */
class OfferErrorDialog(private val context: Context) {
    fun show(option: PaymentOption?) {
        val title = option?.bankName?.let { context.getString(R.string.payu_offer_not_applicable_on, it) }
            ?: context.getString(R.string.payu_offer_not_applicable_on_this)
        AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(InternalConfig.selectedOfferInfo?.failureReason ?: context.getString(R.string.payu_please_try_another_payment))
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
