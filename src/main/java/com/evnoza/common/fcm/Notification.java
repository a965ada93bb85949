/*
 * Holds one push message's fields as plain strings, each with a getter and a setter, so a received
 * message can be stored and later rebuilt unchanged. Nothing here checks or converts a value.
 * Every field starts null and stays null until its setter runs, so code that routes on apiCall,
 * type, catId, productId or pilId must handle a null from any getter.
 */
package com.evnoza.common.fcm;

/**
 * A push message, as received, stored by NotificationDataSource and passed between screens as
 * JSON. apiCall ("GetProductList" or "GetProductDetail") with type (B, C, S) and catId, or
 * productId and pilId, say which screen it opens.
 */
public class Notification {
    /**
     * The identifier is kept as text, and this class enforces no uniqueness.
     */
    private String id;
    private String action;
    private String title;
    private String message;
    private String message1;
    private String promoCode;
    private String image;
    private String apiCall;
    private String productId;
    private String pilId;
    /**
     * type goes with catId, and productId with pilId. Nothing here checks that a pair is complete,
     * so either half may be null while the other is set.
     */
    private String type;
    private String catId;
    /**
     * Kept as raw text, so no date format is imposed or checked when it is set.
     */
    private String timeStamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage1() {
        return message1;
    }

    public void setMessage1(String message1) {
        this.message1 = message1;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getApiCall() {
        return apiCall;
    }

    public void setApiCall(String apiCall) {
        this.apiCall = apiCall;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPilId() {
        return pilId;
    }

    public void setPilId(String pilId) {
        this.pilId = pilId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
