/*
 * Decides whether an incoming notification differs from the last one seen, so repeated postings
 * can be filtered out. newNotification checks the package name, then title, text lines, text,
 * subtext and ticker through compare, which ignores whitespace and case, and finally the gap
 * between post times.
 */
package com.belrorio.notificationfwpro.util;

import com.belrorio.notificationfwpro.model.Notification;

public class NotificationHelper {

    public static final String TAG = "NotificationHelper";

    /**
     * No previous notification means new. The first differing field decides; if every field
     * matches, the notification is new only when its post time is more than 5000 after the
     * previous one, so a difference of 6000 counts as new, 3000 does not, and a negative
     * difference never does.
     */
    public static boolean newNotification(Notification noti, Notification lastNoti) {

        boolean isNewNotification = false;

        if (lastNoti != null) {

            // Package names are compared exactly with equals, unlike the fields below.
            if (!noti.getPackageName().equals(lastNoti.getPackageName())) {
                isNewNotification = true;
            } else if (!compare(noti.getTitle(), lastNoti.getTitle())) {
                isNewNotification = true;
            } else if (!compare(noti.getTextLines(), lastNoti.getTextLines())) {
                isNewNotification = true;
            } else if (!compare(noti.getText(), lastNoti.getText())) {
                isNewNotification = true;
            } else if (!compare(noti.getSubText(), lastNoti.getSubText())) {
                isNewNotification = true;
            } else if (!compare(noti.getTickerText(), lastNoti.getTickerText())) {
                isNewNotification = true;
            } else if ((noti.getPostTime() - lastNoti.getPostTime()) > 5000) {
                isNewNotification = true;
            }

        } else {
            isNewNotification = true;
        }

        return isNewNotification;

    }

    /**
     * Ignores whitespace and case: "Hello World" equals "helloworld". Two nulls are the same; a
     * null and a string are not.
     */
    public static boolean compare(String one, String two) {

        boolean same = false;

        if (one == null || two == null) {
            return one == two;
        }

        try {

            one = one.replaceAll("\\s+", "");
            two = two.replaceAll("\\s+", "");
            same = one.equalsIgnoreCase(two);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return same;

    }

}
