/*
 * Stores and reads blood-pressure measurements in the SQLite table u_MeasurementInfo. GetInfo
 * turns rows into MeasurementModel objects, and insert and update turn a model back into column
 * values. Writes derive map and pulsePressure from sys and dia, and also store a dayStamp and an
 * hour timeStamp string taken from dateCreated, which the day chart groups by. Most reads are
 * limited to the user id held in MediComPrefs rather than one passed in, and the chart, list and
 * latest-measurement reads skip rows whose errorCode is not 0. All methods are static and share no
 * state; the database ones work on an open SQLiteDatabase supplied by the caller.
 */
package com.landero.medicom.data.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landero.medicom.MediCom;
import com.landero.medicom.data.model.ChartData;
import com.landero.medicom.data.model.ChartItemModelDb;
import com.landero.medicom.data.model.MeasurementModel;
import com.landero.medicom.data.model.MeasurementValueModel;
import com.landero.medicom.util.Common;
import com.landero.medicom.util.DateUtils;
import com.landero.medicom.util.MediComPrefs;
import com.github.mikephil.charting.data.Entry;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MeasurementManager {


    /**
     * Maps the cursor's current row to a model, looking each column up by name, so the cursor must
     * already sit on a row and the query must select these columns, as SELECT * does. dateCreated
     * holds epoch milliseconds, and autoMode becomes true only when the stored integer is exactly
     * 1. The position and auto-mode texts are not stored; they are rebuilt here from the numeric
     * values using the application context.
     */
    public static MeasurementModel GetInfo(Cursor cursor) {
        MeasurementModel measurement = new MeasurementModel();
        measurement.setId(cursor.getInt(cursor.getColumnIndex("id")));
        measurement.setUserID(cursor.getInt(cursor.getColumnIndex("userID")));
        measurement.setSys(cursor.getInt(cursor.getColumnIndex("sys")));
        measurement.setDia(cursor.getInt(cursor.getColumnIndex("dia")));
        measurement.setMap(cursor.getInt(cursor.getColumnIndex("map")));
        measurement.setHeartRate(cursor.getInt(cursor.getColumnIndex("heartRate")));
        measurement.setPulsePressure(cursor.getInt(cursor.getColumnIndex("pulsePressure")));
        measurement.setDateCreated(new Date(cursor.getLong(cursor.getColumnIndex("dateCreated"))));
        measurement.setErrorCode(cursor.getInt(cursor.getColumnIndex("errorCode")));
        measurement.setMeasurementPosition(cursor.getInt(cursor.getColumnIndex("measurementPosition")));
        measurement.setType(cursor.getInt(cursor.getColumnIndex("type")));
        measurement.setAutoMode(cursor.getInt(cursor.getColumnIndex("autoMode")) == 1);
        measurement.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        measurement.setMeasurementPositionText(Common.parsePositionText(MediCom.getApplication().getApplicationContext(), measurement.getMeasurementPosition()));
        measurement.setAutoModeText(Common.parseAutoModeText(MediCom.getApplication().getApplicationContext(), measurement.isAutoMode()));
        return measurement;
    }

    //[START DB_METHODS]
    public static long insert(MeasurementModel measurement, SQLiteDatabase db) {


        // Both formatters use the device's default time zone, so dayStamp and timeStamp record the
        // local calendar day and hour of dateCreated. dayStamp must keep the same "yyyy/MM/dd"
        // pattern that getChartValuesPerDays builds its day labels with, or grouped rows will no
        // longer match any day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat dfHours = new SimpleDateFormat("HH");


        ContentValues values = new ContentValues();
        values.put("userID", measurement.getUserID());
        values.put("sys", measurement.getSys());
        values.put("dia", measurement.getDia());
        values.put("heartRate", measurement.getHeartRate());
        values.put("dateCreated", measurement.getDateCreated().getTime());
        // map and pulsePressure are computed from sys and dia through Common, so whatever the
        // model holds for those two fields is not written.
        values.put("map", Common.calculateMAP(measurement.getSys(), measurement.getDia()));
        values.put("pulsePressure", Common.calculatePP(measurement.getSys(), measurement.getDia()));
        // Example: a reading taken at 14:35 local time gets timeStamp "14" and a zero-padded
        // year/month/day dayStamp for that local day.
        values.put("dayStamp", df.format(measurement.getDateCreated()));
        values.put("timeStamp", dfHours.format(measurement.getDateCreated()));
        values.put("errorCode", measurement.getErrorCode());
        // The boolean is written as an integer, which GetInfo reads back as true only for 1.
        values.put("autoMode", measurement.isAutoMode());
        values.put("measurementPosition", measurement.getMeasurementPosition());
        values.put("type", measurement.getType());
        values.put("info", measurement.getInfo());

        // Returns the new row id, or -1 if the insert fails; the model's own id is not put, so it
        // is never written here.
        return db.insert("u_MeasurementInfo", null, values);
    }

    /**
     * Only the vitals, the date with its dayStamp and timeStamp, and the derived map and
     * pulsePressure are rewritten. errorCode, type and the rest keep the values stored at insert.
     */
    public static int update(MeasurementModel measurement, SQLiteDatabase db) {

        // These use the same patterns as insert, so a changed dateCreated moves the row into the
        // matching day and hour buckets.
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat dfHours = new SimpleDateFormat("HH");

        ContentValues values = new ContentValues();
        // userID is rewritten too, so a model carrying a different user moves the row to that
        // user.
        values.put("userID", measurement.getUserID());
        values.put("sys", measurement.getSys());
        values.put("dia", measurement.getDia());
        values.put("heartRate", measurement.getHeartRate());
        values.put("dateCreated", measurement.getDateCreated().getTime());
        values.put("map", Common.calculateMAP(measurement.getSys(), measurement.getDia()));
        values.put("pulsePressure", Common.calculatePP(measurement.getSys(), measurement.getDia()));
        values.put("dayStamp", df.format(measurement.getDateCreated()));
        values.put("timeStamp", dfHours.format(measurement.getDateCreated()));

        // Matches on the model's id and returns the number of rows changed, which is 0 when no row
        // has that id.
        return db.update("u_MeasurementInfo",
                values,
                "id = ?" , new String[]{String.valueOf(measurement.getId())});
    }

    /**
     * Returns how many rows were removed, 0 when the id is absent.
     */
    public static int delete(SQLiteDatabase db, int id) {
        return db.delete("u_MeasurementInfo", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Removes every row of the given user, including rows with a nonzero errorCode, and returns
     * how many were removed.
     */
    public static int deleteAllMeasurementsForUser(SQLiteDatabase db, int userID){
        return db.delete("u_MeasurementInfo", "userID = ?", new String[]{String.valueOf(userID)});
    }

    /**
     * Returns false when db is null or the user has no rows; the user is the one passed in, not
     * the current user from preferences.
     */
    public static boolean userHasMeasurements(SQLiteDatabase db, int userID) {
        if (db != null){
            Cursor cursor = db.rawQuery("SELECT * FROM u_MeasurementInfo WHERE userID = ?",new String[]{String.valueOf(userID)});
            // The loop body runs at most once: reaching it means a first row exists, so the cursor
            // is closed and true is returned at once.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Returns per-day averages for the current user as chart entries, with no entry for days that
     * have no readings.
     */
    public static ChartData getChartValuesPerDays(SQLiteDatabase db, Date endDate, DateUtils.Period period, DateUtils.PeriodOfDay periodOfDays) {
        ChartData chartData = new ChartData();

        Calendar calendarFrom = Calendar.getInstance();
        Date startDate = DateUtils.calculateStartOfInterval(endDate, period);
        calendarFrom.setTime(startDate);
        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
        int dayRange = (int) DateUtils.getNumberOfDays(endDate,period);
        // Holds one label per day of the interval, in the same form as the stored dayStamp.
        // Example: a start on day D with a dayRange of 7 gives labels for D through D+6; a
        // dayRange of 0 leaves the array empty, so no entry is produced.
        String[] daysRange = new String[dayRange];


        for(int i = 0; i <daysRange.length; i++) {
            daysRange[i] = df.format(calendarFrom.getTime());
            // Adding to DAY_OF_YEAR lets Calendar roll over month and year ends.
            calendarFrom.add(Calendar.DAY_OF_YEAR, 1);
        }

        // Averages are taken per stored dayStamp over rows of the current user inside the
        // getDatesForPeriodFromEndDate bounds with errorCode 0. The selectDayPeriod fragment is
        // appended to the WHERE clause to narrow the rows further.
        Cursor cursor = db.rawQuery("SELECT dayStamp, AVG(sys), AVG(dia), AVG(heartRate), AVG(map), dateCreated FROM u_MeasurementInfo WHERE userID = "+ MediComPrefs.getPreferences().getCurrentUserId()+" AND dateCreated BETWEEN ? AND ? AND errorCode = 0 "+DateUtils.selectDayPeriod(periodOfDays) + " GROUP BY dayStamp",DateUtils.getDatesForPeriodFromEndDate(endDate, period));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            String dayStamp = cursor.getString(0);
            // Math.round turns each averaged double into a whole number, e.g. 120.5 becomes 121
            // and 120.4 becomes 120.
            int sysResult = (int) Math.round(cursor.getDouble(1));
            int diaResult = (int) Math.round(cursor.getDouble(2));
             int hrResult = (int) Math.round(cursor.getDouble(3));
             long dateCreated = cursor.getLong(5);

            // x value is the 1-based index of the day within the interval
            for (int i = 0; i < daysRange.length; i++) {
                // Example: with labels starting on day D, a group whose dayStamp is D+2 matches i
                // = 2 and is plotted at x = 3. A dayStamp outside the label array matches nothing
                // and is dropped.
                if (daysRange[i].equals(dayStamp)) {
                    chartData.entryPressureSys.add(new Entry(i+1, sysResult));
                    chartData.entryPressureDia.add(new Entry(i+1, diaResult));
                    chartData.entryHeartRate.add(new Entry(i+1, hrResult));
                }
            }
            cursor.moveToNext();
        }
        cursor.close();
        return chartData;
    }

    /**
     * Returns the individual readings of one day rather than averages, with each entry's x set to
     * the reading's dateCreated in epoch milliseconds.
     */
    public static ChartData getChartValuesPerHour(SQLiteDatabase db, Date forDay, DateUtils.PeriodOfDay periodOfDays) {
        ChartData chartData = new ChartData();
        ArrayList<Long> entryDates = new ArrayList<>();
        ArrayList<ChartItemModelDb> results = new ArrayList<>();


        // The bounds come from getDatesForPeriodFromEndDate with Period.DAY for forDay. The
        // errorCode and selectDayPeriod filters work as in the day chart, but nothing is grouped.
        Cursor cursor = db.rawQuery("SELECT timeStamp, sys, dia, heartRate, map, dateCreated FROM u_MeasurementInfo WHERE userID = "+ MediComPrefs.getPreferences().getCurrentUserId()+" AND dateCreated BETWEEN ? AND ? AND errorCode = 0 "+DateUtils.selectDayPeriod(periodOfDays),DateUtils.getDatesForPeriodFromEndDate(forDay, DateUtils.Period.DAY));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            int sysResult = (int) Math.round(cursor.getDouble(1));
            int diaResult = (int) Math.round(cursor.getDouble(2));
            int hrResult = (int) Math.round(cursor.getDouble(3));
            long dateCreated = cursor.getLong(5);
            results.add(new ChartItemModelDb(sysResult,diaResult,hrResult, dateCreated));
            cursor.moveToNext();
        }
        cursor.close();
        // The query has no ORDER BY, so the collected rows are sorted here by ascending
        // dateCreated before any entry is built.
        Collections.sort(results, new Comparator<ChartItemModelDb>() {
            @Override
            public int compare(ChartItemModelDb chartItemModelDb, ChartItemModelDb t1) {
                long diff = chartItemModelDb.getDateCreated() - t1.getDateCreated();
                return (int)diff;
            }
        });
        // one entry per timestamp, in chronological order
        for (ChartItemModelDb item : results){
            // After sorting, rows sharing a dateCreated sit next to each other and only the first
            // is kept, because the sort is stable. entryDates.contains scans the whole list, so
            // the cost grows with the square of the row count.
            if (!entryDates.contains(item.getDateCreated())){
                entryDates.add(item.getDateCreated());
                chartData.entryPressureSys.add(new Entry(item.getDateCreated(), item.getSys()));
                chartData.entryPressureDia.add(new Entry(item.getDateCreated(), item.getDia()));
                chartData.entryHeartRate.add(new Entry(item.getDateCreated(), item.getHeartRate()));
            }
        }
        return chartData;
    }

    /**
     * Works like getChartValuesPerHour, but the window is the pair of bounds returned by
     * DateUtils.getDatesFor24Hours rather than a calendar day.
     */
    public static ChartData getChartValuesPerHourLast24(SQLiteDatabase db, DateUtils.PeriodOfDay periodOfDays) {
        ChartData chartData = new ChartData();
        ArrayList<Long> entryDates = new ArrayList<>();
        ArrayList<ChartItemModelDb> results = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT timeStamp, sys, dia, heartRate, map, dateCreated FROM u_MeasurementInfo WHERE userID = "+ MediComPrefs.getPreferences().getCurrentUserId()+" AND dateCreated BETWEEN ? AND ? AND errorCode = 0 "+DateUtils.selectDayPeriod(periodOfDays),DateUtils.getDatesFor24Hours());
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            int sysResult = (int) Math.round(cursor.getDouble(1));
            int diaResult = (int) Math.round(cursor.getDouble(2));
            int hrResult = (int) Math.round(cursor.getDouble(3));
            long dateCreated = cursor.getLong(5);
            results.add(new ChartItemModelDb(sysResult,diaResult,hrResult, dateCreated));
            cursor.moveToNext();
        }
        cursor.close();
        Collections.sort(results, new Comparator<ChartItemModelDb>() {
            @Override
            public int compare(ChartItemModelDb chartItemModelDb, ChartItemModelDb t1) {
                long diff = chartItemModelDb.getDateCreated() - t1.getDateCreated();
                return (int)diff;
            }
        });
        // one entry per timestamp, in chronological order
        for (ChartItemModelDb item : results){
            // Two readings stamped with the same millisecond yield a single entry, taken from
            // whichever came first in cursor order.
            if (!entryDates.contains(item.getDateCreated())){
                entryDates.add(item.getDateCreated());
                chartData.entryPressureSys.add(new Entry(item.getDateCreated(), item.getSys()));
                chartData.entryPressureDia.add(new Entry(item.getDateCreated(), item.getDia()));
                chartData.entryHeartRate.add(new Entry(item.getDateCreated(), item.getHeartRate()));
            }
        }
        return chartData;
    }

    /**
     * Returns an open cursor, newest first, that the caller must close. The extra _id alias
     * supplies the column name Android's CursorAdapter requires.
     */
    public static Cursor getCursorMeasurementsForPeriod(SQLiteDatabase db, Date from, DateUtils.Period period, DateUtils.PeriodOfDay periodOfDays){
        return db.rawQuery("SELECT *, id AS _id FROM u_MeasurementInfo WHERE userID = "+ MediComPrefs.getPreferences().getCurrentUserId()+" AND dateCreated BETWEEN ? AND ? AND errorCode = 0 "+DateUtils.selectDayPeriod(periodOfDays)+" ORDER by dateCreated desc", DateUtils.getDatesForPeriodFromEndDate(from, period));
    }

    /**
     * Returns the same list as the period query, but for one day bounded by
     * getStartAndEndDatesForOneDay.
     */
    public static Cursor getCursorMeasurementsForDay(SQLiteDatabase db, Date day, DateUtils.PeriodOfDay periodOfDays){
        return db.rawQuery("SELECT *, id AS _id FROM u_MeasurementInfo WHERE userID = "+ MediComPrefs.getPreferences().getCurrentUserId()+" AND dateCreated BETWEEN ? AND ? AND errorCode = 0 "+DateUtils.selectDayPeriod(periodOfDays)+" ORDER by dateCreated desc", DateUtils.getStartAndEndDatesForOneDay(day));
    }

    /**
     * Only a lower bound is applied: rows whose dateCreated is after the epoch-millisecond value
     * of getDateBefore24Hour, with no upper limit.
     */
    public static Cursor getCursorMeasurementsForLast24Hours(SQLiteDatabase db, DateUtils.PeriodOfDay periodOfDays){
        return db.rawQuery("SELECT *, id AS _id FROM u_MeasurementInfo WHERE userID = "+ MediComPrefs.getPreferences().getCurrentUserId()+" AND dateCreated > ? AND errorCode = 0 "+DateUtils.selectDayPeriod(periodOfDays)+" ORDER by dateCreated desc", new String[]{String.valueOf(DateUtils.getDateBefore24Hour().getTime())});
    }

    /**
     * Returns every row of the current user, error rows included, in no set order. The list is
     * empty when db is null or no rows exist.
     */
    public static ArrayList<MeasurementModel> getAllMeasurementsByDefaultUser(SQLiteDatabase db) {
        ArrayList<MeasurementModel> measurements = new ArrayList<MeasurementModel>();
        if (db != null){
            Cursor cursor = db.rawQuery("SELECT * FROM u_MeasurementInfo WHERE userID = ?",new String[]{String.valueOf(MediComPrefs.getPreferences().getCurrentUserId())});
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                MeasurementModel model = GetInfo(cursor);
                measurements.add(model);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return measurements;
    }

    /**
     * Returns only rows with a nonzero errorCode, the ones the chart and list queries leave out.
     */
    public static ArrayList<MeasurementModel> getAllMeasurementsWithErrorsByDefaultUser(SQLiteDatabase db) {
        ArrayList<MeasurementModel> measurements = new ArrayList<MeasurementModel>();
        if (db != null){
            Cursor cursor = db.rawQuery("SELECT * FROM u_MeasurementInfo WHERE userID = ? AND errorCode <> 0 ",new String[]{String.valueOf(MediComPrefs.getPreferences().getCurrentUserId())});
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                MeasurementModel model = GetInfo(cursor);
                measurements.add(model);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return measurements;
    }

    /**
     * Picks the row with the highest id, not the latest dateCreated, so an older reading inserted
     * later wins. Returns null when the current user has no error-free row.
     */
    public static MeasurementModel getLastMeasurement(SQLiteDatabase db) {
        MeasurementModel model;
        Cursor cursor = db.rawQuery("SELECT * FROM u_MeasurementInfo WHERE userID = ? AND errorCode = 0 ORDER BY id DESC LIMIT 1 ",new String[]{String.valueOf(MediComPrefs.getPreferences().getCurrentUserId())});
        cursor.moveToFirst();
        // The loop runs at most once, closing the cursor before returning the first row.
        while (!cursor.isAfterLast())
        {
            model = GetInfo(cursor);
            cursor.close();
            return model;
        }
        cursor.close();
        return null;
    }

    /**
     * Aggregates every reading of the current user in the period, including rows with a nonzero
     * errorCode, unlike the chart and list queries.
     */
    public static MeasurementValueModel getSYSValues(SQLiteDatabase db, Date dateFrom, DateUtils.Period period){
        MeasurementValueModel sysModel = new MeasurementValueModel();
        Cursor cursorSys = db.rawQuery("SELECT AVG(sys) as avgSys, MIN(sys) as minSys, MAX(sys) as maxSys FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ? ", DateUtils.getDatesForPeriodFromEndDate(dateFrom, period));
        cursorSys.moveToFirst();
        // An aggregate query without GROUP BY always yields one row, even when nothing matches.
        // AVG, MIN and MAX are then NULL, and SQLite's integer read turns them into 0.
        if (!cursorSys.isAfterLast()){
            // getInt keeps only the integer part of the average, e.g. 120.7 is stored as 120,
            // unlike the Math.round used by the chart methods.
            sysModel.setAverage(cursorSys.getInt(cursorSys.getColumnIndex("avgSys")));
            sysModel.setMin(cursorSys.getInt(cursorSys.getColumnIndex("minSys")));
            sysModel.setMax(cursorSys.getInt(cursorSys.getColumnIndex("maxSys")));
        }
        cursorSys.close();
        return sysModel;
    }

    /**
     * Works the same way as getSYSValues, over the dia column, with the same error-row inclusion
     * and truncated average.
     */
    public static MeasurementValueModel getDIAValues(SQLiteDatabase db, Date dateFrom, DateUtils.Period period){
        MeasurementValueModel diaModel = new MeasurementValueModel();
        Cursor cursorDia = db.rawQuery("SELECT AVG(dia) as avgDia, MIN(dia) as minDia, MAX(dia) as maxDia FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ? ", DateUtils.getDatesForPeriodFromEndDate(dateFrom, period));
        cursorDia.moveToFirst();
        if (!cursorDia.isAfterLast()){
            diaModel.setAverage(cursorDia.getInt(cursorDia.getColumnIndex("avgDia")));
            diaModel.setMin(cursorDia.getInt(cursorDia.getColumnIndex("minDia")));
            diaModel.setMax(cursorDia.getInt(cursorDia.getColumnIndex("maxDia")));
        }
        cursorDia.close();
        return diaModel;
    }

    /**
     * Works the same way as getSYSValues, over heartRate.
     */
    public static MeasurementValueModel getHeartRateValues(SQLiteDatabase db, Date dateFrom, DateUtils.Period period){
        MeasurementValueModel hrModel = new MeasurementValueModel();
        Cursor cursorHR = db.rawQuery("SELECT AVG(heartRate) as avgHR, MIN(heartRate) as minHR, MAX(heartRate) as maxHR FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ? ", DateUtils.getDatesForPeriodFromEndDate(dateFrom, period));
        cursorHR.moveToFirst();
        if (!cursorHR.isAfterLast()){
            hrModel.setAverage(cursorHR.getInt(cursorHR.getColumnIndex("avgHR")));
            hrModel.setMin(cursorHR.getInt(cursorHR.getColumnIndex("minHR")));
            hrModel.setMax(cursorHR.getInt(cursorHR.getColumnIndex("maxHR")));
        }
        cursorHR.close();
        return hrModel;
    }

    public static MeasurementValueModel getMAPValues(SQLiteDatabase db, Date dateFrom, DateUtils.Period period){
        MeasurementValueModel mapModel = new MeasurementValueModel();
        // The map column aggregated here holds the values computed by Common.calculateMAP at
        // insert or update, not anything read from the device.
        Cursor cursorMap = db.rawQuery("SELECT AVG(map) as avgMAP, MIN(map) as minMAP, MAX(map) as maxMAP FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ? ", DateUtils.getDatesForPeriodFromEndDate(dateFrom, period));
        cursorMap.moveToFirst();
        if (!cursorMap.isAfterLast()){
            mapModel.setAverage(cursorMap.getInt(cursorMap.getColumnIndex("avgMAP")));
            mapModel.setMin(cursorMap.getInt(cursorMap.getColumnIndex("minMAP")));
            mapModel.setMax(cursorMap.getInt(cursorMap.getColumnIndex("maxMAP")));
        }
        cursorMap.close();
        return mapModel;
    }

    public static MeasurementValueModel getPulsePressureValues(SQLiteDatabase db, Date dateFrom, DateUtils.Period period){
        MeasurementValueModel pulsModel = new MeasurementValueModel();
        // pulsePressure likewise holds the Common.calculatePP result stored at insert or update.
        Cursor cursorPuls = db.rawQuery("SELECT AVG(pulsePressure) as avgPulse, MIN(pulsePressure) as minPulse, MAX(pulsePressure) as maxPulse FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ? ", DateUtils.getDatesForPeriodFromEndDate(dateFrom, period));
        cursorPuls.moveToFirst();
        if (!cursorPuls.isAfterLast()){
            pulsModel.setAverage(cursorPuls.getInt(cursorPuls.getColumnIndex("avgPulse")));
            pulsModel.setMin(cursorPuls.getInt(cursorPuls.getColumnIndex("minPulse")));
            pulsModel.setMax(cursorPuls.getInt(cursorPuls.getColumnIndex("maxPulse")));
        }
        cursorPuls.close();
        return pulsModel;
    }
    //[END DB_METHODS]

}
