/*
 * Fills a bottom sheet that describes a mandate: the amount, a validity date range, and a
 * terms-and-privacy line. Values are read from the API layer's payment params when the sheet
 * inflates its view. The proceed and privacy actions come from the two listener fields. The click
 * lambdas read these fields at click time, so callers may assign them before or after the sheet is
 * shown.
 */
package com.payu.ui.view.customViews

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

class OtmDetailsSheetBuilder(val fragmentManager: FragmentManager, val sheetTag: String?) :
    RoundedCornerBottomSheet.OnBottomSheetListener {

    var amountView: TextView? = null
    var validityView: TextView? = null
    var privacyPolicyView: TextView? = null
    var proceedButton: Button? = null
    var proceedClickListener: View.OnClickListener? = null
    var privacyClickListener: View.OnClickListener? = null

    /**
     * Each view lookup is later dereferenced with !!, so the layout must contain all four ids or
     * inflation throws.
     */
    override fun getInflatedView(view: View, dialogFragment: RoundedCornerBottomSheet) {
        amountView = view.findViewById(R.id.tvMandateAmountValue)
        validityView = view.findViewById(R.id.tvValidityValue)
        proceedButton = view.findViewById(R.id.btnProceed)
        privacyPolicyView = view.findViewById(R.id.tvPrivacyPolicy)

        val context = view.context
        // A missing or unparsable amount, for example "abc", becomes 0.0, so the sheet still shows
        // a formatted zero.
        val amount = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull() ?: 0.0
        val formattedAmount = Utils.getFormattedAmount(amount, context)
        val mandateSpannable = SpannableStringBuilder()
            .append(context.getString(R.string.payu_upto))
            .append(" ")
        val boldStyleSpan = StyleSpan(Typeface.BOLD)
        // The start index is taken before appending, so the bold span covers only the amount. For
        // example, if the prefix and space are 5 chars and the amount is 7, the span runs from
        // index 5 to 12.
        val start = mandateSpannable.length
        mandateSpannable.append(formattedAmount)
        mandateSpannable.setSpan(boldStyleSpan, start, mandateSpannable.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        amountView!!.text = mandateSpannable

        val startDate = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.payUSIParams?.paymentStartDate
        // Converts the start date from yyyy-MM-dd to dd MMM yyyy. What a null or malformed date
        // produces is up to Utils.formatDate.
        val formattedStartDate = Utils.formatDate(
            startDate, "yyyy-MM-dd", "dd MMM yyyy"
        )

        val endDate = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.payUSIParams?.paymentEndDate
        val formattedEndDate = Utils.formatDate(
            endDate, "yyyy-MM-dd", "dd MMM yyyy"
        )
        validityView!!.text = context.getString(
            R.string.payu_otm_validity_value,
            formattedStartDate, formattedEndDate
        )

        val spannableBuilder = SpannableStringBuilder()
            .append(context.getString(R.string.payu_proceeding_agree))
            .append(" ")
        // Each highlighted phrase gets its own span object, because a single span instance can be
        // attached only once in a Spannable.
        val termsSpan = ForegroundColorSpan(context.resources.getColor(R.color.payu_color_282828))
        val termsStart = spannableBuilder.length
        spannableBuilder.append(context.getString(R.string.payu_terms))
        spannableBuilder.setSpan(termsSpan, termsStart, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannableBuilder.append(" ")
            .append(context.getString(R.string.payu_and))
            .append(" ")
        val privacySpan = ForegroundColorSpan(context.resources.getColor(R.color.payu_color_282828))
        val privacyStart = spannableBuilder.length
        spannableBuilder.append(context.getString(R.string.payu_privacy_policy))
        spannableBuilder.setSpan(privacySpan, privacyStart, spannableBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        privacyPolicyView!!.text = spannableBuilder
        // The whole text view is clickable, not just the coloured phrases, so a tap anywhere runs
        // privacyClickListener.
        privacyPolicyView!!.setOnClickListener { privacyClickListener?.onClick(it) }
        proceedButton!!.setOnClickListener {
            // The sheet is dismissed before the proceed listener runs, so the listener acts with
            // the sheet already closing.
            dialogFragment.dismiss()
            proceedClickListener?.onClick(it)
        }
    }

    override fun bottomSheetAttach() {
        // no-op
    }

    override fun bottomSheetDetach() {
        // no-op
    }

    override fun handleBottomSheetClose() {
        // no-op
    }
}
