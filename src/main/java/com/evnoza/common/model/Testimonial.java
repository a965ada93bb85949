package com.evnoza.common.model;

/**
 * A testimonial or feedback text with the name of the user who wrote it.
 */
public class Testimonial {
    private String userId;
    private String userName;
    private String feedback;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
