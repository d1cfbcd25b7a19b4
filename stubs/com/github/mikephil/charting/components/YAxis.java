// Stand-in for the MPAndroidChart 3.0.0-beta API (not that library): only the members MediCom calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT
    }
}
