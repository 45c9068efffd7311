/*
 * The checkout's start. It owns the activity-scoped PaymentViewModel, shows the amount to pay in
 * its header, opens the first screen (PaymentOptionFragment) and loads the payment options once;
 * then it shows each screen and bottom sheet the view model posts. The api layer comes from
 * SdkUiInitializer.startCheckout.
 */
package com.payu.ui.view.activities

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.payu.ui.R
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.fragments.PaymentOptionFragment
import com.payu.ui.viewmodel.PaymentViewModel

class CheckoutActivity : AppCompatActivity() {
    private lateinit var viewModel: PaymentViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_checkout)
        viewModel = ViewModelProvider(this)[PaymentViewModel::class.java]
        val amountText = findViewById<TextView>(R.id.tvCheckoutAmount)
        val feeText = findViewById<TextView>(R.id.tvConvenienceFee)
        viewModel.transactionAmountLiveData.observe(this) { amountText.text = getString(R.string.payu_amount_to_pay, it) }
        viewModel.convenienceFeeLiveData.observe(this) {
            feeText.text = it
            feeText.visibility = if (it == null) View.GONE else View.VISIBLE
        }
        // Both are requests: each is shown once, then cleared so a recreated activity does not repeat it.
        viewModel.fragmentModelLiveData.observe(this) { model ->
            if (model != null) {
                showFragment(model)
                viewModel.fragmentModelLiveData.value = null
            }
        }
        viewModel.bottomSheetLayoutLiveData.observe(this) { request ->
            if (request != null) {
                val sheet = request.second?.let { RoundedCornerBottomSheet.newInstance(request.first, it) }
                    ?: RoundedCornerBottomSheet.newInstance(request.first)
                sheet.show(supportFragmentManager, BOTTOM_SHEET_TAG)
                viewModel.bottomSheetLayoutLiveData.value = null
            }
        }
        // A kind of payment picked on the first screen opens its list.
        viewModel.openL2ScreenEvent.observe(this) { event ->
            event.getContentIfNotHandled()?.let { viewModel.showPaymentOptionList(it.optionDetail, it.type) }
        }
        // After the user's saved options change (a delete), the checkout loads its options again.
        viewModel.updatePaymentModes.observe(this) { update ->
            if (update == true) {
                viewModel.updatePaymentModes.value = false
                viewModel.fetchPaymentOptions()
            }
        }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.checkoutContainer, PaymentOptionFragment(), PaymentOptionFragment::class.java.simpleName)
                .commit()
            viewModel.fetchPaymentOptions()
        }
    }

    /** A posted screen goes over the current one, so going back returns to it. */
    private fun showFragment(model: FragmentModel) {
        val fragment = model.fragment ?: return
        val transaction = supportFragmentManager.beginTransaction().add(R.id.checkoutContainer, fragment, model.tag)
        if (model.addToBackStack) transaction.addToBackStack(model.tag)
        transaction.commit()
    }

    companion object {
        const val BOTTOM_SHEET_TAG = "bottomSheet"
    }
}
