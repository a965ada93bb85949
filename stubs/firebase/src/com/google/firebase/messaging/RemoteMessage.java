/*
 * Stand-in for the pushed message class (com.google.firebase.messaging): a message is just its
 * data map, handed to FirebaseMessagingService.deliverMessage by whoever plays the push server
 * (a test, for instance).
 */
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data != null ? data : new HashMap<String, String>();
    }

    /**
     * The key/value pairs the message carries.
     */
    public Map<String, String> getData() {
        return data;
    }
}
