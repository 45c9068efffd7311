package com.payu.base.models;

/** The card network a card's BIN belongs to. */
public enum CardScheme {
    VISA, MAST, AMEX, RUPAY, MAES, DINR, JCB
}
