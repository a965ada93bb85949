package com.mellerix.android.notification;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.evnoza.common.database.NotificationDataSource;
import com.evnoza.common.fcm.Notification;
import com.evnoza.common.util.PreferenceUtil;

import java.util.Map;

/**
 * Receives the app's pushes. The message data carries the fields of a Notification under their
 * field names (title, message, message1, promoCode, image, apiCall, productId, pilId, type, catId,
 * action, timeStamp). Each push is stored, counted unread, told to a HomeActivity in front
 * (local broadcast "com.mellerix.android.HomeActivity", with extra "notification" when it names
 * a screen) and posted as a system notification.
 */
public class AppMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Log.d("NotifLog", "push received ::" + data);
        if (data == null || data.isEmpty()) {
            return;
        }
        Gson gson = new Gson();
        Notification notification = gson.fromJson(gson.toJsonTree(data), Notification.class);

        long id = new NotificationDataSource(this).insertNotification(notification);
        PreferenceUtil.setUnreadNotifications(this);

        Intent intent = new Intent("com.mellerix.android.HomeActivity");
        // A push that names no screen goes without the extra, so a Home in front only refreshes
        // its badge instead of routing.
        if (notification.getApiCall() != null && notification.getApiCall().trim().length() > 0) {
            intent.putExtra("notification", gson.toJson(notification));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        new NotificationHelper().showNotification(this, (int) id, notification);
    }
}
