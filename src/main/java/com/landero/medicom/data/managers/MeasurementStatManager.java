/*
 * Counts the current user's measurements that fall into five value bands, for one of five columns
 * of u_MeasurementInfo: sys, dia, map, pulsePressure or heartRate. Each public method works out a
 * two-date window, then runs five COUNT queries over it, filtered by time of day and errorCode =
 * 0. Each count goes into one setter of a new MeasurementStatModel, which is returned. The methods
 * share no state, and the user id is read from MediComPrefs again for every query.
 */
package com.landero.medicom.data.managers;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landero.medicom.data.model.MeasurementStatModel;
import com.landero.medicom.util.DateUtils;
import com.landero.medicom.util.MediComPrefs;

import java.util.Date;

/**
 * Has only static methods, so it is used without an instance. Each call opens and closes its own
 * cursors on the database it is given.
 */
public class MeasurementStatManager {


    /**
     * Systolic bands, with both ends of each BETWEEN included: veryHigh above 159, high 140 to
     * 159, regular 120 to 139, low 90 to 119, veryLow below 90. For example, sys 159 counts as
     * high and 160 as veryHigh, while sys 90 is low and 89 is veryLow.
     */
    public static MeasurementStatModel getStatsForPeriodSys(SQLiteDatabase db, Date fromDate, DateUtils.Period period, DateUtils.PeriodOfDay periodOfDay){

        // When db is null this model is returned with no setter called, so callers get an object
        // rather than null.
        MeasurementStatModel mSMSys = new MeasurementStatModel();
        Cursor cursor;

        String[] dateQueries;
        // For HOUR the window comes from getDatesFor24Hours and fromDate is not used. Any other
        // period passes fromDate and period to getDatesForPeriodFromEndDate. Either array is
        // bound, in order, to the two ? placeholders in every query below.
        if (period == DateUtils.Period.HOUR) {
            dateQueries = DateUtils.getDatesFor24Hours();
        } else {
            dateQueries = DateUtils.getDatesForPeriodFromEndDate(fromDate, period);
        }

        if (db != null) {

            // COUNT(sys) counts only rows whose sys is not NULL. The userID is written into the
            // SQL text, while the dates are bound as arguments. The selectDayPeriod fragment sits
            // between the band test and the errorCode test, so it has to be empty or start with
            // its own connector for the WHERE clause to parse.
            cursor = db.rawQuery("SELECT COUNT(sys) as veryHigh FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND sys > 159 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            // An aggregate query with no GROUP BY returns exactly one row even when nothing
            // matches, and then the count is 0. So moveToFirst lands on that row and the loop body
            // runs once before the break.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMSys.setVeryHigh(cursor.getInt(cursor.getColumnIndex("veryHigh")));
                break;
            }

            // Each cursor is closed before the variable is reused for the next band's query.
            cursor.close();

            // BETWEEN includes both limits, so 140 and 159 both count here. The band limits do not
            // overlap, so a matching row adds to only one of the five counts.
            cursor = db.rawQuery("SELECT COUNT(sys) as high FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND sys BETWEEN 140 AND 159 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMSys.setHigh(cursor.getInt(cursor.getColumnIndex("high")));
                break;
            }

            cursor.close();

            // A reading of 139 lands here; 140 moves up to high.
            cursor = db.rawQuery("SELECT COUNT(sys) as regular FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND sys BETWEEN 120 AND 139 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMSys.setRegular(cursor.getInt(cursor.getColumnIndex("regular")));
                break;
            }

            cursor.close();

            // sys 119 is the top of this band and 120 starts regular.
            cursor = db.rawQuery("SELECT COUNT(sys) as low FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND sys BETWEEN 90 AND 119 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMSys.setLow(cursor.getInt(cursor.getColumnIndex("low")));
                break;
            }

            cursor.close();

            // Uses < 90 instead of BETWEEN, so this band has no lower limit and any smaller value
            // counts here.
            cursor = db.rawQuery("SELECT COUNT(sys) as veryLow FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND sys < 90 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMSys.setVeryLow(cursor.getInt(cursor.getColumnIndex("veryLow")));
                break;
            }

            cursor.close();

        }

        return mSMSys;
    }


