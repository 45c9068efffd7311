package com.payu.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PaymentType
import com.payu.sample.LocalApiLayer
import com.payu.sample.OfferedOption
import com.payu.sample.SamplePayment
import com.payu.ui.view.fragments.NetBankingFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bank-like lists (NB1–NB11), reached from the checkout's first screen. */
@RunWith(RobolectricTestRunner::class)
class NetBankingTest {
    private val nb = listOf(
        OfferedOption(PaymentType.NET_BANKING, "NB", "HDFC", "HDFC Bank", feePercent = 2.0, recommended = true),
        OfferedOption(PaymentType.NET_BANKING, "NB", "SBIB", "State Bank"),
        OfferedOption(PaymentType.NET_BANKING, "NB", "AXIB", "Axis Bank"),
    )

    private fun start(options: List<OfferedOption> = nb, amount: String = "1000") =
        CheckoutStart(LocalApiLayer(SamplePayment.params(amount), options))

    /** Taps the view showing the text (or its nearest clickable parent). */
    private fun CheckoutStart.tap(text: String) {
        idle()
        val found = find(activity.window.decorView, text) ?: error("no \"$text\" in ${CheckoutStart.texts(activity)}")
        var v: View = found
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
        idle()
    }

    private fun find(v: View, text: String): View? {
        if (!v.isShown) return null
        if (v is TextView && v.text.toString() == text) return v
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), text)?.let { return it }
        return null
    }

    private val CheckoutStart.list: NetBankingFragment
        get() = activity.supportFragmentManager.findFragmentByTag("NetBankingFragment") as NetBankingFragment

    private fun CheckoutStart.rows(): List<String> {
        val rv = list.requireView() as RecyclerView
        rv.measure(0, 0); rv.layout(0, 0, 1080, 10000)
        return CheckoutStart.texts(activity).filter { it != "Checkout" }.dropWhile { it != "Select bank" && it != "Pay by any UPI app" && it != "Select wallet" && it != "Select an EMI option" }
    }

    @Test
    fun nb1_netBankingListFromTheFirstScreen() {
        val s = start()
        s.tap("Net Banking")
        assertEquals("L2 NET_BANKING", s.vm.screenLevel.value)
        assertEquals(listOf("Select bank", "HDFC Bank", "All banks", "State Bank", "Axis Bank"), s.rows())
    }
}
