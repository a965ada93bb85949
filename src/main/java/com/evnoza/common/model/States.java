package com.evnoza.common.model;

import java.util.List;

/**
 * GetStateList answer: the state names.
 */
public class States {
    private List<String> states;

    public List<String> getStates() {
        return states;
    }
}
