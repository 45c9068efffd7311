package com.payu.ui.view.fragments

import android.view.ViewTreeObserver

/**
 * Set on the saved-cards container: once it has been laid out, the screen runs its sizing step
 * (which then removes this listener).
 */
class SavedCardsLayoutListener(private val fragment: SavedCardsFragment) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (fragment.view != null) fragment.observeCardsLaidOut()
    }
}
