/*
 * Static helpers shared across the app, grouped around a few Android services: SharedPreferences
 * read and write wrappers keyed by a file name and a key, Intent builders for starting services,
 * activities, broadcasts, sharing, email and file viewing, and small checks for empty values,
 * network, storage, installed packages and the running NotificationService. No state is held
 * between calls, and each method works on the Context or Activity passed to it. Many methods catch
 * every exception and return a fallback such as false, an empty string, -1 or a partly built
 * Intent, so callers learn of failure only through those values or a toast. isPremiumUser is built
 * on loadBooleanPreferences, and getTime, startExternalActivity and startEmailActivity take their
 * text from getStringFromResources.
 */
package com.belrorio.notificationfwpro.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.telephony.SmsManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.belrorio.notificationfwpro.NotificationService;
import com.belrorio.notificationfwpro.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Globals {

    /**
     * Reads the premium flag as a boolean from the preferences file named "inapp"; a missing key
     * gives false, and any exception while reading (for example a value of another type stored
     * under the key) also ends in false.
     */
    public static boolean isPremiumUser(Context context) {

        boolean premium = false;

        try {

            premium = loadBooleanPreferences(
                    "com.belrorio.notificationfwpro.inapp.premium", "inapp",
                    context, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return premium;

    }

    /**
     * Splits the message with divideMessage into parts that each fit one SMS and sends them as one
     * multipart message. No sent or delivery PendingIntents are passed, so true only means
     * SmsManager accepted the call without throwing, not that the message went out; a missing SMS
     * permission or an empty number surfaces as a caught exception and false.
     */
    public static boolean sendMsg(Context context, String message, String number) {

        boolean success = false;

        try {

            SmsManager smsManager = SmsManager.getDefault();

            ArrayList<String> description = smsManager.divideMessage(message);
            smsManager.sendMultipartTextMessage(number, null, description, null, null);

            success = true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;

    }

    /**
     * The isValidValue overloads answer the same question for their type: true only for a non-null
     * value with at least one character or element, so null and empty both give false.
     */
    public static boolean isValidValue(CharSequence value) {

        boolean isValid = false;

        try {

            if (value != null && value.length() != 0) {
                isValid = true;
            }

        } catch (Exception e) {
        }

        return isValid;

    }

    public static boolean isValidValue(CharSequence[] values) {

        boolean isValid = false;

        try {

            if (values != null && values.length != 0) {
                isValid = true;
            }

        } catch (Exception e) {
        }

        return isValid;

    }

    public static boolean isValidValue(String value) {

        boolean isValid = false;

        try {

            if (value != null && value.length() != 0) {
                isValid = true;
            }

        } catch (Exception e) {
        }

        return isValid;

    }

    public static boolean isValidValue(String[] values) {

        boolean isValid = false;

        try {

            if (values != null && values.length != 0) {
                isValid = true;
            }

        } catch (Exception e) {
        }

        return isValid;

    }

    /**
     * Overload resolution picks this version over the List one whenever the argument's static type
     * is ArrayList; both give the same answer.
     */
    public static boolean isValidValue(ArrayList<?> values) {

        boolean isValid = false;

        try {

            if (values != null && values.size() > 0) {
                isValid = true;
            }

        } catch (Exception e) {
        }

        return isValid;

    }

    public static boolean isValidValue(List<?> values) {

        boolean isValid = false;

        try {

            if (values != null && values.size() > 0) {
                isValid = true;
            }

        } catch (Exception e) {
        }

        return isValid;

    }

    /**
     * Returns the empty string instead of throwing when the id is unknown or the lookup fails, so
     * callers can't tell a missing resource from an empty one.
     */
    public static String getStringFromResources(int id, Context context) {

        String text = "";

        try {

            text = context.getResources().getString(id);

        } catch (Exception e) {
        }

        return text;

    }

    /**
     * A null message is dropped without a toast; Toast.makeText needs a thread with a Looper,
     * normally the main thread.
     */
    public static void showToastMessage(String message, Context context) {

        if (message == null) {
            return;
        }

        Toast.makeText(context, message, Toast.LENGTH_LONG).show();

    }

    /**
     * True only when there is an active network that is connected or still connecting; no active
     * network, or any failure such as a missing network-state permission, gives false.
     */
    public static boolean isConnected(Context context) {

        boolean connected = false;

        try {

            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connectivity.getActiveNetworkInfo() != null)
                connected = connectivity.getActiveNetworkInfo().isConnectedOrConnecting();

        } catch (Exception e) {
        }

        return connected;

    }

    /**
     * Writes a string with commit, which blocks until the write finishes. The current value is
     * read first, and if the write throws, that earlier value, when non-empty, is written back
     * through this same method. The boolean result of commit is not checked, so true means only
     * that no exception was raised.
     */
    public static boolean savePreferences(String key, String value, String package_name, Context context, String defaultValue) {

        boolean success = false;
        String tmp = "";

        try {

            tmp = loadStringPreferences(key, package_name, context, defaultValue);

            SharedPreferences.Editor editor = context.getSharedPreferences(package_name,
                    Context.MODE_PRIVATE).edit();

            editor.putString(key, value);
            editor.commit();

            success = true;

        } catch (Exception e) {
            e.printStackTrace();
            if (isValidValue(tmp)) {
                savePreferences(key, tmp, package_name, context, defaultValue);
            }
        }

        return success;

    }

    /**
     * Removes one key from the named preferences file; a key that is absent leaves the file as it
     * was.
     */
    public static void cancelPreferences(String key, String package_name, Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences(package_name,
                Context.MODE_PRIVATE).edit();

        editor.remove(key);
        editor.commit();

    }

    /**
     * The typed savePreferences overloads write with a blocking commit and, unlike the String
     * version, let any exception reach the caller.
     */
    public static void savePreferences(String key, int value, String package_name, Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences(package_name,
                Context.MODE_PRIVATE).edit();

        editor.putInt(key, value);
        editor.commit();

    }

    public static void savePreferences(String key, long value, String package_name, Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences(package_name,
                Context.MODE_PRIVATE).edit();

        editor.putLong(key, value);
        editor.commit();

    }

    public static void savePreferences(String key, float value, String package_name, Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences(package_name,
                Context.MODE_PRIVATE).edit();

        editor.putFloat(key, value);
        editor.commit();

    }

    public static void savePreferences(String key, boolean value, String package_name, Context context) {

        SharedPreferences.Editor editor = context.getSharedPreferences(package_name,
                Context.MODE_PRIVATE).edit();

        editor.putBoolean(key, value);
        editor.commit();

    }

    /**
     * Commits an empty edit before reading, then returns the stored string, or defaultValue when
     * the key is absent. A value of another type under the key makes getString throw
     * ClassCastException.
     */
    public static String loadStringPreferences(String key, String package_name, Context context, String defaultValue) {

        SharedPreferences prefs = null;

        try {

            prefs = context.getSharedPreferences(package_name,
                    Context.MODE_PRIVATE);

            prefs.edit().commit();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return prefs.getString(key, defaultValue);

    }

    /**
     * The typed loaders return defaultValue for an absent key and throw ClassCastException when
     * the key holds a different type; they catch nothing themselves.
     */
    public static int loadIntPreferences(String key, String package_name, Context context, int defaultValue) {

        SharedPreferences prefs = context.getSharedPreferences(package_name,
                Context.MODE_PRIVATE);
        return prefs.getInt(key, defaultValue);

    }

    public static long loadLongPreferences(String key, String package_name, Context context, long defaultValue) {

        SharedPreferences prefs = context.getSharedPreferences(package_name,
                Context.MODE_PRIVATE);
        return prefs.getLong(key, defaultValue);

    }

    public static float loadFloatPreferences(String key, String package_name, Context context, float defaultValue) {

        SharedPreferences prefs = context.getSharedPreferences(package_name,
                Context.MODE_PRIVATE);
        return prefs.getFloat(key, defaultValue);

    }

    public static boolean loadBooleanPreferences(String key, String package_name, Context context, boolean defaultValue) {

        SharedPreferences prefs = context.getSharedPreferences(package_name,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(key, defaultValue);

    }

    /**
     * Starts the service class with the optional extras and added flags; any failure, such as the
     * IllegalStateException Android O and later raise for background service starts, is swallowed.
     */
    public static void startGenericService(Context context, Bundle data, int flags, Class<?> cls) {

        try {

            Intent i = new Intent(context, cls);

            if (data != null)
                i.putExtras(data);

            i.addFlags(flags);
            context.startService(i);

        } catch (Exception e) {
        }

    }

    /**
     * Same as startGenericService but through ContextCompat.startForegroundService, which on
     * Android O and later requires the started service to call startForeground shortly after it
     * starts.
     */
    public static void startGenericForegroundService(Context context, Bundle data, int flags, Class<?> cls) {

        try {

            Intent i = new Intent(context, cls);

            if (data != null)
                i.putExtras(data);

            i.addFlags(flags);
            ContextCompat.startForegroundService(context, i);

        } catch (Exception e) {
        }

    }

    /**
     * Builds an explicit Intent from package and class name strings; stopping a service that is
     * not running does nothing, and any exception is ignored.
     */
    public static void stopGenericService(Context context, String target_package, String target_service) {

        try {

            Intent i = new Intent();
            i.setClassName(target_package, target_service);
            context.stopService(i);

        } catch (Exception e) {
        }

    }

    /**
     * Launches by action string alone; setFlags replaces the Intent's flags with the given value.
     * When no activity matches, startActivity throws ActivityNotFoundException, which is only
     * logged.
     */
    public static void startGenericActivity(Context context, String action, Bundle data, int flags) {

        try {

            Intent i = new Intent(action);

            if (data != null)
                i.putExtras(data);

            i.setFlags(flags);
            context.startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void startGenericActivity(Context context, Bundle data, int flags, Class<?> cls) {

        try {

            Intent i = new Intent(context, cls);

            if (data != null)
                i.putExtras(data);

            i.addFlags(flags);
            context.startActivity(i);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only when finish is true does this finish the activity and start the named one in its place;
     * with finish false nothing happens and false is returned. finish() only schedules teardown,
     * so the following startActivity still runs from the same activity.
     */
    public static boolean refreshActivity(Activity activity, String target_package, String target_activity, boolean finish, Bundle data, int flags) {

        boolean success = false;

        try {

            if (finish) {

                activity.finish();

                Intent i = new Intent();
                i.setClassName(target_package, target_activity);

                if (data != null)
                    i.putExtras(data);

                i.setFlags(flags);

                activity.startActivity(i);
                success = true;

            }

        } catch (Exception e) {
        }

        return success;

    }

    /**
     * Same as the name-based refreshActivity, but the target is cls and the Intent is built from
     * the separate context argument.
     */
    public static boolean refreshActivity(Activity activity, boolean finish, Bundle data, int flags, Context context, Class<?> cls) {

        boolean success = false;

        try {

            if (finish) {

                activity.finish();
                Intent i = new Intent(context, cls);

                if (data != null)
                    i.putExtras(data);

                i.setFlags(flags);

                activity.startActivity(i);
                success = true;

            }

        } catch (Exception e) {
        }

        return success;

    }

    /**
     * Sends a broadcast by action with optional extras; no target package or receiver permission
     * is set, and exceptions are ignored.
     */
    public static void sendGenericBroadcast(Context context, String action, Bundle data) {

        try {

            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(action);

            if (data != null)
                broadcastIntent.putExtras(data);

            context.sendBroadcast(broadcastIntent);

        } catch (Exception ex) {
        }

    }

    public static void closeGenericActivity(Activity activity) {

        if (activity != null) {
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses data as a Uri and starts it with the given action, for example ACTION_VIEW with a web
     * Uri; when nothing handles it, the no_app_available string is shown as a toast.
     */
    public static void startExternalActivity(String data, String action, Activity activity) {

        try {

            Intent i = new Intent(action);
            i.setData(Uri.parse(data));
            activity.startActivity(i);

        } catch (Exception e) {
            String message = getStringFromResources(R.string.no_app_available, activity);
            showToastMessage(message, activity);
            e.printStackTrace();
        }

    }

    /**
     * Shares plain text through the system chooser, whose title is the literal "Share via" rather
     * than a string resource.
     */
    public static void startExternalActivity(String text, Activity activity) {

        try {

            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
            activity.startActivity(Intent.createChooser(sharingIntent, "Share via"));

        } catch (Exception e) {
            String message = getStringFromResources(R.string.no_app_available, activity);
            showToastMessage(message, activity);
            e.printStackTrace();
        }

    }

    /**
     * Composes an email through a chooser titled with the send_email resource. setData after
     * setType clears the type, so the Intent is matched on the mailto scheme alone, which limits
     * the choice to email apps.
     */
    public static void startEmailActivity(Activity activity, String address, String subject, String text) {

        try {

            Resources res = activity.getResources();

            Intent send = new Intent(Intent.ACTION_SENDTO);
            String uriText = "mailto:" + address;
            String body = text;
            send.setType("message/rfc822");
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
            send.putExtra(Intent.EXTRA_TEXT, body);
            send.setData(Uri.parse(uriText));
            activity.startActivity(Intent.createChooser(send, res.getString(R.string.send_email)));

        } catch (Exception e) {
            String message = getStringFromResources(R.string.no_app_available, activity);
            showToastMessage(message, activity);
            e.printStackTrace();
        }


    }

    /**
     * Returns a two-element array {date, time}. A null format falls back to the date_format and
     * time_format resources, and the default time format becomes "h:mm a" on devices set to
     * 12-hour time. With displayDay, a timestamp on the current calendar day gives the date_today
     * string and one on the previous day gives date_yesterday; other days keep the formatted date.
     * If building a formatter throws, the unformatted patterns are returned in its place.
     */
    public static String[] getTime(long timestamp, Context context, String dateFormat, String timeFormat, boolean displayDay) {

        String date = dateFormat;
        String time = timeFormat;

        try {

            if (date == null) {
                date = Globals.getStringFromResources(R.string.date_format, context);
            }

            if (time == null) {
                time = Globals.getStringFromResources(R.string.time_format, context);

                // Default time format follows the device 12/24 hour setting
                try {

                    if (!DateFormat.is24HourFormat(context)) {
                        // A time of 14:05 then shows as "2:05 PM", with the AM/PM marker taken
                        // from the default locale.
                        time = "h:mm a";
                    }

                } catch (Exception ex) {
                }
            }

        } catch (Exception e) {
        }

        try {

            Date logDate = new Date(timestamp);
            Calendar logCalendar = Calendar.getInstance();
            logCalendar.setTime(logDate);
            Calendar currentDate = Calendar.getInstance();
            // Comparing YEAR and DAY_OF_YEAR against a calendar moved back one day keeps the
            // yesterday test right across a year boundary: the last day of one year matches when
            // today is the first day of the next.
            Calendar yesterDay = Calendar.getInstance();
            yesterDay.add(Calendar.DATE, -1);

            SimpleDateFormat dateFormatter = new SimpleDateFormat(date);
            SimpleDateFormat timeFormatter = new SimpleDateFormat(time);
            date = dateFormatter.format(logDate);
            time = timeFormatter.format(logDate);

            try {
                if (displayDay) {

                    if (logCalendar.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR)
                            && logCalendar.get(Calendar.DAY_OF_YEAR) == currentDate.get(Calendar.DAY_OF_YEAR)) {
                        date = getStringFromResources(R.string.date_today, context);
                    } else if (logCalendar.get(Calendar.YEAR) == yesterDay.get(Calendar.YEAR)
                            && logCalendar.get(Calendar.DAY_OF_YEAR) == yesterDay.get(Calendar.DAY_OF_YEAR)) {
                        date = getStringFromResources(R.string.date_yesterday, context);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String[]{date, time};

    }

    /**
     * nextInt(Integer.MAX_VALUE) yields 0 to 2147483646, and adding 1 gives 1 to 2147483647, so
     * the id is positive and the sum cannot overflow. Ids are random and not checked against
     * earlier ones, so repeats are possible; -1 is returned only if drawing fails.
     */
    public static int getUniqueId() {

        int id = -1;

        try {

            Random rand = new Random();
            id = rand.nextInt(Integer.MAX_VALUE) + 1;

        } catch (Exception ex) {
            id = -1;
        }

        return id;

    }

    /**
     * Draws ids the same way and retries by recursion until the drawn id is not in emptyIds; a
     * null list throws NullPointerException.
     */
    public static int getUniqueId(ArrayList<Integer> emptyIds) {

        int id = -1;
        Random rand = new Random();

        id = rand.nextInt(Integer.MAX_VALUE) + 1;

        if (!emptyIds.contains(id)) {
            return id;
        } else {
            return getUniqueId(emptyIds);
        }

    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * turned into false.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {

        PackageManager pm = context.getPackageManager();

        try {

            pm.getPackageInfo(packagename, 0);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    /**
     * Writable means MEDIA_MOUNTED only; MEDIA_MOUNTED_READ_ONLY counts as readable below but not
     * writable here.
     */
    public static boolean isExternalStorageWritable() {

        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);

    }

    public static boolean isExternalStorageReadable() {

        String state = Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);

    }

    /**
     * Builds a path under the external storage root: the folder itself when imageName is null or
     * empty, otherwise imageName inside that folder. With autoCreate and writable storage, mkdirs
     * is applied to the returned path, creating it and any missing parents as directories. Returns
     * null only if building the path throws.
     */
    public static File getMediaStorageDirectory(String folderName, String imageName, boolean autoCreate) {

        File file = null;

        try {

            if (imageName == null || imageName.length() == 0) {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator, folderName);
            } else {
                file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + folderName, imageName);
            }

            if (isExternalStorageWritable() && autoCreate) {

                if (!file.exists()) {
                    file.mkdirs();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return file;

    }

    public static Intent getOpenFileIntent(Context context, File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        try {

            String type = null;
            String extension = null;

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            extension = fileExt(file.getAbsolutePath());
            type = mime.getMimeTypeFromExtension(extension);

            if (type == null) {
                if ("kml".equalsIgnoreCase(extension)) {
                    type = "application/vnd.google-earth.kml+xml";
                } else {
                    type = "*/*";
                }
            }

            Uri data = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(data, type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return intent;

    }

    /**
     * Drops any query after "?", takes the text after the last dot, and cuts it at the first "%"
     * or "/", then lowercases it. For example "a/photo.JPG?s=2" gives "jpg", "report.pdf%20v2"
     * gives "pdf", and "site.com/page" gives "com"; a path without a dot gives null.
     */
    public static String fileExt(String url) {

        if (url.indexOf("?") > -1) {
            url = url.substring(0, url.indexOf("?"));
        }

        if (url.lastIndexOf(".") == -1) {
            return null;
        } else {
            String ext = url.substring(url.lastIndexOf(".") + 1);
            if (ext.indexOf("%") > -1) {
                ext = ext.substring(0, ext.indexOf("%"));
            }
            if (ext.indexOf("/") > -1) {
                ext = ext.substring(0, ext.indexOf("/"));
            }
            return ext.toLowerCase();

        }

    }

    /**
     * A null view is ignored; a view not attached to a window has a null window token, and then
     * nothing is hidden.
     */
    public static void hideKeyboard(Activity activity, View view) {

        if (view != null) {

            try {

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Searches the services reported by getRunningServices for one whose class name equals
     * NotificationService's; true on the first match, false if none matches.
     */
    public static boolean isNLServiceRunning(Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (NotificationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;

    }

    /**
     * Puts the delimiter only between entries, so {"a","b","c"} with ", " gives "a, b, c" and an
     * empty array gives the empty string. A null array makes the loop throw, which is caught, and
     * the empty builder's text is returned.
     */
    public static String getTextFromArray(CharSequence[] apps, String delimeter) {

        StringBuilder out = null;

        try {

            out = new StringBuilder();
            for (int i = 0; i < apps.length; i++) {
                if (i > 0) {
                    out.append(delimeter);
                    out.append(apps[i]);
                } else {
                    out.append(apps[i]);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return out.toString();

    }

}
