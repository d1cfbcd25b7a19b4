// Stand-in for the Answers SDK (Crashlytics), which is not served: only the members the app
// calls. Each event is written to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";
    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logLogin(LoginEvent event) {
        Log.i(TAG, "login");
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, event.toString());
    }
}
