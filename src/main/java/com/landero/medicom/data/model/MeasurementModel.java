/*
 * Carries one measurement record: pressures, heart rate, timestamp and extra values such as map,
 * pulse pressure, error code, mode, position, type and free text. Android components can pass it
 * to one another because it is a Parcelable. writeToParcel flattens every field in a fixed order,
 * and the private Parcel constructor, reached through CREATOR, reads them back in that same order.
 * The public constructors set either nothing or only user, pressures, heart rate and date. All
 * other fields come from setters.
 */
package com.landero.medicom.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MeasurementModel implements Parcelable {
    //region Class properties
    private int id;
    private int userID;
    private int sys;
    private int dia;
    private int heartRate;
    /**
     * Stored as a Date but parcelled as its millisecond time, so it must be set before
     * writeToParcel runs.
     */
    private Date dateCreated;
    private int map;
    private int pulsePressure;
    private int errorCode;
    /**
     * Travels through a Parcel as a single byte, 1 for true and 0 for false.
     */
    private boolean isAutoMode;
    private String autoModeText;
    private int measurementPosition;
    private String measurementPositionText;
    private int type;
    private String info;
    //endregion

    //region Constructors
    public MeasurementModel() {
    }

    /**
     * Leaves id, map, pulse pressure, error code, mode, position, type and the text fields at
     * their Java defaults: 0, false or null.
     */
    public MeasurementModel(int userID, int sys, int dia, int heartRate, Date dateCreated) {
        this.userID = userID;
        this.sys = sys;
        this.dia = dia;
        this.heartRate = heartRate;
        this.dateCreated = dateCreated;
    }
    //endregion

    //region Parcel constructor
    private MeasurementModel(Parcel in) {
        // Reads in exactly the order writeToParcel writes. Adding, removing or reordering a field
        // on only one side shifts every later read onto the wrong value.
        id = in.readInt();
        userID = in.readInt();
        sys = in.readInt();
        dia = in.readInt();
        heartRate = in.readInt();
        // Rebuilds the Date from the millisecond count written by
        // writeLong(dateCreated.getTime()).
        dateCreated = new Date(in.readLong());
        map = in.readInt();
        pulsePressure = in.readInt();
        errorCode = in.readInt();
        // Any non-zero byte becomes true, while writeToParcel only ever writes 1 or 0.
        isAutoMode = in.readByte() != 0;
        // Parcel strings can carry null, so unset text fields come back as null.
        autoModeText = in.readString();
        measurementPosition = in.readInt();
        measurementPositionText = in.readString();
        type = in.readInt();
        info = in.readString();
    }

    /**
     * The Parcelable contract needs this static field; Android uses it to rebuild single instances
     * and arrays from a Parcel.
     */
    public static final Creator<MeasurementModel> CREATOR = new Creator<MeasurementModel>() {
        @Override
        public MeasurementModel createFromParcel(Parcel in) {
            return new MeasurementModel(in);
        }

        @Override
        public MeasurementModel[] newArray(int size) {
            return new MeasurementModel[size];
        }
    };
    //endregion

    //region Getters / Setters
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getSys() {
        return sys;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public int getMap() {
        return map;
    }

    public void setMap(int map) {
        this.map = map;
    }

    public int getPulsePressure() {
        return pulsePressure;
    }

    public void setPulsePressure(int pulsePressure) {
        this.pulsePressure = pulsePressure;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isAutoMode() {
        return isAutoMode;
    }

    public void setAutoMode(boolean autoMode) {
        isAutoMode = autoMode;
    }

    public String getAutoModeText() {
        return autoModeText;
    }

    public void setAutoModeText(String autoModeText) {
        this.autoModeText = autoModeText;
    }

    public int getMeasurementPosition() {
        return measurementPosition;
    }

    public void setMeasurementPosition(int measurementPosition) {
        this.measurementPosition = measurementPosition;
    }

    public String getMeasurementPositionText() {
        return measurementPositionText;
    }

    public void setMeasurementPositionText(String measurementPositionText) {
        this.measurementPositionText = measurementPositionText;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
    //endregion

    //region To string
    @Override
    public String toString() {
        // Lists every field for debugging. The Date prints through its own toString, and text
        // fields are wrapped in single quotes, so a null shows as 'null'.
        return "MeasurementModel{" +
                "id=" + id +
                ", userID=" + userID +
                ", sys=" + sys +
                ", dia=" + dia +
                ", heartRate=" + heartRate +
                ", dateCreated=" + dateCreated +
                ", map=" + map +
                ", pulsePressure=" + pulsePressure +
                ", errorCode=" + errorCode +
                ", isAutoMode=" + isAutoMode +
                ", autoModeText='" + autoModeText + '\'' +
                ", measurementPosition=" + measurementPosition +
                ", measurementPositionText='" + measurementPositionText + '\'' +
                ", type=" + type +
                ", info='" + info + '\'' +
                '}';
    }
    //endregion

    //region Parcel methods
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(userID);
        dest.writeInt(sys);
        dest.writeInt(dia);
        dest.writeInt(heartRate);
        // Throws NullPointerException when dateCreated is null, for example after the no-argument
        // constructor with no setDateCreated call.
        dest.writeLong(dateCreated.getTime());
        dest.writeInt(map);
        dest.writeInt(pulsePressure);
        dest.writeInt(errorCode);
        // Encodes the boolean as one byte because it is read back with readByte.
        dest.writeByte((byte) (isAutoMode ? 1 : 0));
        dest.writeString(autoModeText);
        dest.writeInt(measurementPosition);
        dest.writeString(measurementPositionText);
        dest.writeInt(type);
        dest.writeString(info);
    }

    @Override
    public int describeContents() {
        // Returns 0 since no file descriptors are written into the parcel.
        return 0;
    }
    //endregion
}
