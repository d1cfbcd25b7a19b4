/*
 * Holds one user's profile as plain fields with getters and setters, and converts it to an Android
 * Parcel and back. writeToParcel writes every field in a fixed order. The private Parcel
 * constructor, reached through CREATOR, reads them back in that same order, so a new field must be
 * added at the same place in both. The date is written as milliseconds, the visitor flag as one
 * byte and the image as a byte array.
 */
package com.landero.medicom.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One row of u_UserInfo. Parcelable, because it travels as the intent extra "data" to
 * UserEditActivity.
 */
public class UserInfoModel implements Parcelable {
    //region Class properties
    private int id;
    private String userName;
    private String firstName;
    private String lastName;
    private String userEmail;
    private String phoneNumber;
    private Date userDate;
    /**
     * Picture bytes. A null array passes through writeByteArray and createByteArray and comes back
     * as null.
     */
    private byte[] userImage;
    // 1 male, 2 female, 0 unknown.
    private int userGender;
    // Birth year, 0 when unknown.
    private int userAge;
    // -1 means not given; UserInfoManager leaves negative values out.
    private int userHeight = -1;
    private double userWeight = -1;
    /**
     * Carried through the parcel as a single byte, 1 or 0.
     */
    private boolean isVisitor;
    //endregion

    public UserInfoModel() {
    }

    //region Parcel constructor
    private UserInfoModel(Parcel in) {
        // Read in the order writeToParcel writes.
        id = in.readInt();
        userName = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        userEmail = in.readString();
        phoneNumber = in.readString();
        // Rebuilt from milliseconds, so a model read from a parcel always has a non-null date.
        userDate = new Date(in.readLong());
        userImage = in.createByteArray();
        userGender = in.readInt();
        userAge = in.readInt();
        // The -1 defaults are replaced by whatever was written, so values not given still arrive
        // as -1.
        userHeight = in.readInt();
        userWeight = in.readDouble();
        isVisitor = in.readByte() != 0;
    }

    /**
     * Android uses this to rebuild the model from the extra. The field must be public, static and
     * named CREATOR.
     */
    public static final Creator<UserInfoModel> CREATOR = new Creator<UserInfoModel>() {
        @Override
        public UserInfoModel createFromParcel(Parcel in) {
            return new UserInfoModel(in);
        }

        @Override
        public UserInfoModel[] newArray(int size) {
            return new UserInfoModel[size];
        }
    };
    //endregion

    //region Getters and setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Date getUserDate() {
        return userDate;
    }

    public void setUserDate(Date userDate) {
        this.userDate = userDate;
    }

    public byte[] getUserImage() {
        return userImage;
    }

    public void setUserImage(byte[] userImage) {
        this.userImage = userImage;
    }

    public int getUserGender() {
        return userGender;
    }

    public void setUserGender(int userGender) {
        this.userGender = userGender;
    }

    public int getUserAge() {
        return userAge;
    }

    public void setUserAge(int userAge) {
        this.userAge = userAge;
    }

    public int getUserHeight() {
        return userHeight;
    }

    public void setUserHeight(int userHeight) {
        this.userHeight = userHeight;
    }

    public double getUserWeight() {
        return userWeight;
    }

    public void setUserWeight(double userWeight) {
        this.userWeight = userWeight;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public void setIsVisitor(boolean isVisitor) {
        this.isVisitor = isVisitor;
    }
    //endregion

    //region Parcel methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(userName);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeString(userEmail);
        dest.writeString(phoneNumber);
        // userDate must be set before parceling.
        dest.writeLong(userDate.getTime());
        dest.writeByteArray(userImage);
        dest.writeInt(userGender);
        dest.writeInt(userAge);
        dest.writeInt(userHeight);
        dest.writeDouble(userWeight);
        // Matches the readByte() != 0 test in the constructor.
        dest.writeByte((byte) (isVisitor ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // None of the fields holds a file descriptor, so no content flags are reported.
        return 0;
    }
    //endregion
}
