package com.landero.medicom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.landero.medicom.activities.HomeActivity;
import com.landero.medicom.activities.ProgrammingActivity;
import com.landero.medicom.connect.BluetoothService;
import com.landero.medicom.data.model.UserInfoModel;
import com.landero.medicom.device.HolterDevice;
import com.landero.medicom.util.MediComPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: programming the awake and asleep windows and the maximum cuff pressure. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class ProgrammingTest {

    // Positions in MediComConstants' arrays: 07:00, 07:30, 21:00, 22:00; 30 and 60 min
    private static final int T0700 = 14, T0730 = 15, T2100 = 42, T2200 = 44, MIN30 = 1, MIN60 = 3;

    private HolterDevice device;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        device = TestHost.pairDevice();
        device.setBattery(80, false);
        MediComPrefs.getPreferences().setDefaultBluetoothAddress(TestHost.DEVICE_ADDRESS);
    }

    @After
    public void tearDown() throws Exception {
        // Ends the link and the threads that this test started
        TestHost.reset();
    }

    @Test
    public void programWindowsAndMaxPressure() throws Exception {
        signInAna();
        connect();

        ProgrammingActivity pro = openProgramming();
        pick(pro, R.id.btn_set_interval_awake, T0730, T2200, MIN30);
        pick(pro, R.id.btn_set_interval_asleep, T2200, T0700, MIN60);
        assertEquals("07:30", ((TextView) pro.findViewById(R.id.start_interval1)).getText().toString());
        assertEquals("60 min", ((TextView) pro.findViewById(R.id.frequency_interval2)).getText().toString());
        // First visit: the maximum pressure shows 220 mmHg and is applied untouched
        NumberPicker max = pro.findViewById(R.id.max_inflation_picker);
        assertEquals("220", max.getDisplayedValues()[max.getValue()]);
        apply(pro);

        assertEquals(home.getString(R.string.programming_success), ShadowToast.getTextOfLatestToast());
        assertTrue(device.isDayOn());
        assertEquals(730, device.getDayStart());
        assertEquals(2200, device.getDayEnd());
        assertEquals(30, device.getDayInterval());
        assertTrue(device.isNightOn());
        assertEquals(2200, device.getNightStart());
        assertEquals(700, device.getNightEnd());
        assertEquals(60, device.getNightInterval());
        assertEquals(220, device.getMaxPressure());
    }

    @Test
    public void overlapIsRefusedAndATapTurnsAWindowOff() throws Exception {
        signInAna();
        connect();
        ProgrammingActivity pro = openProgramming();
        pick(pro, R.id.btn_set_interval_awake, T0730, T2200, MIN30);
        pick(pro, R.id.btn_set_interval_asleep, T2100, T0700, MIN60);

        // Asleep from 21:00 overlaps awake until 22:00
        pro.findViewById(R.id.btn_save_setting).performClick();
        TestHost.idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(pro.getString(R.string.programming_error), shadowOf(error).getMessage().toString());
        assertFalse(pro.isFinishing());
        error.dismiss();

        // A tap on the active asleep window turns it off; the next tap opens the picker again
        Button asleep = pro.findViewById(R.id.btn_set_interval_asleep);
        assertEquals(pro.getString(R.string.programming_btn_unset), asleep.getText().toString());
        asleep.performClick();
        assertEquals(pro.getString(R.string.programming_btn_set), asleep.getText().toString());
        pick(pro, R.id.btn_set_interval_asleep, T2200, T0700, MIN60);
        apply(pro);
        assertTrue(device.isDayOn());
        assertTrue(device.isNightOn());

        // Awake turned off by a tap: the next programming sends it off
        pro = openProgramming();
        pro.findViewById(R.id.btn_set_interval_awake).performClick();
        apply(pro);
        assertFalse(device.isDayOn());
        assertTrue(device.isNightOn());
    }

    @Test
    public void guestsAndDevicesWithoutTheFunctionCannotProgram() throws Exception {
        device.setProgrammable(false);
        // The visitor is signed in at first
        connect();
        home.findViewById(R.id.btn_pro).performClick();
        TestHost.idle();
        assertDialog(R.string.str_guest_pro_info);

        signInAna();
        home.findViewById(R.id.btn_pro).performClick();
        TestHost.idle();
        assertDialog(R.string.str_biancheng_nofunction);
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    private void signInAna() {
        UserInfoModel ana = new UserInfoModel();
        ana.setUserName("ana");
        ana.setFirstName("Ana");
        ana.setLastName("Petrović");
        ana.setUserDate(new Date());
        TestHost.signIn(ana);
    }

    /** Opens home, taps Connect, and waits until connected and the download has ended. */
    private void connect() {
        home = TestHost.launch(new Intent(TestHost.app(), HomeActivity.class));
        home.findViewById(R.id.btn_connect).performClick();
        View start = home.findViewById(R.id.btn_start);
        long deadline = System.currentTimeMillis() + 15000;
        while (!(BluetoothService.isConnectedSuccess() && start.getVisibility() == View.VISIBLE
                && start.isEnabled()) && System.currentTimeMillis() < deadline) {
            TestHost.run(50);
        }
        assertTrue("connected", start.isEnabled() && start.getVisibility() == View.VISIBLE);
    }

    private ProgrammingActivity openProgramming() {
        home.findViewById(R.id.btn_pro).performClick();
        return TestHost.startNext(home);
    }

    /** Taps a window's button and sets the picker dialog that opens, then OK. */
    private static void pick(ProgrammingActivity pro, int buttonId, int start, int end, int interval) {
        pro.findViewById(buttonId).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ((NumberPicker) picker.findViewById(R.id.awake_start_picker)).setValue(start);
        ((NumberPicker) picker.findViewById(R.id.awake_end_picker)).setValue(end);
        ((NumberPicker) picker.findViewById(R.id.awake_interval_picker)).setValue(interval);
        picker.findViewById(R.id.picker_dialog_ok).performClick();
        assertFalse(picker.isShowing());
    }

    /**
     * Taps Apply, hands the result back to home as Android would, and waits for the device's
     * answer.
     */
    private void apply(ProgrammingActivity pro) {
        ShadowToast.reset();
        pro.findViewById(R.id.btn_save_setting).performClick();
        assertTrue(pro.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pro).getResultCode());
        shadowOf(home).receiveResult(new Intent(home, ProgrammingActivity.class), Activity.RESULT_OK, null);
        String success = home.getString(R.string.programming_success);
        long deadline = System.currentTimeMillis() + 10000;
        while (!success.equals(ShadowToast.getTextOfLatestToast()) && System.currentTimeMillis() < deadline) {
            TestHost.run(50);
        }
        assertEquals(success, ShadowToast.getTextOfLatestToast());
    }

    private void assertDialog(int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(message), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
    }
}
