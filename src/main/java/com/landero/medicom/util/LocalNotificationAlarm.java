package com.landero.medicom.util;

import android.app.Activity;

import com.landero.medicom.R;

/**
 * Posts the blood-pressure alarm notification. BluetoothService calls it from its read thread.
 */
public class LocalNotificationAlarm {

    private static final int NOTIFICATION_ID = 2;

    public static void alarmUser(Activity activity) {
        LocalNotificationUtil.notify(activity.getApplicationContext(), NOTIFICATION_ID,
                R.string.notification_alarm_title, R.string.notification_alarm_text);
    }
}
