package com.evnoza.common.model;

/**
 * One image of a category; image is its URL.
 */
public class Image {
    private String image;

    public String getImage() {
        return image;
    }
}
