package com.payu.custombrowser;

import androidx.fragment.app.DialogFragment;

/**
 * The chooser of UPI apps that the custom browser hands to the merchant once a VPA is entered.
 */
public class PackageListDialogFragment extends DialogFragment {
}
