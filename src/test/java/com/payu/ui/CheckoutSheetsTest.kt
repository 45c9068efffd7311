/*
 * Drives the first checkout screen's bottom sheets through CheckoutStart. Each test builds a
 * checkout on a sample LocalApiLayer, taps rows or buttons, and idles the main looper so posted
 * work has run. It then reads the sheet found by its tag, the stored consent, the view model's
 * state or the requests the api layer logged. Sheets are looked up among the payment-option
 * fragment's child fragments, so a null lookup means the sheet has closed. Every click here is
 * followed by an idle before anything is read.
 */
package com.payu.ui

import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentType
import com.payu.base.models.SodexoCardOption
import com.payu.sample.OfferRule
import com.payu.sample.SamplePayment
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.fragments.DismissDialogLambda
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The first screen's sheets: rewards consent, meal-card load and pay, pay-later eligibility and payment (POF16-18, SH18, SH20). */
@RunWith(RobolectricTestRunner::class)
class CheckoutSheetsTest {
    /**
     * Reads a TextView's current text as a String by id, so sheet labels compare with plain
     * strings.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun pof16_rewardsConsentSheetStoresAnswer() {
        // No stored consent (null) with personalised offers on makes the rewards-consent sheet
        // open at start. The pay-later sheet in later tests uses the same tag.
        val s = CheckoutStart(SamplePayment.apiLayer(personalizedOffers = true), consent = null)
        var sheet = s.sheet("PaymentOptionFragment")!!
        assertEquals(listOf("Unlock your personalised rewards", "Confirm", "Skip"),
            listOf(sheet.text(R.id.tvBnplTitle), sheet.text(R.id.btnProceedToPay), sheet.text(R.id.tvCancel)))
        // Skip stores a false answer and closes the sheet.
        sheet.findViewById<View>(R.id.tvCancel).performClick()
        s.idle()
        assertEquals(false, Utils.getUserConsent(s.app))
        assertNull(s.sheet("PaymentOptionFragment"))
        // Clears the stored answer and posts a fresh consent event on the view model, which opens
        // the sheet again without restarting the checkout.
        Utils.storeUserConsent(s.app, null)
        s.vm.rewardsConsentEvent.value = com.payu.ui.viewmodel.Event(true)
        s.idle()
        sheet = s.sheet("PaymentOptionFragment")!!
        // Confirm with the save switch checked stores true, both in preferences and in
        // consentGivenLiveData.
        sheet.findViewById<CheckBox>(R.id.switchSaveCard).isChecked = true
        sheet.findViewById<View>(R.id.btnProceedToPay).performClick()
        s.idle()
        assertEquals(true, Utils.getUserConsent(s.app))
        assertEquals(true, s.vm.consentGivenLiveData.value)
        DismissDialogLambda { null }.invoke() // no sheet yet: nothing to close
    }

    @Test
    fun pof17_mealCardLoadsChosenAmount() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        // Lets a full second of posted main-thread work run before the first tap, far more than
        // the 50 ms idle() gives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        s.click(R.id.tvViewAll)
        // Row 3 of the quick options is the meal card here; its sheet shows the ₹120.0 balance
        // against the ₹100.0 due.
        s.clickRow(R.id.rv_quick_options, 3)
        val sheet = s.sheet("bottomSheetFragment")!!
        assertEquals(listOf("Balance: ₹120.0", "Amount to pay: ₹100.0"), listOf(sheet.text(R.id.tvClwBalance), sheet.text(R.id.tvClwAmount)))
        // Typing 250 and tapping load-and-pay stores the load amount in decimal form, 250.0, and
        // closes the sheet.
        sheet.findViewById<EditText>(R.id.etClwLoadAmount).setText("250")
        sheet.findViewById<View>(R.id.btnClwLoadAndPay).performClick()
        s.idle()
        assertEquals("250.0", (s.vm.selectedPaymentOption as SodexoCardOption).loadAmount)
        assertNull(s.sheet("bottomSheetFragment"))
        // a payment amount that is not a number opens no sheet
        s.api.payUPaymentParams.amount = "abc"
        s.clickRow(R.id.rv_quick_options, 3)
        assertNull(s.sheet("bottomSheetFragment"))
    }

    @Test
    fun pof18_payLaterSheetShowsEligibilityVerdict() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        // Row 4 of the other options opens the pay-later sheet under the PaymentOptionFragment
        // tag.
        s.clickRow(R.id.rv_other_options, 4)
        val sheet = s.sheet("PaymentOptionFragment")!!
        // Types a phone number, taps Verify and idles, so the eligibility answer is shown in the
        // same sheet.
        fun verify(phone: String) {
            sheet.findViewById<EditText>(R.id.etPhoneAndUPI).setText(phone)
            sheet.findViewById<View>(R.id.tvVerifyBtn).performClick()
            s.idle()
        }
        // 9000000001 gets a not-eligible verdict under the field.
        verify("9000000001")
        assertEquals("This mobile number is not eligible", sheet.text(R.id.tvErrorPhoneNumber))
        verify("12345") // not a mobile number: an error answer, with no verdict in it
        assertEquals("This mobile number is not eligible", sheet.text(R.id.tvErrorPhoneNumber))
        // The request log proves the short number was still sent, while the previous verdict's
        // message stays on screen.
        assertEquals("verifyEligibility 12345", s.api.requests.last())
        // An eligible number hides the error and shows the verified number grouped five, dash,
        // five.
        verify("9123456780")
        assertEquals("91234-56780", sheet.text(R.id.tvPhoneAndUPI))
        assertFalse(sheet.findViewById<View>(R.id.tvErrorPhoneNumber).isShown)
        assertTrue(sheet.findViewById<View>(R.id.clPhoneAndUPIView).isShown)
    }

    @Test
    fun sh18_payLaterProceedPaysWithVerifiedPhoneAndCloseDropsAutoOffer() {
        // One pay-later offer rule, which opening the sheet applies automatically.
        val s = CheckoutStart(SamplePayment.apiLayer(offers = listOf(OfferRule("BNPL5", "5% off on pay later", "Upto ₹50", "BNPL"))))
        fun open(phone: String): View {
            // Finds the row by label rather than position; indexOf gives -1 when no row reads Pay
            // Later.
            s.clickRow(R.id.rv_other_options, s.rowTexts(R.id.rv_other_options).indexOf("Pay Later"))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)) // the sheet's offer check
            s.idle()
            val sheet = s.sheet("PaymentOptionFragment")!!
            sheet.findViewById<EditText>(R.id.etPhoneAndUPI).setText(phone)
            sheet.findViewById<View>(R.id.tvVerifyBtn).performClick()
            s.idle()
            return sheet
        }
        // An ineligible number leaves Proceed disabled while the offer stays auto-applied.
        assertFalse(open("9000000001").findViewById<View>(R.id.btnProceedToPay).isEnabled)
        assertTrue(InternalConfig.selectedOfferInfo!!.isAutoApply)
        (s.fragment.childFragmentManager.findFragmentByTag("PaymentOptionFragment") as DialogFragment).dialog!!.cancel()
        s.idle()
        // Cancelling the dialog drops the auto-applied offer and resets offerAppliedState, and no
        // payment-state update is sent.
        assertNull(InternalConfig.selectedOfferInfo) // the auto-applied offer is removed
        assertEquals(false, s.vm.offerAppliedState.value)
        assertFalse(s.api.requests.any { it.startsWith("updatePaymentState") })
        // Reopening with an eligible number and tapping Proceed sends a BNPL payment with the
        // verified phone, then closes the sheet.
        open("9123456780").findViewById<View>(R.id.btnProceedToPay).performClick()
        s.idle()
        val paid = s.api.payment!!.first.paymentOption!!
        assertEquals(listOf<Any?>(PaymentType.BNPL, "9123456780"), listOf(paid.paymentType, paid.phoneNumber))
        assertNull(s.sheet("PaymentOptionFragment"))
    }
}
