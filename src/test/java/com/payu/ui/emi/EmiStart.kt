/*
 * Builds a started sample checkout on a recording API layer and shows the card-EMI tenure fragment
 * over it, with three tenures and a chosen payment state in its arguments. The properties are set
 * up in order: API layer, checkout, fragment, then init. So the before hook runs after the
 * checkout exists but before the EMI fragment is shown, and anything it writes to shared config is
 * in place when the fragment starts. The helpers find views in the fragment, type and tap with
 * main-looper idling, find the newest attached bottom sheet, and fill a valid card before picking
 * a tenure.
 */
package com.payu.ui.emi

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.payu.base.models.EMIOption
import com.payu.base.models.FeeCombinations
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.sample.LocalApiLayer
import com.payu.sample.OfferRule
import com.payu.sample.SamplePayment
import com.payu.ui.CheckoutStart
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.EmiTenureFragment
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import android.os.Looper

/** Opens the card-EMI step of a checkout on HDFC's 3, 6 and 9 month tenures (13% a year; 3 months with a 10.0 + 1.8 fee). */
class EmiStart(
    state: PaymentState = PaymentState.CARD_THREE_DS1, amount: String = "1000", offers: List<OfferRule> = emptyList(),
    vaultPhone: String? = SamplePayment.VAULT_PHONE, before: () -> Unit = {},
) {
    val api = LocalApiLayer(SamplePayment.params(amount), SamplePayment.options, offers)
    val start = CheckoutStart(api, vaultPhone)
    val fragment = EmiTenureFragment()

    init {
        before()
        fragment.arguments = Bundle().apply {
            // The tenures go in as 3, 6 and 9 months, an order fillAndPick relies on when it taps
            // position 1.
            putParcelableArrayList("emiList", arrayListOf(tenure(3), tenure(6), tenure(9)))
            putSerializable("paymentState", state)
        }
        start.vm.showFragment(fragment, "EmiTenureFragment", true)
        idle()
    }

    val activity get() = start.activity
    // Throws until the fragment has a view model. Tests read it only after init has shown the
    // fragment.
    val cardVm get() = fragment.cardViewModel!!

    fun idle() = start.idle()

    fun <T : View> v(id: Int): T = fragment.requireView().findViewById(id)

    fun type(id: Int, text: String) {
        v<EditText>(id).setText(text)
        idle()
    }

    /** A tap, after the double-tap guard's interval has passed. */
    fun click(id: Int, root: View = fragment.requireView()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        root.findViewById<View>(id).performClick()
        idle()
    }

    // Returns null when no sheet is attached. Otherwise it returns the attached sheet added last.
    fun sheet() = activity.supportFragmentManager.fragments.filterIsInstance<RoundedCornerBottomSheet>().lastOrNull { it.isAdded }

    fun texts() = CheckoutStart.texts(activity.window.decorView)

    /** A valid card, expiry and CVV, and the 6-month tenure picked in the sheet. */
    fun fillAndPick() {
        type(com.payu.ui.R.id.et_add_card, "4111111111111111")
        // The expiry 1230 becomes month 12 and year 2030, as the payment check in EMI4 expects.
        type(com.payu.ui.R.id.etExpiry, "1230")
        type(com.payu.ui.R.id.etCvv, "123")
        click(com.payu.ui.R.id.rlEmiInstallment)
        val rows = sheet()!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(com.payu.ui.R.id.rvEmiTenures)
        // measure(0, 0) leaves both sides unspecified. The layout pass creates the row views, and
        // position 1 is the 6-month row.
        rows.measure(0, 0); rows.layout(0, 0, 1000, 1000)
        rows.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
    }

    companion object {
        fun tenure(months: Int) = EMIOption().apply {
            this.months = months
            interestRate = 13.0
            bankName = "HDFC Bank"
            paymentType = PaymentType.EMI
            // The bank code ends in 0 followed by the month count, so 3 gives a code ending 03 and
            // 6 one ending 06, the codes the offer rules match.
            otherParams = hashMapOf("pg" to "EMI", "bankCode" to "HDFC0$months")
            // Only the 3-month tenure carries a fee of 10.0 and 1.8, which EMI3 sees added to the
            // 1000 amount as 1011.8.
            if (months == 3) feeCombinations = FeeCombinations().apply {
                convenienceFeeCharges = arrayListOf(FeeCombinations.ConvenienceFeeCharge(10.0, 1.8))
            }
        }
    }
}
