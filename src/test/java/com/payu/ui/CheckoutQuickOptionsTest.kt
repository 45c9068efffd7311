/*
 * Checks the first screen's quick-options list, recommended row, other-options list, autopay and
 * third-party-verified tiles, and the saved-options vault area. start() builds a LocalApiLayer
 * with quick pay on and a vault keyed by SamplePayment.VAULT_PHONE, so tests can change the saved
 * options or params. Other tests use SamplePayment.apiLayer(), and those passing vaultPhone = null
 * begin signed out. Tests click rows and views, post values into view-model LiveData to reach
 * branches and move the main looper's clock to drive the session timer. They then read the request
 * log, the stored vault token and the fragment stack.
 */
package com.payu.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.payu.base.models.PaymentParams
import com.payu.base.models.PaymentType
import com.payu.sample.LocalApiLayer
import com.payu.sample.OfferedOption
import com.payu.sample.SamplePayment
import com.payu.ui.model.adapters.HorizontalTilesAdapter
import com.payu.ui.model.utils.Utils
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.view.customViews.VaultLoginSheet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The first screen's lists and the saved-options (vault) area (POF1-4, POF11-15). */
@RunWith(RobolectricTestRunner::class)
class CheckoutQuickOptionsTest {
    /**
     * The vault list is mutable and per test, so a test can pass an empty list for an account that
     * has nothing saved.
     */
    private fun start(vault: MutableList<OfferedOption> = SamplePayment.savedOptions(), params: PaymentParams = SamplePayment.params()) =
        CheckoutStart(LocalApiLayer(params, SamplePayment.options, SamplePayment.offers, quickPayEnabled = true,
            vault = mutableMapOf(SamplePayment.VAULT_PHONE to vault)))

