/*
 * Binds rows of a measurement Cursor to list items that show systolic and diastolic values, MAP,
 * heart rate, pulse pressure, date, time, mode and position. newView only inflates the row layout,
 * and bindView fills it for the cursor's current row. MeasurementManager.GetInfo turns that row
 * into a MeasurementModel, whose getters supply every displayed value.
 */
package com.landero.medicom.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.landero.medicom.R;
import com.landero.medicom.data.managers.MeasurementManager;
import com.landero.medicom.data.model.MeasurementModel;

import java.text.SimpleDateFormat;

public class MeasurementAdapter extends CursorAdapter {
    public MeasurementAdapter(Context context, Cursor c) {
        super(context, c);
    }

    /**
     * autoRequery is passed through to CursorAdapter unchanged.
     */
    public MeasurementAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is not attached to parent here; the list attaches it. All data is set later in
        // bindView.
        return LayoutInflater.from(context).inflate(R.layout.fragment_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The views are looked up again on every bind because no holder is cached in the row.
        TextView tvSys = (TextView) view.findViewById(R.id.tvSys);
        TextView tvDia = (TextView) view.findViewById(R.id.tvDia);
        TextView tvHeartRate = (TextView) view.findViewById(R.id.tvHeartRate);
        TextView tvDate = (TextView) view.findViewById(R.id.tvDate);
        TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
        TextView tvMap = (TextView) view.findViewById(R.id.tvMAP);
        TextView tvPulsePressure = (TextView) view.findViewById(R.id.tvPulsePressure);
        TextView tvAuto = (TextView) view.findViewById(R.id.tvAuto);
        TextView tvPosition = (TextView) view.findViewById(R.id.tvPosition);

        // CursorAdapter has already moved the cursor to the row's position, so GetInfo reads the
        // row for this list item.
        MeasurementModel measurementModel = MeasurementManager.GetInfo(cursor);
        // Numbers are shown as plain decimal text.
        tvSys.setText(String.valueOf(measurementModel.getSys()));
        tvDia.setText(String.valueOf(measurementModel.getDia()));
        tvMap.setText(String.valueOf(measurementModel.getMap()));
        tvHeartRate.setText(String.valueOf(measurementModel.getHeartRate()));
        tvPulsePressure.setText(String.valueOf(measurementModel.getPulsePressure()));
        // Day.month.four-digit-year and 24-hour time, both formatted with the default locale and
        // time zone. New formatter objects are built on every bind.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat sdt = new SimpleDateFormat("HH:mm");
        tvDate.setText(sdf.format(measurementModel.getDateCreated()));
        tvTime.setText(sdt.format(measurementModel.getDateCreated()));
        // Mode and position are shown as text that the model provides.
        tvAuto.setText(measurementModel.getAutoModeText());
        tvPosition.setText(measurementModel.getMeasurementPositionText());


    }
}
