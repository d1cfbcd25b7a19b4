/*
 * Shows, for one time window and part of day, how many Sys, Dia, MAP, PP and HR readings fall into
 * each of five ranges and what share of the total each range holds. The anchor date, the interval
 * and the AM/PM/ALL filter are static fields of HistoryActivity. Every handler here writes to that
 * shared state and then calls refreshData, which rereads all three and rebuilds the date label and
 * the five tables. The period buttons, the part-of-day labels and the arrows each have their own
 * listener. onResumeFragment replays a click on the controls that match the stored state, so the
 * highlighting and the data are restored on resume.
 */
package com.landero.medicom.activities.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.landero.medicom.R;
import com.landero.medicom.activities.HistoryActivity;
import com.landero.medicom.data.managers.MeasurementStatManager;
import com.landero.medicom.data.model.MeasurementStatModel;
import com.landero.medicom.util.DateUtils;
import com.landero.medicom.util.DateUtils.Period;

import java.util.Date;

import static com.landero.medicom.activities.HistoryActivity.currentDate;
import static com.landero.medicom.activities.HistoryActivity.currentInterval;
import static com.landero.medicom.activities.HistoryActivity.currentPartOfDay;
import static com.landero.medicom.data.sql.DBOpenHelper.getSQLiteDatabase;

/**
 * Serves as the click listener for the six period buttons only; the part-of-day labels and the
 * arrows use the two listener fields below, so the onClick switch needs cases for period ids
 * alone.
 */
public class HistoryTableFragment extends Fragment implements View.OnClickListener, HistoryActivity.FragmentLifecycle {
    /**
     * Root view kept from onViewCreated; refreshData finds every table cell through it, so
     * refreshData must not run before onViewCreated.
     */
    View view;
    /**
     * Period selectors; they stay null until onViewCreated binds them, which is why
     * onResumeFragment checks each one before clicking it.
     */
    Button button1month, button1year, button1week, button1day, button24h, button6months;
    /**
     * am, pm and all form a three-way filter whose chosen entry is shown by text colour; showDate
     * labels the current window.
     */
    TextView am, pm, all, showDate;
    /**
     * Arrows that shift the anchor date by one interval; they are disabled together with showDate
     * while 24h is selected.
     */
    Button buttonLeft, buttonRight;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_table, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Stored so refreshData can look up the table cells later without being passed a view.
        this.view = view;

        button24h = (Button) view.findViewById(R.id.btn24h);
        button1day = (Button) view.findViewById(R.id.btn1d);
        button1week = (Button) view.findViewById(R.id.btn1w);
        button1month = (Button) view.findViewById(R.id.btn1m);
        button6months = (Button) view.findViewById(R.id.btn6m);
        button1year = (Button) view.findViewById(R.id.btn1y);

        am = (TextView) view.findViewById(R.id.filterAM);
        pm = (TextView) view.findViewById(R.id.filterPM);
        all = (TextView) view.findViewById(R.id.filterALL);

        buttonLeft = (Button) view.findViewById(R.id.btnLeftDateRange);
        buttonRight = (Button) view.findViewById(R.id.btnRightDateRange);
        showDate = (TextView) view.findViewById(R.id.dateRange);

        // Only the period buttons are routed to this fragment's own onClick.
        button24h.setOnClickListener(this);
        button1day.setOnClickListener(this);
        button1week.setOnClickListener(this);
        button1month.setOnClickListener(this);
        button6months.setOnClickListener(this);
        button1year.setOnClickListener(this);

        am.setOnClickListener(ampmFilter);
        pm.setOnClickListener(ampmFilter);
        all.setOnClickListener(ampmFilter);

