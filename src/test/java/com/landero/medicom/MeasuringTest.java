/*
 * Exercises the home screen's link to a paired blood-pressure monitor under Robolectric. setUp
 * grants the Bluetooth permissions, gives the HolterDevice two records from yesterday, fixed
 * measuring values and an 80% battery, signs in ana, makes the device the default and launches
 * HomeActivity. The tests tap home's buttons, then poll its text views with waitFor, which
 * advances the app's threads step by step. They read results back through MeasurementManager for
 * the current user's rows and through the shadowed NotificationManager for alarms. The last test
 * feeds BluetoothService.GetDataList a crafted byte read to check how it splits frames.
 */
package com.landero.medicom;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.landero.medicom.activities.DeviceActivity;
import com.landero.medicom.activities.HomeActivity;
import com.landero.medicom.activities.fragments.HistoryListFragment;
import com.landero.medicom.connect.BluetoothService;
import com.landero.medicom.connect.DevSendHelper;
import com.landero.medicom.data.managers.MeasurementManager;
import com.landero.medicom.data.model.MeasurementModel;
import com.landero.medicom.data.model.UserInfoModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.device.HolterDevice;
import com.landero.medicom.util.MediComPrefs;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: connect to the stand-in monitor, download its records, measure, battery and alarms. */
@RunWith(RobolectricTestRunner.class)
public class MeasuringTest {

