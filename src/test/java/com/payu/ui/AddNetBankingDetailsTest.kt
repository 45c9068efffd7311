/*
 * Tests the beneficiary form shown when a monthly mandate pays by net banking. form() builds
 * sample params with SI billing and an optional prefilled beneficiary. It adds one HDFC
 * net-banking option that offers net-banking and Aadhaar verification, plus optional offers and a
 * fee percentage. It marks the screen protected and taps through to the form. Small CheckoutStart
 * extensions find the form fragment by tag, type into fields with focus, look up the account-type
 * and verification-mode sheets and read the window's FLAG_SECURE bit. Each test then checks what
 * the form shows, what the API layer received and which flags the window carries.
 */
package com.payu.ui

import android.net.ConnectivityManager
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUBeneficiaryDetail
import com.payu.base.models.PayUBeneficiaryVerificationMode
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentType
import com.payu.sample.LocalApiLayer
import com.payu.sample.OfferRule
import com.payu.sample.OfferedOption
import com.payu.sample.SamplePayment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The beneficiary form of a net-banking mandate (ANB1–ANB6, WS1): Net Banking → a bank → Pay now. */
@RunWith(RobolectricTestRunner::class)
class AddNetBankingDetailsTest {
    /**
     * The option offers only these two modes, which decides the rows of the verification sheet;
     * anb3 expects the debit-card row to be hidden.
     */
    private val modes = listOf(PayUBeneficiaryVerificationMode.NET_BANKING, PayUBeneficiaryVerificationMode.AADHAAR)

    private fun form(beneficiary: PayUBeneficiaryDetail? = null, offers: List<OfferRule> = emptyList(), feePercent: Double = 0.0): CheckoutStart {
        val params = SamplePayment.params("1000", siBillingCycle = "MONTHLY").also { p ->
            p.payUSIParams = PayUSIParams().also { it.beneficiaryDetail = beneficiary }
        }
        // feePercent becomes the option's convenience fee; anb6 uses 1.0 to get a fee on the 1000
        // amount.
        val api = LocalApiLayer(params, listOf(OfferedOption(PaymentType.NET_BANKING, "NB", "HDFC", "HDFC Bank", feePercent, verificationModes = modes)), offers)
        // The screen is marked protected here, which anb1 expects to show up as FLAG_SECURE on the
        // window.
        api.config.setProtectedScreen(true)
        val s = CheckoutStart(api)
        // The order matters: each tap opens the screen the next tap needs, ending on the
        // beneficiary form.
        s.tap("Net Banking")
        s.tap("HDFC Bank")
        s.tap("Pay now")
        return s
    }

    private val CheckoutStart.form: View
        get() = activity.supportFragmentManager.findFragmentByTag("AddNetBankingDetailsFragment")!!.requireView()

    private fun CheckoutStart.field(id: Int): EditText = form.findViewById(id)

    private fun CheckoutStart.type(id: Int, text: String) {
        // Focus comes first and idle() comes last, so the text arrives as typed input and posted
        // checks run before any assertion.
        field(id).requestFocus()
        field(id).setText(text)
        idle()
    }

