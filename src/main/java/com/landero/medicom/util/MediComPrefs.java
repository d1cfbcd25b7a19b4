/*
 * Wraps one private SharedPreferences file behind typed getters and setters for the current user,
 * the default Bluetooth device and the screen and alarm settings. A single static instance is
 * built by init from the application context and handed out by getPreferences, which returns null
 * before init. Every setter writes with apply, which updates the in-memory values at once and
 * saves to disk in the background, so a read right after a write already sees the new value.
 */
package com.landero.medicom.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings in the private SharedPreferences file "medicom_prefs". init must run first
 * (MediCom.onCreate does it); getPreferences then returns the one instance.
 */
public class MediComPrefs {

    /**
     * These strings are the stored key names: renaming one leaves the old saved value unread, and
     * its getter returns the default instead.
     */
    private static final String CURRENT_USER_ID = "currentUserId";
    private static final String CURRENT_USER_NAME = "currentUserName";
    private static final String DEFAULT_BLUETOOTH_ADDRESS = "defaultBluetoothAddress";
    private static final String TERMS_CHECKED_FOR_VISITOR = "termsOfUseCheckedForVisitor";
    private static final String SCREEN_SETTING_ON = "screenSettingOn";
    private static final String ALARM_SETTING_ON = "alarmSettingOn";
    private static final String ALARM_SYS_VALUE = "alarmSysValue";
    private static final String ALARM_DIA_VALUE = "alarmDiaValue";

    // Alarm limits used until changed in Settings.
    private static final int DEFAULT_SYS = 140;
    private static final int DEFAULT_DIA = 90;

    /**
     * Stays null until init runs, so a caller that uses getPreferences earlier gets null and fails
     * on its first call.
     */
    private static MediComPrefs preferences;

    private final SharedPreferences prefs;

    private MediComPrefs(Context context) {
        prefs = context.getSharedPreferences("medicom_prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // The application context is kept rather than the caller's, so the static instance never
        // holds an activity alive; calling init again replaces the instance but reads the same
        // file.
        preferences = new MediComPrefs(context.getApplicationContext());
    }

    public static MediComPrefs getPreferences() {
        return preferences;
    }

    /**
     * 1 until a user is chosen: the visitor, the first row DatabaseCreator makes.
     */
    public int getCurrentUserId() {
        return prefs.getInt(CURRENT_USER_ID, 1);
    }

    public void setCurrentUserId(int id) {
        prefs.edit().putInt(CURRENT_USER_ID, id).apply();
    }

    public String getCurrentUserName() {
        return prefs.getString(CURRENT_USER_NAME, "");
    }

    public void setCurrentUserName(String name) {
        prefs.edit().putString(CURRENT_USER_NAME, name).apply();
    }

    /**
     * Null when no default device is set.
     */
    public String getDefaultBluetoothAddress() {
        return prefs.getString(DEFAULT_BLUETOOTH_ADDRESS, null);
    }

    /**
     * Null clears the default device.
     */
    public void setDefaultBluetoothAddress(String address) {
        // Once the key is removed, getDefaultBluetoothAddress falls back to its null default.
        if (address == null)
            prefs.edit().remove(DEFAULT_BLUETOOTH_ADDRESS).apply();
        else
            prefs.edit().putString(DEFAULT_BLUETOOTH_ADDRESS, address).apply();
    }

    public boolean isTermsOfUseCheckedForVisitor() {
        return prefs.getBoolean(TERMS_CHECKED_FOR_VISITOR, false);
    }

    public void setTermsOfUseCheckedForVisitor() {
        // One-way flag: no method here sets it back to false.
        prefs.edit().putBoolean(TERMS_CHECKED_FOR_VISITOR, true).apply();
    }

    public boolean isScreenSettingOn() {
        return prefs.getBoolean(SCREEN_SETTING_ON, false);
    }

    public void setScreenSettingOn(boolean on) {
        prefs.edit().putBoolean(SCREEN_SETTING_ON, on).apply();
    }

    public boolean isAlarmSettingOn() {
        return prefs.getBoolean(ALARM_SETTING_ON, false);
    }

    public void setAlarmSettingOn(boolean on) {
        prefs.edit().putBoolean(ALARM_SETTING_ON, on).apply();
    }

    public int getAlarmSysValue() {
        return prefs.getInt(ALARM_SYS_VALUE, DEFAULT_SYS);
    }

    public void setAlarmSysValue(int value) {
        prefs.edit().putInt(ALARM_SYS_VALUE, value).apply();
    }

    public int getAlarmDiaValue() {
        return prefs.getInt(ALARM_DIA_VALUE, DEFAULT_DIA);
    }

    public void setAlarmDiaValue(int value) {
        prefs.edit().putInt(ALARM_DIA_VALUE, value).apply();
    }

    /**
     * Puts both alarm limits back to 140 / 90.
     */
    public void setSysAndDiaLevelDefaultPreference() {
        // Both limits are put in one editor with one apply, so they are saved together.
        prefs.edit().putInt(ALARM_SYS_VALUE, DEFAULT_SYS).putInt(ALARM_DIA_VALUE, DEFAULT_DIA).apply();
    }
}
