/*
 * Dismisses the dialog of the sheet that currentSheet returns when invoked, allowing state loss; a
 * null sheet or dialog makes it a no-op.
 */
package com.payu.ui.view.fragments

import com.payu.ui.view.customViews.SheetPresenter

class DismissDialogLambda(private val currentSheet: () -> SheetPresenter?) : () -> Unit {
    override fun invoke() {
        currentSheet()?.dialog?.dismissAllowingStateLoss()
    }
}
