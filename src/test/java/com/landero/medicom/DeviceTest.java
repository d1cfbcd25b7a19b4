/*
 * Drives the Devices screen through Robolectric's shadowed Bluetooth adapter. Paired devices are
 * registered in the adapter's bonded set, and discovery and bond changes are simulated by sending
 * the broadcasts the Bluetooth stack would send. The main test runs as numbered steps, and each
 * step relies on the state the step before it left: picking a default, searching, pairing the
 * found device, unpairing it, then a refused pairing. The other two tests cover the request to
 * enable Bluetooth when it is off, and the disabled home buttons when no adapter exists.
 */
package com.landero.medicom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landero.medicom.activities.DeviceActivity;
import com.landero.medicom.activities.HomeActivity;
import com.landero.medicom.activities.base.NavigationActivity;
import com.landero.medicom.util.MediComPrefs;

import android.support.design.widget.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the Devices screen, its paired and found lists, and the default device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class DeviceTest {

    /**
     * Rows are found by the address their text ends with, so these two addresses must differ from
     * each other and from the host's device address.
     */
    private static final String SECOND = "00:11:22:33:44:66";
    private static final String FOUND = "00:11:22:33:44:77";

    private BluetoothAdapter adapter;
    /**
     * Test-side record of the paired devices. The shadow adapter gets a fresh copy of it in device
     * and broadcast, so a change here reaches the screen only after one of those calls.
     */
    private final Set<BluetoothDevice> bonded = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        // Granted on the application in advance, so the screen's permission checks pass without a
        // prompt.
        shadowOf(TestHost.app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void tearDown() throws Exception {
        // Ends the link and the threads that this test started
        TestHost.reset();
    }

    @Test
    public void pairedListSearchPairAndUnpair() throws Exception {
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched on only in this test; in bluetoothOffAsksToTurnItOn the adapter
        // stays off.
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice first = device(TestHost.DEVICE_ADDRESS, "MediCom BP", BluetoothDevice.BOND_BONDED);
        device(SECOND, "Holter Two", BluetoothDevice.BOND_BONDED);
        Activity home = TestHost.launch(new Intent(TestHost.app(), HomeActivity.class));

        // 1. Both paired devices, with name, address, the Bluetooth icon and Unpair
        DeviceActivity devices = openDevices(home);
        List<View> paired = rows(devices, R.id.paired_device_list);
        assertEquals(2, paired.size());
        for (View row : paired) {
            String text = ((TextView) row.findViewById(R.id.txtDeviceName)).getText().toString();
            // The paired set has no fixed order, so each row may be either device; its text is the
            // name, a newline, then the address.
            assertTrue(text, text.equals("MediCom BP\n" + TestHost.DEVICE_ADDRESS)
                    || text.equals("Holter Two\n" + SECOND));
            ImageView icon = row.findViewById(R.id.imgStatus);
            assertEquals(R.drawable.ic_bluetooth_black_48dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
            assertEquals("Unpair", ((Button) row.findViewById(R.id.btnPair)).getText().toString());
        }

        // 2. Tapping a row makes it the default; the marker shows, also after reopening
        row(devices, R.id.paired_device_list, SECOND).performClick();
        // idle lets the click's work and the list refresh run before the checks read the
        // preference and the markers.
        TestHost.idle();
        assertEquals(SECOND, MediComPrefs.getPreferences().getDefaultBluetoothAddress());
        assertEquals(View.VISIBLE, row(devices, R.id.paired_device_list, SECOND).findViewById(R.id.imgDefault).getVisibility());
        assertEquals(View.INVISIBLE, row(devices, R.id.paired_device_list, TestHost.DEVICE_ADDRESS)
                .findViewById(R.id.imgDefault).getVisibility());
        // Finishing and reopening shows that the marker comes from the stored preference, not from
        // the old screen's state.
        devices.finish();
        devices = openDevices(home);
        assertEquals(View.VISIBLE, row(devices, R.id.paired_device_list, SECOND).findViewById(R.id.imgDefault).getVisibility());

        // 3. Search: the wait dialog and only Stop, each found device once, never a paired one
        devices.findViewById(R.id.btn_search_devices).performClick();
        TestHost.idle();
        // The search opens a wait dialog that stays up until the first device is found.
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(adapter.isDiscovering());
        // The screen switches its buttons on this broadcast, so the test sends it itself after
        // discovery has begun.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        assertEquals("Stop searching", visibleButtons(devices));
        BluetoothDevice found = device(FOUND, "Holter Three", BluetoothDevice.BOND_NONE);
        // Makes the shadow's createBond report success for the Pair click in step 4.
        shadowOf(found).setCreatedBond(true);
        // The same device twice, then an already paired one: the found list must end up with
        // exactly one row.
        broadcast(foundIntent(found));
        broadcast(foundIntent(found));
        broadcast(foundIntent(first));
        assertFalse(wait.isShowing());
        List<View> foundRows = rows(devices, R.id.device_list);
        assertEquals(1, foundRows.size());
        assertEquals("Holter Three\n" + FOUND,
                ((TextView) foundRows.get(0).findViewById(R.id.txtDeviceName)).getText().toString());
        // The discovery-finished broadcast swaps Stop for Search again.
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals("Search again", visibleButtons(devices));

        // 4. Pairing the found device: the "paired" toast, the paired list, the default
        Button pair = foundRows.get(0).findViewById(R.id.btnPair);
        assertEquals("Pair", pair.getText().toString());
        pair.performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, found.getBondState());
        // The bonded set is changed before the broadcast, because broadcast copies it into the
        // adapter for the screen to read.
        bonded.add(found);
        broadcast(bondIntent(found, BluetoothDevice.BOND_BONDED));
        assertEquals("Paired with Holter Three", ShadowToast.getTextOfLatestToast());
        // Three paired rows and no found rows: the device moved from one list to the other.
        assertEquals(3, rows(devices, R.id.paired_device_list).size());
        assertEquals(0, rows(devices, R.id.device_list).size());
        // A newly paired device becomes the default.
        assertEquals(FOUND, MediComPrefs.getPreferences().getDefaultBluetoothAddress());

        // 5. Unpairing the default device removes it and clears the default
        ((Button) row(devices, R.id.paired_device_list, FOUND).findViewById(R.id.btnPair)).performClick();
        assertEquals(BluetoothDevice.BOND_NONE, found.getBondState());
        // The device leaves the bonded set first, so the next broadcast hands the adapter a set
        // without it.
        bonded.remove(found);
        broadcast(bondIntent(found, BluetoothDevice.BOND_NONE));
        assertEquals("Unpaired Holter Three", ShadowToast.getTextOfLatestToast());
        assertEquals(2, rows(devices, R.id.paired_device_list).size());
        // row returns null when no row text ends with the address.
        assertNull(row(devices, R.id.paired_device_list, FOUND));
        assertNull(MediComPrefs.getPreferences().getDefaultBluetoothAddress());

        // 6. A pairing that the device refuses goes from bonding back to none
        shadowOf(found).setCreatedBond(false);
        ((Button) row(devices, R.id.device_list, FOUND).findViewById(R.id.btnPair)).performClick();
        // A failure is told by the previous state BONDING together with the new state NONE.
        // Without the previous-state extra, as in step 5, NONE is read as an unpair.
        broadcast(bondIntent(found, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING));
        assertEquals("Pairing with Holter Three failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() throws Exception {
        // The adapter is there but off
        Activity devices = TestHost.launch(new Intent(TestHost.app(), DeviceActivity.class));
        // The enable request is started as an activity, so it is read from the started-activity
        // queue and not from a dialog.
        Intent asked = shadowOf(devices).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
    }

    @Test
    public void noAdapterDisablesHome() throws Exception {
        // Set before launch, so the home screen finds no adapter while it is created.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Activity home = TestHost.launch(new Intent(TestHost.app(), HomeActivity.class));
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(home.getString(R.string.bluetooth_error_dialog_title), shadowOf(error).getTitle().toString());
        assertFalse(home.findViewById(R.id.btn_connect).isEnabled());
        assertFalse(home.findViewById(R.id.btn_start).isEnabled());
        assertFalse(home.findViewById(R.id.btn_pro).isEnabled());
    }

    /** A remote device with this name and bond state; bonded ones go into the adapter's set. */
    private BluetoothDevice device(String address, String name, int bondState) {
        // getRemoteDevice returns the device for this address, and its name and bond state are set
        // on its shadow.
        BluetoothDevice d = adapter.getRemoteDevice(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(bondState);
        if (bondState == BluetoothDevice.BOND_BONDED) {
            bonded.add(d);
        }
        // A copy is passed, so later changes to bonded reach the adapter only through this method
        // or broadcast.
        shadowOf(adapter).setBondedDevices(new HashSet<>(bonded));
        return d;
    }

    /** Opens Devices from the home screen's drawer. */
    private DeviceActivity openDevices(Activity home) {
        NavigationView nav = home.findViewById(R.id.nav_view);
        ((NavigationActivity) home).onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_devices));
        return TestHost.startNext(home);
    }

    /** Sends a host broadcast, as the Bluetooth stack would, and lets it be delivered. */
    private void broadcast(Intent intent) {
        // Refreshes the bonded set first, so the receiver reads the bond states the test has just
        // set.
        shadowOf(adapter).setBondedDevices(new HashSet<>(bonded));
        TestHost.app().sendBroadcast(intent);
        // idle delivers the broadcast and runs the receiver before the caller checks anything.
        TestHost.idle();
    }

    private static Intent foundIntent(BluetoothDevice d) {
        return new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d);
    }

    private static Intent bondIntent(BluetoothDevice d, int state) {
        return new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, d).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
    }

    /** The rows a list shows, laid out as the screen draws them. */
    private static List<View> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // idle runs pending layout so the list has created its rows. getChildCount counts only
        // rows on screen, so every row must fit the configured screen size.
        TestHost.idle();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static View row(Activity activity, int listId, String address) {
        for (View row : rows(activity, listId)) {
            // Matches on the end of the text, since the name comes first and the address last.
            if (((TextView) row.findViewById(R.id.txtDeviceName)).getText().toString().endsWith(address)) {
                return row;
            }
        }
        return null;
    }

    /** The labels of the visible search buttons. */
    private static String visibleButtons(Activity activity) {
        StringBuilder labels = new StringBuilder();
        for (int id : new int[]{R.id.btn_search_devices, R.id.btn_search_again, R.id.btn_stop}) {
            Button b = activity.findViewById(id);
            if (b.getVisibility() == View.VISIBLE) {
                // Labels are joined with commas, so two visible buttons at once would show up as
                // both labels.
                labels.append(labels.length() > 0 ? "," : "").append(b.getText());
            }
        }
        return labels.toString();
    }
}
