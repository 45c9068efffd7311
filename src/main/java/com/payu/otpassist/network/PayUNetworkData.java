package com.payu.otpassist.network;

/**
 * One request: a form body posted to url. type names the request and comes back with its answer;
 * requestType is the HTTP method.
 */
public class PayUNetworkData {
    private String request;
    private String type;
    private String requestType = "POST";
    private String url;
    private String cookiesList;

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCookiesList() {
        return cookiesList;
    }

    public void setCookiesList(String cookiesList) {
        this.cookiesList = cookiesList;
    }
}
