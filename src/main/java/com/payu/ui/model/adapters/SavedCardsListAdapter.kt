/*
 * The rows of the saved-cards screen (item_saved_card): a saved card's bank and grouped number,
 * a meal card's balance, or another saved option's name. A tap picks the option and checks its
 * offers; in manage mode a card row shows a delete icon instead, which asks the screen to confirm.
 */
package com.payu.ui.model.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.CardOption
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.model.utils.Utils
import java.util.ArrayList

/**
 * Each row uses its mode's first option, and the name falls back to the mode's name when there is
 * no option or no bank name. showDeleteIcon switches between pick mode and manage mode. Neither
 * setSavedCardsList nor setShowDeleteIcon refreshes the rows, so the caller has to trigger a
 * redraw for either change to appear.
 */
class SavedCardsListAdapter(
    private val listener: SavedOptionsListener,
    private var savedCards: ArrayList<PaymentMode>,
) : RecyclerView.Adapter<SavedCardsListAdapter.SavedCardViewHolder>() {
    /**
     * Starts false, so rows begin in pick mode.
     */
    private var showDeleteIcon = false

    interface SavedOptionsListener {
        fun onDeleteClicked(dialogTitle: Int, cardOption: SavedCardOption)
        fun quickOptionSelected(mode: PaymentMode)
        fun showBottomSheet(paymentType: PaymentType, paymentOption: PaymentOption)
        fun validateOffer(paymentOption: PaymentOption)
        fun fetchSodexoBalance()
    }

    class SavedCardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tvSavedCardName)
        val detail: TextView = view.findViewById(R.id.tvSavedCardDetail)
        val delete: View = view.findViewById(R.id.ivDeleteSavedCard)
    }

    fun setSavedCardsList(list: ArrayList<PaymentMode>?) {
        // A null list becomes an empty one, so getItemCount gives 0.
        savedCards = list ?: ArrayList()
    }

    fun setShowDeleteIcon(show: Boolean) {
        showDeleteIcon = show
    }

    override fun getItemCount() = savedCards.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SavedCardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_saved_card, parent, false))

    override fun onBindViewHolder(holder: SavedCardViewHolder, position: Int) {
        val mode = savedCards[position]
        val option = mode.optionDetail?.firstOrNull()
        holder.name.text = option?.bankName ?: mode.name
        // Branches are tried in order, so an option that is a CardOption takes the first one. A
        // meal card with a null balance, or an unmatched type, shows no detail.
        holder.detail.text = when (option) {
            is CardOption -> Utils.getFormattedString(option.cardNumber, option.cardBinInfo?.cardScheme)
            is SodexoCardOption -> option.balance?.let { holder.itemView.context.getString(R.string.payu_clw_balance, it) }
            is UPIOption -> option.vpa
            else -> null
        }
        val card = option as? SavedCardOption
        // The icon needs manage mode and a SavedCardOption; any other option type never shows it.
        holder.delete.visibility = if (showDeleteIcon && card != null) View.VISIBLE else View.GONE
        // Set on every bind even when hidden; for a non-card row the tap does nothing.
        holder.delete.setOnClickListener { card?.let { listener.onDeleteClicked(R.string.payu_delete_saved_option, it) } }
        holder.itemView.setOnClickListener {
            // In manage mode a row tap is ignored, so only the delete icon acts. Otherwise the
            // option is picked first, then its offers are checked, and a mode without options
            // skips the check.
            if (!showDeleteIcon) {
                listener.quickOptionSelected(mode)
                option?.let { listener.validateOffer(it) }
            }
        }
    }
}
