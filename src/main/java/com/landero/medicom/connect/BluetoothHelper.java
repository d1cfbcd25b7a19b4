/*
 * Wraps the default BluetoothAdapter, and each adapter call first checks for a missing adapter and
 * returns false or null (disableBluetooth returns true). Pairing, PIN entry and unpairing reach
 * BluetoothDevice methods by reflection. One instance is shared through getInstance. It holds a
 * discovered-device list that this class never adds to; getDiscoveredDevices returns that same
 * list object, and isExists searches it.
 */
package com.landero.medicom.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothHelper {
	private static final String TAG = BluetoothHelper.class.getSimpleName();
	
	public List<BluetoothDevice> getDiscoveredDevices() {
		return mDiscoveredDevices;
	}
	
	private List<BluetoothDevice> mDiscoveredDevices = new ArrayList<>();
	
	/**
	 * Devices are matched by address, not object identity, in a linear scan; a null argument is
	 * never found.
	 */
	public boolean isExists(BluetoothDevice btDev) {
		if (btDev == null) {
			return false;
		}
		
		for (int i = 0; i < mDiscoveredDevices.size(); i++) {
			if (mDiscoveredDevices.get(i).getAddress().equals(btDev.getAddress())) {
				return true;
			}
		}
		
		return false;
	}
	
	private final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
	public BluetoothAdapter getBluetoothAdapter() {
		return bluetoothAdapter;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	private Context mContext;
	
	public BluetoothHelper(Context ctx) {
		mContext = ctx;
	}
	
	public boolean doesBluetoothAdapterExists() {
		return bluetoothAdapter != null;
	}
	
	public static BluetoothHelper m_instance;
	
	/**
	 * Created on the first call with that call's context; later calls return the same instance and
	 * ignore their argument.
	 */
	public static BluetoothHelper getInstance(Context ctx) {
		if (m_instance == null) {
			m_instance = new BluetoothHelper(ctx);
		}
		return m_instance;
	}
	
	/**
	 * Returns null, not an empty list, when there is no adapter or no bonded device, so callers
	 * must check for null.
	 */
	public List<BluetoothDevice> getBondDevices() {
		if (bluetoothAdapter == null)
			return null;
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		if ((pairedDevices == null) || (pairedDevices.size() == 0)) {
			return null;
		}
		List<BluetoothDevice> btDevices = new ArrayList<BluetoothDevice>();
		for (BluetoothDevice pairedDevice : pairedDevices) {
			btDevices.add(pairedDevice);
		}
		
		return btDevices;
	}
	
	public boolean isEnabled() {
		if (bluetoothAdapter == null)
			return false;
		return bluetoothAdapter.isEnabled();
	}
	
	public boolean enableBluetooth() {
		if (bluetoothAdapter == null)
			return false;
		
		return bluetoothAdapter.enable();
	}
	
	/**
	 * With no adapter this reports true, as there is nothing to turn off.
	 */
	public boolean disableBluetooth() {
		if (bluetoothAdapter == null)
			return true;
		return bluetoothAdapter.disable();
	}
	
	/**
	 * Returns false without restarting when a scan is already running; cancelDiscovery likewise
	 * returns false when none is running.
	 */
	public boolean startDiscovery() {
		if (bluetoothAdapter == null || bluetoothAdapter.isDiscovering())
			return false;
		Log.e(TAG, "start discovery");
		return bluetoothAdapter.startDiscovery();
	}
	
	public boolean cancelDiscovery() {
		if (bluetoothAdapter == null || !bluetoothAdapter.isDiscovering())
			return false;
		return bluetoothAdapter.cancelDiscovery();
	}
	
	/**
	 * Bonding starts only from BOND_NONE; a device already bonding or bonded returns false.
	 * Reflection failures and exceptions thrown inside createBond propagate to the caller.
	 */
	public boolean pair(BluetoothDevice btDev) throws Exception {
		if (btDev == null)
			return false;
		if (btDev.getBondState() != BluetoothDevice.BOND_NONE) {
			return false;
		}
		Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
		Boolean returnValue = (Boolean) createBondMethod.invoke(btDev);
		return returnValue.booleanValue();
	}
	
	public static boolean setPin(BluetoothDevice btDevice, String pin) {
		if (btDevice == null)
			return false;
		try {
			// Any failure, including a null pin, ends in false. The PIN bytes use the platform
			// default charset.
			Method setPinMethod = BluetoothDevice.class.getDeclaredMethod("setPin", new Class[] { byte[].class });
			return ((Boolean) setPinMethod.invoke(btDevice, new Object[] { pin.getBytes() })).booleanValue();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Only a device in BOND_BONDED is unbonded; errors propagate as in pair.
	 */
	public boolean unpair(BluetoothDevice btDevice) throws Exception {
		if (btDevice == null)
			return false;
		if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
			return false;
		}
		Method removeBondMethod = BluetoothDevice.class.getMethod("removeBond");
		Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}
	
	public static boolean cancelPairingUserInput(BluetoothDevice device) {
		if (device == null)
			return false;
		try {
			// Any reflection failure is printed and reported as false.
			Method cancelMethod = BluetoothDevice.class.getMethod("cancelPairingUserInput", new Class[0]);
			return ((Boolean) cancelMethod.invoke(device, new Object[0])).booleanValue();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
