package com.evnoza.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    // If you change the database schema, you must increment the database version.
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "EvnozaCommon.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    /**
     * Runs only when the database file does not exist yet, so the notification table is created
     * once per install.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NotificationEntry.SQL_CREATE_NOTIFICATION);
    }
    /**
     * Any version change drops the table, so every stored notification is lost.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Discard the stored data and start over
        db.execSQL(NotificationEntry.SQL_DELETE_NOTIFICATION);
        onCreate(db);
    }
    /**
     * Downgrades take the same drop-and-recreate path instead of failing.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

}
