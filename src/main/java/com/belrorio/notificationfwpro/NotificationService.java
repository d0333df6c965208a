package com.belrorio.notificationfwpro;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.belrorio.notificationfwpro.dao.EmailDAO;
import com.belrorio.notificationfwpro.dao.NotificationDAO;
import com.belrorio.notificationfwpro.dao.TemplateDAO;
import com.belrorio.notificationfwpro.mailsender.AuthPreferences;
import com.belrorio.notificationfwpro.mailsender.EmailProcessingHelper;
import com.belrorio.notificationfwpro.model.Notification;
import com.belrorio.notificationfwpro.util.Globals;
import com.belrorio.notificationfwpro.util.NotificationHelper;

/**
 * The app's notification listener. A notification of an app whose template is enabled is
 * recorded and queued as an email to the chosen account, then the connection service is started.
 */
public class NotificationService extends NotificationListenerService implements ServiceDynamics {
    /** Log tag */
    public static final String TAG = "NotificationService";
    private TemplateDAO mTemplateDao;
    private NotificationDAO mNotificationDao;
    private EmailDAO mEmailDao;
    private Notification mLastNotification;

    @Override
    public void onCreate() {
        super.onCreate();
        mTemplateDao = new TemplateDAO(this);
        mNotificationDao = new NotificationDAO(this);
        mEmailDao = new EmailDAO(this);
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (mTemplateDao.enabledAppExists(sbn.getPackageName()) == -1) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        Notification notification = new Notification();
        notification.setPackageName(sbn.getPackageName());
        notification.setTitle(text(extras.getCharSequence(android.app.Notification.EXTRA_TITLE)));
        notification.setTextLines(Globals.getTextFromArray(extras.getCharSequenceArray(android.app.Notification.EXTRA_TEXT_LINES), "\n"));
        notification.setText(text(extras.getCharSequence(android.app.Notification.EXTRA_TEXT)));
        notification.setSubText(text(extras.getCharSequence(android.app.Notification.EXTRA_SUB_TEXT)));
        notification.setTickerText(text(sbn.getNotification().tickerText));
        notification.setNotificationId(sbn.getId());
        notification.setPostTime(sbn.getPostTime());
        if (!NotificationHelper.newNotification(notification, mLastNotification)) {
            return;
        }
        mLastNotification = notification;
        mNotificationDao.addNotification(notification);
        mEmailDao.createEmail(AuthPreferences.getUser(this), appName(sbn.getPackageName()) + ": " + notification.getTitle(),
                notification.getText(), 0, notification.getPostTime());
        Globals.sendGenericBroadcast(this, "com.belrorio.notificationfwpro.NEW_EMAIL", null);
        EmailProcessingHelper.startConnectionService(this);
    }

    private static String text(CharSequence value) {
        return value == null ? "" : value.toString();
    }

    private String appName(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    @Override
    public void release() {
        mTemplateDao.close();
        mNotificationDao.close();
        mEmailDao.close();
    }
}
