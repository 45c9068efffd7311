package com.payu.ui.view.customViews

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.payu.base.models.PaymentOption
import com.payu.ui.R

/** Tells the user that the offer does not apply to an option, with the option's error when it has one. */
class OfferErrorDialog(private val context: Context) {
    fun show(option: PaymentOption?) {
        AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.payu_offer_not_applicable_on_this))
            .setMessage(option?.error?.takeIf { it.isNotEmpty() } ?: option?.bankName ?: "")
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }
}
