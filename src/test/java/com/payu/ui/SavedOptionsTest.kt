/*
 * Tests the saved-options list that opens from the checkout's manage icon, using a sample API
 * layer that records each request. JUnit builds a new instance for each test, so every test starts
 * its own checkout and taps the icon while its fields are set up. The helpers lay out the list by
 * hand, read the row names, and open a row's delete sheet. Deletes are then checked in two places:
 * the recorded requests and the rows that remain.
 */
package com.payu.ui

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.sample.SamplePayment
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The saved-options screen the checkout's manage icon opens (SO19, SO20). */
@RunWith(RobolectricTestRunner::class)
class SavedOptionsTest {
    private val api = SamplePayment.apiLayer()
    /**
     * The API layer must exist before this line because the checkout is built on it and keeps that
     * instance, which the tests later read for requests.
     */
    private val s = CheckoutStart(api).also { it.click(R.id.ivManageOption) }
    /**
     * A getter, not a stored value, so each read finds the list in the activity's current view
     * tree.
     */
    private val list get() = s.activity.findViewById<RecyclerView>(R.id.rcvSavedOptions)

    private fun rows(): List<View> {
        s.idle()
        val list = list
        // RecyclerView creates rows only during a layout pass. Measuring at exactly 1080 wide and
        // at most 4000 tall, then laying out, turns the rows that fit into children that can be
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun names() = rows().map { it.findViewById<TextView>(R.id.tvModeName).text.toString() }

    private fun deleteSheet(rowName: String): View {
        rows().first { it.findViewById<TextView>(R.id.tvModeName).text.toString() == rowName }.performClick()
        s.idle()
        // Tapping a row shows the confirm sheet under the tag savedCardBottomSheet. The cast fails
        // the test if no sheet, or a fragment of another type, holds that tag.
        return (s.activity.supportFragmentManager.findFragmentByTag("savedCardBottomSheet") as RoundedCornerBottomSheet).requireView()
    }

    @Test
    fun so19_listsSavedOptionsWithoutMealCards() {
        assertEquals(listOf("HDFC Visa card", "UPI id", "HDFC Bank"), names())
    }

    @Test
    fun so20_deletesTheChosenOptionThroughTheApiLayer() {
        // For the UPI row, the sheet shows the id in the card-number view and the row's name in
        // the bank-name view.
        var sheet = deleteSheet("UPI id")
        assertEquals(listOf("abc@okhdfc", "UPI id"),
            listOf(sheet.findViewById<TextView>(R.id.tvCardNumber).text.toString(), sheet.findViewById<TextView>(R.id.tvBankName).text.toString()))
        sheet.findViewById<View>(R.id.tvYes).performClick()
        s.idle()
        // Confirming sends one delete request that carries the vault phone. After idling, the UPI
        // row is gone from the list.
        assertEquals("deleteSavedOption ${SamplePayment.VAULT_PHONE}", api.requests.last { it.startsWith("delete") })
        assertEquals(listOf("HDFC Visa card", "HDFC Bank"), names())
        // With no active network, the second delete must not reach the API layer. The count of
        // delete requests stays at one, a snackbar reports it, and the bank row remains.
        shadowOf(s.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        sheet = deleteSheet("HDFC Bank")
        sheet.findViewById<View>(R.id.tvYes).performClick()
        s.idle()
        assertEquals(1, api.requests.count { it.startsWith("delete") })
        assertEquals("No internet connection", s.activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertEquals(listOf("HDFC Visa card", "HDFC Bank"), names())
    }
}
