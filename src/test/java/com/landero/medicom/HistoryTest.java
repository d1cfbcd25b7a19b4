/*
 * Fills the history screen with one test user's readings and checks the list, chart and table tabs
 * and the share menu against them. setUp waits until midnight is more than two minutes away, signs
 * the user in and stores four readings: two valid ones today, one three days ago, and one today
 * with an error code. The helpers open a tab, tap buttons, and read the texts shown, the table
 * rows and the chart points. Each action is followed by idle so the clicks and reloads finish
 * before the check. The history screen is opened once and kept, so filters and periods set in one
 * step carry into the next.
 */
package com.landero.medicom;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.landero.medicom.activities.HistoryActivity;
import com.landero.medicom.activities.fragments.HistoryChartFragment;
import com.landero.medicom.activities.fragments.HistoryListFragment;
import com.landero.medicom.activities.fragments.HistoryTableFragment;
import com.landero.medicom.component.SysDiaDiagram;
import com.landero.medicom.data.managers.MeasurementManager;
import com.landero.medicom.data.model.MeasurementModel;
import com.landero.medicom.data.model.UserInfoModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.util.DateUtils;
import com.landero.medicom.util.MediComPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: Ana's readings in the history screen's list, chart and table tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class HistoryTest {

    /**
     * Taken after the midnight wait; store and day count days from it.
     */
    private Calendar today;
    private HistoryActivity history;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // "today" must still be today when the screen opens: keep clear of midnight
        while (DateUtils.getStartOfTheDay(new Date(System.currentTimeMillis() + 120000)).after(new Date())) {
            // The start of the day two minutes ahead lies after now only when those two minutes
            // cross midnight, so the loop sleeps a second at a time until the new day has begun.
            Thread.sleep(1000);
        }
        today = Calendar.getInstance();

        UserInfoModel ana = new UserInfoModel();
        ana.setUserName("Ana");
        ana.setFirstName("Ana");
        ana.setLastName("Petrović");
        ana.setUserEmail("ana@example.org");
        ana.setUserGender(2);
        ana.setUserDate(new Date());
        // signIn returns the new user's id, and every reading below is stored under it.
        int id = TestHost.signIn(ana);

        // day, hour, minute, sys, dia, pulse, error code, position, manual mode
        int[][] readings = {{0, 8, 10, 118, 76, 66, 0, 0, 0}, {0, 19, 40, 142, 92, 80, 0, 1, 1},
                {-3, 9, 0, 131, 86, 72, 0, 0, 0}, {0, 12, 30, 170, 105, 120, 3, 0, 0}};
        // The 170/105 reading has error code 3 and is left out of the list, the chart, the table
        // and the export; a last field of 1 marks manual mode.
        for (int[] r : readings) {
            store(id, r);
        }
    }

    /** Stores a record as BluetoothService.getRecordNew makes and stores it. */
    private void store(int id, int[] r) {
        // Cloned so each reading counts from the same today; only the day, hour and minute change,
        // while seconds and milliseconds stay those of setUp's clock read.
        Calendar at = (Calendar) today.clone();
        at.add(Calendar.DAY_OF_YEAR, r[0]);
        at.set(Calendar.HOUR_OF_DAY, r[1]);
        at.set(Calendar.MINUTE, r[2]);
        MeasurementModel m = new MeasurementModel();
        m.setSys(r[3]);
        m.setDia(r[4]);
        m.setHeartRate(r[5]);
        m.setDateCreated(at.getTime());
        m.setUserID(id);
        m.setErrorCode(r[6]);
        m.setMeasurementPosition(r[7]);
        // The array holds a manual flag, so auto mode is stored as its inverse.
        m.setAutoMode(r[8] == 0);
        m.setType(10);
        MeasurementManager.insert(m, DBOpenHelper.getSQLiteDatabase(TestHost.app()));
    }

    @Test
    public void listFiltersShowsDiagramAndShares() throws Exception {
        View page = tab(1, HistoryListFragment.class);
        ListView list = (ListView) page.findViewById(R.id.measurement_list);
        String day = day(0, "dd.MM.yyyy");
        // Pulse pressure is sys minus dia, 142 - 92 = 50, and MAP is dia plus a third of it, 92 +
        // 16.67, shown as 108. The morning reading gives 42 and 76 + 14 = 90.
        String evening = day + " 19:40 Manual Standing Sys 142 Dia 92 MAP 108 Pulse pressure 50 Pulse 80";
        String morning = day + " 08:10 Auto Sitting Sys 118 Dia 76 MAP 90 Pulse pressure 42 Pulse 66";

        // Newest first, and the 12:30 error reading is not listed although it is from today.
        assertEquals(evening + " " + morning, text(list));
        click(page, R.id.filterAM);
        assertEquals(morning, text(list));
        click(page, R.id.filterPM);
        assertEquals(evening, text(list));
        click(page, R.id.filterALL);

        // One step back shows the previous day, which has no readings.
        click(page, R.id.btnLeftDateRange);
        assertEquals(0, list.getChildCount());
        View empty = page.findViewById(R.id.empty_measurement_view);
        assertEquals(View.VISIBLE + " No measurements", empty.getVisibility() + " " + text(empty));
        // Sharing an empty period only shows a toast; no dialog opens.
        share();
        assertEquals("No measurements to share in this period", ShadowToast.getTextOfLatestToast());
        click(page, R.id.btnRightDateRange);
        assertEquals(evening + " " + morning, text(list));

        // One week takes in the reading from three days ago, so three rows show.
        click(page, R.id.btn1w);
        assertEquals(3, list.getChildCount());

        // the 142/92 row: grade 1 band (sys 140-159, dia 90-99)
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        TestHost.idle();
        android.app.Dialog diagramDialog = ShadowDialog.getLatestDialog();
        assertEquals("Grade 1 hypertension", ((SysDiaDiagram) diagramDialog.findViewById(R.id.diagram)).getTextString());
        assertEquals("Grade 1 hypertension", shadowOf(diagramDialog).getTitle().toString());
        diagramDialog.dismiss();
        // made in code, with one or three arguments, the diagram draws as well
        for (SysDiaDiagram made : new SysDiaDiagram[]{new SysDiaDiagram(history), new SysDiaDiagram(history, null, 0)}) {
            made.setPressure(92, 142);
            made.layout(0, 0, 400, 400);
            made.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        }

        // Saving to the Download folder needs the storage permission, so it is granted before the
        // save option is picked.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share();
        pick(1);
        assertEquals("File saved", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Ana_Petrovic.csv");
        String csv = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        List<String> lines = Arrays.asList(csv.split("\n"));
        assertTrue(csv, lines.get(1).startsWith("Ana,Petrovic,0,Female,") && lines.get(1).contains(",ana@example.org,"));
        // Each reading row holds time, date, sys, dia, MAP, pulse pressure, pulse, position and
        // mode, then an empty last field; rows run newest first over the week.
        assertEquals(Arrays.asList("19:40," + day + ",142,92,108,50,80,Standing,Manual,",
                "08:10," + day + ",118,76,90,42,66,Sitting,Auto,",
                "09:00," + day(-3, "dd.MM.yyyy") + ",131,86,101,45,72,Sitting,Auto,"), lines.subList(4, lines.size()));

        share();
        pick(0);
        // Mail goes out through a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("ana@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject holds the full name with its original letters, and the week from six days
        // ago to today as dd/MM/yyyy.
        assertEquals("Ana Petrović " + day(-6, "dd/MM/yyyy") + " - " + day(0, "dd/MM/yyyy"),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The attachment is a FileProvider content URI for the copy in the app's files folder.
        assertEquals("content://com.landero.medicom.my.package.name.provider/files/Ana_Petrovic.csv",
                mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        File mailed = new File(TestHost.app().getFilesDir(), "Ana_Petrovic.csv");
        // The mailed copy must match the saved file exactly.
        assertEquals(csv, new String(Files.readAllBytes(mailed.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void chartAndTableShowTheReadings() throws Exception {
        View page = tab(0, HistoryChartFragment.class);
        LineChart pressure = (LineChart) page.findViewById(R.id.chartPressure);
        LineChart pulse = (LineChart) page.findViewById(R.id.chartHeartRate);

        // one day: the two readings in time order; the error reading is left out
        assertEquals("[[118, 142], [76, 92]]", points(pressure.getData(), false));
        // The chart shows pressure as two data sets, sys then dia, and pulse as one.
        assertEquals("[[66, 80]]", points(pulse.getData(), false));

        // one week: days 4 (three days ago) and 7 (today, averaged)
        click(page, R.id.btn1w);
        // Today's two valid readings average (118 + 142) / 2 = 130 and (76 + 92) / 2 = 84, and
        // pulse (66 + 80) / 2 = 73. The x value is the day index: 7 for today and 4 for three days
        // ago.
        assertEquals("[[4:131, 7:130], [4:86, 7:84]]", points(pressure.getData(), true));
        assertEquals("[[4:72, 7:73]]", points(pulse.getData(), true));
        // the 08:10 reading moved to three days ago is counted on that day
        SQLiteDatabase db = DBOpenHelper.getSQLiteDatabase(TestHost.app());
        for (MeasurementModel m : MeasurementManager.getAllMeasurementsByDefaultUser(db)) {
            if (m.getSys() == 118) {
                // Moves the 118/76 reading back three days of 86 400 000 ms each. Day 4 then
                // averages (131 + 118) / 2 = 124.5, shown as 125, and (86 + 76) / 2 = 81, while
                // today keeps only 142/92.
                m.setDateCreated(new Date(m.getDateCreated().getTime() - 3 * 86400000L));
                MeasurementManager.update(m, db);
            }
        }
        // Clicking 1w again reloads the chart from the database.
        click(page, R.id.btn1w);
        assertEquals("[[4:125, 7:142], [4:81, 7:92]]", points(pressure.getData(), true));

        // The week before holds no readings, so both charts get null data.
        click(page, R.id.btnLeftDateRange);
        assertNull(pressure.getData());
        assertNull(pulse.getData());

        // the table tab keeps the period: the empty week, then this week
        page = tab(2, HistoryTableFragment.class);
        // The count row comes first, then the share row, which stays empty for an empty period.
        assertEquals("0 0 0 0 0 | ", table(page, R.id.under90));
        assertEquals("0 0 0 0 0 | ", table(page, R.id.under50));
        click(page, R.id.btnRightDateRange);
        // sys, dia, map (90, 101, 108), pulse pressure (42, 45, 50) and pulse; the error reading left out
        assertEquals("0 1 1 1 0 | 0% 33% 33% 33% 0%", table(page, R.id.under90));
        assertEquals("0 1 1 1 0 | 0% 33% 33% 33% 0%", table(page, R.id.under60));
        // All three MAP values, 90, 101 and 108, fall into the middle band.
        assertEquals("0 0 3 0 0 | 0% 0% 100% 0% 0%", table(page, R.id.under50map));
        assertEquals("0 2 1 0 0 | 0% 67% 33% 0% 0%", table(page, R.id.under40pulsePressure));
        assertEquals("0 1 2 0 0 | 0% 33% 67% 0% 0%", table(page, R.id.under50));

        // top bands from their lower limits: map 130 and pulse 130 (170/110), pulse pressure 70 (150/80)
        store(MediComPrefs.getPreferences().getCurrentUserId(), new int[]{0, 10, 0, 170, 110, 130, 0, 0, 0});
        store(MediComPrefs.getPreferences().getCurrentUserId(), new int[]{0, 11, 0, 150, 80, 70, 0, 0, 0});
        // Stepping back and forward reloads the table with the two new readings.
        click(page, R.id.btnLeftDateRange);
        click(page, R.id.btnRightDateRange);
        // Five valid readings now, so each reading is 20% of the total.
        assertEquals("0 0 4 0 1 | 0% 0% 80% 0% 20%", table(page, R.id.under50map));
        assertEquals("0 2 1 1 1 | 0% 40% 20% 20% 20%", table(page, R.id.under40pulsePressure));
        assertEquals("0 1 3 0 1 | 0% 20% 60% 0% 20%", table(page, R.id.under50));
    }

    private String day(int offset, String pattern) {
        Calendar c = (Calendar) today.clone();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Shows a tab (0 chart, 1 list, 2 table), opening the history screen first, and returns its page. */
    private View tab(int tab, Class<? extends Fragment> cls) {
        // Launched on the first call only, so every later tab works on the same screen and its
        // current period.
        if (history == null) {
            history = (HistoryActivity) TestHost.launch(new Intent(TestHost.app(), HistoryActivity.class));
        }
        ((TabLayout) history.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        TestHost.idle();
        // Finds the page by fragment class, since the fragment manager may hold more than one
        // history fragment at a time.
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " not shown");
    }

    private static void click(View page, int id) {
        page.findViewById(id).performClick();
        TestHost.idle();
    }

    private void share() {
        ((Toolbar) history.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_share_data, 0);
        TestHost.idle();
    }

    /** Picks a share option: 0 mail, 1 save to device. */
    private static void pick(int option) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        TestHost.idle();
    }

    /** The texts a view shows, in order, blanks left out. */
    private static String text(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            // Empty texts are skipped, so blank cells add no extra spaces.
            s.append(t.isEmpty() ? "" : " " + t);
        }
        return s.toString().trim();
    }

    /** A value's table, from its first count cell: the counts, then their shares. */
    private static String table(View page, int firstCount) {
        // Two parents up from a count cell is the whole table: child 1 is the count row and child
        // 2 the share row.
        ViewGroup table = (ViewGroup) page.findViewById(firstCount).getParent().getParent();
        return text(table.getChildAt(1)) + " | " + text(table.getChildAt(2));
    }

    /** Each data set's points: y, or day:y for day indices. */
    private static String points(LineData data, boolean days) {
        List<List<String>> sets = new ArrayList<>();
        for (ILineDataSet set : data.getDataSets()) {
            List<String> points = new ArrayList<>();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // The casts drop any fraction in the entry, so x is read as a whole day index and
                // y as a whole value.
                points.add((days ? (int) e.getX() + ":" : "") + (int) e.getY());
            }
            sets.add(points);
        }
        return sets.toString();
    }
}
