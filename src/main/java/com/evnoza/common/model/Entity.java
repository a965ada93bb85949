package com.evnoza.common.model;

import java.util.List;

/**
 * A named group of products shown as one tab on the home screen; level ("1" to "5") picks the
 * home-screen row it belongs to.
 */
public class Entity {
    private String id;
    private String name;
    private String level;
    private List<Product> products;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public List<Product> getProducts() {
        return products;
    }
}
