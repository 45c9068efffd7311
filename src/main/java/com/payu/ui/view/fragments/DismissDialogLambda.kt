/*
 * Dismisses the dialog held in the shared reference, allowing state loss; a null element or dialog
 * makes it a no-op.
 */
package com.payu.ui.view.fragments

import com.payu.ui.view.customViews.SheetPresenter
import kotlin.jvm.internal.Ref

class DismissDialogLambda(private val dialogRef: Ref.ObjectRef<SheetPresenter?>) : () -> Unit {
    override fun invoke() {
        dialogRef.element?.dialog?.dismissAllowingStateLoss()
    }
}
