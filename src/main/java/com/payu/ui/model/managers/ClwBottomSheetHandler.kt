/*
 * The load-and-pay sheet of a meal card (layout load_and_pay_bottom_sheet): it shows the card's
 * balance and the amount to pay, takes the amount to load (the amount to pay at first) and hands
 * a valid positive amount to the listener.
 */
package com.payu.ui.model.managers

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.payu.ui.R
import com.payu.ui.model.widgets.RoundedCornerBottomSheet

class ClwBottomSheetHandler(
    private val context: Context?,
    private val listener: (Double) -> Unit,
    private val bankName: String?,
    private val balance: String,
    private val amount: String,
) : BottomSheetManager() {

    override fun getInflatedView(view: View, bottomSheet: RoundedCornerBottomSheet) {
        val ctx = context ?: view.context
        view.findViewById<TextView>(R.id.tvClwTitle).text = ctx.getString(R.string.payu_load_and_pay_title, bankName ?: "")
        view.findViewById<TextView>(R.id.tvClwBalance).text = ctx.getString(R.string.payu_clw_balance, balance)
        view.findViewById<TextView>(R.id.tvClwAmount).text = ctx.getString(R.string.payu_clw_amount_due, amount)
        val loadAmount = view.findViewById<EditText>(R.id.etClwLoadAmount)
        loadAmount.setText(amount)
        view.findViewById<Button>(R.id.btnClwLoadAndPay).setOnClickListener {
            val value = loadAmount.text.toString().toDoubleOrNull()
            if (value != null && value > 0) {
                listener(value)
                bottomSheet.dismissAllowingStateLoss()
            } else {
                loadAmount.error = ctx.getString(R.string.payu_enter_valid_amount)
            }
        }
    }
}
