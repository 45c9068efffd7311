/*
 * Keeps the wallet VPA's text before '@' and appends the chosen suffix, so abc@def with @ghi sets
 * vpaText to abc@ghi.
 */
package com.payu.ui.view.fragments

class VpaSuffixLambda(private val owner: WalletFragment) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        owner.walletViewModel?.run {
            vpaText.value =
                vpa?.let { it.subSequence(0, it.indexOf('@')) }.toString() + p1
        }
    }
}
