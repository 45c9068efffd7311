/*
 * Opens the quick-pay sheet over a plain AppCompatActivity with SdkUiInitializer.startQuickPay.
 * The call passes three saved options and a listener that records each onPaymentCancel flag in
 * cancels. Tests find sheets by fragment tag, lay the sheet's list out to read its rows, and check
 * the api's request log, the started activity and the cancel flags. They also check what the
 * quick-pay view model's events put on screen. start() returns the controller, whose viewModel and
 * backStack later tests read or clear.
 */
package com.payu.ui

import android.app.ProgressDialog
import android.view.KeyEvent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.sample.SamplePayment
import com.payu.ui.emi.EmiStart
import com.payu.ui.view.fragments.EmiTenureFragment
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.viewmodel.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The quick-pay sheet a merchant's screen opens at the checkout start (SH13-SH15). */
@RunWith(RobolectricTestRunner::class)
class QuickPayTest {
    private val api = SamplePayment.apiLayer()
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    /**
     * One entry per onPaymentCancel call, holding its isTxnInitiated flag.
     */
    private val cancels = mutableListOf<Boolean>()
    /**
     * The 5.0 additional charge shows in the payment-state request as ₹105.00, against ₹100.00 for
     * the EMI row in the last test.
     */
    private val upi = UPIOption().apply { paymentType = PaymentType.UPI; bankName = "HDFC"; vpa = "abc@okhdfc"; additionalCharge = 5.0 }
    private val options = arrayListOf<PaymentOption>(
        CardOption().apply { paymentType = PaymentType.CARD; bankName = "HDFC Visa card"; cardNumber = "XXXX 1111" },
        PaymentOption().apply { paymentType = PaymentType.NET_BANKING; bankName = "SBI" }, upi,
    )

    /**
     * Runs all work due now on the main looper, without advancing the clock.
     */
    private fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    private fun start() = SdkUiInitializer.startQuickPay(activity, api, options, object : CheckoutProListener {
        override fun onPaymentCancel(isTxnInitiated: Boolean) { cancels += isTxnInitiated }
    }).also { idle() }

    private fun sheet(tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as RoundedCornerBottomSheet?

    private fun rows(): List<View> {
        val list = sheet("quickPayBottomSheet")!!.requireView().findViewById<RecyclerView>(R.id.rv_main)
        // An exact 1080 width and a height of at most 4000 let the RecyclerView lay out every row
        // as a child.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun click(tag: String, id: Int) {
        sheet(tag)!!.requireView().findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun sh13_payWithSavedOptionOrSeeAll() {
        start()
        // The sheet lists the three options by bank name and adds a See all payment options row
        // last.
        assertEquals(listOf("HDFC Visa card", "SBI", "HDFC", "See all payment options"),
            rows().map { it.findViewById<TextView>(R.id.tvModeName).text.toString() })
        // Row 2 is the UPI option. Choosing it flags it as a quick-pay transaction, sends its
        // payment state and closes the sheet.
        rows()[2].performClick()
        idle()
        assertTrue(upi.quickPayTxn)
        assertEquals("updatePaymentState UPI HDFC ₹105.00", api.requests.last())
        assertNull(sheet("quickPayBottomSheet"))
        start()
        // See all starts CheckoutActivity for a result with request code 102, and closes the
        // sheet.
        rows().last().performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CheckoutActivity::class.java.name, started.intent.component!!.className)
        assertEquals(102, started.requestCode)
        assertNull(sheet("quickPayBottomSheet"))
    }

    @Test
    fun sh14_exitAsksFirstUnlessConfirmationIsOff() {
        start()
        // Closing asks first, through a confirmation sheet with these three texts.
        click("quickPayBottomSheet", R.id.ivClose)
        assertEquals(listOf("Do you want to cancel this payment?", "No", "Cancel payment"),
            CheckoutStart.texts(sheet("bottomSheetFragment")!!.requireView()))
        // No closes only the confirmation; no cancel is reported and quick pay stays open.
        click("bottomSheetFragment", R.id.btnNo)
        assertNull(sheet("bottomSheetFragment"))
        assertTrue(cancels.isEmpty() && sheet("quickPayBottomSheet") != null)
        click("quickPayBottomSheet", R.id.ivClose)
        // Cancel payment reports a cancel with no transaction started, resets the api and closes
        // both sheets.
        click("bottomSheetFragment", R.id.tvYes)
        assertEquals(listOf(false), cancels)
        assertEquals("reset", api.requests.last())
        assertNull(sheet("bottomSheetFragment"))
        assertNull(sheet("quickPayBottomSheet"))
        // With exit confirmation off, back on the sheet cancels at once, and no confirmation sheet
        // appears.
        api.config.showExitConfirmationOnCheckoutScreen = false
        start()
        sheet("quickPayBottomSheet")!!.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        idle()
        assertEquals(listOf(false, false), cancels)
        assertNull(sheet("bottomSheetFragment"))
        // With the controller's viewModel cleared, closing adds no further cancel.
        start().viewModel = null
        click("quickPayBottomSheet", R.id.ivClose)
        assertEquals(2, cancels.size)
    }

    @Test
    fun sh15_showsWhatTheViewModelPosts() {
        val controller = start()
        val vm = controller.viewModel!!
        val screen = Fragment()
        // A FragmentModel posted here is added over android.R.id.content under its tag, with one
        // back-stack entry.
        vm.dismissQuickPayEvent.value = FragmentModel().apply { fragment = screen; tag = "t" }
        assertTrue(activity.supportFragmentManager.findFragmentByTag("t") === screen)
        assertEquals(android.R.id.content, screen.id)
        assertEquals(1, controller.backStack.size)
        // progressEvent shows a ProgressDialog for true and hides it for false.
        vm.progressEvent.value = Event(true)
        assertTrue(ShadowDialog.getLatestDialog() is ProgressDialog && ShadowDialog.getLatestDialog().isShowing)
        vm.progressEvent.value = Event(false)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // cancelEvent removes the added screen and empties the back stack.
        vm.cancelEvent.value = true
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("t"))
        assertEquals(0, controller.backStack.size)
    }

    @Test // SH15: a saved bank's card EMI is answered with its card step, shown over the merchant's screen
    fun sh15_aPaymentStepShowsOverTheMerchantsScreen() {
        // Resets the static factory field, as CheckoutStart's constructor does, before the EMI
        // step's view model is made.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // Appended as row 3: a bank-level EMI option with 3- and 6-month tenures.
        options += EMIOption().apply {
            paymentType = PaymentType.EMI; bankName = "HDFC Bank"; isBankOption = true
            optionList = arrayListOf(EmiStart.tenure(3), EmiStart.tenure(6))
        }
        start()
        rows()[3].performClick()
        idle()
        // Choosing it sends the EMI payment state. The tenure step then shows over
        // android.R.id.content, with the card-number field visible and both tenures listed.
        assertEquals("updatePaymentState EMI HDFC Bank ₹100.00", api.requests.last())
        val step = activity.supportFragmentManager.findFragmentByTag("EmiTenureFragment") as EmiTenureFragment
        assertEquals(android.R.id.content, step.id)
        assertTrue(step.requireView().findViewById<View>(R.id.et_add_card).isShown)
        assertEquals(listOf(3, 6), step.cardViewModel!!.emiTenureList.value!!.map { (it as EMIOption).months })
    }
}
