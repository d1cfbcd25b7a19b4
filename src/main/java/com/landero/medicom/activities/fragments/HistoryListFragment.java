/*
 * Lists the current user's stored measurements filtered by a time interval, an anchor date and a
 * part of day, and lets the user export them as comma-separated text. The filter state lives in
 * static fields of HistoryActivity (currentInterval, currentDate, currentPartOfDay), so it is
 * shared with the activity and survives rebuilding this view. Each filter change writes that state
 * and then calls refreshData, which reloads the user, queries a cursor, builds the export text
 * from it and attaches a new adapter. onViewCreated must bind the views before onResumeFragment
 * replays the stored filters as simulated clicks. Sharing either mails the text as a file
 * attachment or writes it to a local file, asking for storage permission at runtime first where
 * the platform requires it.
 */
package com.landero.medicom.activities.fragments;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landero.medicom.R;
import com.landero.medicom.activities.HistoryActivity;
import com.landero.medicom.adapters.MeasurementAdapter;
import com.landero.medicom.component.SysDiaDiagram;
import com.landero.medicom.data.managers.MeasurementManager;
import com.landero.medicom.data.managers.UserInfoManager;
import com.landero.medicom.data.model.MeasurementModel;
import com.landero.medicom.data.model.UserInfoModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.util.Common;
import com.landero.medicom.util.DateUtils;
import com.landero.medicom.util.FileUtil;
import com.landero.medicom.util.MediComPrefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

//----------------------------------------------------------------------------------- < CLASS >

/**
 * Class that is used to show history list data.
 */
