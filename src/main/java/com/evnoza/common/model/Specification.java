package com.evnoza.common.model;

/**
 * One technical detail row: a key and its value.
 */
public class Specification {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
