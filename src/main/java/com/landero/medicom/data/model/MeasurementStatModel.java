package com.landero.medicom.data.model;

/**
 * Counts of readings in five value bands, from very low to very high.
 */
public class MeasurementStatModel {
    //region Class properties
    private int veryLow;
    private int low;
    private int regular;
    private int high;
    private int veryHigh;
    //endregion

    //region Getters / Setters
    public int getVeryLow() {
        return veryLow;
    }

    public void setVeryLow(int veryLow) {
        this.veryLow = veryLow;
    }

    public int getLow() {
        return low;
    }

    public void setLow(int low) {
        this.low = low;
    }

    public int getRegular() {
        return regular;
    }

    public void setRegular(int regular) {
        this.regular = regular;
    }

    public int getHigh() {
        return high;
    }

    public void setHigh(int high) {
        this.high = high;
    }

    public int getVeryHigh() {
        return veryHigh;
    }

    public void setVeryHigh(int veryHigh) {
        this.veryHigh = veryHigh;
    }
    //endregion

    /**
     * All readings counted, the five bands together.
     */
    public int getSum() {
        return veryLow + low + regular + high + veryHigh;
    }
}
