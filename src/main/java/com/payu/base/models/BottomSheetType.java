package com.payu.base.models;

/** What a phone / UPI bottom sheet is opened for. */
public enum BottomSheetType {
    PAY_WITH_PHONE, PAY_WITH_PHONE_ENTITY, REWARDS_CONSENT
}
