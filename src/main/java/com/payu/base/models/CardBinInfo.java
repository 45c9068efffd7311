package com.payu.base.models;

import java.io.Serializable;

/** What a card's BIN tells: its type (credit, debit). */
public class CardBinInfo implements Serializable {
    private CardType cardType;

    public CardType getCardType() { return cardType; }
    public void setCardType(CardType cardType) { this.cardType = cardType; }
}
