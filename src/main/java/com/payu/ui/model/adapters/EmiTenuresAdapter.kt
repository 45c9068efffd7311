/*
 * The tenure sheet's rows: each tenure's monthly instalment and months, its interest (or the
 * no-cost tag); a tap hands the tenure and both texts to the listener.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.view.fragments.TenureSelectListener

/**
 * The list may be null, which means no rows. It holds PaymentOption, but only EMIOption entries
 * get drawn.
 */
class EmiTenuresAdapter(private var list: ArrayList<PaymentOption>?, private val listener: TenureSelectListener) :
    RecyclerView.Adapter<EmiTenuresAdapter.TenureHolder>() {

    class TenureHolder(view: View) : RecyclerView.ViewHolder(view) {
        val installment: TextView = view.findViewById(R.id.tvEmiInstallment)
        val interest: TextView = view.findViewById(R.id.tvEmiTenureInterest)
    }

    /**
     * The list is held by reference and every row is redrawn. Later changes to the same list show
     * only after another notify.
     */
    fun setList(list: ArrayList<PaymentOption>?) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TenureHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_emi_tenure_item, parent, false))

    override fun getItemCount() = list?.size ?: 0

    override fun onBindViewHolder(holder: TenureHolder, position: Int) {
        // A non-EMIOption entry leaves the recycled row as it was last bound, including its text
        // and click listener.
        val tenure = list?.get(position) as? EMIOption ?: return
        val context = holder.itemView.context
        // The format receives the amount and then the months. For example, emiAmount 1500 and
        // months 6 fill the string's two placeholders in that order.
        val installmentText = context.getString(R.string.payu_emi_installment, tenure.emiAmount, tenure.months)
        // A no-cost tenure shows its tag instead of the interest; otherwise the charged amount and
        // the rate fill payu_emi_interest.
        val interestText = if (tenure.isNoCostEmi) context.getString(R.string.payu_no_cost_emi)
        else context.getString(R.string.payu_emi_interest, tenure.interestCharged, tenure.interestRate)
        holder.installment.text = installmentText
        holder.interest.text = interestText
        // The listener gets exactly the texts shown on the row, so whatever displays the chosen
        // tenure matches the tapped row.
        holder.itemView.setOnClickListener { listener.onTenureSelected(tenure, installmentText, interestText) }
    }
}
