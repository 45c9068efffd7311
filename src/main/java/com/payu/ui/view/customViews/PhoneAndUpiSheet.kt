/*
 * Shows a bottom sheet where the user confirms a registered phone number or a UPI id, optionally
 * verifies it, and then proceeds to pay. The caller fills the public configuration fields and
 * listeners, then calls createSheet. When the sheet's view is inflated, getInflatedView binds
 * every view, applies icons and colours, and picks one of three states: a blocking message, the
 * UPI success view, or the verified phone view. A verify click switches to the edit state, shows
 * progress and hands off to verificationListener. The result comes back through onResult, which
 * writes verificationState, and that LiveData enables or disables the proceed button. Offer
 * validation goes out through validateApiListener, and a positive answer reveals offerText through
 * onValidateResultListener.
 */
package com.payu.ui.view.customViews

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.BottomSheetType
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.BottomSheetValidateApiListener
import com.payu.ui.model.listeners.BottomSheetValidateResultListener
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.listeners.OfferApplyListener
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.model.utils.Utils.getUserConsent
import com.payu.ui.model.utils.Utils.isSiTxn
import com.payu.ui.model.utils.ViewUtils.changeProgressBarColor
import com.payu.ui.model.utils.ViewUtils.disableView
import com.payu.ui.model.utils.ViewUtils.enableView
import com.payu.ui.model.utils.ViewUtils.hideSoftKeyboard
import com.payu.ui.model.utils.ViewUtils.isInternetAvailable
import com.payu.ui.model.utils.ViewUtils.showSnackBar
import com.payu.ui.model.utils.ViewUtils.showSoftKeyboard
import com.payu.ui.model.utils.ViewUtils.updateBackgroundColor
import com.payu.ui.model.utils.ViewUtils.updateButtonTextColor
import com.payu.ui.model.utils.ViewUtils.updateStrokeColor
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import java.util.regex.Pattern

/**
 * Bottom sheet for phone number and UPI id verification.
 */
