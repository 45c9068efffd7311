/*
 * Holds one server answer as plain mutable fields: the payment options it concerns, plus a success
 * message and an error message.
 */
package com.payu.base.models;

import java.util.ArrayList;

/** A server answer about payment options: the options it concerns and its messages. */
public class ApiResponse {
    private ArrayList<PaymentOption> paymentOptionList;
    private String errorMessage;
    /**
     * Defaults to an empty string, while errorMessage and the option list default to null, so
     * callers must null-check those two.
     */
    private String successMessage = "";

    public ArrayList<PaymentOption> getPaymentOptionList() { return paymentOptionList; }
    public void setPaymentOptionList(ArrayList<PaymentOption> paymentOptionList) { this.paymentOptionList = paymentOptionList; }
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
    public String getSuccessMessage() { return successMessage; }
    public void setSuccessMessage(String successMessage) { this.successMessage = successMessage; }
}