    private Application app;
    private HolterDevice device;
    private HomeActivity home;
    private NotificationManager notifications;
    /**
     * Kept so a test can rebuild the timestamp of the first seeded record; only the hour is
     * changed, so minutes and seconds stay those of the moment setUp ran.
     */
    private Calendar yesterday;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        app = TestHost.app();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Granted before anything connects, so the connect path is not stopped by a runtime
        // permission check.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        device = TestHost.pairDevice();
        yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 9);
        // Both records share yesterday's date and clock minutes and differ only in the hour, 09
        // and 18.
        device.addRecord(yesterday.getTime(), 120, 80, 70);
        yesterday.set(Calendar.HOUR_OF_DAY, 18);
        device.addRecord(yesterday.getTime(), 135, 88, 75);
        // These are the readings the monitor reports at the end of a manual measurement,
        // 128/84/71.
        device.setMeasureValues(128, 84, 71);
        // 80% and not charging, which home shows as "80%" with the full-battery image.
        device.setBattery(80, false);
        // "ana" signed in, as LoginActivity's spinner leaves her
        UserInfoModel ana = new UserInfoModel();
        ana.setUserName("ana");
        ana.setUserDate(new Date());
        TestHost.signIn(ana);
        // With the paired device set as default, Connect links straight to it instead of opening
        // Devices, as batteryRulesAndHarmlessMistakes shows for the unset case.
        MediComPrefs.getPreferences().setDefaultBluetoothAddress(TestHost.DEVICE_ADDRESS);
        home = (HomeActivity) TestHost.launch(new Intent(app, HomeActivity.class));
    }

    @Test
    public void connectDownloadAndMeasure() throws Exception {
        // Ana's 09:00 record is stored already, so only the later one is downloaded
        MeasurementModel nine = new MeasurementModel();
        nine.setSys(120);
        nine.setDia(80);
        nine.setHeartRate(70);
        nine.setAutoMode(true);
        yesterday.set(Calendar.HOUR_OF_DAY, 9);
        // Reusing the setUp calendar with only the hour reset gives exactly the same timestamp as
        // the device's first record, minutes and seconds included.
        nine.setDateCreated(yesterday.getTime());
        nine.setUserID(MediComPrefs.getPreferences().getCurrentUserId());
        MeasurementManager.insert(nine, DBOpenHelper.getSQLiteDatabase(app));
        button(R.id.btn_connect).performClick();
        TestHost.idle();
        // A progress dialog covers the download; once downloaded() sees Start enabled, that dialog
        // must already be closed.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        waitFor(this::downloaded);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Connected", text(R.id.txt_connected));
        assertEquals("80%", text(R.id.txt_battery_status));
        // getCreatedFromResId tells which drawable resource the battery image was built from.
        assertEquals(R.drawable.battery_full, shadowOf(home.findViewById(R.id.imgBattery).getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, button(R.id.btn_connect).getVisibility());

        // Both records are Ana's, with map and pulse pressure
        assertEquals("[120/80/70 93 40 Auto, 135/88/75 103 47 Auto]", stored().toString());

        button(R.id.btn_start).performClick();
        TestHost.idle();
        assertEquals("Stop", button(R.id.btn_start).getText().toString());
        // Slot 0 tracks the highest cuff text seen and slot 1 the highest progress-bar value; both
        // must rise above 0, proving the pressure was shown live during inflation.
        int[] maxCuff = new int[2];
        waitFor(() -> {
            maxCuff[0] = Math.max(maxCuff[0], Integer.parseInt(text(R.id.txt_cuff)));
            maxCuff[1] = Math.max(maxCuff[1], ((ProgressBar) home.findViewById(R.id.cuffProgress)).getProgress());
            // The measurement counts as finished when the systolic view shows the preset 128.
            return text(R.id.txt_sys).equals("128");
        });
        assertTrue(maxCuff[0] > 0 && maxCuff[1] > 0);
        assertEquals("84", text(R.id.txt_dia));
        assertEquals("71", text(R.id.txt_hr));
        // The expected map and pulse pressure agree with dia + (sys − dia) / 3 with the fraction
        // dropped, and with sys − dia: 84 + 44 / 3 = 98 and 44; the same rule gives 93 and 103 for
        // the two downloaded pairs.
        assertEquals("128/84/71 98 44 Manual", stored().get(2));

        // History, list tab, one week: all three
        NavigationView nav = (NavigationView) home.findViewById(R.id.nav_view);
        // Calling the selection handler directly opens History without animating the drawer.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_history));
        FragmentActivity history = TestHost.startNext(home);
        View list = null;
        // The history screen holds several fragments; the list is found by type, and its view must
        // exist after startNext for the clicks below.
        for (Fragment f : history.getSupportFragmentManager().getFragments()) {
            if (f instanceof HistoryListFragment) {
                list = f.getView();
            }
        }
        list.findViewById(R.id.btn1w).performClick();
        TestHost.idle();
        // One week covers yesterday's two downloaded rows and today's manual one.
        assertEquals(3, ((ListView) list.findViewById(R.id.measurement_list)).getAdapter().getCount());

        // Ben, switched to on the linked monitor, has none stored: all three records are his, not
        // only those after Ana's 09:00
        UserInfoModel ben = new UserInfoModel();
        ben.setUserName("ben");
        ben.setUserDate(new Date());
        TestHost.signIn(ben);
        // After the user-change flag is set on the service, the test waits until three rows are
        // stored under ben's id.
        TestHost.service.bUserChange = true;
        waitFor(() -> stored().size() == 3);
    }

    @Test
    public void stopStoresNothingAndHighReadingAlarms() throws Exception {
        // The limits are 125/80; both the downloaded 135/88 and the manual 128/84 exceed them, so
        // only the mode decides whether an alarm is raised.
        MediComPrefs.getPreferences().setAlarmSettingOn(true);
        MediComPrefs.getPreferences().setAlarmSysValue(125);
        MediComPrefs.getPreferences().setAlarmDiaValue(80);
        connect();

        button(R.id.btn_start).performClick();
        TestHost.idle();
        assertEquals("Stop", button(R.id.btn_start).getText().toString());
        // A second tap while measuring stops it; run gives the app's threads time to handle the
        // stop before the label is checked.
        button(R.id.btn_start).performClick();
        TestHost.run(300);
        assertEquals("Start", button(R.id.btn_start).getText().toString());
        // Only the two downloaded rows exist, so the stopped measurement stored nothing.
        assertEquals(2, stored().size());
        // The downloaded 135/88 is automatic, so it raised no alarm
        assertTrue(notificationTitles().isEmpty());

        // A stop while idle, then a start: the cuff pressure is shown live again
        TestHost.service.dstop();
        // A start after an idle stop must still measure, and maxCuff checks that the cuff pressure
        // appears live again.
        button(R.id.btn_start).performClick();
        int[] maxCuff = new int[1];
        waitFor(() -> {
            maxCuff[0] = Math.max(maxCuff[0], Integer.parseInt(text(R.id.txt_cuff)));
            return text(R.id.txt_sys).equals("128");
        });
        assertTrue(maxCuff[0] > 0);
        assertEquals(3, stored().size());
        // The manual 128/84 exceeds both limits, so exactly one alarm notification is posted.
        assertEquals("[Blood pressure alarm]", notificationTitles().toString());

        // Leaving: the home screen lets go of the service, whose end closes the link
        Thread thread = TestHost.readThread();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(home);
        // Robolectric records unbound connections on the application shadow, so this shows
        // destroying home released its connection.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(home.myConnection));
        // onDestroy is called directly, and the read thread must then stop within 5 s.
        TestHost.service.onDestroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void batteryRulesAndHarmlessMistakes() throws Exception {
        // No default device: Devices opens with a hint
        MediComPrefs.getPreferences().setDefaultBluetoothAddress(null);
        // With no default address, Connect opens Devices and shows the set-device toast instead of
        // connecting.
        button(R.id.btn_connect).performClick();
        assertEquals(DeviceActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.str_setdev), ShadowToast.getTextOfLatestToast());

        MediComPrefs.getPreferences().setDefaultBluetoothAddress(TestHost.DEVICE_ADDRESS);
        connect();
        // Low battery: one notification, none again while it stays low
        device.setBattery(12, false);
        waitFor(() -> text(R.id.txt_battery_status).equals("12%"));
        assertEquals("[Device battery low]", notificationTitles().toString());
        // Clearing the notifications lets the next check show whether a second low-battery notice
        // was posted at 10%.
        notifications.cancelAll();
        device.setBattery(10, false);
        waitFor(() -> text(R.id.txt_battery_status).equals("10%"));
        assertTrue(notificationTitles().isEmpty());

        String charging = app.getString(R.string.str_wait_chongdian);
        device.setBattery(10, true);
        // While charging, the connection label shows the charging text, and Start shows that same
        // text in a dialog instead of measuring.
        waitFor(() -> text(R.id.txt_connected).equals(charging));
        assertEquals(R.drawable.battery_charging, shadowOf(home.findViewById(R.id.imgBattery).getBackground()).getCreatedFromResId());
        assertEquals(charging, startAndReadDialog());

        device.setBattery(5, false);
        waitFor(() -> text(R.id.txt_battery_status).equals("5%"));
        // At 5%, Start is refused with the low-battery message even though the device is not
        // charging.
        assertEquals(app.getString(R.string.str_low_dianliang), startAndReadDialog());

        // The link drops
        BluetoothDevice monitor = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(TestHost.DEVICE_ADDRESS);
        // The system ACL-disconnected broadcast for the paired address makes home show
        // "Disconnected", bring back an enabled Connect and hide Start.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, monitor));
        TestHost.idle();
        assertEquals("Disconnected", text(R.id.txt_connected));
        assertTrue(button(R.id.btn_connect).getVisibility() == View.VISIBLE && button(R.id.btn_connect).isEnabled());
        assertEquals(View.GONE, button(R.id.btn_start).getVisibility());
    }

    @Test
    public void readsAreSplitIntoFrames() {
        byte[] battery = DevSendHelper.getBatteryInfo();
        byte[] record = DevSendHelper.getRecord();
        // Junk (a 0x5A whose length runs past the read), two frames back to back, then a frame
        // cut off at the end of the read
        byte[] read = ByteBuffer.allocate(battery.length + record.length + 5).put(new byte[]{0x13, 0x5A})
                .put(battery).put(record).put(DevSendHelper.getStartInfo(), 0, 3).array();
        ArrayList<byte[]> frames = BluetoothService.GetDataList(read);
        assertEquals(2, frames.size());
        assertArrayEquals(battery, frames.get(0));
        assertArrayEquals(record, frames.get(1));
    }

    private void connect() {
        button(R.id.btn_connect).performClick();
        // Start is enabled only after the first download ends, so tests that use this helper begin
        // measuring from a settled link.
        waitFor(this::downloaded);
    }

    /** Start shows disabled once connected, and is enabled when the download ends. */
    private boolean downloaded() {
        return button(R.id.btn_start).getVisibility() == View.VISIBLE && button(R.id.btn_start).isEnabled();
    }

    /** Taps Start and returns the text of the dialog it shows. */
    private String startAndReadDialog() {
        button(R.id.btn_start).performClick();
        TestHost.idle();
        // The latest alert dialog is the one Start just showed; it is dismissed so it does not
        // linger into the next step.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        // The message is read from the shadow, which still holds it after dismiss.
        return shadowOf(dialog).getMessage().toString();
    }

    private Button button(int id) {
        return (Button) home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /** The current user's stored readings: sys/dia/pulse, map, pulse pressure and mode. */
    private List<String> stored() {
        List<String> rows = new ArrayList<>();
        // Rows are limited to the signed-in user, so after ben signs in the count covers only his
        // records.
        for (MeasurementModel m : MeasurementManager.getAllMeasurementsByDefaultUser(DBOpenHelper.getSQLiteDatabase(app))) {
            rows.add(m.getSys() + "/" + m.getDia() + "/" + m.getHeartRate() + " " + m.getMap() + " "
                    + m.getPulsePressure() + " " + m.getAutoModeText());
        }
        return rows;
    }

    private List<String> notificationTitles() {
        List<String> titles = new ArrayList<>();
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // valueOf turns a missing title into "null" instead of throwing.
            titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        }
        return titles;
    }

    /** Lets the app's threads run until the condition holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, not the looper time that run advances.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before each step, so one that already holds returns at
            // once; one that stays false fails with "timed out" after 10 s.
            assertTrue("timed out", System.currentTimeMillis() < end);
            TestHost.run(20);
        }
    }
}
