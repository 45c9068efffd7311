package com.payu.base.models;

/** The step a payment flow is at, which tells the payment core what the next screen collects. */
public enum PaymentState {
    VpaAndMobileEligibility, VPAEligibility, MobileEligibility
}
