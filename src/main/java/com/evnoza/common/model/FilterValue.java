package com.evnoza.common.model;

import java.util.List;

/**
 * One choice of a filter facet. key is the label, value what gets selected (for "color" a
 * colour code, for "price" "min_max"), isActive "Y" shows it. subFV holds the child choices, so
 * the category facet is a tree.
 */
public class FilterValue {
    private String key;
    private String value;
    private String isActive;
    private boolean selected;
    private List<FilterValue> subFV;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIsActive() {
        return isActive;
    }

    public boolean isSelected() {
        return selected;
    }

    public List<FilterValue> getSubFV() {
        return subFV;
    }
}
