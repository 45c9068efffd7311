package com.payu.ui.view.fragments

/** Told of every change a card form's text watcher makes: the field's id and its text as shown. */
interface CardFormListener {
    fun onInputChanged(viewId: Int, text: String)
}
