package com.payu.base.models;

/** A card: its (masked) number and what its BIN says about it. */
public class CardOption extends PaymentOption {
    private String cardNumber;
    private CardBinInfo cardBinInfo;
    /** What the card form entered: expiry month ("12"), year ("2030"), CVV, and the PAN some EMI steps ask for. */
    private String expiryMonth;
    private String expiryYear;
    private String cvv;
    private String panNumber;

    public String getCardNumber() { return cardNumber; }
    public void setCardNumber(String cardNumber) { this.cardNumber = cardNumber; }
    public CardBinInfo getCardBinInfo() { return cardBinInfo; }
    public void setCardBinInfo(CardBinInfo cardBinInfo) { this.cardBinInfo = cardBinInfo; }
    public String getExpiryMonth() { return expiryMonth; }
    public void setExpiryMonth(String expiryMonth) { this.expiryMonth = expiryMonth; }
    public String getExpiryYear() { return expiryYear; }
    public void setExpiryYear(String expiryYear) { this.expiryYear = expiryYear; }
    public String getCvv() { return cvv; }
    public void setCvv(String cvv) { this.cvv = cvv; }
    public String getPanNumber() { return panNumber; }
    public void setPanNumber(String panNumber) { this.panNumber = panNumber; }
}
