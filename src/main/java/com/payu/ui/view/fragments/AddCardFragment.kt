package com.payu.ui.view.fragments

import androidx.fragment.app.Fragment

/**
 * The card-entry screen for a new card, opened from the saved-cards screen with "initiated_from"
 * (the "Cards" or "Sodexo" flow). Its form is not part of this screen's work yet.
 */
class AddCardFragment : Fragment()
