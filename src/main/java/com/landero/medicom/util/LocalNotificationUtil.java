/*
 * Posts high-priority, auto-cancelling notifications on one shared channel. notifyUser sends the
 * battery notice under id 1, and notify is the common builder that other classes in the package
 * call with their own id. A repeated id replaces the notice already shown, while different ids
 * stay side by side.
 */
package com.landero.medicom.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.landero.medicom.R;

/**
 * Posts the low-battery notification of the blood-pressure device.
 */
public class LocalNotificationUtil {

    private static final String CHANNEL_ID = "medicom";
    private static final int NOTIFICATION_ID = 1;

    public static void notifyUser(Context context) {
        notify(context, NOTIFICATION_ID, R.string.notification_battery_title, R.string.notification_battery_text);
    }

    /**
     * Builds and posts one notification on the app's channel, made first on API 26+.
     * NotificationManager.notify may be called from any thread.
     */
    static void notify(Context context, int id, int titleId, int textId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating an existing channel again is allowed and keeps
        // its importance, so doing it on every call is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_HIGH));
        }
        // The channel id routes the notification to the channel above on API 26+, while
        // setPriority takes the place of the channel's importance on older versions.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(context.getString(titleId))
                .setContentText(context.getString(textId))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);
        // The battery notice (1) and the alarm notice (2) each show at most once, because a
        // repeated id replaces the earlier notice.
        manager.notify(id, builder.build());
    }
}
