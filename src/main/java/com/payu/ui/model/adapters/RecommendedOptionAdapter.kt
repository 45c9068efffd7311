/*
 * Modes are shown as wrap-content tiles through PaymentModeViewHolder. The click listener is
 * looked up at tap time, so a listener set after binding still receives taps, and a null one makes
 * taps do nothing.
 */
package com.payu.ui.model.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import java.util.ArrayList

/** The recommended tiles row; taps go to the item click listener. */
class RecommendedOptionAdapter(private val options: ArrayList<PaymentMode>) : RecyclerView.Adapter<PaymentModeViewHolder>() {
    private var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClick(paymentMode: PaymentMode)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        itemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentModeViewHolder.create(parent, true)

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: PaymentModeViewHolder, position: Int) {
        holder.bind(options[position]) { itemClickListener?.onItemClick(it) }
    }
}
