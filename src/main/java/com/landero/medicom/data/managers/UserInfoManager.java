/*
 * Reads and writes rows of u_UserInfo as UserInfoModel objects. insert and update copy model
 * fields into ContentValues, and getByID and getAllUsers turn cursor rows back into models through
 * one shared mapper. delete removes a row by id, and isThereUserNameAlready checks whether a user
 * name is already taken. Dates are stored as epoch milliseconds and the visitor flag as an
 * integer.
 */
package com.landero.medicom.data.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landero.medicom.data.model.UserInfoModel;

import java.util.ArrayList;
import java.util.Date;

public class UserInfoManager {

    private static final String TAG = "UserInfoManager";

    /**
     * Reads the row the cursor currently points at, so callers must first move it to a valid row.
     * userDate is read as milliseconds and wrapped in a Date. The visitor flag is true only when
     * the stored value is exactly 1.
     */
    private static UserInfoModel GetInfo(Cursor cursor) {
        UserInfoModel user = new UserInfoModel();
        user.setId(cursor.getInt(cursor.getColumnIndex("id")));
        user.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        user.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
        user.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));
        user.setUserEmail(cursor.getString(cursor.getColumnIndex("userEmail")));
        user.setPhoneNumber(cursor.getString(cursor.getColumnIndex("userPhone")));
        user.setUserDate(new Date(cursor.getLong(cursor.getColumnIndex("userDate"))));
        user.setUserImage(cursor.getBlob(cursor.getColumnIndex("userImage")));
        user.setUserGender(cursor.getInt(cursor.getColumnIndex("userGender")));
        user.setUserAge(cursor.getInt(cursor.getColumnIndex("userAge")));
        user.setUserHeight(cursor.getInt(cursor.getColumnIndex("userHeight")));
        user.setUserWeight(cursor.getDouble(cursor.getColumnIndex("userWeight")));
        user.setIsVisitor(cursor.getInt(cursor.getColumnIndex("userIsVisitor")) == 1);
        return  user;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails. info.getUserDate() must not
     * be null, because its time is read with no check.
     */
    public static long insert(UserInfoModel info, SQLiteDatabase dataBase){
        ContentValues cv = new ContentValues();

        cv.put("userName", info.getUserName());
        cv.put("firstName", info.getFirstName());
        cv.put("lastName", info.getLastName());
        cv.put("userEmail", info.getUserEmail());
        cv.put("userPhone", info.getPhoneNumber());
        cv.put("userDate", info.getUserDate().getTime());
        // A null image, or a negative age, height or weight, is left out of the insert, so that
        // column gets the table's default.
        if(info.getUserImage() != null)
            cv.put("userImage", info.getUserImage());
        if(info.getUserAge() >=0)
            cv.put("userAge", info.getUserAge());
        if(info.getUserHeight() >=0)
            cv.put("userHeight", info.getUserHeight());
        if(info.getUserWeight() >=0)
            cv.put("userWeight", info.getUserWeight());
        cv.put("userGender", info.getUserGender());
        cv.put("userIsVisitor", info.isVisitor());

        return dataBase.insert("u_UserInfo", null, cv);
    }

    /**
     * Matches on info.getId() and returns the number of rows changed, which is 0 when no row has
     * that id.
     */
    public static long update(UserInfoModel info, SQLiteDatabase dataBase){

        ContentValues cv = new ContentValues();

        cv.put("userName", info.getUserName());
        cv.put("firstName", info.getFirstName());
        cv.put("lastName", info.getLastName());
        cv.put("userEmail", info.getUserEmail());
        cv.put("userPhone", info.getPhoneNumber());
        cv.put("userDate", info.getUserDate().getTime());
        // Unlike insert, the image is always written, so a model with no image clears the stored
        // one.
        cv.put("userImage", info.getUserImage());
        if(info.getUserAge() >=0)
            cv.put("userAge", info.getUserAge());
        if(info.getUserHeight() >=0)
            cv.put("userHeight", info.getUserHeight());
        if(info.getUserWeight() >=0)
            cv.put("userWeight", info.getUserWeight());
        cv.put("userGender", info.getUserGender());
        cv.put("userIsVisitor", info.isVisitor());

        // updating row
        return dataBase.update("u_UserInfo", cv,
                "id = ?",
                new String[] { String.valueOf(info.getId()) });
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has that id.
     */
    public static long delete(SQLiteDatabase dataBase, int id){

        return dataBase.delete("u_UserInfo", "id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns null when the database is null or no row has that id; otherwise returns the first
     * matching row.
     */
    public static UserInfoModel getByID(int id, SQLiteDatabase dataBase){

        UserInfoModel user = null;

        if (dataBase != null) {

            Cursor cursor = dataBase.rawQuery("SELECT * FROM  u_UserInfo  WHERE id = ?", new String[]{String.valueOf(id)});

            if(cursor != null){

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    user = GetInfo(cursor);
                    break;//first user lets go
                }

                cursor.close();
            }
        }
        return  user;
    }

    /**
     * Returns an empty list, never null, when the database is null or the table is empty. Rows are
     * added in the order the cursor gives them.
     */
    public static ArrayList<UserInfoModel> getAllUsers(SQLiteDatabase dataBase){

        ArrayList<UserInfoModel> users = new ArrayList<>();
        Cursor cursor;

        if (dataBase != null) {
            cursor = dataBase.rawQuery("SELECT * FROM u_UserInfo", null);

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                UserInfoModel usr = GetInfo(cursor);
                users.add(usr);
                cursor.moveToNext();
            }

            cursor.close();
        }
        return  users;
    }

    /**
     * Returns true as soon as one row has exactly that userName. A skipID of 0 excludes no row,
     * and any other value adds id <> skipID. For example, skipID 5 with the name held only by row
     * 5 gives false.
     */
    public static boolean isThereUserNameAlready(SQLiteDatabase dataBase, String userName, int skipID){ //must be exact string !, skip id is here so we can skip ourselves if in update mode

        boolean found = false;

        Cursor cursor;

        String querySQL = "SELECT * FROM u_UserInfo WHERE userName = ?";

        if(skipID != 0)
            querySQL+= " AND id <> "+skipID;

        cursor = dataBase.rawQuery(querySQL, new String[]{String.valueOf(userName)});

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            found = true;
            break;//first user lets go
        }

        cursor.close();
        return found;
    }


}
