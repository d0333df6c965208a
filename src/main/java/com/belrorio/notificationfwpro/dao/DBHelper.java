/*
 * Defines the SQLite schema of four tables (templates, packages, emails and notifications) and
 * opens it through SQLiteOpenHelper. Each table has a create statement plus public name constants
 * that the DAO classes use to build queries and read cursors, so a column renamed in a create
 * string must be renamed in its constant too. The first getWritableDatabase call on a helper
 * creates the file and runs onCreate, which builds all four tables in one pass. Because the
 * version stays at 1, onUpgrade runs only once that number is raised.
 */
package com.belrorio.notificationfwpro.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    public static final String TAG = "DBHelper";

    /**
     * Both constructors pass this name to the superclass, so every DBHelper, and so every DAO,
     * opens the same database file.
     */
    public static final String DATABASE_NAME = "notification.forwarder";

    /**
     * When this is raised, SQLiteOpenHelper calls onUpgrade on a device that already has the file;
     * onCreate runs only when the file does not exist yet.
     */
    private static final int DATABASE_VERSION = 1;

    // Database creation sql statement
    private static final String SQL_CREATE_TABLE_TEMPLATES = "CREATE TABLE templates(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "package_name TEXT NOT NULL, " +
            "status INTEGER NOT NULL, " +
            "position INTEGER NOT NULL, " +
            "notification INTEGER NOT NULL );";
    /**
     * These names must match the columns in the create string above; the DAOs look up cursor
     * columns by name, and getColumnIndex gives -1 for a name the cursor lacks.
     */
    public static final String TABLE_TEMPLATES = "templates";
    public static final String COLUMN_TEMPLATE_ID = "_id";
    public static final String COLUMN_TEMPLATE_NOTIFICATION = "notification";
    public static final String COLUMN_TEMPLATE_PACKAGE_NAME = "package_name";
    public static final String COLUMN_TEMPLATE_STATUS = "status";
    public static final String COLUMN_TEMPLATE_INDEX = "position";

    private static final String SQL_CREATE_TABLE_PACKAGES = "CREATE TABLE packages(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "package_name TEXT NOT NULL, " +
            "status INTEGER NOT NULL );";
    public static final String TABLE_PACKAGES = "packages";
    public static final String COLUMN_PACKAGE_ID = "_id";
    public static final String COLUMN_PACKAGE_NAME = "package_name";
    public static final String COLUMN_PACKAGE_STATUS = "status";

    /**
     * EmailDAO treats rows with error = 0 as the ones still to send, and sorts its full list by
     * error and then timestamp.
     */
    private static final String SQL_CREATE_TABLE_EMAILS = "CREATE TABLE emails(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "email TEXT NOT NULL, " +
            "subject TEXT NOT NULL, " +
            "text TEXT NOT NULL, " +
            "error INTEGER NOT NULL, " +
            "timestamp INTEGER NOT NULL );";
    public static final String TABLE_EMAILS = "emails";
    public static final String COLUMN_EMAIL_ID = "_id";
    public static final String COLUMN_EMAIL_ADDRESS = "email";
    public static final String COLUMN_EMAIL_SUBJECT = "subject";
    public static final String COLUMN_EMAIL_TEXT = "text";
    public static final String COLUMN_EMAIL_ERROR = "error";
    public static final String COLUMN_EMAIL_TIMESTAMP = "timestamp";

    /**
     * Only the two icon BLOB columns accept null; a row with a null title, text, sub text, ticker
     * text, text lines or package name is rejected by SQLite.
     */
    private static final String SQL_CREATE_TABLE_NOTIFICATIONS = "CREATE TABLE notifications(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "notification_package_name TEXT NOT NULL, " +
            "notification_title TEXT NOT NULL, " +
            "notification_text_lines TEXT NOT NULL, " +
            "notification_text TEXT NOT NULL, " +
            "notification_sub_text TEXT NOT NULL, " +
            "notification_ticker_text TEXT NOT NULL, " +
            "notification_large_icon BLOB, " +
            "notification_small_icon BLOB, " +
            "notification_id INTEGER NOT NULL, " +
            "notification_post_time INTEGER NOT NULL, " +
            "status INTEGER NOT NULL" +
            ");";
    public static final String TABLE_NOTIFICATIONS = "notifications";
    public static final String COLUMN_NOTIFICATION_ID = "_id";
    public static final String COLUMN_NOTIFICATION_PACKAGE_NAME = "notification_package_name";
    public static final String COLUMN_NOTIFICATION_TITLE = "notification_title";
    public static final String COLUMN_NOTIFICATION_TEXT_LINES = "notification_text_lines";
    public static final String COLUMN_NOTIFICATION_TEXT = "notification_text";
    public static final String COLUMN_NOTIFICATION_SUB_TEXT = "notification_sub_text";
    public static final String COLUMN_NOTIFICATION_TICKER_TEXT = "notification_ticker_text";
    public static final String COLUMN_NOTIFICATION_LARGE_ICON = "notification_large_icon";
    public static final String COLUMN_NOTIFICATION_SMALL_ICON = "notification_small_icon";
    public static final String COLUMN_NOTIFICATION_NOTIFICATION_ID = "notification_id";
    public static final String COLUMN_NOTIFICATION_POST_TIME = "notification_post_time";
    public static final String COLUMN_NOTIFICATION_STATUS = "status";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table refers to another, so the order of these four statements does not matter.
        db.execSQL(SQL_CREATE_TABLE_TEMPLATES);
        db.execSQL(SQL_CREATE_TABLE_PACKAGES);
        db.execSQL(SQL_CREATE_TABLE_EMAILS);
        db.execSQL(SQL_CREATE_TABLE_NOTIFICATIONS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the two version numbers; the existing tables are not touched here.
        Log.w(TAG, "Upgrading the database from version " + oldVersion + " to " + newVersion);
    }

}
