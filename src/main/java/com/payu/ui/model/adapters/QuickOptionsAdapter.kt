/*
 * The saved (quick) options list. A tap selects the option: the header amount follows its fee,
 * the screen selects it, and with offers on its offers are checked; the row's offer tag follows
 * the answer.
 */
package com.payu.ui.model.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.ui.model.listeners.ValidateOfferResultListener
import java.util.ArrayList

/**
 * The list may be null, which gives zero rows, and setQuickOptionList swaps it whole and redraws
 * every row. A tap calls updateHeaderAmount, then onItemClick, then validate, but validate runs
 * only when offers are enabled and the mode has a first option. The answer is written into the
 * mode's isOfferValid, which PaymentModeViewHolder reads to show or hide the offer tag, and all
 * rows are redrawn.
 */
class QuickOptionsAdapter(
    private var quickOptions: ArrayList<PaymentMode>?,
    private val listener: OnQuickOptionAdapterListener,
) : RecyclerView.Adapter<PaymentModeViewHolder>() {

    interface OnQuickOptionAdapterListener {
        fun onItemClick(paymentMode: PaymentMode)
        fun updateHeaderAmount(option: PaymentOption?)
        fun validate(option: PaymentOption, listener: ValidateOfferResultListener?)
    }

    fun setQuickOptionList(list: ArrayList<PaymentMode>?) {
        quickOptions = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentModeViewHolder.create(parent, false)

    override fun getItemCount() = quickOptions?.size ?: 0

    override fun onBindViewHolder(holder: PaymentModeViewHolder, position: Int) {
        quickOptions?.get(position)?.let { holder.bind(it, ::onModeClicked) }
    }

    private fun onModeClicked(mode: PaymentMode) {
        val option = mode.optionDetail?.firstOrNull()
        // A mode with no options passes null here and skips the offer check below.
        listener.updateHeaderAmount(option)
        listener.onItemClick(mode)
        if (InternalConfig.isOfferEnabled() && option != null) {
            listener.validate(option, object : ValidateOfferResultListener {
                override fun onValidateOfferResponse(status: Boolean) {
                    mode.isOfferValid = status
                    notifyDataSetChanged()
                }
            })
        }
    }
}
