package com.belrorio.notificationfwpro.util;

import android.content.pm.ApplicationInfo;

import java.util.List;

public class AppHelper {

    /**
     * True when one of the listed apps has this package name.
     */
    public static boolean packageExists(List<ApplicationInfo> apps, String packageName) {
        for (ApplicationInfo app : apps) {
            if (app.packageName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
