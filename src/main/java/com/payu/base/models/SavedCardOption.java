package com.payu.base.models;

/** A card saved in the vault, paid with by its token. */
public class SavedCardOption extends CardOption {
    private String cardToken;

    public String getCardToken() { return cardToken; }
    public void setCardToken(String cardToken) { this.cardToken = cardToken; }
}
