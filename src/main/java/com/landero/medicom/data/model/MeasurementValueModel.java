package com.landero.medicom.data.model;

/**
 * Average, minimum and maximum of one measured value over a period.
 */
public class MeasurementValueModel {
    //region Class properties
    private int average;
    private int min;
    private int max;
    //endregion

    //region Setters
    public void setAverage(int average) {
        this.average = average;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setMax(int max) {
        this.max = max;
    }
    //endregion
}
