/*
 * Models one node of the category tree. getCategories and getImages return the stored lists
 * themselves, so changing a returned list changes this node. Code that walks the tree must allow
 * either list to be null.
 */
package com.evnoza.common.model;

import java.util.List;

/**
 * A catalog category. Sub-categories are Category objects again, so the catalog is a tree.
 */
public class Category {
    private String id;
    private String name;
    private String icon;
    private List<Image> images;
    private List<Category> categories;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<Image> getImages() {
        return images;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }
}
