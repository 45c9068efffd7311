/*
 * Each row is a PaymentModeViewHolder whose tap reports the row's position at tap time and the
 * mode's first option. A mode with no options ignores the tap.
 */
package com.payu.ui.model.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import java.util.ArrayList

/** The saved options to manage; a tap asks to delete the row's option. */
class SavedOptionsListAdapter(private val modes: ArrayList<PaymentMode>, private val listener: SavedOptionsListener) :
    RecyclerView.Adapter<PaymentModeViewHolder>() {

    interface SavedOptionsListener {
        fun onDeleteClicked(position: Int, option: PaymentOption)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentModeViewHolder.create(parent, false)

    override fun getItemCount() = modes.size

    override fun onBindViewHolder(holder: PaymentModeViewHolder, position: Int) {
        holder.bind(modes[position]) { mode ->
            mode.optionDetail?.firstOrNull()?.let { listener.onDeleteClicked(holder.bindingAdapterPosition, it) }
        }
    }
}
