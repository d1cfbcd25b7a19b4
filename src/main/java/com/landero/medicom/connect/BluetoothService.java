/*
 * Runs an Android service that drives a Bluetooth blood-pressure device over a CheckHelper link.
 * connectHolterDevice opens the link, and CheckHelper's connect-ok message, handled by
 * MessageHandler, starts this instance's run() on a background read thread. run() performs a
 * handshake (battery, device ID, clock, user name), downloads stored records into SQLite through
 * getRecordNew, then loops dispatching incoming command frames until m_isClose, a lost link,
 * is_pause or a 0x42 frame ends it. GetDataList splits raw reads into frames and GetDevCmd picks
 * one, leaving it in ReceiveCmdData for the caller. Results flow back through Messengers (mHandler
 * to the in-process MessageHandler, uiMessageHandler and mCmdHandler to the starter), while
 * volatile static flags such as m_isClose, m_isStart and startSuccess are shared between the read
 * thread, dstart, dstop and the main thread. EventBus events from elsewhere trigger cuff-pressure
 * programming, user-name resends, connection loss and close requests.
 */
package com.landero.medicom.connect;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.landero.medicom.R;
import com.landero.medicom.activities.HomeActivity;
import com.landero.medicom.data.managers.MeasurementManager;
import com.landero.medicom.data.model.MeasurementModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.events.CloseHolterConnection;
import com.landero.medicom.events.ConnectionLostEvent;
import com.landero.medicom.events.FireProgrammingEvent;
import com.landero.medicom.events.ProgrammingResponseEvent;
import com.landero.medicom.events.UpdateUIEvent;
import com.landero.medicom.events.UserSwitchEvent;
import com.landero.medicom.util.Common;
import com.landero.medicom.util.LocalNotificationAlarm;
import com.landero.medicom.util.MediComConstants;
import com.landero.medicom.util.MediComPrefs;
import com.landero.medicom.util.SysExitUtil;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements Runnable so the same instance is the read thread's body; fields written by run() and
 * read by main-thread methods are therefore shared across threads.
 */
public class BluetoothService extends Service implements Runnable {

    public final static String TAG = BluetoothService.class.getSimpleName();
    private static final String HANDLER_TAG = "SERVICE_HANDLER_TAG";

    /**
     * Set by the handshake from byte 4 of the 0x11 device-ID reply: true when that signed byte is
     * above zero, so raw values 0x80 to 0xFF count as false.
     */
    public boolean ProgramFunction = false;
    public final static int SOME_WEIRD_CONST = 0x100;

    /**
     * Returned from onBind so a bound in-process caller reaches this instance through
     * LocalBinder.getService().
     */
    private final IBinder mBinder = new LocalBinder();

    // When set, the read thread re-sends the user name and re-reads the records
    public boolean bUserChange = false;

    /**
     * Static so isConnectedSuccess can be read without an instance; MessageHandler sets it true on
     * connect-ok and false on message 51, and loseConnection clears it.
     */
    private static boolean connectedSuccess;

    /**
     * The single link object, static so isCheckHelperNullOrDisconnected can test it;
     * connectHolterDevice replaces it and closeDev drops it. The send and read loops test it for
     * null and isConnect() before touching it.
     */
    private static CheckHelper mCheckHelper;
    /**
     * Non-null while run() is active; run() sets it back to null before each of its returns so the
     * next connect-ok message can start a fresh thread.
     */
    Thread m_readThread;

    /**
     * Supplied in the start intent under UI_MESSENGER; receives HomeActivity codes such as
     * HIDE_WAIT_DIALOG, START_MESSAGE and REFRESH_MEASUREMENT_VALUES.
     */
    private Messenger uiMessageHandler;
    /**
     * Supplied under CMD_MESSENGER; run() sends it 0 at the first cuff-pressure frame and when a
     * result arrives, 2 when a record download ends, 13 (0x0d) when records are done and 10 when
     * the read thread stops.
     */
    private Messenger mCmdHandler;
    /**
     * Wraps a MessageHandler created in onStartCommand, which runs on the main thread, so messages
     * the read thread posts here are handled on the main Looper, where Toasts and EventBus posts
     * are made.
     */
    private Messenger mHandler;

    /**
     * Stop flag polled by run()'s loops and by the programming methods; onDestroy, closeDev and
     * the onFinish message set it, and connect-ok clears it.
     */
    public static volatile boolean m_isClose;
    /**
     * True while no measurement is running: dstart clears it on a confirmed start and the first
     * 0x50 pressure frame clears it too; a 0x30 result, message -6 or dstop's timeout set it
     * again.
     */
    public static volatile boolean m_isStart;
    /**
     * Handshake flag between dstart and the read thread: dstart clears it before sending, run()
     * sets it when a 0x40 frame carries 0x01 at byte 3.
     */
    private static volatile boolean startSuccess;
    /**
     * When true, the read thread's main loop exits at its next round.
     */
    public boolean is_pause;

    /**
     * Taken from byte 5 of each accepted 0x50 cuff-pressure frame, where 1 means true; onCreate
     * starts it at true.
     */
    boolean isHaveHeartBeat;
    /**
     * While false, run() ignores 0x50 cuff-pressure frames; dstop clears it after sending stop,
     * and dstart, a 0x30 result or dstop's timeout set it again.
     */
    boolean m_endToStart;

    Context context;

    /**
     * Reused by run() to split the last stored measurement's date into fields for the record
     * request; message -1 replaces it on the main thread.
     */
    Calendar calendar;
    Message recordsDoneMsg;

    byte[] crcResults;

    /**
     * Opened once in onCreate; getRecordNew inserts into it and getLastMeasurementForUser reads
     * from it, both on the read thread.
     */
    SQLiteDatabase UserDatabase;

    /**
     * isNewSend and sendData hold the state of the last frame passed to sendMsg; outside onCreate
     * only sendMsg writes them.
     */
    static boolean isNewSend = false;
    public byte[] sendData = null;

    /**
     * Guards the broadcast receiver so it is registered once and unregistered once.
     */
    private boolean isRegister;

    /**
     * Set when a 0x1a frame reaches the main loop and cleared each time the handshake resends its
     * connect request; read through isCloseCmdReceived.
     */
    public static boolean closeCmdReceived = false;

    /**
     * Created in onCreate just before registerAppDownReceiver, which needs it non-null.
     */
    private BroadcastReceiver customBroadcastReceiver;


    /**
     * Blocks the caller for up to about 2.5 s: dstart waits up to 2 s for the device's reply, then
     * 500 ms more pass. It must not run on the read thread, because run() is what detects the
     * reply that ends dstart's wait.
     */
    public void startMeasurement() {
        dstart();

        sleep(500);
    }


    /**
     * Binding only hands back LocalBinder; the Messengers and the EventBus registration come from
     * onStartCommand, so a service that is bound but never started has neither.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        Log.d(TAG, "onBind");

        return mBinder;
    }

    /**
     * Resets the shared flags, static ones included, because statics keep their values from an
     * earlier instance of the service in the same process.
     */
    @Override
    public void onCreate() {

        Log.d(TAG, "onCreate");

        context = this;
        isHaveHeartBeat = true;
        m_readThread = null;
        m_endToStart = true;
        isRegister = false;

        recordsDoneMsg = new Message();

        crcResults = new byte[4];

        calendar = Calendar.getInstance();

        UserDatabase = DBOpenHelper.getSQLiteDatabase(this);

        bUserChange = false;

        // m_isStart true means idle and is_pause false lets the main loop run once a connection is
        // made.
        m_isStart = true;
        is_pause = false;
        m_isClose = false;
        startSuccess = false;
        // Cleared so connectHolterDevice builds a new link instead of reusing one left by an
        // earlier instance.
        mCheckHelper = null;

        ProgramFunction = false;

        isNewSend = false;
        cmd_bianchengType_access = 0;
        sendData = null;

        closeCmdReceived = false;
        connectedSuccess = false;

        customBroadcastReceiver = new BluetoothBroadcastReceivers();

        // Receivers are registered here, while the EventBus registration waits for onStartCommand.
        registerAppDownReceiver();
    }

