/*
 * Tests the checkout's bottom sheets by building them the way callers do over a started sample
 * checkout, then reading and tapping their views under Robolectric. The helpers find a sheet by
 * tag, read text, visibility and enabled state, and cut the network through the shadow
 * connectivity manager. Sheets show and update through the main looper, so each show or tap is
 * followed by idling before views are checked. Offline cases expect a no-internet snackbar and no
 * new listener call.
 */
package com.payu.ui

import android.content.Context
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.payu.base.models.BottomSheetType
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentOption
import com.payu.base.models.SelectedOfferInfo
import com.payu.sample.OfferRule
import com.payu.sample.SamplePayment
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.customViews.OtmDetailsSheetBuilder
import com.payu.ui.view.customViews.PhoneAndUpiSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The checkout's bottom sheets (SH12, SH16-SH20), shown over a started checkout. */
@RunWith(RobolectricTestRunner::class)
class SheetsTest {
    /**
     * Looks in the checkout fragment's child manager first, then in the activity's manager.
     * Returns null when no sheet with the tag is attached, which is how the tests confirm a
     * dismissal.
     */
    private fun sheetView(s: CheckoutStart, tag: String) =
        listOf(s.fragment.childFragmentManager, s.activity.supportFragmentManager)
            .firstNotNullOfOrNull { it.findFragmentByTag(tag) as? RoundedCornerBottomSheet }?.requireView()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun View.on(id: Int) = findViewById<View>(id).isEnabled

    /** A sheet as a caller builds it, shown on the checkout's own fragment manager. */
    private fun phoneSheet(s: CheckoutStart, setup: PhoneAndUpiSheet.() -> Unit): Pair<PhoneAndUpiSheet, View> {
        // The setup block runs before createSheet, so every field it sets is in place when the
        // sheet builds its views.
        val sheet = PhoneAndUpiSheet(s.activity.supportFragmentManager, "phoneSheet").apply(setup)
        sheet.createSheet(true).show()
        s.idle()
        // The !! fails the test here if the sheet was not shown under its tag.
        return Pair(sheet, sheetView(s, "phoneSheet")!!)
    }

