/*
 * Stores and reads captured notifications in the notifications table over a writable database
 * opened in the constructor. addNotification copies every field of a Notification into one row,
 * and cursorToNotification does the reverse for each reading method. deleteFirstNNotifications
 * trims the rows with the earliest post time, and the update methods set one named column, on a
 * single row chosen by _id or on every row. The _id column is the table's own row key, separate
 * from the notification_id column that holds the value the Notification carries as its
 * notification id.
 */
package com.belrorio.notificationfwpro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.notificationfwpro.model.Notification;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotificationDAO {

    public static final String TAG = "NotificationDAO";

    private DBHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    private Context mContext;
    /**
     * Both icon BLOB columns are part of this projection, so every Notification loaded by
     * getAllNotifications or getNotificationById carries its image bytes.
     */
    private String[] mAllColumns = {
            DBHelper.COLUMN_NOTIFICATION_ID,
            DBHelper.COLUMN_NOTIFICATION_PACKAGE_NAME,
            DBHelper.COLUMN_NOTIFICATION_TITLE,
            DBHelper.COLUMN_NOTIFICATION_TEXT_LINES,
            DBHelper.COLUMN_NOTIFICATION_TEXT,
            DBHelper.COLUMN_NOTIFICATION_SUB_TEXT,
            DBHelper.COLUMN_NOTIFICATION_TICKER_TEXT,
            DBHelper.COLUMN_NOTIFICATION_LARGE_ICON,
            DBHelper.COLUMN_NOTIFICATION_SMALL_ICON,
            DBHelper.COLUMN_NOTIFICATION_NOTIFICATION_ID,
            DBHelper.COLUMN_NOTIFICATION_POST_TIME,
            DBHelper.COLUMN_NOTIFICATION_STATUS,
    };

    public NotificationDAO(Context context) {
        // Opening here means callers can use the DAO at once; on a device without the database
        // file this also runs DBHelper.onCreate.
        mContext = context;
        mDbHelper = new DBHelper(context);

        try {
            open();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void open() throws SQLException {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
        mDatabase.close();
    }

    // CRUD //

    public void updateAllNotifications(String value, String column) {
        // column is pasted into the SQL unchanged and must be an existing column name; value is
        // bound, with String.valueOf turning null into the text "null", and no WHERE clause means
        // every row changes.
        String sqlQuery = "UPDATE " + DBHelper.TABLE_NOTIFICATIONS + " SET " +
                column + " = ?";
        mDatabase.execSQL(sqlQuery, new Object[]{ String.valueOf(value) });
    }

    public void updateAllNotifications(int value, String column) {
        // The int is written into the SQL as a literal and applied to every row, for example to
        // give all rows the same status.
        String sqlQuery = "UPDATE " + DBHelper.TABLE_NOTIFICATIONS + " SET " +
                column + " = " +
                String.valueOf(value);
        mDatabase.execSQL(sqlQuery);
    }

    public void updateNotification(String value, long notificationId, String column) {
        // Only the row whose _id equals notificationId changes, not one whose notification_id
        // column matches; an unknown id changes nothing.
        String sqlQuery = "UPDATE " + DBHelper.TABLE_NOTIFICATIONS + " SET " +
                column + " = ? " +
                "WHERE " + DBHelper.COLUMN_NOTIFICATION_ID + " = " + String.valueOf(notificationId);
        mDatabase.execSQL(sqlQuery, new Object[]{ String.valueOf(value) });
    }

    public void updateNotification(int value, long notificationId, String column) {
        String sqlQuery = "UPDATE " + DBHelper.TABLE_NOTIFICATIONS + " SET " +
                column + " = " +
                String.valueOf(value) + " " +
                "WHERE " + DBHelper.COLUMN_NOTIFICATION_ID + " = " + String.valueOf(notificationId);
        mDatabase.execSQL(sqlQuery);
    }

    /**
     * A null notification is skipped without any write, and the method returns nothing, so callers
     * cannot learn from it whether a row was stored.
     */
    public void addNotification(Notification notification) {
        if (notification == null) {
            return;
        }

        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_NOTIFICATION_PACKAGE_NAME, notification.getPackageName());
        values.put(DBHelper.COLUMN_NOTIFICATION_TITLE, notification.getTitle());
        values.put(DBHelper.COLUMN_NOTIFICATION_TEXT_LINES, notification.getTextLines());
        values.put(DBHelper.COLUMN_NOTIFICATION_TEXT, notification.getText());
        values.put(DBHelper.COLUMN_NOTIFICATION_SUB_TEXT, notification.getSubText());
        values.put(DBHelper.COLUMN_NOTIFICATION_TICKER_TEXT, notification.getTickerText());
        // The icons go into the BLOB columns, the only ones in this table that may hold null; a
        // null in any text field makes SQLite reject the whole row.
        values.put(DBHelper.COLUMN_NOTIFICATION_LARGE_ICON, notification.getLargeIcon());
        values.put(DBHelper.COLUMN_NOTIFICATION_SMALL_ICON, notification.getSmallIcon());
        values.put(DBHelper.COLUMN_NOTIFICATION_NOTIFICATION_ID, notification.getNotificationId());
        values.put(DBHelper.COLUMN_NOTIFICATION_POST_TIME, notification.getPostTime());
        values.put(DBHelper.COLUMN_NOTIFICATION_STATUS, notification.getStatus());

        mDatabase.insert(DBHelper.TABLE_NOTIFICATIONS, null, values);
    }

    public void deleteNotification(Notification notification) {
        // Matches on the table's _id, so the Notification must have been read back from the table
        // to carry the right id.
        long id = notification.get_id();
        mDatabase.delete(DBHelper.TABLE_NOTIFICATIONS, DBHelper.COLUMN_NOTIFICATION_ID + " = " + id, null);
    }

    public void deleteAllNotifications() {
        String sql = "DELETE FROM " + DBHelper.TABLE_NOTIFICATIONS;
        mDatabase.execSQL(sql);
    }

    /**
     * Deletes the n rows with the smallest post time: with post times 10, 20, 30 and n = 2, the
     * rows at 10 and 20 go. n = 0 deletes nothing, while a negative n means no limit in SQLite and
     * clears the table; rows tied on post time at the cut-off are picked in an order SQLite
     * decides.
     */
    public void deleteFirstNNotifications(int n) {
        String sql =
                "DELETE FROM " + DBHelper.TABLE_NOTIFICATIONS +
                " WHERE " + DBHelper.COLUMN_NOTIFICATION_ID + " IN " +
                "(SELECT " + DBHelper.COLUMN_NOTIFICATION_ID +
                " FROM " + DBHelper.TABLE_NOTIFICATIONS +
                " ORDER BY " + DBHelper.COLUMN_NOTIFICATION_POST_TIME +
                " LIMIT " + String.valueOf(n) + ")";
        mDatabase.execSQL(sql);
    }

    public List<Notification> getAllNotifications() {
        List<Notification> notifications = new ArrayList<>();
        // No ORDER BY is given, so the list follows SQLite's row order rather than post time.
        Cursor cursor = mDatabase.query(
                DBHelper.TABLE_NOTIFICATIONS,
                mAllColumns,
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            // On an empty table moveToFirst leaves the cursor past the end, the loop is skipped
            // and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Notification notification = cursorToNotification(cursor);
                notifications.add(notification);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return notifications;
    }

    /**
     * notificationId is matched against the notification's _id. Returns null when no row has it.
     */
    public Notification getNotificationById(long notificationId) {
        Cursor cursor =  mDatabase.query(
                DBHelper.TABLE_NOTIFICATIONS,
                mAllColumns,
                DBHelper.COLUMN_NOTIFICATION_ID + " = ?",
                new String[]{ String.valueOf(notificationId) },
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        // Reads the first matching row; _id is the primary key, so at most one row can match.
        Notification notification = cursorToNotification(cursor);
        cursor.close();

        return notification;
    }

    public int getNotificationsCount() {
        String query = "SELECT 1 FROM " + DBHelper.TABLE_NOTIFICATIONS;
        // Selecting a constant yields one row per notification, so getCount equals the table size
        // without loading icons or text.
        Cursor cursor = mDatabase.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reads the row the cursor is on, so callers move it first; returns null only for a null or
     * empty cursor.
     */
    private Notification cursorToNotification(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0)
            return null;

        Notification notification = new Notification();
        notification.set_id(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_ID)));
        notification.setPackageName(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_PACKAGE_NAME)));
        notification.setTitle(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_TITLE)));
        notification.setTextLines(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_TEXT_LINES)));
        notification.setText(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_TEXT)));
        notification.setSubText(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_SUB_TEXT)));
        notification.setTickerText(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_TICKER_TEXT)));
        // getBlob gives null when the stored icon was null, so both icon fields may come back
        // null.
        notification.setLargeIcon(cursor.getBlob(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_LARGE_ICON)));
        notification.setSmallIcon(cursor.getBlob(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_SMALL_ICON)));
        notification.setNotificationId(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_NOTIFICATION_ID)));
        notification.setPostTime(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_POST_TIME)));
        notification.setStatus(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_NOTIFICATION_STATUS)));

        return notification;
    }

}
