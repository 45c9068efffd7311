package com.payu.ui.view.customViews

import androidx.appcompat.app.AlertDialog
import android.content.Context
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.ui.R

/** Tells the user that the offer does not apply to the chosen option, with the server's reason. */
class OfferErrorDialog(private val context: Context) {
    fun show(option: PaymentOption?) {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.payu_offer_not_applicable_on_this))
            .setMessage(InternalConfig.selectedOfferInfo?.failureReason ?: option?.bankName)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
