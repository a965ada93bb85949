package com.evnoza.common.model;

/**
 * The envelope of every backend call. The app fills apiName and request (the JSON of the call's
 * model); HttpInvoker adds the user, app and device details. The reply carries status,
 * statusCode and response (itself a JSON string).
 */
public class Common {
    private String apiName;
    private String request;
    private String response;
    private String status;
    private String statusCode;
    private String userId;
    private String orgId;
    private String country;
    private String currency;
    private String language;
    private String deviceId;
    private String source;
    private String appVersion;
    private String timeStamp;

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
