package com.payu.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.InternalConfig;
import com.payu.ui.model.managers.CFManager;
import com.payu.base.models.PaymentOption;
import com.payu.ui.model.widgets.RoundedCornerBottomSheet;
import com.payu.ui.view.customViews.QuickPayBottomSheetController;
import com.payu.ui.view.activities.CheckoutActivity;
import com.payu.ui.viewmodel.CheckoutViewModel;

import java.util.ArrayList;

/**
 * Where the checkout's caller hands in its BaseApiLayer; every screen reads it from here.
 */
public class SdkUiInitializer {
    public static BaseApiLayer apiLayer;
    public static CheckoutProListener checkoutProListener;

    public static BaseApiLayer getApiLayer() { return apiLayer; }

    /** Starts a new checkout for the api layer's payment. */
    public static void startCheckout(Context context, BaseApiLayer baseApiLayer) {
        apiLayer = baseApiLayer;
        InternalConfig.reset();
        CFManager.reset();
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static CheckoutProListener getCheckoutProListener() { return checkoutProListener; }

    /**
     * Starts a quick-pay checkout on the caller's activity: a sheet of the user's saved options. A
     * row pays with its option; "see all" opens the full checkout (CheckoutActivity); leaving it
     * (after a confirmation) cancels the payment and tells listener.
     */
    public static QuickPayBottomSheetController startQuickPay(FragmentActivity activity, BaseApiLayer baseApiLayer,
                                                              ArrayList<PaymentOption> savedOptions, CheckoutProListener listener) {
        apiLayer = baseApiLayer;
        checkoutProListener = listener;
        InternalConfig.reset();
        InternalConfig.isQuickPayBottomSheetEnabled = true;
        QuickPayBottomSheetController controller = new QuickPayBottomSheetController(activity, savedOptions);
        // Each quick pay gets its own state, so events of an earlier one on this activity are not replayed.
        CheckoutViewModel viewModel = new CheckoutViewModel();
        controller.setViewModel(viewModel);
        // A step the payment asks for (e.g. a saved bank's card EMI) shows its screen over the caller's activity.
        baseApiLayer.setPaymentStepListener(viewModel::showPaymentStep);
        RoundedCornerBottomSheet sheet = RoundedCornerBottomSheet.newInstance(R.layout.layout_quick_pay_bottom_sheet);
        sheet.setListener(controller);
        controller.setQuickPayBottomSheet(sheet);
        controller.observeViewModel();
        sheet.show(activity.getSupportFragmentManager(), "quickPayBottomSheet");
        return controller;
    }
}
