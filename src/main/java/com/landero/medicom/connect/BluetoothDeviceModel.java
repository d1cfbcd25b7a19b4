/*
 * Pairs a BluetoothDevice with a display name, its address, a device-type code fixed at
 * construction and a public status field.
 */
package com.landero.medicom.connect;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceModel {
	public BluetoothDevice mDev;
	public String mName = "";
	public String mMac = "";
	
	public static final int mOxygenDev = 1; // 血氧仪
	public static final int mXueTangDev = 2; // 血糖
	public static final int mXueYaDev = 3; // 血压
	private int mDevType = -1;
	
	public int getDevType() {
		return mDevType;
	}
	
	public BluetoothDeviceModel(int DevType) {
		mDevType = DevType;
	}
	
	/**
	 * A null or empty device name is replaced by the address, so there is text to show.
	 */
	public static BluetoothDeviceModel getModel(BluetoothDevice Dev, int DevType) {
		BluetoothDeviceModel model = new BluetoothDeviceModel(DevType);
		model.mDev = Dev;
		model.mName = Dev.getName();
		model.mMac = Dev.getAddress();
		if (model.mName == null || model.mName.equals(""))
			model.mName = model.mMac;
		
		return model;
	}
	
	public int MStatus = 0;
}
