package com.payu.base.models;

/** A failed server call, with the message to show. */
public class ErrorResponse {
    private String errorMessage;

    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) { this.errorMessage = errorMessage; }
}
