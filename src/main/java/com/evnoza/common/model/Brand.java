package com.evnoza.common.model;

/**
 * A brand; logo is the URL of its logo image.
 */
public class Brand {
    private String id;
    private String name;
    private String logo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }
}
