/*
 * Signing in to the vault from the first screen's unlock tile or "change number": the phone sheet
 * takes the number, and verifying it signs the user in through the api layer, so the saved options
 * and the session's time left show. A number the vault does not know shows the sheet's error.
 */
package com.payu.ui.view.customViews

import android.view.View
import androidx.fragment.app.Fragment
import com.payu.ui.R
import com.payu.ui.model.listeners.BottomSheetVerificationListener
import com.payu.ui.model.listeners.VerificationResultListener
import com.payu.ui.model.models.VerificationResult
import com.payu.ui.viewmodel.PaymentViewModel

object VaultLoginSheet {
    const val TAG = "VaultLogin"

    fun show(fragment: Fragment, viewModel: PaymentViewModel) {
        val sheet = PhoneAndUpiSheet(fragment.childFragmentManager, TAG)
        sheet.title = fragment.getString(R.string.payu_unlock_saved_options)
        val error = fragment.getString(R.string.payu_gv_no_account)
        sheet.verificationListener = object : BottomSheetVerificationListener {
            override fun onClick(view: View, listener: VerificationResultListener) {
                val phone = sheet.inputField.text.toString()
                viewModel.loginGlobalVault(phone) { loggedIn ->
                    if (loggedIn) sheet.registeredPhone = phone
                    listener.onResult(VerificationResult(loggedIn, error, ""))
                }
            }
        }
        sheet.createSheet(true).show()
    }
}
