/*
 * Binds each option's bankName as the chip's text and sends that same text to onSelect on tap, so
 * what is shown is what gets selected. The options list is read live; a change to it shows only
 * after a notify.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import java.util.ArrayList

/** A row of VPA handle chips (each option's bankName, e.g. "@ybl"); a tap hands the handle on. */
class HorizontalAdapter(private val options: ArrayList<PaymentOption>, private val onSelect: (String) -> Unit) :
    RecyclerView.Adapter<HorizontalAdapter.ChipHolder>() {

    class ChipHolder(val chip: TextView) : RecyclerView.ViewHolder(chip)

    /**
     * The layout's root must be a TextView, or the cast fails when the first chip is created.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChipHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_vpa_handle_item, parent, false) as TextView)

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: ChipHolder, position: Int) {
        val handle = options[position].bankName ?: ""
        holder.chip.text = handle
        holder.chip.setOnClickListener { onSelect(handle) }
    }
}
