package com.evnoza.common.model;

import java.util.List;

/**
 * One filter facet of a product list. type names it ("categories", "size", "color", "brands",
 * "discount", "price").
 */
public class Filter {
    private String type;
    private List<FilterValue> filterValues;

    public String getType() {
        return type;
    }

    public List<FilterValue> getFilterValues() {
        return filterValues;
    }
}
