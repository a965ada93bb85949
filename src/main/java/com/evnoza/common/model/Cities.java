package com.evnoza.common.model;

import java.util.List;

/**
 * GetCityList: the request names the state, the answer lists its city names.
 */
public class Cities {
    private String state;
    private List<String> cities;

    public void setState(String state) {
        this.state = state;
    }

    public List<String> getCities() {
        return cities;
    }
}
