/*
 * Holds the place of WalletFragment (WalletFragment.kt, still on the exclude list) so that
 * NetBankingFragment's UPI-collect entry compiles and opens a screen with its "paymentModel"
 * argument. Delete this file when the wallet work brings WalletFragment.kt into the build.
 */
package com.payu.ui.view.fragments

import androidx.fragment.app.Fragment

class WalletFragment : Fragment()
