package com.evnoza.common.model;

/**
 * A colour choice of a product. colorCode is a colour string android.graphics.Color can parse,
 * such as "#FF0000".
 */
public class Color {
    private String colorCode;
    private String colorName;
    private boolean selected;

    public String getColorCode() {
        return colorCode;
    }

    public String getColorName() {
        return colorName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
