/*
 * Holds one address as strings plus a boolean selection flag. The setters store values as given
 * and the getters return them unchanged. userId, action, isBilling and isShipping have only
 * setters, and address3 has only a getter, so this class gives one-way access to those five
 * fields. Any value that is never supplied stays null.
 */
package com.evnoza.common.model;

/**
 * A stored address. action ("add", "edit", "delete") tells AddAddress what to do; selected marks
 * the address chosen on the choose-address list.
 */
public class Address {
    private String id;
    private String userId;
    /**
     * Any text is accepted here, so a value other than the three the class comment names is stored
     * just the same.
     */
    private String action;
    private String firstName;
    private String lastName;
    private String address1;
    private String address2;
    private String address3;
    private String city;
    private String state;
    private String zipcode;
    private String country;
    private String mobile;
    private String phone;
    /**
     * isBilling and isShipping are kept as strings rather than booleans, so any text is accepted
     * and none is interpreted here.
     */
    private String isBilling;
    private String isShipping;
    /**
     * A primitive, so it defaults to false and is never null, unlike the string fields. Setting it
     * on one address does not clear it on the others. A list that should have a single chosen
     * address must reset the rest itself.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setAction(String action) {
        this.action = action;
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

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * address3 has no setter, so it holds a value only when one is filled in without going through
     * this class's setters; otherwise it is null.
     */
    public String getAddress3() {
        return address3;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIsBilling(String isBilling) {
        this.isBilling = isBilling;
    }

    public void setIsShipping(String isShipping) {
        this.isShipping = isShipping;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
