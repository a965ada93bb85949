package com.evnoza.common.model;

/**
 * A payment option offered by GetPayment (its paymentId and paymentName).
 */
public class Payment {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
