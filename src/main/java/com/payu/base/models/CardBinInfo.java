package com.payu.base.models;

import java.io.Serializable;

/** What a card's BIN tells: its type (credit, debit) and its network. */
public class CardBinInfo implements Serializable {
    private CardType cardType;
    private CardScheme cardScheme;
    /** A flat GST the issuer charges on an EMI, when it has one. */
    private Double gstFlatValue;

    public CardType getCardType() { return cardType; }
    public void setCardType(CardType cardType) { this.cardType = cardType; }
    public CardScheme getCardScheme() { return cardScheme; }
    public void setCardScheme(CardScheme cardScheme) { this.cardScheme = cardScheme; }
    public Double getGstFlatValue() { return gstFlatValue; }
    public void setGstFlatValue(Double gstFlatValue) { this.gstFlatValue = gstFlatValue; }
}
