/*
 * Shows the user's saved payment options in a list and lets them delete one. Saved modes arrive as
 * fragment arguments in onCreate, go into SavedOptionsViewModel through a factory in
 * onViewCreated, and come back through its LiveData to fill the RecyclerView. Tapping delete
 * records the option and its position, then opens a bottom sheet whose content is filled in
 * getInflatedView. Confirming hands the option to the api layer. The view model's completion event
 * then tells the shared PaymentViewModel to reload modes and pops the offer payment stack, while
 * its progress and error events drive a progress dialog and a snackbar.
 */
package com.payu.ui.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.BnplOption
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageParam
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.SavedOptionsListAdapter
import com.payu.ui.model.managers.NetworkManager
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.viewmodel.Event
import com.payu.ui.viewmodel.PaymentViewModel
import com.payu.ui.viewmodel.SavedOptionsViewModel
import com.payu.ui.viewmodel.ScreenViewModelFactory
import java.util.ArrayList
import java.util.HashMap

internal class SavedOptionsFragment : Fragment(), RoundedCornerBottomSheet.OnBottomSheetListener, SavedOptionsListAdapter.SavedOptionsListener {

    /**
     * Created only when saved modes were passed and the activity is still alive; it stays null
     * otherwise, so every use goes through a null check and no observers are registered.
     */
    private var savedOptionsViewModel: SavedOptionsViewModel? = null

    /**
     * Activity-scoped, so it is shared with the other payment screens; used only to signal that
     * payment modes must be reloaded after a delete.
     */
    private var sharedViewModel: PaymentViewModel? = null

    /**
     * Starts as an empty list but becomes null when the arguments lack the key, since
     * getParcelableArrayList returns null then.
     */
    private var savedCards: ArrayList<PaymentMode>? = arrayListOf()

    private var recyclerView: RecyclerView? = null

    private var bottomSheet: RoundedCornerBottomSheet? = null

