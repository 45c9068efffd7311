package com.payu.base.models;

import java.util.ArrayList;

/** A merchant's note shown on the screens of the payment types it names. */
public class CustomNote {
    private String customNote;
    private ArrayList<PaymentType> customNoteCategory;

    public CustomNote(String customNote, ArrayList<PaymentType> customNoteCategory) {
        this.customNote = customNote;
        this.customNoteCategory = customNoteCategory;
    }

    public String getCustomNote() { return customNote; }
    public ArrayList<PaymentType> getCustomNoteCategory() { return customNoteCategory; }
}
