/*
 * The list of every payment mode. A tap selects the mode, then: a UPI app pays at once (the
 * header follows its fee); a pay-later mode opens a phone sheet that checks the user's
 * eligibility; any other mode opens its own screen.
 */
package com.payu.ui.model.adapters

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.BnplOption
import com.payu.base.models.BottomSheetType
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.listeners.OnOtherPaymentOptionsAdapterListener
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.view.customViews.PhoneAndUpiSheet
import com.payu.ui.view.fragments.EligibilityListener
import com.payu.ui.view.fragments.PaymentOptionFragment
import java.util.ArrayList

/**
 * Each row is bound through PaymentModeViewHolder with onModeClicked as its tap handler. Every tap
 * first reports the mode through setSelectedPaymentMode, then branches on its type using only the
 * mode's first option. The pay-later branch needs the host to be a PaymentOptionFragment, which
 * becomes the sheet's offer-apply listener, the target of the eligibility callback and the payer
 * through its view model. Inside that sheet a positive check stores the typed phone as
 * registeredPhone, and Proceed copies registeredPhone into the option before paying.
 */
class OtherPaymentOptionsAdapter(
    private val host: Fragment,
    private val listener: OnOtherPaymentOptionsAdapterListener,
    private val modes: ArrayList<PaymentMode>,
    private val fragmentManager: FragmentManager,
    private val validateApiListener: BottomSheetValidateApiListener,
) : RecyclerView.Adapter<PaymentModeViewHolder>() {

    /**
     * false builds the full-width row form of the shared item layout, not a tile.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PaymentModeViewHolder.create(parent, false)

    override fun getItemCount() = modes.size

    override fun onBindViewHolder(holder: PaymentModeViewHolder, position: Int) {
        holder.bind(modes[position], ::onModeClicked)
    }

    /**
     * A null or empty optionDetail gives a null option. A UPI intent tap then only records the
     * selected mode, and a pay-later tap opens the sheet without an option.
     */
    private fun onModeClicked(mode: PaymentMode) {
        listener.setSelectedPaymentMode(mode)
        val option = mode.optionDetail?.firstOrNull()
        when (mode.type) {
            PaymentType.UPI_INTENT -> option?.let {
                listener.updateHeaderAmount(it, false)
                listener.updateSelectedPaymentOption(it)
            }
            // as? gives null when the first option is not a BnplOption; the sheet still opens, but
            // Proceed then pays nothing.
            PaymentType.BNPL -> showEligibilitySheet(mode, option as? BnplOption)
            else -> listener.otherOptionSelected(mode)
        }
    }

    private fun showEligibilitySheet(mode: PaymentMode, option: BnplOption?) {
        // With any other host the tap ends here, after the mode was already selected.
        val fragment = host as? PaymentOptionFragment ?: return
        val sheet = PhoneAndUpiSheet(fragmentManager, TAG)
        sheet.title = mode.name
        sheet.sheetType = BottomSheetType.PAY_WITH_PHONE
        sheet.paymentOption = option
        sheet.validateApiListener = validateApiListener
        sheet.offerApplyListener = fragment
        // Proceed pays with the option and the verified phone number.
        sheet.submitClickListener = View.OnClickListener {
            option?.let {
                it.phoneNumber = sheet.registeredPhone
                fragment.viewModel?.makePayment(it)
            }
        }
        sheet.verificationListener = object : BottomSheetVerificationListener {
            override fun onClick(view: View, listener: VerificationResultListener) {
                // The number is read once when the check starts, so a successful result stores
                // this string even if the field is edited meanwhile.
                val phone = sheet.inputField.text.toString()
                // An eligible number becomes the sheet's verified phone.
                val result = object : VerificationResultListener {
                    override fun onResult(result: VerificationResult) {
                        // A failed check keeps any earlier verified number; the result reaches the
                        // sheet's listener either way.
                        if (result.status) sheet.registeredPhone = phone
                        listener.onResult(result)
                    }
                }
                // With no apiLayer the check is skipped and the sheet's listener never gets a
                // result.
                SdkUiInitializer.apiLayer?.verifyEligibility(option, phone, EligibilityListener(fragment, result))
            }
        }
        sheet.createSheet(true).show()
    }

    companion object {
        private const val TAG = "PaymentOptionFragment"
    }
}
