/*
 * A mutable holder filled through setters. fragment, tag and handleBackPress start null.
 * addToBackStack starts true, so a screen goes on the back stack unless the sender turns it off.
 */
package com.payu.ui.model.models;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;

/** A screen the view model asks the host activity to show, with its tag. */
public class FragmentModel {
    private Fragment fragment;
    private String tag;
    /**
     * Default true: setAddToBackStack(false) is needed to keep a screen off the back stack.
     */
    private boolean addToBackStack = true;
    private OnBackPressedCallback handleBackPress;

    public Fragment getFragment() { return fragment; }
    public void setFragment(Fragment fragment) { this.fragment = fragment; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public boolean getAddToBackStack() { return addToBackStack; }
    public void setAddToBackStack(boolean addToBackStack) { this.addToBackStack = addToBackStack; }
    public OnBackPressedCallback getHandleBackPress() { return handleBackPress; }
    public void setHandleBackPress(OnBackPressedCallback handleBackPress) { this.handleBackPress = handleBackPress; }
}
