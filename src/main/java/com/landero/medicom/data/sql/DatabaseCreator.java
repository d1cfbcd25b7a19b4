/*
 * Defines the table and column names for the user and measurement tables, along with the SQL that
 * creates and drops them. createTable builds both tables if they are absent. It then inserts a
 * default visitor user through UserInfoManager, stores that user's id as the current user in
 * MediComPrefs, and sets default sys/dia level preferences. DBOpenHelper calls createTable from
 * onCreate, and on upgrade it calls dropTable followed by onCreate. createAllTables wipes and
 * rebuilds the tables in the same drop-then-create order.
 */
package com.landero.medicom.data.sql;

import android.database.sqlite.SQLiteDatabase;

import com.landero.medicom.data.managers.UserInfoManager;
import com.landero.medicom.data.model.UserInfoModel;
import com.landero.medicom.util.MediComPrefs;

import java.util.Date;

public class DatabaseCreator {

    public static final String USER_INFO_TABLE_NAME = "u_UserInfo";
    public static final String MEASUREMENT_INFO_TABLE_NAME = "u_MeasurementInfo";
    /*User BP Measurement table*/
    public static final String M_ID = "id";
    public static final String M_USER_ID = "userID";
    public static final String M_SYS = "sys";
    public static final String M_DIA = "dia";
    public static final String M_HEART_RATE = "heartRate";
    public static final String M_DATE_CREATED = "dateCreated";
    public static final String M_MAP = "map";
    public static final String M_PULSE_PRESSURE = "pulsePressure";
    /**
     * Present in the measurement schema with the time stamp column below, although
     * MeasurementModel has no matching fields.
     */
    public static final String M_DAY_STAMP = "dayStamp";
    public static final String M_TIME_STAMP = "timeStamp";
    public static final String M_ERROR_CODE = "errorCode";
    public static final String M_AUTO_MODE = "autoMode";
    public static final String M_MEASUREMENT_POSITION = "measurementPosition";
    public static final String M_TYPE = "type";
    public static final String M_INFO = "info";
    /*User info table*/
    public static final String U_ID = "id";
    public static final String USERNAME = "userName";
    public static final String USER_EMAIL = "userEmail";
    public static final String USER_PHONE = "userPhone";
    public static final String USER_DATE = "userDate";
    public static final String USER_IMAGE = "userImage";
    public static final String USER_FIRST_NAME = "firstName";
    public static final String USER_LAST_NAME = "lastName";
    public static final String USER_AGE = "userAge";
    public static final String USER_HEIGHT = "userHeight";
    public static final String USER_WEIGHT = "userWeight";
    public static final String USER_GENDER = "userGender";

    public static final String USER_ISVISITOR = "userIsVisitor";

    public static void createTable(SQLiteDatabase db) {

        // A null database does nothing: no tables, no default user and no preference changes.
        if (db != null) {
            // SQLite accepts type names such as long and boolean and gives those columns numeric
            // affinity. The if not exists clause lets a repeat call leave existing tables
            // untouched.
            db.execSQL("create table if not exists " + USER_INFO_TABLE_NAME +
                    " (" + U_ID + " integer PRIMARY KEY," +
                    USERNAME + " text," +
                    USER_FIRST_NAME + " text," +
                    USER_LAST_NAME + " text," +
                    USER_EMAIL + " text," +
                    USER_PHONE + " text," +
                    USER_DATE + " long," +
                    USER_IMAGE + " blob, " +
                    USER_AGE + " integer, " +
                    USER_HEIGHT + " integer, " +
                    USER_WEIGHT + " double, " +
                    USER_GENDER + " text, " +
                    USER_ISVISITOR + " boolean)");

            // autoModeText and measurementPositionText are written as literals because no
            // constants exist for them. Their names match MeasurementModel fields.
            db.execSQL("create table if not exists " + MEASUREMENT_INFO_TABLE_NAME +
                    " (" + M_ID + " integer PRIMARY KEY," +
                    M_USER_ID + " integer," +
                    M_SYS + " integer," +
                    M_DIA + " integer," +
                    M_HEART_RATE + " integer," +
                    M_DATE_CREATED + " long," +
                    M_MAP + " integer," +
                    M_PULSE_PRESSURE + " integer," +
                    M_DAY_STAMP + " text," +
                    M_TIME_STAMP + " text, " +
                    M_ERROR_CODE + " integer, " +
                    M_AUTO_MODE + " boolean, " +
                    "autoModeText" + " text, " +
                    M_MEASUREMENT_POSITION + " integer, " +
                    "measurementPositionText" + " text, " +
                    M_TYPE + " integer, " +
                    M_INFO + " text)");

            // Create Default User
            UserInfoModel defaultUser = new UserInfoModel();
            defaultUser.setUserName("Gost(Visitor)");
            defaultUser.setUserEmail("no_mail@gmail.com");
            defaultUser.setFirstName("Gost");
            defaultUser.setLastName("Visitor");
            defaultUser.setIsVisitor(true);
            // Stamps the default user with the time the tables were created.
            defaultUser.setUserDate(new Date());

            // Inserts through the db handle passed in, which during onCreate is the database still
            // being opened. The returned row id is narrowed from long to int.
            int newUserId = (int) UserInfoManager.insert(defaultUser, db);

            // Runs whenever db is non-null, even if the tables already existed. Each call
            // therefore inserts another default user and makes it the current one.
            MediComPrefs.getPreferences().setCurrentUserId(newUserId);
            MediComPrefs.getPreferences().setSysAndDiaLevelDefaultPreference();
        }

    }

    public static void createAllTables(SQLiteDatabase db) {
        // Dropping first means createTable always starts from empty tables, so every earlier row
        // is lost.
        dropTable(db);
        createTable(db);
    }

    public static void dropTable(SQLiteDatabase db) {

        // Removes both tables if present; a null database is ignored.
        if (db != null) {
            db.execSQL("drop table if exists " + USER_INFO_TABLE_NAME + " ");
            db.execSQL("drop table if exists " + MEASUREMENT_INFO_TABLE_NAME + " ");
        }
    }

}
