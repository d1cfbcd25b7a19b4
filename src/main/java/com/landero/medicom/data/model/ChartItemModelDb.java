/*
 * Mutable holder for one chart point: systolic and diastolic values, heart rate and a creation
 * time. The time is kept as a primitive long rather than a Date. Values are set through the full
 * constructor or one field at a time through setters.
 */
package com.landero.medicom.data.model;

/**
 * Helper Model for holding chart item values
 */
public class ChartItemModelDb {
    //region Class properties
    private int sys;
    private int dia;
    private int heartRate;
    /**
     * Being a primitive, an unset value reads as 0 rather than null.
     */
    private long dateCreated;
    //endregion

    //region Constructors
    public ChartItemModelDb() {

    }

    public ChartItemModelDb(int sys, int dia, int heartRate, long dateCreated) {
        this.sys = sys;
        this.dia = dia;
        this.heartRate = heartRate;
        this.dateCreated = dateCreated;
    }
    //endregion

    //region Getters / Setters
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

    public long getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(long dateCreated) {
        this.dateCreated = dateCreated;
    }
    //endregion
}