    /**
     * Returns what MeasurementManager.getLastMeasurement finds in UserDatabase, or null when no
     * database was opened; run() treats null as a request for every stored record.
     */
    private MeasurementModel getLastMeasurementForUser() {
        if (UserDatabase != null) {
            return MeasurementManager.getLastMeasurement(UserDatabase);
        }else {
            return null;
        }
    }

    /**
     * Registers with EventBus at most once however often the service is started, then takes both
     * Messengers from the intent extras.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Log.e(TAG, "onStartCommand");

        // Each non-null start intent replaces all three Messengers, so mHandler becomes a new
        // MessageHandler each time while an existing CheckHelper keeps the one it was given; a
        // null intent leaves them unchanged.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            uiMessageHandler = (Messenger) bundle.get("UI_MESSENGER");
            mCmdHandler = (Messenger) bundle.get("CMD_MESSENGER");
            mHandler = new Messenger(new MessageHandler());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * One receiver is registered once per filter (adapter state changes, ACL disconnects,
     * disconnect requests and two further action strings); the single unregisterReceiver call in
     * unregisterAppReceiver removes all five registrations.
     */
    private void registerAppDownReceiver() {
        if (!isRegister) {
            isRegister = true;
            IntentFilter filter0 = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            IntentFilter filter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            IntentFilter filter2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            IntentFilter filter3 = new IntentFilter("android.bluetooth.BluetoothAdapter.STATE_OFF");
            IntentFilter filter4 = new IntentFilter("android.bluetooth.BluetoothAdapter.STATE_ON");

            this.registerReceiver(customBroadcastReceiver, filter0);
            this.registerReceiver(customBroadcastReceiver, filter1);
            this.registerReceiver(customBroadcastReceiver, filter2);
            this.registerReceiver(customBroadcastReceiver, filter3);
            this.registerReceiver(customBroadcastReceiver, filter4);
        }
    }

    /**
     * The isRegister check matters because unregisterReceiver throws IllegalArgumentException for
     * a receiver that is not registered.
     */
    private void unregisterAppReceiver() {
        if (isRegister) {
            isRegister = false;
            this.unregisterReceiver(customBroadcastReceiver);
        }
    }


    /**
     * Stops the link helper but leaves mCheckHelper set; the next onCreate clears it.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Ends the read thread's loops and the link.
        m_isClose = true;
        if (mCheckHelper != null) {
            mCheckHelper.onStop();
        }

        Log.d(TAG, "onDestroy");

        unregisterAppReceiver();
    }

    /**
     * Runs on m_readThread after connect-ok; each wait below polls GetDevCmd with short sleeps and
     * gives up when m_isClose is set or the link is gone.
     */
    @Override
    public void run() {

        // 发送初始化命令

        byte cmd;

        // Becomes true only when a 0x31 frame arrives; without it the handshake and download are
        // skipped and the thread reports 10 to mCmdHandler and exits.
        boolean getBattery = false;

        while (!m_isClose) {

            // The connect request is resent every round until a battery frame (0x31) arrives,
            // m_isClose is set or the link is gone.
            if (null == mCheckHelper || !mCheckHelper.isConnect()) {
                break;
            }
            sendMsg(DevSendHelper.getConnectInfo());
            closeCmdReceived = false;

            // Each round polls 50 times with 5 ms sleeps, so the connect request goes out again
            // roughly every 250 ms plus read time.
            for (int i = 50; i > 0; i--) {

                if (m_isClose) {
                    break;
                }

                if (null == mCheckHelper || !mCheckHelper.isConnect()) {
                    break;
                }

                // 等待读取数据
                sleep(5);

                cmd = GetDevCmd();
                // 0x10 only confirms the connect; polling goes on until the battery frame.
                if (cmd == 0x10) {
                    // 连接确认
                } else if (cmd == 0x31) {
                    // 发送获取电量的信息
                    sendMsg(DevSendHelper.getBatteryInfo());
                    // Battery level and charging state are bytes 3 and 4 of the 0x31 frame, read
                    // unsigned; GetDevCmd returns 0x31 only for frames of at least 5 bytes, so
                    // both exist.
                    BluetoothThread.mBatteryStatus = (ReceiveCmdData[3] & 0xff);
                    BluetoothThread.mChargingStatus = (ReceiveCmdData[4] & 0xff);
                    sendBatteryStatus(BluetoothThread.mBatteryStatus);
                    getBattery = true;
                    break;
                }
            }

            if (getBattery) {
                break;
            }
        }


        if (getBattery) {

            boolean getDevID = false;

            // Up to 5 requests; each waits the full 50 polls even after the 0x11 reply, since the
            // inner loop has no break for it.
            for (int i = 0; i < 5; i++) {
                sendMsg(DevSendHelper.getDevIDInfo());
                for (int j = 50; j > 0; j--) {

                    if (m_isClose) {
                        break;
                    }

                    if (null == mCheckHelper || !mCheckHelper.isConnect()) {
                        break;
                    }

                    // 等待读取数据
                    sleep(5);

                    cmd = GetDevCmd();
                    if (cmd == 0x11) {

                        if (ReceiveCmdData[4] > 0) {
                            ProgramFunction = true;
                        } else {
                            ProgramFunction = false;
                        }

                        getDevID = true;
                    }
                }
                if (getDevID) {
                    break;
                }
            }

            boolean setTime = false;

            for (int i = 0; i < 5; i++) {

                // A fresh Calendar per try; the frame gets the year minus 2000 and Calendar's
                // zero-based month, where January is 0.
                Calendar c = Calendar.getInstance();
                sendMsg(DevSendHelper.setRTCTimeInfo(c.get(Calendar.YEAR) - 2000,
                        c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), c
                                .get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));

                for (int j = 50; j > 0; j--) {

                    if (m_isClose) {
                        break;
                    }

                    if (null == mCheckHelper || !mCheckHelper.isConnect()) {
                        break;
                    }

                    // 等待读取数据
                    sleep(5);

                    cmd = GetDevCmd();
                    if (cmd == 0x12) {
                        setTime = true;
                        break;
                    }
                }

                if (setTime) {
                    break;
                }
            }

            boolean setName = false;

            for (int i = 0; i < 5; i++) {

                // The name comes from the current user in MediComPrefs, and a 0x13 frame
                // acknowledges it; after 5 unanswered tries the sequence moves on anyway.
                sendMsg(DevSendHelper.setDevNameInfo(MediComPrefs.getPreferences().getCurrentUserName()));
                for (int j = 50; j > 0; j--) {

                    if (m_isClose) {
                        break;
                    }

                    if (null == mCheckHelper || !mCheckHelper.isConnect()) {
                        break;
                    }

                    // 等待读取数据
                    sleep(5);

                    cmd = GetDevCmd();
                    if (cmd == 0x13) {
                        setName = true;
                        break;
                    }
                }

                if (setName) {
                    break;
                }

            }

            // With no stored measurement every record is requested; otherwise the request carries
            // the last measurement's time, using the same year-minus-2000 and zero-based month
            // encoding as the clock frame.
            MeasurementModel model = getLastMeasurementForUser();

            if (model == null) {
                sendMsg(DevSendHelper.getRecord());
            } else {
                calendar.setTime(model.getDateCreated());
                sendMsg(DevSendHelper.getRecord(
                        calendar.get(Calendar.YEAR) - 2000,
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE)));
            }

