/*
 * Exercises the lists that a payment kind opens from the first checkout screen: banks, UPI ways, a
 * wallet and EMI plans. start() builds a LocalApiLayer from sample parameters, chosen options and
 * offer rules, plus a vault holding the sample phone with nothing saved, and hands it to
 * CheckoutStart. tap() finds a shown view by its exact text in the activity window or the showing
 * dialog, then clicks it or its nearest clickable parent. rows() lays the list out and returns the
 * screen's texts from the list title on. Assertions read the view model, the api's request log and
 * payment, and the amounts on screen.
 */
package com.payu.ui

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OlwPaymentOption
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.sample.LocalApiLayer
import com.payu.sample.OfferRule
import com.payu.sample.OfferedOption
import com.payu.sample.SamplePayment
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.fragments.NetBankingFragment
import com.payu.ui.view.fragments.WalletFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The bank-like lists (NB1–NB11), reached from the checkout's first screen. */
@RunWith(RobolectricTestRunner::class)
class NetBankingTest {
    /**
     * HDFC carries a 2% fee and is marked recommended, which puts it above the All banks heading.
     * The other two banks have neither.
     */
    private val nb = listOf(
        OfferedOption(PaymentType.NET_BANKING, "NB", "HDFC", "HDFC Bank", feePercent = 2.0, recommended = true),
        OfferedOption(PaymentType.NET_BANKING, "NB", "SBIB", "State Bank"),
        OfferedOption(PaymentType.NET_BANKING, "NB", "AXIB", "Axis Bank"),
    )
    /**
     * Three UPI ways, passed in place of the bank list by the UPI tests.
     */
    private val upi = listOf(
        OfferedOption(PaymentType.UPI, "UPI", "INTENT", "Any UPI app"),
        OfferedOption(PaymentType.UPI, "UPI", "UPI", "UPI ID"),
        OfferedOption(PaymentType.UPI, "UPI", "TEZOMNI", "Phone number"),
    )

    /**
     * tpvAccount becomes the beneficiary account and si the payment's SI parameters. With
     * vaultPhone null, CheckoutStart opens no vault session.
     */
    private fun start(options: List<OfferedOption> = nb, amount: String = "1000", offers: List<OfferRule> = emptyList(),
                      quickPay: Boolean = false, tpvAccount: String? = null, si: PayUSIParams? = null, vaultPhone: String? = SamplePayment.VAULT_PHONE) =
        CheckoutStart(LocalApiLayer(SamplePayment.params(amount, beneficiaryAccount = tpvAccount).also { it.payUSIParams = si },
            options, offers, quickPayEnabled = quickPay, vault = mutableMapOf(SamplePayment.VAULT_PHONE to mutableListOf())), vaultPhone)

    /**
     * The bank list lives in the activity's own fragment manager, not among the first screen's
     * child fragments.
     */
    private val CheckoutStart.list: NetBankingFragment
        get() = activity.supportFragmentManager.findFragmentByTag("NetBankingFragment") as NetBankingFragment

    /** The list's texts from its title on. */
    private fun CheckoutStart.rows(): List<String> {
        val rv = list.requireView() as RecyclerView
        // A RecyclerView adds row views only when laid out, so a 1080 by 10000 layout brings every
        // row into the tree before texts are read.
        rv.measure(0, 0); rv.layout(0, 0, 1080, 10000)
        // Drops the Checkout title, then everything before the first text starting with Select or
        // Pay by any. If neither appears, indexOfFirst gives -1 and drop throws on the negative
        // count.
        val texts = screenTexts().filter { it != "Checkout" }
        return texts.drop(texts.indexOfFirst { it.startsWith("Select") || it.startsWith("Pay by any") })
    }

    @Test
    fun nb1_nb10_kindOfPaymentOpensItsList() {
        // Even with tpvAccount set, the list still shows all three banks.
        val s = start(tpvAccount = "1234567890")
        s.tap("Net Banking")
        assertEquals("L2 NET_BANKING", s.vm.screenLevel.value)
        assertEquals(listOf("Select bank", "Net Banking", "HDFC Bank", "All banks", "State Bank", "Axis Bank"), s.rows())
        s.activity.findViewById<EditText>(R.id.search_src_text).setText("st")
        s.idle()
        // Typing st leaves only State Bank. The typed text is listed too, because the search field
        // is an EditText, which the text walk collects as a TextView.
        assertEquals(listOf("Select bank", "st", "Net Banking", "All banks", "State Bank"), s.rows())
    }

    @Test
    fun nb2_nb11_selectingABankRecomputesTheCharges() {
        val s = start()
        s.tap("Net Banking")
        val search = s.activity.findViewById<EditText>(R.id.search_src_text)
        // Focus is put on the search field so the bank tap can be shown to clear it.
        search.requestFocus()
        s.tap("HDFC Bank")
        assertFalse(search.hasFocus())
        assertTrue(s.api.requests.contains("fetchConvenienceFee NB HDFC"))
        // 2% of 1000 gives a 20.00 fee, and 18% GST on that fee is 3.60, so the total reads
        // 1023.60.
        assertEquals("Pay ₹1023.60", s.activity.findViewById<TextView>(R.id.tvCheckoutAmount).text.toString())
        assertEquals("Incl. fee ₹20.00 + GST ₹3.60 (18%)", s.activity.findViewById<TextView>(R.id.tvConvenienceFee).text.toString())
        // Tapping the selected bank again unselects it, and the amount goes back to 1000.00 with
        // no fee.
        s.tap("HDFC Bank")
        assertEquals("Pay ₹1000.00", s.activity.findViewById<TextView>(R.id.tvCheckoutAmount).text.toString())
    }

