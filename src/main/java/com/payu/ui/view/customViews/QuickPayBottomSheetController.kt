/*
 * Drives a quick-pay bottom sheet that lists saved payment options and reacts to a
 * CheckoutViewModel through LiveData events. The same listener serves two sheets: the option list
 * and a cancel confirmation, and isCancelConfirmationShown decides which one getInflatedView is
 * wiring. Adapter callbacks and button handlers only post values to the view model. The observers
 * registered in observeViewModel then do the actual UI work, such as adding or removing fragments,
 * showing sheets, toggling progress and dismissing. viewModel must be assigned before
 * observeViewModel runs and before the user interacts, since every handler does nothing while it
 * is null.
 */
package com.payu.ui.view.customViews

import android.content.DialogInterface
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.adapters.OnQuickPayAdapterListener
import com.payu.ui.model.adapters.QuickPayAdapter
import com.payu.ui.model.listeners.ValidateOfferResultListener
import com.payu.ui.model.managers.BottomSheetManager
import com.payu.ui.model.models.FragmentModel
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.CPCallbackType
import com.payu.ui.model.utils.Utils
import com.payu.ui.model.utils.ViewUtils
import com.payu.ui.model.widgets.RoundedCornerBottomSheet
import com.payu.ui.view.activities.CheckoutActivity
import com.payu.ui.viewmodel.CheckoutViewModel
import com.payu.ui.viewmodel.Event
import java.util.Stack

/**
 * Implements the sheet, adapter and offer-validation listener interfaces so one object receives
 * every callback from the sheets it creates.
 */
