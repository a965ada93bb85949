package com.evnoza.common.model;

import java.util.List;

/**
 * GetAddressList: the request carries userId, the answer the user's storedAddress list.
 */
public class AddressList {
    private String userId;
    private List<Address> storedAddress;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public List<Address> getStoredAddress() {
        return storedAddress;
    }
}
