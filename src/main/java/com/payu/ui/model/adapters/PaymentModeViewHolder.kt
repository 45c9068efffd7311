/*
 * One row or tile of a payment mode (layout_payment_mode_item): its name, a sub text and an
 * "Offer" tag while an offer is valid for it. Shared by the checkout's mode adapters.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.CardOption
import com.payu.base.models.PaymentMode
import com.payu.base.models.UPIOption
import com.payu.ui.R

/**
 * bind runs on each reuse of a row and sets every view state, the click listener included, so
 * nothing from a previously bound mode carries over; a null onClick clears the listener, leaving
 * the row inert.
 */
class PaymentModeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val name: TextView = view.findViewById(R.id.tvModeName)
    private val subText: TextView = view.findViewById(R.id.tvModeSubText)
    private val offerTag: TextView = view.findViewById(R.id.tvModeOffer)

    fun bind(mode: PaymentMode, onClick: ((PaymentMode) -> Unit)?) {
        name.text = mode.name
        val option = mode.optionDetail?.firstOrNull()
        // The first non-null value wins: the mode's l1OptionSubText, else a CardOption's card
        // number, else a UPIOption's VPA. For example, a saved card with no sub text shows its
        // card number.
        val sub = mode.l1OptionSubText ?: (option as? CardOption)?.cardNumber ?: (option as? UPIOption)?.vpa
        subText.text = sub
        // A null or empty sub text hides the line rather than leaving a blank gap.
        subText.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
        offerTag.visibility = if (mode.isOfferValid) View.VISIBLE else View.GONE
        itemView.setOnClickListener(onClick?.let { click -> View.OnClickListener { click(mode) } })
    }

    companion object {
        fun create(parent: ViewGroup, tile: Boolean): PaymentModeViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_payment_mode_item, parent, false)
            // The layout is inflated with its parent, so it has layout params; a tile only narrows
            // them to its content.
            if (tile) view.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            return PaymentModeViewHolder(view)
        }
    }
}
