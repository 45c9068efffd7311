/*
 * The hierarchy is sealed, so a when over a section can cover every kind. Each subclass is one
 * kind of row and carries only the data that row draws.
 */
package com.payu.ui.model.models

import androidx.fragment.app.FragmentManager
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.model.listeners.OnBankAdapterListener
import com.payu.ui.model.listeners.OnOfferDetailsListener

/** The rows NetBankingAdapter shows around its bank list. */
sealed class AdapterViewSections {
    /** A card with a title and subtitle: the UPI-collect entry or the currency choice. */
    class AddNewCard(
        val title: String?, val subTitle: String?, val isClickable: Boolean, val showAddIcon: Boolean,
        val addIcon: Int?, val image: Int, val showImage: Boolean, val showSubTitle: Boolean, val showDivider: Boolean,
    ) : AdapterViewSections()

    /**
     * Has no fields; the row kind alone says what to draw.
     */
    class SearchSection : AdapterViewSections()
    class OTMMessageView(val title: String, val message: String) : AdapterViewSections()
    class Offer : AdapterViewSections()
    class TpvAccountView(val tiles: ArrayList<PaymentMode>) : AdapterViewSections()
    /**
     * Both fields are var, so the timer text and phone can change in place without building a new
     * section.
     */
    class LoginSection(var timerString: String?, var phoneNumber: String?) : AdapterViewSections()
    /**
     * Bundles the fragment manager and both listeners with the banks, so whoever draws the tiles
     * gets everything from the section.
     */
    class TopBanks(
        val paymentType: PaymentType, val topBanks: ArrayList<PaymentOption>, val paymentState: PaymentState?,
        val fragmentManager: FragmentManager, val bankListener: OnBankAdapterListener, val offerListener: OnOfferDetailsListener,
    ) : AdapterViewSections()
    class Summary(val title: String) : AdapterViewSections()
}