    @Test
    fun pof1_quickOptionsShowTwoThenAllThenTwo() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        // The collapsed list shows only the first two saved options.
        assertEquals(listOf("HDFC Visa card", "UPI id"), s.rowTexts(R.id.rv_quick_options))
        assertEquals("View All", s.text(R.id.tvViewAll))
        assertTrue(s.shown(R.id.ivManageOption))
        s.click(R.id.tvViewAll)
        // View All lists all four, and the toggle text changes to View Less.
        assertEquals(listOf("HDFC Visa card", "UPI id", "HDFC Bank", "Meal card"), s.rowTexts(R.id.rv_quick_options))
        assertEquals("View Less", s.text(R.id.tvViewAll))
        s.click(R.id.tvViewAll)
        // View Less collapses the list back to two rows.
        assertEquals(2, s.rows(R.id.rv_quick_options).adapter!!.itemCount)
        // no saved options at all: the section and its toggle hide
        s.vm.setQuickOptions(null)
        s.idle()
        assertFalse(s.shown(R.id.rlQuickOptionLayout))
        assertFalse(s.shown(R.id.tvViewAll))
    }

    @Test
    fun pof2_recommendedRowLeadsWithUnlockTileWithoutVaultUser() {
        // Without a vault user the row starts with the unlock tile, followed by the recommended
        // options.
        val s = CheckoutStart(SamplePayment.apiLayer(), vaultPhone = null)
        assertEquals(listOf("Unlock saved options", "Any UPI app", "HDFC Bank"), s.rowTexts(R.id.rvrecommendedoptions))
        assertTrue(s.shown(R.id.inrecommendedoption))
        // a null list leaves the row as it is
        s.vm.recommendedOptionsLiveData.value = null
        s.idle()
        // The three rows from before are still there.
        assertEquals(3, s.rows(R.id.rvrecommendedoptions).adapter!!.itemCount)
    }

    @Test
    fun pof2_unlockTileSignsInToVaultAndCountsTheSessionDown() {
        val s = CheckoutStart(SamplePayment.apiLayer(), vaultPhone = null)
        // Tapping the unlock tile opens the vault login sheet.
        s.clickRow(R.id.rvrecommendedoptions, 0)
        val sheet = s.sheet(VaultLoginSheet.TAG)!!
        fun verify(phone: String) {
            sheet.findViewById<EditText>(R.id.etPhoneAndUPI).setText(phone)
            sheet.findViewById<View>(R.id.tvVerifyBtn).performClick()
            s.idle()
        }
        // An unknown number shows an error on the sheet and stores no token.
        verify("9000000001")
        assertEquals("No saved options account for this number", sheet.findViewById<TextView>(R.id.tvErrorPhoneNumber).text.toString())
        assertNull(Utils.getGlobalVaultStoredUserToken(s.app).first)
        // The known number signs in: quick options fill, and the unlock tile leaves the
        // recommended row.
        verify(SamplePayment.VAULT_PHONE)
        assertEquals(listOf("HDFC Visa card", "UPI id"), s.rowTexts(R.id.rv_quick_options))
        assertEquals(listOf("Any UPI app", "HDFC Bank"), s.rowTexts(R.id.rvrecommendedoptions))
        assertEquals(SamplePayment.VAULT_PHONE, s.text(R.id.tvGlobalVaultPhoneNumber))
        // The session timer starts at five minutes and runs on the looper clock, so idleFor moves
        // it on one second.
        assertEquals("05:00", s.text(R.id.tvTimer))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("04:59", s.text(R.id.tvTimer))
        // the session's end logs it out: the unlock tile is back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        // After five more minutes the timer text is empty. The last logged request ends in "
        // false", the same shape as the logout request in pof14, and the unlock tile leads the row
        // again.
        assertEquals("", s.vm.gvTimerLiveData.value)
        assertTrue(s.api.requests.last().endsWith(" false"))
        assertEquals("Unlock saved options", s.rowTexts(R.id.rvrecommendedoptions).first())
    }

    @Test
    fun pof3_otherOptionsListsEveryModeAndHidesOnNull() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        assertEquals(listOf("UPI", "Cards", "Net Banking", "Wallets", "Pay Later"), s.rowTexts(R.id.rv_other_options))
        assertTrue(s.shown(R.id.rlCheckoutOptions))
        // A null list hides the whole other-options block.
        s.vm.otherPaymentModesLiveData.value = null
        s.idle()
        assertFalse(s.shown(R.id.ll_other_options))
    }

    @Test
    fun pof4_autopaySummaryAndThirdPartyVerifiedTiles() {
        // Monthly SI billing plus a beneficiary account turns on both the autopay summary and the
        // third-party-verified tile.
        val s = start(params = SamplePayment.params(siBillingCycle = "MONTHLY", beneficiaryAccount = "50100012345678"))
        assertEquals("Autopay monthly", s.text(R.id.tv_si_summary_title))
        assertTrue(s.shown(R.id.siSummary))
        assertTrue(s.shown(R.id.tpv_summary_layout))
        assertEquals(s.app.getString(R.string.payu_tpv_info_summary), s.text(R.id.tvTpvInfo))
        // In this mode the recommended row uses horizontal tiles and lists only UPI and Net
        // Banking.
        assertTrue(s.rows(R.id.rvrecommendedoptions).adapter is HorizontalTilesAdapter)
        assertEquals(listOf("UPI", "Net Banking"), s.rowTexts(R.id.rvrecommendedoptions))
        // false changes nothing
        s.vm.tpvSummaryLiveData.value = false
        s.idle()
        assertTrue(s.shown(R.id.tpv_summary_layout))
    }

    @Test
    fun pof11_vaultStatusShowsPhoneTimerOrNoSavedOptions() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        // The default apiLayer is signed in to the vault, so setting a timer value shows the phone
        // number, timer and settings.
        s.vm.gvTimerLiveData.value = "04:59"
        s.idle()
        assertEquals("9876543210", s.text(R.id.tvGlobalVaultPhoneNumber))
        assertEquals("04:59", s.text(R.id.tvTimer))
        assertTrue(s.shown(R.id.ivGvSettings) && s.shown(R.id.phonesettinglayout))
        assertTrue(s.fragment.isGlobalVaultLoggedIn)
        // This account exists but has nothing saved, so the result line says so.
        val empty = start(vault = mutableListOf())
        assertEquals("No saved options found for this number", empty.text(R.id.tvUnlockSavedOptionsResult))
        assertTrue(empty.shown(R.id.llSavedOptionsGlobalVaultResult))
    }

    @Test
    fun pof12_infoIconOpensVaultInfoSheet() {
        val s = start(vault = mutableListOf())
        s.click(R.id.tvGvUnlockSavedOptionsResultInfo)
        // The info sheet opens under the activity's bottom-sheet tag; single() fails unless it
        // shows exactly one text.
        val sheet = s.activity.supportFragmentManager.findFragmentByTag(CheckoutActivity.BOTTOM_SHEET_TAG)!!
        assertEquals(s.app.getString(R.string.payu_gv_info), CheckoutStart.texts(sheet.requireView()).single())
    }

    @Test
    fun pof13_changingPhoneEndsVaultSessionAndOffersUnlockTile() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        // Tapping the phone number logs out, clears the stored token, hides quick options and
        // brings back the unlock tile.
        s.click(R.id.tvGlobalVaultPhoneNumber)
        assertTrue(s.api.requests.last().endsWith(" false"))
        assertNull(Utils.getGlobalVaultStoredUserToken(s.app).first)
        assertFalse(s.shown(R.id.rlQuickOptionLayout))
        assertEquals("Unlock saved options", s.rowTexts(R.id.rvrecommendedoptions).first())
    }

    @Test
    fun pof14_logoutSendsStoredUserAndHidesVaultData() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        // The token is read before logout so the request below can be checked against it.
        val token = Utils.getGlobalVaultStoredUserToken(s.app).first
        s.vm.gvLogoutLiveData.value = true
        s.idle()
        val request = s.api.requests.last()
        assertTrue(request, request.startsWith("fetchGvQuickPay") && request.endsWith(" false"))
        // The logout request carries the stored token, the merchant id and the phone number.
        assertTrue(request, "userToken=$token" in request && "merchantid=smpKey01" in request && "mobileNumber=9876543210" in request)
        assertFalse(s.shown(R.id.rlGlobalVaultTitle) || s.shown(R.id.phonesettinglayout))
        assertTrue(s.fragment.isGvDataHidden)
        // a second logout finds no stored user and sends empty values
        s.vm.gvLogoutLiveData.value = true
        s.idle()
        // With nothing stored, the token and phone are sent empty; mobileNumber is the last entry,
        // so the closing brace follows its empty value.
        assertTrue(s.api.requests.last(), "userToken=," in s.api.requests.last() && "mobileNumber=}" in s.api.requests.last())
    }

    @Test
    fun pof15_manageOpensSavedOptionsScreen() {
        val s = CheckoutStart(SamplePayment.apiLayer())
        // This opens SavedCardsFragment with all four saved options and the add-card button
        // hidden.
        s.vm.manageCardsLiveData.value = true
        s.idle()
        val screen = s.activity.supportFragmentManager.fragments.last()
        assertEquals("SavedCardsFragment", screen.javaClass.simpleName)
        assertEquals(4, screen.requireArguments().getParcelableArrayList<android.os.Parcelable>("PayUSavedCards")!!.size)
        assertTrue(screen.requireArguments().getBoolean("should_hide_add_card"))
        // The manage icon pushes SavedOptionsFragment on top, giving the fragment order checked
        // next.
        s.click(R.id.ivManageOption)
        assertEquals(listOf("PaymentOptionFragment", "SavedCardsFragment", "SavedOptionsFragment"),
            s.activity.supportFragmentManager.fragments.map { it.javaClass.simpleName })
        // a finishing activity opens nothing
        s.activity.finish()
        s.vm.manageCardsLiveData.value = true
        s.idle()
        // No new screen is added once the activity is finishing, so the count stays at three.
        assertEquals(3, s.activity.supportFragmentManager.fragments.size)
    }
}
