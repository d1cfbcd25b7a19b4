package com.landero.medicom.util;

import android.content.Context;
import android.widget.ImageView;

import com.landero.medicom.R;

/**
 * Small helpers shared by the screens, the managers and BluetoothService.
 */
public class Common {

    /**
     * The Info pages, in the order they are shown.
     */
    public enum CustomPagerEnum {
        MEASURING(R.layout.info_page_measuring, R.string.info_tab_measuring),
        VALUES(R.layout.info_page_values, R.string.info_tab_values);

        private final int layoutID, titleID;

        CustomPagerEnum(int layoutID, int titleID) {
            this.layoutID = layoutID;
            this.titleID = titleID;
        }

        public int getLayoutID() {
            return layoutID;
        }

        public int getTitleID() {
            return titleID;
        }
    }

    /**
     * The Terms of use pages, in the order they are shown.
     */
    public enum CustomTermsEnum {
        USE(R.layout.terms_page_use, R.string.terms),
        PRIVACY(R.layout.terms_page_privacy, R.string.terms_tab_privacy);

        private final int layoutID, titleID;

        CustomTermsEnum(int layoutID, int titleID) {
            this.layoutID = layoutID;
            this.titleID = titleID;
        }

        public int getLayoutID() {
            return layoutID;
        }

        public int getTitleID() {
            return titleID;
        }
    }

    /**
     * Mean arterial pressure: dia plus a third of the pulse pressure, rounded down.
     */
    public static int calculateMAP(int sys, int dia) {
        return dia + (sys - dia) / 3;
    }

    /**
     * Pulse pressure: sys minus dia.
     */
    public static int calculatePP(int sys, int dia) {
        return sys - dia;
    }

    /**
     * The name of a measurement position (the high nibble of a record's byte 15), or "" for a
     * number with no name.
     */
    public static String parsePositionText(Context context, int position) {
        String[] positions = context.getResources().getStringArray(R.array.measurement_positions);
        if (position >= 0 && position < positions.length)
            return positions[position];
        return "";
    }

    public static String parseAutoModeText(Context context, boolean isAuto) {
        return context.getString(isAuto ? R.string.mode_auto : R.string.mode_manual);
    }

    /**
     * 1 is male and 2 female; anything else, unknown, gives "".
     */
    public static String returnStringValueForGender(Context context, int gender) {
        if (gender == 1)
            return context.getString(R.string.gender_male);
        if (gender == 2)
            return context.getString(R.string.gender_female);
        return "";
    }

    /**
     * Replaces the Serbian Latin letters with plain ones: č ć š ž đ give c c s z dj, upper case
     * likewise.
     */
    public static String returnStringWithoutSerbianLatin(String text) {
        return text.replace("č", "c").replace("ć", "c").replace("š", "s").replace("ž", "z").replace("đ", "dj")
                .replace("Č", "C").replace("Ć", "C").replace("Š", "S").replace("Ž", "Z").replace("Đ", "Dj");
    }

    public static void setLogoOnPage(ImageView imageView, Context context) {
        imageView.setImageResource(R.drawable.logo);
    }

    /**
     * The time at this position of PROGRAMMING_TIME_ARRAY as hour*100+minute, so 15 ("07:30")
     * gives 730.
     */
    public static int getTimeForProgramming(int index) {
        String[] time = MediComConstants.PROGRAMMING_TIME_ARRAY[index].split(":");
        return Integer.parseInt(time[0]) * 100 + Integer.parseInt(time[1]);
    }

    /**
     * The minutes at this position of PROGRAMMING_INTERVAL_ARRAY.
     */
    public static int getIntervalValue(int index) {
        return Integer.parseInt(MediComConstants.PROGRAMMING_INTERVAL_ARRAY[index]);
    }
}
