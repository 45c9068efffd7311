/*
 * Shows or hides the applied-offer bar of the EMI tenure bottom sheet from the view model's
 * offerAppliedState and the shared InternalConfig.selectedOfferInfo. bindViews must run before
 * observeViewModel, since a state change with unbound views changes nothing. Clicks on remove and
 * details are sent through the fragment, which must be an EmiTenureFragment or the cast throws
 * ClassCastException.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleOwner
import com.payu.base.models.InternalConfig
import com.payu.ui.R
import com.payu.ui.view.fragments.EmiTenureFragment
import com.payu.ui.viewmodel.PaymentViewModel

class OfferViewHandler(
    val fragment: BottomSheetLifecycleListener
) {
    var offerRemoveLayout: ConstraintLayout? = null
    var offerTitle: TextView? = null
    var offerDetails: TextView? = null
    var offerDiscount: TextView? = null

    fun bindViews(view: View) {
        offerRemoveLayout = view.findViewById(R.id.removeOfferToolbar)
        offerTitle = view.findViewById(R.id.tvOfferTitle)
        offerDetails = view.findViewById(R.id.tvOfferDetails)
        offerDiscount = view.findViewById(R.id.tvOfferDisc)

        view.findViewById<TextView>(R.id.tvRemoveOfferButton)?.setOnClickListener { onRemoveOfferClick() }
        offerDetails?.setOnClickListener { onOfferDetailsClick() }
    }

    fun observeViewModel(context: Context, paymentViewModel: PaymentViewModel) {
        // The context must also be a LifecycleOwner, and updates stop when that owner's lifecycle
        // ends.
        paymentViewModel.offerAppliedState.observe(context as LifecycleOwner) { onOfferStateChanged(context, it) }
    }

    private fun onOfferStateChanged(context: Context, hasOffer: Boolean) {
        if (hasOffer) {
            offerRemoveLayout?.isVisible = true

            // Counts distinct offerKey values and skips null keys, so entries keyed A, A, B give a
            // count of 2.
            val uniqueOfferKeys = mutableSetOf<String>()
            InternalConfig.selectedOfferInfo?.offerMap?.values?.forEach { offerData ->
                offerData.offerKey?.let { offerKey ->
                    uniqueOfferKeys.add(offerKey)
                }
            }
            val uniqueCount = uniqueOfferKeys.size

            when {
                // Several distinct offers show only the count in the title and hide the
                // single-offer discount line.
                uniqueCount > 1 -> {
                    offerTitle?.text = context.getString(R.string.payu_offer_applied_text, uniqueCount.toString())
                    offerDiscount?.isGone = true
                }
                uniqueCount == 1 -> {
                    // With one distinct key, the title and description come from the map's first
                    // entry.
                    val offerKey = InternalConfig.selectedOfferInfo?.offerMap?.keys?.first()
                    offerTitle?.text = offerKey?.let { key ->
                        InternalConfig.selectedOfferInfo?.offerMap?.get(key)?.title
                    }
                    offerDiscount?.isVisible = true
                    offerDiscount?.text = offerKey?.let { key ->
                        InternalConfig.selectedOfferInfo?.offerMap?.get(key)?.description
                    }
                }
                else -> {
                    // A true state with no non-null offer keys still hides the bar.
                    offerRemoveLayout?.isGone = true
                }
            }

            // The details link follows only the SKU flag, whatever the offer count.
            if (InternalConfig.selectedOfferInfo?.isSkuOffer == true) {
                offerDetails?.isVisible = true
            } else {
                offerDetails?.isGone = true
            }

        } else {
            offerRemoveLayout?.isGone = true
        }
    }

    private fun onRemoveOfferClick() {
        // Clears the user's offer choice and the applied offer (the bar hides), then hides the
        // change-offer view, reloads the tenures without a loader and resets the offer state.
        InternalConfig.userSelectedOfferInfo = null
        with(fragment as EmiTenureFragment) {
            paymentViewModel?.showChangeOfferView(false)
            paymentViewModel?.resetOfferSelection()
            cardViewModel?.apply {
                refreshEmiTenures(false, showLoader = false)
                refreshOfferState(false)
            }
        }
    }

    private fun onOfferDetailsClick() {
        (fragment as EmiTenureFragment).paymentViewModel?.showOfferDetails(true)
    }
}
