package com.landero.medicom.util;

import java.util.Locale;

/**
 * Values shown by the programming pickers. The pickers store positions in these arrays.
 */
public class MediComConstants {

    /** 48 times, every half hour from 00:00 to 23:30. */
    public static final String[] PROGRAMMING_TIME_ARRAY = new String[48];

    static {
        for (int i = 0; i < 48; i++) {
            PROGRAMMING_TIME_ARRAY[i] = String.format(Locale.US, "%02d:%02d", i / 2, (i % 2) * 30);
        }
    }

    /** Measuring intervals in minutes: steps 1, 2, 3, 4, 6 and 8 of 15 minutes. */
    public static final String[] PROGRAMMING_INTERVAL_ARRAY = {"15", "30", "45", "60", "90", "120"};

    /** Maximum cuff pressures in mmHg. */
    public static final String[] MAX_CUFF_ARRAY = {"120", "140", "160", "180", "200", "220", "240", "260", "280", "300"};
}
