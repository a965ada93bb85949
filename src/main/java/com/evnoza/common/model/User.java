/*
 * Holds a user's account data as a plain bean for the calls named below and for local storage. It
 * has no logic beyond getters and setters. Fields that have only a setter, such as the passwords,
 * phone and social flags, are written into requests. The status field, which has only a getter, is
 * read back from replies.
 */
package com.evnoza.common.model;

/**
 * The signed-in user, as stored by PreferenceUtil and sent to Login, SignUp, ForgotPassword,
 * UpdateProfile and ChangePassword. status carries the server's answer text.
 */
public class User {
    private String id;
    private String email;
    /**
     * password and newPassword have setters but no getters, so app code can put them into a
     * request but cannot read them back from this object.
     */
    private String password;
    private String newPassword;
    private String firstName;
    private String lastName;
    private String mobile;
    /**
     * phone is write-only here, while mobile has both a getter and a setter.
     */
    private String phone;
    private String gender;
    /**
     * dob is free text; this class applies no date format or check.
     */
    private String dob;
    private String jobProfile;
    private String relationshipStatus;
    private String photo;
    /**
     * social is a primitive boolean, so it is false unless set or present as true in the JSON.
     */
    private boolean social;
    private String socialSource;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getJobProfile() {
        return jobProfile;
    }

    public void setJobProfile(String jobProfile) {
        this.jobProfile = jobProfile;
    }

    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    public void setRelationshipStatus(String relationshipStatus) {
        this.relationshipStatus = relationshipStatus;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSocial(boolean social) {
        this.social = social;
    }

    public void setSocialSource(String socialSource) {
        this.socialSource = socialSource;
    }

    public String getStatus() {
        return status;
    }
}
