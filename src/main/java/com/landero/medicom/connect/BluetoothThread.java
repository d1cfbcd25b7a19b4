package com.landero.medicom.connect;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Holds the RFCOMM link to one device. run() connects, reporting each step to the listener, then
 * keeps reading; readData hands the received bytes to the caller that polls them.
 */
public class BluetoothThread extends Thread {

    private static final String TAG = BluetoothThread.class.getSimpleName();
    // Serial port profile
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // Last battery report of the device: level and charging flag, set by BluetoothService
    public static int mBatteryStatus = 0;
    public static int mChargingStatus = 0;

    private final BluetoothDevice mDevice;
    private final BluetoothAdapter mAdapter;
    private final IBluetoothThreadListener mListener;
    private final BluetoothDeviceModel mModel;

    private BluetoothSocket mSocket;
    private OutputStream mOutStream;
    // 0 closed, 1 connecting, 3 connected
    private volatile int mStatus = 0;
    private volatile boolean isRuning = false;
    // Set by onClose: the owner has dropped this thread, so its end is not reported
    private volatile boolean isClosed = false;
    // Bytes read since the last readData
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    /**
     * context and checkType are not needed for the link itself.
     */
    public BluetoothThread(Context context, BluetoothDevice device, IBluetoothThreadListener listener,
                           int checkType, BluetoothAdapter adapter) throws Exception {
        mDevice = device;
        mListener = listener;
        mAdapter = adapter;
        mModel = BluetoothDeviceModel.getModel(device, BluetoothDeviceModel.mXueYaDev);
    }

    @Override
    public void run() {
        isRuning = true;
        mListener.onStartEvent(mModel, this);
        try {
            mStatus = 1;
            mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
            mListener.onCreateSocketEvent(mModel, this);
            // A running discovery slows the connection down
            if (mAdapter != null) {
                mAdapter.cancelDiscovery();
            }
            mSocket.connect();
            if (isClosed) {
                throw new IOException("closed");
            }
            mListener.onConnectedEvent(mModel, this);
            InputStream in = mSocket.getInputStream();
            mOutStream = mSocket.getOutputStream();
            mListener.onOpenStreamEvent(mModel, this);
            mStatus = 3;
            mListener.onOpenConnectedOkEvent(mModel, this);

            // Polls, so that close() ends the loop even when nothing arrives
            byte[] buf = new byte[1024];
            while (!isClosed && mStatus == 3) {
                int n = in.available();
                if (n > 0) {
                    n = in.read(buf, 0, Math.min(n, buf.length));
                    synchronized (mBuffer) {
                        mBuffer.write(buf, 0, n);
                        mBuffer.notifyAll();
                    }
                } else {
                    Thread.sleep(5);
                }
            }
        } catch (Exception e) {
            // After close() or onClose() a failure is the link being shut on purpose
            if (!isClosed && mStatus != 0) {
                log("link failed: " + e.getMessage());
                mStatus = 0;
                mListener.onErrorEvent(mModel, String.valueOf(e.getMessage()), this);
            }
        }
        close();
        isRuning = false;
        if (!isClosed) {
            mListener.onCloseEvent(mModel, this);
        }
    }

    public int getStatus() {
        return mStatus;
    }

    public boolean getIsRuning() {
        return isRuning;
    }

    /**
     * Bytes received since the last call, or null when there are none. With block it waits
     * until bytes arrive or the link ends.
     */
    public byte[] readData(boolean block) {
        synchronized (mBuffer) {
            while (block && mBuffer.size() == 0 && mStatus == 3) {
                try {
                    mBuffer.wait(100);
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (mBuffer.size() == 0) {
                return null;
            }
            byte[] data = mBuffer.toByteArray();
            mBuffer.reset();
            return data;
        }
    }

    /**
     * Callers check getStatus() == 3 first, so the stream exists. Writes from several threads
     * go out one frame at a time.
     */
    public void write(byte[] data) {
        synchronized (mOutStream) {
            try {
                mOutStream.write(data);
                mOutStream.flush();
            } catch (IOException e) {
                log("write failed: " + e.getMessage());
            }
        }
    }

    /**
     * Shuts the socket; the read loop ends and the end is reported with onCloseEvent.
     */
    public void close() {
        mStatus = 0;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                log("close failed: " + e.getMessage());
            }
        }
    }

    /**
     * Called by the owner when it drops this thread: the link is shut and nothing more is
     * reported to the listener.
     */
    public void onClose() {
        isClosed = true;
        close();
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg, byte[] data) {
        Log.d(TAG, msg + " " + StringUtil.getString(data));
    }
}
