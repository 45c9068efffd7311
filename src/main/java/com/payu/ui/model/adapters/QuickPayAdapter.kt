/*
 * The quick-pay sheet's list: one row per saved option (a tap pays with it), then a last row that
 * opens all payment options.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.CardOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.UPIOption
import com.payu.ui.R
import java.util.ArrayList

/**
 * getItemCount is size plus one: positions 0 to size-1 are saved options and position size is the
 * see-all row. For example, two saved options give three rows, and the third calls
 * otherOptionClicked. Both kinds share one layout and holder, so each bind sets its own sub-text
 * visibility and click listener.
 */
class QuickPayAdapter(
    private val paymentOptions: ArrayList<PaymentOption>,
    private val listener: OnQuickPayAdapterListener,
) : RecyclerView.Adapter<QuickPayAdapter.RowHolder>() {

    class RowHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvModeName)
        val subText: TextView = view.findViewById(R.id.tvModeSubText)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_payment_mode_item, parent, false))

    override fun getItemCount() = paymentOptions.size + 1

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        if (position == paymentOptions.size) {
            holder.name.text = holder.itemView.context.getString(R.string.payu_see_all_payment_options)
            holder.subText.visibility = View.GONE
            holder.itemView.setOnClickListener { listener.otherOptionClicked() }
            // The see-all row has no saved option, so returning here keeps
            // paymentOptions[position] from going out of range.
            return
        }
        val option = paymentOptions[position]
        val sub = (option as? CardOption)?.cardNumber ?: (option as? UPIOption)?.vpa
        holder.name.text = option.bankName
        holder.subText.text = sub
        holder.subText.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
        // bindingAdapterPosition is read at tap time, giving the row's current position rather
        // than the one it had when bound.
        holder.itemView.setOnClickListener { listener.makePayment(option, holder.bindingAdapterPosition) }
    }
}
