/*
 * Keeps the wallet VPA's text before '@' and appends the chosen suffix, so abc@def with @ghi sets
 * vpaText to abc@ghi; abc without '@' gives abc@ghi, and no VPA gives @ghi.
 */
package com.payu.ui.view.fragments

class VpaSuffixLambda(private val owner: WalletFragment) : Function1<String, Unit> {
    override fun invoke(suffix: String) {
        owner.walletViewModel?.run {
            vpaText.value =
                vpa.orEmpty().substringBefore('@') + suffix
        }
    }
}
