package com.landero.medicom;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.landero.medicom.util.MediComPrefs;

/**
 * The application object. It readies MediComPrefs before any screen runs and is reachable
 * statically, so code without a context (MeasurementManager) can use it.
 */
public class MediCom extends Application {

    private static MediCom application;

    public static MediCom getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        MediComPrefs.init(this);
    }

    /**
     * Gives the current user's id and name to crash reporting.
     */
    public void setLoggedUserForCrashlytics() {
        MediComPrefs prefs = MediComPrefs.getPreferences();
        Crashlytics.setUserIdentifier(String.valueOf(prefs.getCurrentUserId()));
        Crashlytics.setUserName(prefs.getCurrentUserName());
    }
}
