/*
 * Builds the new-card entry screen. onCreate reads the flow name from the arguments before
 * onCreateView uses it to choose the payment type given to the view model factory. onCreateView
 * wires the card-number and expiry/CVV handlers to one CardViewModelImpl, observes its Pay
 * verdict, and onClick hands the payment to makeCardPayment. The view model is scoped to this
 * fragment, so the handlers and the button share one state.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.model.utils.MultipleClickHandler
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.view.fragments.handlers.CardNumberHandler
import com.payu.ui.view.fragments.handlers.ExpiryCvvHandler
import com.payu.ui.viewmodel.CardViewModelImpl
import com.payu.ui.viewmodel.ScreenViewModelFactory

/**
 * The card-entry screen for a new card, opened from the saved-cards screen with "initiated_from"
 * (the "Cards" or "Sodexo" flow): the card-number and expiry/CVV handlers on a CardViewModelImpl,
 * and Pay, enabled while the details are valid, which pays the card as CARD (or SODEXO for a meal card).
 */
class AddCardFragment : Fragment(), View.OnClickListener {
    /**
     * Defaults to "Cards", so a missing argument pays as CARD; only the exact string "Sodexo"
     * selects SODEXO.
     */
    private var initiatedFrom = "Cards"
    var cardViewModel: CardViewModelImpl? = null
    private var cardNumberHandler: CardNumberHandler? = null
    private var expiryCvvHandler: ExpiryCvvHandler? = null
    private var payButton: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, which reads initiatedFrom once to build the view model.
        arguments?.getString("initiated_from")?.let { initiatedFrom = it }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_add_card, container, false)
        val paymentType = if (initiatedFrom == "Sodexo") PaymentType.SODEXO else PaymentType.CARD
        // State CARD_THREE_DS1 makes the view model require a valid card number, expiry and CVV,
        // and the paymentType entry lets Pay enable without any tenure being chosen.
        val viewModel = ViewModelProvider(
            this,
            ScreenViewModelFactory(requireActivity().application, hashMapOf(Pair("paymentState", PaymentState.CARD_THREE_DS1),
                Pair("paymentType", paymentType)))
        )[CardViewModelImpl::class.java]
        cardViewModel = viewModel
        cardNumberHandler = CardNumberHandler(viewModel).also { it.bindViews(view, false) }
        expiryCvvHandler = ExpiryCvvHandler(viewModel).also { it.bindViews(view) }
        payButton = view.findViewById(R.id.btnPay)
        payButton?.setOnClickListener(this)
        // Pay starts disabled, because isPayButtonEnabled begins at false, and is toggled only
        // when the view model's verdict changes.
        viewModel.isPayButtonEnabled.observe(viewLifecycleOwner) { isEnabled ->
            if (isEnabled) ViewUtils.enableView(payButton) else ViewUtils.disableView(payButton)
        }
        cardNumberHandler?.observeState(requireContext())
        expiryCvvHandler?.observeState(requireActivity())
        return view
    }

    override fun onClick(view: View?) {
        // Only Pay clicks that pass the repeated-tap guard start a payment, and the keyboard is
        // hidden first.
        if (view?.id == R.id.btnPay && MultipleClickHandler.isSafeOnClickListener()) {
            ViewUtils.hideSoftKeyboard(requireActivity())
            // Does nothing when the view model has no payment type or no card option.
            cardViewModel?.makeCardPayment()
        }
    }
}
