/*
 * Stand-in for the push receiving service base class (com.google.firebase.messaging): there is no
 * push connection; a message reaches the app's subclass only through deliverMessage, which calls
 * onMessageReceived on the caller's thread.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Overridden by the app's receiver; called once per delivered message.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /**
     * Delivers one message to this service, as the push connection would.
     */
    public final void deliverMessage(RemoteMessage remoteMessage) {
        onMessageReceived(remoteMessage);
    }
}
