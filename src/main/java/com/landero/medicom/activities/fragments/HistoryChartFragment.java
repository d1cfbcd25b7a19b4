/*
 * Draws the blood pressure and heart rate history as two line charts, controlled by interval
 * buttons, AM/PM/all filters and left/right date stepping. The selection lives in static fields on
 * HistoryActivity (currentInterval, currentDate, currentPartOfDay). Each click handler changes one
 * of them and then calls refreshData. refreshData picks a MeasurementManager query by interval,
 * updates the date label and rebuilds both charts, and each chart then calls setChartUI to set its
 * axes. On resume, the stored selection is replayed by clicking the matching buttons
 * programmatically, which needs the views bound in onViewCreated first.
 */
package com.landero.medicom.activities.fragments;

import android.graphics.Color;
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
import com.landero.medicom.data.managers.MeasurementManager;
import com.landero.medicom.data.model.ChartData;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.util.DateUtils;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Implements HistoryActivity.FragmentLifecycle so onResumeFragment can replay the shared
 * selection; this class's own onResume also calls it.
 */
public class HistoryChartFragment extends Fragment implements View.OnClickListener, HistoryActivity.FragmentLifecycle {
    private LineChart bloodPressureChart;
    private LineChart heartRateChart;

    Button button24h;
    Button button1day;
    Button button1week;
    Button button1month;
    Button button6months;
    Button button1year;

    Button buttonLeft;
    Button buttonRight;

    TextView am;
    TextView pm;
    TextView all;

    TextView showDate;

    /**
     * Set to true by every interval-button click and to false by every AM/PM/all click; left/right
     * stepping leaves it as it is, so stepping after an interval click zooms the charts again in
     * setChartUI.
     */
    boolean unZoom = false;

    /**
     * Result of the latest query; refreshData nulls it and then reassigns it on every refresh.
     */
    ChartData data;

    /**
     * Moves the shared currentDate one interval step back or forward, using the interval's
     * calendar field and its step size multiplied by -1 or +1.
     */
    View.OnClickListener leftRightFilter = new View.OnClickListener() {
        // Overwritten on every click before use, so it carries nothing from one click to the next.
        int dateRangeConst;

        @Override
        public void onClick(View v) {
            // Any view other than the left button counts as a step forward; initListener registers
            // only the left and right buttons here.
            if (v.getId() == R.id.btnLeftDateRange) {
                dateRangeConst = -1;
            } else {
                dateRangeConst = 1;
            }

            // Changes the static calendar in place, so everything else that reads
            // HistoryActivity.currentDate sees the stepped date.
            HistoryActivity.currentDate.add(HistoryActivity.currentInterval.getCalendarValue(), dateRangeConst * (HistoryActivity.currentInterval.getCalendarValueFactor()));

            refreshData();
        }
    };

