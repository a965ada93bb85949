package com.evnoza.common.model;

/**
 * RedeemCoupon: the request carries userId, orderAmount, source and code; the answer the coupon's
 * id, couponAmount and status ("Valid Coupon" when it applies).
 */
public class Coupon {
    private String id;
    private String userId;
    private String code;
    private String source;
    private Double orderAmount;
    private Double couponAmount;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setOrderAmount(Double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public Double getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(Double couponAmount) {
        this.couponAmount = couponAmount;
    }

    public String getStatus() {
        return status;
    }
}
