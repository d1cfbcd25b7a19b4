/*
 * Opens and caches a single static SQLiteDatabase handle for the app's database file. Tables are
 * created on first open, and on a version change they are dropped and recreated. getSQLiteDatabase
 * reuses the cached handle while it stays open and otherwise tries a writable open, then a
 * readable one. It may return null. closeDb closes and clears the handle, so the next call reopens
 * it.
 */
package com.landero.medicom.data.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBOpenHelper extends SQLiteOpenHelper {

    private final static String DB_NAME = "medicom_bp.db";
    private final static int VERSION = 1;
    private static SQLiteDatabase db;

    public static SQLiteDatabase getSQLiteDatabase(Context context) {

        // Discards a handle that was closed elsewhere so that a fresh one is opened below.
        if (db != null && !db.isOpen()) {
            db = null;
        }
        if (db == null) {
            try {
                DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
                db = dbOpenHelper.getWritableDatabase();
                dbOpenHelper.onOpen(db);
            } catch (Exception e) {
                // fall back to a read-only database
                try {
                    DBOpenHelper dbOpenHelper = new DBOpenHelper(context);
                    db = dbOpenHelper.getReadableDatabase();
                    dbOpenHelper.onOpen(db);
                } catch (Exception er) {

                }
            }
            // If both attempts failed, or the handle came back closed, the method returns null.
            if (db != null && !db.isOpen()) {
                db = null;
            }
        }
        return db;
    }


    public static void closeDb() {
        try {
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {

        }
        db = null;
    }


    public DBOpenHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("DB", "onCreate table");
        DatabaseCreator.createTable(db);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change deletes all stored users and measurements, because both tables are
        // dropped before onCreate rebuilds them.
        DatabaseCreator.dropTable(db);
        onCreate(db);
    }


}
