/*
 * Exercises option selection, the header amount and offer handling on the first checkout screen,
 * using CheckoutStart over sample payments. Tests tap rows of the quick and other-options lists,
 * call fragment methods such as updateHeaderAmount and validate directly, or post values into
 * view-model LiveData. They then read views, the view model, the InternalConfig globals and the
 * request log kept by the API layer. snackbar() reads Material's snackbar_text under the decor
 * view. option() builds a PaymentOption carrying only pg and bankCode in otherParams, which is
 * what validate is given.
 */
package com.payu.ui

import com.google.android.material.R as MaterialR
import android.widget.TextView
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.sample.LocalApiLayer
import com.payu.sample.OfferRule
import com.payu.sample.SamplePayment
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.viewmodel.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Selecting options, the header amount and the offers of the first screen (POF5-10). */
@RunWith(RobolectricTestRunner::class)
class CheckoutOffersTest {
    /**
     * Null when no snackbar is on screen.
     */
    private fun snackbar(s: CheckoutStart) =
        s.activity.window.decorView.findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString()

    private fun option(pg: String, bankCode: String) = PaymentOption().also {
        it.otherParams = hashMapOf("pg" to pg, "bankCode" to bankCode)
    }

    @Test
    fun pof5_upiAppIsSelectedOnlyWithOffersOff() {
        // With the sample offers in place, tapping the first other option (a UPI app) selects
        // nothing.
        val withOffers = CheckoutStart(SamplePayment.apiLayer())
        withOffers.clickRow(R.id.rv_other_options, 0)
        assertNull(withOffers.vm.selectedPaymentOption)
        // Without offers, the same tap selects the UPI app and sets the global selected flag.
        val s = CheckoutStart(SamplePayment.apiLayer(offers = emptyList()))
        s.clickRow(R.id.rv_other_options, 0)
        assertEquals(PaymentType.UPI_INTENT, s.vm.selectedPaymentOption!!.paymentType)
        assertTrue(InternalConfig.isPaymentOptionSelected)
        // Row 2 is Net Banking, which does not select anything but raises the event that opens its
        // own screen.
        s.clickRow(R.id.rv_other_options, 2)
        assertEquals("Net Banking", s.vm.openL2ScreenEvent.value!!.peekContent().name)
        // Tapping a quick option switches the selected payment mode.
        s.clickRow(R.id.rv_quick_options, 1)
        assertEquals("UPI id", s.vm.selectedPaymentMode!!.name)
    }

