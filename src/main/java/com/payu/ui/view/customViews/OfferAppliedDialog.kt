package com.payu.ui.view.customViews

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.ui.R

/** Tells the user that the offers of the server's last verdict apply to the chosen option. */
class OfferAppliedDialog(private val context: Context) {
    fun showOfferApplied(option: PaymentOption?) {
        val offers = InternalConfig.selectedOfferInfo?.offerMap?.values.orEmpty()
        val message = offers.mapNotNull { it.title }.distinct().joinToString("\n")
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.payu_offer_applied, option?.bankName ?: ""))
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
