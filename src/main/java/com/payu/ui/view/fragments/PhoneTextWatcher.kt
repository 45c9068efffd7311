package com.payu.ui.view.fragments

import android.text.Editable
import android.text.TextWatcher

/** Hands each new text of WalletFragment's phone / VPA field to its view model, once per change. */
class PhoneTextWatcher(private val owner: WalletFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: ""
        if (text != owner.inputValue) {
            owner.inputValue = text
            owner.walletViewModel?.updatePhone(text, false)
        }
    }
}