    private fun offline(s: CheckoutStart) =
        shadowOf(s.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    private fun snackbar(s: CheckoutStart) =
        s.activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun sh12_mandateSheetShowsAmountValidityAndProceeds() {
        val api = SamplePayment.apiLayer(amount = "1500")
        // The mandate dates and the pre-auth flag are set on the payment params before the
        // checkout starts, where the sheet built later can find them.
        api.payUPaymentParams.payUSIParams = PayUSIParams().apply {
            paymentStartDate = "2024-01-05"; paymentEndDate = "2024-02-05"; isPreAuthTxn = true
        }
        val s = CheckoutStart(api)
        // Each call builds a new builder and a new click log, so the second show starts with no
        // recorded clicks.
        fun show(): Pair<View, MutableList<String>> {
            val clicks = mutableListOf<String>()
            val builder = OtmDetailsSheetBuilder(s.activity.supportFragmentManager, "otm")
            builder.proceedClickListener = View.OnClickListener { clicks += "proceed" }
            builder.privacyClickListener = View.OnClickListener { clicks += "privacy" }
            // The builder is passed as the sheet's listener. The assertions below expect the
            // layout to show its amount and validity, and its two views to call the builder's
            // click handlers.
            RoundedCornerBottomSheet.newInstance(R.layout.upi_otm_details_bottom_sheet).apply { listener = builder }
                .show(builder.fragmentManager, builder.sheetTag)
            s.idle()
            return Pair(sheetView(s, "otm")!!, clicks)
        }
        val (view, clicks) = show()
        // The amount 1500 is shown with two decimals and a currency sign, and only that money part
        // is bold. single() fails if there are zero style spans or more than one.
        val amount = view.findViewById<TextView>(R.id.tvMandateAmountValue).text as Spanned
        assertEquals("Up to ₹1500.00", amount.toString())
        val bold = amount.getSpans(0, amount.length, StyleSpan::class.java).single()
        assertEquals("₹1500.00", amount.substring(amount.getSpanStart(bold), amount.getSpanEnd(bold)))
        // The start and end dates from the params come out as day, short month name and year,
        // joined by "to".
        assertEquals("05 Jan 2024 to 05 Feb 2024", view.text(R.id.tvValidityValue))
        assertEquals("By proceeding, you agree to the Terms and Privacy Policy", view.text(R.id.tvPrivacyPolicy))
        view.findViewById<View>(R.id.tvPrivacyPolicy).performClick()
        view.findViewById<View>(R.id.btnProceed).performClick()
        s.idle()
        // Both taps are recorded in the order made, and proceed leaves no sheet with this tag in
        // either manager.
        assertEquals(listOf("privacy", "proceed"), clicks)
        assertNull(sheetView(s, "otm"))
        api.payUPaymentParams.amount = "abc"
        // An amount that does not parse as a number is shown as zero, as the check on the freshly
        // shown sheet expects.
        assertEquals("Up to ₹0.00", show().first.text(R.id.tvMandateAmountValue))
    }

    @Test
    fun sh16_sheetOpensInVerifiedPhoneUpiOrEditState() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        var view = phoneSheet(s) { registeredPhone = "9876543210" }.second
        // The ten-digit registered phone is split five and five by a hyphen. The read-only view is
        // shown in place of the edit view.
        assertEquals("98765-43210", view.text(R.id.tvPhoneAndUPI))
        assertTrue(view.shown(R.id.clPhoneAndUPIView) && !view.shown(R.id.clPhoneAndUPIEditView))
        view = phoneSheet(s) { upiId = "ab.c@bank"; upiName = "JOHN DOE" }.second
        assertEquals(listOf("ab.c@bank", "JOHN DOE"), listOf(view.text(R.id.tvPhoneAndUPI), view.text(R.id.tvUpiName)))
        // An id that has a holder name opens in the verified state, with an edit icon to reopen
        // it.
        assertTrue(view.shown(R.id.clUPISuccessView) && view.shown(R.id.ivEditPhoneAndUPI))
        // edit, or no holder name yet: the stored id stands in the field, ready to verify
        view.findViewById<View>(R.id.ivEditPhoneAndUPI).performClick()
        assertEquals("ab.c@bank", view.findViewById<EditText>(R.id.etPhoneAndUPI).text.toString())
        assertTrue(view.shown(R.id.clPhoneAndUPIEditView) && view.on(R.id.tvVerifyBtn))
        // An id with no holder name skips the verified state and opens with the id already in the
        // field.
        view = phoneSheet(s) { upiId = "ab.c@bank" }.second
        assertEquals("ab.c@bank", view.findViewById<EditText>(R.id.etPhoneAndUPI).text.toString())
        // Pay later from the options list: no phone yet, so the sheet asks for one.
        s.clickRow(R.id.rv_other_options, s.rowTexts(R.id.rv_other_options).indexOf("Pay Later"))
        // The Pay Later row opens its own sheet under the tag PaymentOptionFragment. It opens in
        // the edit view with proceed disabled.
        view = sheetView(s, "PaymentOptionFragment")!!
        assertTrue(view.shown(R.id.clPhoneAndUPIEditView) && !view.on(R.id.btnProceedToPay))
    }