    /**
     * Set on each delete tap and read later by getInflatedView and onDeleteConfirmClick, so both
     * depend on onDeleteClicked running first.
     */
    private var selectedOption: PaymentOption? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Read under the same key that onViewCreated later uses in the factory's args map.
            savedCards = it.getParcelableArrayList("PayUSavedCards")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_saved_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.rcvSavedOptions)
        // Throws IllegalStateException when the fragment has no activity; scoping to the activity
        // returns the same instance other screens use.
        sharedViewModel = activity?.let { ViewModelProvider(it)[PaymentViewModel::class.java] } ?: error("Invalid Activity")
        // Skips building the view model while the activity is finishing or destroyed, which leaves
        // savedOptionsViewModel null.
        if (activity != null && activity?.isFinishing != true && activity?.isDestroyed != true) {
            savedCards?.let {
                val args = HashMap<String, Any>().apply { put("PayUSavedCards", it) }
                // Scoped to this fragment; the factory receives the saved modes in a map so the
                // view model can publish them back.
                savedOptionsViewModel = ViewModelProvider(this, ScreenViewModelFactory(activity?.application, args))[SavedOptionsViewModel::class.java]
            }
        }
        // Must follow the view model setup, because observers attach only to a non-null view
        // model.
        observeViewModels()
    }

    /**
     * Called by the adapter; stores the option before showing the sheet because the sheet's
     * content callback reads selectedOption.
     */
    override fun onDeleteClicked(position: Int, option: PaymentOption) {
        selectedOption = option
        bottomSheet = RoundedCornerBottomSheet.newInstance(R.layout.layout_delete_saved_option)
        bottomSheet?.show(requireActivity().supportFragmentManager, "savedCardBottomSheet")

        bottomSheet?.setListener(this)
        if (savedOptionsViewModel != null) savedOptionsViewModel?.lastDeletedItem = position
    }

    /**
     * Fills the confirmation sheet once its layout is inflated: themes the No button from the
     * config, then picks the label text and an icon request by payment type.
     */
    override fun getInflatedView(view: View, bottomSheet: RoundedCornerBottomSheet) {
        val yes = view.findViewById<TextView>(R.id.tvYes)
        val no = view.findViewById<Button>(R.id.btnNo)
        val cardIssuer = view.findViewById<ImageView>(R.id.ivCardIssuerIcon)
        val bankName = view.findViewById<TextView>(R.id.tvBankName)
        val cardNumber = view.findViewById<TextView>(R.id.tvCardNumber)
        ViewUtils.updateBackgroundColor(requireContext(), no, SdkUiInitializer.apiLayer?.config?.primaryColor, R.color.one_payu_colorPrimary)
        ViewUtils.updateButtonTextColor(no, SdkUiInitializer.apiLayer?.config?.baseTextColor)
        // Each branch yields an ImageParam or null, and only the card branch passes true. Types
        // not listed leave both text views unchanged and load no icon.
        val imageParam = when (selectedOption?.paymentType) {
            PaymentType.CARD -> {
                val cardOption = selectedOption as? CardOption
                // Skips the bank line when the stored name is the text null in any letter case,
                // such as NULL.
                if (!cardOption?.bankName.equals("null", true)) {
                    bankName.text = cardOption?.bankName.plus(" ").plus(cardOption?.cardBinInfo?.cardType?.typeName)
                }
                cardNumber.text = cardOption?.cardNumber
                cardOption?.let {
                    ImageParam(it, true, R.drawable.payu_cards_placeholder)
                }
            }

            PaymentType.UPI -> {
                // Relies on UPI-type options being UPIOption instances; the hard cast throws
                // ClassCastException for any other class.
                cardNumber.text = (selectedOption as UPIOption).vpa
                bankName.text = (selectedOption as UPIOption).bankName
                selectedOption?.let {
                    ImageParam(it, false, R.drawable.payu_upi)
                }
            }

            // Intent options are shown exactly like UPI ones, with the same icon.
            PaymentType.INTENT -> {
                cardNumber.text = (selectedOption as UPIOption).vpa
                bankName.text = (selectedOption as UPIOption).bankName
                selectedOption?.let {
                    ImageParam(it, false, R.drawable.payu_upi)
                }
            }

            PaymentType.NET_BANKING -> {
                cardNumber.text = getString(R.string.payu_pay_using_nb_text)
                bankName.text = selectedOption?.bankName.plus(" ").plus(getString(R.string.payu_netbanking))
                selectedOption?.let {
                    ImageParam(it, false, R.drawable.payu_netbanking)
                }
            }

            PaymentType.WALLET -> {
                cardNumber.text = getString(R.string.pay_using_wallet_text)
                bankName.text = selectedOption?.bankName.plus(" ").plus(getString(R.string.payu_wallet))
                selectedOption?.let {
                    ImageParam(it, false, R.drawable.payu_wallet)
                }
            }

            PaymentType.BNPL -> {
                // BNPL reuses the wallet drawable as its placeholder.
                val imageParam = selectedOption?.let {
                    ImageParam(it, false, R.drawable.payu_wallet)
                }
                cardNumber.text = (selectedOption as BnplOption).phoneNumber
                bankName.text = (selectedOption as BnplOption).bankName
                imageParam
            }

            else -> null
        }
        // Passes the request to the api layer with a callback bound to the issuer icon view.
        imageParam?.let {
            SdkUiInitializer.apiLayer?.getImageForPaymentOption(it, ImageViewCallback(cardIssuer))
        }
        // Confirm dismisses the sheet passed in here, while No dismisses the one stored in the
        // field.
        yes.setOnClickListener { onDeleteConfirmClick(bottomSheet, it) }
        no.setOnClickListener { dismissBottomSheet(it) }
    }

    // Private View Methods

    private fun onDeleteConfirmClick(sheet: RoundedCornerBottomSheet, view: View) {
        // When offline, no delete is sent. A connectivity receiver is registered and a snackbar is
        // shown instead.
        if (ViewUtils.isInternetAvailable(requireContext())) {
            ViewUtils.dismissSnackBar()
            selectedOption?.let { option ->
                val phoneNumber = Utils.getGlobalVaultStoredUserToken(requireActivity().applicationContext).second
                // Sets the phone number from the second element of the stored vault token pair, or
                // an empty string when none is stored, before deleting.
                option.phoneNumber = phoneNumber ?: ""
                savedOptionsViewModel?.let {
                    // Passes the view model along with the option; completion is handled when its
                    // savedOptionDeleted emits.
                    SdkUiInitializer.apiLayer?.deleteSavedOption(option, it)
                }
            }
        } else {
            NetworkManager.registerReceiver(requireContext().applicationContext)
            ViewUtils.showSnackBar(getString(R.string.payu_no_internet_connection), R.drawable.payu_no_internet, activity)
        }
        // The sheet closes whether or not the delete was sent.
        sheet.dismiss()
    }

    /**
     * Builds rows from the given list and drops SODEXO and CLOSED_LOOP_WALLET modes; for example,
     * three modes with one SODEXO give two rows. Each call replaces the adapter.
     */
    private fun addSavedOptions(savedModes: ArrayList<PaymentMode>?) {
        recyclerView?.layoutManager = LinearLayoutManager(context)
        val deletableModes = ArrayList<PaymentMode>()
        savedModes?.forEach { mode ->
            if (mode.type != PaymentType.SODEXO && mode.type != PaymentType.CLOSED_LOOP_WALLET) deletableModes.add(mode)
        }
        val adapter = SavedOptionsListAdapter(deletableModes, this)
        recyclerView?.adapter = adapter
    }

    // Private View Model Methods

    private fun onDeleteCompleted(deleted: Boolean?) {
        // Hides the dialog whatever the result value. The reload flag is set and the payment stack
        // is popped only when the shared view model exists.
        ViewUtils.hideProgressDialog()
        sharedViewModel?.let {
            it.updatePaymentModes.value = true
            OfferFilterManager.paymentStack.pop()
        }
    }

    /**
     * Together with showSavedOptions, forwards the saved-options observer's list down to
     * addSavedOptions.
     */
    private fun addSavedCards(savedModes: ArrayList<PaymentMode>?) {
        showSavedOptions(savedModes)
    }

    private fun showSavedOptions(list: ArrayList<PaymentMode>?) {
        addSavedOptions(list)
    }

    // Handlers

    private fun toggleProgress(event: Event<Boolean>) {
        // Only a true value shows the dialog; false or null, including an event already consumed,
        // hides it.
        if (event.contentIfNotHandled == true) {
            ViewUtils.showProgressDialog(context)
        } else {
            ViewUtils.hideProgressDialog()
        }
    }

    private fun showErrorMessage(error: ErrorResponse) {
        ViewUtils.showSnackBar(error.errorMessage, R.drawable.payu_error, activity)
    }

    // Common Methods

    private fun observeViewModels() {
        // Observers follow the view lifecycle, so they stop when the view is destroyed. When the
        // view model is null nothing is observed and the list stays empty.
        with(savedOptionsViewModel) {
            this?.savedOptionDeleted?.observe(viewLifecycleOwner, Observer {
                onDeleteCompleted(it)
            })

            this?.savedOptionsLiveData?.observe(viewLifecycleOwner, Observer {
                addSavedCards(it)
            })

            this?.showProgress?.observe(viewLifecycleOwner, Observer {
                toggleProgress(it)
            })

            this?.errorResponse?.observe(viewLifecycleOwner, Observer {
                showErrorMessage(it)
            })
        }
    }

    /**
     * Closes the sheet stored by onDeleteClicked.
     */
    private fun dismissBottomSheet(view: View?) {
        bottomSheet?.dismiss()
    }

    /**
     * The bottom sheet lifecycle callbacks need no handling here.
     */
    override fun bottomSheetAttach() {}

    override fun bottomSheetDetach() {}

    override fun handleBottomSheetClose() {}
}
