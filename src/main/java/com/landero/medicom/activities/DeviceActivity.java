/*
 * Lists the bonded Bluetooth devices and runs a device search whose results fill a second list.
 * Either search button starts a search; from API 23 it first goes through the coarse-location
 * permission check, which may wait for onRequestPermissionsResult. Every path calls
 * isEnabledAskIfNeeded just before startDiscovery, so a search starts only while Bluetooth is on.
 * startDiscovery registers bluetoothFoundReceiver, which adds devices, switches the buttons and
 * unregisters itself when discovery finishes; the stop button, leaving through navigation, or a 60
 * s timer cancel a search. pair and unPair register bluetoothPairReceiver, which stores or clears
 * the default address in MediComPrefs and moves the device between the two lists.
 */
package com.landero.medicom.activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landero.medicom.R;
import com.landero.medicom.activities.base.NavigationActivity;
import com.landero.medicom.adapters.BluetoothDeviceAdapter;
import com.landero.medicom.connect.BluetoothHelper;
import com.landero.medicom.util.MediComPrefs;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceActivity extends NavigationActivity implements BluetoothDeviceAdapter.OnPairingRequest {


    /**
     * Null when the hardware has no Bluetooth; isEnabledAskIfNeeded then returns false, so no
     * search starts, and refreshPairedData leaves the paired list without an adapter.
     */
    BluetoothAdapter BTAdapter;
    /**
     * Bonded devices backing pairedDeviceAdapter. refreshPairedData clears and refills this same
     * list, and the found receiver skips any device in it, so bonded devices never appear among
     * search results.
     */
    ArrayList<BluetoothDevice> mItems = new ArrayList<BluetoothDevice>();
    Button btnSearch, btnStop, btnSearchAgain;
    ListView deviceList;
    ListView pairedDeviceList;
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_COARSE_LOCATION = 1;

    /**
     * Null until the first search or until Bluetooth turns off, which is why the receivers check
     * it before use.
     */
    BluetoothDeviceAdapter deviceAdapter;
    BluetoothDeviceAdapter pairedDeviceAdapter;
    // The 60 s limit of the running search; a new search cancels the one before
    Timer timer;

    private static final String TAG = "DeviceActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        BTAdapter = BluetoothAdapter.getDefaultAdapter();
        btnSearch = (Button) findViewById(R.id.btn_search_devices);
        btnSearchAgain = (Button) findViewById(R.id.btn_search_again);
        btnStop = (Button) findViewById(R.id.btn_stop);
        deviceList = (ListView) findViewById(R.id.device_list);
        pairedDeviceList = (ListView) findViewById(R.id.paired_device_list);

        LinearLayout emptyView = (LinearLayout) findViewById(R.id.empty_devices_view);
        deviceList.setEmptyView(emptyView);

        TextView pairedEmptyView = (TextView) findViewById(R.id.empty_paired_devices_view);
        pairedDeviceList.setEmptyView(pairedEmptyView);


        // Prompts to turn Bluetooth on as soon as the screen opens; the result is only logged in
        // onActivityResult.
        isEnabledAskIfNeeded();

        btnSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // From API 23 the coarse-location permission is needed for discovery to report
                // found devices, so the permission check decides whether the search starts.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    checkLocationPermission();
                }else
                {
                    if(isEnabledAskIfNeeded())
                    {
                        startDiscovery();
                    }
                }
            }
        });
        // Same flow as the first search button; the found receiver shows this button once a search
        // has finished.
        btnSearchAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    checkLocationPermission();
                }else
                {
                    if(isEnabledAskIfNeeded())
                    {
                        startDiscovery();
                    }
                }
            }
        });
        btnStop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                stopDiscovery();
            }
        });

    }

    /**
     * Checks the location permission and starts discovery if it is granted
     */
    @TargetApi(23)
    protected void checkLocationPermission()
    {
        // When not yet granted, the system dialog is shown and nothing starts here; the search
        // resumes only from onRequestPermissionsResult.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_COARSE_LOCATION);
        }else
        {
            //permission is granted
            if(isEnabledAskIfNeeded())
            {
                startDiscovery();
            }
        }
    }

    private void startDiscovery()
    {
        // A fresh empty adapter on each search, so results from an earlier search are dropped.
        deviceAdapter = new BluetoothDeviceAdapter(this, new ArrayList<BluetoothDevice>());
        deviceList.setAdapter(deviceAdapter);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED );
        // Registered once per search; the receiver unregisters itself on
        // ACTION_DISCOVERY_FINISHED.
        registerReceiver(bluetoothFoundReceiver, filter);
        BluetoothHelper.getInstance(this).startDiscovery();
        // Cancels the search after 60 * 1000 ms = 60 s and closes the wait dialog. The TimerTask
        // runs on the timer's own thread, not the main thread. The timer of an earlier search is
        // cancelled first, so it cannot end this one.
        if(timer != null)
        {
            timer.cancel();
        }
        timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                stopDiscovery();
                dismissWaitDialog();
            }
        }, 60 * 1000);

        // The wait dialog is closed by the first new device found, by the end of discovery, or by
        // the timer.
        showWaitDialog("", getString(R.string.searching_devices_in_progress));
    }

    private void stopDiscovery()
    {
        // Delegates to BluetoothHelper; buttons and the found receiver are reset only in the
        // receiver's discovery-finished branch.
        BluetoothHelper.getInstance(this).cancelDiscovery();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == REQUEST_COARSE_LOCATION)
        {
            // An empty result array means the request was interrupted; like a refusal, it starts
            // nothing.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if(isEnabledAskIfNeeded())
                {
                    startDiscovery();
                }
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Rebuilt on every start so bonds changed elsewhere while the screen was hidden show up.
        refreshPairedData();

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Register for broadcasts on BluetoothAdapter state change
        registerReceiver(bluetoothConnectionReceiver, filter);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Paired with the registration in onStart, so adapter state changes are handled only
        // between onStart and onStop.
        unregisterReceiver(bluetoothConnectionReceiver);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        // Cancels any running search before the navigation drawer leaves this screen.
        stopDiscovery();

        return super.onNavigationItemSelected(item);
    }

    void refreshPairedData(){
        if(BTAdapter!=null) {
            // Cleared before refilling so repeated refreshes never duplicate entries in the shared
            // list.
            mItems.clear();
            for (BluetoothDevice d : BTAdapter.getBondedDevices())
            {
                mItems.add(d);
            }
            pairedDeviceAdapter = new BluetoothDeviceAdapter(this, mItems, true);
            pairedDeviceList.setAdapter(pairedDeviceAdapter);
        }
    }

    void clearUnPairedData(){
        // Used when Bluetooth turns off to empty the search list; unlike startDiscovery it passes
        // true as the third argument, as the paired list does.
        deviceAdapter = new BluetoothDeviceAdapter(this, new ArrayList<BluetoothDevice>(), true);
        deviceList.setAdapter(deviceAdapter);
    }
    //Create a BroadcastReceiver for ACTION_FOUND
    public final BroadcastReceiver bluetoothFoundReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action))
            {
                Log.e("DEVICELIST", "Bluetooth device found\n");
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bonded devices are skipped; the adapter check drops repeats, since ACTION_FOUND
                // can fire more than once for the same device during one search.
                if (!mItems.contains(device))
                {
                    if(deviceAdapter != null)
                    {
                        Log.d(TAG, "size - " + deviceAdapter.getItems().size());

                        if(!deviceAdapter.getItems().contains(device))
                        {
                            deviceAdapter.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                    // The first newly found device ends the wait dialog; later results appear in
                    // the list behind it.
                    if(isWaitDialogVisible())
                    {
                        dismissWaitDialog();
                    }
                }
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action))
            {
                Toast.makeText(DeviceActivity.this, R.string.searching_devices_start, Toast.LENGTH_SHORT).show();
                // While searching only stop is visible; after the search ends only search-again is
                // visible.
                btnStop.setVisibility(View.VISIBLE);
                btnSearch.setVisibility(View.INVISIBLE);
                btnSearchAgain.setVisibility(View.INVISIBLE);
            }
            if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
            {
                Toast.makeText(DeviceActivity.this, R.string.searching_devices_end, Toast.LENGTH_SHORT).show();
                // Undoes the registerReceiver in startDiscovery, so each new search registers
                // again.
                unregisterReceiver(bluetoothFoundReceiver);
                btnSearchAgain.setVisibility(View.VISIBLE);
                btnSearch.setVisibility(View.INVISIBLE);
                btnStop.setVisibility(View.INVISIBLE);

                if(isWaitDialogVisible())
                {
                    dismissWaitDialog();
                }
            }
        }
    };

    public final BroadcastReceiver bluetoothPairReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
            {
                Log.e(TAG, "bond state changed");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A BOND_BONDING change matches neither branch, so the receiver stays registered
                // until a final bonded or none state arrives.
                if(device.getBondState() == BluetoothDevice.BOND_BONDED)
                {
                    // The newly bonded device becomes the stored default device.
                    MediComPrefs.getPreferences().setDefaultBluetoothAddress(device.getAddress());
                    String connectSuccessString = getString(R.string.pairing_success_placeholder);
                    Toast.makeText(DeviceActivity.this, String.format(connectSuccessString, device.getName()), Toast.LENGTH_LONG).show();
                    Log.d(TAG, "state changed bond bonded");

                    if(deviceAdapter != null)
                    {
                        // The device leaves the search list here and reappears in the paired list
                        // rebuilt just below.
                        deviceAdapter.remove(device);
                        deviceAdapter.notifyDataSetChanged();
                    }

                    //add to paired
                    refreshPairedData();

                    // One registration per pair or unPair call, removed once the bond reaches a
                    // final state.
                    unregisterReceiver(bluetoothPairReceiver);
                }
                //Unpaired
                if(device.getBondState() == BluetoothDevice.BOND_NONE)
                {
                    // Clears the stored default only when it was this device; unpairing any other
                    // device keeps it.
                    if(device.getAddress().equals(MediComPrefs.getPreferences().getDefaultBluetoothAddress()))
                    {
                        MediComPrefs.getPreferences().setDefaultBluetoothAddress(null);
                    }
                    // From BOND_BONDING, a pairing failed or was refused; only a bond that
                    // existed was unpaired.
                    String bondNoneMessage = getString(intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1) == BluetoothDevice.BOND_BONDING
                            ? R.string.pairing_failed_placeholder : R.string.unpairing_success_placeholder);
                    Toast.makeText(DeviceActivity.this, String.format(bondNoneMessage, device.getName()), Toast.LENGTH_LONG).show();
                    Log.d(TAG, "state changed bond bonded");
                    // The device leaves the paired list and is put back in the search list, unless
                    // it is already listed there.
                    pairedDeviceAdapter.remove(device);
                    pairedDeviceAdapter.notifyDataSetChanged();
                    if(deviceAdapter != null)
                    {
                        if(!deviceAdapter.getItems().contains(device))
                        {
                            deviceAdapter.add(device);
                            deviceAdapter.notifyDataSetChanged();
                        }
                    }
                    unregisterReceiver(bluetoothPairReceiver);
                }
            }

        }
    };

    public final BroadcastReceiver bluetoothConnectionReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
            {
                refreshPairedData();
                // -1 is the fallback when the extra is missing; it matches no state, so only the
                // paired refresh runs.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        -1);
                // Turning off empties the search list; the paired list was already rebuilt above.
                if(state == BluetoothAdapter.STATE_OFF)
                {
                    clearUnPairedData();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 1002 is the code sent by isEnabledAskIfNeeded; the outcome is only logged and no search
        // starts here, so the user must press search again.
        if(resultCode == RESULT_OK && requestCode == 1002)
        {
            Log.e(TAG, "Bluetooth maybe activated");
            if(BTAdapter.isEnabled())
            {
                Log.e(TAG, "enabled");
            }else
            {
                Log.e(TAG, "not enabled");
            }
        }
        if(resultCode == RESULT_CANCELED && requestCode == 1002){
            Log.e(TAG, "Bluetooth request NO");
        }
    }

    @Override
    public void pair()
    {
        // pair and unPair register the same receiver; it tells the two outcomes apart by the new
        // bond state.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bluetoothPairReceiver, filter);
    }

    @Override
    public void unPair()
    {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(bluetoothPairReceiver, filter);
    }

    public boolean isEnabledAskIfNeeded()
    {
        // True only when an adapter exists and is on; if it is off the enable prompt is launched
        // and false tells callers not to start the search.
        if(BTAdapter != null)
        {
            if(!BTAdapter.isEnabled()){
                //Ask to enable bluetooth here
                Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(intent, 1002);
                return false;
            }else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected int getContentAreaLayoutId()
    {
        return R.layout.activity_device_content;
    }
}
