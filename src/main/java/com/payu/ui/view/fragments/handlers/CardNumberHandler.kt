/*
 * Connects the card-number section of a card form to a CardViewModel. bindViews looks up the
 * views, attaches CardTextWatcher formatters that report edits back through onInputChanged, and
 * gives the card field focus. observeState then subscribes to the view model's LiveData, so
 * changes to scheme, error, offer, label, focus and disabled state redraw the field through the
 * private UI methods. Data flows from the text field into the view model and comes back as
 * LiveData updates. The observers use safe calls, so they draw nothing until bindViews has stored
 * the views.
 */
package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.ImageParam
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.MonitoringEditText
import com.payu.ui.view.CardTextWatcher
import com.payu.ui.view.fragments.CardFormListener
import com.payu.ui.viewmodel.CardViewModel
import com.payu.ui.viewmodel.CardViewModelImpl

/**
 * Takes the concrete CardViewModelImpl so that the Bajaj branch of onInputChanged can cast
 * viewModel back and reach its Bajaj fields; everything else goes through the CardViewModel type.
 */
class CardNumberHandler(viewModel: CardViewModelImpl) : CardFormListener,
    View.OnFocusChangeListener {
    var cardNumberLabel: TextView? = null
    var cardNumberInput: MonitoringEditText? = null
    var bajajCardInput: EditText? = null
    var cardNumberLayout: ConstraintLayout? = null
    var issuerImage: ImageView? = null
    var offerText: TextView? = null
    var cardFormatter: CardTextWatcher? = null
    var bajajFormatter: CardTextWatcher? = null
    var cameraImage: ImageView? = null
    /**
     * Holds the last EMI option pushed by the emiOption observer or setEmiOption. It is read only
     * when a scheme image is requested, so changing it alone does not reload the image.
     */
    var selectedEmiOption: EMIOption? = null
    val viewModel: CardViewModel = viewModel

    // Configuration
    val cardBlockLength = 5
    /**
     * Only the first character is passed to the formatters, so any extra characters here have no
     * effect.
     */
    val groupSeparator = " "

    // --- View Binding ---
    fun bindViews(
        currentView: View,
        isBajajWallet: Boolean
    ) {
        cardNumberLabel = currentView.findViewById<TextView>(R.id.tvCardNumberLabel)
        cardNumberInput = currentView.findViewById<MonitoringEditText>(R.id.et_add_card)
        cardNumberLayout = currentView.findViewById<ConstraintLayout>(R.id.rlCardNumber)
        issuerImage = currentView.findViewById<ImageView>(R.id.iv_issuer_image)
        offerText = currentView.findViewById<TextView>(R.id.tvOfferText)
        cameraImage = currentView.findViewById<ImageView>(R.id.iv_camera_image)
        bajajCardInput = currentView.findViewById<EditText>(R.id.et_bajaj_card_no)

        // In Bajaj mode the standard card field and the issuer logo are hidden, but the hidden
        // field is still bound, formatted and given focus below.
        if (isBajajWallet) {
            bajajCardInput?.visibility = View.VISIBLE
            cardNumberInput?.visibility = View.GONE
            issuerImage?.visibility = View.GONE
        }

        // Attach formatters
        cardNumberInput?.let {
            cardFormatter = CardTextWatcher(
                it,
                cardBlockLength,
                groupSeparator[0], this
            )
        }
        bajajCardInput?.let { bajajFormatter = CardTextWatcher(it, cardBlockLength, groupSeparator[0], this) }
        cardNumberInput?.addTextChangedListener(cardFormatter)
        bajajCardInput?.addTextChangedListener(bajajFormatter)

        cardNumberInput?.requestFocus()
        // The focus listener is attached only at the end of this method, so this requestFocus
        // produces no onFocusChange callback and the view model is told about focus directly. The
        // id always matches when the view was found, since it was looked up by that id.
        if (cardNumberInput?.id == R.id.et_add_card) viewModel.onCardNumberFocusChanged(true)
        cardNumberInput?.let { ViewUtils.showSoftKeyboard(it) }

        bajajCardInput?.requestFocus()
        if (bajajCardInput?.id == R.id.et_bajaj_card_no) viewModel.onCardNumberFocusChanged(true)
        bajajCardInput?.let { ViewUtils.showSoftKeyboard(it) }

        // Only the standard card field reports focus changes; the Bajaj field gets no focus
        // listener.
        cardNumberInput?.onFocusChangeListener = this
    }

    // --- Interface Callbacks ---
    override fun onInputChanged(viewId: Int, text: String) {
        when (viewId) {
            R.id.et_add_card -> {
                viewModel.onCardNumberChanged(text)
            }
            R.id.et_bajaj_card_no -> {
                // The cast always succeeds because the constructor accepts only CardViewModelImpl.
                val bajajViewModel = viewModel as CardViewModelImpl
                bajajViewModel.cardNumberError.value = null
                // Strips all whitespace, including the group separators, before validation: "1234
                // 5678" becomes "12345678".
                val cardNumber = text.replace("\\s".toRegex(), "")
                // Empty input counts as invalid without calling Utils, so clearing the field marks
                // the card invalid.
                bajajViewModel.isBajajCardValid =
                    cardNumber.isNotEmpty() && Utils.isValidBajajcardNumber(cardNumber)
                // Passes the view model's own cardPaymentOption back to onCardDetailsUpdated after the
                // validity flag has been set, so that call runs with the new flag.
                bajajViewModel.onCardDetailsUpdated(bajajViewModel.cardPaymentOption)
            }
        }
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        viewModel.onCardNumberFocusChanged(hasFocus)
    }


    // ViewModel Observers

    fun observeState(context: Context) {
        // Throws ClassCastException if the context is not a LifecycleOwner. Each call registers a
        // fresh set of observers, so calling it twice doubles every UI update.
        val owner = context as LifecycleOwner

        viewModel.cardScheme.observe(
            owner,
            Observer { scheme ->
                loadSchemeImage(scheme)
            }
        )

        viewModel.cardNumberError.observe(
            owner,
            Observer { error ->
                updateErrorState(context, error)
            }
        )

        viewModel.cardNumberLabelText.observe(
            owner,
            Observer { text ->
                cardNumberLabel?.text = text
            }
        )

        viewModel.emiOption.observe(
            owner,
            Observer { emi ->
                setEmiOption(emi)
            }
        )

        viewModel.cardNumberFocused.observe(
            owner,
            Observer { hasFocus ->
                updateBorderForFocus(context, hasFocus)
            }
        )

        viewModel.cardNumberDisabled.observe(
            owner,
            Observer { disabled ->
                setInputDisabled(disabled)
            }
        )

        viewModel.resetCardNumber.observe(
            owner,
            Observer { reset ->
                resetErrorState(reset)
            }
        )

        viewModel.cardOfferMessage.observe(
            owner,
            Observer { text ->
                updateOfferText(context, text)
            }
        )
    }

    // --- UI Updates ---
    private fun loadSchemeImage(
        scheme: CardScheme?
    ) {
        // A non-null scheme triggers the request. The ImageParam is built from selectedEmiOption,
        // or without one (a card payment that is no EMI) from a card of that scheme, and the
        // placeholder drawable. If apiLayer is null, no request is made and the current image
        // stays.
        if (scheme != null) {
            val imageParam = ImageParam(selectedEmiOption ?: CardOption().also {
                it.cardBinInfo = CardBinInfo().also { info -> info.cardScheme = scheme }
            }, true, R.drawable.payu_cards_placeholder)
            SdkUiInitializer.apiLayer
                ?.getImageForPaymentOption(imageParam, PaymentImageCallback(this))
        } else {
            issuerImage?.setImageResource(R.drawable.payu_cards_placeholder)
        }
    }

    private fun updateErrorState(
        ctx: Context,
        error: String?
    ) {
        // offerText doubles as the error line. Clearing the error hides it, which also hides any
        // offer message last shown there.
        if (error == null) {
            // With no error the border reflects focus: the primary colour while the field holds
            // focus, the default stroke otherwise.
            if (cardNumberInput?.hasFocus() == true) {
                ViewUtils.updateStrokeColor(
                    ctx, cardNumberLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )
            } else {
                ViewUtils.updateStrokeColor(ctx, cardNumberLayout)
            }
            offerText?.visibility = View.GONE
        } else {
            ViewUtils.updateStrokeColor(ctx, cardNumberLayout, R.color.payu_color_de350b)
            offerText?.text = error
            offerText?.visibility = View.VISIBLE
            offerText?.setTextColor(ctx.getColor(R.color.payu_color_de350b))
        }
    }

    private fun updateOfferText(
        ctx: Context,
        text: String?
    ) {
        // Null and empty text both hide the line. Otherwise the layout background is reset and the
        // message is shown in the offer colour, replacing any error text.
        if (text.isNullOrEmpty()) {
            offerText?.visibility = View.GONE
            return
        }
        cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
        offerText?.text = text
        offerText?.visibility = View.VISIBLE
        offerText?.setTextColor(ctx.getColor(R.color.payu_color_36b37e))
    }

    /**
     * When disabled is true, the card input and camera icon are disabled and they, the label and
     * the issuer image are dimmed to half opacity; false restores them. Only disabling clears the
     * text and resets the background.
     */
    private fun setInputDisabled(disabled: Boolean) {
        cardNumberInput?.isEnabled = !disabled
        cameraImage?.isEnabled = !disabled

        if (disabled) {
            cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            offerText?.visibility = View.GONE
            cardNumberInput?.setText(null)
        }

        cardNumberInput?.alpha = if (disabled) 0.5f else 1f
        issuerImage?.alpha = if (disabled) 0.5f else 1f
        cardNumberLabel?.alpha = if (disabled) 0.5f else 1f
        cameraImage?.alpha = if (disabled) 0.5f else 1f
    }

    /**
     * Only an explicit true acts; false and null leave the field untouched. The background is
     * reset before the view model refreshes its card state.
     */
    private fun resetErrorState(reset: Boolean?) {
        if (reset == true) {
            cardNumberLayout?.setBackgroundResource(R.drawable.payu_rounded_corner_image_for_edittext)
            viewModel.refreshCardState()
        }
    }


    // --- Helpers ---
    private fun updateBorderForFocus(ctx: Context, hasFocus: Boolean) {
        if (hasFocus) {
            ViewUtils.updateStrokeColor(
                ctx, cardNumberLayout,
                SdkUiInitializer.apiLayer?.config?.primaryColor,
                R.color.one_payu_colorPrimary
            )
        } else {
            ViewUtils.updateStrokeColor(ctx, cardNumberLayout)
        }
    }

    /**
     * Only stores the option; the image is not reloaded until the next cardScheme update.
     */
    fun setEmiOption(emiOption: EMIOption?) {
        selectedEmiOption = emiOption
    }
}
