package com.payu.ui.view.fragments.handlers

import android.content.Context
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.payu.ui.view.fragments.CardFormListener
import com.payu.ui.viewmodel.CardViewModelImpl

/** The PAN field of the card-EMI step: its watcher reports each change here, the view model's verdict comes back as the error line. */
class PanInputHandler(private val viewModel: CardViewModelImpl?) : CardFormListener {
    var panNumberInput: EditText? = null
    var panNumberField: EditText? = null
    var panNumberLabel: TextView? = null
    var panTextWatcher: TextWatcher? = null
    var panErrorView: TextView? = null

    override fun onInputChanged(viewId: Int, text: String) {
        viewModel?.onPanChanged(text)
    }

    /** The context must be a LifecycleOwner. */
    fun observe(context: Context) {
        viewModel?.panError?.observe(context as LifecycleOwner) { error ->
            panErrorView?.text = error
            panErrorView?.visibility = if (error == null) View.GONE else View.VISIBLE
        }
    }
}
