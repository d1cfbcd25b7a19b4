// Stand-in for the MPAndroidChart 3.0.0-beta API (not that library): only the members MediCom calls.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

/**
 * What LineChart reads from a data set to draw it.
 */
public interface ILineDataSet {

    int getColor();

    int getEntryCount();

    Entry getEntryForIndex(int index);
}