    /**
     * Diastolic bands on the dia column: veryHigh above 99, high 90 to 99, regular 80 to 89, low
     * 60 to 79, veryLow below 60. For example, dia 80 is regular, 79 is low and 100 is veryHigh.
     */
    public static MeasurementStatModel getStatsForPeriodDia(SQLiteDatabase db, Date fromDate, DateUtils.Period period, DateUtils.PeriodOfDay periodOfDay){

        MeasurementStatModel mSMDia = new MeasurementStatModel();
        Cursor cursor;

        String[] dateQueries;
        // The window is chosen the same way as in the systolic method, and HOUR again ignores
        // fromDate.
        if (period == DateUtils.Period.HOUR) {
            dateQueries = DateUtils.getDatesFor24Hours();
        } else {
            dateQueries = DateUtils.getDatesForPeriodFromEndDate(fromDate, period);
        }

        if (db != null) {

            // Uses the same user, window, time-of-day and errorCode filters as the systolic
            // queries, applied to dia. Rows with any errorCode other than 0 are left out of every
            // band.
            cursor = db.rawQuery("SELECT COUNT(dia) as veryHigh FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND dia > 99 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            // The single COUNT row is always present, so the break after one pass reads the only
            // value there is.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMDia.setVeryHigh(cursor.getInt(cursor.getColumnIndex("veryHigh")));
                break;
            }

            cursor.close();

            cursor = db.rawQuery("SELECT COUNT(dia) as high FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND dia BETWEEN 90 AND 99 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMDia.setHigh(cursor.getInt(cursor.getColumnIndex("high")));
                break;
            }

            cursor.close();

            cursor = db.rawQuery("SELECT COUNT(dia) as regular FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ? AND dia BETWEEN 80 AND 89 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMDia.setRegular(cursor.getInt(cursor.getColumnIndex("regular")));
                break;
            }

            cursor.close();

            // dia 60 and 79 both count as low; 59 falls through to veryLow.
            cursor = db.rawQuery("SELECT COUNT(dia) as low FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND dia BETWEEN 60 AND 79 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMDia.setLow(cursor.getInt(cursor.getColumnIndex("low")));
                break;
            }

            cursor.close();

            // Like sys < 90 above, dia < 60 has no floor, so any smaller value counts here.
            cursor = db.rawQuery("SELECT COUNT(dia) as veryLow FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND dia < 60 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMDia.setVeryLow(cursor.getInt(cursor.getColumnIndex("veryLow")));
                break;
            }

            cursor.close();

        }

        // Without a database, every count stays as the model's constructor left it.
        return mSMDia;
    }

    /**
     * Bands on the map column: veryHigh above 129, high 111 to 129, regular 70 to 110, low 50 to
     * 69, veryLow below 50. Date range and row filters match the systolic method.
     */
    public static MeasurementStatModel getStatsForPeriodMAP(SQLiteDatabase db, Date fromDate, DateUtils.Period period, DateUtils.PeriodOfDay periodOfDay){

        // Follows the same steps as the other methods: one two-date window, then five single-row
        // COUNT queries, each result passed to one setter.
        MeasurementStatModel mSMMAP = new MeasurementStatModel();
        Cursor cursor;

        String[] dateQueries;
        if (period == DateUtils.Period.HOUR) {
            dateQueries = DateUtils.getDatesFor24Hours();
        } else {
            dateQueries = DateUtils.getDatesForPeriodFromEndDate(fromDate, period);
        }

        if (db != null) {

            // map 130 counts here, and 129 drops to high.
            cursor = db.rawQuery("SELECT COUNT(map) as veryHigh FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND map > 129 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMMAP.setVeryHigh(cursor.getInt(cursor.getColumnIndex("veryHigh")));
                break;
            }

            cursor.close();

            cursor = db.rawQuery("SELECT COUNT(map) as high FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND map BETWEEN 111 AND 129 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMMAP.setHigh(cursor.getInt(cursor.getColumnIndex("high")));
                break;
            }

            cursor.close();

            // map 110 counts as regular and 111 as high; map 70 is regular and 69 is low.
            cursor = db.rawQuery("SELECT COUNT(map) as regular FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ? AND map BETWEEN 70 AND 110 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMMAP.setRegular(cursor.getInt(cursor.getColumnIndex("regular")));
                break;
            }

            cursor.close();

            cursor = db.rawQuery("SELECT COUNT(map) as low FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND map BETWEEN 50 AND 69 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMMAP.setLow(cursor.getInt(cursor.getColumnIndex("low")));
                break;
            }

            cursor.close();

            // Any map value below 50 counts here, with no lower limit.
            cursor = db.rawQuery("SELECT COUNT(map) as veryLow FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND map < 50 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMMAP.setVeryLow(cursor.getInt(cursor.getColumnIndex("veryLow")));
                break;
            }

            cursor.close();

        }

        return mSMMAP;
    }