    /**
     * Sets the part-of-day filter and reloads the charts. An unmatched id leaves currentPartOfDay
     * unchanged but still restyles and refreshes. unZoom is cleared so a filter change keeps the
     * user's current zoom.
     */
    View.OnClickListener ampmFilter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filterALL:
                    HistoryActivity.currentPartOfDay = DateUtils.PeriodOfDay.ALL;
                    break;
                case R.id.filterAM:
                    HistoryActivity.currentPartOfDay = DateUtils.PeriodOfDay.AM;
                    break;
                case R.id.filterPM:
                    HistoryActivity.currentPartOfDay = DateUtils.PeriodOfDay.PM;
                    break;
            }
            unZoom = false;
            setStyleUponAMPMButtons((TextView) v);
            refreshData();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // initLayout must run first: initListener dereferences the view fields it assigns.
        initLayout(view);
        initListener();
    }

    /**
     * Replays the stored selection through performClick, which runs onClick and then ampmFilter,
     * so a resume triggers two refreshData calls. The null checks skip the clicks when the views
     * are not bound yet.
     */
    @Override
    public void onResumeFragment() {
        switch (HistoryActivity.currentInterval) {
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
            default:
                // An interval with no button of its own is reset to DAY, so the shared state and
                // the highlighted button stay in step.
                HistoryActivity.currentInterval = DateUtils.Period.DAY;
                if (button1day != null) {
                    button1day.performClick();
                }
                break;
        }

        // There is no default here, so a part-of-day value not listed triggers no click and no
        // second refresh.
        switch (HistoryActivity.currentPartOfDay) {
            case ALL:
                if (all != null) {
                    all.performClick();
                }
                break;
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
        }
    }

    private void initLayout(View view) {
        button24h = (Button) view.findViewById(R.id.btn24h);
        button1day = (Button) view.findViewById(R.id.btn1d);
        button1week = (Button) view.findViewById(R.id.btn1w);
        button1month = (Button) view.findViewById(R.id.btn1m);
        button6months = (Button) view.findViewById(R.id.btn6m);
        button1year = (Button) view.findViewById(R.id.btn1y);
        bloodPressureChart = (LineChart) view.findViewById(R.id.chartPressure);
        heartRateChart = (LineChart) view.findViewById(R.id.chartHeartRate);
        // This text is shown whenever a chart's data is set to null, which the chart builders do
        // when there are no entries.
        bloodPressureChart.setNoDataText(getString(R.string.no_measurements));
        heartRateChart.setNoDataText(getString(R.string.no_measurements));
        am = (TextView) view.findViewById(R.id.filterAM);
        pm = (TextView) view.findViewById(R.id.filterPM);
        all = (TextView) view.findViewById(R.id.filterALL);

        buttonLeft = (Button) view.findViewById(R.id.btnLeftDateRange);
        buttonRight = (Button) view.findViewById(R.id.btnRightDateRange);
        showDate = (TextView) view.findViewById(R.id.dateRange);
    }

    private void initListener() {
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

    /**
     * Builds the systolic and diastolic lines. The data is set only when both lists are non-empty;
     * otherwise it is cleared so the no-data text appears. The systolic list alone decides whether
     * setChartUI sets an x-axis minimum.
     */
    private void chartBloodPressure(ChartData data) {
        LineDataSet sysDataSet = new LineDataSet(data.entryPressureSys, "Sys");
        LineDataSet diaDataSet = new LineDataSet(data.entryPressureDia, "Dia");
        sysDataSet.setColor(Color.RED);
        sysDataSet.setDrawValues(false);
        diaDataSet.setColor(Color.BLACK);
        diaDataSet.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(sysDataSet);
        dataSets.add(diaDataSet);


        LineData lineData = new LineData(dataSets);

        if (data.entryPressureSys.size() > 0 && data.entryPressureDia.size() > 0) {
            bloodPressureChart.setData(lineData);
        } else {
            bloodPressureChart.setData(null);
        }

        setChartUI(data.entryPressureSys, bloodPressureChart);
    }

    /**
     * Single-series version of the blood pressure chart: the data is set only when there is at
     * least one heart rate entry, otherwise it is cleared.
     */
    private void chartHeartRate(ChartData data) {
        LineDataSet heartRateDataSet = new LineDataSet(data.entryHeartRate, "HeartRate");
        heartRateDataSet.setColor(Color.RED);
        heartRateDataSet.setDrawValues(false);
        LineData lineData = new LineData(heartRateDataSet);

        if (data.entryHeartRate.size() > 0) {
            heartRateChart.setData(lineData);
        } else {
            heartRateChart.setData(null);
        }

        setChartUI(data.entryHeartRate, heartRateChart);
    }

    /**
     * Configures axes according to the interval. For DAY the x values are epoch millis from the
     * start to the end of currentDate. For HOUR they run from 24 hours before now up to now.
     * Longer intervals use a day index from 1 up to the number of days DateUtils returns, e.g. 1
     * to 7 when that count is 7. The minimum is set only when entries exist, while the maximum is
     * always set.
     */
    public void setChartUI(ArrayList<Entry> data, LineChart chart) {
        DateUtils.Period currInterval = HistoryActivity.currentInterval;
        chart.setDescription("");
        chart.invalidate();
        chart.animateY(1500);
        chart.getAxisRight().setEnabled(false);
        chart.setDoubleTapToZoomEnabled(true);
        // Scale factors below 1 zoom out, so an interval change returns to the full view.
        if (unZoom) {
            chart.zoomAndCenter(0.05F, 0.05F, 0, 0, YAxis.AxisDependency.LEFT);
        }


        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        if (data.size() > 0) {
            if (currInterval == DateUtils.Period.DAY || currInterval == DateUtils.Period.HOUR) {
                if (currInterval == DateUtils.Period.DAY) {
                    xAxis.setAxisMinValue(DateUtils.getStartOfTheDay(HistoryActivity.currentDate.getTime()).getTime());
                } else {
                    xAxis.setAxisMinValue(DateUtils.getDateBefore24Hour().getTime());
                }
            } else {
                xAxis.setAxisMinValue(1);
            }
        }
        // Computed for every interval but used only for the day-index maximum of WEEK and longer
        // intervals.
        int dayRange = (int) DateUtils.getNumberOfDays(HistoryActivity.currentDate.getTime(), HistoryActivity.currentInterval);
        if (currInterval == DateUtils.Period.DAY || currInterval == DateUtils.Period.HOUR) {
            if (currInterval == DateUtils.Period.DAY) {
                xAxis.setAxisMaxValue(DateUtils.getEndOfTheDay(HistoryActivity.currentDate.getTime()).getTime());
            } else {
                xAxis.setAxisMaxValue(new Date().getTime());
            }
        } else {
            xAxis.setAxisMaxValue(dayRange);
        }

        // The formatter reads x values with the same interval captured here, so it has to be
        // rebuilt whenever the interval changes, which happens on every call.
        xAxis.setValueFormatter(new HourAxisValueFormatter(currInterval));

        YAxis yAxis = chart.getAxisLeft();
        // Anchors the y axis at zero for both charts.
        yAxis.setAxisMinValue(0);
        yAxis.setTextSize(12f);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replays the stored selection each time the fragment resumes, which also loads the data
        // on first display.
        onResumeFragment();
    }

    /**
     * Sets the shared interval from the clicked button. An unmatched id keeps the old interval,
     * but v is still cast to Button for styling.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn24h:
                HistoryActivity.currentInterval = DateUtils.Period.HOUR;
                break;
            case R.id.btn1d:
                HistoryActivity.currentInterval = DateUtils.Period.DAY;
                break;
            case R.id.btn1w:
                HistoryActivity.currentInterval = DateUtils.Period.WEEK;
                break;
            case R.id.btn1m:
                HistoryActivity.currentInterval = DateUtils.Period.MONTH;
                break;
            case R.id.btn6m:
                HistoryActivity.currentInterval = DateUtils.Period.SIX_MONTHS;
                break;
            case R.id.btn1y:
                HistoryActivity.currentInterval = DateUtils.Period.YEAR;
                break;
        }
        // Date stepping is disabled for the 24h view because refreshData resets currentDate to now
        // for HOUR anyway.
        setStyleUponDateFilterButtons(v.getId() != R.id.btn24h);
        // If user changes interval when zoomed in, we'll zoom out
        unZoom = true;
        setStyleUponButtons((Button) v);
        refreshData();
    }

    /**
     * HOUR and DAY show a single day as day / month / two-digit year; longer intervals show the
     * range text that DateUtils builds from currentDate and the interval.
     */
    private void setPickedDate() {
        if (HistoryActivity.currentInterval == DateUtils.Period.HOUR || HistoryActivity.currentInterval == DateUtils.Period.DAY) {
            showDate.setText(DateUtils.returnStringFromDate(HistoryActivity.currentDate.getTime(), "dd / MM / yy"));
        } else {
            showDate.setText(DateUtils.getDatesForIntervalFilter(HistoryActivity.currentDate.getTime(), HistoryActivity.currentInterval));
        }
    }

    /**
     * Chooses the query by interval: per hour for the selected day, per hour for the last 24
     * hours, or per day across longer intervals. Each query passes getActivity(), so the fragment
     * must be attached. The label is updated before both charts are rebuilt from the same result.
     */
    private void refreshData() {
        data = null;
        if (HistoryActivity.currentInterval == DateUtils.Period.DAY) {
            data = MeasurementManager.getChartValuesPerHour(DBOpenHelper.getSQLiteDatabase(getActivity()), HistoryActivity.currentDate.getTime(), HistoryActivity.currentPartOfDay);
        } else if (HistoryActivity.currentInterval == DateUtils.Period.HOUR) {
            // Overwrites the shared date with now, so leaving the 24h view starts other intervals
            // from today.
            HistoryActivity.currentDate.setTime(new Date());
            data = MeasurementManager.getChartValuesPerHourLast24(DBOpenHelper.getSQLiteDatabase(getActivity()), HistoryActivity.currentPartOfDay);
        } else {
            data = MeasurementManager.getChartValuesPerDays(DBOpenHelper.getSQLiteDatabase(getActivity()), HistoryActivity.currentDate.getTime(), HistoryActivity.currentInterval, HistoryActivity.currentPartOfDay);
        }
        setPickedDate();
        chartBloodPressure(data);
        chartHeartRate(data);
    }

    /**
     * Resets all six interval buttons and then highlights only the one passed in, so exactly one
     * appears selected.
     */
    public void setStyleUponButtons(Button currentButton) {
        button24h.setBackgroundResource(R.drawable.round_button);
        button1day.setBackgroundResource(R.drawable.round_button);
        button1week.setBackgroundResource(R.drawable.round_button);
        button1month.setBackgroundResource(R.drawable.round_button);
        button6months.setBackgroundResource(R.drawable.round_button);
        button1year.setBackgroundResource(R.drawable.round_button);
        currentButton.setBackgroundResource(R.drawable.round_button_selected);
    }

    /**
     * getActivity() supplies the context for the colours, so this needs the fragment attached; the
     * three filters are dimmed and then the chosen one is highlighted.
     */
    private void setStyleUponAMPMButtons(TextView currentTextView) {
        am.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorDivider));
        pm.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorDivider));
        all.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorDivider));
        currentTextView.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorHeaderPrimary));
    }

    /**
     * One flag switches both arrows and the date label together.
     */
    private void setStyleUponDateFilterButtons(boolean isEnabled) {
        buttonLeft.setEnabled(isEnabled);
        buttonRight.setEnabled(isEnabled);
        showDate.setEnabled(isEnabled);
    }

    /**
     * Turns x values into axis labels: clock times for HOUR and DAY, and day/month dates for WEEK
     * and longer, where x is a day index rather than a timestamp.
     */
    class HourAxisValueFormatter implements com.github.mikephil.charting.formatter.AxisValueFormatter {

        private DateFormat mDateFormat;
        DateUtils.Period period;

        public HourAxisValueFormatter(DateUtils.Period period) {
            this.period = period;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // Used only on the default path, where x values are epoch millis.
            long millis = (long) value;
            Date currentDate = HistoryActivity.currentDate.getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentDate);
            switch (period) {
                case YEAR:
                case SIX_MONTHS:
                case MONTH:
                case WEEK:
                    // Counts back from currentDate by the axis maximum and then forward by the
                    // index. Example: maximum 7, value 3, currentDate on the 20th gives 20 - 7 + 3
                    // = the 16th, so the last index labels currentDate itself. Adding to
                    // DAY_OF_WEEK shifts by whole days, just as adding to the day of month would.
                    calendar.add(Calendar.DAY_OF_WEEK, -(int) axis.getAxisMaximum());
                    calendar.add(Calendar.DAY_OF_WEEK, (int) value);
                    return getDay(calendar.getTimeInMillis());
                default:
                    return getHour(millis);
            }

        }

        /**
         * Creates a new English-locale formatter on every call and stores it in mDateFormat; any
         * exception while formatting yields "xx".
         */
        private String getDay(long millis) {
            String dateString;

            try {
                Date date = new Date(millis);
                mDateFormat = new SimpleDateFormat("dd/MM", Locale.ENGLISH);
                dateString = mDateFormat.format(date);
            } catch (Exception e) {
                dateString = "xx";
            }
            return dateString;
        }

        /**
         * Same as getDay but with a 24-hour hours:minutes pattern.
         */
        private String getHour(long millis) {
            String dateString;

            try {
                Date date = new Date(millis);
                mDateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
                dateString = mDateFormat.format(date);
            } catch (Exception e) {
                dateString = "xx";
            }
            return dateString;
        }

        /**
         * Labels are whole strings, so no decimal digits are requested.
         */
        @Override
        public int getDecimalDigits() {
            return 0;
        }
    }

}
