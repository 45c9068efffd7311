package com.payu.otpassist.models;

/** What the caller gets to decide a fallback on: an issuer page and its post data, or an ACS template. */
public class PayUAcsRequest {
    private String issuerUrl;
    private String issuerPostData;
    private String acsTemplate;

    public String getIssuerUrl() {
        return issuerUrl;
    }

    public void setIssuerUrl(String issuerUrl) {
        this.issuerUrl = issuerUrl;
    }

    public String getIssuerPostData() {
        return issuerPostData;
    }

    public void setIssuerPostData(String issuerPostData) {
        this.issuerPostData = issuerPostData;
    }

    public String getAcsTemplate() {
        return acsTemplate;
    }

    public void setAcsTemplate(String acsTemplate) {
        this.acsTemplate = acsTemplate;
    }
}