    /**
     * Bands on the pulsePressure column: veryHigh above 69, high 60 to 69, regular 50 to 59, low
     * 40 to 49, veryLow below 40. Date range and row filters match the systolic method.
     */
    public static MeasurementStatModel getStatsForPeriodPP(SQLiteDatabase db, Date fromDate, DateUtils.Period period, DateUtils.PeriodOfDay periodOfDay){

        // If db is null, the window is still computed but no query runs.
        MeasurementStatModel mSMPP = new MeasurementStatModel();
        Cursor cursor;

        String[] dateQueries;
        if (period == DateUtils.Period.HOUR) {
            dateQueries = DateUtils.getDatesFor24Hours();
        } else {
            dateQueries = DateUtils.getDatesForPeriodFromEndDate(fromDate, period);
        }

        if (db != null) {

            // pulsePressure 70 counts as veryHigh and 69 as high.
            cursor = db.rawQuery("SELECT COUNT(pulsePressure) as veryHigh FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND pulsePressure > 69 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMPP.setVeryHigh(cursor.getInt(cursor.getColumnIndex("veryHigh")));
                break;
            }

            cursor.close();

            cursor = db.rawQuery("SELECT COUNT(pulsePressure) as high FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND pulsePressure BETWEEN 60 AND 69 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMPP.setHigh(cursor.getInt(cursor.getColumnIndex("high")));
                break;
            }

            cursor.close();

            // pulsePressure 50 and 59 both land in regular; 60 moves to high and 49 to low.
            cursor = db.rawQuery("SELECT COUNT(pulsePressure) as regular FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ? AND pulsePressure BETWEEN 50 AND 59 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMPP.setRegular(cursor.getInt(cursor.getColumnIndex("regular")));
                break;
            }

            cursor.close();

            cursor = db.rawQuery("SELECT COUNT(pulsePressure) as low FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND pulsePressure BETWEEN 40 AND 49 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMPP.setLow(cursor.getInt(cursor.getColumnIndex("low")));
                break;
            }

            cursor.close();

            // Values below 40 count here, with no lower limit.
            cursor = db.rawQuery("SELECT COUNT(pulsePressure) as veryLow FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND pulsePressure < 40 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMPP.setVeryLow(cursor.getInt(cursor.getColumnIndex("veryLow")));
                break;
            }

            cursor.close();

        }

        return mSMPP;
    }

    /**
     * Bands on the heartRate column use the same limits as the map bands: veryHigh above 129, high
     * 111 to 129, regular 70 to 110, low 50 to 69, veryLow below 50.
     */
    public static MeasurementStatModel getStatsForPeriodHR(SQLiteDatabase db, Date fromDate, DateUtils.Period period, DateUtils.PeriodOfDay periodOfDay){

        MeasurementStatModel mSMPulse = new MeasurementStatModel();
        Cursor cursor;

        String[] dateQueries;
        // The window is chosen the same way as in the other four methods.
        if (period == DateUtils.Period.HOUR) {
            dateQueries = DateUtils.getDatesFor24Hours();
        } else {
            dateQueries = DateUtils.getDatesForPeriodFromEndDate(fromDate, period);
        }

        if (db != null) {

            // heartRate 130 counts as veryHigh, 129 as high, 110 as regular, 69 as low and 49 as
            // veryLow.
            cursor = db.rawQuery("SELECT COUNT(heartRate) as veryHigh FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND heartRate > 129 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMPulse.setVeryHigh(cursor.getInt(cursor.getColumnIndex("veryHigh")));
                break;
            }

            cursor.close();

            cursor = db.rawQuery("SELECT COUNT(heartRate) as high FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND heartRate BETWEEN 111 AND 129 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMPulse.setHigh(cursor.getInt(cursor.getColumnIndex("high")));
                break;
            }

            cursor.close();

            // Rows with a NULL heartRate are not counted in this band or any other, because
            // COUNT(heartRate) skips them.
            cursor = db.rawQuery("SELECT COUNT(heartRate) as regular FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ? AND heartRate BETWEEN 70 AND 110 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMPulse.setRegular(cursor.getInt(cursor.getColumnIndex("regular")));
                break;
            }

            cursor.close();

            cursor = db.rawQuery("SELECT COUNT(heartRate) as low FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND heartRate BETWEEN 50 AND 69 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMPulse.setLow(cursor.getInt(cursor.getColumnIndex("low")));
                break;
            }

            cursor.close();

            cursor = db.rawQuery("SELECT COUNT(heartRate) as veryLow FROM u_MeasurementInfo WHERE userID = " + MediComPrefs.getPreferences().getCurrentUserId() + " AND dateCreated BETWEEN ? AND  ?  AND heartRate < 50 " + DateUtils.selectDayPeriod(periodOfDay) + " AND errorCode = 0", dateQueries);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                mSMPulse.setVeryLow(cursor.getInt(cursor.getColumnIndex("veryLow")));
                break;
            }

            cursor.close();

        }

        return mSMPulse;
    }



}
