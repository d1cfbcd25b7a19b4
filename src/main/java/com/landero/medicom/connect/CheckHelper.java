/*
 * Runs one connection attempt to the Bluetooth address saved in preferences and reports its
 * progress to a Messenger. As the listener of the BluetoothThread it creates, it turns each thread
 * event into a Message carrying a string: what = showMsg for progress text, connectOk when the
 * link is ready and onFinish when the attempt ends, with the reason. isRuning and blThread
 * together mark an attempt. onStart sets the flag, and it is cleared when no thread could start or
 * when the thread closes or fails.
 */
package com.landero.medicom.connect;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.landero.medicom.R;
import com.landero.medicom.util.MediComPrefs;

public class CheckHelper implements IBluetoothThreadListener {
	
	private String TAG = CheckHelper.class.getSimpleName();
	private BluetoothHelper mBluetoothHelper = null;
	private Messenger mHandler = null;
	private Context mContext = null;
	private int mCheckType = 0;
	private boolean isRuning = false;
	
	public final static int showMsg = 1;
	public final static int connectOk = 2;
	public final static int onFinish = 3;
	
	public CheckHelper(Context context, Messenger handler, int checkType) throws Exception {
		initArgs(context, handler, checkType);
	}
	
	private void initArgs(Context context, Messenger handler, int checkType) throws Exception {
		mCheckType = checkType;
		mHandler = handler;
		mContext = context;
		
		// Without a Messenger nothing more is set up, since every report goes through it. A
		// missing adapter is only reported, and the constructor still returns normally.
		if (mHandler == null)
			return;
		
		mBluetoothHelper = BluetoothHelper.getInstance(mContext);
		if (!mBluetoothHelper.doesBluetoothAdapterExists()) {
			sendFullMessage(context.getResources().getString(R.string.str_dev_nonable), showMsg);
			return;
		}
	}
	
	public void onStart() {
		// Calls during an attempt are ignored. With no saved address nothing happens and no
		// message is sent, while an empty address is reported by connectDev.
		if (isRuning) {
			return;
		}
		
		String adress = MediComPrefs.getPreferences().getDefaultBluetoothAddress();
		if (adress != null) {
			isRuning = true;
			connectDev(adress, mCheckType);
		}
	}
	