class PhoneAndUpiSheet(
    val fragmentManager: FragmentManager,
    val fragmentTag: String,
) : RoundedCornerBottomSheet.OnBottomSheetListener, VerificationResultListener, View.OnFocusChangeListener,
    BottomSheetValidateResultListener {
    /**
     * Every lateinit view here is bound only in getInflatedView. Calling a state method such as
     * showEditState before inflation throws UninitializedPropertyAccessException.
     */
    lateinit var phoneAndUpiLayout: ConstraintLayout
    lateinit var upiSuccessLayout: ConstraintLayout
    lateinit var phoneAndUpiEditLayout: ConstraintLayout
    lateinit var progressBar: ProgressBar
    lateinit var verifyButton: TextView
    lateinit var phoneAndUpiText: TextView
    lateinit var bnplTitle: TextView
    lateinit var upiNameText: TextView
    lateinit var offerText: TextView
    lateinit var messageText: TextView
    lateinit var numberLabel: TextView
    lateinit var errorText: TextView
    lateinit var toolTipIcon: ImageView
    lateinit var bnplIcon: ImageView
    lateinit var editIcon: ImageView
    lateinit var greenTickView: View
    lateinit var inputField: EditText
    lateinit var proceedButton: Button
    lateinit var cancelButton: TextView
    /**
     * This row and checkbox serve two roles: the save-card switch for quick pay, or the
     * rewards-consent checkbox once setupRewardsConsent has run.
     */
    var saveCardLayout: RelativeLayout? = null
    var saveCardCheckBox: CheckBox? = null
    var title: String? = null
    /**
     * A non-null value selects the numeric phone input in showEditState and the formatted number
     * in showVerifiedState. An empty string leaves the verify button disabled.
     */
    var registeredPhone: String? = null
    /**
     * A non-null value selects the UPI path in getInflatedView, switches the text watcher to
     * pattern checking, and is overwritten with the field text whenever showEditState runs.
     */
    var upiId: String? = null
    var upiName: String? = null
    /**
     * Only an explicit true runs setupRewardsConsent; null and false both skip it.
     */
    var showRewardsConsent: Boolean? = null
    var showCancel: Boolean? = null
    var cancelText: String? = null
    var proceedText: String? = null
    /**
     * Null until something writes it. showVerifiedState and showUpiSuccessState treat null the
     * same as true, showEditState sets false, and the observer registered in attachListeners
     * mirrors each value onto the proceed button.
     */
    val verificationState = MutableLiveData<Boolean>()
    var blockingMessage: String? = null
    var isOfferFlagUnused = false
    /**
     * Read only by showUpiSuccessState to show or hide the edit icon.
     */
    var showEditIcon = true
    var hint: String? = null
    var offerApplyListener: OfferApplyListener? = null
    var sheetType: BottomSheetType? = null
    var iconUrl: String? = null
    var iconParam: ImageParam? = null
    var iconDrawable: Drawable? = null
    /**
     * matches() must cover the whole text: 2 to 256 letters, digits, dots, hyphens or underscores,
     * then "@", then 2 to 64 letters only. For example, "ab.c@okbank" matches, while "a@okbank"
     * (one-character prefix) and "ab@ok1" (digit after @) do not.
     */
    val upiPattern: Pattern = Pattern.compile("[a-zA-Z0-9.\\-_]{2,256}@[a-zA-Z]{2,64}")
    var paymentOption: PaymentOption? = null
    /**
     * Used for offer validation. The sheet passes itself as the second argument, and it implements
     * BottomSheetValidateResultListener, whose callback reveals offerText.
     */
    var validateApiListener: BottomSheetValidateApiListener? = null
    /**
     * Receives verify clicks together with the sheet. The sheet implements
     * VerificationResultListener, so results can be delivered to onResult.
     */
    var verificationListener: BottomSheetVerificationListener? = null
    var submitClickListener: View.OnClickListener? = null
    var cancelClickListener: View.OnClickListener? = null
    /**
     * Invoked by handleBottomSheetClose, which runs both when the fragment reports a close and
     * after a cancel-button click.
     */
    var onCloseListener: (() -> Unit)? = null
    /**
     * Called after a submit with the checkbox state, or false when no checkbox was bound.
     */
    var onSaveCardChanged: ((Boolean) -> Unit)? = null

    /**
     * Creates the sheet presenter by initializing the bottom sheet fragment
     *
     * @param cancellable whether the bottom sheet fragment is cancellable or not
     */
    fun createSheet(cancellable: Boolean): SheetPresenter {
        // Registering this sheet as listener routes the fragment's attach, detach, close and
        // inflation callbacks back here. getInflatedView is where the UI is actually built.
        val bottomSheet = RoundedCornerBottomSheet.newInstance(R.layout.bnpl_bottom_sheet_layout)
        bottomSheet.listener = this
        bottomSheet.setCancelable(cancellable)
        return SheetPresenter(fragmentManager, fragmentTag, bottomSheet)
    }

    override fun bottomSheetAttach() {}

    /**
     * Only the two pay-with-phone sheet types react to detaching. If an auto-apply offer is
     * selected and removeOfferIfNeeded is set, the offer is removed. The selection flag is then
     * cleared and removeOfferIfNeeded is reset to true, so a caller that clears it to keep the
     * offer affects this one detach only.
     */
    override fun bottomSheetDetach() {
        sheetType?.let {
            when (it) {
                BottomSheetType.PAY_WITH_PHONE_ENTITY, BottomSheetType.PAY_WITH_PHONE -> {
                    if (InternalConfig.selectedOfferInfo != null) {
                        val offerInfo =
                            InternalConfig.selectedOfferInfo
                        // The shared offer value is read once into a local, so the null check and
                        // the isAutoApply read see the same object.
                        if (offerInfo != null && offerInfo.isAutoApply && InternalConfig.removeOfferIfNeeded) {
                            offerApplyListener?.removeOffer(true)
                        }
                    }
                    InternalConfig.isPaymentOptionSelected = false
                    InternalConfig.removeOfferIfNeeded = true
                }

                else -> {}
            }
        }
    }

    override fun handleBottomSheetClose() {
        onCloseListener?.invoke()
    }

    /**
     * Steps run in a fixed order: bind views, apply icons and colours, choose the visible state,
     * set up save card, attach listeners, apply consent and cancel options. Later steps rely on
     * earlier ones, for example listeners reading views and the observer receiving the state just
     * written.
     */
    override fun getInflatedView(view: View, bottomSheet: RoundedCornerBottomSheet) {
        phoneAndUpiLayout = view.findViewById(R.id.clPhoneAndUPIView)
        numberLabel = view.findViewById(R.id.tvNumberLabel)
        progressBar = view.findViewById(R.id.pbPhoneAndUPI)
        verifyButton = view.findViewById(R.id.tvVerifyBtn)
        toolTipIcon = view.findViewById(R.id.ivToolTipPhoneAndUPI)
        inputField = view.findViewById(R.id.etPhoneAndUPI)
        bnplIcon = view.findViewById(R.id.ivBnpl)
        messageText = view.findViewById(R.id.tvMessage)
        editIcon = view.findViewById(R.id.ivEditPhoneAndUPI)
        bnplTitle = view.findViewById(R.id.tvBnplTitle)
        errorText = view.findViewById(R.id.tvErrorPhoneNumber)
        upiNameText = view.findViewById(R.id.tvUpiName)
        offerText = view.findViewById(R.id.tvOfferView)
        proceedButton = view.findViewById(R.id.btnProceedToPay)
        cancelButton = view.findViewById(R.id.tvCancel)
        upiSuccessLayout = view.findViewById(R.id.clUPISuccessView)
        view.findViewById<ConstraintLayout>(R.id.clEditAndView)
        phoneAndUpiEditLayout = view.findViewById(R.id.clPhoneAndUPIEditView)
        phoneAndUpiText = view.findViewById(R.id.tvPhoneAndUPI)
        greenTickView = view.findViewById(R.id.viewGreenTickPhone)
        saveCardLayout = view.findViewById(R.id.rlSwitchSaveCard)
        saveCardCheckBox = view.findViewById(R.id.switchSaveCard)
        inputField.onFocusChangeListener = this
        title?.let { bnplTitle.text = it }
        hint?.let { inputField.hint = it }
        // Up to three icon sources may apply. iconDrawable is set at once, while the URL and
        // ImageParam responses are posted to the main looper when they arrive, so a later non-null
        // response replaces whatever is showing.
        iconUrl?.let { url ->
            SdkUiInitializer.apiLayer?.getBitmapImageFormURL(url, object : BaseApiLayer.BitmapDataListener() {
                override fun onBitmapResponse(bmp: Bitmap?) {
                    if (bmp != null) {
                        Handler(Looper.getMainLooper()).post {
                            val drawable = BitmapDrawable(bnplIcon.resources, bmp)
                            bnplIcon.setImageDrawable(drawable)
                        }
                    }
                }
            })
        }
        iconParam?.let { param ->
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(param, object : BaseApiLayer.ImageDataListener() {
                override fun onImageResponse(drawable: Drawable?) {
                    if (drawable != null) {
                        Handler(Looper.getMainLooper()).post { bnplIcon.setImageDrawable(drawable) }
                    }
                }
            })
        }
        iconDrawable?.let { icon -> bnplIcon.setImageDrawable(icon) }
        updateBackgroundColor(
            proceedButton.context,
            proceedButton,
            SdkUiInitializer.apiLayer?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        // validatePaymentOption skips UPI payment options, so a UPI option is validated only from
        // showUpiSuccessState.
        if (InternalConfig.isOfferEnabled) {
            // non-blocking
            Handler().postDelayed({ validatePaymentOption(this) }, 300)
        }
        // Color.parseColor throws IllegalArgumentException for a malformed colour string. Android
        // Q and above uses BlendModeColorFilter, and older versions use the PorterDuff overload
        // with the same SRC_ATOP mode. Without a configured colour, the resource primary colour is
        // applied the same way.
        SdkUiInitializer.apiLayer?.config?.primaryColor?.let { primaryColor ->
            val indeterminateDrawable = progressBar.indeterminateDrawable
            val color = Color.parseColor(primaryColor)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                indeterminateDrawable.setColorFilter(BlendModeColorFilter(color, BlendMode.SRC_ATOP))
            } else {
                indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        } ?: run {
            val indeterminateDrawable = progressBar.indeterminateDrawable
            val color = progressBar.context.resources.getColor(R.color.one_payu_colorPrimary)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                indeterminateDrawable.setColorFilter(BlendModeColorFilter(color, BlendMode.SRC_ATOP))
            } else {
                indeterminateDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }
        updateButtonTextColor(proceedButton, SdkUiInitializer.apiLayer?.config?.baseTextColor)
        // A blocking message takes precedence over a UPI id, which takes precedence over the phone
        // view. In the blocking case verificationState is set to true, so proceed becomes enabled
        // without any verification once the observer is attached.
        if (blockingMessage != null) {
            // Show only the message, hide all verification UI
            phoneAndUpiEditLayout.visibility = View.GONE
            verifyButton.visibility = View.GONE
            phoneAndUpiLayout.visibility = View.GONE
            errorText.visibility = View.GONE
            upiSuccessLayout.visibility = View.GONE
            offerText.visibility = View.GONE
            progressBar.visibility = View.GONE
            numberLabel.visibility = View.GONE

            messageText.visibility = View.VISIBLE
            verificationState.value = true
            blockingMessage?.let { messageText.text = it } // Set the custom message
        } else if (upiId != null) {
            showUpiSuccessState()
        } else {
            showVerifiedState()
        }
        // The save-card row is shown and pre-checked only when both quick-pay flags are on and the
        // transaction is not SI. Otherwise it is hidden and unchecked, and setupRewardsConsent may
        // change this again just below.
        saveCardLayout?.let { saveCard ->
            val quickPayBottomSheetEnabled = InternalConfig.isQuickPayEnabled && InternalConfig.isQuickPayBottomSheetEnabled
            if (quickPayBottomSheetEnabled && !isSiTxn()) {
                saveCard.visibility = View.VISIBLE
                saveCardCheckBox?.isChecked = true
            } else {
                saveCard.visibility = View.GONE
                saveCardCheckBox?.isChecked = false
            }
        }

        // Attaching after the state is chosen means the LiveData observer immediately receives the
        // value written above and sets proceed accordingly.
        attachListeners(view, bottomSheet)
        if (showRewardsConsent == true) {
            setupRewardsConsent()
        }
        if (showCancel == true) {
            cancelButton.visibility = View.VISIBLE
        } else {
            cancelButton.visibility = View.GONE
        }
        if (cancelText != null) {
            cancelButton.text = cancelText
        }
        if (proceedText != null) {
            proceedButton.text = proceedText
        }
        // Without a cancelClickListener the cancel button gets no click handler here. With one,
        // the caller's listener runs first, then onCloseListener.
        cancelClickListener?.let { listener ->
            cancelButton.setOnClickListener { clicked -> onCloseClick(listener, this, clicked) }
        }
    }

    /**
     * Turns the save-card row into a rewards-consent checkbox and hides the phone/UPI editor. The
     * row shows, unchecked, only when offers are enabled and no consent is stored (getUserConsent
     * returns null). Checking the box toggles proceed directly, and verificationState also writes
     * proceed's enabled state, so whichever fires last wins.
     */
    fun setupRewardsConsent() {
        cancelButton.visibility = View.VISIBLE
        phoneAndUpiEditLayout.visibility = View.GONE
        numberLabel.visibility = View.GONE
        saveCardLayout?.let { saveCard ->
            if (InternalConfig.isOfferEnabled && getUserConsent(saveCard.context) == null) {
                saveCard.visibility = View.VISIBLE
                saveCardCheckBox?.isChecked = false
            } else {
                saveCard.visibility = View.GONE
                saveCardCheckBox?.isChecked = false
            }
        }
        saveCardCheckBox?.let { checkBox ->
            checkBox.text = checkBox.context.getString(R.string.payu_rewards_consent_message)
            val primaryColor = SdkUiInitializer.apiLayer?.config?.primaryColor
            // The checkbox tint falls back to the white resource colour when no primary colour is
            // configured.
            checkBox.buttonTintList = primaryColor?.let {
                ColorStateList.valueOf(Color.parseColor(it))
            }
                ?: ColorStateList.valueOf(checkBox.context.getColor(R.color.payu_color_ffffff))
        }
        saveCardCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onConsentChecked(this@PhoneAndUpiSheet, buttonView, isChecked)
        }
    }

    /**
     * Called once per inflation. The verificationState observer is registered only if a fragment
     * with fragmentTag is found; otherwise state changes never reach the proceed button.
     */
    fun attachListeners(
        view: View,
        sheet: RoundedCornerBottomSheet,
    ) {
        verifyButton.setOnClickListener { clicked -> handleVerifyClick(this@PhoneAndUpiSheet, view, clicked) }
        inputField.addTextChangedListener(UpiTextWatcher(this@PhoneAndUpiSheet))
        proceedButton.setOnClickListener { clicked -> onSheetConfirm(sheet, this@PhoneAndUpiSheet, clicked) }
        editIcon.setOnClickListener { clicked -> onEditClick(this@PhoneAndUpiSheet, clicked) }
        fragmentManager.findFragmentByTag(fragmentTag)?.viewLifecycleOwner?.let { lifecycleOwner ->
            verificationState.observe(lifecycleOwner) { value -> setProceedEnabled(this@PhoneAndUpiSheet, value) }
        }
    }

    /**
     * Shows the input editor and hides every other panel. It also sets verificationState to false,
     * which disables proceed through the observer.
     */
    fun showEditState() {
        phoneAndUpiEditLayout.visibility = View.VISIBLE
        verifyButton.visibility = View.VISIBLE
        numberLabel.visibility = View.VISIBLE
        phoneAndUpiLayout.visibility = View.GONE
        errorText.visibility = View.GONE
        upiSuccessLayout.visibility = View.GONE
        offerText.visibility = View.GONE
        progressBar.visibility = View.GONE
        messageText.visibility = View.GONE
        verificationState.value = false
        // If both registeredPhone and upiId are set, the UPI branch runs second and overrides the
        // input type, label, length filter and text.
        if (registeredPhone != null) {
            numberLabel.text = numberLabel.context.getString(R.string.payu_registered_mobile_number)
            // Phone input is numeric and capped at 10 characters.
            inputField.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(10))
            inputField.inputType = InputType.TYPE_CLASS_NUMBER
            inputField.setText(registeredPhone)
            if (registeredPhone!!.isEmpty()) {
                disableView(verifyButton)
            } else {
                enableView(verifyButton)
            }
        }
        val upi = upiId
        if (upi != null) {
            inputField.inputType =
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            numberLabel.text = numberLabel.context.getString(R.string.payu_upi_id)
            inputField.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
            // The stored UPI id takes what the field holds (a typed id, at verify); an empty field
            // keeps the stored id and shows it. The emptiness check below uses the value captured
            // in upi, while the pattern check uses the field text.
            upiId = inputField.text.toString().ifEmpty { upi }
            inputField.setText(upiId)
            if (upi.isNotEmpty()) {
                // Example: stored id "ab@okbank" with an empty field gives a field of "ab@okbank",
                // which matches, so verify is enabled. A stored empty id leaves verify disabled
                // whatever the field holds.
                if (upiPattern.matcher(inputField.text.toString()).matches()) {
                    enableView(verifyButton)
                } else {
                    disableView(verifyButton)
                }
            } else {
                disableView(verifyButton)
            }
            // Only the UPI branch raises the soft keyboard.
            showSoftKeyboard(inputField)
        }
    }

    /**
     * Shows the confirmed phone with a green tick, but only when registeredPhone is set and
     * verificationState is null or true. Otherwise it falls back to the edit state.
     */
    fun showVerifiedState() {
        phoneAndUpiEditLayout.visibility = View.GONE
        numberLabel.visibility = View.GONE
        phoneAndUpiLayout.visibility = View.VISIBLE
        greenTickView.visibility = View.VISIBLE
        upiSuccessLayout.visibility = View.GONE
        messageText.visibility = View.GONE
        registeredPhone?.let { number ->
            if (verificationState.value == null || verificationState.value == true) {
                // Numbers longer than 6 characters get a hyphen after the fifth, so "9876543210"
                // becomes "98765-43210". Six characters or fewer are shown unchanged.
                val correctedPhoneNumber = if (number.length > 6) {
                    number.substring(0, 5) + "-" + number.substring(5, number.length)
                } else {
                    number
                }
                phoneAndUpiText.text = correctedPhoneNumber
            } else {
                showEditState()
            }
        } ?: run {
            showEditState()
        }
    }

    /**
     * The success view needs both upiId and upiName and a verificationState of null or true.
     * Missing any of these leads to the edit state.
     */
    fun showUpiSuccessState() {
        phoneAndUpiEditLayout.visibility = View.GONE
        numberLabel.visibility = View.GONE
        phoneAndUpiLayout.visibility = View.VISIBLE
        greenTickView.visibility = View.GONE
        messageText.visibility = View.GONE
        upiSuccessLayout.visibility = View.VISIBLE
        if (showEditIcon) {
            editIcon.visibility = View.VISIBLE
        } else {
            editIcon.visibility = View.GONE
        }
        upiId?.let { upi ->
            upiName?.let { name ->
                if (verificationState.value == null || verificationState.value == true) {
                    phoneAndUpiText.text = upi
                    upiNameText.text = name
                    // requestValidation, unlike validatePaymentOption, does not skip UPI payment
                    // options.
                    if (InternalConfig.isOfferEnabled) {
                        // non-blocking
                        Handler().postDelayed({ requestValidation(this) }, 300)
                    }
                } else {
                    showEditState()
                }
            } ?: run {
                showEditState()
            }
        } ?: run {
            showEditState()
        }
    }

    /**
     * Reacts only to the phone/UPI input. Gaining focus gives the primary-colour stroke and clears
     * any error, tooltip and progress so verify can be pressed again. Losing focus restores the
     * neutral stroke.
     */
    override fun onFocusChange(
        view: View?,
        hasFocus: Boolean,
    ) {
        if (view?.id == R.id.etPhoneAndUPI) {
            if (hasFocus) {
                updateStrokeColor(
                    view.context,
                    phoneAndUpiEditLayout,
                    SdkUiInitializer.apiLayer?.config?.primaryColor,
                    R.color.one_payu_colorPrimary
                )
                errorText.visibility = View.GONE
                toolTipIcon.visibility = View.GONE
                progressBar.visibility = View.GONE
                verifyButton.visibility = View.VISIBLE
            } else {
                updateStrokeColor(view.context, phoneAndUpiEditLayout, R.color.payu_color_338f9dbd)
            }
        }
    }

    /**
     * verificationState is set to true before the show methods run, because both check it. An
     * empty result means a phone verification; a non-empty result is stored as the UPI holder's
     * name.
     */
    override fun onResult(result: VerificationResult) {
        if (result.status) {
            verificationState.value = true
            if (result.result.isEmpty()) {
                showVerifiedState()
            } else {
                upiName = result.result
                showUpiSuccessState()
            }
        } else {
            // On failure verificationState is left as handleVerifyClick's showEditState set it
            // (false), so proceed stays disabled. The verify button stays hidden until the field
            // regains focus and onFocusChange shows it.
            val errorMessage = result.errorMessage
            phoneAndUpiLayout.visibility = View.GONE
            upiSuccessLayout.visibility = View.GONE
            progressBar.visibility = View.GONE
            verifyButton.visibility = View.GONE
            errorText.text = errorMessage
            toolTipIcon.contentDescription = errorMessage
            updateStrokeColor(phoneAndUpiEditLayout.context, phoneAndUpiEditLayout, R.color.payu_color_de350b)
            numberLabel.visibility = View.VISIBLE
            phoneAndUpiEditLayout.visibility = View.VISIBLE
            toolTipIcon.visibility = View.VISIBLE
            errorText.visibility = View.VISIBLE
            inputField.clearFocus()
            hideSoftKeyboard(inputField)
        }
    }
    /**
     * Only a true status reveals the offer text. False leaves its visibility as it was.
     */
    override fun onValidateResultListener(status: Boolean) {
        if(status){
            offerText.visibility = View.VISIBLE
        }
    }

    /**
     * Holds an explicit sheet reference rather than being an inner class. Only onTextChanged does
     * any work.
     */
    private class UpiTextWatcher(
        private val sheet: PhoneAndUpiSheet,
    ) : TextWatcher {
        override fun beforeTextChanged(
            s: CharSequence,
            start: Int,
            count: Int,
            after: Int,
        ) {
        }

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int,
        ) {
            // Empty text disables verify and clears the error. In phone mode (upiId null) any
            // non-empty text enables verify. In UPI mode the whole text must match upiPattern, so
            // "ab@ok" enables it and "ab@ok1" disables it.
            when {
                s.isEmpty() -> {
                    sheet.errorText.visibility = View.GONE
                    sheet.toolTipIcon.visibility = View.GONE
                    disableView(sheet.verifyButton)
                }

                sheet.upiId == null -> {
                    enableView(sheet.verifyButton)
                }

                else -> {
                    if (sheet.upiPattern.matcher(s.toString()).matches()) {
                        enableView(sheet.verifyButton)
                    } else {
                        disableView(sheet.verifyButton)
                    }
                }
            }
        }

        override fun afterTextChanged(s: Editable) {
        }
    }

    companion object {
        /**
         * Any non-UPI type, including a null paymentOption (whose type is null), triggers
         * validation with the current option.
         */
        private fun validatePaymentOption(sheet: PhoneAndUpiSheet) {
            if (PaymentType.UPI != sheet.paymentOption?.paymentType) {
                sheet.validateApiListener?.validate(sheet.paymentOption, sheet)
            }
        }

        /**
         * The caller's listener runs before onCloseListener. The sheet itself is not dismissed
         * here.
         */
        private fun onCloseClick(
            clickListener: View.OnClickListener,
            sheet: PhoneAndUpiSheet,
            view: View,
        ) {
            clickListener.onClick(view)
            sheet.handleBottomSheetClose()
        }

        /**
         * Offline, nothing changes except a snackbar. Online, showEditState runs first, which sets
         * verificationState to false and adopts a typed UPI id into upiId. Then verify is swapped
         * for the progress bar, tinted only when a non-empty primary colour is configured, before
         * verificationListener is called.
         */
        private fun handleVerifyClick(
            sheet: PhoneAndUpiSheet,
            view: View,
            clickedView: View?,
        ) {
            if (isInternetAvailable(sheet.proceedButton.context)) {
                sheet.showEditState()
                sheet.verifyButton.visibility = View.GONE
                sheet.toolTipIcon.visibility = View.GONE
                if (!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) {
                    changeProgressBarColor(sheet.progressBar, SdkUiInitializer.apiLayer?.config?.primaryColor)
                }
                sheet.progressBar.visibility = View.VISIBLE
                sheet.verificationListener?.onClick(view, sheet)
            } else {
                // If no fragment is found for fragmentTag, the message and activity passed to
                // showSnackBar are null.
                showSnackBar(
                    sheet.fragmentManager
                        .findFragmentByTag(sheet.fragmentTag)
                        ?.context
                        ?.resources
                        ?.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    sheet.fragmentManager.findFragmentByTag(sheet.fragmentTag)?.activity
                )
            }
        }

        /**
         * The sheet is dismissed before the connectivity check, so when offline the snackbar
         * appears on the host activity after the sheet is gone. Online, shouldSaveCard is copied
         * from the checkbox first, and in consent mode that same checkbox holds the consent
         * choice; then the submit listener and onSaveCardChanged run.
         */
        private fun onSheetConfirm(
            bottomSheet: RoundedCornerBottomSheet,
            sheet: PhoneAndUpiSheet,
            view: View?,
        ) {
            bottomSheet.dismissAllowingStateLoss()
            if (isInternetAvailable(sheet.proceedButton.context)) {
                sheet.paymentOption?.let {
                    it.shouldSaveCard = sheet.saveCardCheckBox?.isChecked ?: false
                }
                sheet.submitClickListener?.onClick(view)
                sheet.onSaveCardChanged?.invoke((sheet.saveCardCheckBox?.isChecked ?: false))
            } else {
                showSnackBar(
                    sheet.fragmentManager
                        .findFragmentByTag(sheet.fragmentTag)
                        ?.context
                        ?.resources
                        ?.getString(R.string.payu_no_internet_connection),
                    R.drawable.payu_no_internet,
                    sheet.fragmentManager.findFragmentByTag(sheet.fragmentTag)?.activity
                )
            }
        }

        /**
         * Reopens the editor, which also disables proceed through verificationState.
         */
        private fun onEditClick(
            sheet: PhoneAndUpiSheet,
            view: View?,
        ) {
            sheet.showEditState()
        }

        /**
         * The LiveData observer target: true enables proceed, false disables it.
         */
        private fun setProceedEnabled(
            sheet: PhoneAndUpiSheet,
            enabled: Boolean,
        ) {
            val proceedButton = sheet.proceedButton
            if (enabled) {
                enableView(proceedButton)
            } else {
                disableView(proceedButton)
            }
        }

        /**
         * Consent mode ties proceed directly to the checkbox, bypassing verificationState.
         */
        private fun onConsentChecked(
            sheet: PhoneAndUpiSheet,
            buttonView: CompoundButton?,
            isChecked: Boolean,
        ) {
            if (isChecked) {
                enableView(sheet.proceedButton)
            } else {
                disableView(sheet.proceedButton)
            }
        }

        /**
         * Validates unconditionally, with the sheet as the result listener.
         */
        private fun requestValidation(sheet: PhoneAndUpiSheet) {
            sheet.validateApiListener?.validate(sheet.paymentOption, sheet)
        }
    }
}
