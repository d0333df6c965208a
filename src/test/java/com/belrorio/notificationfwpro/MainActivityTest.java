package com.belrorio.notificationfwpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.widget.ListView;

import com.belrorio.notificationfwpro.dao.TemplateDAO;
import com.belrorio.notificationfwpro.mailsender.AuthPreferences;
import com.belrorio.notificationfwpro.model.Template;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static void installLaunchableApp(String packageName) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        pm.installPackage(info);
        pm.setApplicationIcon(packageName, new ColorDrawable(Color.GREEN));
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
    }

    private static int status(String packageName) {
        TemplateDAO dao = new TemplateDAO(RuntimeEnvironment.getApplication());
        int status = -1;
        for (Template template : dao.getAllTemplates()) {
            if (template.getPackage_name().equals(packageName)) status = template.getStatus();
        }
        dao.close();
        return status;
    }

    @Test
    public void listsLaunchableAppsSwitchesForwardingAndStoresTheChosenAccount() throws Exception {
        installLaunchableApp("com.example.chat");
        installLaunchableApp("com.example.news");
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.belrorio.notificationfwpro");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        ListView list = activity.findViewById(R.id.lTemplates);
        assertEquals(2, list.getAdapter().getCount());
        int chat = ((Template) list.getAdapter().getItem(0)).getPackage_name().equals("com.example.chat") ? 0 : 1;
        assertEquals("com.example.chat", ((Template) list.getAdapter().getItem(chat)).getPackage_name());

        shadowOf(list).performItemClick(chat);
        assertEquals(1, status("com.example.chat"));
        assertEquals(0, status("com.example.news"));
        shadowOf(list).performItemClick(chat);
        assertEquals(0, status("com.example.chat"));

        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.chooseAccount);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "someone@gmail.com"));
        assertEquals("someone@gmail.com", AuthPreferences.getUser(activity));
    }

    @Test
    public void asksForNotificationAccessOnlyWhileTheListenerIsNotRunning() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        ActivityManager.RunningServiceInfo listener = new ActivityManager.RunningServiceInfo();
        listener.service = new ComponentName(activity, NotificationService.class);
        List<ActivityManager.RunningServiceInfo> running = Collections.singletonList(listener);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        Activity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void menuOpensPendingEmailsAndPremiumWithItsTitleAndMessage() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity).clickMenuItem(R.id.pendingEmails);
        assertEquals(PendingEmailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.goPremium);
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals(activity.getString(R.string.premium_title), premium.getStringExtra("PREMIUM_TITLE"));
        assertEquals(activity.getString(R.string.premium_message), premium.getStringExtra("PREMIUM_MESSAGE"));
    }
}
