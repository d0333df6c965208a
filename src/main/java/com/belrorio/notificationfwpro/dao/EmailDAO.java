/*
 * Reads and writes rows of the emails table through a writable database that the constructor opens
 * at once. createEmail inserts a row and returns it as stored, getEmailToSend hands out the oldest
 * row whose error is 0, and the update methods set one named column, either on a single row chosen
 * by _id or on every row. All reading methods share cursorToEmail to turn a row into an Email, and
 * it yields null for an empty cursor. After close, open must be called again before any further
 * query.
 */
package com.belrorio.notificationfwpro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.notificationfwpro.model.Email;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class EmailDAO {

    public static final String TAG = "EmailDAO";

    private DBHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    private Context mContext;
    /**
     * Only the projection for query calls; cursorToEmail looks columns up by name, so this order
     * can change freely.
     */
    private String[] mAllColumns = {
            DBHelper.COLUMN_EMAIL_ID,
            DBHelper.COLUMN_EMAIL_ADDRESS,
            DBHelper.COLUMN_EMAIL_SUBJECT,
            DBHelper.COLUMN_EMAIL_TEXT,
            DBHelper.COLUMN_EMAIL_ERROR,
            DBHelper.COLUMN_EMAIL_TIMESTAMP,
    };

    /**
     * Opening here lets callers query straight away; on a device without the database file this
     * first open also creates the schema through DBHelper.onCreate.
     */
    public EmailDAO(Context context) {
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

    public Email createEmail(String emailAddress, String emailSubject, String emailText, int emailError, long emailTimestamp) {

        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_EMAIL_ADDRESS, emailAddress);
        values.put(DBHelper.COLUMN_EMAIL_SUBJECT, emailSubject);
        values.put(DBHelper.COLUMN_EMAIL_TEXT, emailText);
        values.put(DBHelper.COLUMN_EMAIL_ERROR, emailError);
        values.put(DBHelper.COLUMN_EMAIL_TIMESTAMP, emailTimestamp);
        // insert gives the new row's _id, or -1 when SQLite rejects the row, for example a null
        // subject against its NOT NULL column; with -1 the query below finds no row and the method
        // returns null.
        long insertId = mDatabase.insert(DBHelper.TABLE_EMAILS, null, values);
        Cursor cursor = mDatabase.query(
                DBHelper.TABLE_EMAILS,
                mAllColumns,
                DBHelper.COLUMN_EMAIL_ID + " = " + insertId,
                null,
                null,
                null,
                null);
        // Positions the cursor on the single matching row before cursorToEmail reads it.
        cursor.moveToFirst();
        Email email = cursorToEmail(cursor);
        cursor.close();

        return email;
    }

    public void updateAllEmails(String value, String column) {
        // column is placed into the SQL text as is, so it must be a real column name such as a
        // DBHelper constant; value is bound as a parameter, and String.valueOf turns a null value
        // into the text "null", not SQL NULL.
        String sqlQuery = "UPDATE " + DBHelper.TABLE_EMAILS + " SET " +
                column + " = ?";
        mDatabase.execSQL(sqlQuery, new Object[]{ String.valueOf(value) });
    }

    public void updateAllEmails(int value, String column) {
        // The int goes into the SQL as a literal and there is no WHERE clause, so every row gets
        // the same value.
        String sqlQuery = "UPDATE " + DBHelper.TABLE_EMAILS + " SET " +
                column + " = " +
                String.valueOf(value);
        mDatabase.execSQL(sqlQuery);
    }

    public void updateEmail(String value, long emailId, String column) {
        // Only the row whose _id equals emailId changes; an unknown id updates nothing and raises
        // no error.
        String sqlQuery = "UPDATE " + DBHelper.TABLE_EMAILS + " SET " +
                column + " = ? " +
                "WHERE " + DBHelper.COLUMN_EMAIL_ID + " = " + String.valueOf(emailId);
        mDatabase.execSQL(sqlQuery, new Object[]{ String.valueOf(value) });
    }

    public void updateEmail(int value, long emailId, String column) {
        String sqlQuery = "UPDATE " + DBHelper.TABLE_EMAILS + " SET " +
                column + " = " +
                String.valueOf(value) + " " +
                "WHERE " + DBHelper.COLUMN_EMAIL_ID + " = " + String.valueOf(emailId);
        mDatabase.execSQL(sqlQuery);
    }

    public void deleteEmail(Email email) {
        // Only the _id of the given object is used; its other fields play no part in the match.
        long id = email.get_id();
        mDatabase.delete(DBHelper.TABLE_EMAILS, DBHelper.COLUMN_EMAIL_ID + " = " + id, null);
    }

    public void deleteAllEmails() {
        String sql = "DELETE FROM " + DBHelper.TABLE_EMAILS;
        mDatabase.execSQL(sql);
    }

    /**
     * Sorting by error first puts all rows with error 0 ahead of rows with larger error values,
     * each group oldest first: rows (error 1, t 5), (0, 9), (0, 3) come back as t 3, t 9, then t
     * 5.
     */
    public List<Email> getAllEmails() {
        List<Email> emails = new ArrayList<>();
        String sql = "SELECT * FROM " + DBHelper.TABLE_EMAILS +
                " ORDER BY " + DBHelper.COLUMN_EMAIL_ERROR + ", " + DBHelper.COLUMN_EMAIL_TIMESTAMP;
        Cursor cursor = mDatabase.rawQuery(sql, null);
        if (cursor != null) {
            // On an empty table moveToFirst leaves the cursor past the end, so the loop never runs
            // and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Email email = cursorToEmail(cursor);
                emails.add(email);
                cursor.moveToNext();
            }
            cursor.close();
        }

        return emails;
    }

    public Email getEmailToSend() {
        Email email = null;
        // Picks the pending row (error 0) with the smallest timestamp; LIMIT 1 means the loop runs
        // at most once, and with no pending row email stays null.
        String sql = "SELECT * FROM " + DBHelper.TABLE_EMAILS +
                " WHERE " + DBHelper.COLUMN_EMAIL_ERROR + " = 0 " +
                "ORDER BY " + DBHelper.COLUMN_EMAIL_TIMESTAMP +
                " LIMIT 1";
        Cursor cursor = mDatabase.rawQuery(sql, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            email = cursorToEmail(cursor);
            cursor.moveToNext();
        }
        cursor.close();
        return email;
    }

    public Email getEmailById(long emailId) {
        // With no row for emailId the cursor is empty, and cursorToEmail returns null because it
        // checks getCount first.
        Cursor cursor =  mDatabase.query(
                DBHelper.TABLE_EMAILS,
                mAllColumns,
                DBHelper.COLUMN_EMAIL_ID + " = ?",
                new String[]{ String.valueOf(emailId) },
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        Email email = cursorToEmail(cursor);
        cursor.close();
        return email;
    }

    public boolean emailExists(long emailId) {
        String query = "SELECT " + DBHelper.COLUMN_EMAIL_ID + " FROM " + DBHelper.TABLE_EMAILS +
                " WHERE " + DBHelper.COLUMN_EMAIL_ID + " = " + String.valueOf(emailId);
        Cursor cursor = mDatabase.rawQuery(query, null);
        // moveToFirst already fails on an empty cursor, so exists is true only when a row with
        // that _id was found.
        boolean exists = (cursor.moveToFirst() && cursor.getCount() != 0);
        cursor.close();
        return exists;
    }

    public int getEmailsCount() {
        // Selecting a constant returns one row per table row, so getCount is the row count without
        // reading any column.
        String query = "SELECT 1 FROM " + DBHelper.TABLE_EMAILS;
        Cursor cursor = mDatabase.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public int getPendingEmailsCount() {
        // Counts only rows with error 0, the same rows getEmailToSend draws from.
        String query = "SELECT 1 FROM " + DBHelper.TABLE_EMAILS +
                " WHERE " + DBHelper.COLUMN_EMAIL_ERROR + " = 0";
        Cursor cursor = mDatabase.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reads the row the cursor is on, so callers must position it first; columns are found by
     * name, which works for both the mAllColumns projection and SELECT * queries.
     */
    protected Email cursorToEmail(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0) {
            return null;
        }
        Email email = new Email();
        email.set_id(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_ID)));
        email.setEmail(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_ADDRESS)));
        email.setSubject(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_SUBJECT)));
        email.setText(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_TEXT)));
        email.setError(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_ERROR)));
        email.setTimestamp(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_EMAIL_TIMESTAMP)));
        return email;
    }

}
