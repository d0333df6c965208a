/*
 * Keeps one row per app package in the SQLite table "templates", each holding a package name and
 * three ints: status, position and notification. The constructor opens a writable database through
 * DBHelper, and every method works on that one handle, so nothing works after close().
 * refreshInstalledApplications brings the table in line with the installed launchable apps: it
 * adds rows for new packages, deletes rows for packages that are gone, and returns the rows that
 * remain. Every read builds its Template through cursorToTemplate, and a status of 1 is what the
 * enabled queries and counts select.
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

public class TemplateDAO {
	public static final String TAG = "TemplateDAO";
	private SQLiteDatabase mDatabase;
	private DBHelper mDbHelper;
	private String[] mAllColumns = { "_id", "package_name",
			"status", "position", "notification" };
	private Context mContext;

	/**
	 * Opens the database at once so the object is usable right after construction; an exception of
	 * the declared type is only printed, not rethrown.
	 */
	public TemplateDAO(Context context) {
		mDbHelper = new DBHelper(context);
		mContext = context;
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

	/**
	 * Inserts the row and then reads it back by the returned row id, so the result carries the
	 * generated _id. If the insert fails, insert returns -1, the query finds no row, and
	 * cursorToTemplate returns null for the empty cursor.
	 */
	public Template createTemplate(String package_name, int package_status,int package_index, int notification) {
		ContentValues values = new ContentValues();
		values.put("package_name", package_name);
		values.put("status",package_status);
		values.put("position", package_index);
		values.put("notification", notification);
		long insertId = mDatabase.insert("templates", null, values);
		Cursor cursor = mDatabase.query("templates", mAllColumns,
				"_id" + " = " + insertId, null, null, null, null);
		cursor.moveToFirst();
		Template newTemplate = cursorToTemplate(cursor);
		cursor.close();
		return newTemplate;
	}

	/**
	 * Sets one integer column on one row. column_name goes into the SQL text unquoted, so it must
	 * be one of the names in mAllColumns. An id with no row changes nothing.
	 */
	public void updateTemplate(int value, long templateId,String column_name) {
		String strSQL = "UPDATE " + "templates" + " SET "+ column_name + " = " + String.valueOf(value)
				           + " WHERE "+ "_id" + " = " + String.valueOf(templateId);
		mDatabase.execSQL(strSQL);
	}
	
	/**
	 * Same single-column update as the int overload, for values that need a long.
	 */
	public void updateTemplate(long value, long templateId,String column_name) {
		String strSQL = "UPDATE " + "templates" + " SET "+ column_name + " = " + String.valueOf(value)
				           + " WHERE "+ "_id" + " = " + String.valueOf(templateId);
		mDatabase.execSQL(strSQL);
		
	}

	
	/**
	 * Rewrites all four data columns of the row and returns the number of rows changed: 1 for a
	 * matching _id, 0 when none matches.
	 */
	public int updateTemplate(long rowId, String package_name,int package_status, int package_index, int notification) {
		ContentValues values = new ContentValues();
		values.put("package_name", package_name);
		values.put("status", package_status);
		values.put("position", package_index);
		values.put("notification", notification);
		return mDatabase.update("templates", values, "_id" + " = ?",new String[] { String.valueOf(rowId) });
	}

	/**
	 * A null template is ignored; otherwise the row is deleted by the template's _id.
	 */
	public void deleteTemplate(Template template) {
		if(template==null)
			return;
		long id = template.get_id();
		mDatabase.delete("templates", "_id"+ " = " + id, null);
	}
	
	public void deleteAllTemplates() {
		mDatabase.execSQL("DELETE FROM "+ "templates");
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public Template getTemplate(long id) {
		Template template;
		String strSQL = "SELECT * FROM " + "templates" + " WHERE " + "_id" + " = " + String.valueOf(id); 
		Cursor cursor = mDatabase.rawQuery(strSQL,null);
		if(cursor.moveToFirst()  && cursor.getCount() != 0){
			template = cursorToTemplate(cursor);}
		else
			template = null;
	        cursor.close();
		return template;
	}

	public List<Template> getAllTemplates() {
		List<Template> templates = new ArrayList<Template>();
		// Sorts by status descending first, so status-1 rows come before status-0 rows. Ties go to
		// higher position first, then reverse package-name order. On an empty table isAfterLast is
		// true at once, so an empty list is returned.
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM "+ "templates"+ " ORDER BY "+"status"+" DESC , "+"position"+" DESC , "+"package_name"+" DESC ",null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Template template = cursorToTemplate(cursor);
			templates.add(template);
			cursor.moveToNext();
		}
		cursor.close();
		return templates;
	}

	public List<Template> getAllEnabledTemplates() {
		List<Template> templates = new ArrayList<Template>();

		// Same ordering as getAllTemplates, limited to rows with status 1.
		Cursor cursor = mDatabase.rawQuery("SELECT * FROM "+ "templates"+ " WHERE "+"status"+" = 1  ORDER BY "+"status"+" DESC , "+"position"+" DESC , "+"package_name"+" DESC ",null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Template template = cursorToTemplate(cursor);
			templates.add(template);
			cursor.moveToNext();
		}
		cursor.close();
		return templates;
	}

	public boolean appExists(String package_name) {
		boolean bFinded = false;
		// True when at least one row has this package name, whatever its status.
		Cursor cursor = mDatabase.query("templates", new String[] { "_id" }, "package_name" + " = ?",new String[] { package_name }, null, null, null);
		if(cursor.moveToFirst()  && cursor.getCount() != 0){
			bFinded = true;}
		else
			bFinded = false;
	      cursor.close();
		return bFinded;
	}
	
	/**
	 * Returns the _id of the first row with this package name, or -1 when there is none.
	 */
	public long serviceExists(String package_name) {
		long id = -1;
		String strSQL = "SELECT "+ "_id" +
				        " FROM "+ "templates" + 
				        " WHERE "+ "package_name"+" = ?" ;
		Cursor cursor = mDatabase.rawQuery(strSQL,new String[] { String.valueOf(package_name) });
		if(cursor.moveToFirst()  && cursor.getCount() != 0){
			id = cursor.getLong(cursor.getColumnIndex("_id"));}
		else
			id = -1;
	        cursor.close();
		return id;
	}
	
	/**
	 * Like serviceExists, but only rows with status 1 count, so a disabled package also gives -1.
	 */
	public long enabledAppExists(String package_name) {
		long id = -1;
		String strSQL = "SELECT "+ "_id" +
				        " FROM "+ "templates" + 
				        " WHERE "+ "package_name"+" = ?" +
				        " AND "+ "status"+ " = 1" ;
		Cursor cursor = mDatabase.rawQuery(strSQL,new String[] { String.valueOf(package_name) });
		if(cursor.moveToFirst()  && cursor.getCount() != 0){
			id = cursor.getLong(cursor.getColumnIndex("_id"));}
		else
			id = -1;
	        cursor.close();
		return id;
	}

	public int getTemplatesCount() {
		// Selects the constant 1 once per row and uses the cursor's row count as the table count.
		String strSQL = "SELECT 1 FROM "+ "templates";
		Cursor cursor = mDatabase.rawQuery(strSQL,null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	public int getEnabledTemplatesCount() {
		String strSQL = "SELECT 1 FROM "+ "templates"+" WHERE "+"status"+" = 1";
		Cursor cursor = mDatabase.rawQuery(strSQL,null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public List<Template> refreshInstalledApplications(Context context) {
		List<Template> templates = new ArrayList<Template>();

		try {
			String app_packageName;
			PackageManager pm = context.getPackageManager();
			List<ApplicationInfo> listOfInstalledApps = pm.getInstalledApplications(0);

			for (ApplicationInfo pi : listOfInstalledApps) {
				app_packageName = pi.packageName;
	            // Skips this app's own package and any package with no launch intent, so only
	            // launchable apps get rows.
	            if( !(app_packageName.equals("com.belrorio.notificationfwpro") || 
            		   pm.getLaunchIntentForPackage(pi.packageName) == null) ) {
					// New packages start with status, position and notification all 0. Existing
					// rows keep their values.
					if (!appExists(app_packageName))
						createTemplate(app_packageName,0,0,0);
		        }
			}

			// Re-reads the table so the list includes the rows created just above, in
			// getAllTemplates order.
			templates = getAllTemplates();
			// Iterates over a copy because templates is modified inside the loop. Removing
			// from the list being iterated would throw ConcurrentModificationException.
			List<Template> clone = new ArrayList<Template>(templates);
			for (Template template : clone) {
				// A row whose package is no longer in the installed list is deleted from the table
				// and dropped from the returned list.
				if( !(AppHelper.packageExists(listOfInstalledApps, template.getPackage_name()) )) {
						deleteTemplate(template);
						templates.remove(template);
		        }
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return templates;
	}

	/**
	 * Reads the cursor's current row. Returns null for a null or empty cursor, or when there is no
	 * _id column. A missing optional column leaves that field at the Template default, and an
	 * exception part-way returns the partly filled template.
	 */
	private Template cursorToTemplate(Cursor cursor) {
		Template template = null;
		if(cursor != null && cursor.getCount() != 0){
			template = new Template();				
			try {
				int idColIndex = cursor.getColumnIndex("_id");
				if (idColIndex != -1)
					template.set_id(cursor.getLong(idColIndex));
				else
					return null;
				
				int package_nameColIndex = cursor.getColumnIndex("package_name");
				if (package_nameColIndex != -1){
					template.setPackage_name(cursor.getString(package_nameColIndex));
				}
				
				int package_statusColIndex = cursor.getColumnIndex("status");
				if (package_statusColIndex != -1)
					template.setStatus(cursor.getInt(package_statusColIndex));
				
				int package_indexColIndex = cursor.getColumnIndex("position");
				if (package_indexColIndex != -1)
					template.setIndex(cursor.getInt(package_indexColIndex));

				int notificationColIndex = cursor.getColumnIndex("notification");
				if (notificationColIndex != -1)
					template.setNotification(cursor.getInt(notificationColIndex));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return template;		
	}
}
