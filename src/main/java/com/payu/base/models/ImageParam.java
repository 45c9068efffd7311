package com.payu.base.models;

/** A request for a payment option's logo: the option, whether it is a card, the placeholder. */
public class ImageParam {
    private final PaymentOption paymentOption;
    private final boolean isCardNetwork;
    private final int defaultDrawable;

    public ImageParam(PaymentOption paymentOption, boolean isCardNetwork, int defaultDrawable) {
        this.paymentOption = paymentOption;
        this.isCardNetwork = isCardNetwork;
        this.defaultDrawable = defaultDrawable;
    }

    public PaymentOption getPaymentOption() { return paymentOption; }
    public boolean isCardNetwork() { return isCardNetwork; }
    public int getDefaultDrawable() { return defaultDrawable; }
}