	/**
	 * 以下是消息处理
	 * 
	 * @param obj
	 * @param what
	 */
	public void sendFullMessage(Object obj, int what) {
		// A fresh Message is built per call; a RemoteException from a gone receiver is printed and
		// the report is dropped.
		Message amsg = new Message();
		if (obj != null) {
			amsg.obj = obj;
		}
		amsg.what = what;
		try {
			mHandler.send(amsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public boolean getIsRuning() {
		// False whenever no thread exists, even while isRuning is set; otherwise true if either
		// the flag or the thread says so.
		if (blThread == null)
			return false;
		else
			return (isRuning | blThread.getIsRuning());
	}
	
	/**
	 * 关闭连接
	 */
	public void onStop() {
		// Closes and drops the thread but leaves isRuning as it is; connectDev calls this first so
		// any earlier thread is closed before a new one is made.
		if (blThread != null) {
			blThread.onClose();
			blThread = null;
		}
		Log.i(TAG, "onStop");
	}
	
	private BluetoothThread blThread = null;
	
	private BluetoothDevice connectBlueTooth = null;

	private void connectDev(String mac, int checkType) {
		onStop();
		
		if ((mac == null) || (mac.equals(""))) {
			sendFullMessage(mContext.getResources().getString(R.string.str_dev_noset), onFinish);
		} else {
			// Only the text after the last '/' is used as the MAC; a value without a slash is used
			// whole.
			int index = mac.lastIndexOf("/");
			if (index >= 0) {
				mac = mac.substring(index + 1);
			}
			
			connectBlueTooth = mBluetoothHelper.getBluetoothAdapter().getRemoteDevice(mac);
			if (connectBlueTooth != null) {
				// Only bonded devices get a thread; an unbonded one ends the attempt with the
				// not-paired message.
				if (connectBlueTooth.getBondState() == BluetoothDevice.BOND_BONDED) {
					try {
						blThread = new BluetoothThread(mContext, connectBlueTooth, this, checkType, mBluetoothHelper.getBluetoothAdapter());
					} catch (Exception e) {
						blThread = null;
						e.printStackTrace();
						sendFullMessage(mContext.getResources().getString(R.string.str_blue_init_fail), onFinish);
					}
				} else {
					sendFullMessage(mContext.getResources().getString(R.string.str_dev_nopeidui), onFinish);
				}
			} else {
				sendFullMessage(mContext.getResources().getString(R.string.str_dev_nopeidui), onFinish);
			}
		}
		
		// The thread starts only if it was built; with none, isRuning is cleared so a later
		// onStart can try again.
		if (blThread != null) {
			blThread.start();
		} else {
			isRuning = false;
		}
	}
	
	public boolean sendMsg(byte[] buf) {
		// sendMsg, close, isConnect and readMsg act only when the thread's getStatus() is 3;
		// otherwise they return false, -1, false and null.
		if (blThread != null && blThread.getStatus() == 3) {
			blThread.write(buf);
			return true;
		}
		return false;
	}
	
	public int close() {
		if (blThread != null && blThread.getStatus() == 3) {
			blThread.close();
			return 1;
		}
		return -1;
	}
	
	public boolean isConnect() {
		boolean ret = false;
		if (blThread != null && blThread.getStatus() == 3) {
			ret = true;
		}
		return ret;
	}
	
	public byte[] readMsg(boolean isBlock) {
		if (blThread != null && blThread.getStatus() == 3) {
			return blThread.readData(isBlock);
		}
		return null;
	}
	
	// 蓝牙连接监听事件处理
	@Override
	public void onStartEvent(BluetoothDeviceModel Device, BluetoothThread caller) {
		sendFullMessage(mContext.getResources().getString(R.string.str_blue_start), showMsg);
	}
	
	@Override
	public void onConnectedEvent(BluetoothDeviceModel Device, BluetoothThread caller) {
		sendFullMessage(mContext.getResources().getString(R.string.str_blue_connect_ok), showMsg);
	}
	
	@Override
	public void onCloseEvent(BluetoothDeviceModel Device, BluetoothThread caller) {
		// The thread has ended, so it is dropped and getIsRuning and sendMsg see no connection,
		// and onStart may try again.
		blThread = null;
		isRuning = false;
		sendFullMessage(mContext.getResources().getString(R.string.str_blue_finish), onFinish);
	}
	
	@Override
	public void onCreateSocketEvent(BluetoothDeviceModel Device, BluetoothThread caller) {
		sendFullMessage(mContext.getResources().getString(R.string.str_blue_init_ok), showMsg);
	}
	
	@Override
	public void onShowMsgEvent(BluetoothDeviceModel Device, String msg, int MsgType, BluetoothThread caller) {
		sendFullMessage(msg, showMsg);
	}
	
	@Override
	public void onOpenStreamEvent(BluetoothDeviceModel Device, BluetoothThread caller) {
		sendFullMessage(mContext.getResources().getString(R.string.str_blue_open_inandout_ok), showMsg);
	}
	
	@Override
	public void onErrorEvent(BluetoothDeviceModel Device, String ErrorMsg, BluetoothThread caller) {
		// The failing thread is closed before it is dropped, and then the error text ends the
		// attempt; onStart may try again.
		caller.onClose();
		blThread = null;
		isRuning = false;
		sendFullMessage(ErrorMsg, onFinish);
	}
	
	/**
	 * Only this event sends connectOk; onConnectedEvent just shows progress text.
	 */
	@Override
	public void onOpenConnectedOkEvent(BluetoothDeviceModel Device, BluetoothThread caller) {
		sendFullMessage(mContext.getResources().getString(R.string.str_blue_connect_wushou_ok), connectOk);
	}
}
