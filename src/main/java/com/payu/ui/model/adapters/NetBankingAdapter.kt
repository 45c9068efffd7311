/*
 * The list of a bank-like payment screen: the sections its screen adds (title, search, offers,
 * login strip, messages), the top banks, the other banks (filtered by the search text) and the
 * UPI-collect card. A tap selects or unselects a bank (the screen recomputes the charges and checks
 * the offers); the selected bank shows a Pay button. An EMI entry with children opens them instead.
 */
package com.payu.ui.model.adapters

import android.content.ContextWrapper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.ui.R
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnNetBankingAdapterListener
import com.payu.ui.model.listeners.OnOfferDetailsListener
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.models.AdapterViewSections
import com.payu.ui.viewmodel.PaymentViewModel

/**
 * Everything on screen is derived: each setter changes one input and calls refresh(), which
 * rebuilds rows from scratch. Selection and offer state are compared by identity (===), so after a
 * new list of equal-looking options no row matches the old selection.
 */
class NetBankingAdapter(
    private val paymentState: PaymentState?,
    private val bankListener: OnBankAdapterListener,
    private val offerListener: OnOfferDetailsListener,
    private val hostListener: OnNetBankingAdapterListener,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /** One row: a section, a bank (top tile or list), or the all-banks header. */
    private class Row(val section: AdapterViewSections? = null, val option: PaymentOption? = null, val isTop: Boolean = false, val header: String? = null)

    /**
     * Screen-added sections in insertion order. They are always drawn first, ahead of the TPV view
     * and the banks.
     */
    private val sections = ArrayList<AdapterViewSections>()
    /**
     * The flattened list actually shown. Positions handed to RecyclerView and to updateSection
     * index into it.
     */
    private var rows = ArrayList<Row>()
    private var bankList = ArrayList<PaymentOption>()
    private var topBanks: AdapterViewSections.TopBanks? = null
    private var upiCollectCard: AdapterViewSections.AddNewCard? = null
    private var tpvView: AdapterViewSections.TpvAccountView? = null
    /**
     * Feeds the Offer section's text and, when enabled, the UPI-collect card, which only takes the
     * first entry's title.
     */
    private var offerList: List<OfferInfo> = emptyList()
    private var allBanksText: String? = null
    private var allBanksIcon: Int? = null
    private var displayTopBanks = true
    private var hideSearchView = false
    private var showOfferInUpiCollect = false
    private var showTezOmniView = false
    /**
     * Current search text; while it is non-empty, the top tiles are hidden.
     */
    private var query = ""
    /**
     * Kept together with selectedIsTop, so itemUnSelected can be told which area the old selection
     * was in.
     */
    private var selected: PaymentOption? = null
    private var selectedIsTop = false
    /**
     * The option the last successful offer check was for. It alone gets the offer tag from that
     * check, and it is reported as offer-valid when reselected.
     */
    private var offerValidOption: PaymentOption? = null

    fun addSection(section: AdapterViewSections) { sections.add(section); refresh() }

    /** Removes every section of the section's kind, so a stale copy still finds the shown one. */
    fun removeSections(section: AdapterViewSections) { sections.removeAll { it.javaClass == section.javaClass }; refresh() }

    /** The row of the section's kind, -1 when none is shown. */
    fun findIndexOfSection(section: AdapterViewSections): Int = rows.indexOfFirst { it.section?.javaClass == section.javaClass }

    /**
     * Swaps a section in place without notifying, so the caller must notify the index. Nothing
     * happens unless a section of that kind was added and index is a current row. index is taken
     * as that section's row, e.g. from findIndexOfSection.
     */
    fun updateSection(index: Int, section: AdapterViewSections) {
        val at = sections.indexOfFirst { it.javaClass == section.javaClass }
        if (at == -1 || index !in rows.indices) return
        sections[at] = section
        rows[index] = Row(section)
    }

    /**
     * The list is kept by reference, and the search filter runs over it on every refresh.
     */
    fun setBankListData(list: ArrayList<PaymentOption>) { bankList = list; refresh() }
    fun updateTopBanks(section: AdapterViewSections.TopBanks) { topBanks = section; refresh() }
    fun setUpiCollectView(card: AdapterViewSections.AddNewCard) { upiCollectCard = card; refresh() }
    /**
     * Only one TPV view is kept; a later call replaces it.
     */
    fun setTpvAccountInfoView(view: AdapterViewSections.TpvAccountView, isUpi: Boolean, showTiles: Boolean) { tpvView = view; refresh() }
    /**
     * This setter and setSkuOfferListData replace the same list, so whichever is called last wins.
     */
    fun setOfferListData(list: ArrayList<OfferInfo>) { offerList = list; refresh() }
    fun setSkuOfferListData(list: ArrayList<OfferInfo>) { offerList = list; refresh() }
    fun setResetBankSelection() { selected = null; offerValidOption = null; refresh() }
    fun setClearBankAdapter() { bankList = ArrayList(); topBanks = null; selected = null; refresh() }
    /** Offers changed: earlier offer checks no longer hold. */
    fun setOfferUpdated(updated: Boolean) { if (updated) { offerValidOption = null; refresh() } }
    fun setDisplayTopBanks(show: Boolean) { displayTopBanks = show; refresh() }
    fun setHideSearchView(hide: Boolean) { hideSearchView = hide; refresh() }
    fun setShowOfferViewInUPICollect(show: Boolean) { showOfferInUpiCollect = show; refresh() }
    fun setShowTezOmniView(show: Boolean) { showTezOmniView = show; refresh() }
    fun setAllBanksText(text: String) { allBanksText = text; refresh() }
    fun setAllBanksIcon(icon: Int?) { allBanksIcon = icon; refresh() }
    /** Shows the option's error text on its row. */
    fun setErrorOnBankListItem(option: PaymentOption) {
        // Matches by identity and redraws just that row. bindOption shows option.error whenever it
        // is non-empty, so the error must be set on the option before this call.
        rows.indexOfFirst { it.option === option }.takeIf { it != -1 }?.let { notifyItemChanged(it) }
    }

    private fun refresh() {
        // Row order is: sections (without the search box when hidden), TPV view, top tiles,
        // all-banks header, matching banks, UPI-collect card. For example, with query "sb" there
        // are no top tiles, and banks "SBI" and "Axis" reduce to SBI under the header.
        val list = ArrayList<Row>()
        sections.filter { !(hideSearchView && it is AdapterViewSections.SearchSection) }.forEach { list.add(Row(it)) }
        tpvView?.let { list.add(Row(it)) }
        // Top tiles appear only when enabled and the search is empty, so during a search each
        // match is listed once, in the filtered list.
        val tops = topBanks?.topBanks.orEmpty().takeIf { displayTopBanks && query.isEmpty() }.orEmpty()
        tops.forEach { list.add(Row(option = it, isTop = true)) }
        // Case-insensitive substring match. An empty query matches every bank, including those
        // with no name.
        val banks = bankList.filter { it.bankName.orEmpty().contains(query, ignoreCase = true) }
        // The header is added only above a non-empty list, so a search without matches shows no
        // header.
        if (banks.isNotEmpty()) allBanksText?.let { list.add(Row(header = it)) }
        banks.forEach { list.add(Row(option = it)) }
        upiCollectCard?.let { list.add(Row(it)) }
        rows = list
        notifyDataSetChanged()
    }

    override fun getItemCount() = rows.size

    /**
     * Type 1 is the search box with its own EditText layout. Every other row is type 0, and all of
     * them share one layout that is reset on each bind.
     */
    override fun getItemViewType(position: Int) = if (rows[position].section is AdapterViewSections.SearchSection) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 1) {
            val search = inflater.inflate(R.layout.layout_nb_search, parent, false) as EditText
            search.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // refresh() runs only when the text really differs from query, so a repeated
                    // callback with the same text does not rebuild the list.
                    if (s.toString() != query) { query = s.toString(); refresh() }
                }
            })
            // Nothing is bound later: the box keeps its own text, and onBindViewHolder returns
            // early for it.
            return object : RecyclerView.ViewHolder(search) {}
        }
        return object : RecyclerView.ViewHolder(inflater.inflate(R.layout.layout_nb_row, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        val view = holder.itemView
        if (row.section is AdapterViewSections.SearchSection) return
        val title = view.findViewById<TextView>(R.id.tvRowTitle)
        val subTitle = view.findViewById<TextView>(R.id.tvRowSubtitle)
        val error = view.findViewById<TextView>(R.id.tvRowError)
        val pay = view.findViewById<Button>(R.id.btnRowPay)
        var sub: String? = null
        var icon = 0
        // Row views are recycled between banks, headers and sections, so Pay, the error and the
        // click listener are cleared before each bind.
        pay.visibility = View.GONE
        error.visibility = View.GONE
        view.setOnClickListener(null)
        when (val section = row.section) {
            is AdapterViewSections.Summary -> title.text = section.title
            is AdapterViewSections.OTMMessageView -> { title.text = section.title; sub = section.message }
            is AdapterViewSections.Offer -> {
                title.text = view.context.getString(R.string.payu_offers_available)
                // One line per offer that has a title; with no titles, the subtitle is hidden.
                sub = offerList.mapNotNull { it.title }.joinToString("\n").takeIf { it.isNotEmpty() }
            }
            is AdapterViewSections.LoginSection -> {
                title.text = view.context.getString(R.string.payu_login_strip, section.phoneNumber ?: "", section.timerString ?: "")
                view.setOnClickListener { hostListener.showLoginSettings() }
            }
            is AdapterViewSections.AddNewCard -> {
                title.text = section.title
                icon = section.image
                // An AddNewCard can be a screen section or the UPI-collect card, and identity with
                // upiCollectCard tells them apart.
                val isCollect = section === upiCollectCard
                // The collect card shows its own subtitle only when showTezOmniView is set; other
                // cards always show theirs.
                sub = if (!isCollect || showTezOmniView) section.subTitle else null
                // Adds the first offer's title as a further line under any subtitle kept above.
                if (isCollect && showOfferInUpiCollect && offerList.isNotEmpty()) sub = listOfNotNull(sub, offerList.first().title).joinToString("\n")
                // Only the collect card is clickable; a section card gets no listener.
                if (isCollect) view.setOnClickListener { hostListener.addNewCard() }
            }
            is AdapterViewSections.TpvAccountView -> title.text = section.tiles.mapNotNull { it.name }.joinToString(" · ")
            else -> if (row.header != null) {
                title.text = row.header
                icon = allBanksIcon ?: 0
            } else bindOption(row, view, title, error, pay).also { sub = it }
        }
        // Icon 0 clears any drawable left over from a recycled row.
        title.setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
        subTitle.text = sub
        subTitle.visibility = if (sub.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** A bank row: its name, its offer, its error and, when selected, Pay. Returns the subtitle. */
    private fun bindOption(row: Row, view: View, title: TextView, error: TextView, pay: Button): String? {
        val option = row.option ?: return null
        title.text = option.bankName
        // Identity, not equals: only the very object last tapped counts as selected.
        val isSelected = option === selected
        view.isActivated = isSelected
        if (!option.error.isNullOrEmpty()) {
            error.text = option.error
            error.visibility = View.VISIBLE
        }
        if (isSelected) {
            pay.visibility = View.VISIBLE
            // The view model is fetched from the hosting activity at tap time, so Pay uses the
            // activity-scoped PaymentViewModel.
            pay.setOnClickListener { paymentViewModel(view)?.makePayment(option) }
        }
        view.setOnClickListener { onOptionClicked(option, row.isTop) }
        // Only EMIOption rows can carry the no-cost tag. The offer tag shows for the last
        // offer-valid option or for an EMI option flagged with an offer, and both tags are joined
        // by " · ".
        val emi = option as? EMIOption
        return listOfNotNull(
            view.context.getString(R.string.payu_no_cost_emi).takeIf { emi?.isNoCostEmi == true },
            view.context.getString(R.string.payu_offer_tag).takeIf { offerValidOption === option || emi?.isOfferAvailable == true },
        ).joinToString(" · ").takeIf { it.isNotEmpty() }
    }

    private fun onOptionClicked(option: PaymentOption, isTop: Boolean) {
        // An option with children opens them through emiSelected and leaves the selection
        // unchanged.
        if (option.optionList != null) {
            bankListener.emiSelected(option, false)
            return
        }
        hostListener.clearFocus(null)
        val previous = selected
        // A second tap on the selected option unselects it. A tap on another option first reports
        // the old one's unselect with its own top flag, then selects the new one.
        if (previous === option) {
            selected = null
            bankListener.itemUnSelected(isTop)
            refresh()
            return
        }
        if (previous != null) bankListener.itemUnSelected(selectedIsTop)
        selected = option
        selectedIsTop = isTop
        // The second argument is true only if this option passed an offer check earlier and
        // nothing has reset that since.
        bankListener.itemSelected(option, offerValidOption === option, isTop)
        // the offer is checked first, so the fee's answer prices the option with its discount
        if (InternalConfig.isOfferEnabled()) {
            // The answer may come after further taps. It sets offerValidOption to the option it
            // was asked for, or to null on failure, whatever is selected by then.
            offerListener.validateOffer(option, object : ValidateOfferResultListener {
                override fun onValidateOfferResponse(status: Boolean) {
                    offerValidOption = if (status) option else null
                    refresh()
                }
            })
        }
        bankListener.fetchCf(option)
        // Redraws at once so Pay moves to the new row before any answer arrives.
        refresh()
    }

    private fun paymentViewModel(view: View): PaymentViewModel? {
        var context = view.context
        // Unwraps ContextWrapper layers until an activity is found. When the chain ends without
        // one, the result is null and Pay does nothing.
        while (context !is FragmentActivity && context is ContextWrapper) context = context.baseContext
        return (context as? FragmentActivity)?.let { ViewModelProvider(it)[PaymentViewModel::class.java] }
    }
}
