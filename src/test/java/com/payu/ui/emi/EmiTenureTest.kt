/*
 * Tests the card-EMI tenure screen: the form shown for each payment state, how card, expiry and
 * CVV input is formatted and checked, and how the tenure sheet and offers filter and price
 * tenures. It also covers pay, the save-card nudge, the vault row and the overlay. Most tests
 * build an EmiStart, often setting a user-selected offer in its before hook so the fragment sees
 * it when shown. Offers live in shared static config and the tap guard keeps its time in a static
 * field, so state can carry from one test to the next; the after hook clears that time.
 */
package com.payu.ui.emi

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentState
import com.payu.base.models.SelectedOfferInfo
import com.payu.base.models.PaymentType
import com.payu.sample.LocalApiLayer
import com.payu.sample.OfferRule
import com.payu.sample.OfferedOption
import com.payu.sample.SamplePayment
import com.payu.ui.CheckoutStart
import com.payu.ui.tap
import com.payu.ui.R
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.view.fragments.EmiOptionLambda
import com.payu.ui.view.fragments.EmiTenureFragment
import com.payu.ui.viewmodel.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EmiTenureTest {
    /** The double-tap guard's last tap is a static; later tests start their clock anew. */
    @After
    fun forgetLastTap() = MultipleClickHandler::class.java.getDeclaredField("lastClickTime").run { isAccessible = true; set(null, null) }

    private fun shown(e: EmiStart, id: Int) = e.v<View>(id).visibility == View.VISIBLE

    /**
     * Writes the shared user-selected offer that the EMI screen reads. With no codes passed, its
     * bank-code list is empty.
     */
    private fun userOffer(vararg bankCodes: String) {
        InternalConfig.userSelectedOfferInfo = OfferInfo().apply {
            offerKey = "EMI5"; category = "EMI"; this.bankCodes = arrayListOf(*bankCodes)
        }
    }

    @Test // EMI1: first screen -> EMI -> card type -> bank -> its card form; another state, another form
    fun formFollowsThePaymentState() {
        // Two server options, for 3 and 6 months, whose detail text names the card type and bank
        // that the taps below choose.
        val emi = listOf(3, 6).map { OfferedOption(PaymentType.EMI, "EMI", "HDFC0$it", "$it months", detail = "Credit card EMI/HDFC Bank", interestRate = 13.0) }
        val s = CheckoutStart(LocalApiLayer(SamplePayment.params("1000"), emi))
        s.tap("EMI"); s.tap("Credit card EMI"); s.tap("HDFC Bank")
        val card = s.activity.supportFragmentManager.findFragmentByTag("EmiTenureFragment") as EmiTenureFragment
        assertTrue(listOf(R.id.et_add_card, R.id.etExpiry, R.id.etCvv).all { card.requireView().findViewById<View>(it).isShown })
        // The tenure list holds the server's two options in order, not EmiStart's three.
        assertEquals(listOf(3, 6), card.cardViewModel!!.emiTenureList.value!!.map { (it as EMIOption).months })
        val pan = EmiStart(PaymentState.CARD_PAN_V2)
        assertTrue(shown(pan, R.id.etPanNumber) && shown(pan, R.id.etMobileNumber))
        // In this state the card-number field is absent from the layout, not just hidden.
        assertNull(pan.fragment.requireView().findViewById<View>(R.id.et_add_card))
        pan.type(R.id.etPanNumber, "ABCDE12345")
        pan.type(R.id.etMobileNumber, "5123456789")
        // Both typed values are expected to be rejected. The mobile error goes in the verify error
        // row and the PAN error in its own view.
        assertEquals("Enter a valid mobile number", pan.v<TextView>(R.id.tvVerifyError).text)
        assertTrue(shown(pan, R.id.layoutVerifyError))
        assertEquals("Enter a valid PAN", pan.v<TextView>(R.id.tvErrorPan).text)
    }

    @Test // EMI2
    fun tenureSheetShowsTheOfferTenuresAndTheLambdaPicksOne() {
        val e = EmiStart(offers = listOf(OfferRule("EMI5", "Flat 50 off", "EMI offer", "EMI", listOf("HDFC06"))),
            before = { userOffer("HDFC06") })
        e.click(R.id.rlEmiInstallment)
        val rows = e.sheet()!!.requireView().findViewById<RecyclerView>(R.id.rvEmiTenures)
        assertEquals(1, rows.adapter!!.itemCount)
        // Calling the lambda directly, as a sheet row would, sets both the label text and the
        // selected tenure.
        EmiOptionLambda(e.fragment).invoke(EmiStart.tenure(6), "₹175.00 x 6 months", "Interest")
        e.idle()
        assertEquals("₹175.00 x 6 months", e.v<TextView>(R.id.tvSelectEmiInstallment).text)
        assertEquals(6, e.cardVm.selectedTenure.value!!.months)
        EmiOptionLambda(EmiTenureFragment()).invoke(EmiStart.tenure(3), "a", "b") // no view model: nothing
    }

    @Test // EMI3
    fun summaryAddsTheConvenienceFeeToTheDiscountedAmount() {
        val e = EmiStart(offers = listOf(OfferRule("EMI5", "Flat 100 off", "EMI offer", "EMI", listOf("HDFC03"), instantDiscount = 100.0)),
            before = { userOffer() })
        // Before any card is typed: 1000 plus the 3-month fee of 10.0 and 1.8 gives 1011.8.
        assertEquals(1011.8, e.start.vm.transactionAmountLiveData.value!!, 0.001)
        e.type(R.id.et_add_card, "4111111111111111") // the offer applies: 100 off
        // After the 100 discount: 1011.8 minus 100 gives 911.8.
        assertEquals(911.8, e.start.vm.transactionAmountLiveData.value!!, 0.001)
        e.click(R.id.rlEmiInstallment)
        assertTrue(CheckoutStart.texts(e.sheet()!!.requireView()).contains("₹306.52 x 3 months")) // 900 over 3 months at 13%
    }

    @Test // EMI4
    fun payAsksToSaveTheCardFirst() {
        val e = EmiStart()
        e.fillAndPick()
        // fillAndPick leaves a valid card, expiry and CVV and the 6-month tenure picked, which
        // enables pay.
        assertTrue(e.v<Button>(R.id.btnPay).isEnabled)
        e.click(R.id.btnPay)
        // The first pay tap shows the save-card nudge sheet instead of paying, so no payment-state
        // request is sent yet.
        assertTrue(e.api.requests.none { it.startsWith("updatePaymentState") })
        e.click(R.id.btnSaveCardNudgePayNow, e.sheet()!!.requireView())
        // Pay now in the nudge sends the payment. It carries the expiry as month and four-digit
        // year, the 6-month bank code, and the save choice set to true.
        val paid = e.api.payment!!.first
        assertEquals(PaymentState.CARD_THREE_DS1, paid.paymentFlowState.paymentState)
        assertEquals(listOf("4111111111111111", "12", "2030", "123", "HDFC06", true), (paid.paymentOption as CardOption).run {
            listOf(cardNumber, expiryMonth, expiryYear, cvv, otherParams!!["bankCode"], shouldSaveCard) })
        // Toggling the switch changes the save choice. The two taps that follow come with no clock
        // advance between them, and the test expects two payment-state requests in all: the
        // nudge's payment and one more.
        e.click(R.id.switchSaveCard)
        e.v<Button>(R.id.btnPay).apply { performClick(); performClick() }
        e.idle()
        assertEquals(2, e.api.requests.count { it.startsWith("updatePaymentState") })
    }

    @Test // EMI5
    fun offerThatFailsForTheCardIsReported() {
        // The 5000 minimum is above the 1000 amount, so the rule's message is shown and no offer
        // is selected.
        val e = EmiStart(offers = listOf(OfferRule("EMI5", "Flat 50 off", "EMI offer", "EMI", listOf("HDFC03"), minAmount = 5000.0)),
            before = { userOffer() })
        e.type(R.id.et_add_card, "4111111111111111")
        assertTrue(e.texts().contains("Minimum amount for Flat 50 off is ₹5000"))
        assertNull(InternalConfig.selectedOfferInfo)
        val unknown = EmiStart(before = { userOffer() }) // the server knows no offer EMI5: an error answer
        unknown.type(R.id.et_add_card, "4111111111111111")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        ShadowDialog.getLatestDialog().dismiss()
        unknown.start.vm.offerErrorEvent.value = unknown.start.vm.offerErrorEvent.value // already handled
        unknown.idle()
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test // EMI6
    fun vaultRowShowsTimerAndPhoneAndOpensSettings() {
        val e = EmiStart()
        // With a vault phone, a timer value shows the vault row along with the timer and the
        // phone.
        e.start.vm.gvTimerLiveData.value = "04:59"
        e.idle()
        assertTrue(shown(e, R.id.rlGlobalVaultPhoneStting))
        assertEquals("04:59", e.v<TextView>(R.id.tvTimer).text)
        assertEquals("9876543210", e.v<TextView>(R.id.tvGlobalVaultPhoneNumber).text)
        e.click(R.id.ivGvSettings)
        // The settings icon posts true to the logout live data.
        assertEquals(true, e.start.vm.gvLogoutLiveData.value)
        // Without a vault phone the row stays hidden, checked here with an empty timer value.
        val none = EmiStart(vaultPhone = null)
        none.start.vm.gvTimerLiveData.value = ""
        none.idle()
        assertFalse(shown(none, R.id.rlGlobalVaultPhoneStting))
    }

    @Test // EMI7
    fun overlayAndPayButtonMirrorTheForm() {
        val e = EmiStart()
        assertFalse(e.v<Button>(R.id.btnPay).isEnabled)
        // The overlay follows the view model flag. Tapping it hides the overlay and records an
        // outside click.
        e.cardVm.showTransparentView.value = true
        e.idle()
        assertTrue(shown(e, R.id.transparentView))
        e.click(R.id.transparentView)
        assertFalse(shown(e, R.id.transparentView))
        assertEquals(true, e.cardVm.isOutsideClicked.value)
    }

    @Test // H1
    fun cardNumberIsGroupedAndChecked() {
        val e = EmiStart()
        e.type(R.id.et_add_card, "4111111111111111")
        // The 16 digits are grouped in fours and the card scheme is detected.
        assertEquals("4111 1111 1111 1111", e.v<EditText>(R.id.et_add_card).text.toString())
        assertEquals(CardScheme.VISA, e.cardVm.cardScheme.value)
        assertFalse(shown(e, R.id.tvOfferText))
        // Changing only the last digit makes the number fail the Luhn check. The card error then
        // appears in the same text view the offer text uses.
        e.type(R.id.et_add_card, "4111111111111112")
        assertTrue(shown(e, R.id.tvOfferText))
        assertEquals("Enter a valid card number", e.v<TextView>(R.id.tvOfferText).text)
    }

    @Test // H2
    fun lenderCardNumber() {
        val e = EmiStart(PaymentState.CARD_PAN_THREE_DS1_V1)
        // This state shows the lender card field and hides the regular card field.
        assertTrue(shown(e, R.id.et_bajaj_card_no))
        assertFalse(shown(e, R.id.et_add_card))
        e.type(R.id.et_bajaj_card_no, "2030400012345678")
        assertEquals("2030 4000 1234 5678", e.v<EditText>(R.id.et_bajaj_card_no).text.toString())
        // The valid flag follows the field's content, and emptying the field clears it.
        assertTrue(e.cardVm.isBajajCardValid)
        e.type(R.id.et_bajaj_card_no, "")
        assertFalse(e.cardVm.isBajajCardValid)
    }

    @Test // H3
    fun expiryMovesToCvvAndIsCheckedOnLeaving() {
        val e = EmiStart()
        e.type(R.id.etExpiry, "1230")
        // Four typed digits get a slash, and focus moves on to the CVV field.
        assertEquals("12/30", e.v<EditText>(R.id.etExpiry).text.toString())
        assertTrue(e.v<EditText>(R.id.etCvv).hasFocus())
        e.v<EditText>(R.id.etExpiry).requestFocus()
        // Month 13 is flagged only when focus leaves the field, hence the focus change and the
        // idle.
        e.type(R.id.etExpiry, "13/20")
        e.v<EditText>(R.id.et_add_card).requestFocus()
        e.idle()
        assertTrue(shown(e, R.id.tvErrorExpiry))
        assertEquals("Invalid expiry date", e.v<TextView>(R.id.tvErrorExpiry).text)
        // A two-digit CVV is flagged the same way, once focus leaves the field.
        e.type(R.id.etCvv, "12")
        e.v<EditText>(R.id.et_add_card).requestFocus()
        e.idle()
        assertEquals("Invalid CVV", e.v<TextView>(R.id.tvErrorCvv).text)
    }

    @Test // H4
    fun helpTooltipsShowAndHideOnTyping() {
        val e = EmiStart()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        e.click(R.id.ivToolTipExpiry)
        // The latest popup is the expiry tooltip, and typing in the CVV field closes it.
        val tip = app.latestPopupWindow
        assertTrue(tip.isShowing)
        assertEquals("Card expiry", tip.contentView.findViewById<TextView>(R.id.tvToolTipTitle).text)
        e.type(R.id.etCvv, "1")
        assertFalse(tip.isShowing)
        e.click(R.id.ivToolTipCvv)
        // The CVV tooltip shows its image as well.
        assertEquals(View.VISIBLE, app.latestPopupWindow.contentView.findViewById<View>(R.id.ivToolTipImage).visibility)
    }

    @Test // H5
    fun installmentTapOpensTheSheetAndFlagsTheFields() {
        val e = EmiStart()
        // With only a partial number, the tap still opens the sheet with all three tenures and
        // flags both the card number and the empty expiry.
        e.type(R.id.et_add_card, "4111")
        e.click(R.id.rlEmiInstallment)
        assertEquals(3, e.sheet()!!.requireView().findViewById<RecyclerView>(R.id.rvEmiTenures).adapter!!.itemCount)
        assertEquals("Enter a valid card number", e.v<TextView>(R.id.tvOfferText).text)
        assertEquals("Invalid expiry date", e.v<TextView>(R.id.tvErrorExpiry).text)
    }

    @Test // H6
    fun offerBarShowsTheCardsOfferAndRemoves() {
        // The offer rule and the user offer both apply to the 3-month code, so typing the card
        // shows the offer bar.
        val e = EmiStart(offers = listOf(OfferRule("EMI5", "Flat 50 off", "EMI offer", "EMI", listOf("HDFC03"))), before = { userOffer() })
        e.type(R.id.et_add_card, "4111111111111111")
        assertTrue(shown(e, R.id.removeOfferToolbar))
        assertEquals(listOf("Flat 50 off", "EMI offer"), listOf(R.id.tvOfferTitle, R.id.tvOfferDisc).map { e.v<TextView>(it).text.toString() })
        // Removing the offer hides the bar, clears both shared offer fields and turns tenure
        // filtering off.
        e.click(R.id.tvRemoveOfferButton)
        assertFalse(shown(e, R.id.removeOfferToolbar))
        assertNull(InternalConfig.userSelectedOfferInfo)
        assertNull(InternalConfig.selectedOfferInfo)
        assertEquals(false, e.cardVm.filterTenuresForOffer.value)
    }
}
