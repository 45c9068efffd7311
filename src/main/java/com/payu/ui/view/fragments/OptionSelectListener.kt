/*
 * Performs the same suffix swap on a given WalletViewModel: abc@def with @ghi sets vpaText to
 * abc@ghi; abc without '@' gives abc@ghi, and no VPA gives @ghi.
 */
package com.payu.ui.view.fragments

import com.payu.ui.viewmodel.WalletViewModel

class OptionSelectListener(private val viewModel: WalletViewModel) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        viewModel.vpaText.value =
            viewModel.vpa.orEmpty().substringBefore('@') + p1
    }
}
