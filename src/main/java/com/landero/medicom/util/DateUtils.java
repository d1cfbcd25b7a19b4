package com.landero.medicom.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date ranges for the history filters. An interval ends with the day of the given end date and
 * starts one period earlier, the day after; e.g. a WEEK ending on the 10th covers the 4th to the
 * 10th. Ranges are millisecond strings, start then end, for "dateCreated BETWEEN ? AND ?".
 */
public class DateUtils {

    private static final long HOURS_24 = 24L * 60 * 60 * 1000;

    /**
     * One step of the date arrows is calendarValue times calendarValueFactor.
     */
    public enum Period {
        HOUR(Calendar.HOUR_OF_DAY, 24),
        DAY(Calendar.DAY_OF_YEAR, 1),
        WEEK(Calendar.DAY_OF_YEAR, 7),
        MONTH(Calendar.MONTH, 1),
        SIX_MONTHS(Calendar.MONTH, 6),
        YEAR(Calendar.YEAR, 1);

        private final int calendarValue;
        private final int calendarValueFactor;

        Period(int calendarValue, int calendarValueFactor) {
            this.calendarValue = calendarValue;
            this.calendarValueFactor = calendarValueFactor;
        }

        public int getCalendarValue() {
            return calendarValue;
        }

        public int getCalendarValueFactor() {
            return calendarValueFactor;
        }
    }

    public enum PeriodOfDay {
        ALL, AM, PM
    }

    /**
     * Midnight starting the first day of the interval that ends with the day of endDate.
     */
    public static Date calculateStartOfInterval(Date endDate, Period period) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getStartOfTheDay(endDate));
        calendar.add(period.getCalendarValue(), -period.getCalendarValueFactor());
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        return getStartOfTheDay(calendar.getTime());
    }

    /**
     * Days in the interval, the end day included (7 for a WEEK, 28 to 31 for a MONTH).
     */
    public static long getNumberOfDays(Date endDate, Period period) {
        long start = calculateStartOfInterval(endDate, period).getTime();
        long end = getStartOfTheDay(endDate).getTime();
        // rounded, so a daylight saving hour does not cost a day
        return Math.round((end - start) / (double) HOURS_24) + 1;
    }

    /**
     * HOUR gives the last 24 hours; every other period its interval ending with endDate's day.
     */
    public static String[] getDatesForPeriodFromEndDate(Date endDate, Period period) {
        if (period == Period.HOUR) {
            return getDatesFor24Hours();
        }
        return new String[]{String.valueOf(calculateStartOfInterval(endDate, period).getTime()),
                String.valueOf(getEndOfTheDay(endDate).getTime())};
    }

    public static String[] getDatesFor24Hours() {
        long now = new Date().getTime();
        return new String[]{String.valueOf(now - HOURS_24), String.valueOf(now)};
    }

    public static String[] getStartAndEndDatesForOneDay(Date day) {
        return new String[]{String.valueOf(getStartOfTheDay(day).getTime()),
                String.valueOf(getEndOfTheDay(day).getTime())};
    }

    public static Date getDateBefore24Hour() {
        return new Date(new Date().getTime() - HOURS_24);
    }

    public static Date getStartOfTheDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getEndOfTheDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static String returnStringFromDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Range text of the interval, "dd / MM / yy - dd / MM / yy".
     */
    public static String getDatesForIntervalFilter(Date endDate, Period period) {
        String[] dates = getDatesForPeriodFromEndDate(endDate, period);
        return returnStringFromDate(new Date(Long.parseLong(dates[0])), "dd / MM / yy") + " - " +
                returnStringFromDate(new Date(Long.parseLong(dates[1])), "dd / MM / yy");
    }

    /**
     * Continues a WHERE clause with the part of the day, on timeStamp, the stored hour "00".."23".
     */
    public static String selectDayPeriod(PeriodOfDay periodOfDay) {
        switch (periodOfDay) {
            case AM:
                return " AND timeStamp BETWEEN '00' AND '11' ";
            case PM:
                return " AND timeStamp BETWEEN '12' AND '23' ";
            default:
                return "";
        }
    }
}
