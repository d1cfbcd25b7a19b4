package com.landero.medicom.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landero.medicom.events.ConnectionLostEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered by BluetoothService. A dropped ACL link or the adapter turning off posts
 * ConnectionLostEvent, but only while the app counts the device as connected, since
 * BluetoothService then stops its helper.
 */
public class BluetoothBroadcastReceivers extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean lost = BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                || (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF);

        if (lost && BluetoothService.isConnectedSuccess()) {
            BluetoothThread.log("connection lost: " + action);
            EventBus.getDefault().post(new ConnectionLostEvent());
        }
    }
}
