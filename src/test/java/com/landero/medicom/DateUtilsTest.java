/*
 * Checks DateUtils' interval arithmetic in a fixed time zone, and checks that MeasurementManager's
 * day and period queries use the same bounds on stored readings. setUp resets the test host and
 * pins the default zone, and tearDown restores the zone, so every test sees Belgrade dates. A
 * table pairs end dates and periods with the expected first day and day count. The arrow test
 * walks fourteen steps back per period. The reading test stores readings on both sides of midnight
 * and noon and lists which ones each query returns.
 */
package com.landero.medicom;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landero.medicom.data.managers.MeasurementManager;
import com.landero.medicom.data.model.MeasurementModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.util.DateUtils;
import com.landero.medicom.util.DateUtils.Period;
import com.landero.medicom.util.DateUtils.PeriodOfDay;
import com.landero.medicom.util.MediComPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * DateUtils' period rules: an interval ends with the end date's day and starts one period
 * earlier, the day after. Dates are local to Belgrade, whose spring-forward day (31 March 2024)
 * is 23 hours long.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /**
     * Millisecond pattern, so the checks see the exact 00:00:00.000 and 23:59:59.999 bounds.
     */
    private static final String FULL = "yyyy-MM-dd HH:mm:ss.SSS";
    /**
     * The JVM default zone from before the test, put back in tearDown so later test classes do not
     * run in Belgrade time.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        zone = TimeZone.getDefault();
        // Must come before any date is parsed, since SimpleDateFormat and Calendar take the
        // default zone when they are made.
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Belgrade"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void intervalsEndWithTheDayAndStartOnePeriodEarlier() throws Exception {
        // Example row 2024-04-01 WEEK: the interval ends 1 April 23:59:59.999 and starts on 26
        // March at 00:00. It counts 7 days although the 31 March clock change makes it one hour
        // short of 7 × 24 hours. Another example is 2024-03-15 MONTH: one month back is 15
        // February, the day after is 16 February, and that gives 14 days plus 15 days, 29 in all.
        Object[][] cases = {
                // end date, period, first day, number of days
                {"2024-03-15 14:20", Period.DAY, "2024-03-15", 1},
                {"2024-01-03 08:00", Period.WEEK, "2023-12-28", 7},
                {"2024-04-01 10:00", Period.WEEK, "2024-03-26", 7},   // over the 23-hour day
                {"2023-03-31 10:00", Period.MONTH, "2023-03-01", 31},
                {"2023-03-29 10:00", Period.MONTH, "2023-03-01", 29}, // no 29 February
                {"2024-04-30 10:00", Period.MONTH, "2024-03-31", 31},
                {"2024-03-15 10:00", Period.MONTH, "2024-02-16", 29}, // leap year
                {"2023-08-31 10:00", Period.SIX_MONTHS, "2023-03-01", 184},
                {"2024-12-31 23:59", Period.YEAR, "2024-01-01", 366},
                {"2024-02-29 00:00", Period.YEAR, "2023-03-01", 366},
        };
        for (Object[] c : cases) {
            Date end = parse((String) c[0], "yyyy-MM-dd HH:mm");
            Period period = (Period) c[1];
            String[] range = DateUtils.getDatesForPeriodFromEndDate(end, period);
            String name = c[0] + " " + period;
            // range[0] is the start in epoch milliseconds, held as a string.
            assertEquals(name, c[2] + " 00:00:00.000", format(Long.parseLong(range[0])));
            // The end is the last millisecond of the end date's own day, whatever its time of day.
            assertEquals(name, ((String) c[0]).substring(0, 10) + " 23:59:59.999", format(Long.parseLong(range[1])));
            // calculateStartOfInterval must give the same start as the range does, here compared
            // as milliseconds.
            assertEquals(name, range[0], String.valueOf(DateUtils.calculateStartOfInterval(end, period).getTime()));
            assertEquals(name, (long) (Integer) c[3], DateUtils.getNumberOfDays(end, period));
        }
        // The filter label writes both ends as dd / MM / yy: a week ending 10 January 2024 starts
        // on 4 January.
        assertEquals("04 / 01 / 24 - 10 / 01 / 24",
                DateUtils.getDatesForIntervalFilter(parse("2024-01-10 12:00", "yyyy-MM-dd HH:mm"), Period.WEEK));

        // 24 hours ends now, whatever the end date
        long before = System.currentTimeMillis();
        // HOUR ignores the given date and ends at the current time, so the end is bracketed by two
        // clock reads.
        String[] last24 = DateUtils.getDatesForPeriodFromEndDate(parse("2020-01-01 12:00", "yyyy-MM-dd HH:mm"), Period.HOUR);
        long after = System.currentTimeMillis();
        long end = Long.parseLong(last24[1]);
        assertTrue(end >= before && end <= after);
        // The start is exactly 86 400 000 ms before the end, not a midnight.
        assertEquals(24L * 60 * 60 * 1000, end - Long.parseLong(last24[0]));
    }

    @Test
    public void arrowStepsGiveTheAdjacentInterval() throws Exception {
        for (Period period : new Period[]{Period.DAY, Period.WEEK, Period.MONTH, Period.SIX_MONTHS, Period.YEAR}) {
            for (String start : new String[]{"2024-03-31", "2024-02-29", "2024-05-15", "2023-12-31"}) {
                Calendar date = Calendar.getInstance();
                date.setTime(parse(start + " 15:00", "yyyy-MM-dd HH:mm"));
                String[] shown = DateUtils.getDatesForPeriodFromEndDate(date.getTime(), period);
                // Fourteen steps from these start dates cross month ends, 29 February and the 31
                // March clock change.
                for (int i = 0; i < 14; i++) {
                    // what the left arrow does to the shown date
                    date.add(period.getCalendarValue(), -period.getCalendarValueFactor());
                    String[] previous = DateUtils.getDatesForPeriodFromEndDate(date.getTime(), period);
                    assertEquals(period + " back from " + start + ", step " + i,
                            Long.parseLong(shown[0]) - 1, Long.parseLong(previous[1]));
                    shown = previous;
                }
            }
        }
    }

    @Test
    public void daysAndPartsOfDayOnStoredReadings() throws Exception {
        // Readings go into the app's own database under the current user from the prefs, the same
        // user the queries below read.
        SQLiteDatabase db = DBOpenHelper.getSQLiteDatabase(TestHost.app());
        // The times sit on both sides of each bound: the day's midnight at each end, and noon.
        for (String at : new String[]{"2024-03-14 23:59:59.999", "2024-03-15 00:00:00.000",
                "2024-03-15 09:30:00.000", "2024-03-15 11:59:59.999", "2024-03-15 12:00:00.000",
                "2024-03-15 23:59:59.999", "2024-03-16 00:00:00.000"}) {
            MeasurementModel m = new MeasurementModel();
            m.setSys(120);
            m.setDia(80);
            m.setHeartRate(70);
            m.setDateCreated(parse(at, FULL));
            m.setUserID(MediComPrefs.getPreferences().getCurrentUserId());
            MeasurementManager.insert(m, db);
        }
        Date day = parse("2024-03-15 14:00", "yyyy-MM-dd HH:mm");

        // Results come newest first, and the readings at 14 March 23:59 and 16 March 00:00 fall
        // outside the day.
        assertEquals(Arrays.asList("15 23:59", "15 12:00", "15 11:59", "15 09:30", "15 00:00"),
                times(MeasurementManager.getCursorMeasurementsForDay(db, day, PeriodOfDay.ALL)));
        // AM ends at 11:59:59.999 and PM starts at exactly 12:00.
        assertEquals(Arrays.asList("15 11:59", "15 09:30", "15 00:00"),
                times(MeasurementManager.getCursorMeasurementsForDay(db, day, PeriodOfDay.AM)));
        assertEquals(Arrays.asList("15 23:59", "15 12:00"),
                times(MeasurementManager.getCursorMeasurementsForDay(db, day, PeriodOfDay.PM)));
        assertEquals(Arrays.asList("15 11:59", "15 09:30", "15 00:00"),
                times(MeasurementManager.getCursorMeasurementsForPeriod(db, day, Period.DAY, PeriodOfDay.AM)));
        // The week ending 15 March takes in 14 March, so that day's 23:59 reading counts as PM as
        // well.
        assertEquals(Arrays.asList("15 23:59", "15 12:00", "14 23:59"),
                times(MeasurementManager.getCursorMeasurementsForPeriod(db, day, Period.WEEK, PeriodOfDay.PM)));
    }

    /**
     * Reads dateCreated as epoch milliseconds from each row, in the cursor's order, and closes the
     * cursor once done.
     */
    private static List<String> times(Cursor cursor) {
        List<String> times = new ArrayList<>();
        while (cursor.moveToNext()) {
            times.add(new SimpleDateFormat("dd HH:mm").format(
                    new Date(cursor.getLong(cursor.getColumnIndex("dateCreated")))));
        }
        cursor.close();
        return times;
    }

    /**
     * Parses in the current default zone, so it is only right after setUp has set Belgrade.
     */
    private static Date parse(String text, String pattern) throws Exception {
        return new SimpleDateFormat(pattern).parse(text);
    }

    private static String format(long millis) {
        return new SimpleDateFormat(FULL).format(new Date(millis));
    }
}
