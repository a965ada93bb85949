package com.evnoza.common.model;

import java.util.List;

/**
 * GetDeliveryTime: the request carries the delivery mode, the city and the cart lines; the answer
 * isDeliver ("Y" when the city is served), the cost and a status text.
 */
public class DeliveryTime {
    private String deliveryMode;
    private String city;
    private List<SubOrder> subOrders;
    private String isDeliver;
    private String cost;
    private String status;

    public String getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setSubOrders(List<SubOrder> subOrders) {
        this.subOrders = subOrders;
    }

    public String getIsDeliver() {
        return isDeliver;
    }

    public String getCost() {
        return cost;
    }

    public String getStatus() {
        return status;
    }
}
