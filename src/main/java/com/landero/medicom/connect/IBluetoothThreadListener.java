/*
 * Callbacks for connection events of a BluetoothThread. Each passes the device model and the
 * thread itself, so one listener can serve several connections and tell them apart.
 */
package com.landero.medicom.connect;

public interface IBluetoothThreadListener {
	void onCreateSocketEvent(BluetoothDeviceModel deviceModel,BluetoothThread thread);
	void onErrorEvent(BluetoothDeviceModel deviceModel,String msg,BluetoothThread thread);
	void onConnectedEvent(BluetoothDeviceModel deviceModel,BluetoothThread thread);
	void onShowMsgEvent(BluetoothDeviceModel deviceModel,String msg,int action,BluetoothThread thread);
	void onCloseEvent(BluetoothDeviceModel deviceModel,BluetoothThread thread);
	void onOpenConnectedOkEvent(BluetoothDeviceModel deviceModel,BluetoothThread thread);
	void onOpenStreamEvent(BluetoothDeviceModel deviceModel,BluetoothThread thread);
	void onStartEvent(BluetoothDeviceModel deviceModel,BluetoothThread thread);
}