    @Test
    fun nb2_anAppliedOfferTakesItsDiscountOffTheAmount() {
        val s = start(offers = listOf(OfferRule("NB100", "₹100 off on HDFC", "Flat", "NB", listOf("HDFC"), instantDiscount = 100.0)))
        s.tap("Net Banking")
        s.tap("HDFC Bank")
        // Closes the offer dialog that picking an offered bank opens.
        ShadowDialog.getLatestDialog().dismiss()
        // 1023.60 with HDFC's fee and GST, less the 100.00 instant discount, gives 923.60.
        assertEquals("Pay ₹923.60", s.activity.findViewById<TextView>(R.id.tvCheckoutAmount).text.toString())
        s.tap("State Bank") // no offer there: the whole amount again
        assertEquals("Pay ₹1000.00", s.activity.findViewById<TextView>(R.id.tvCheckoutAmount).text.toString())
    }

    @Test
    fun nb3_preAuthUpiMandateIsConfirmedThenPaid() {
        // Pre-auth SI parameters with start and end dates make the UPI list offer a one-time
        // mandate.
        val s = start(upi, si = PayUSIParams().also { it.isPreAuthTxn = true; it.paymentStartDate = "2026-12-18"; it.paymentEndDate = "2027-12-18" })
        s.tap("UPI")
        assertTrue(s.rows().contains("Set up a one-time mandate"))
        s.tap("Any UPI app")
        s.tap("Proceed")
        assertEquals("Any UPI app", s.api.payment!!.first.paymentOption.bankName)
        // The paid option's user agent must equal the UPI analytics string built from the app
        // context.
        assertEquals(Utils.getUpiAnalyticsString(s.app), s.api.payment!!.first.paymentOption.userAgent)
    }

    @Test
    fun nb4_phoneWalletFetchesItsBalance() {
        // detail holds the balance the sample api returns for this wallet.
        val wallet = listOf(OfferedOption(PaymentType.OLW, "CASH", "PPEW", "Phone Wallet", detail = "250.0"))
        val s = start(wallet)
        s.tap("OLW")
        s.tap("Phone Wallet")
        // With a vault user, tapping the wallet asks for its balance at once, for the vault phone
        // and the PPEW code.
        assertTrue(s.api.requests.contains("fetchBalanceForOlw ${SamplePayment.VAULT_PHONE} PPEW"))
        assertEquals("250.0", (s.vm.selectedPaymentOption as OlwPaymentOption).balance)
        // no vault user: the wallet's login sheet takes the phone number, and the balance comes for it
        val n = start(wallet, vaultPhone = null)
        n.tap("OLW")
        n.tap("Phone Wallet")
        assertFalse(n.api.requests.any { it.startsWith("fetchBalanceForOlw") })
        val sheet = ShadowDialog.getLatestDialog()
        fun verify(phone: String) {
            sheet.findViewById<EditText>(R.id.etPhoneAndUPI).setText(phone)
            sheet.findViewById<View>(R.id.tvVerifyBtn).performClick()
            n.idle()
        }
        // A five-digit number gets the no-account message in the login sheet; a full mobile number
        // then fetches the balance for that number.
        verify("12345")
        assertEquals("No wallet account for this number", sheet.findViewById<TextView>(R.id.tvErrorPhoneNumber).text.toString())
        verify("9123456780")
        assertTrue(n.api.requests.contains("fetchBalanceForOlw 9123456780 PPEW"))
        assertEquals("250.0", (n.vm.selectedPaymentOption as OlwPaymentOption).balance)
    }

