package com.landero.medicom.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the activities that are closed together when the app exits.
 */
public class SysExitUtil {

    public static List<Activity> activityList = new ArrayList<>();

    /**
     * Finishes every kept activity and empties the list.
     */
    public static void exit() {
        for (Activity activity : activityList) {
            if (activity != null)
                activity.finish();
        }
        activityList.clear();
    }
}
