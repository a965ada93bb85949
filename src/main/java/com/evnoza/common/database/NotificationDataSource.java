/*
 * Stores Notification objects as rows of the notification table and reads them back, with
 * DatabaseHelper creating or rebuilding the table on first open. Every method gets the database
 * from the helper on each call, so no connection is kept between calls. Writes skip null fields,
 * leaving those columns NULL. Reads map columns back by position, which ties getAllNotifications
 * to the order of projection. Rows are removed either all at once or one at a time by _id.
 */
package com.evnoza.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evnoza.common.fcm.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationDataSource {
    /**
     * The column order here fixes the cursor indexes 0 to 12 used in getAllNotifications; adding
     * or moving a column means renumbering every getString call there.
     */
    String[] projection = {
            NotificationEntry._ID,
            NotificationEntry.COLUMN_NAME_ACTION,
            NotificationEntry.COLUMN_NAME_TITLE,
            NotificationEntry.COLUMN_NAME_MESSAGE,
            NotificationEntry.COLUMN_NAME_MESSAGE_1,
            NotificationEntry.COLUMN_NAME_PROMO_CODE,
            NotificationEntry.COLUMN_NAME_IMAGE,
            NotificationEntry.COLUMN_NAME_API_CALL,
            NotificationEntry.COLUMN_NAME_PRODUCT_ID,
            NotificationEntry.COLUMN_NAME_PIL_ID,
            NotificationEntry.COLUMN_NAME_TYPE,
            NotificationEntry.COLUMN_NAME_CAT_ID,
            NotificationEntry.COLUMN_NAME_TIMESTAMP

    };
    private DatabaseHelper dbHelper;
    private Context context;

    /**
     * Building the helper does not open the database; that happens on the first
     * getWritableDatabase call.
     */
    public NotificationDataSource(Context context) {
        this.context = context;
        dbHelper = new DatabaseHelper(context);
    }

    /**
     * Returns the new row id, or -1 when SQLite reports an error. Because _id is INTEGER PRIMARY
     * KEY and is never put here, SQLite assigns it. If every field of the notification is null,
     * the value map stays empty, and with no null-column hack SQLite cannot build the insert, so
     * the result is -1.
     */
    public long insertNotification(Notification notification) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Create a new map of values, where column names are the keys
        ContentValues contentValues = new ContentValues();
        // Each field is put only when it is set; left-out columns default to NULL in the new row.
        if (notification.getAction() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_ACTION, notification.getAction());
        }
        if (notification.getTitle() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_TITLE, notification.getTitle());
        }
        if (notification.getMessage() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_MESSAGE, notification.getMessage());
        }
        if (notification.getMessage1() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_MESSAGE_1, notification.getMessage1());
        }
        if (notification.getPromoCode() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_PROMO_CODE, notification.getPromoCode());
        }
        if (notification.getImage() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_IMAGE, notification.getImage());
        }
        if (notification.getApiCall() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_API_CALL, notification.getApiCall());
        }
        if (notification.getProductId() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_PRODUCT_ID, notification.getProductId());
        }
        if (notification.getPilId() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_PIL_ID, notification.getPilId());
        }
        if (notification.getType() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_TYPE, notification.getType());
        }
        if (notification.getCatId() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_CAT_ID, notification.getCatId());
        }
        if (notification.getTimeStamp() != null) {
            contentValues.put(NotificationEntry.COLUMN_NAME_TIMESTAMP, notification.getTimeStamp());
        }
        long id = db.insert(NotificationEntry.TABLE_NAME, null, contentValues);
        Log.d("AppLog", "new notification added : status : " + id);
        return id;
    }

    public List<Notification> getAllNotifications() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        List<Notification> notifications = new ArrayList<>();
        // With no selection and no sort order, every row comes back in whatever order SQLite
        // returns them.
        Cursor cursor = db.query(
                NotificationEntry.TABLE_NAME,  // The table to query
                projection,                               // The columns to return
                null,                                // The columns for the WHERE clause
                null,                            // The values for the WHERE clause
                null,                                     // don't group the rows
                null,                                     // don't filter by row groups
                null                                 // The sort order
        );
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop never
        // runs and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Notification notification = new Notification();
            // The integer _id is read as text, and that String id is what deleteNotification later
            // turns back into its match argument.
            notification.setId(cursor.getString(0));
            notification.setAction(cursor.getString(1));
            notification.setTitle(cursor.getString(2));
            notification.setMessage(cursor.getString(3));
            notification.setMessage1(cursor.getString(4));
            notification.setPromoCode(cursor.getString(5));
            notification.setImage(cursor.getString(6));
            notification.setApiCall(cursor.getString(7));
            notification.setProductId(cursor.getString(8));
            notification.setPilId(cursor.getString(9));
            notification.setType(cursor.getString(10));
            notification.setCatId(cursor.getString(11));
            notification.setTimeStamp(cursor.getString(12));
            notifications.add(notification);
            cursor.moveToNext();
        }
        Log.i("AppLog", "total notifications cursor size : " + cursor.getCount() + " total notification found : " + notifications.size());
        cursor.close();
        return notifications;
    }

    /**
     * Removes every row with a plain DELETE; the table and its columns remain.
     */
    public void deleteAllNotifications() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("delete from "+ NotificationEntry.TABLE_NAME);
    }

    public void deleteNotification(Notification notification) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The id is matched with LIKE against its text form; status is the number of rows removed,
        // 0 when nothing matched.
        String selection = NotificationEntry._ID + " LIKE ?";
        String[] selectionArgs = {String.valueOf(notification.getId())};
        int status = db.delete(NotificationEntry.TABLE_NAME, selection, selectionArgs);
        Log.d("AppLog", "notification deleted : " + notification.getId() + "status : " + status);
    }


}
