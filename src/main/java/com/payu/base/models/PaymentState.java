package com.payu.base.models;

/** The step a payment flow starts at: which details the next screen asks for or checks. */
public enum PaymentState {
    VpaAndMobileEligibility, VPAEligibility, MobileEligibility,
    CARD_THREE_DS1, CARD_PAN_V1, CARD_NUMBER_VAULT_MOBILE_V1, CARD_PAN_V2, CARD_PAN_THREE_DS1_V1
}
