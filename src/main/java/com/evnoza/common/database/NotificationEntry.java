/*
 * Names the notification table and its columns and builds the SQL that DatabaseHelper runs to
 * create and drop it. NotificationDataSource uses the same constants, so renaming a column changes
 * both the schema and the queries together.
 */
package com.evnoza.common.database;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns supplies _ID, the "_id" column used here as the primary key.
 */
public class NotificationEntry implements BaseColumns {
    public static final String TABLE_NAME = "notification";
    public static final String COLUMN_NAME_ACTION = "action";
    public static final String COLUMN_NAME_IMAGE = "image";
    public static final String COLUMN_NAME_TITLE = "title";
    public static final String COLUMN_NAME_MESSAGE = "message";
    public static final String COLUMN_NAME_MESSAGE_1 = "message_1";
    public static final String COLUMN_NAME_API_CALL = "apiCall";
    public static final String COLUMN_NAME_PRODUCT_ID = "productId";
    public static final String COLUMN_NAME_PROMO_CODE = "promo_code";
    public static final String COLUMN_NAME_PIL_ID = "pilId";
    public static final String COLUMN_NAME_TYPE = "type";
    public static final String COLUMN_NAME_CAT_ID = "catId";
    public static final String COLUMN_NAME_TIMESTAMP = "time_stamp";


    private static final String COMMA_SEP = ",";
    private static final String TEXT_TYPE = " TEXT";



    /**
     * _ID as INTEGER PRIMARY KEY becomes the rowid alias, so inserts get an id without naming it;
     * every other column is TEXT, listed in the same order as the data source projection.
     */
    public static final String SQL_CREATE_NOTIFICATION = "CREATE TABLE " + NotificationEntry.TABLE_NAME + " (" +
            NotificationEntry._ID + " INTEGER PRIMARY KEY," +
            NotificationEntry.COLUMN_NAME_ACTION + TEXT_TYPE + COMMA_SEP +
            NotificationEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
            NotificationEntry.COLUMN_NAME_MESSAGE + TEXT_TYPE + COMMA_SEP +
            NotificationEntry.COLUMN_NAME_MESSAGE_1 + TEXT_TYPE + COMMA_SEP +
            NotificationEntry.COLUMN_NAME_PROMO_CODE + TEXT_TYPE + COMMA_SEP +
            NotificationEntry.COLUMN_NAME_IMAGE + TEXT_TYPE + COMMA_SEP +
            NotificationEntry.COLUMN_NAME_API_CALL + TEXT_TYPE + COMMA_SEP +
            NotificationEntry.COLUMN_NAME_PRODUCT_ID + TEXT_TYPE + COMMA_SEP +
            NotificationEntry.COLUMN_NAME_PIL_ID + TEXT_TYPE + COMMA_SEP +
            NotificationEntry.COLUMN_NAME_TYPE + TEXT_TYPE + COMMA_SEP +
            NotificationEntry.COLUMN_NAME_CAT_ID + TEXT_TYPE + COMMA_SEP +
            NotificationEntry.COLUMN_NAME_TIMESTAMP + TEXT_TYPE +" )";


    /**
     * IF EXISTS lets onUpgrade run even when the table was never created.
     */
    public static final String SQL_DELETE_NOTIFICATION =
            "DROP TABLE IF EXISTS " + TABLE_NAME;



}