class QuickPayBottomSheetController(
    val activity: FragmentActivity,
    val paymentOptions: ArrayList<PaymentOption>
) : RoundedCornerBottomSheet.OnBottomSheetListener, OnQuickPayAdapterListener,
    ValidateOfferResultListener {

    var quickPayBottomSheet: RoundedCornerBottomSheet? = null
    var cancelConfirmationSheet: RoundedCornerBottomSheet? = null
    var viewModel: CheckoutViewModel? = null
    /**
     * Set by showBottomSheet before the confirmation sheet is shown, so that sheet's inflation
     * wires the No/Yes buttons instead of the option list.
     */
    var isCancelConfirmationShown = false
    var quickPayAdapter: QuickPayAdapter? = null
    var currentFragment: Fragment? = null
    val fragmentTag = "j" + System.currentTimeMillis()
    /**
     * Mirrors fragments added by showFragment: each show pushes one model, and each clearBackStack
     * pops one alongside the FragmentManager pop.
     */
    val backStack: Stack<FragmentModel> = Stack()

    // ── Bottom sheet lifecycle ──────────────────────────────────────────────────

    override fun getInflatedView(view: View, sheet: RoundedCornerBottomSheet) {
        // The confirmation layout has no rv_main or ivClose, so it must return before the list
        // lookups below.
        if (isCancelConfirmationShown) {
            setupButtons(view)
            return
        }
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_main)
        val closeIcon = view.findViewById<ImageView>(R.id.ivClose)
        // The sheet cannot be dismissed by tapping outside, so back and close are routed through
        // the handlers here, which may ask for confirmation first.
        sheet.setCancelable(false)
        sheet.dialog?.setOnKeyListener { dialogInterface, keyCode, keyEvent -> onKeyBack(dialogInterface, keyCode, keyEvent) }
        quickPayAdapter = QuickPayAdapter(paymentOptions, this)
        recyclerView.adapter = quickPayAdapter
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        closeIcon.setOnClickListener { onCloseBtnClicked(it) }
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

    /**
     * The findViewById call is typed as Button, so the view with id btnNo must be a Button in the
     * confirmation layout. It takes the configured primary and text colours, with
     * R.color.one_payu_colorPrimary as the default background.
     */
    fun setupButtons(view: View?) {
        val noButton = view?.findViewById<Button>(R.id.btnNo)
        ViewUtils.updateBackgroundColor(
            activity, noButton,
            SdkUiInitializer.getApiLayer()?.config?.primaryColor,
            R.color.one_payu_colorPrimary
        )
        ViewUtils.updateButtonTextColor(noButton, SdkUiInitializer.getApiLayer()?.config?.baseTextColor)
        noButton?.setOnClickListener { onNoClicked(it) }
        view?.findViewById<TextView>(R.id.tvYes)?.setOnClickListener { onCancelClicked(it) }
    }

    // ── OnQuickPayAdapterListener ───────────────────────────────────────────────

    override fun validate(option: PaymentOption, listener: ValidateOfferResultListener?) {
        // no-op
    }

    override fun onValidateOfferResponse(valid: Boolean) {
        // no-op
    }

    /**
     * Logs the choice with its list position, then hands the option to the API layer as the
     * payment state. The option is only marked as a quick-pay transaction when a view model
     * exists, but the list sheet is dismissed either way.
     */
    override fun makePayment(option: PaymentOption, position: Int) {
        AnalyticsUtils.logProceedToPayFromQuickPay(
            activity,
            position,
            option.paymentType.toString(),
            option.bankName
        )
        viewModel?.let {
            option.quickPayTxn = true
            SdkUiInitializer.getApiLayer()?.updatePaymentState(
                Utils.getPaymentModel(option, null),
                ViewUtils.getToolbar(activity, option.additionalCharge)
            )
        }
        quickPayBottomSheet?.dismiss()
    }

    override fun otherOptionClicked() {
        AnalyticsUtils.logOtherFromQuickPay(activity)
        viewModel?.otherOptionEvent?.value = Event(true)
    }

    override fun showOfferView(visible: Boolean) {
        // Always posts true, whatever value visible has; the observer then shows OfferErrorDialog.
        viewModel?.showOfferEvent?.value = Event(true)
    }

    // ── Observers ───────────────────────────────────────────────────────────────

    fun observeViewModel() {
        viewModel?.run {
            showOfferEvent?.observe(activity, Observer { event ->
                if (event.contentIfNotHandled == true) {
                    OfferErrorDialog(activity).show(null)
                }
            })
            dismissQuickPayEvent?.observe(activity, Observer { showFragment(it) })
            progressEvent?.observe(activity, Observer { toggleProgressDialog(it) })
            cancelEvent?.observe(activity, Observer { clearBackStack(it) })
            otherOptionEvent?.observe(activity, Observer { openCheckoutFromOffer(it) })
            cancelConfirmationEvent?.observe(activity, Observer { showBottomSheet(it) })
            dismissCancelConfirmationEvent?.observe(activity, Observer { dismissCancelConfirmation(it) })
            exitCheckoutEvent?.observe(activity, Observer { dismissQuickPaySheet(it) })
            removeFragmentEvent?.observe(activity, Observer { removeCurrentFragment(it) })
            // Rebinds the list after the options have changed elsewhere.
            refreshAdapterEvent?.observe(activity, Observer { quickPayAdapter?.notifyDataSetChanged() })
        }
    }

    // ── User-interaction handlers ───────────────────────────────────────────────

    private fun onCancelClicked(view: View?) {
        viewModel?.run {
            backStack?.let { if (it.isNotEmpty()) it.pop() }
            SdkUiInitializer.getApiLayer()?.reset()
            cancelEvent?.value = true
            dismissCancelConfirmationEvent?.value = true
            exitCheckoutEvent?.value = true
            AnalyticsUtils.logCPCallbackEventKibana(analyticsParams, CPCallbackType.Cancel)
            SdkUiInitializer.getCheckoutProListener()?.onPaymentCancel(false)
        }
    }

    /**
     * No only closes the confirmation sheet. The quick-pay sheet, the API layer and the merchant
     * listener are left as they are.
     */
    private fun onNoClicked(view: View) {
        viewModel?.dismissCancelConfirmationEvent?.value = true
    }

    private fun onCloseBtnClicked(view: View?) {
        viewModel?.run {
            val apiLayer = SdkUiInitializer.getApiLayer()
            // Without a config the confirmation sheet is shown as well
            if (apiLayer?.config?.showExitConfirmationOnCheckoutScreen != false) {
                cancelConfirmationEvent?.value = Pair(
                    R.layout.payu_cancel_payment_confirmation, null
                )
            } else {
                // When confirmation is turned off, this runs the same cancel sequence as
                // onCancelClicked, straight away.
                backStack?.let { if (it.isNotEmpty()) it.pop() }
                SdkUiInitializer.getApiLayer()?.reset()
                cancelEvent?.value = true
                dismissCancelConfirmationEvent?.value = true
                exitCheckoutEvent?.value = true
                AnalyticsUtils.logCPCallbackEventKibana(analyticsParams, CPCallbackType.Cancel)
                SdkUiInitializer.getCheckoutProListener()?.onPaymentCancel(false)
            }
        }
    }

    // ── Key-back handler ────────────────────────────────────────────────────────

    private fun onKeyBack(dialog: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
        // Only ACTION_DOWN is checked, so one back press, which delivers both DOWN and UP,
        // triggers the logic once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            viewModel?.run {
                val apiLayer = SdkUiInitializer.getApiLayer()
                // Without a config the confirmation sheet is shown as well
                if (apiLayer?.config?.showExitConfirmationOnCheckoutScreen != false) {
                    cancelConfirmationEvent?.value = Pair(
                        R.layout.payu_cancel_payment_confirmation, null
                    )
                } else {
                    backStack?.let { if (it.isNotEmpty()) it.pop() }
                    SdkUiInitializer.getApiLayer()?.reset()
                    cancelEvent?.value = true
                    dismissCancelConfirmationEvent?.value = true
                    exitCheckoutEvent?.value = true
                    AnalyticsUtils.logCPCallbackEventKibana(analyticsParams, CPCallbackType.Cancel)
                    SdkUiInitializer.getCheckoutProListener()?.onPaymentCancel(false)
                }
            }
        }
        // Returns false even when back was handled, so the key event is never consumed here.
        return false
    }

    // ── Private helpers ─────────────────────────────────────────────────────────

    private fun removeCurrentFragment(event: Boolean) {
        // With no current fragment the transaction is skipped, but pending transactions are still
        // flushed and the field is still cleared.
        currentFragment?.let { fragment ->
            activity.supportFragmentManager.beginTransaction().also { transaction ->
                transaction.remove(fragment)
            }.commit()
        }
        // Runs the commit at once, so the fragment is gone before the reference is dropped.
        activity.supportFragmentManager.also { fragmentManager ->
            fragmentManager.executePendingTransactions()
        }
        currentFragment = null
    }

    private fun clearBackStack(event: Boolean) {
        // Only a true event clears; false is ignored.
        if (!event) return
        activity.supportFragmentManager.also { fragmentManager ->
            fragmentManager.popBackStack()
            if (backStack.isNotEmpty()) backStack.pop()
            currentFragment = null
        }
    }

    /**
     * Adds the fragment over android.R.id.content, covering the whole activity content instead of
     * replacing it. It records the fragment as current and pushes it onto backStack. The
     * executePendingTransactions call makes the fragment attached by the time this returns.
     */
    private fun showFragment(fragmentModel: FragmentModel) {
        currentFragment = fragmentModel.fragment
        activity.supportFragmentManager.also { fragmentManager ->
            fragmentManager.beginTransaction().also { transaction ->
                fragmentModel.handleBackPress = HandleBackPressCallback(fragmentModel)
                backStack.add(fragmentModel)
                transaction.add(
                    android.R.id.content,
                    fragmentModel.fragment,
                    fragmentModel.tag
                )
                transaction.addToBackStack(null)
            }.commit()
            fragmentManager.executePendingTransactions()
        }
    }

    private fun toggleProgressDialog(event: Event<Boolean>) {
        // Shows the spinner only when contentIfNotHandled yields true. Any other result, including
        // false or null, hides it.
        if (event.contentIfNotHandled == true) ViewUtils.showProgressDialog(activity)
        else ViewUtils.hideProgressDialog()
    }

    private fun dismissQuickPaySheet(event: Boolean) {
        quickPayBottomSheet?.dismiss()
    }

    /**
     * The pair is (layout id, optional manager). For example, the close handler posts
     * (R.layout.payu_cancel_payment_confirmation, null), which takes the one-argument newInstance.
     */
    private fun showBottomSheet(sheetInfo: Pair<Int, BottomSheetManager?>) {
        isCancelConfirmationShown = true
        val bottomSheetManager = sheetInfo.second
        val layoutId = sheetInfo.first
        val sheet = if (bottomSheetManager == null) null
                    else RoundedCornerBottomSheet.newInstance(layoutId, bottomSheetManager)
        cancelConfirmationSheet = sheet ?: RoundedCornerBottomSheet.newInstance(layoutId)
        // Registers this controller so the confirmation sheet's inflation comes back to
        // getInflatedView, with the flag already set.
        cancelConfirmationSheet?.setListener(this)
        cancelConfirmationSheet?.show(activity.supportFragmentManager, "bottomSheetFragment")
    }

    private fun dismissCancelConfirmation(event: Boolean) {
        cancelConfirmationSheet?.dismiss()
    }

    /**
     * Clears any selected offer so the full checkout opens without one, and closes the quick-pay
     * sheet first.
     */
    private fun openCheckoutFromOffer(event: Event<Boolean>) {
        quickPayBottomSheet?.dismiss()
        InternalConfig.selectedOfferInfo = null
        val intent = Intent(activity, CheckoutActivity::class.java)
        activity.startActivityForResult(intent, 102)
    }
}