    @Test
    fun sh17_upiIdIsCheckedThenVerified() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        val asked = mutableListOf<VerificationResultListener>()
        val (sheet, view) = phoneSheet(s) {
            // An empty id opens the sheet in UPI entry mode, labelled UPI ID.
            upiId = ""
            verificationListener = object : BottomSheetVerificationListener {
                override fun onClick(view: View, listener: VerificationResultListener) { asked += listener }
            }
        }
        val input = view.findViewById<EditText>(R.id.etPhoneAndUPI)
        assertEquals("UPI ID", view.text(R.id.tvNumberLabel))
        input.setText("ab@bank1")
        // The verify button follows the input as it changes, with no tap needed: the first id is
        // rejected and the second accepted.
        assertFalse(view.on(R.id.tvVerifyBtn))
        input.setText("ab.c@bank")
        assertTrue(view.on(R.id.tvVerifyBtn))
        view.findViewById<View>(R.id.tvVerifyBtn).performClick()
        // Verify shows the progress bar and passes the sheet itself as the result listener, so the
        // sheet's onResult takes the answer.
        assertTrue(view.shown(R.id.pbPhoneAndUPI) && asked.single() === sheet)
        sheet.onResult(VerificationResult(false, "Not eligible", ""))
        // A failed result puts its message both in the error text and in the tooltip's content
        // description.
        assertEquals(listOf("Not eligible", "Not eligible"),
            listOf(view.text(R.id.tvErrorPhoneNumber), view.findViewById<View>(R.id.ivToolTipPhoneAndUPI).contentDescription))
        // A success with a holder name switches to the verified view and enables proceed. Idling
        // lets the posted view changes run first.
        sheet.onResult(VerificationResult(true, null, "JOHN DOE"))
        s.idle()
        assertEquals("JOHN DOE", view.text(R.id.tvUpiName))
        assertTrue(view.shown(R.id.clUPISuccessView) && view.on(R.id.btnProceedToPay))
        offline(s)
        // Offline, verify shows the snackbar and never reaches the listener, so it still holds
        // only the first request.
        view.findViewById<View>(R.id.tvVerifyBtn).performClick()
        s.idle()
        assertEquals("No internet connection", snackbar(s))
        assertEquals(1, asked.size)
    }

    @Test
    fun sh18_proceedSubmitsWithSaveChoiceAndCancelCloses() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        InternalConfig.isQuickPayBottomSheetEnabled = true
        val calls = mutableListOf<String>()
        val option = PaymentOption()
        // Each open builds a new sheet over the same option, so the submit listener reads whatever
        // shouldSaveCard value the option holds at that moment.
        fun open() = phoneSheet(s) {
            registeredPhone = "9876543210"
            paymentOption = option
            showCancel = true
            submitClickListener = View.OnClickListener { calls += "submit ${option.shouldSaveCard}" }
            cancelClickListener = View.OnClickListener { calls += "cancel" }
            onCloseListener = { calls += "closed" }
        }.second
        var view = open()
        // The save switch starts checked. Proceed then logs "submit true" and leaves no sheet with
        // the tag attached.
        assertTrue(view.findViewById<CheckBox>(R.id.switchSaveCard).isChecked)
        view.findViewById<View>(R.id.btnProceedToPay).performClick()
        s.idle()
        assertNull(sheetView(s, "phoneSheet"))
        view = open()
        view.findViewById<View>(R.id.tvCancel).performClick()
        // Cancel fires the cancel listener and then the close callback, in that order.
        assertEquals(listOf("submit true", "cancel", "closed"), calls)
        offline(s)
        // Offline, proceed shows the snackbar and calls no listener, so the log stays at three
        // entries.
        open().findViewById<View>(R.id.btnProceedToPay).performClick()
        s.idle()
        assertEquals("No internet connection", snackbar(s))
        assertEquals(3, calls.size)
    }

    @Test
    fun sh19_rewardsConsentBoxDrivesConfirm() {
        // Personalised offers with no recorded consent make the checkout open its own sheet with
        // the consent box unchecked and the edit view hidden.
        val s = CheckoutStart(SamplePayment.apiLayer(personalizedOffers = true), consent = null)
        val view = sheetView(s, "PaymentOptionFragment")!!
        val box = view.findViewById<CheckBox>(R.id.switchSaveCard)
        assertTrue(box.isShown && !box.isChecked && !view.shown(R.id.clPhoneAndUPIEditView))
        assertEquals("I agree to share my details to get personalised offers", box.text.toString())
        box.isChecked = true
        // Proceed follows the consent box every time it changes, with no other input needed.
        assertTrue(view.on(R.id.btnProceedToPay))
        box.isChecked = false
        assertFalse(view.on(R.id.btnProceedToPay))
    }

    @Test
    fun sh20_offerBannerAfterCheckAndAutoOfferRemovedOnClose() {
        // The rule's category is BNPL, and the sheet is given the Pay Later option taken from the
        // view model's payment modes.
        val bnplOffer = OfferRule("BNPL5", "5% off on pay later", "Upto ₹50", "BNPL")
        val s = CheckoutStart(SamplePayment.apiLayer(offers = listOf(bnplOffer)))
        val option = s.vm.paymentModes!!.first { it.name == "Pay Later" }.optionDetail!!.first()
        val removed = mutableListOf<Boolean>()
        val (_, view) = phoneSheet(s) {
            registeredPhone = "9123456780"
            paymentOption = option
            // The checkout fragment is set as the sheet's validate listener.
            validateApiListener = s.fragment
            sheetType = BottomSheetType.PAY_WITH_PHONE
            offerApplyListener = object : OfferApplyListener { override fun removeOffer(b: Boolean) { removed += b } }
        }
        // The banner is hidden at first and appears only after 300 ms of main-looper time plus
        // idling.
        assertFalse(view.shown(R.id.tvOfferView))
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        s.idle()
        assertTrue(view.shown(R.id.tvOfferView))
        // Sets an auto-applied offer and marks an option as selected. Dismissing the sheet should
        // then call removeOffer(true) once and clear the selected flag.
        InternalConfig.selectedOfferInfo = SelectedOfferInfo().apply { isAutoApply = true }
        InternalConfig.isPaymentOptionSelected = true
        (s.activity.supportFragmentManager.findFragmentByTag("phoneSheet") as RoundedCornerBottomSheet).dismiss()
        s.idle()
        assertEquals(listOf(true), removed)
        assertFalse(InternalConfig.isPaymentOptionSelected)
    }
}