    @Test
    fun nb5_nb9_emiDrillsDownToTheBankStep() {
        // HDFC has two tenures, one without interest, and ICICI one tenure with interest; the
        // offer rule names only ICIC06. detail holds the EMI kind and the bank, split by a slash.
        val s = start(listOf(
            OfferedOption(PaymentType.EMI, "EMI", "HDFC06", "6 months", detail = "Credit card EMI/HDFC Bank"),
            OfferedOption(PaymentType.EMI, "EMI", "HDFC09", "9 months", detail = "Credit card EMI/HDFC Bank", interestRate = 13.0),
            OfferedOption(PaymentType.EMI, "EMI", "ICIC06", "6 months", detail = "Credit card EMI/ICICI Bank", interestRate = 13.0),
        ), offers = listOf(OfferRule("EMI5", "Flat 50 off", "EMI offer", "EMI", listOf("ICIC06"))))
        s.tap("EMI")
        // The EMI kind shows once, tagged with both labels, matching HDFC's no-cost tenure and
        // ICICI's offer checked below.
        assertEquals(listOf("Select an EMI option", "Offers available on these options", "Credit card EMI", "No cost EMI · Offer"), s.rows())
        s.tap("Credit card EMI")
        assertEquals("L3 EMI", s.vm.screenLevel.value)
        // allBanksList holds HDFC first and ICICI last. HDFC counts as no-cost while its last
        // tenure, at 13%, does not.
        val hdfc = s.list.requireArguments().getParcelableArrayList<EMIOption>("allBanksList")!!.first()
        assertTrue(hdfc.isNoCostEmi && !hdfc.optionList!!.last().let { it as EMIOption }.isNoCostEmi)
        val icici = s.list.requireArguments().getParcelableArrayList<EMIOption>("allBanksList")!!.last()
        assertTrue(icici.isOfferAvailable && !icici.isNoCostEmi && !hdfc.isOfferAvailable)
        // Picking a bank at this step pays straight away with that bank's name.
        s.tap("ICICI Bank")
        assertEquals("ICICI Bank", s.api.payment!!.first.paymentOption.bankName)
    }

    @Test
    fun nb6_offersAreCheckedForTheSelectedBank() {
        val s = start(offers = listOf(OfferRule("NB10", "10% off on HDFC", "Upto 100", "NB", listOf("HDFC"))))
        s.tap("Net Banking")
        s.tap("HDFC Bank")
        // Picking HDFC checks the offer, marks the selected offer valid and opens a dialog, which
        // is dismissed before the list is read.
        assertTrue(InternalConfig.selectedOfferInfo.isValid)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        // The Offer label is the text right after the bank's name in drawing order.
        assertEquals("Offer", s.rows().let { it[it.indexOf("HDFC Bank") + 1] })
        s.tap("State Bank")
        // State Bank is outside the rule's bank list, so the not-applicable notice shows.
        assertTrue(s.screenTexts().contains("Offer not applicable on this payment option"))
    }

    @Test
    fun nb7_upiCollectCardOpensTheUpiIdScreen() {
        val s = start(upi)
        s.tap("UPI")
        // This card opens a WalletFragment whose payment model starts in the
        // VpaAndMobileEligibility state.
        s.tap("Pay by UPI ID or phone number")
        val wallet = s.activity.supportFragmentManager.findFragmentByTag("WalletFragment") as WalletFragment
        val model = wallet.requireArguments().getParcelable<PaymentModel>("paymentModel")!!
        assertEquals(PaymentState.VpaAndMobileEligibility, model.paymentFlowState.paymentState)
    }

    @Test
    fun nb8_loginStripFollowsTheVaultTimerAndLogout() {
        // With quick pay on, the list shows a vault login strip with the phone and the timer.
        val s = start(quickPay = true)
        s.tap("Net Banking")
        // Two timer ticks still leave a single strip, which shows the latest value.
        s.vm.gvTimerLiveData.value = "00:45"
        s.vm.gvTimerLiveData.value = "00:44"
        val strip = "${SamplePayment.VAULT_PHONE} 00:44"
        assertEquals(1, s.rows().count { it.startsWith(SamplePayment.VAULT_PHONE) })
        assertTrue(s.rows().contains(strip))
        // An empty timer leaves the strip reading the phone and a space, which is what the tap
        // targets. That tap logs out: the last quick-pay fetch ends with false and the strip is
        // gone.
        s.vm.gvTimerLiveData.value = ""
        s.tap("${SamplePayment.VAULT_PHONE} ")
        assertTrue(s.api.requests.last { it.startsWith("fetchGvQuickPay") }.endsWith(" false"))
        assertFalse(s.rows().any { it.startsWith(SamplePayment.VAULT_PHONE) })
    }
}

/** Taps the view showing the text (or its nearest clickable parent), dialogs included. */
fun CheckoutStart.tap(text: String) {
    // Idles first so pending work has settled before the view tree is searched.
    idle()
    // Lays out each bank list present, so its rows exist as views to be found.
    activity.supportFragmentManager.fragments.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.nbRecyclerView) }
        .forEach { it.measure(0, 0); it.layout(0, 0, 1080, 10000) }
    // The activity window is searched before the latest dialog, and the dialog only while it is
    // showing.
    val roots = listOfNotNull(activity.window.decorView, ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView)
    // When nothing matches exactly, fails and lists the texts on screen.
    val found = roots.firstNotNullOfOrNull { findText(it, text) } ?: error("no \"$text\" in ${screenTexts()}")
    var v: View = found
    // Labels may have no click listener of their own, so the click goes to the nearest ancestor
    // that has one. If none has, the topmost view gets it.
    while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
    v.performClick()
    idle()
}

private fun findText(v: View, text: String): View? {
    // Hidden views are skipped together with their subtrees.
    if (!v.isShown) return null
    if (v is TextView && v.text.toString() == text) return v
    // Children are searched last to first, so a view drawn on top wins over one beneath it with
    // the same text.
    if (v is ViewGroup) for (i in (v.childCount - 1) downTo 0) findText(v.getChildAt(i), text)?.let { return it }
    return null
}
