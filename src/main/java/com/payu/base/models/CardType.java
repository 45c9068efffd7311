package com.payu.base.models;

/** Credit or debit card, with the name shown to the user. */
public enum CardType {
    CC("CREDIT"), DC("DEBIT");

    private final String typeName;

    CardType(String typeName) { this.typeName = typeName; }

    public String getTypeName() { return typeName; }
}
