/*
 * Performs the same suffix swap on a given WalletViewModel: abc@def with @ghi sets vpaText to
 * abc@ghi.
 */
package com.payu.ui.view.fragments

import com.payu.ui.viewmodel.WalletViewModel

class OptionSelectListener(private val viewModel: WalletViewModel) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        viewModel.vpaText.value =
            viewModel.vpa?.let { it.subSequence(0, it.indexOf('@')) }.toString() + p1
    }
}
