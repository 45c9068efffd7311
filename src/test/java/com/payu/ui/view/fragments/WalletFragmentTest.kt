/*
 * Drives the UPI ID and phone entry screen inside a Robolectric-hosted checkout, backed by a local
 * API layer that records its requests as strings in api.requests. Each test builds a CheckoutStart
 * over a LocalApiLayer. It then either posts WalletFragment directly through open or reaches it
 * through the UI with openUpiIdScreen, and types, clicks and taps, idling after each step so
 * queued work and LiveData updates land before the assertions. Click throttling is static state
 * shared across steps and tests, so it is reset before each test and again mid-test wherever two
 * payments follow each other. InternalConfig offer fields are also static and are set directly to
 * steer the offer banner.
 */
package com.payu.ui.view.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.auth.api.credentials.Credential
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SelectedOfferInfo
import com.payu.base.models.UPIOption
import com.payu.sample.LocalApiLayer
import com.payu.sample.OfferedOption
import com.payu.sample.SamplePayment
import com.payu.ui.CheckoutStart
import com.payu.ui.R
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.customViews.VaultLoginSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WalletFragmentTest {
    /**
     * These are rebuilt by open or by a test itself, and the helpers below read whichever were
     * assigned last, so wf must be looked up again after navigating through the UI.
     */
    private lateinit var start: CheckoutStart
    private lateinit var api: LocalApiLayer
    private lateinit var wf: WalletFragment

    @Before
    fun clearDebounce() {
        // Nulls the static last-click time by reflection so the first click of a test is not
        // swallowed as a repeat of an earlier one; w4 calls this again because its second Pay
        // click is expected to be throttled.
        MultipleClickHandler::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(null, null)
    }

    /**
     * With a charge, GST is 18% of it, so a charge of 10.0 gives gstValue 1.8 and
     * gstPercentageValue 18.0; with no charge all three fee fields stay null.
     */
    private fun upi(charge: Double? = null) = UPIOption().apply {
        paymentType = PaymentType.UPI
        bankName = "UPI"
        additionalCharge = charge
        gstValue = charge?.let { it * 0.18 }
        gstPercentageValue = charge?.let { 18.0 }
    }

    /** Checkout started as its caller does, then WalletFragment posted as NetBankingFragment.addNewCard posts it. */
    private fun open(option: PaymentOption? = upi(), amount: String = "1000",
                     siCycle: String? = null, account: String? = null, before: () -> Unit = {}) {
        // upiHolders supplies the holder names that verification reports: w2 expects RAVI for
        // 9876543210, and w4 pays with abc@okaxis after verifying it.
        api = LocalApiLayer(SamplePayment.params(amount, siCycle, account), SamplePayment.options,
            upiHolders = mapOf("abc@okaxis" to "ABC KUMAR", "9876543210" to "RAVI"))
        start = CheckoutStart(api, null)
        // before runs once the checkout exists but before the fragment is created, so static state
        // it sets, such as the InternalConfig offers in w6 and w7, is in place when the fragment
        // first reads it.
        before()
        wf = WalletFragment()
        // With a null option no arguments are set, which w1 expects to leave the title as L3 null;
        // otherwise the option travels in a payment model whose flow state is
        // VpaAndMobileEligibility.
        option?.let { wf.arguments = Bundle().apply { putParcelable("paymentModel", Utils.getPaymentModel(it, PaymentFlowState().apply { paymentState = PaymentState.VpaAndMobileEligibility })) } }
        // Shows the fragment through the checkout view model, then drains pending work so the view
        // exists before any helper calls requireView.
        start.vm.showFragment(wf, "WalletFragment", true)
        start.idle()
    }

    /**
     * These helpers look views up in the current wf, so they throw if its view is not created yet;
     * type and click idle afterwards so watchers and observers have run before the next assertion.
     */
    private fun <T : View> v(id: Int): T = wf.requireView().findViewById(id)
    private fun type(text: String) { v<EditText>(R.id.etPhone).setText(text); start.idle() }
    private fun click(id: Int) { v<View>(id).performClick(); start.idle() }
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Clearing the active network makes the checkout see no connection; w2 expects verification
     * then to send no request and to show the no-internet text.
     */
    private fun offline() = shadowOf(start.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
    /**
     * True when any text found under the activity window equals the given string resource.
     */
    private fun shows(id: Int) = CheckoutStart.texts(start.activity.window.decorView).contains(start.app.getString(id))

    /** Taps the shown view with the text (or its nearest clickable parent), the lists laid out first. */
    private fun tap(text: String) {
        // Idles first so pending fragment transactions have put the screen in place, then gives
        // the NetBankingFragment list a 1080 by 10000 size so its rows are laid out and their
        // texts can be found.
        start.idle()
        (start.activity.supportFragmentManager.findFragmentByTag("NetBankingFragment")?.view as? RecyclerView)?.apply { measure(0, 0); layout(0, 0, 1080, 10000) }
        // Depth-first search that skips views not shown and returns the first TextView whose whole
        // text matches exactly.
        fun find(v: View): View? = if (!v.isShown) null else if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        // On a miss, the error lists every text on the screen.
        var v: View = find(start.activity.window.decorView) ?: error("no $text in ${CheckoutStart.texts(start.activity.window.decorView)}")
        // Climbs from the label to the nearest ancestor with a click listener, so a tap on a row's
        // label reaches the row's own listener; it stops at the top view if none has one.
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick(); start.idle()
    }

    /**
     * Three UPI entries, all of type UPI under bank name UPI, each with its own code and label;
     * TEZOMNI is the code w4 expects for a phone-number payment.
     */
    private val upiOptions = listOf("INTENT" to "Any UPI app", "UPI" to "UPI ID", "TEZOMNI" to "Phone number")
            .map { (code, name) -> OfferedOption(PaymentType.UPI, "UPI", code, name) }

    /**
     * Adds every sample option except those of type UPI_INTENT to the three UPI entries.
     */
    private val upiAndSampleOptions = upiOptions + SamplePayment.options.filter { it.type != PaymentType.UPI_INTENT }

    /** From the first screen: UPI -> "Pay by UPI ID or phone number". */
    private fun openUpiIdScreen() {
        // Taps the UPI group and then the row that opens the ID screen; the fragment is looked up
        // again by tag because the screen now shown is the instance that navigation created.
        tap("UPI"); tap(start.app.getString(R.string.payu_pay_by_upi_id_or_phone_number))
        wf = start.activity.supportFragmentManager.findFragmentByTag("WalletFragment") as WalletFragment
    }

    @Test
    fun w1_opensFromUpiCollectCard() {
        // Reaches the screen from the first page, then checks the title, the hidden and unchecked
        // save switch, the focus in the entry field and its label; the closing open(null) shows
        // that without arguments the title falls back to L3 null.
        api = LocalApiLayer(SamplePayment.params("1000"), upiAndSampleOptions)
        start = CheckoutStart(api, null)
        openUpiIdScreen()
        assertEquals("L3 UPI", start.vm.paymentTitle.value)
        assertEquals(View.GONE, v<View>(R.id.rlSwitchSaveCard).visibility)
        assertFalse(v<CheckBox>(R.id.switchSaveCard).isChecked)
        assertTrue(v<EditText>(R.id.etPhone).hasFocus())
        assertEquals("UPI ID or mobile number", text(R.id.tvPhoneNumberLabel))
        open(null)
        assertEquals("L3 null", start.vm.paymentTitle.value)
    }

    @Test
    fun w2_verifiesEntryAndShowsErrors() {
        open()
        // The entry ab is rejected on the spot with the invalid-entry text; a valid number is sent
        // as verifyVpa, shows the holder name and enables Pay; offline, a new number is not sent
        // at all and the no-internet text appears.
        type("ab")
        click(R.id.tvVerifyNumber)
        assertEquals("Enter a valid UPI ID or mobile number", text(R.id.tvVerifiedText))
        type("9876543210")
        click(R.id.tvVerifyNumber)
        assertTrue(api.requests.contains("verifyVpa 9876543210"))
        assertEquals("RAVI", text(R.id.tvVerifiedText))
        assertTrue(v<View>(R.id.btnPay).isEnabled)
        type("9876543211")
        offline()
        click(R.id.tvVerifyNumber)
        assertFalse(api.requests.contains("verifyVpa 9876543211"))
        assertTrue(shows(R.string.payu_no_internet_connection))
    }

    @Test
    fun w3_hintPickerAnswerIsVerified() {
        open()
        // Opening the screen launches the phone-number hint picker, and its request code is reused
        // so the answer comes back through the activity's result path.
        val request = shadowOf(start.activity).lastIntentSenderRequest
        assertTrue(wf.walletViewModel!!.hintShown)
        // The picked number carries a +91 prefix; the field is expected to hold only the ten
        // digits, and verification starts without a tap.
        val data = Intent().putExtra(Credential.EXTRA_KEY, Credential.Builder("+919876543210").build())
        shadowOf(start.activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data)
        start.idle()
        assertEquals("9876543210", text(R.id.etPhone))
        assertTrue(api.requests.contains("verifyVpa 9876543210"))
        // A cancelled result on code 1000 must clear both hint flags and mark the entry unverified
        // even while a request was pending.
        wf.walletViewModel!!.hintRequested = true
        wf.onActivityResult(1000, Activity.RESULT_CANCELED, null)
        assertFalse(wf.walletViewModel!!.hintRequested || wf.walletViewModel!!.hintShown)
        assertEquals(false, wf.walletViewModel!!.entryVerified.value)
    }

    @Test
    fun w4_paysWithVpaOrPhone() {
        open()
        // Paying after verifying an ID puts it in the UPIOption's vpa; the second Pay click
        // straight after is throttled, so only one payment-state update is sent.
        type("abc@okaxis"); click(R.id.tvVerifyNumber); click(R.id.btnPay)
        assertEquals("abc@okaxis", (api.payment!!.first.paymentOption as UPIOption).vpa)
        click(R.id.btnPay)
        assertEquals(1, api.requests.count { it.startsWith("updatePaymentState") })
        clearDebounce()
        // Spaces around a number are trimmed, and a phone number pays with bank code TEZOMNI
        // instead of a VPA.
        type(" 9876543210 "); click(R.id.tvVerifyNumber); click(R.id.btnPay)
        val option = api.payment!!.first.paymentOption
        assertEquals("9876543210", option.phoneNumber)
        assertEquals("TEZOMNI", option.otherParams["bankCode"])
        // A plain PaymentOption rather than a UPIOption is not paid: the screen shows the
        // try-another-payment text and no payment reaches the API.
        open(PaymentOption().apply { paymentType = PaymentType.UPI })
        clearDebounce()
        click(R.id.btnPay)
        assertEquals(start.app.getString(R.string.payu_please_try_another_payment), text(R.id.tvVerifiedText))
        assertNull(api.payment)
    }

    @Test
    fun w5_handleChipSwapsVpaHandle() {
        api = LocalApiLayer(SamplePayment.params("1000"), upiOptions)
        start = CheckoutStart(api, null)
        openUpiIdScreen()
        // Handle suggestions stay hidden until something is typed.
        assertEquals(View.GONE, v<View>(R.id.list).visibility)
        type("abc@okaxis")
        val list = v<RecyclerView>(R.id.list)
        // The list is laid out by hand so its rows exist for texts and tap; typing abc@okaxis
        // offers three other handles, and picking one replaces the part after @ in both the field
        // and the view model.
        list.measure(0, 0); list.layout(0, 0, 1000, 200)
        assertEquals(listOf("@ybl", "@oksbi", "@paytm"), CheckoutStart.texts(list))
        tap("@ybl")
        assertEquals("abc@ybl", text(R.id.etPhone))
        assertEquals("abc@ybl", wf.walletViewModel!!.vpa)
    }

    @Test
    fun w6_offerBannerAndRemove() {
        fun offer(key: String, title: String? = null, desc: String? = null) = OfferInfo().apply { offerKey = key; this.title = title; description = desc }
        // Sets one selected offer before the fragment opens so the banner shows its title and
        // description.
        open(before = { InternalConfig.selectedOfferInfo = SelectedOfferInfo().apply { offerMap = hashMapOf("o1" to offer("A", "10% off", "Save 100")) } })
        assertEquals("10% off", text(R.id.tvOfferTitle))
        assertEquals("Save 100", text(R.id.tvOfferDisc))
        InternalConfig.selectedOfferInfo!!.offerMap!!["o2"] = offer("B")
        // With two offers the banner shows the count formatted into the applied-offer text and
        // hides the description.
        wf.updateOfferState(true)
        assertEquals(start.app.getString(R.string.payu_offer_applied_text, "2"), text(R.id.tvOfferTitle))
        assertEquals(View.GONE, v<View>(R.id.tvOfferDisc).visibility)
        var removes = 0
        // Counts false emissions as removals: two quick taps must give one removal, hide the
        // change-offer row and clear the selected offer.
        start.vm.changeOfferViewLiveData.observeForever { if (it == false) removes++ }
        click(R.id.tvRemoveOfferButton); click(R.id.tvRemoveOfferButton)
        assertEquals(1, removes)
        assertEquals(View.GONE, v<View>(R.id.changeOfferOption).visibility)
        assertNull(InternalConfig.selectedOfferInfo)
    }

    @Test
    fun w6_anOfferTheServerDoesNotKnowShowsTheDialog() {
        api = LocalApiLayer(SamplePayment.params("1000"), upiAndSampleOptions, upiHolders = mapOf("abc@okaxis" to "ABC"))
        start = CheckoutStart(api, null)
        openUpiIdScreen()
        // GONE is a key with no matching offer in the empty selected info; after verifying,
        // refreshing the offer state sends validateOfferDetails for it and a dialog opens.
        InternalConfig.userSelectedOfferInfo = OfferInfo().apply { offerKey = "GONE" }
        InternalConfig.selectedOfferInfo = SelectedOfferInfo()
        type("abc@okaxis"); click(R.id.tvVerifyNumber)
        wf.updateOfferState(true); start.idle()
        assertEquals("validateOfferDetails UPI UPI null GONE", api.requests.last())
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun w7_feeOfVerifiedOption() {
        open(upi(charge = 10.0), before = { InternalConfig.selectedOfferInfo = SelectedOfferInfo().apply { totalInstantDiscount = 50.0 } })
        type("abc@okaxis"); click(R.id.tvVerifyNumber)
        // Worked total: 1000 minus the 50 instant discount, plus the fee of 10 and GST of 1.8,
        // gives 961.8, and the fee line shows both parts with the 18% rate; with a zero charge the
        // total stays 1000.
        assertEquals(961.8, start.vm.transactionAmountLiveData.value!!, 0.001)
        assertEquals("Incl. fee ₹10.00 + GST ₹1.80 (18%)", start.vm.convenienceFeeLiveData.value)
        open(upi(charge = 0.0))
        type("abc@okaxis"); click(R.id.tvVerifyNumber)
        assertEquals(1000.0, start.vm.transactionAmountLiveData.value!!, 0.001)
    }

    @Test
    fun w8_vaultPhoneRow() {
        open()
        Utils.storeGlobalVaultUserToken(start.app, "gv-token", "9876543210")
        // The row is shown after a token and phone are stored and the timer LiveData changes;
        // storing nulls and an empty timer hides it again.
        start.vm.gvTimerLiveData.value = "04:59"; start.idle()
        assertEquals(View.VISIBLE, v<View>(R.id.rlGlobalVaultPhoneStting).visibility)
        assertEquals("9876543210", text(R.id.tvGlobalVaultPhoneNumber))
        Utils.storeGlobalVaultUserToken(start.app, null, null)
        start.vm.gvTimerLiveData.value = ""; start.idle()
        assertEquals(View.GONE, v<View>(R.id.rlGlobalVaultPhoneStting).visibility)
    }

    @Test
    fun w8_tapOnTheNumberLogsOutAndHidesTheRow() {
        // Quick pay with a vault holding saved options for VAULT_PHONE; tapping the first
        // recommended row opens the vault login sheet, where entering that phone and verifying
        // logs in.
        api = LocalApiLayer(SamplePayment.params("1000"), upiAndSampleOptions, quickPayEnabled = true,
            vault = mutableMapOf(SamplePayment.VAULT_PHONE to SamplePayment.savedOptions()))
        start = CheckoutStart(api, null)
        start.clickRow(R.id.rvrecommendedoptions, 0)
        start.sheet(VaultLoginSheet.TAG)!!.apply {
            findViewById<EditText>(R.id.etPhoneAndUPI).setText(SamplePayment.VAULT_PHONE)
            findViewById<View>(R.id.tvVerifyBtn).performClick(); start.idle()
        }
        openUpiIdScreen()
        assertEquals(View.VISIBLE, v<View>(R.id.rlGlobalVaultPhoneStting).visibility)
        assertEquals(SamplePayment.VAULT_PHONE, text(R.id.tvGlobalVaultPhoneNumber))
        // Tapping the shown number clears the stored token and hides the row.
        click(R.id.tvGlobalVaultPhoneNumber)
        assertNull(Utils.getGlobalVaultStoredUserToken(start.app).first)
        assertEquals(View.GONE, v<View>(R.id.rlGlobalVaultPhoneStting).visibility)
    }

    @Test
    fun w9_tpvAccountsSiSummaryAndOptionError() {
        // An SI cycle and an account number turn on the bank-account options with one recommended
        // row and the monthly autopay summary; the option error text follows paymentOptionError in
        // both directions.
        open(siCycle = "Monthly", account = "000012341234")
        assertEquals(View.VISIBLE, v<View>(R.id.tpvAccountOptions).visibility)
        assertEquals(1, v<RecyclerView>(R.id.rvrecommendedoptions).adapter!!.itemCount)
        assertEquals("Autopay monthly", text(R.id.tv_si_summary_title))
        start.vm.paymentOptionError.value = false; start.idle()
        assertFalse(shows(R.string.payu_payment_option_error_message))
        start.vm.paymentOptionError.value = true; start.idle()
        assertTrue(shows(R.string.payu_payment_option_error_message))
    }
}
