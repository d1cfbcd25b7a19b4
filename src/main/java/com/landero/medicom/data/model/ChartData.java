/*
 * Holds three MPAndroidChart Entry lists, for heart rate, systolic and diastolic series, each
 * created empty so callers can append without null checks.
 */
package com.landero.medicom.data.model;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class ChartData {
    //region Class properties
    public ArrayList<Entry> entryHeartRate;
    public ArrayList<Entry> entryPressureSys;
    public ArrayList<Entry> entryPressureDia;
    //endregion

    //region Constructor
    public ChartData() {
        entryHeartRate = new ArrayList<>();
        entryPressureSys = new ArrayList<>();
        entryPressureDia = new ArrayList<>();
    }
    //endregion
}
