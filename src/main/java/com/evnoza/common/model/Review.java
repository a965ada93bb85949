package com.evnoza.common.model;

/**
 * A product review. action ("ADD", "EDIT") tells the Review call what to do; helpful carries the
 * vote ("Y"/"N") in a request and the helpful count in an answer; like and dislike are the vote
 * counts the review sorts read. rating may be fractional (an average); the form sets whole stars.
 */
public class Review {
    private String id;
    private String productId;
    private String userId;
    private String userName;
    private String action;
    private String title;
    private String review;
    private Double rating;
    private String date;
    private String recommended;
    private String location;
    private String helpful;
    private Long like;
    private Long dislike;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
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

    public String getReview() {
        return review;
    }

    public void setReview(String review) {
        this.review = review;
    }

    public Double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getDate() {
        return date;
    }

    public void setRecommended(String recommended) {
        this.recommended = recommended;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getHelpful() {
        return helpful;
    }

    public void setHelpful(String helpful) {
        this.helpful = helpful;
    }

    public Long getLike() {
        return like;
    }

    public Long getDislike() {
        return dislike;
    }
}
