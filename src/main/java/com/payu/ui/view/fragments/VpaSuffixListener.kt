/*
 * Performs the same suffix swap as VpaSuffixLambda on a given WalletViewModel: abc@def with @ghi
 * sets vpaText to abc@ghi; abc without '@' gives abc@ghi, and no VPA gives @ghi.
 */
package com.payu.ui.view.fragments

import com.payu.ui.viewmodel.WalletViewModel

class VpaSuffixListener(private val viewModel: WalletViewModel) : Function1<String, Unit> {
    override fun invoke(suffix: String) {
        viewModel.vpaText.value =
            viewModel.vpa.orEmpty().substringBefore('@') + suffix
    }
}