            // Nothing is resent while waiting here; up to 5 rounds of 50 polls wait for 0x14, and
            // the download below runs whether or not it came.
            boolean getBpData = false;

            // 读取是否有旧的数据吧
            for (int i = 0; i < 5; i++) {
                for (int j = 50; j > 0; j--) {

                    if (m_isClose) {
                        break;
                    }

                    if (null == mCheckHelper || !mCheckHelper.isConnect()) {
                        break;
                    }

                    // 等待读取数据
                    sleep(5);
                    if (GetDevCmd() == 0x14) {
                        getBpData = true;
                        break;
                    }
                }

                if (getBpData) {
                    break;
                }
            }

            boolean getRecord = false;

            // Up to 10 rounds of 50 polls; a received record does not use up a round
            int count = 0;
            while (count < 10) {
                count++;
                for (int j = 50; j > 0; j--) {

                    if (m_isClose) {
                        break;
                    }

                    if (null == mCheckHelper || !mCheckHelper.isConnect()) {
                        break;
                    }

                    // 等待读取数据
                    sleep(5);
                    cmd = GetDevCmd();
                    // 0x3A ends the download: it is acknowledged and mCmdHandler gets 2.
                    if (cmd == 0x3A) {
                        sendMsg(DevSendHelper.getGetLoggingFinishInfo());
                        sendEmptyMessage(mCmdHandler, 2);
                        getRecord = true;
                        break;
                    } else if (cmd == 0x30) {
                        sendMsg(DevSendHelper.getRecordInfo());
                        // Each 0x30 record is acknowledged before it is parsed and inserted.
                        getRecordNew(ReceiveCmdData, UserDatabase);
                        // Example: records arriving in rounds 1, 2 and 3 each take count from 1
                        // back to 0, so only 10 consecutive rounds with neither a record nor 0x3A
                        // end the download.
                        count--;
                        break;
                    }
                }
                if (getRecord) {
                    break;
                }
            }

