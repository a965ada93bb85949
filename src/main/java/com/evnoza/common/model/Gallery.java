package com.evnoza.common.model;

/**
 * One gallery picture of an item: image is the normal URL, zoom the full-screen one.
 */
public class Gallery {
    private String image;
    private String zoom;

    public String getImage() {
        return image;
    }

    public String getZoom() {
        return zoom;
    }
}