    @Test
    fun pof6_headerAddsFeeAndGst() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        s.clickRow(R.id.rv_quick_options, 0) // saved card, 2% fee
        // Worked numbers: 2% of 100 is 2.00, 18% of 2.00 is 0.36, and 100 + 2.00 + 0.36 gives
        // ₹102.36.
        assertEquals(listOf("Pay ₹102.36", "Incl. fee ₹2.00 + GST ₹0.36 (18%)"),
            listOf(s.activity.findViewById<TextView>(R.id.tvCheckoutAmount).text.toString(),
                s.activity.findViewById<TextView>(R.id.tvConvenienceFee).text.toString()))
        s.fragment.updateHeaderAmount(PaymentOption().also { it.additionalCharge = 10.0; it.gstPercentageValue = 18.0 })
        assertEquals(110.0, s.vm.transactionAmountLiveData.value!!, 0.001) // no GST value counts as 0.0
        // A null option drops any fee, so the header falls back to the base 100.
        s.fragment.updateHeaderAmount(null)
        assertEquals(100.0, s.vm.transactionAmountLiveData.value!!, 0.001)
    }

    @Test
    fun pof7_offerBannerCountsDistinctOffersAndHidesWithoutOffer() {
        // The two NB10 rules share a code and count once; NBCB names no bank yet still applies to
        // HDFC, giving two offers.
        val rules = listOf(
            OfferRule("NB10", "10% off", "Upto 100", "NB", listOf("HDFC")),
            OfferRule("NB10", "10% off", "Upto 100", "NB", listOf("HDFC", "ICIC")),
            OfferRule("NBCB", "Cashback", "Flat 20", "NB"),
        )
        val s = CheckoutStart(SamplePayment.apiLayer(offers = rules))
        // View All reveals the third quick row, a saved HDFC net-banking option.
        s.click(R.id.tvViewAll)
        s.clickRow(R.id.rv_quick_options, 2) // saved HDFC net banking
        assertEquals("2 offers applied", s.text(R.id.tvOfferTitle))
        assertTrue(s.shown(R.id.changeOfferOption))
        // With more than one offer the description line hides; with a single offer both lines
        // show, as the last check below expects.
        assertFalse(s.shown(R.id.tvOfferDisc))
        s.clickRow(R.id.rv_quick_options, 0) // saved card: no card offer
        assertFalse(s.shown(R.id.changeOfferOption))
        val one = CheckoutStart(SamplePayment.apiLayer())
        one.click(R.id.tvViewAll)
        one.clickRow(R.id.rv_quick_options, 2)
        assertEquals(listOf("10% off on HDFC net banking", "Upto ₹100"), listOf(one.text(R.id.tvOfferTitle), one.text(R.id.tvOfferDisc)))
    }

    @Test
    fun pof8_removeOfferClearsItAndChecksSelectedCardAgain() {
        // 600 clears the ₹500 minimum of the card offer (see pof9), so the card offer can apply.
        val s = CheckoutStart(SamplePayment.apiLayer(amount = "600"))
        InternalConfig.userSelectedOfferInfo = OfferInfo()
        s.click(R.id.tvRemoveOfferButton) // nothing selected yet: only cleared
        assertNull(InternalConfig.userSelectedOfferInfo)
        assertFalse(s.api.requests.any { it.startsWith("validateOfferDetails") })
        // Row 0 is a saved card, which now shows the card offer.
        s.clickRow(R.id.rv_quick_options, 0)
        assertEquals("₹50 off on cards", s.text(R.id.tvOfferTitle))
        InternalConfig.userSelectedOfferInfo = OfferInfo()
        // With a card selected, removing the offer validates that card again, and the request
        // log's last entry records the call.
        s.click(R.id.tvRemoveOfferButton)
        assertNull(InternalConfig.userSelectedOfferInfo)
        assertEquals("validateOfferDetails CARD VISA tok1 null", s.api.requests.last())
    }

    @Test
    fun pof9_validateTellsListenerAndShowsDialogOrReason() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        val answers = mutableListOf<Boolean>()
        val listener = object : ValidateOfferResultListener {
            override fun onValidateOfferResponse(status: Boolean) { answers += status }
        }
        val hdfc = option("NB", "HDFC")
        // A matching offer makes validate select the option, open a dialog and answer true.
        s.fragment.validate(hdfc, listener)
        s.idle()
        assertSame(hdfc, s.vm.selectedPaymentOption)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // The default amount is below the card offer's ₹500 minimum, so the snackbar gives that
        // reason and the listener gets false.
        s.fragment.validate(option("CC", "VISA"), listener)
        s.idle()
        assertEquals("Minimum amount for ₹50 off on cards is ₹500", snackbar(s))
        s.fragment.validate(option("CASH", "WLT1"), listener) // no wallet offer: no reason given
        s.idle()
        assertEquals("Offer not applicable on this payment option", snackbar(s))
        // One answer per validate call, in the order the calls were made.
        assertEquals(listOf(true, false, false), answers)
    }

    @Test
    fun pof10_paymentErrorShowsServerMessageOrDefault() {
        // "abc" is not a positive amount, so the first screen opens with the invalid-payment
        // snackbar.
        val s = CheckoutStart(SamplePayment.apiLayer(amount = "abc"))
        assertEquals("Invalid payment: key, txnid and a positive amount are needed (amount abc)", snackbar(s))
        // An error with no server message falls back to the default text.
        s.vm.paymentErrorSnackBarLiveData.value = Pair(Event(true), null)
        s.idle()
        assertEquals("Please try another payment option", snackbar(s))
    }
}
