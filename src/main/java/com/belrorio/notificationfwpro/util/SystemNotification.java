/*
 * Posts app notifications through NotificationManager. An instance holds the title, text, icon
 * name, id, target Intent and display flags set by its constructors, and show() turns them into a
 * NotificationCompat notification on the "channel_01" channel, creating that channel first on
 * Android O and later. The static cancelNotification removes a posted notification by the same id,
 * and getNotification builds, without posting, a notification that opens MainActivity.
 */
package com.belrorio.notificationfwpro.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belrorio.notificationfwpro.MainActivity;
import com.belrorio.notificationfwpro.R;

public class SystemNotification {

    /**
     * Fields keep these defaults unless a constructor sets them: sound on, no auto-cancel, not
     * ongoing, icon name "ic_launcher" and ticker "Notification".
     */
    String title;
    String text;
    boolean sound = true;
    boolean turnOnScreen = false;
    Context context;
    /**
     * id serves both as the NotificationManager id, so a later show with the same id replaces this
     * notification, and as the PendingIntent request code.
     */
    int id = -1;
    String image = "ic_launcher";
    Intent intent;
    String ticker = "Notification";
    boolean autoCancel = false;
    boolean ongoing = false;

    public SystemNotification(String title, String text, Context context, int id, Intent intent) {
        super();
        this.title = title;
        this.text = text;
        this.context = context;
        this.id = id;
        this.intent = intent;
    }

    public SystemNotification(String title, String text, Context context, int id, Intent intent, boolean autoCancel, boolean sound, boolean ongoing) {
        super();
        this.title = title;
        this.text = text;
        this.context = context;
        this.id = id;
        this.intent = intent;
        this.autoCancel = autoCancel;
        this.sound = sound;
        this.ongoing = ongoing;
    }

    /**
     * image is the name of a mipmap resource looked up by name in show(), not a file path.
     */
    public SystemNotification(String title, String text, String image, Context context, int id, Intent intent) {
        super();
        this.title = title;
        this.text = text;
        this.image = image;
        this.context = context;
        this.id = id;
        this.intent = intent;
    }

    public void show() {

        try {

            NotificationManager mngr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            PendingIntent pendingIntent = null;

            // Android O and later require a channel for every notification. Creating a channel
            // whose id already exists does not change its importance, lights or vibration, so
            // editing those settings here leaves an existing channel as it was.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("channel_01", "channel", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription("Channel");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationChannel.setShowBadge(false);
                mngr.createNotificationChannel(notificationChannel);
            }

            // getIdentifier returns 0 when no mipmap of that name exists in the package.
            int iconId = context.getResources().getIdentifier("com.belrorio.notificationfwpro:mipmap/" + image, null, null);

            long when = System.currentTimeMillis();
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            if (intent != null) {
                // With request code id and FLAG_UPDATE_CURRENT, notifications that share an id
                // share one PendingIntent whose extras are replaced by the newest Intent, while
                // different ids keep separate ones.
                pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // A null or empty title falls back to the notification string resource.
            if (!Globals.isValidValue(title)) {
                title = Globals.getStringFromResources(R.string.notification, context);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "channel_01")
                    .setSmallIcon(iconId)
                    .setTicker(ticker)
                    .setWhen(when)
                    .setAutoCancel(autoCancel)
                    .setOngoing(ongoing)
                    .setContentTitle(title);

            if (pendingIntent != null) {
                builder.setContentIntent(pendingIntent);
            }

            // On Android O and later the channel's sound setting applies and setSound on the
            // builder has no effect.
            if (sound) {
                builder.setSound(alarmSound);
            }

            builder.setContentText(text);

            Notification n = builder.build();
            mngr.notify(id, n);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public static void cancelNotification(Context context, int id) {

        try {
            NotificationManager notificationManager
                    = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(id);
        } catch (Exception ex) {
        }

    }

    /**
     * Builds, without posting, a notification for the "ServiceChannel" channel that opens
     * MainActivity; this class creates no channel with that id. requestCode keeps the
     * PendingIntents of different callers apart.
     */
    public static Notification getNotification(Context context, String title, String body, int requestCode) {

        Intent notificationIntent = new Intent(context, MainActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, requestCode,
                        notificationIntent, 0);

        return new NotificationCompat.Builder(context, "ServiceChannel")
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pendingIntent)
                .build();

    }

}
