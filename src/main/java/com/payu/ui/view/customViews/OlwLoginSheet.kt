/*
 * The login of a phone-linked wallet (OLW) when no vault user is stored: the phone sheet takes the
 * wallet's number, and verifying it fetches the wallet's balance for that number. A number with no
 * wallet account shows the sheet's error.
 */
package com.payu.ui.view.customViews

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.OlwPaymentOption
import com.payu.ui.R
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.model.utils.Utils
import com.payu.ui.viewmodel.BalanceCallback
import com.payu.ui.viewmodel.PaymentViewModel

object OlwLoginSheet {
    const val TAG = "OlwLogin"

    fun show(activity: FragmentActivity, viewModel: PaymentViewModel, option: OlwPaymentOption) {
        val sheet = PhoneAndUpiSheet(activity.supportFragmentManager, TAG)
        sheet.title = option.bankName
        sheet.paymentOption = option
        sheet.verificationListener = object : BottomSheetVerificationListener {
            override fun onClick(view: View, listener: VerificationResultListener) {
                val phone = sheet.inputField.text.toString()
                val bankCode = Utils.getBankCodeFromMap(option.otherParams ?: hashMapOf<String, Any>())
                SdkUiInitializer.apiLayer?.fetchBalanceForOlw(option, phone, bankCode, BaseApiLayer.OnFetchBalanceListener { balance ->
                    activity.runOnUiThread {
                        BalanceCallback(viewModel, activity).onBalanceFetched(balance)
                        if (balance != null) sheet.registeredPhone = phone
                        listener.onResult(VerificationResult(balance != null, activity.getString(R.string.payu_olw_no_account), ""))
                    }
                })
            }
        }
        sheet.createSheet(true).show()
    }
}
