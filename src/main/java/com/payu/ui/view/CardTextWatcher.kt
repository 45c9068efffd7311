/*
 * Groups what is typed into a card field: every (blockLength - 1) characters the separator is
 * put in, e.g. block 5 with ' ' gives "4111 1111 1111 1111", block 3 with '/' gives "12/30". A
 * separator of Character.MIN_VALUE leaves the text as typed. Each change is reported to the
 * listener with the field's id and the text as shown.
 */
package com.payu.ui.view

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.payu.ui.view.fragments.CardFormListener

/** The PAN field's watcher is the same watcher. */
typealias FormattingTextWatcher = CardTextWatcher

class CardTextWatcher(
    private val editText: EditText,
    private val blockLength: Int,
    private val separator: Char,
    private val listener: CardFormListener?
) : TextWatcher {
    private var isFormatting = false

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (isFormatting || s == null) return
        if (separator != Character.MIN_VALUE && blockLength > 1) {
            val raw = s.toString().filter { it != separator }
            val formatted = StringBuilder()
            raw.forEachIndexed { i, c ->
                if (i > 0 && i % (blockLength - 1) == 0) formatted.append(separator)
                formatted.append(c)
            }
            if (formatted.toString() != s.toString()) {
                isFormatting = true
                s.replace(0, s.length, formatted)
                editText.setSelection(s.length)
                isFormatting = false
            }
        }
        listener?.onInputChanged(editText.id, s.toString())
    }
}