            // Without the 0x3A end frame the thread reports 10 and exits instead of entering the
            // main loop.
            if (getRecord) {

                // A fresh Message is sent, copied from recordsDoneMsg, so recordsDoneMsg itself
                // stays unsent.
                Message msg = new Message();
                recordsDoneMsg.what = 13;
                msg.copyFrom(recordsDoneMsg);
                msg.obj = "";

                try {
                    mCmdHandler.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                boolean getRecord_change = false;

                // Main loop: one GetDevCmd per round after a 1 ms sleep, dispatching on the
                // command byte; an exception inside a round is logged through BluetoothThread.log
                // and the loop carries on.
                while (!m_isClose) {

                    if (null == mCheckHelper || !mCheckHelper.isConnect()) {
                        break;
                    }

                    try {

                        // This block repeats the name, record-request and download steps for the
                        // new user with 3 tries and 2 ms polls for the name and 0x14 replies.
                        if (bUserChange) {
                            bUserChange = false;
                            // The records are asked from the switched-to user's last one on.
                            model = getLastMeasurementForUser();

                            getBpData = false;

                            for (int i = 0; i < 3; i++) {

                                sendMsg(DevSendHelper.setDevNameInfo(MediComPrefs.getPreferences().getCurrentUserName()));

                                for (int j = 50; j > 0; j--) {

                                    // 等待读取数据
                                    sleep(2);
                                    if (GetDevCmd() == 0x13) {
                                        getBpData = true;
                                        break;
                                    }
                                }

                                if (getBpData) {
                                    break;
                                }
                            }

                            if (model == null) {
                                sendMsg(DevSendHelper.getRecord());
                            } else {
                                calendar.setTime(model.getDateCreated());
                                sendMsg(DevSendHelper.getRecord(
                                        calendar.get(Calendar.YEAR) - 2000,
                                        calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH),
                                        calendar.get(Calendar.HOUR_OF_DAY),
                                        calendar.get(Calendar.MINUTE)));
                            }

                            getBpData = false;

                            // 读取是否有旧的数据吧
                            for (int i = 0; i < 3; i++) {

                                for (int j = 50; j > 0; j--) {

                                    // 等待读取数据
                                    sleep(2);
                                    if (GetDevCmd() == 0x14) {
                                        getBpData = true;
                                        break;
                                    }
                                }

                                if (getBpData) {
                                    break;
                                }
                            }

                            getRecord_change = false;

                            // count is reused from the first download with the same rule: each
                            // record resets it, 10 silent rounds end it.
                            count = 0;
                            while (count < 10) {
                                count++;
                                for (int j = 50; j > 0; j--) {

                                    // 等待读取数据
                                    sleep(5);
                                    cmd = GetDevCmd();
                                    if (cmd == 0x3A) {
                                        sendMsg(DevSendHelper.getGetLoggingFinishInfo());
                                        sendEmptyMessage(mCmdHandler, 2);
                                        getRecord_change = true;
                                        break;
                                    } else if (cmd == 0x30) {
                                        sendMsg(DevSendHelper.getRecordInfo());
                                        getRecordNew(ReceiveCmdData, UserDatabase);
                                        count--;
                                        break;
                                    }
                                }
                                if (getRecord_change) {
                                    break;
                                }
                            }

                            // The same 0x0d code as after the first download tells mCmdHandler the
                            // new user's records are in.
                            recordsDoneMsg = new Message();
                            recordsDoneMsg.obj = "";
                            recordsDoneMsg.what = 0x0d;
                            mCmdHandler.send(recordsDoneMsg);
                        }

                        // Checked each round after any user-change sync, before the next frame is
                        // read.
                        if (is_pause) {
                            break;
                        }

                        sleep(1);
                        cmd = GetDevCmd();
                        if (cmd == 0x31) {
                            // 发送获取电量的信息
                            sendMsg(DevSendHelper.getBatteryInfo());
                            BluetoothThread.mBatteryStatus = (ReceiveCmdData[3] & 0xff);
                            BluetoothThread.mChargingStatus = (ReceiveCmdData[4] & 0xff);
                            sendBatteryStatus(BluetoothThread.mBatteryStatus);
                        } else if (cmd == 0x1a) {
                            closeCmdReceived = true;
                        } else if (cmd == 0x40) {

                            // 0x40 answers a start request: the wait dialog closes, and when byte
                            // 3 is 0x01 dstart's polling loop sees startSuccess.
                            sendEmptyMessage(uiMessageHandler, HomeActivity.HIDE_WAIT_DIALOG);
                            if (ReceiveCmdData[3] == 0x01) {
                                startSuccess = true;
                            }
                        } else if (cmd == 0x41) {
                            sendEmptyMessage(uiMessageHandler, HomeActivity.HIDE_WAIT_DIALOG);
                        } else if (cmd == 0x42) {
                            // 0x42 reaches MessageHandler as 51 (0x33), which clears
                            // connectedSuccess and refreshes the status, and it ends the main
                            // loop.
                            sendEmptyMessage(mHandler, 0x33);
                            break;
                        } else if (cmd == 0x2A) {
                            // 0x2A outside programming goes to MessageHandler as 50 with no obj,
                            // so it is only logged and no ProgrammingResponseEvent is posted.
                            sendEmptyMessage(mHandler, 0x32);
                        } else if (cmd == 0x20) {
                            // 0x20 starts programming: setting cmd_bianchengType_access lets
                            // setMaxCuffPressure stop waiting, then the day and night steps run
                            // one after another on this thread.
                            cmd_bianchengType_access = 0x01;

                            Log.e(TAG, "52 - BIG NO");
                            // Order: day on/off flag, day hours only when day mode is active,
                            // night on/off flag, night hours only when night mode is active, then
                            // the finish frame. Any unacknowledged step sends 0x34 (52, failure
                            // event) and skips the rest; full success sends 0x32 (50, success
                            // event), the empty string making obj non-null so the handler posts.
                            if (sendDayTimeProgramming()) {
                                if (!ShareInfoManager.isDayTimeModeActivated(this)) {

                                    if (sendNightTimeProgramming()) {

                                        if (ShareInfoManager
                                                .isNightTimeModeActivated(this)) {
                                            if (setNightTimeProgramming()) {
                                                if (setProgrammingCompleted()) {
                                                    sendFullMessage("", 0x32);
                                                } else {
                                                    sendFullMessage("", 0x34);
                                                }
                                            } else {
                                                sendFullMessage("", 0x34);
                                            }
                                        } else {
                                            if (setProgrammingCompleted()) {
                                                sendFullMessage("", 0x32);
                                            } else {
                                                sendFullMessage("", 0x34);
                                            }
                                        }
                                    } else {
                                        sendFullMessage("", 0x34);
                                    }
                                } else {
                                    if (setDayTimeProgramming()) {
                                        if (sendNightTimeProgramming()) {
                                            if (ShareInfoManager
                                                    .isNightTimeModeActivated(this)) {
                                                if (setNightTimeProgramming()) {
                                                    if (setProgrammingCompleted()) {
                                                        sendFullMessage("", 0x32);
                                                    } else {
                                                        sendFullMessage("", 0x34);
                                                    }
                                                } else {
                                                    sendFullMessage("", 0x34);
                                                }
                                            } else {
                                                if (setProgrammingCompleted()) {
                                                    sendFullMessage("", 0x32);
                                                } else {
                                                    sendFullMessage("", 0x34);
                                                }
                                            }
                                        } else {
                                            sendFullMessage("", 0x34);
                                        }
                                    } else {
                                        sendFullMessage("", 0x34);
                                    }
                                }
                            } else {
                                sendFullMessage("", 0x34);
                            }
                        } else if (cmd == 0x50) {
                            // Pressure frames count only while m_endToStart is set; after dstop
                            // clears it they are dropped.
                            if (m_endToStart) {
                                sendMsg(DevSendHelper.getCuffPressureInfo());
                                if (ReceiveCmdData[5] == 1) {
                                    isHaveHeartBeat = true;
                                } else {
                                    isHaveHeartBeat = false;
                                }
                                // The first pressure frame of a measurement reports 0 to
                                // mCmdHandler and marks the measurement as running.
                                if (m_isStart) {
                                    m_isStart = false;
                                    sendEmptyMessage(mCmdHandler, 0);
                                }

                                // Pressure is bytes 3 and 4 big-endian: 0x01 and 0x2C give 1 * 256
                                // + 44 = 300, sent as the string "300" through -7 to
                                // REFRESH_CUFF_PROGRESS.
                                sendFullMessage(
                                        Integer.toString((ReceiveCmdData[3] & 0xFF) * 256
                                                + (ReceiveCmdData[4] & 0xFF)),
                                        -7);

                                logInfo("读取到秀戴压数据:"
                                        + StringUtil.getString(ReceiveCmdData));
                            }
                        } else if (cmd == 0x30) {
                            // 0x30 here is a finished measurement: it is acknowledged and stored,
                            // the idle flags are restored, mCmdHandler gets 0 and 13, and the
                            // model goes through -5 to REFRESH_MEASUREMENT_VALUES.
                            sendMsg(DevSendHelper.getRecordInfo());
                            MeasurementModel recordModel = getRecordNew(ReceiveCmdData, UserDatabase);
                            m_isStart = true;
                            m_endToStart = true;
                            sendEmptyMessage(mCmdHandler, 0);

                            recordsDoneMsg = new Message();
                            recordsDoneMsg.obj = "";
                            recordsDoneMsg.what = 0x0d;
                            mCmdHandler.send(recordsDoneMsg);
                            sendFullMessage(recordModel, -5);

                            // About one second of reads (100 × 10 ms) whose data is discarded, so
                            // frames that arrive right after the result are not dispatched.
                            for (int k = 100; k > 0; k--) {
                                sleep(10);
                                mCheckHelper.readMsg(false);
                            }
                        }
                    } catch (Exception e) {
                        BluetoothThread.log(e.getMessage());
                    }
                }

                // Reached whenever the main loop ends; 10 tells mCmdHandler the read thread has
                // stopped, and clearing m_readThread lets the next connect-ok start another.
                sendEmptyMessage(mCmdHandler, 10);
                BluetoothThread.log(" 数据监听线程停止");

                m_readThread = null;
                return;
            } else {
                m_readThread = null;
                sendEmptyMessage(mCmdHandler, 10);
                return;
            }
        }

        m_readThread = null;
        sendEmptyMessage(mCmdHandler, 10);
    }

    /**
     * Sends the start frame and waits up to 2 s (100 × 20 ms) for the read thread to set
     * startSuccess, then shows START_MESSAGE or SHOW_ERROR_START_DIALOG and clears the flag so a
     * later start waits for its own reply.
     */
    private void dstart() {

        if (null == mCheckHelper || !mCheckHelper.isConnect()) {

            sendUiMessage(HomeActivity.SHOW_ERROR_NON_ABLE_DIALOG);
            return;
        }

        // Cleared before sending so a reply left from an earlier start cannot count for this one.
        startSuccess = false;

        byte[] data;

        data = DevSendHelper.getStartInfo();

        // A stop issued while idle leaves m_endToStart cleared; a new start listens again.
        m_endToStart = true;
        sendMsg(data);

        for (int i = 100; i > 0; i--) {

            sleep(20);

            if (startSuccess) {
                sendUiMessage(HomeActivity.START_MESSAGE);
                m_isStart = false;
                break;
            }
        }

        if (!startSuccess) {
            sendUiMessage(HomeActivity.SHOW_ERROR_START_DIALOG);
        }

        startSuccess = false;
    }

    /**
     * Sends stop, then waits up to 3 s (1000 × 3 ms) for m_isStart to become true, which run()
     * does on the 0x30 result and MessageHandler does on -6; after a timeout both flags are reset
     * here so the service reads as idle again.
     */
    public void dstop() {

        if (mCheckHelper == null || !mCheckHelper.isConnect()) {
            // Toast needs a thread with a Looper, so this branch expects a main-thread caller.
            Toast.makeText(this, R.string.str_dev_nonable, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        BluetoothThread.log(" pre stop");

        sendMsg(DevSendHelper.getStopInfo());

        BluetoothThread.log(" post stop");

        // Cleared after the stop is sent, so 0x50 frames that still arrive are ignored by run().
        m_endToStart = false;

        sendUiMessage(HomeActivity.STOP_MESSAGE);

        for (int i = 1000; i > 0; i--) {

            sleep(3);

            if (m_isStart) {
                break;
            }
        }

        if (!m_isStart) {
            m_isStart = true;
            m_endToStart = true;
        }
    }

    /**
     * Message.obtain takes a pooled Message; a RemoteException is only printed, so a dead receiver
     * does not stop the caller. uiMessageHandler must already have been set by onStartCommand.
     */
    public void sendUiMessage(int what) {
        Message msg = Message.obtain();
        msg.what = what;
        try {
            uiMessageHandler.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as sendUiMessage for any Messenger; used for the mCmdHandler and mHandler codes.
     */
    public void sendEmptyMessage(Messenger handler, int what) {
        Message msg = Message.obtain();
        msg.what = what;
        try {
            handler.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to the in-process MessageHandler; obj stays null when none is given, and several
     * handler cases act only on a non-null obj, which is why callers pass an empty string.
     */
    public void sendFullMessage(Object obj, int what) {
        Message msg = new Message();
        if (obj != null) {
            msg.obj = obj;
        }
        msg.what = what;
        try {
            mHandler.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * UI-side twin of sendFullMessage, used by MessageHandler to forward results and error text.
     */
    public void sendFullUIMessage(Object obj, int what) {
        Message msg = new Message();
        if (obj != null) {
            msg.obj = obj;
        }
        msg.what = what;
        try {
            uiMessageHandler.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The boxed level goes as obj, so the -4 case sees non-null and refreshes the connection and
     * battery display.
     */
    public void sendBatteryStatus(Object status) {
        sendFullMessage(status, -4);
    }

    /**
     * Interrupts are printed and swallowed, which clears the thread's interrupt status, so callers
     * keep looping until their own flags stop them.
     */
    public static void sleep(int n) {
        try {
            Thread.sleep(n);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the frame in sendData and isNewSend before handing it to CheckHelper; mCheckHelper
     * must be non-null here.
     */
    public boolean sendMsg(byte[] data) {

        sendData = data;
        isNewSend = true;
        return mCheckHelper.sendMsg(data);
    }

    /**
     * Reads what CheckHelper has, splits it into frames and returns the command byte (index 2) of
     * the first frame long enough for both its declared length and minFrameLength, leaving that
     * frame in ReceiveCmdData. Returns 0x00 when nothing was read or no frame qualified, a value
     * no branch in run() handles; later frames from the same read are not returned.
     */
    private byte GetDevCmd() {

        byte[] _data = mCheckHelper.readMsg(false);
        if (_data != null) {

            ArrayList<byte[]> dataList = GetDataList(_data);

            byte[] newdata = null;

            for (int i = 0; i < dataList.size(); i++) {

                newdata = dataList.get(i);

                // Assigned before the length test, so when no frame qualifies ReceiveCmdData holds
                // the last one scanned.
                ReceiveCmdData = newdata;

                if (newdata.length >= (newdata[1] & 0xFF)
                        && newdata.length >= minFrameLength(newdata[2])) {

                    return newdata[2];
                }
            }
        }

        return 0x00;
    }

    /**
     * Minimum length per command so the payload bytes read afterwards exist: 0x30 records are read
     * up to index 15 (16 bytes), 0x50 up to 5, 0x11 and 0x31 up to 4, 0x40 up to 3; others need
     * only the command byte at index 2.
     */
    private static int minFrameLength(byte cmd) {
        switch (cmd) {
            case 0x30:
                return 16;
            case 0x50:
                return 6;
            case 0x11:
            case 0x31:
                return 5;
            case 0x40:
                return 4;
            default:
                return 3;
        }
    }

    /**
     * Scans for 0x5A, takes the next byte as the whole frame length counting the 0x5A, and copies
     * each complete frame of at least 3 bytes. Example: {0x07, 0x5A, 0x04, 0x10, 0x09} yields one
     * frame {0x5A, 0x04, 0x10, 0x09}, the leading 0x07 being skipped. A 0x5A whose declared frame
     * is under 3 bytes or runs past the end is passed over and scanning resumes at the next byte.
     */
    public static ArrayList<byte[]> GetDataList(byte[] data) {
        ArrayList<byte[]> dataList = new ArrayList<>();

        int len = data.length;
        byte[] newdata = null;

        for (int i = 0; i < len; i++) {

            if (data[i] == 0x5A) {

                // A 0x5A in the last position has no length byte after it.
                if (i == len - 1) {
                    continue;
                }

                int frameLen = data[i + 1] & 0xFF;

                if (frameLen >= 3 && len >= i + frameLen) {

                    newdata = new byte[frameLen];

                    System.arraycopy(data, i, newdata, 0, frameLen);

                    // Jumps to the frame's last byte so the loop's i++ lands just after it; in the
                    // example above i goes from 1 to 4, then 5. A 0x5A inside a copied frame is
                    // therefore never taken as a start.
                    i += frameLen - 1;

                    dataList.add(newdata);
                }
            }
        }

        return dataList;
    }

    /**
     * 显示对应的信息
     */
    private void logInfo(String info) {
        // Goes to MessageHandler as -3, where it is only logged.
        sendFullMessage(info, -3);
    }

    /**
     * Gives bound in-process clients the service instance for calls such as connectHolterDevice,
     * startMeasurement and dstop.
     */
    public class LocalBinder extends Binder {
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }

    /**
     * Runs on the main thread, the one that built it in onStartCommand, turning codes from
     * CheckHelper and from run() into UI messages, flag changes and EventBus posts.
     */
    class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case CheckHelper.showMsg:
                    Log.e(HANDLER_TAG, "1");
                    if (msg.obj != null) {
                        Log.i(TAG, "handler rf " + msg.obj);
                    }
                    break;
                case -1:
                    // NOTIFY_NEVER
                    Log.e(HANDLER_TAG, "-1");

                    Log.d(HANDLER_TAG, "NOTIFY_NEVER");
                    // -1 only resets the shared calendar to the current time.
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());

                    break;
                case CheckHelper.connectOk:
                    Log.e(HANDLER_TAG, "2");

                    if (msg.obj != null) {
                        Log.i(TAG, "H2 -" + msg.obj);
                    }

                    // m_isClose is cleared first so the new thread's loops do not exit at once; a
                    // read thread that is still running is kept rather than joined by a second
                    // one.
                    m_isClose = false;
                    connectedSuccess = false;
                    if (m_readThread == null) {

                        m_readThread = new Thread(BluetoothService.this);
                        m_readThread.start();
                    }
                    connectedSuccess = true;
                    sendUiMessage(HomeActivity.SET_CONNECTION_AND_BATTERY_STATUS);
                    // 连接成功

                    sendUiMessage(HomeActivity.CONNECTED);
                    break;
                case CheckHelper.onFinish:
                    Log.e(HANDLER_TAG, "3");
                    sendUiMessage(HomeActivity.HIDE_WAIT_DIALOG);

                    if (msg.obj != null) {
                        Toast.makeText(BluetoothService.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                        Log.e(TAG, "desc - " + msg.obj);
                    }

                    // onFinish ends the read thread's loops through m_isClose.
                    m_isClose = true;
                    break;
                case 50:
                    Log.e(HANDLER_TAG, "50");
                    if (msg.obj != null) {
                        Log.e(TAG, "pro success - ");
                        // 50 (0x32) with an obj is the programming success run() signals through
                        // sendFullMessage; only then is a success event posted.
                        EventBus.getDefault().post(new ProgrammingResponseEvent(true));
                    }
                    break;
                case 52:
                    Log.e(HANDLER_TAG, "52");
                    if (msg.obj != null) {
                        Log.e(TAG, "pro fail - ");
                        EventBus.getDefault().post(new ProgrammingResponseEvent(false));
                    }
                    break;
                case 51:
                    Log.e(HANDLER_TAG, "51");
                    // 51 (0x33) is what run() sends on a 0x42 frame.
                    connectedSuccess = false;
                    Log.e(TAG, "51");
                    sendUiMessage(HomeActivity.SET_CONNECTION_AND_BATTERY_STATUS);
                    break;
                case -3:// 程序描述
                    Log.e(HANDLER_TAG, "-3");
                    if (msg.obj != null) {
                        Log.e(TAG, "des - " + msg.obj);
                    }
                    break;
                case -4:
                    Log.e(HANDLER_TAG, "-4");
                    if (msg.obj != null) {
                        Log.d(TAG, "BT - " + BluetoothThread.mBatteryStatus);
                        Log.d(TAG, "BT - " + BluetoothThread.mChargingStatus);
                        sendUiMessage(HomeActivity.SET_CONNECTION_AND_BATTERY_STATUS);
                    }
                    break;
                case -2:
                    Log.e(HANDLER_TAG, "-2");
                    if (msg.obj != null) {
                        Log.i(TAG, "some error - " + msg.obj);
                        sendFullUIMessage(msg.obj, HomeActivity.SHOW_MEASUREMENT_ERROR_DIALOG);
                    }
                    break;
                case -6:
                    Log.e(HANDLER_TAG, "-6");
                    // -6 marks the measurement as over, the same effect on m_isStart as a 0x30
                    // result.
                    sendUiMessage(HomeActivity.SET_CUFF_TEXT);
                    m_isStart = true;
                    break;

                case -5:
                    Log.e(HANDLER_TAG, "-5");
                    if (msg.obj != null) {
                        sendFullUIMessage(msg.obj, HomeActivity.REFRESH_MEASUREMENT_VALUES);
                    }
                    break;
                case -7:
                    Log.e(HANDLER_TAG, "-7");
                    if (msg.obj != null) {
                        sendFullUIMessage(String.valueOf(msg.obj), HomeActivity.REFRESH_CUFF_PROGRESS);
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * 读取到的数据
     */
    byte[] ReceiveCmdData;

    /**
     * Set to 0x01 by the read thread on a 0x20 frame and polled by setMaxCuffPressure; onCreate is
     * the only place that resets it to 0.
     */
    public int cmd_bianchengType_access;

    /**
     * Builds a new CheckHelper when there is none or the existing one is disconnected, showing the
     * connecting dialog first; an already connected helper is left alone. The connection result
     * arrives later from CheckHelper through mHandler, where connectOk starts the read thread.
     */
    public void connectHolterDevice() {

        if (null == mCheckHelper) {
            Log.e(TAG, "mCheckHelper == null");
            sendUiMessage(HomeActivity.SHOW_WAIT_CONNECTING_DIALOG);

            try {
                // The helper is given mHandler, so onStartCommand is expected to have supplied it;
                // an exception in construction or onStart leaves mCheckHelper null.
                mCheckHelper = new CheckHelper(BluetoothService.this, mHandler, 1);
                mCheckHelper.onStart();
            } catch (Exception e) {
                mCheckHelper = null;
                e.printStackTrace();
            }
        } else {
            if (!mCheckHelper.isConnect()) {

                sendUiMessage(HomeActivity.SHOW_WAIT_CONNECTING_DIALOG);
                Log.e(TAG, "!mCheckHelper.isConnect()");
                // The stale helper is stopped before it is replaced.
                mCheckHelper.onStop();
                mCheckHelper = null;

                try {
                    mCheckHelper = new CheckHelper(BluetoothService.this, mHandler, 1);
                    mCheckHelper.onStart();
                    BluetoothThread.log("mcheckhelper 成功！");

                } catch (Exception e) {
                    mCheckHelper = null;

                    e.printStackTrace();
                }

            } else {

                Log.e(TAG, "holter connect corner case");
            }
        }
    }

    /**
     * Decodes a 0x30 record frame, stores it and returns the model. Bytes 3-4, 5-6 and 7-8 are
     * big-endian systolic, diastolic and heart rate; bytes 9 to 13 are years after 2000, one-based
     * month, day, hour and minute; byte 14 is the error code; byte 15 holds position in its high
     * nibble and the auto flag in its low nibble. The frame needs at least 16 bytes.
     */
    public MeasurementModel getRecordNew(byte[] results,
                                         SQLiteDatabase UserDatabase) {

        MeasurementModel model = new MeasurementModel();

        // Example: bytes 3 and 4 of 0x00 and 0x78 give 0 * 256 + 120 = 120.
        model.setSys((results[3] & 0xFF) * 256 + (results[4] & 0xFF));
        model.setDia((results[5] & 0xFF) * 256 + (results[6] & 0xFF));
        model.setHeartRate((results[7] & 0xFF) * 256 + (results[8] & 0xFF));

        int year, month, date, hour, minute;
        year = (results[9] & 0xFF) + 2000;
        month = (results[10] & 0xFF);
        date = (results[11] & 0xFF);
        hour = (results[12] & 0xFF);
        minute = (results[13] & 0xFF);

        Calendar cal = Calendar.getInstance();
        // Starting from now and setting only year through minute leaves the current seconds and
        // milliseconds in the stored time.
        cal.setTimeInMillis(System.currentTimeMillis());
        // The device counts months from 1, so 1 is subtracted for Calendar's zero-based month.
        cal.set(year, month - 1, date, hour, minute);

        model.setDateCreated(cal.getTime());

        model.setUserID(MediComPrefs.getPreferences().getCurrentUserId());

        int errorCode = (results[14] & 0xFF);
        model.setErrorCode(errorCode);

        // Example: byte 15 = 0x21 gives position 2 and low nibble 1, so isAuto is false; 0x20
        // would give position 2 in auto mode.
        int position = (results[15] & 0xF0) >> 4;
        model.setMeasurementPosition(position);

        String positionText = Common.parsePositionText(this.context, position);
        model.setMeasurementPositionText(positionText);

        int autoManualValue = (results[15] & 0x0F);
        boolean isAuto = (autoManualValue == 0);
        model.setAutoMode(isAuto);
        model.setAutoModeText(Common.parseAutoModeText(this.context, isAuto));

        model.setType(10);
        model.setInfo(StringUtil.getString(results));

        // The alarm fires only for manual measurements when the setting is on and systolic or
        // diastolic reaches its threshold; it is raised on the first entry of
        // SysExitUtil.activityList, which must not be empty then.
        if (MediComPrefs.getPreferences().isAlarmSettingOn()) {
            if (!model.isAutoMode()) {
                if (model.getSys() >= MediComPrefs.getPreferences()
                        .getAlarmSysValue()
                        || model.getDia() >= MediComPrefs.getPreferences()
                        .getAlarmDiaValue()) {
                    LocalNotificationAlarm
                            .alarmUser(SysExitUtil.activityList
                                    .get(0));
                }
            }
        }

        MeasurementManager.insert(model, UserDatabase);

        onKeyMetric(model);

        return model;
    }

    /**
     * Logs a MeasTaken event to Crashlytics Answers with the mode text, error code and position
     * text of each stored record.
     */
    public void onKeyMetric(MeasurementModel model) {
        Answers.getInstance().logCustom(new CustomEvent("MeasTaken")
                .putCustomAttribute("mode", model.getAutoModeText())
                .putCustomAttribute("errorCode", model.getErrorCode())
                .putCustomAttribute("position", model.getMeasurementPositionText()));
    }

    /**
     * Sends the day window built from ShareInfoManager's start hour, end hour and interval, and
     * returns true once a 0x22 reply passes the CRC check. A frame counts only when it is at least
     * 5 bytes and its last two bytes match bytes 3 and 2 of DevSendHelper.getAnthorCrt for it;
     * battery frames arriving meanwhile are answered and reported as in run(). Returns false when
     * every send goes unanswered or m_isClose or a lost link cut the waits short.
     */
    private boolean setDayTimeProgramming() {
        int dayModeFromHour = ShareInfoManager
                .getDayModeStartTimeValue(BluetoothService.this);

        int dayModeToHour = ShareInfoManager
                .getDayModeEndValue(BluetoothService.this);

        int dayModeInterval = ShareInfoManager
                .getDayModeIntervalValue(BluetoothService.this);

        byte[] frame = DevSendHelper.setOpenDayTimeInfo(
                Common.getTimeForProgramming(dayModeFromHour),
                Common.getTimeForProgramming(dayModeToHour),
                Common.getIntervalValue(dayModeInterval));

        int len = 0;

        boolean acknowledged = false;

        // Up to 5 sends with 50 polls of 2 ms each: 5 × 50 × 2 ms = 500 ms of sleeping plus read
        // time in the worst case.
        for (int i = 0; i < 5; i++) {
            sendMsg(frame);
            for (int j = 50; j > 0; j--) {

                if (m_isClose) {
                    break;
                }

                if (null == mCheckHelper || !mCheckHelper.isConnect()) {

                    break;
                }

                // 等待读取数据
                sleep(2);

                byte[] _data = mCheckHelper.readMsg(false);
                if (_data != null) {

                    ArrayList<byte[]> dataList = GetDataList(_data);

                    byte[] newdata = null;

                    for (int m = 0; m < dataList.size(); m++) {

                        newdata = dataList.get(m);

                        if (newdata != null) {
                            len = newdata.length;

                            // Shorter frames cannot hold the 3 header bytes plus the 2 compared
                            // CRC bytes.
                            if (len < 5) {
                                continue;
                            } else if (newdata.length - 2 <= 0) {
                                continue;
                            }

                            BluetoothThread.log(" 数据监听线程读取到数据", newdata);

                            byte[] crc = DevSendHelper.getAnthorCrt(newdata);
                            // The last byte is compared with crc[3] and the one before it with
                            // crc[2].
                            if (crc[3] == newdata[newdata.length - 1]
                                    && crc[2] == newdata[newdata.length - 2]) {
                                if (newdata[2] == 0x31) {
                                    BluetoothThread.log("读取到电量数据", newdata);

                                    sendMsg(DevSendHelper
                                            .getBatteryInfo());

                                    BluetoothThread.mBatteryStatus = (newdata[3] & 0xFF);
                                    BluetoothThread.mChargingStatus = (newdata[4] & 0xFF);
                                    sendBatteryStatus(BluetoothThread.mBatteryStatus);
                                } else if (newdata[2] == 0x22) {
                                    BluetoothThread.log("接收到设置白天时间完毕", newdata);
                                    acknowledged = true;
                                }
                            }
                        }
                    }
                }

                if (acknowledged) {
                    break;
                }
            }

            if (acknowledged) {
                break;
            }
        }

        return acknowledged;
    }

    /**
     * Same send, poll and CRC pattern as setDayTimeProgramming, sending only whether day mode is
     * on and accepting 0x21 as the reply.
     */
    private boolean sendDayTimeProgramming() {
        byte[] frame = DevSendHelper.setOpenDayInfo(ShareInfoManager
                .isDayTimeModeActivated(BluetoothService.this));

        int len = 0;
        boolean acknowledged = false;

        for (int i = 0; i < 5; i++) {
            sendMsg(frame);
            for (int j = 50; j > 0; j--) {

                if (m_isClose) {
                    break;
                }

                if (null == mCheckHelper || !mCheckHelper.isConnect()) {

                    break;
                }

                // 等待读取数据
                sleep(2);

                byte[] _data = mCheckHelper.readMsg(false);
                if (_data != null) {

                    ArrayList<byte[]> dataList = GetDataList(_data);

                    byte[] newdata = null;

                    for (int m = 0; m < dataList.size(); m++) {

                        newdata = dataList.get(m);

                        if (newdata != null) {
                            len = newdata.length;

                            if (newdata.length < 5) {
                                continue;
                            } else if (newdata.length - 2 <= 0) {
                                continue;
                            }

                            BluetoothThread.log(" 数据监听线程读取到数据", newdata);

                            byte[] crc = DevSendHelper.getAnthorCrt(newdata);
                            if (crc[3] == newdata[newdata.length - 1]
                                    && crc[2] == newdata[newdata.length - 2]) {
                                if (newdata[2] == 0x31) {
                                    BluetoothThread.log("读取到电量数据", newdata);

                                    sendMsg(DevSendHelper
                                            .getBatteryInfo());
                                    BluetoothThread.mBatteryStatus = (newdata[3] & 0xFF);
                                    BluetoothThread.mChargingStatus = (newdata[4] & 0xFF);
                                    sendBatteryStatus(BluetoothThread.mBatteryStatus);
                                } else if (newdata[2] == 0x21) {
                                    BluetoothThread.log("接收到设置白天模式完毕", newdata);
                                    acknowledged = true;
                                }
                            }
                        }
                    }
                }

                if (acknowledged) {
                    break;
                }
            }

            if (acknowledged) {
                break;
            }
        }

        return acknowledged;
    }

    /**
     * Final programming step: sends the finish frame and accepts 0x2A; run() sends 0x32 or 0x34 to
     * MessageHandler based on its result.
     */
    private boolean setProgrammingCompleted() {

        byte[] frame = DevSendHelper.getSetFinishInfo();

        int len = 0;

        boolean acknowledged = false;

        for (int i = 0; i < 5; i++) {
            sendMsg(frame);
            for (int j = 50; j > 0; j--) {

                if (m_isClose) {
                    break;
                }

                if (null == mCheckHelper || !mCheckHelper.isConnect()) {

                    break;
                }

                // 等待读取数据
                sleep(2);

                byte[] _data = mCheckHelper.readMsg(false);
                if (_data != null) {

                    ArrayList<byte[]> dataList = GetDataList(_data);

                    byte[] newdata = null;

                    for (int m = 0; m < dataList.size(); m++) {

                        newdata = dataList.get(m);

                        if (newdata != null) {
                            len = newdata.length;

                            if (newdata.length < 5) {
                                continue;
                            } else if (newdata.length - 2 <= 0) {
                                continue;
                            }

                            BluetoothThread.log(" 数据监听线程读取到数据", newdata);

                            byte[] crc = DevSendHelper.getAnthorCrt(newdata);
                            if (crc[3] == newdata[newdata.length - 1]
                                    && crc[2] == newdata[newdata.length - 2]) {
                                if (newdata[2] == 0x31) {
                                    BluetoothThread.log("读取到电量数据", newdata);

                                    sendMsg(DevSendHelper
                                            .getBatteryInfo());
                                    BluetoothThread.mBatteryStatus = (newdata[3] & 0xFF);
                                    BluetoothThread.mChargingStatus = (newdata[4] & 0xFF);
                                    sendBatteryStatus(BluetoothThread.mBatteryStatus);
                                } else if (newdata[2] == 0x2A) {
                                    BluetoothThread.log("接收到设置结束完毕", newdata);
                                    acknowledged = true;
                                }
                            }
                        }
                    }
                }

                if (acknowledged) {
                    break;
                }
            }

            if (acknowledged) {
                break;
            }
        }

        return acknowledged;
    }

    /**
     * Night counterpart of setDayTimeProgramming, built from the night start, end and interval
     * values and answered by 0x24.
     */
    private boolean setNightTimeProgramming() {

        int nightModeFromHour = ShareInfoManager
                .getNightModeStartValue(BluetoothService.this);

        int nightModeToHour = ShareInfoManager
                .getNightModeEndValue(BluetoothService.this);

        int nightModeInterval = ShareInfoManager
                .getNightModeIntervalValue(BluetoothService.this);

        byte[] frame = DevSendHelper.setOpenNightTimeInfo(
                Common.getTimeForProgramming(nightModeFromHour),
                Common.getTimeForProgramming(nightModeToHour),
                Common.getIntervalValue(nightModeInterval));

        int len = 0;

        boolean acknowledged = false;

        for (int i = 0; i < 5; i++) {
            sendMsg(frame);
            for (int j = 50; j > 0; j--) {

                if (m_isClose) {
                    break;
                }

                if (null == mCheckHelper || !mCheckHelper.isConnect()) {

                    break;
                }

                // 等待读取数据
                sleep(2);

                byte[] _data = mCheckHelper.readMsg(false);
                if (_data != null) {

                    ArrayList<byte[]> dataList = GetDataList(_data);

                    byte[] newdata = null;

                    for (int m = 0; m < dataList.size(); m++) {

                        newdata = dataList.get(m);

                        if (newdata != null) {
                            len = newdata.length;

                            if (len < 5) {
                                continue;
                            } else if (newdata.length - 2 <= 0) {
                                continue;
                            }

                            BluetoothThread.log(" 数据监听线程读取到数据", newdata);

                            byte[] crc = DevSendHelper.getAnthorCrt(newdata);
                            if (crc[3] == newdata[newdata.length - 1]
                                    && crc[2] == newdata[newdata.length - 2]) {
                                if (newdata[2] == 0x31) {
                                    BluetoothThread.log("读取到电量数据", newdata);

                                    sendMsg(DevSendHelper
                                            .getBatteryInfo());
                                    BluetoothThread.mBatteryStatus = (newdata[3] & 0xFF);
                                    BluetoothThread.mChargingStatus = (newdata[4] & 0xFF);

                                    sendBatteryStatus(BluetoothThread.mBatteryStatus);
                                } else if (newdata[2] == 0x24) {
                                    BluetoothThread.log("接收到设置晚上时间完毕", newdata);
                                    acknowledged = true;
                                }
                            }
                        }
                    }
                }

                if (acknowledged) {
                    break;
                }
            }

            if (acknowledged) {
                break;
            }
        }

        return acknowledged;
    }

    /**
     * Sends whether night mode is on and accepts 0x23, with the same retries, CRC check and
     * battery handling as the other programming steps.
     */
    private boolean sendNightTimeProgramming() {

        byte[] frame = DevSendHelper.setOpenNightInfo(ShareInfoManager
                .isNightTimeModeActivated(BluetoothService.this));

        int len = 0;

        boolean acknowledged = false;

        for (int i = 0; i < 5; i++) {
            sendMsg(frame);
            for (int j = 50; j > 0; j--) {

                if (m_isClose) {
                    break;
                }

                if (null == mCheckHelper || !mCheckHelper.isConnect()) {

                    break;
                }

                // 等待读取数据
                sleep(2);

                byte[] _data = mCheckHelper.readMsg(false);
                if (_data != null) {

                    ArrayList<byte[]> dataList = GetDataList(_data);

                    byte[] newdata = null;

                    for (int m = 0; m < dataList.size(); m++) {

                        newdata = dataList.get(m);

                        if (newdata != null) {
                            len = newdata.length;

                            if (newdata.length < 5) {
                                continue;
                            } else if (newdata.length - 2 <= 0) {
                                continue;
                            }

                            BluetoothThread.log(" 数据监听线程读取到数据", newdata);

                            byte[] crc = DevSendHelper.getAnthorCrt(newdata);
                            if (crc[3] == newdata[newdata.length - 1]
                                    && crc[2] == newdata[newdata.length - 2]) {
                                if (newdata[2] == 0x31) {
                                    BluetoothThread.log("读取到电量数据", newdata);

                                    sendMsg(DevSendHelper
                                            .getBatteryInfo());
                                    BluetoothThread.mBatteryStatus = (newdata[3] & 0xFF);
                                    BluetoothThread.mChargingStatus = (newdata[4] & 0xFF);
                                    sendBatteryStatus(BluetoothThread.mBatteryStatus);
                                } else if (newdata[2] == 0x23) {
                                    BluetoothThread.log("接收到设置晚上模式完毕", newdata);
                                    acknowledged = true;
                                }
                            }
                        }
                    }
                }

                if (acknowledged) {
                    break;
                }
            }

            if (acknowledged) {
                break;
            }
        }

        return acknowledged;
    }

    /**
     * 设置最大的气囊压力！
     */
    public void setMaxCuffPressure() {
        // Sends the maximum inflation parsed from MAX_CUFF_ARRAY at the index ShareInfoManager
        // stores, up to 5 times, waiting up to 500 ms (50 × 10 ms) after each send for
        // cmd_bianchengType_access to become 0x01. Called through FireProgrammingEvent on the main
        // thread, so it holds that thread for up to 2.5 s and reports nothing either way; once an
        // earlier 0x20 frame has set the flag, it stops after the first send.
        byte[] data = DevSendHelper.setMaxInfo(Integer.parseInt(MediComConstants.MAX_CUFF_ARRAY[ShareInfoManager
                .getMaxInflation(BluetoothService.this)]));
        boolean acknowledged = false;
        for (int i = 0; i < 5; i++) {

            sendMsg(data);

            for (int j = 50; j > 0; j--) {

                sleep(10);
                if (cmd_bianchengType_access == 0x01) {
                    acknowledged = true;
                    break;
                }
            }

            if (acknowledged) {
                break;
            }
        }
    }

    /**
     * Closes the link if open, sets m_isClose and waits 100 ms so run() and the programming loops
     * can see the flag before onStop, then drops the helper so connectHolterDevice builds a new
     * one; without a helper only the flag is set.
     */
    public void closeDev() {
        if (mCheckHelper != null) {
            if (mCheckHelper.isConnect()) {
                mCheckHelper.close();
            }

            m_isClose = true;
            sleep(100);
            mCheckHelper.onStop();
            mCheckHelper = null;
        }
        m_isClose = true;
    }

    /**
     * True while no measurement is running, following m_isStart.
     */
    public boolean isStart() {
        return m_isStart;
    }

    public boolean isHaveHeartBeat() {
        return isHaveHeartBeat;
    }

    /**
     * Static so code without the instance can update the shared connected state.
     */
    public static void setConnectedSuccess(boolean success) {
        connectedSuccess = success;
    }

    public static boolean isConnectedSuccess() {
        return connectedSuccess;
    }


    public boolean isProgramFunction() {
        return ProgramFunction;
    }

    /**
     * Static check on the shared helper, usable without binding to the service.
     */
    public static boolean isCheckHelperNullOrDisconnected() {
        return (mCheckHelper == null || !mCheckHelper.isConnect());
    }


    public static boolean isCloseCmdReceived() {
        return closeCmdReceived;
    }

    //////////////////////////////////////////////////////////////

    private void loseConnection() {
        // Stops the helper but keeps the reference; mCheckHelper must be non-null here.
        mCheckHelper.onStop();
        setConnectedSuccess(false);
    }

    /**
     * Delivered on the main thread, so setMaxCuffPressure's waits run there too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FireProgrammingEvent event) {
        setMaxCuffPressure();
    }

    /**
     * After the link is stopped, UpdateUIEvent lets subscribers refresh their connection display.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConnectionLostEvent event) {
        loseConnection();
        EventBus.getDefault().post(new UpdateUIEvent());
    }

    /**
     * Sends the device-ID request and the current user name straight from the main thread without
     * waiting; any replies reach the read thread's main loop, which has no branch for 0x11 or
     * 0x13.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserSwitchEvent event) {
        sendMsg(DevSendHelper.getDevIDInfo());
        sendMsg(DevSendHelper.setDevNameInfo(MediComPrefs.getPreferences().getCurrentUserName()));
    }

    /**
     * Sends the close-connection frame only; m_isClose and the helper are left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CloseHolterConnection event) {
        sendMsg(DevSendHelper.getCloseConnectInfo());
    }
}
