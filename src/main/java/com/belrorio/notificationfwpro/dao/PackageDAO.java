/*
 * Keeps package names in the packages table, each with an integer status, and hands rows back as
 * Template objects. The constructor opens a writable database; createTemplate and the update
 * methods write name and status, and templateExists looks a row up by package name.
 * getAllTemplates also compares stored names with the applications installed on the device and
 * deletes rows whose package is gone, so reading the list can shrink the table. All reads go
 * through cursorToTemplate, which yields null for an empty cursor.
 */
package com.belrorio.notificationfwpro.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belrorio.notificationfwpro.model.Template;
import com.belrorio.notificationfwpro.util.AppHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PackageDAO {

    public static final String TAG = "PackageDAO";

    private DBHelper mDbHelper;
    private SQLiteDatabase mDatabase;
    private Context mContext;
    /**
     * Only the projection for query calls; cursorToTemplate looks each column up by name.
     */
    private String[] mAllColumns = {
            DBHelper.COLUMN_PACKAGE_ID,
            DBHelper.COLUMN_PACKAGE_NAME,
            DBHelper.COLUMN_PACKAGE_STATUS,
    };

    public PackageDAO(Context context) {
        // The database is opened here so callers can use the DAO without calling open; the first
        // open on a device creates all tables.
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

    public Template createTemplate(String packageName, int status) {

        // The schema has no unique rule on package_name, so two calls with the same name give two
        // rows; templateExists can be checked first to avoid that.
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_PACKAGE_NAME, packageName);
        values.put(DBHelper.COLUMN_PACKAGE_STATUS, status);
        // insert returns -1 when SQLite rejects the row, for example a null package name; the
        // query then finds nothing and null is returned.
        long insertId = mDatabase.insert(DBHelper.TABLE_PACKAGES, null, values);
        Cursor cursor = mDatabase.query(
                DBHelper.TABLE_PACKAGES,
                mAllColumns,
                DBHelper.COLUMN_PACKAGE_ID + " = " + insertId,
                null,
                null,
                null,
                null);
        cursor.moveToFirst();
        Template packageMonitored = cursorToTemplate(cursor);
        cursor.close();

        return packageMonitored;
    }

    public void updateAllTemplates(String value, String column) {
        // column goes into the SQL text unchanged and must name a real column; value is bound,
        // String.valueOf makes a null value the text "null", and every row is updated.
        String sqlQuery = "UPDATE " + DBHelper.TABLE_PACKAGES + " SET " +
                column + " = ?";
        mDatabase.execSQL(sqlQuery, new Object[]{ String.valueOf(value) });
    }

    public void updateAllTemplates(int value, String column) {
        // The int is written as a literal and, with no WHERE clause, set on every row.
        String sqlQuery = "UPDATE " + DBHelper.TABLE_PACKAGES + " SET " +
                column + " = " +
                String.valueOf(value);
        mDatabase.execSQL(sqlQuery);
    }

    public void updateTemplate(String value, long packageId, String column) {
        // Only the row whose _id equals packageId changes; an unknown id changes nothing and
        // reports nothing.
        String sqlQuery = "UPDATE " + DBHelper.TABLE_PACKAGES + " SET " +
                column + " = ? " +
                "WHERE " + DBHelper.COLUMN_PACKAGE_ID + " = " + String.valueOf(packageId);
        mDatabase.execSQL(sqlQuery, new Object[]{ String.valueOf(value) });
    }

    public void updateTemplate(int value, long packageId, String column) {
        String sqlQuery = "UPDATE " + DBHelper.TABLE_PACKAGES + " SET " +
                column + " = " +
                String.valueOf(value) + " " +
                "WHERE " + DBHelper.COLUMN_PACKAGE_ID + " = " + String.valueOf(packageId);
        mDatabase.execSQL(sqlQuery);
    }

    /**
     * Writes name and status together through bound parameters and returns the rows changed: 1
     * when a row has that _id, 0 when none does, since _id is the primary key.
     */
    public int updateTemplate(String packageName, int status, long id) {
        ContentValues values = new ContentValues();
        values.put(DBHelper.COLUMN_PACKAGE_NAME, packageName);
        values.put(DBHelper.COLUMN_PACKAGE_STATUS, status);
        int rowsAffected = mDatabase.update(DBHelper.TABLE_PACKAGES, values,
                DBHelper.COLUMN_PACKAGE_ID + " = ?",
                new String[] { String.valueOf(id) });
        return rowsAffected;
    }

    public void deleteTemplate(Template packageMonitored) {
        // Only the object's _id is used to pick the row.
        long id = packageMonitored.get_id();
        mDatabase.delete(DBHelper.TABLE_PACKAGES, DBHelper.COLUMN_PACKAGE_ID + " = " + id, null);
    }

    public void deleteAllTemplates() {
        String sql = "DELETE FROM " + DBHelper.TABLE_PACKAGES;
        mDatabase.execSQL(sql);
    }

    /**
     * Two passes: every row is read first, then each row whose package name is missing from the
     * installed applications is deleted from the table and dropped from the result; context serves
     * only to reach the PackageManager.
     */
    public List<Template> getAllTemplates(Context context) {
        List<Template> packages = new ArrayList<>();
        Cursor cursor = mDatabase.query(
                DBHelper.TABLE_PACKAGES,
                mAllColumns,
                null,
                null,
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Template packageMonitored = cursorToTemplate(cursor);
                packages.add(packageMonitored);
                cursor.moveToNext();
            }
            cursor.close();
        }

        // Drop entries whose package is no longer installed
        try {
            PackageManager packageManager = context.getPackageManager();
            List<ApplicationInfo> installedPackageInfoList = packageManager.getInstalledApplications(0);
            // The loop runs over a copy because removing from the list being iterated would throw
            // ConcurrentModificationException.
            List<Template> packagesCopy = new ArrayList<>(packages);
            for (Template template : packagesCopy) {
                if (!AppHelper.packageExists(installedPackageInfoList, template.getPackage_name())) {
                    deleteTemplate(template);
                    packages.remove(template);
                }
            }
        } catch (Exception e) {
            // If listing installed applications fails, the list is returned with whatever pruning
            // had already run before the failure.
            e.printStackTrace();
        }

        return packages;
    }

    public Template getTemplateById(long packageId) {
        // Returns null when no row has packageId, because cursorToTemplate checks getCount before
        // reading.
        Cursor cursor =  mDatabase.query(
                DBHelper.TABLE_PACKAGES,
                mAllColumns,
                DBHelper.COLUMN_PACKAGE_ID + " = ?",
                new String[]{ String.valueOf(packageId) },
                null,
                null,
                null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        Template packageMonitored = cursorToTemplate(cursor);
        cursor.close();

        return packageMonitored;
    }

    /**
     * Returns the _id of a row with the same package name, or -1 when there is none; with
     * duplicate names the query does not fix which _id comes back, and a null name is bound as the
     * text "null".
     */
    public long templateExists(Template packageMonitored) {
        String query = "SELECT " + DBHelper.COLUMN_PACKAGE_ID + " " +
                "FROM " + DBHelper.TABLE_PACKAGES + " " +
                "WHERE " + DBHelper.COLUMN_PACKAGE_NAME + " = ?";
        Cursor cursor = mDatabase.rawQuery(query, new String[]{ String.valueOf(packageMonitored.getPackage_name()) });

        long packageId = -1;
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            packageId = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_PACKAGE_ID));
        }
        cursor.close();

        return packageId;
    }

    /**
     * Same lookup as the overload above, taking the package name directly instead of from a
     * Template.
     */
    public long templateExists(String packageName) {
        String query = "SELECT " + DBHelper.COLUMN_PACKAGE_ID + " " +
                "FROM " + DBHelper.TABLE_PACKAGES + " " +
                "WHERE " + DBHelper.COLUMN_PACKAGE_NAME + " = ?";
        Cursor cursor = mDatabase.rawQuery(query, new String[]{ String.valueOf(packageName) });

        long packageId = -1;
        if (cursor.moveToFirst() && cursor.getCount() != 0) {
            packageId = cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_PACKAGE_ID));
        }
        cursor.close();

        return packageId;
    }

    /**
     * Reads the row the cursor is on, so callers must move it first; returns null for a null or
     * empty cursor.
     */
    protected Template cursorToTemplate(Cursor cursor) {
        if (cursor == null || cursor.getCount() == 0)
            return null;

        Template packageMonitored = new Template();
        packageMonitored.set_id(cursor.getLong(cursor.getColumnIndex(DBHelper.COLUMN_PACKAGE_ID)));
        packageMonitored.setPackage_name(cursor.getString(cursor.getColumnIndex(DBHelper.COLUMN_PACKAGE_NAME)));
        packageMonitored.setStatus(cursor.getInt(cursor.getColumnIndex(DBHelper.COLUMN_PACKAGE_STATUS)));

        return packageMonitored;
    }

}
