package com.evnoza.common.model;

/**
 * A delivery mode a product offers ("Normal" or a faster one) and its charges.
 */
public class DeliveryMode {
    private String mode;
    private Double charges;

    public String getMode() {
        return mode;
    }

    public Double getCharges() {
        return charges;
    }
}
