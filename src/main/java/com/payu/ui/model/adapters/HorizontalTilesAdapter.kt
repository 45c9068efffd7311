package com.payu.ui.model.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentMode
import java.util.ArrayList

/** A row of tiles that only shows modes (e.g. those a third-party-verified payment allows). */
class HorizontalTilesAdapter(private val modes: ArrayList<PaymentMode>) : RecyclerView.Adapter<PaymentModeViewHolder>() {
    /** Tiles of account numbers (e.g. "XXXX1234"), each shown as its name. */
    constructor(accounts: List<String>) : this(accounts.mapTo(ArrayList()) { PaymentMode().apply { name = it } })
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentModeViewHolder.create(parent, true)

    override fun getItemCount() = modes.size

    override fun onBindViewHolder(holder: PaymentModeViewHolder, position: Int) {
        holder.bind(modes[position], null)
    }
}
