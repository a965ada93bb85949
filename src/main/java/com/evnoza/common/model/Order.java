/*
 * Carries one cart or order: identity and contact fields, the payment choice, money amounts as
 * boxed Doubles, a coupon, two addresses and two lists of SubOrder lines. Every getter returns the
 * stored reference itself, so changing a returned Coupon, Address or list also changes this order.
 * None of the amounts is computed here. Each field holds only what a caller or the incoming data
 * set, and any of them may be null.
 */
package com.evnoza.common.model;

import java.util.List;

/**
 * The cart and a placed order: its lines (subOrders), the wish list, addresses, coupon and the
 * amounts. status carries the server's answer text.
 */
public class Order {
    private String orderId;
    private String userId;
    private String email;
    private String phone;
    /**
     * Kept as text, so no date format is applied or checked here.
     */
    private String date;
    /**
     * orderState and status have only getters, so they hold values filled in without this class's
     * setters, and the app cannot change them through this class.
     */
    private String orderState;
    private String status;
    private String paymentMode;
    private String paymentId;
    /**
     * Only a setter exists, so the source is written but never read back through this class.
     */
    private String source;
    /**
     * orderAmount, netPayable, totalPayable, savedAmount and the charge fields are independent,
     * and setting one never updates another. A caller that changes the lines, coupon or delivery
     * mode must recompute and set each total itself.
     */
    private Double orderAmount;
    private Double netPayable;
    private Double totalPayable;
    private Double savedAmount;
    private Double shippingCharges;
    private String sdDeliveryMode;
    private Double sdDeliveryCharges;
    /**
     * creditPoint and walletAmount are boxed too, so reading either into a double while it is
     * unset throws a NullPointerException.
     */
    private Double creditPoint;
    private Double walletAmount;
    private Coupon coupon;
    private Address billingAddress;
    private Address shippingAddress;
    private List<SubOrder> subOrders;
    /**
     * The wish list has a getter but no setter, so it holds only a list filled in from outside;
     * otherwise it is null.
     */
    private List<SubOrder> wishList;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOrderState() {
        return orderState;
    }

    public String getStatus() {
        return status;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public Double getNetPayable() {
        return netPayable;
    }

    public void setNetPayable(Double netPayable) {
        this.netPayable = netPayable;
    }

    public Double getTotalPayable() {
        return totalPayable;
    }

    public void setTotalPayable(Double totalPayable) {
        this.totalPayable = totalPayable;
    }

    public Double getSavedAmount() {
        return savedAmount;
    }

    public void setSavedAmount(Double savedAmount) {
        this.savedAmount = savedAmount;
    }

    public Double getShippingCharges() {
        return shippingCharges;
    }

    public void setShippingCharges(Double shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public String getSdDeliveryMode() {
        return sdDeliveryMode;
    }

    public void setSdDeliveryMode(String sdDeliveryMode) {
        this.sdDeliveryMode = sdDeliveryMode;
    }

    public Double getSdDeliveryCharges() {
        return sdDeliveryCharges;
    }

    public void setSdDeliveryCharges(Double sdDeliveryCharges) {
        this.sdDeliveryCharges = sdDeliveryCharges;
    }

    public Double getCreditPoint() {
        return creditPoint;
    }

    public void setCreditPoint(Double creditPoint) {
        this.creditPoint = creditPoint;
    }

    public Double getWalletAmount() {
        return walletAmount;
    }

    public void setWalletAmount(Double walletAmount) {
        this.walletAmount = walletAmount;
    }

    public Coupon getCoupon() {
        return coupon;
    }

    public void setCoupon(Coupon coupon) {
        this.coupon = coupon;
    }

    public Address getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(Address billingAddress) {
        this.billingAddress = billingAddress;
    }

    public Address getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public List<SubOrder> getSubOrders() {
        return subOrders;
    }

    public void setSubOrders(List<SubOrder> subOrders) {
        this.subOrders = subOrders;
    }

    public List<SubOrder> getWishList() {
        return wishList;
    }
}