public class HistoryListFragment extends Fragment implements View.OnClickListener, HistoryActivity.FragmentLifecycle,
                                                                                   AdapterView.OnItemClickListener {
    //-------------------------------------------------------------------------------- < FIELDS >

    /** UI */
    ListView measurementList;
    /**
     * The six interval buttons all use this fragment's onClick; setStyleUponButtons assumes each
     * of them is bound and highlights the one clicked.
     */
    Button button24h;
    Button button1day;
    Button button1week;
    Button button1month;
    Button button6months;
    Button button1year;
    TextView am;
    TextView pm;
    TextView all;
    TextView showDate;
    Button buttonLeft;
    Button buttonRight;

    /**
     * Field <code>currentUser</code> used to store current user information.
     */
    UserInfoModel currentUser;

    /**
     * Field <code>shareValue</code> used to store data that will be shared.
     */
    String shareValue = "";

    /**
     * Field <code>measurementAdapter</code> adapter used to fill measurement list.
     */
    MeasurementAdapter measurementAdapter = null;

    String[] mTo;
    private String mData; // used for saving data until permission granted
    /**
     * Set in onViewCreated; supplies the context for the share dialog and for the
     * permission-denied toast.
     */
    private View mView;
    private String mSubject;
    private String mMessage;


    //---------------------------------------------------------------------------- < OVERRIDDEN >

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Needed so the host calls onCreateOptionsMenu and the share action appears in the app
        // bar.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_list, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.activity_share_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_share_data:
                // The adapter and shareValue come from the same refreshData call, so sharing is
                // offered only when the visible list has rows; otherwise a toast explains there is
                // no data.
                if (measurementAdapter.getCount() > 0) {
                    SimpleDateFormat sdFormat = new SimpleDateFormat("dd/MM/yyyy");
                    String[] to = new String[] { currentUser.getUserEmail() };
                    // The two returned entries are epoch-millisecond strings for the start and end
                    // of the displayed period; they are parsed and formatted as dd/MM/yyyy so the
                    // subject reads "First Last start - end".
                    String[] periodDates = DateUtils.getDatesForPeriodFromEndDate(
                            HistoryActivity.currentDate.getTime(),
                            HistoryActivity.currentInterval);
                    String subject = currentUser.getFirstName() + " " +
                               currentUser.getLastName() + " " +
                               sdFormat.format(Long.parseLong(periodDates[0])) + " - " +
                               sdFormat.format(Long.parseLong(periodDates[1]));
                    // The message body is always empty here; the measurements travel only as the
                    // attached or saved file.
                    selectShareType(
                            mView,
                            shareValue,
                            to,
                            subject,
                            "");
                } else {
                    Toast.makeText(getActivity(), R.string.no_data_info, Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        // Returning false after handling the share action; only unhandled items are passed to the
        // superclass.
        return false;
    }

    /**
     * Shows a two-choice dialog, mail or local save, and routes the prepared text to
     * shareWithEmail or saveToLocalDevice.
     */
    private void selectShareType( View view,
                                  String data,
                                  String[] to,
                                  String subject,
                                  String message) {

        final CharSequence[] items = { getString(R.string.send_with_mail),
                                       getString(R.string.send_to_local) };

        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle(getString(R.string.send_option));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The choice is identified by comparing its label with the resource string, so
                // both labels must stay distinct.
                if (items[item].equals(getString(R.string.send_with_mail))) {
                    shareWithEmail(
                            data,
                            to,
                            subject,
                            message,
                            view.getContext()
                                 );
                }

                if (items[item].equals(getString(R.string.send_to_local))) {
                    // On API 23 and above WRITE_EXTERNAL_STORAGE is a runtime permission;
                    // below that it is granted at install, so the file is saved at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(view.getContext(),
                                                              Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                            // Request code 55 must match the check in onRequestPermissionsResult.
                            // The result arrives asynchronously, so the text is parked in mData
                            // for that callback to save.
                            requestPermissions(
                                    new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 55
                                              );
                            mData = data;
                        } else {
                            saveToLocalDevice(data);
                        }
                    } else {
                        saveToLocalDevice(data);
                    }
                }
            }
        });
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the storage request is handled; an empty grantResults array, as from an interrupted
        // request, is treated like a denial.
        if (requestCode == 55) {
            if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveToLocalDevice(mData);
            } else {
                Toast.makeText(mView.getContext(), getString(R.string.memory_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void saveToLocalDevice(String data) {
        // The file name is derived from the user's first and last name, so repeated saves for the
        // same user use the same name; the third argument is true here and false in
        // shareWithEmail.
        File file = FileUtil.getFile(getContext(), FileUtil.getFileName(currentUser.getFirstName(), currentUser.getLastName()), true);
        try {
            FileUtil.saveContentToFile(
                    getContext(), file, data
                                      );
            // The toast is shown only if the file exists after writing; any exception is printed
            // and the user gets no message.
            if (file.exists()) {
                Toast.makeText(
                        getContext(), getString(R.string.file_saved), Toast.LENGTH_LONG
                              ).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method that is used to share content on mail.
     *
     * @param data       data that will be shared.
     * @param to         emails that will receive data.
     * @param subject    mail subject.
     * @param message    mail message body.
     * @param appContext context used to resolve the file URI.
     */
    private void shareWithEmail(String data, String[] to, String subject, String message,
                                Context appContext) {
        // Uses the same name-based file as the local save, with the flag set to false.
        File filelocation = FileUtil.getFile(
                getContext(),
                FileUtil.getFileName(currentUser.getFirstName(), currentUser.getLastName()),
                false
                                            );

        // A FileProvider content URI lets the mail app read the file; the authority string must
        // match a provider declared in the manifest, or getUriForFile throws.
        Uri path = FileProvider.getUriForFile(
                appContext, appContext.getApplicationContext().getPackageName() + ".my.package.name.provider", filelocation
                                             );

        Log.e("MAIL", "" + filelocation);
        Log.e("MAIL", "" + path);

        // The content is written after the URI is built but before the chooser starts, so the
        // attachment is in place when the mail app opens it. If writing fails, the intent is still
        // sent.
        try {
            FileUtil.saveContentToFile(getContext(), filelocation, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The recipients, attachment URI, empty body and period subject go as extras on a SEND
        // intent, shown through a chooser.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("vnd.android.cursor.dir/email");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_STREAM, path);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivityForResult(
                Intent.createChooser(emailIntent, getString(R.string.send_email)),
                1000
                              );
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view is looked up here, so onResumeFragment and the style helpers depend on this
        // having run first.
        mView = view;
        measurementList = (ListView) view.findViewById(R.id.measurement_list);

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

        TextView emptyView = (TextView) view.findViewById(R.id.empty_measurement_view);
        // With an empty adapter the list hides itself and shows this text instead.
        measurementList.setEmptyView(emptyView);

        button24h.setOnClickListener(this);
        button1day.setOnClickListener(this);
        button1week.setOnClickListener(this);
        button1month.setOnClickListener(this);
        button6months.setOnClickListener(this);
        button1year.setOnClickListener(this);

        // The three part-of-day labels share one listener, and the two arrow buttons share
        // another; both end in refreshData.
        am.setOnClickListener(ampmFilter);
        pm.setOnClickListener(ampmFilter);
        all.setOnClickListener(ampmFilter);

        buttonLeft.setOnClickListener(leftRightFilter);
        buttonRight.setOnClickListener(leftRightFilter);
    }

    /**
     * Method used to refresh data after changes.
     */
    public void refreshData() {
        // The user is reloaded from the database on every refresh, so the export header and mail
        // subject follow the current user id in preferences.
        currentUser = UserInfoManager.getByID(
                MediComPrefs.getPreferences().getCurrentUserId(),
                DBOpenHelper.getSQLiteDatabase(getActivity())
        );

        Cursor measurementCursor;

        // The 24-hour view is always anchored to now: currentDate is reset before querying, and
        // onClick disables the arrows for it. DAY queries the calendar day of currentDate, and
        // every other interval goes through the period query with the interval itself.
        if (HistoryActivity.currentInterval == DateUtils.Period.HOUR) {
            HistoryActivity.currentDate.setTime(new Date());
            measurementCursor = MeasurementManager.getCursorMeasurementsForLast24Hours(
                    DBOpenHelper.getSQLiteDatabase(getActivity()),
                    HistoryActivity.currentPartOfDay
                                                                                      );
            showDate.setText(DateUtils.returnStringFromDate(HistoryActivity.currentDate.getTime(), "dd / MM / yy"));
        } else if (HistoryActivity.currentInterval == DateUtils.Period.DAY) {
            measurementCursor = MeasurementManager.getCursorMeasurementsForDay(
                    DBOpenHelper.getSQLiteDatabase(getActivity()),
                    HistoryActivity.currentDate.getTime(),
                    HistoryActivity.currentPartOfDay
                                                                              );
            showDate.setText(DateUtils.returnStringFromDate(HistoryActivity.currentDate.getTime(), "dd / MM / yy"));
        } else {
            measurementCursor = MeasurementManager.getCursorMeasurementsForPeriod(
                    DBOpenHelper.getSQLiteDatabase(getActivity()),
                    HistoryActivity.currentDate.getTime(),
                    HistoryActivity.currentInterval,
                    HistoryActivity.currentPartOfDay
                                                                                 );
            showDate.setText(DateUtils.getDatesForIntervalFilter(HistoryActivity.currentDate.getTime(), HistoryActivity.currentInterval));
        }

        // The export text is built from the cursor before the adapter receives it; the loop in
        // prepareDataForShare moves the cursor past its last row.
        shareValue = prepareDataForShare(measurementCursor);

        measurementAdapter = new MeasurementAdapter(
                getActivity(),
                measurementCursor,
                true
        );

        // A new adapter is attached on every refresh rather than swapping the cursor of the old
        // one.
        measurementList.setAdapter(measurementAdapter);
        measurementList.setOnItemClickListener(this);
    }

    @Override
    public void onResumeFragment() {

        // Replays the stored interval as a click so the button style, arrow state and data all
        // match it. Null checks cover a call that arrives before onViewCreated has bound the
        // views. An interval with no case here is reset to DAY.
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
                HistoryActivity.currentInterval = DateUtils.Period.DAY;
                if (button1day != null) {
                    button1day.performClick();
                }
        }

        // Has no default, so an unlisted part of day leaves the labels unstyled. Each performClick
        // calls refreshData, so one resume runs the query up to twice.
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

    @Override
    public void onResume() {
        super.onResume();
        onResumeFragment();
    }

    @Override
    public void onClick(View v) {
        // An id with no case leaves currentInterval unchanged, but the clicked view is still
        // styled and the data reloaded.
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
        // The arrows and date label are disabled only for the 24-hour button, because that view
        // always ends at the current time.
        setStyleUponDateFilterButtons(v.getId() != R.id.btn24h);
        setStyleUponButtons((Button) v);
        refreshData();
    }

    /**
     * Private method that is used to prepare data for share.
     *
     * @param measurementCursor measurement cursor from database.
     * @return prepared data for storing or sharing.
     */
    private String prepareDataForShare(Cursor measurementCursor) {
        // Builds comma-separated text. A row of user field labels is followed by the user's
        // values, then a blank line, a row of measurement column labels, and one row per cursor
        // row.
        String header = "";

        //region headers
        {
            header += getString(R.string.user_first_name_hint) + "," +
                      getString(R.string.user_last_name_hint) + "," +
                      getString(R.string.user_age_hint) + "," +
                      getString(R.string.user_gender_hint) + "," +
                      getString(R.string.user_height_hint) + "," +
                      getString(R.string.user_weight_hint) + "," +
                      getString(R.string.user_email_hint) + "," +
                      getString(R.string.user_phone_hint) + "," +
                      getString(R.string.csv_sys_level) + "," +
                      getString(R.string.csv_dia_level) + "\n";
        }
        //endregion

        int sysAlarm = MediComPrefs.getPreferences().getAlarmSysValue();
        int diaAlarm = MediComPrefs.getPreferences().getAlarmDiaValue();
        // When the alarm setting is off, the sys and dia columns of the user row hold "-" instead
        // of the stored alarm thresholds, e.g. "...,phone,-,-".
        boolean alarmOn = MediComPrefs.getPreferences().isAlarmSettingOn();
        {
            header += currentUser.getFirstName() + "," +
                      currentUser.getLastName() + "," +
                      currentUser.getUserAge() + "," +
                      Common.returnStringValueForGender(
                              getActivity(),
                              currentUser.getUserGender()) + "," +
                      currentUser.getUserHeight() + "," +
                      currentUser.getUserWeight() + "," +
                      currentUser.getUserEmail() + "," +
                      " " + currentUser.getPhoneNumber() + "," +
                      (alarmOn ? sysAlarm : "-") + "," +
                      (alarmOn ? diaAlarm : "-") + "\n\n";
        }

        SimpleDateFormat serbDateFmt = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat serbTimeFmt = new SimpleDateFormat("HH:mm");

        {
            header += getString(R.string.csv_time) + "," +
                      getString(R.string.csv_date) + "," +
                      getString(R.string.sys) + "," +
                      getString(R.string.dia) + "," +
                      getString(R.string.map) + "," +
                      getString(R.string.pulsePressure) + "," +
                      getString(R.string.hr) + "," +
                      getString(R.string.position) + "," +
                      getString(R.string.mode) + "\n";
        }

        String measurements = "";

        try {
            // Reads from the cursor's current position onward; if an exception stops the loop, the
            // rows already appended are still returned.
            while (measurementCursor.moveToNext()) {
                MeasurementModel measurementModel = MeasurementManager.GetInfo(measurementCursor);

                // Each row starts with time as HH:mm and date as dd.MM.yyyy. It ends with a comma
                // before the newline, so it has one more field than the column label row.
                measurements += serbTimeFmt.format(measurementModel.getDateCreated()) + "," +
                      serbDateFmt.format(measurementModel.getDateCreated()) + "," +
                                String.valueOf(
                                        measurementModel.getSys()) + "," +
                              String.valueOf(measurementModel.getDia()) + "," +
                              String.valueOf(measurementModel.getMap()) + "," +
                              String.valueOf(measurementModel.getPulsePressure()) + "," +
                              String.valueOf(measurementModel.getHeartRate()) + "," +
                              measurementModel.getMeasurementPositionText() + "," +
                              measurementModel.getAutoModeText() + "," +
                              "\n";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Header and rows are joined and passed together through
        // Common.returnStringWithoutSerbianLatin before being returned.
        return Common.returnStringWithoutSerbianLatin(header + measurements);
    }

    /** Method used to set style upon date filter buttons. */
    public void setStyleUponButtons(Button button) {
        // Resets all six interval buttons to the plain background, then marks the passed one; the
        // argument must be one of them for a single highlight.
        button24h.setBackgroundResource(R.drawable.round_button);
        button1day.setBackgroundResource(R.drawable.round_button);
        button1week.setBackgroundResource(R.drawable.round_button);
        button1month.setBackgroundResource(R.drawable.round_button);
        button6months.setBackgroundResource(R.drawable.round_button);
        button1year.setBackgroundResource(R.drawable.round_button);
        button.setBackgroundResource(R.drawable.round_button_selected);
    }

    /** Method used to set style for AM/PM/ALL buttons. */
    private void setStyleUponAMPMButtons(TextView textView) {
        // Same reset-then-mark pattern for the AM, PM and ALL labels, using text color instead of
        // background.
        am.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorDivider));
        pm.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorDivider));
        all.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorDivider));
        textView.setTextColor(
                ContextCompat.getColor(getActivity(), R.color.colorHeaderPrimary)
                             );
    }

    /**
     * Private method that is used to set style upon date filter buttons.
     *
     * @param enabled boolean flag for enabled state.
     */
    private void setStyleUponDateFilterButtons(boolean enabled) {
        // The arrows and date label are enabled or disabled together.
        buttonLeft.setEnabled(enabled);
        buttonRight.setEnabled(enabled);
        showDate.setEnabled(enabled);
    }

    /**
     * Shifts currentDate backward or forward by one interval: getCalendarValue gives the Calendar
     * field, and getCalendarValueFactor gives how many units of it make one step.
     */
    View.OnClickListener leftRightFilter = new View.OnClickListener() {
        int dateRangeConst;

        @Override
        public void onClick(View v) {

            // The left arrow gives -1 and every other view gives +1, so the shift is -factor or
            // +factor units of that field.
            dateRangeConst = v.getId() == R.id.btnLeftDateRange ? -1 : 1;

            HistoryActivity.currentDate.add(
                    HistoryActivity.currentInterval.getCalendarValue(),
                    dateRangeConst * HistoryActivity.currentInterval.getCalendarValueFactor()
                                           );

            refreshData();
        }
    };

    /**
     * Maps the clicked label to AM, PM or ALL, restyles the labels and reloads; an unknown id only
     * restyles and reloads.
     */
    View.OnClickListener ampmFilter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.filterAM:
                    HistoryActivity.currentPartOfDay = DateUtils.PeriodOfDay.AM;
                    break;
                case R.id.filterPM:
                    HistoryActivity.currentPartOfDay = DateUtils.PeriodOfDay.PM;
                    break;
                case R.id.filterALL:
                    HistoryActivity.currentPartOfDay = DateUtils.PeriodOfDay.ALL;
                    break;
            }
            setStyleUponAMPMButtons((TextView) v);
            refreshData();
        }
    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item is cast to Cursor and read by the column names "sys" and "dia"; the
        // ints are widened to float for the diagram.
        Cursor clickedOnMeasurement = (Cursor) measurementAdapter.getItem(position);

        float sysValue = clickedOnMeasurement.getInt(clickedOnMeasurement.getColumnIndex("sys"));
        float diaValue = clickedOnMeasurement.getInt(clickedOnMeasurement.getColumnIndex("dia"));
        // Arguments go in dia, sys order to match showDialog and SysDiaDiagram.setPressure.
        showDialog(diaValue, sysValue);
    }

    private void showDialog(float diaValue, float sysValue) {
        Dialog dialog;
        // From Lollipop on, the dialog uses the Material light alert theme; older versions get the
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog = new Dialog(
                    getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert
            );
        } else {

            dialog = new Dialog(getActivity());
        }
        dialog.setContentView(R.layout.activity_sys_and_dia_diagram);
        SysDiaDiagram sysDiaDiagram = (SysDiaDiagram) dialog.findViewById(
                R.id.diagram);
        sysDiaDiagram.setPressure(diaValue, sysValue);
        // The title is read from the diagram after setPressure, so it reflects the values just
        // set.
        dialog.setTitle(sysDiaDiagram.getTextString());
        dialog.show();

    }
}
//----------------------------------------------------------------------------------- < CLASS >
