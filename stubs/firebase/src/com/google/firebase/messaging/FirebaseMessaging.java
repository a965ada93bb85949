/*
 * Stand-in for the push messaging entry class (com.google.firebase.messaging): a topic subscription
 * is only logged, no server is asked; each call answers with an already completed task
 * (the real play-services-tasks Tasks.forResult).
 */
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * HomeActivity subscribes to "notification" (live) or "notification_test".
     */
    public Task<Void> subscribeToTopic(String topic) {
        Log.d(TAG, "subscribed to topic: " + topic);
        return Tasks.forResult(null);
    }
}
