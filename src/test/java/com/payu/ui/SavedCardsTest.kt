/*
 * Tests the saved-cards screen through a full checkout. open() starts a CheckoutStart on one
 * shared LocalApiLayer and taps the named row of the first screen. The api's vault maps the sample
 * phone to the mutable cards list, so a deletion made on screen shows in that list. Helpers read
 * the newest SavedCardsFragment and fill and submit the add-card form, with an idle after each
 * field. They read snackbar messages from the texts on screen. Assertions cover the rows shown,
 * the selection stored in the view model, the requests the api logged and the payment it received.
 */
package com.payu.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.CardOption
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.sample.LocalApiLayer
import com.payu.sample.OfferedOption
import com.payu.sample.SamplePayment
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.fragments.AddCardFragment
import com.payu.ui.view.fragments.SavedCardsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The saved-cards screen, opened as a user does: the first screen's "Cards" (or meal cards) row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class SavedCardsTest {
    /**
     * Four cards and a meal card. The VISA debit card has the literal bank name NULL, which the
     * delete sheet hides. The Cards screen lists only the four cards, and Meal Cards only the meal
     * card.
     */
    private val cards = mutableListOf(
        OfferedOption(PaymentType.CARD, "CC", "MAST", "HDFC Bank", detail = "5123 45XX XXXX 2346", token = "t1"),
        OfferedOption(PaymentType.CARD, "DC", "VISA", "NULL", detail = "4111 11XX XXXX 1111", token = "t2"),
        OfferedOption(PaymentType.CARD, "CC", "AMEX", "Axis Bank", detail = "3782 822XXX 10005", token = "t3"),
        OfferedOption(PaymentType.CARD, "CC", "VISA", "ICICI Bank", detail = "4000 00XX XXXX 0002", token = "t4"),
        OfferedOption(PaymentType.SODEXO, "SODEXO", "SODC", "Meal card", detail = "120.0"),
    )
    /**
     * Adds a Meal Cards row to the sample options and turns quick pay on.
     */
    private val api = LocalApiLayer(
        SamplePayment.params(), SamplePayment.options + OfferedOption(PaymentType.SODEXO, "SODEXO", "SODC", "Meal Cards"),
        SamplePayment.offers, quickPayEnabled = true, vault = mutableMapOf(SamplePayment.VAULT_PHONE to cards),
    )
    /**
     * Reassigned by each open(), so a test can start a second checkout.
     */
    private lateinit var s: CheckoutStart

    private fun idle() = s.idle()

    /** Starts the checkout and taps the first screen's row of that name. */
    private fun open(row: String = "Cards", vaultPhone: String? = SamplePayment.VAULT_PHONE) {
        // A new checkout per call. With vaultPhone null there is no vault session and so no saved
        // cards.
        s = CheckoutStart(api, vaultPhone)
        idle()
        // Looks only at rows already laid out as children; first throws when no row has that name.
        val list = s.view<RecyclerView>(R.id.rv_other_options)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvModeName).text == row }.performClick()
        idle()
    }

    private val fragments get() = s.activity.supportFragmentManager.fragments
    /**
     * The last SavedCardsFragment, since Manage opens another instance on top of the list.
     */
    private val screen get() = fragments.filterIsInstance<SavedCardsFragment>().last()
    private fun <T : View> v(id: Int): T = screen.requireView().findViewById(id)
    private fun text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Clicks, then idles so the screen's response is in place before the next read.
     */
    private fun click(id: Int) = v<View>(id).performClick().also { idle() }
    private fun rows() = v<RecyclerView>(R.id.rcvSavedCards).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun rowText(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()
    /**
     * Snackbar messages are read from every shown text in the window.
     */
    private fun snackbar() = s.screenTexts()

    /** Types the card's number, expiry and CVV into the add-card form on screen. */
    private fun fill(number: String, expiry: String = "1230", cvv: String = "123"): View {
        // The add-card form is the newest fragment in the activity's manager.
        val form = (fragments.last() as AddCardFragment).requireView()
        listOf(R.id.et_add_card to number, R.id.etExpiry to expiry, R.id.etCvv to cvv).forEach { (id, text) ->
            form.findViewById<EditText>(id).setText(text)
            // Idles after each field so the form reacts to it before the next one is typed.
            idle()
        }
        return form
    }

    private fun pay(form: View) {
        // Clears MultipleClickHandler's static lastClickTime through reflection before each Pay
        // click, so a value left by an earlier click does not carry into this one.
        MultipleClickHandler::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.set(null, null)
        form.findViewById<View>(R.id.btnPay).performClick()
        idle()
    }

    @Test
    fun sc1_viewSavedCards() {
        open()
        // Three of the four cards show under the add-card header, and ViewUtils records 3 rows.
        assertEquals("Saved cards", text(R.id.tvSavedCardTxt))
        assertEquals("Add new card", text(R.id.tvAccessSavedOption))
        assertTrue(v<View>(R.id.rlHeaderAddNewCard).isShown && v<View>(R.id.tvManage).isShown)
        assertEquals(3, rows().size)
        assertEquals("HDFC Bank", rowText(rows()[0], R.id.tvSavedCardName))
        assertEquals("3782 822XXX 10005", rowText(rows()[2], R.id.tvSavedCardDetail))
        assertEquals(3, ViewUtils.savedCardRowsWithAddCard)
    }

    @Test
    fun sc2_viewMoreAndLess() {
        open()
        assertEquals(listOf("HDFC Bank", "NULL", "Axis Bank"), rows().map { rowText(it, R.id.tvSavedCardName) })
        // View more shows the fourth card and flips the label; a second tap goes back to three
        // rows.
        click(R.id.viewMoreCards)
        assertEquals("View fewer cards", text(R.id.viewMoreCardsText))
        assertEquals(4, ViewUtils.savedCardRowsWithAddCard)
        assertEquals("ICICI Bank", rowText(rows()[3], R.id.tvSavedCardName))
        click(R.id.viewMoreCards)
        assertEquals("View more cards", text(R.id.viewMoreCardsText))
        assertEquals(3, rows().size)
    }

    @Test
    fun sc3_addNewCard_andEmptyList() {
        open()
        click(R.id.rlHeaderAddNewCard)
        val add = fragments.last() as AddCardFragment
        // From the header, the form opens under the ADD CARD tag with Cards as its origin.
        assertEquals("ADD CARD", add.tag)
        assertEquals("Cards", add.requireArguments().getSerializable("initiated_from"))
        // No vault user: no saved cards, so card entry replaces the list.
        open(vaultPhone = null)
        // With no saved cards, the form replaces the list under the ReplacedFragment tag and
        // hideSavedOptions is set.
        assertEquals("ReplacedFragment", (fragments.last() as AddCardFragment).tag)
        assertEquals(true, s.vm.hideSavedOptions.value)
    }

    @Test
    fun sc3_newCardTypedAndPaid() {
        open()
        click(R.id.rlHeaderAddNewCard)
        val form = fill("4111111111111111")
        // The number is shown in groups of four.
        assertEquals("4111 1111 1111 1111", form.findViewById<EditText>(R.id.et_add_card).text.toString())
        // The expected logo is a ColorDrawable whose color is the low 24 bits of the hash of VISA
        // with full alpha. The form must show that drawable for a VISA number.
        val visaLogo = ColorDrawable(0xFF000000.toInt() or ("VISA".hashCode() and 0xFFFFFF)).color
        assertEquals(visaLogo, (form.findViewById<ImageView>(R.id.iv_issuer_image).drawable as ColorDrawable).color)
        assertTrue(form.findViewById<View>(R.id.btnPay).isEnabled)
        pay(form)
        // The payment carries the digits without spaces, and expiry 1230 is split into month 12
        // and year 2030.
        val paid = api.payment!!.first.paymentOption as CardOption
        assertEquals(listOf(PaymentType.CARD, "4111111111111111", "12", "2030", "123"),
            listOf(paid.paymentType, paid.cardNumber, paid.expiryMonth, paid.expiryYear, paid.cvv))
    }

    @Test
    fun sc3_badNumberOrExpiryKeepsPayOff() {
        open()
        click(R.id.rlHeaderAddNewCard)
        // Changing the last digit makes the number invalid, shows the error and keeps Pay
        // disabled.
        val form = fill("4111111111111112")
        assertEquals("Enter a valid card number", form.findViewById<TextView>(R.id.tvOfferText).text.toString())
        assertFalse(form.findViewById<View>(R.id.btnPay).isEnabled)
        form.findViewById<EditText>(R.id.et_add_card).setText("4111111111111111")
        // Month 13 is entered, then focus moves back to the number field, and only after that move
        // is the expiry error asserted.
        form.findViewById<EditText>(R.id.etExpiry).apply { requestFocus(); setText("1320") }
        form.findViewById<EditText>(R.id.et_add_card).requestFocus()
        idle()
        assertEquals("Invalid expiry date", form.findViewById<TextView>(R.id.tvErrorExpiry).text.toString())
        assertFalse(form.findViewById<View>(R.id.btnPay).isEnabled)
    }

    @Test
    fun sc4_manageCards() {
        open()
        click(R.id.tvManage)
        // Manage opens a new list instance with should_show_manage_cards set. It hides the header
        // and title and shows a delete icon on all four cards.
        assertTrue(screen.requireArguments().getBoolean("should_show_manage_cards"))
        assertTrue(v<View>(R.id.tvManageSavedCards).isShown)
        assertFalse(v<View>(R.id.rlHeaderAddNewCard).isShown || v<View>(R.id.tvSavedCardTxt).isShown)
        assertEquals(listOf(true, true, true, true), rows().map { it.findViewById<View>(R.id.ivDeleteSavedCard).isShown })
    }

    @Test
    fun sc5_deleteThroughConfirmSheet() {
        open()
        click(R.id.tvManage)
        // Delete on the first card opens a confirmation sheet naming the bank, the masked number
        // and CREDIT for its CC type.
        rows()[0].findViewById<View>(R.id.ivDeleteSavedCard).performClick()
        idle()
        val sheet = (s.activity.supportFragmentManager.findFragmentByTag("savedCardBottomSheet") as DialogFragment).requireView()
        assertEquals(listOf("HDFC Bank", "5123 45XX XXXX 2346", "CREDIT"),
            listOf(R.id.tvBankName, R.id.tvCardNumber, R.id.tvCardScheme).map { sheet.findViewById<TextView>(it).text.toString() })
        // Yes sends the delete for the vault phone and the list drops HDFC Bank. The t1 card also
        // leaves the shared cards list.
        sheet.findViewById<View>(R.id.tvYes).performClick()
        idle()
        assertTrue(api.requests.contains("deleteSavedOption ${SamplePayment.VAULT_PHONE}"))
        assertEquals(listOf("NULL", "Axis Bank", "ICICI Bank"), rows().map { rowText(it, R.id.tvSavedCardName) })
        assertTrue(cards.none { it.token == "t1" })
    }

    @Test
    fun sc5_checks_nullBankHidden_offlineShowsMessage() {
        open()
        click(R.id.tvManage)
        // Row 1 is the card whose bank name is NULL, so the sheet hides the bank-name view.
        rows()[1].findViewById<View>(R.id.ivDeleteSavedCard).performClick()
        idle()
        val sheet = s.activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().requireView()
        assertFalse(sheet.findViewById<View>(R.id.tvBankName).isShown)
        val connectivity = s.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes Yes show the no-internet message, and no delete request is
        // sent.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        sheet.findViewById<View>(R.id.tvYes).performClick()
        idle()
        assertTrue(snackbar().contains("No internet connection"))
        assertTrue(api.requests.none { it.startsWith("deleteSavedOption") })
    }

    @Test
    fun sc6_pickCard() {
        open()
        // Row 2 is the Axis card. Picking it stores its token t3 and makes CARD the selected mode.
        rows()[2].performClick()
        idle()
        assertEquals("t3", (s.vm.selectedPaymentOption as SavedCardOption).cardToken)
        assertEquals(PaymentType.CARD, s.vm.selectedPaymentMode?.type)
    }

    @Test
    fun sc7_offerCheckedForPickedCard_failureShown() {
        open()
        // The offer the user picked (the offers list that picks it is not part of this screen).
        InternalConfig.userSelectedOfferInfo = OfferInfo().also { it.offerKey = "CARD50" }
        // Picking the HDFC card validates the picked offer with type, bank, token and key, and the
        // api's failure message is shown.
        rows()[0].performClick()
        idle()
        assertTrue(api.requests.contains("validateOfferDetails CARD HDFC Bank t1 CARD50"))
        assertTrue(snackbar().contains("Minimum amount for ₹50 off on cards is ₹500"))
    }

    @Test
    fun sc8_mealCards() {
        // The Meal Cards row fetches the balance and lists the meal card by its balance.
        open("Meal Cards")
        assertTrue(api.requests.contains("getBalanceFromSodexo"))
        assertEquals("Add new meal card", text(R.id.tvAccessSavedOption))
        assertEquals(listOf("Balance: ₹120.0"), rows().map { rowText(it, R.id.tvSavedCardDetail) })
        // Its add form opens under the SODEXO tag with Sodexo as origin, and paying through it
        // sends a SODEXO payment.
        click(R.id.rlHeaderAddNewCard)
        val add = fragments.last() as AddCardFragment
        assertEquals("SODEXO", add.tag)
        assertEquals("Sodexo", add.requireArguments().getSerializable("initiated_from"))
        pay(fill("4111111111111111"))
        assertEquals(PaymentType.SODEXO, api.payment!!.first.paymentOption.paymentType)
    }
}
