/*
 * Persists measurement settings and one notification flag in the private SharedPreferences file
 * "config". These are a maximum cuff value, day and night mode switches, start, end and interval
 * values for each mode, and whether a low-battery notice was sent. Every getter and setter opens
 * the file again through the Context, so any Context of the app reads the same values. Setters
 * write with commit; getters return a default when a key was never written.
 */
package com.landero.medicom.connect;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareInfoManager {

    /**
     * Keys inside the "config" file. Renaming one leaves values already stored under the old name
     * unread.
     */
    private static final String MAX_CUFF_INFLATION = "maxCuffInflation";

    private static final String DAY_TIME_MODE_ACTIVATED = "isDayTimeModeActivated";
    private static final String DAY_TIME_MODE_START = "dayTimeModeStart";
    private static final String DAY_TIME_MODE_INTERVAL = "dayTimeModeInterval";
    private static final String DAY_TIME_MODE_END = "dayTimeModeEnd";

    private static final String NIGHT_TIME_MODE_ACTIVATED = "isNightTimeModeActivated";
    private static final String NIGHT_TIME_MODE_START = "nightTimeModeStart";
    private static final String NIGHT_TIME_MODE_INTERVAL = "nightTimeModeInterval";
    private static final String NIGHT_TIME_MODE_END = "nightTimeModeEnd";

    /**
     * Returns false when the key was never written, and true only if getSharedPreferences gave
     * null.
     */
    public static boolean isDayTimeModeActivated(Context context) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getBoolean(DAY_TIME_MODE_ACTIVATED, false);
        }
        return true;
    }

    public static void setDayTimeModeActivated(Context context,boolean activated) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(DAY_TIME_MODE_ACTIVATED, activated);
            // commit writes synchronously on the calling thread and returns whether it succeeded;
            // that result is ignored here.
            editor.commit();
        }
    }

    /**
     * Same defaults as the day switch: false when unset.
     */
    public static boolean isNightTimeModeActivated(Context context) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getBoolean(NIGHT_TIME_MODE_ACTIVATED, false);
        }
        return true;
    }

    public static void setNightTimeModeActivated(Context context,boolean activated) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(NIGHT_TIME_MODE_ACTIVATED, activated);
            editor.commit();
        }
    }

    /**
     * The value is stored as given, with no range check.
     */
    public static void setDayModeStartTimeValue(Context context,int value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(DAY_TIME_MODE_START, value);
            editor.commit();
        }
    }
    /**
     * Returns 0 when the key was never written, and likewise for the other mode getters.
     */
    public static int getDayModeStartTimeValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getInt(DAY_TIME_MODE_START,0);
        }
        return 0;
    }
    public static void setDayModeIntervalValue(Context context,int value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(DAY_TIME_MODE_INTERVAL, value);
            editor.commit();
        }
    }
    public static int getDayModeIntervalValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getInt(DAY_TIME_MODE_INTERVAL,0);
        }
        return 0;
    }
    public static void setDayModeEndValue(Context context,int value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(DAY_TIME_MODE_END, value);
            editor.commit();
        }
    }
    public static int getDayModeEndValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getInt(DAY_TIME_MODE_END,0);
        }
        return 0;
    }
    /**
     * Night values use their own keys, so day and night settings never overwrite each other.
     */
    public static void setNightModeStartValue(Context context,int value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(NIGHT_TIME_MODE_START, value);
            editor.commit();
        }
    }
    public static int getNightModeStartValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getInt(NIGHT_TIME_MODE_START,0);
        }
        return 0;
    }
    public static void setNightModeEndValue(Context context,int value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(NIGHT_TIME_MODE_END, value);
            editor.commit();
        }
    }
    public static int getNightModeEndValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getInt(NIGHT_TIME_MODE_END,0);
        }
        return 0;
    }
    public static void setNightModeIntervalValue(Context context,int value) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(NIGHT_TIME_MODE_INTERVAL, value);
            editor.commit();
        }
    }
    public static int getNightModeIntervalValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getInt(NIGHT_TIME_MODE_INTERVAL,0);
        }
        return 0;
    }

    /**
     * Stores whatever int the caller passes.
     */
    public static void setMaxInflation(Context context,int maxInflation) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(MAX_CUFF_INFLATION,maxInflation);
            editor.commit();
        }
    }
    public static int getMaxInflation(Context context) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getInt(MAX_CUFF_INFLATION, 5); // position of "220" in MAX_CUFF_ARRAY
        }
        return 220;
    }
    /**
     * Key of the flag recording whether the low-battery notice was sent. It stays set until
     * written back to false.
     */
    private static final String low_bat_note = "low_bat_note";
    public static void setLowBatteryNotificationSent(Context context, boolean sent) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(low_bat_note,sent);
            editor.commit();
        }
    }
    /**
     * Returns false when the key was never written, so the notice counts as not yet sent.
     */
    public static boolean isLowBatteryNotificationSent(Context context) {
        SharedPreferences settings = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (settings != null) {
            return settings.getBoolean(low_bat_note, false);
        }
        return false;
    }
}