    private fun CheckoutStart.nbSheet(tag: String): View? =
        (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.takeIf { it.isAdded }?.view

    /**
     * Infix and binds tighter than !=, so this reads as (flags and FLAG_SECURE) != 0.
     */
    private val CheckoutStart.secure get() = activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0

    @Test
    fun anb1_ws1_prefilledBeneficiaryIsLockedOnAProtectedScreen() {
        // A fully filled beneficiary, so the form needs no typing at all.
        val s = form(PayUBeneficiaryDetail.Builder().setBeneficiaryAccountNumber("1234567890").setBeneficiaryIfsc("HDFC0001234")
            .setBeneficiaryName("Ravi").setBeneficiaryAccountType(PayUBeneficiaryAccountType.SAVINGS)
            .setVerificationMode(PayUBeneficiaryVerificationMode.NET_BANKING).build())
        assertEquals("1234567890", s.field(R.id.et_account_number).text.toString())
        assertEquals("Savings", s.field(R.id.et_account_type).text.toString())
        assertEquals("Net Banking", s.field(R.id.et_verification_mode).text.toString())
        // A prefilled IFSC is locked against editing.
        assertFalse(s.field(R.id.etIfsc).isEnabled)
        // With every field prefilled, Pay is enabled straight away.
        assertTrue(s.form.findViewById<View>(R.id.btnPay).isEnabled)
        assertTrue(s.secure)
    }

    @Test
    fun anb2_malformedFieldsShowTheirErrors() {
        val s = form()
        // Five digits is short enough to raise the account-number minimum-length error.
        s.type(R.id.et_account_number, "12345")
        s.type(R.id.etIfsc, "HDFC12")
        assertTrue(s.activity.findViewById<View>(R.id.tvAccountNumberMinLengthError).isShown)
        // Typing a blank name moves focus off IFSC; the IFSC error text is read after that.
        s.type(R.id.et_account_holder_name, "   ")
        assertEquals("Enter a valid IFSC code", s.activity.findViewById<TextView>(R.id.tvIfscError).text.toString())
        s.type(R.id.et_account_number, "1234567890")
        // Even with a valid account number, the bad IFSC and blank name keep Pay disabled.
        assertFalse(s.activity.findViewById<View>(R.id.btnPay).isEnabled)
    }

    @Test
    fun anb3_anb4_accountTypeAndVerificationModeSheets() {
        val s = form()
        s.activity.findViewById<View>(R.id.et_account_type).performClick()
        s.idle()
        // Picking a radio button is expected to write its label into the field and close the
        // sheet.
        s.nbSheet("AccountType_Bottom_Sheet_Tag")!!.findViewById<RadioButton>(R.id.rb_current).performClick()
        s.idle()
        assertEquals("Current", s.field(R.id.et_account_type).text.toString())
        assertNull(s.nbSheet("AccountType_Bottom_Sheet_Tag"))
        s.activity.findViewById<View>(R.id.et_verification_mode).performClick()
        s.idle()
        val modes = s.nbSheet("VerificationMode_Bottom_Sheet_Tag")!!
        // Debit card is not among the option's modes, so its row is GONE.
        assertEquals(View.GONE, modes.findViewById<View>(R.id.rl_debit_card).visibility)
        modes.findViewById<RadioButton>(R.id.rb_aadhaar).performClick()
        s.idle()
        assertEquals("Aadhaar", s.field(R.id.et_verification_mode).text.toString())
        assertNull(s.nbSheet("VerificationMode_Bottom_Sheet_Tag"))
    }

    @Test
    fun anb5_ws1_payWithTheBeneficiaryDetails() {
        val s = form()
        s.type(R.id.et_account_number, "1234567890")
        // The spaces around the name are expected to be trimmed; see the "Ravi Kumar" check below.
        s.type(R.id.et_account_holder_name, " Ravi Kumar ")
        s.type(R.id.etIfsc, "HDFC0001234")
        s.activity.findViewById<View>(R.id.et_account_type).performClick()
        s.idle()
        s.nbSheet("AccountType_Bottom_Sheet_Tag")!!.findViewById<RadioButton>(R.id.rb_savings).performClick()
        s.activity.findViewById<View>(R.id.et_verification_mode).performClick()
        s.idle()
        s.nbSheet("VerificationMode_Bottom_Sheet_Tag")!!.findViewById<RadioButton>(R.id.rb_net_banking).performClick()
        s.idle()
        val network = shadowOf(s.app.getSystemService(ConnectivityManager::class.java))
        // The current network is saved so it can be restored after the offline attempt.
        val online = s.app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        // With no active network, Pay sends nothing and the no-internet message shows.
        network.setActiveNetworkInfo(null)
        s.activity.findViewById<View>(R.id.btnPay).performClick()
        s.idle()
        assertNull(s.api.payment)
        assertTrue(s.screenTexts().contains(s.app.getString(R.string.payu_no_internet_connection)))
        // Back online, the same Pay tap goes through.
        network.setActiveNetworkInfo(online)
        s.activity.findViewById<View>(R.id.btnPay).performClick()
        s.idle()
        // The beneficiary is read from the params the API layer actually received.
        val detail = s.api.payUPaymentParams.payUSIParams.beneficiaryDetail
        assertEquals(listOf("Ravi Kumar", "1234567890", "HDFC0001234"), listOf(detail.beneficiaryName, detail.beneficiaryAccountNumber, detail.beneficiaryIfsc))
        assertEquals(PayUBeneficiaryAccountType.SAVINGS to PayUBeneficiaryVerificationMode.NET_BANKING, detail.beneficiaryAccountType to detail.verificationMode)
        assertEquals("HDFC Bank", s.api.payment!!.first.paymentOption.bankName)
        // After paying, the window no longer carries FLAG_SECURE even though form() marked the
        // screen protected.
        assertFalse(s.secure)
    }

    @Test
    fun anb6_offerBannerCountsTheOffersAndRemoves() {
        val s = form(offers = listOf(
            OfferRule("NB10", "10% off", "Upto 100", "NB", listOf("HDFC")),
            OfferRule("NB5", "5% cashback", "Upto 50", "NB", listOf("HDFC")),
        ), feePercent = 1.0)
        // Both HDFC net-banking rules apply, so the banner counts two.
        assertEquals("2 offers applied", s.form.findViewById<TextView>(R.id.tvOfferTitle).text.toString())
        // Worked numbers: 1% of 1000 is 10.00, and 18% GST on 10.00 is 1.80.
        assertEquals("Incl. fee ₹10.00 + GST ₹1.80 (18%)", s.vm.convenienceFeeLiveData.value)
        s.form.findViewById<View>(R.id.tvRemoveOfferButton).performClick()
        s.idle()
        assertFalse(s.form.findViewById<View>(R.id.changeOfferOption).isShown)
        // Removing the offer clears the global selection as well as hiding the change-offer row.
        assertNull(InternalConfig.selectedOfferInfo)
    }
}
