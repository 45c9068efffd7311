/*
 * Builds the sheet from a layout id kept in its arguments and forwards its lifecycle to an
 * optional listener, which the second factory takes from a BottomSheetManager. The listener is a
 * plain field, so it does not survive recreation, and onCreate closes a recreated sheet for that
 * reason. In order, the listener hears attach, then the inflated view, then a cancel if one
 * happens, then detach.
 */
package com.payu.ui.model.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.payu.ui.model.managers.BottomSheetManager;

/**
 * A bottom sheet that shows one layout and hands its views to a listener, which fills them and
 * handles their clicks. The listener also hears when the sheet attaches, detaches and is closed.
 */
public class RoundedCornerBottomSheet extends BottomSheetDialogFragment {
    private static final String LAYOUT_ID = "layout_id";
    /**
     * Held only by the instance, not in the arguments, so it is null after the system recreates
     * the sheet.
     */
    private OnBottomSheetListener listener;

    public interface OnBottomSheetListener {
        void getInflatedView(View view, RoundedCornerBottomSheet bottomSheet);

        void bottomSheetAttach();

        void bottomSheetDetach();

        void handleBottomSheetClose();
    }

    public static RoundedCornerBottomSheet newInstance(int layoutId) {
        RoundedCornerBottomSheet sheet = new RoundedCornerBottomSheet();
        Bundle args = new Bundle();
        // The layout id lives in the arguments, which survive recreation; onCreateView reads it
        // back.
        args.putInt(LAYOUT_ID, layoutId);
        sheet.setArguments(args);
        return sheet;
    }

    public static RoundedCornerBottomSheet newInstance(int layoutId, BottomSheetManager manager) {
        RoundedCornerBottomSheet sheet = newInstance(layoutId);
        sheet.setListener(manager);
        return sheet;
    }

    public OnBottomSheetListener getListener() { return listener; }

    public void setListener(OnBottomSheetListener listener) { this.listener = listener; }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Fires before onCreate, while no view exists yet.
        if (listener != null) listener.bottomSheetAttach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A sheet recreated (after a configuration change) has lost its listener: close it.
        if (savedInstanceState != null && listener == null) dismissAllowingStateLoss();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // requireArguments throws for a sheet built without newInstance.
        return inflater.inflate(requireArguments().getInt(LAYOUT_ID), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (listener != null) listener.getInflatedView(view, this);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Only a cancel, such as back or a touch outside, reaches handleBottomSheetClose; a
        // dismiss made from code does not call it.
        if (listener != null) listener.handleBottomSheetClose();
    }

    @Override
    public void onDetach() {
        // The listener hears this before super runs, while the sheet is still attached.
        if (listener != null) listener.bottomSheetDetach();
        super.onDetach();
    }
}