        buttonLeft.setOnClickListener(leftRightFilter);
        buttonRight.setOnClickListener(leftRightFilter);
    }

    @Override
    public void onClick(View v) {

        // An id not listed leaves currentInterval unchanged, but the styling and refresh below
        // still run.
        switch (v.getId()) {

            case R.id.btn24h:
                currentInterval = Period.HOUR;
                break;
            case R.id.btn1d:
                currentInterval = Period.DAY;
                break;
            case R.id.btn1w:
                currentInterval = Period.WEEK;
                break;
            case R.id.btn1m:
                currentInterval = Period.MONTH;
                break;
            case R.id.btn6m:
                currentInterval = Period.SIX_MONTHS;
                break;
            case R.id.btn1y:
                currentInterval = Period.YEAR;
                break;
        }

        // The arrows and date label are disabled for 24h because refreshData resets the date to
        // now whenever the interval is HOUR, so any shift made with the arrows would be
        // overwritten on the next refresh.
        setStyleUponDateFilterButtons(v.getId() != R.id.btn24h);

        // The cast holds because only the six period Buttons are registered with this listener.
        setStyleUponButtons((Button) v);
        // This is also reached when onResumeFragment replays a click, which is how the tables get
        // filled after a resume.
        refreshData();
    }

    // Moves the current date one interval backward (left) or forward (right)
    View.OnClickListener leftRightFilter = new View.OnClickListener() {

        // Sign of the shift: -1 for the left arrow and 1 for any other view. It is reassigned on
        // every click, so an earlier value never carries over.
        int dateRangeConst;

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.btnLeftDateRange) {
                dateRangeConst = -1;
            } else {
                dateRangeConst = 1;
            }

            // Adds sign times the interval's factor to the interval's calendar field. For example,
            // with a factor of 6 the left arrow subtracts 6 units of that field and the right
            // arrow adds 6. The change is made to the shared static date, so other readers of
            // HistoryActivity.currentDate see it too.
            currentDate.add(currentInterval.getCalendarValue(), dateRangeConst * currentInterval.getCalendarValueFactor());
            refreshData();
        }
    };

    /**
     * Sets the part-of-day filter from the tapped label, then recolours the labels so only that
     * one uses the header colour.
     */
    View.OnClickListener ampmFilter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // An unknown id keeps the previous filter, yet the tapped view is still highlighted
            // and the data reloaded.
            switch (v.getId()) {
                case R.id.filterPM:
                    currentPartOfDay = DateUtils.PeriodOfDay.PM;
                    break;
                case R.id.filterAM:
                    currentPartOfDay = DateUtils.PeriodOfDay.AM;
                    break;
                case R.id.filterALL:
                    currentPartOfDay = DateUtils.PeriodOfDay.ALL;
                    break;
            }

            setStyleUponAMPMButtons(((TextView) v));
            refreshData();
        }
    };

    /**
     * Fills the date label. HOUR and DAY show the single anchor date as day / month / two-digit
     * year. Longer periods show the range text that DateUtils builds from the anchor date and the
     * interval.
     */
    private void setPickedDate() {
        if (currentInterval == Period.HOUR || currentInterval == Period.DAY) {
            showDate.setText(DateUtils.returnStringFromDate(currentDate.getTime(), "dd / MM / yy"));
        } else {
            showDate.setText(DateUtils.getDatesForIntervalFilter(currentDate.getTime(), currentInterval));
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Replays the stored selection on every resume, so the highlight and the tables match the
        // shared state.
        onResumeFragment();

    }

    /**
     * Restores the screen by clicking the matching controls rather than setting styles directly,
     * so the normal click path does the styling and reloads the data. That can reload the data
     * twice, once for the period click and once for the part-of-day click. The null checks cover
     * calls made before onViewCreated has bound the controls.
     */
    @Override
    public void onResumeFragment() {
        switch (currentInterval) {
            case HOUR:
                if (button24h != null) {
                    button24h.performClick();
                }
                break;
            case DAY:
                if (button1day != null) {
                    button1day.performClick();
                }
                break;
            case WEEK:
                if (button1week != null) {
                    button1week.performClick();
                }
                break;
            case MONTH:
                if (button1month != null) {
                    button1month.performClick();
                }
                break;
            case SIX_MONTHS:
                if (button6months != null) {
                    button6months.performClick();
                }
                break;
            case YEAR:
                if (button1year != null) {
                    button1year.performClick();
                }
                break;
            // Any other Period value falls back to DAY, stored in the shared state before 1d is
            // clicked.
            default:
                currentInterval = Period.DAY;
                if (button1day != null) {
                    button1day.performClick();
                }
                break;
        }

        // There is no default: a part-of-day value other than AM, PM or ALL triggers no click, so
        // the previous label colours stay.
        switch (currentPartOfDay) {
            case AM:
                if (am != null) {
                    am.performClick();
                }
                break;
            case PM:
                if (pm != null) {
                    pm.performClick();
                }
                break;
            case ALL:
                if (all != null) {
                    all.performClick();
                }
                break;
        }
    }

    /**
     * Reloads all five statistic tables for the shared date, interval and part of day, and
     * rewrites every count and percentage cell. It needs the view from onViewCreated and an
     * attached activity for the database handle and the string lookups.
     */
    public void refreshData() {

        // In HOUR mode the anchor is reset to now on every refresh, so the 24h window moves with
        // the clock.
        if (currentInterval == Period.HOUR) {
            currentDate.setTime(new Date());
        }

        // The label is set after that reset so it shows the same date the queries below receive.
        setPickedDate();

        // All five queries get the same date, interval and part of day. Each model's five bucket
        // getters, from very low to very high, plus getSum feed one table.
        MeasurementStatModel sysModel = MeasurementStatManager.getStatsForPeriodSys(getSQLiteDatabase(getActivity()), currentDate.getTime(), currentInterval, currentPartOfDay);
        MeasurementStatModel diaModel = MeasurementStatManager.getStatsForPeriodDia(getSQLiteDatabase(getActivity()), currentDate.getTime(), currentInterval, currentPartOfDay);
        MeasurementStatModel hrModel = MeasurementStatManager.getStatsForPeriodHR(getSQLiteDatabase(getActivity()), currentDate.getTime(), currentInterval, currentPartOfDay);
        MeasurementStatModel mapModel = MeasurementStatManager.getStatsForPeriodMAP(getSQLiteDatabase(getActivity()), currentDate.getTime(), currentInterval, currentPartOfDay);
        MeasurementStatModel ppModel = MeasurementStatManager.getStatsForPeriodPP(getSQLiteDatabase(getActivity()), currentDate.getTime(), currentInterval, currentPartOfDay);

        ((TextView) view.findViewById(R.id.under90)).setText(String.valueOf(sysModel.getVeryLow()));
        ((TextView) view.findViewById(R.id.btw90_119)).setText(String.valueOf(sysModel.getLow()));
        ((TextView) view.findViewById(R.id.btw120_139)).setText(String.valueOf(sysModel.getRegular()));
        ((TextView) view.findViewById(R.id.btw140_159)).setText(String.valueOf(sysModel.getHigh()));
        ((TextView) view.findViewById(R.id.over159)).setText(String.valueOf(sysModel.getVeryHigh()));
        // Percentage cells for the Sys table. The count cells above are filled whatever the total
        // is; only the percentages depend on it.
        TextView under90Per = (TextView) view.findViewById(R.id.under90Per);
        TextView btw90_119Per = (TextView) view.findViewById(R.id.btw90_119Per);
        TextView btw120_139Per = (TextView) view.findViewById(R.id.btw120_139Per);
        TextView btw140_159Per = (TextView) view.findViewById(R.id.btw140_159Per);
        TextView over159Per = (TextView) view.findViewById(R.id.over159Per);
        // With a zero sum every ratio is 0.0 / 0, which is NaN, and Math.round turns NaN into 0,
        // so the cells would read 0 percent. They are blanked instead. Otherwise each bucket is
        // count / sum * 100 rounded to the nearest whole number: for example 3 of 8 gives 37.5,
        // which rounds to 38. Each bucket is rounded on its own, so the five shown values can add
        // up to 99 or 101.
        if (sysModel.getSum() != 0) {
            // The cast forces floating-point division, so 3 / 8 gives 0.375 before scaling instead
            // of being truncated.
            under90Per.setText(String.format(getString(R.string.percentage_placeholder),Math.round((double) sysModel.getVeryLow() / sysModel.getSum() * 100)));
            btw90_119Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) sysModel.getLow() / sysModel.getSum() * 100))));
            btw120_139Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) sysModel.getRegular() / sysModel.getSum() * 100))));
            btw140_159Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) sysModel.getHigh() / sysModel.getSum() * 100))));
            over159Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) sysModel.getVeryHigh() / sysModel.getSum() * 100))));
        } else {
            under90Per.setText(R.string.empty_string);
            btw90_119Per.setText(R.string.empty_string);
            btw120_139Per.setText(R.string.empty_string);
            btw140_159Per.setText(R.string.empty_string);
            over159Per.setText(R.string.empty_string);
        }

        ((TextView) view.findViewById(R.id.under60)).setText(String.valueOf(diaModel.getVeryLow()));
        ((TextView) view.findViewById(R.id.btw60_79)).setText(String.valueOf(diaModel.getLow()));
        ((TextView) view.findViewById(R.id.btw80_89)).setText(String.valueOf(diaModel.getRegular()));
        ((TextView) view.findViewById(R.id.btw90_99)).setText(String.valueOf(diaModel.getHigh()));
        ((TextView) view.findViewById(R.id.over99)).setText(String.valueOf(diaModel.getVeryHigh()));
        // Percentage cells for the Dia table, following the same count, zero-total and rounding
        // rules as the Sys block.
        TextView under60Per = (TextView) view.findViewById(R.id.under60Per);
        TextView btw60_79Per = (TextView) view.findViewById(R.id.btw60_79Per);
        TextView btw80_89Per = (TextView) view.findViewById(R.id.btw80_89Per);
        TextView btw90_99Per = (TextView) view.findViewById(R.id.btw90_99Per);
        TextView over99Per = (TextView) view.findViewById(R.id.over99Per);
        if (diaModel.getSum() != 0) {
            under60Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) diaModel.getVeryLow() / diaModel.getSum() * 100))));
            btw60_79Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) diaModel.getLow() / diaModel.getSum() * 100))));
            btw80_89Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) diaModel.getRegular() / diaModel.getSum() * 100))));
            btw90_99Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) diaModel.getHigh() / diaModel.getSum() * 100))));
            over99Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) diaModel.getVeryHigh() / diaModel.getSum() * 100))));
        } else {
            under60Per.setText(R.string.empty_string);
            btw60_79Per.setText(R.string.empty_string);
            btw80_89Per.setText(R.string.empty_string);
            btw90_99Per.setText(R.string.empty_string);
            over99Per.setText(R.string.empty_string);
        }

        ((TextView) view.findViewById(R.id.under50map)).setText(String.valueOf(mapModel.getVeryLow()));
        ((TextView) view.findViewById(R.id.btw50_69map)).setText(String.valueOf(mapModel.getLow()));
        ((TextView) view.findViewById(R.id.btw70_110map)).setText(String.valueOf(mapModel.getRegular()));
        ((TextView) view.findViewById(R.id.btw111_129map)).setText(String.valueOf(mapModel.getHigh()));
        ((TextView) view.findViewById(R.id.over130map)).setText(String.valueOf(mapModel.getVeryHigh()));
        // Percentage cells for the MAP table, with the same rules. Its ids end in map because the
        // HR table uses the same range bounds and needs different ids.
        TextView under50PerMap = (TextView) view.findViewById(R.id.under50Permap);
        TextView btw50_69PerMap = (TextView) view.findViewById(R.id.btw50_69Permap);
        TextView btw70_110PerMap = (TextView) view.findViewById(R.id.btw70_110Permap);
        TextView btw111_129PerMap = (TextView) view.findViewById(R.id.btw111_129Permap);
        TextView over130PerMap = (TextView) view.findViewById(R.id.over130Permap);
        if (mapModel.getSum() != 0) {
            under50PerMap.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) mapModel.getVeryLow() / mapModel.getSum() * 100))));
            btw50_69PerMap.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) mapModel.getLow() / mapModel.getSum() * 100))));
            btw70_110PerMap.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) mapModel.getRegular() / mapModel.getSum() * 100))));
            btw111_129PerMap.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) mapModel.getHigh() / mapModel.getSum() * 100))));
            over130PerMap.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) mapModel.getVeryHigh() / mapModel.getSum() * 100))));
        } else {
            under50PerMap.setText(R.string.empty_string);
            btw50_69PerMap.setText(R.string.empty_string);
            btw70_110PerMap.setText(R.string.empty_string);
            btw111_129PerMap.setText(R.string.empty_string);
            over130PerMap.setText(R.string.empty_string);
        }

        ((TextView) view.findViewById(R.id.under40pulsePressure)).setText(String.valueOf(ppModel.getVeryLow()));
        ((TextView) view.findViewById(R.id.btw40_49pulsePressure)).setText(String.valueOf(ppModel.getLow()));
        ((TextView) view.findViewById(R.id.btw50_59pulsePressure)).setText(String.valueOf(ppModel.getRegular()));
        ((TextView) view.findViewById(R.id.btw60_69pulsePressure)).setText(String.valueOf(ppModel.getHigh()));
        ((TextView) view.findViewById(R.id.over70pulsePressure)).setText(String.valueOf(ppModel.getVeryHigh()));
        // Percentage cells for the PP table, filled with the same rules.
        TextView under40PerPP = (TextView) view.findViewById(R.id.under40percentagePulsePressure);
        TextView btw40_49PerPP = (TextView) view.findViewById(R.id.btw40_49percentagePulsePressure);
        TextView btw50_59PerPP = (TextView) view.findViewById(R.id.btw50_59percentagePulsePressure);
        TextView btw60_69PerPP = (TextView) view.findViewById(R.id.btw60_69percentagePulsePressure);
        TextView over70PerPP = (TextView) view.findViewById(R.id.over70percentagePulsePressure);
        if (ppModel.getSum() != 0) {
            under40PerPP.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) ppModel.getVeryLow() / ppModel.getSum() * 100))));
            btw40_49PerPP.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) ppModel.getLow() / ppModel.getSum() * 100))));
            btw50_59PerPP.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) ppModel.getRegular() / ppModel.getSum() * 100))));
            btw60_69PerPP.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) ppModel.getHigh() / ppModel.getSum() * 100))));
            over70PerPP.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) ppModel.getVeryHigh() / ppModel.getSum() * 100))));
        } else {
            under40PerPP.setText(R.string.empty_string);
            btw40_49PerPP.setText(R.string.empty_string);
            btw50_59PerPP.setText(R.string.empty_string);
            btw60_69PerPP.setText(R.string.empty_string);
            over70PerPP.setText(R.string.empty_string);
        }

        ((TextView) view.findViewById(R.id.under50)).setText(String.valueOf(hrModel.getVeryLow()));
        ((TextView) view.findViewById(R.id.btw50_69)).setText(String.valueOf(hrModel.getLow()));
        ((TextView) view.findViewById(R.id.btw70_110)).setText(String.valueOf(hrModel.getRegular()));
        ((TextView) view.findViewById(R.id.btw111_129)).setText(String.valueOf(hrModel.getHigh()));
        ((TextView) view.findViewById(R.id.over130)).setText(String.valueOf(hrModel.getVeryHigh()));
        // Percentage cells for the HR table, the last of the five; same rules, with the ids that
        // lack the map suffix.
        TextView under50Per = (TextView) view.findViewById(R.id.under50Per);
        TextView btw50_69Per = (TextView) view.findViewById(R.id.btw50_69Per);
        TextView btw70_110Per = (TextView) view.findViewById(R.id.btw70_110Per);
        TextView btw111_129Per = (TextView) view.findViewById(R.id.btw111_129Per);
        TextView over130Per = (TextView) view.findViewById(R.id.over130Per);
        if (hrModel.getSum() != 0) {
            under50Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) hrModel.getVeryLow() / hrModel.getSum() * 100))));
            btw50_69Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) hrModel.getLow() / hrModel.getSum() * 100))));
            btw70_110Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) hrModel.getRegular() / hrModel.getSum() * 100))));
            btw111_129Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) hrModel.getHigh() / hrModel.getSum() * 100))));
            over130Per.setText(String.format(getString(R.string.percentage_placeholder), (Math.round((double) hrModel.getVeryHigh() / hrModel.getSum() * 100))));
        } else {
            under50Per.setText(R.string.empty_string);
            btw50_69Per.setText(R.string.empty_string);
            btw70_110Per.setText(R.string.empty_string);
            btw111_129Per.setText(R.string.empty_string);
            over130Per.setText(R.string.empty_string);
        }
    }

    /**
     * Resets all six period buttons to the plain background and then marks the given one, so the
     * given button is the only one highlighted, even if it was already highlighted before.
     */
    public void setStyleUponButtons(Button button) {
        button24h.setBackgroundResource(R.drawable.round_button);
        button1day.setBackgroundResource(R.drawable.round_button);
        button1week.setBackgroundResource(R.drawable.round_button);
        button1month.setBackgroundResource(R.drawable.round_button);
        button6months.setBackgroundResource(R.drawable.round_button);
        button1year.setBackgroundResource(R.drawable.round_button);
        button.setBackgroundResource(R.drawable.round_button_selected);
    }

    /**
     * Gives all three filter labels the divider colour, then gives the tapped one the header
     * colour. The colour lookups need an attached activity.
     */
    private void setStyleUponAMPMButtons(TextView textView) {
        am.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorDivider));
        pm.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorDivider));
        all.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorDivider));
        textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorHeaderPrimary));
    }

    /**
     * Switches both arrows and the date label together; onClick passes false only for the 24h
     * button.
     */
    private void setStyleUponDateFilterButtons(boolean enabled) {
        buttonLeft.setEnabled(enabled);
        buttonRight.setEnabled(enabled);
        showDate.setEnabled(enabled);
    }


}
