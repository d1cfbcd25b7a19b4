/*
 * Holds the history screen's controls: period buttons, AM/PM/all filters, left and right range
 * arrows and a date label, all looked up in onViewCreated. A click listener records -1 for the
 * left arrow and +1 for any other view. setPickedDate fills the label from HistoryActivity's
 * static currentInterval and currentDate.
 */
package com.landero.medicom.activities.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landero.medicom.R;
import com.landero.medicom.activities.HistoryActivity;
import com.landero.medicom.util.DateUtils;

public class HistoryFragment extends Fragment {

    Button button24h;
    Button button1day;
    Button button1week;
    Button button1month;
    Button button6months;
    Button button1year;
    TextView am;
    TextView pm;
    TextView all;
    Button buttonLeft;
    Button buttonRight;
    TextView showDate;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fields stay null until the fragment's view exists, so code using them must run after
        // onViewCreated.
        button24h = (Button) view.findViewById(R.id.btn24h);
        button1day = (Button) view.findViewById(R.id.btn1d);
        button1week = (Button) view.findViewById(R.id.btn1w);
        button1month = (Button) view.findViewById(R.id.btn1m);
        button6months = (Button) view.findViewById(R.id.btn6m);
        button1year = (Button) view.findViewById(R.id.btn1y);
        am = (TextView)view.findViewById(R.id.filterAM);
        pm = (TextView)view.findViewById(R.id.filterPM);
        all = (TextView)view.findViewById(R.id.filterALL);
        buttonLeft = (Button) view.findViewById(R.id.btnLeftDateRange);
        buttonRight = (Button) view.findViewById(R.id.btnRightDateRange);
        showDate = (TextView) view.findViewById(R.id.dateRange);
    }

    View.OnClickListener leftRightFilter = new View.OnClickListener() {
        // Kept inside the listener instance, so the last direction survives between clicks; it
        // only ever holds -1 or 1.
        int dateRangeConst;

        @Override
        public void onClick(View v) {
            // Any view other than the left arrow, the right arrow included, sets +1.
            if (v.getId() == R.id.btnLeftDateRange) {
                dateRangeConst = -1;
            }
            else {
                dateRangeConst = 1;
            }
        }
    };

    private void setPickedDate(){
        // HOUR and DAY periods show one day as "dd / MM / yy"; every other period shows the range
        // text from DateUtils.getDatesForIntervalFilter, so HistoryActivity's statics must be set
        // first.
        if(HistoryActivity.currentInterval == DateUtils.Period.HOUR || HistoryActivity.currentInterval == DateUtils.Period.DAY)
            showDate.setText(DateUtils.returnStringFromDate(HistoryActivity.currentDate.getTime(),"dd / MM / yy"));
        else showDate.setText(DateUtils.getDatesForIntervalFilter(HistoryActivity.currentDate.getTime(),HistoryActivity.currentInterval));
    }
}
