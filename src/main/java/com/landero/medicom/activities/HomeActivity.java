/*
 * Runs the main measurement screen. It starts and binds the Bluetooth service and passes it two
 * Messengers, each backed by a handler in this class, so the service can drive the screen with the
 * message codes declared below. The buttons connect to the saved device, start or stop a
 * measurement, or open programming. Their choices read static status fields of BluetoothThread and
 * BluetoothService and call the bound service, so they depend on onServiceConnected having run. UI
 * refreshes also arrive as EventBus events, which are only received between onStart and onStop.
 */
package com.landero.medicom.activities;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.landero.medicom.R;
import com.landero.medicom.activities.base.NavigationActivity;
import com.landero.medicom.connect.BluetoothHelper;
import com.landero.medicom.connect.BluetoothService;
import com.landero.medicom.connect.BluetoothThread;
import com.landero.medicom.connect.HaloToast;
import com.landero.medicom.connect.ShareInfoManager;
import com.landero.medicom.data.managers.UserInfoManager;
import com.landero.medicom.data.model.MeasurementModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.events.FireProgrammingEvent;
import com.landero.medicom.events.ProgrammingResponseEvent;
import com.landero.medicom.events.UpdateUIEvent;
import com.landero.medicom.util.LocalNotificationUtil;
import com.landero.medicom.util.MediComPrefs;
import com.landero.medicom.util.SysExitUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("unused")
public class HomeActivity extends NavigationActivity {

    //MESSAGE CONSTANTS
    public static final int CONNECTED = 0;
    /**
     * Extra keys under which the two Messengers are put into the service Intent; the service must
     * read them under the same keys.
     */
    public static final String UI_MESSENGER_DATA = "UI_MESSENGER";
    public static final String CMD_MESSENGER_DATA = "CMD_MESSENGER";
    /**
     * Message codes carried in Message.what. The two handlers give some codes different meanings:
     * SHOW_WAIT_DIALOG shows a dialog in MessageHandler but dismisses it in DialogHandler.
     */
    public static final int START_MESSAGE = 1;
    public static final int STOP_MESSAGE = 2;
    public static final int SHOW_WAIT_CONNECTING_DIALOG = 3;
    public static final int SHOW_WAIT_DIALOG = 4;
    public static final int HIDE_WAIT_DIALOG = 5;
    public static final int SET_CONNECTION_AND_BATTERY_STATUS = 6;
    public static final int REFRESH_CUFF_PROGRESS = 7;
    public static final int REFRESH_MEASUREMENT_VALUES = 8;
    public static final int SET_CUFF_TEXT = 9;
    public static final int SHOW_ERROR_NON_ABLE_DIALOG = 10;
    public static final int SHOW_ERROR_START_DIALOG = 11;
    public static final int SHOW_MEASUREMENT_ERROR_DIALOG = 12;

    //PROGRAMMING RESULT
    private static final int PROGRAMMING_REQUEST_CODE = 1001;

    //TAG AND DEVICE REQUEST CODE
    private static final String TAG = "HomeActivity";
    /**
     * Request code for DeviceActivity. onActivityResult ignores it, so choosing a device has no
     * effect here until the next Connect tap reads the saved address.
     */
    private static final int DEVICE_REQUEST_CODE = 7;

    /**
     * Opened in onCreate and used by the programming button to look up the current user.
     */
    private SQLiteDatabase mainDatabase;
    private BluetoothHelper mBluetoothHelper;
    /**
     * Assigned in onServiceConnected and reset to null in onServiceDisconnected. The click
     * listeners and handlers call it directly, so they rely on the binding being live.
     */
    private BluetoothService myServiceBinder;

    //UI Elements
    ProgressBar proCuff;
    TextView txtSys;
    TextView txtDia;
    TextView txtHR;
    TextView txtCuffPressure;
    ImageView imgBeat;
    ImageView imgConnection;
    ImageView imgBattery;
    TextView txtConnectionStatus;
    TextView txtBatteryStatus;
    Button btnConnect;
    Button btnPro;
    Button btnStartMeasurement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both handlers are created on the main thread, so the no-argument Handler constructor
        // ties them to the main Looper. Their handleMessage bodies can therefore update views
        // directly.
        MessageHandler uiHandler = new MessageHandler();
        DialogHandler cmdHandler = new DialogHandler();

        mainDatabase = DBOpenHelper.getSQLiteDatabase(this);

        mBluetoothHelper = BluetoothHelper.getInstance(this);

        // PROGRESS BAR
        proCuff = (ProgressBar) findViewById(R.id.cuffProgress);

        // BUTTONS
        btnConnect = (Button) findViewById(R.id.btn_connect);
        btnStartMeasurement = (Button) findViewById(R.id.btn_start);
        btnPro = (Button) findViewById(R.id.btn_pro);

        //TEXTS
        txtSys = (TextView) findViewById(R.id.txt_sys);
        txtDia = (TextView) findViewById(R.id.txt_dia);
        txtHR = (TextView) findViewById(R.id.txt_hr);
        txtCuffPressure = (TextView) findViewById(R.id.txt_cuff);


        //IMAGE VIEW
        imgBeat = (ImageView) findViewById(R.id.img_beat);
        txtConnectionStatus = (TextView) findViewById(R.id.txt_connected);
        txtBatteryStatus = (TextView) findViewById(R.id.txt_battery_status);
        imgBattery = (ImageView) findViewById(R.id.imgBattery);
        imgConnection = (ImageView) findViewById(R.id.imgConnectivity);
        // SERVICE

        Intent intent = new Intent(this, BluetoothService.class);
        Messenger uiMessenger = new Messenger(uiHandler);
        intent.putExtra(UI_MESSENGER_DATA, uiMessenger);
        Messenger cmdMessenger = new Messenger(cmdHandler);
        intent.putExtra(CMD_MESSENGER_DATA, cmdMessenger);
        // The service is started as well as bound with the same Intent, so the Messenger extras
        // reach it either way.
        startService(intent);
        bindService(intent, myConnection, BIND_AUTO_CREATE);


        // Without an adapter, the exit dialog is shown, all three buttons are disabled and no
        // click listeners are attached.
        if (!mBluetoothHelper.doesBluetoothAdapterExists()) {
            showErrorMessage();
            btnConnect.setEnabled(false);
            btnStartMeasurement.setEnabled(false);
            btnPro.setEnabled(false);
        } else {
            // Asks the system to turn Bluetooth on if an adapter exists but is off.
            this.enableIfNeeded();


            if (btnConnect != null)
                btnConnect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String defaultDevice = MediComPrefs.getPreferences().getDefaultBluetoothAddress();

                        // With no saved device address, the tap goes to device selection instead
                        // of connecting.
                        if (TextUtils.isEmpty(defaultDevice)) {
                            openDeviceActivity();
                            Toast.makeText(HomeActivity.this, R.string.str_setdev, Toast.LENGTH_SHORT).show();
                        } else {
                            BluetoothHelper bluetoothHelper = BluetoothHelper.getInstance(HomeActivity.this);
                            if (bluetoothHelper.isEnabled()) {
                                // Disabled to block repeat taps while connecting. MessageHandler's
                                // HIDE_WAIT_DIALOG re-enables it, and so does setMainButtons while
                                // there is no connection.
                                btnConnect.setEnabled(false);
                                myServiceBinder.connectHolterDevice();
                            } else {
                                enableIfNeeded();
                            }
                        }
                    }
                });

            if (btnStartMeasurement != null)
                btnStartMeasurement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checks run in order: charging blocks everything, then isStart()
                        // false sends dstop, then a battery above 5 starts a measurement.
                        // Otherwise the message depends on the connection. Example: not charging,
                        // isStart() true, battery 5 → fails the >5 test → connected → low-battery
                        // dialog.
                        if (BluetoothThread.mChargingStatus != 0)
                            HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.str_wait_chongdian), null);
                        else if (!myServiceBinder.isStart()) {
                            myServiceBinder.dstop();
                        } else if (BluetoothThread.mBatteryStatus > 5) {
                            myServiceBinder.startMeasurement();
                        } else if (BluetoothService.isConnectedSuccess()) {
                            HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.str_low_dianliang), null);
                        } else {
                            HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.str_Is_Connecting), null);
                        }
                    }
                });

            if (btnPro != null)
                btnPro.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Programming requires, in order, a connection, a non-visitor current
                        // user, and program support reported by the service. Each failed check
                        // shows its own info dialog.
                        if (!BluetoothService.isConnectedSuccess()) {
                            HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.str_Is_Connecting), null);
                        } else if (UserInfoManager.getByID(MediComPrefs.getPreferences().getCurrentUserId(),
                                mainDatabase).isVisitor()
                                ) {
                            HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.str_guest_pro_info), null);
                        } else if (myServiceBinder.isProgramFunction()) {
                            setWorkTimeSet();
                        } else {
                            HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                                    getResources().getString(R.string.str_biancheng_nofunction), null);
                        }
                    }
                });
        }

        SysExitUtil.activityList.add(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.e(TAG, "onResume");
        // Refreshes the buttons on resume, because the connection may have changed while the
        // screen was stopped.
        setMainButtons();
        setUserNameInDrawer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNew intent");
    }

    private void setWorkTimeSet() {
        // ProgrammingActivity opens only when the device check passes and isStart() returns true.
        // Otherwise one of two info dialogs is shown.
        if (BluetoothService.isCheckHelperNullOrDisconnected()) {
            HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.str_dev_nonable), null);
        } else if (myServiceBinder.isStart()) {
            Intent proActivityIntent = new Intent(this, ProgrammingActivity.class);
            startActivityForResult(proActivityIntent, PROGRAMMING_REQUEST_CODE);
        } else {
            HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                    getResources().getString(R.string.str_biancheng_cannot), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from ProgrammingActivity posts FireProgrammingEvent. The Bluetooth
        // enable request (1002) and device selection (7) results fall through unused.
        if (resultCode == RESULT_OK && requestCode == PROGRAMMING_REQUEST_CODE) {
            EventBus.getDefault().post(new FireProgrammingEvent());
        }
    }

    public void enableIfNeeded() {
        if (mBluetoothHelper.doesBluetoothAdapterExists() && !mBluetoothHelper.isEnabled()) {
            Intent enableBTIntent = new Intent(
                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The result of this enable request is not handled. If Bluetooth is still off, the
            // Connect listener calls enableIfNeeded again on the next tap.
            startActivityForResult(enableBTIntent, 1002);
        }
    }

    /**
     * Shown only when there is no Bluetooth adapter. Its single button finishes the activity.
     */
    public void showErrorMessage() {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.bluetooth_error_dialog_title)
                .setMessage(R.string.bluetooth_error_dialog_text)
                .setPositiveButton(R.string.str_app_exit_warnning,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HomeActivity.this.finish();
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();


    }

    public void showWaitDialog() {
        String message = getString(R.string.please_wait);
        String title = "";
        // Uses the generic please-wait text with an empty title, unlike the connecting variant in
        // MessageHandler.
        showWaitDialog(title, message);
    }

    public ServiceConnection myConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName component, IBinder binder) {
            // Casting to LocalBinder works only for a binding within the same process. updateUI
            // then refreshes the screen, because connection state may have changed before the
            // binding completed.
            myServiceBinder = ((BluetoothService.LocalBinder) binder).getService();
            Log.d("ServiceConnection", "connected");
            updateUI();
        }


        @Override
        public void onServiceDisconnected(ComponentName component) {

            Log.d("ServiceConnection", "disconnected");
            myServiceBinder = null;
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy entered");
        // Bound in onCreate; the service keeps running, as it was also started.
        unbindService(myConnection);
    }


    private void openDeviceActivity() {
        Intent deviceActivityIntent = new Intent(this, DeviceActivity.class);
        startActivityForResult(deviceActivityIntent, DEVICE_REQUEST_CODE);
    }

    /**
     * Picks the bar scale from the value. It is called with half the cuff pressure, so pressure
     * 180 → 90 → max 100, while pressure 230 → 115 → max 120. ProgressBar clamps progress to its
     * max, so any value above 120 shows a full bar.
     */
    synchronized void refreshCuffProgress(int progress) {

        if (proCuff != null) {
            if (progress > 100) {
                proCuff.setMax(120);
                proCuff.setProgress(progress);
            } else {
                proCuff.setMax(100);
                proCuff.setProgress(progress);
            }

            proCuff.postInvalidate();
        }
    }

    public void updateUI() {
        setConnectionAndBatteryStatus();
        setMainButtons();
    }


    /**
     * With a connection, the battery icon is empty at 25 or below, half from 26 to 74 and full at
     * 75 or above. Charging then overrides both icons and the status text.
     */
    public void setConnectionAndBatteryStatus() {
        if (BluetoothService.isConnectedSuccess()) {
            txtBatteryStatus.setText(String.format(getString(R.string.percentage_placeholder), BluetoothThread.mBatteryStatus));
            txtConnectionStatus.setText(getResources().getString(R.string.str_connecton));
            imgConnection.setBackgroundResource(R.drawable.bluetooth_connected);
            if (BluetoothThread.mBatteryStatus <= 25) {
                imgBattery.setBackgroundResource(R.drawable.battery_empty);
            }
            if (BluetoothThread.mBatteryStatus > 25 && BluetoothThread.mBatteryStatus < 75) {
                imgBattery.setBackgroundResource(R.drawable.battery_half);
            }
            if (BluetoothThread.mBatteryStatus >= 75) {
                imgBattery.setBackgroundResource(R.drawable.battery_full);
            }
            if (BluetoothThread.mChargingStatus != 0) {
                txtConnectionStatus.setText(getString(R.string.str_wait_chongdian));
                imgConnection.setBackgroundResource(R.drawable.bluetooth_charging);
                imgBattery.setBackgroundResource(R.drawable.battery_charging);
            }
            // The low-battery notification fires once per drop into 1–15% while not charging, and
            // a persisted flag stops repeats. Leaving that range, including reaching 0, clears the
            // flag. Example: 12% notifies once; a rise to 16% clears the flag, so a later drop
            // notifies again.
            if (BluetoothThread.mBatteryStatus > 0 && BluetoothThread.mBatteryStatus <= 15) {
                if (!ShareInfoManager.isLowBatteryNotificationSent(this) && BluetoothThread.mChargingStatus == 0) {
                    LocalNotificationUtil.notifyUser(this);
                    ShareInfoManager.setLowBatteryNotificationSent(this, true);
                }
            } else {
                if (ShareInfoManager.isLowBatteryNotificationSent(this)) {
                    ShareInfoManager.setLowBatteryNotificationSent(this, false);
                }
            }
        } else {
            // Without a connection, the stored battery value is ignored and placeholders are
            // shown.
            txtBatteryStatus.setText("--%");
            txtConnectionStatus.setText(getString(R.string.str_connectoff));
            imgConnection.setBackgroundResource(R.drawable.bluetooth_disconnected);
            imgBattery.setBackgroundResource(R.drawable.battery_no);
        }
    }

    public void setMainButtons() {
        // Exactly one of Start and Connect is visible. Connect is re-enabled whenever there is no
        // connection, unless there is no adapter at all.
        if (BluetoothService.isConnectedSuccess()) {
            btnStartMeasurement.setVisibility(View.VISIBLE);
            btnConnect.setVisibility(View.GONE);
        } else {
            btnStartMeasurement.setVisibility(View.GONE);
            btnConnect.setVisibility(View.VISIBLE);
            btnConnect.setEnabled(mBluetoothHelper.doesBluetoothAdapterExists());
        }
    }

    /**
     * Receives messages through the command Messenger. Apart from CONNECTED, it mostly dismisses
     * the wait dialog rather than showing content.
     */
    class DialogHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case START_MESSAGE:
                    Log.e("HANDLER_4", START_MESSAGE + "");
                    dismissWaitDialog();
                    break;
                case STOP_MESSAGE:
                    Log.e("HANDLER_4", STOP_MESSAGE + "");
                    // Re-enables the start button, which MessageHandler disables on CONNECTED.
                    btnStartMeasurement.setEnabled(true);
                    dismissWaitDialog();
                    break;
                case SHOW_WAIT_CONNECTING_DIALOG:
                    Log.e("HANDLER_4", SHOW_WAIT_CONNECTING_DIALOG + "");
                    showWaitDialog();
                    break;
                case SHOW_WAIT_DIALOG:
                    Log.e("HANDLER_4", SHOW_WAIT_DIALOG + "");
                    dismissWaitDialog();
                    break;
                case CONNECTED:
                    Log.e("HANDLER_4", CONNECTED + "");
                    dismissWaitDialog();
                    // The label follows isStart(): true shows the start label and resets the cuff
                    // text to 0; false shows the stop label.
                    if (myServiceBinder.isStart()) {
                        btnStartMeasurement.setText(getResources().getString(R.string.str_dev_check_start));
                        txtCuffPressure.setText("0");
                    } else {
                        btnStartMeasurement.setText(getResources().getString(R.string.str_dev_check_stop));
                    }
                    break;
                case SHOW_ERROR_NON_ABLE_DIALOG:
                    Log.e("HANDLER_4", SHOW_ERROR_NON_ABLE_DIALOG + "");
                    // Here this code only refreshes the status area. MessageHandler shows a dialog
                    // for the same code.
                    setConnectionAndBatteryStatus();
                    break;
                case SHOW_MEASUREMENT_ERROR_DIALOG:
                    Log.e("HANDLER_4", SHOW_MEASUREMENT_ERROR_DIALOG + "");
                    // Shows a fixed alarm text, whereas MessageHandler shows the text carried in
                    // msg.obj for the same code.
                    HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                            getResources().getString(R.string.str_dev_xueya_alarm), null);
                    break;
            }
        }

    }

    /**
     * Receives messages through the UI Messenger and drives the buttons, cuff display, results and
     * dialogs.
     */
    public class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case CONNECTED:
                    Log.e(TAG, "case CONNECTED");
                    btnConnect.setVisibility(View.GONE);
                    // The start button is shown but stays disabled until DialogHandler receives
                    // STOP_MESSAGE.
                    btnStartMeasurement.setEnabled(false);
                    btnStartMeasurement.setVisibility(View.VISIBLE);
                    break;

                case START_MESSAGE:
                    btnStartMeasurement.setText(getResources().getString(R.string.str_dev_check_stop));
                    txtCuffPressure.setText("0");
                    break;

                case STOP_MESSAGE:
                    btnStartMeasurement.setText(getResources().getString(R.string.str_dev_check_start));
                    txtCuffPressure.setText("0");
                    break;

                case SHOW_WAIT_CONNECTING_DIALOG:
                    String message = getString(R.string.connecting_in_progress);
                    String title = "";
                    showWaitDialog(title, message);
                    break;

                case SHOW_WAIT_DIALOG:
                    showWaitDialog();
                    break;

                case HIDE_WAIT_DIALOG:
                    dismissWaitDialog();
                    // Re-enables Connect, which the Connect tap disabled.
                    btnConnect.setEnabled(true);
                    break;

                case REFRESH_CUFF_PROGRESS:
                    if (myServiceBinder.isHaveHeartBeat()) {
                        imgBeat.setImageResource(R.drawable.cuff_background_blink);
                    } else {
                        imgBeat.setImageResource(R.drawable.cuff_background);
                    }
                    // msg.obj must print as a decimal integer, or parseInt throws. The pressure is
                    // halved to fit the 100/120 scale of refreshCuffProgress.
                    if (msg.obj != null) {
                        txtCuffPressure.setText(String.valueOf(msg.obj));
                        int value = Integer.parseInt(String.valueOf(msg.obj));
                        refreshCuffProgress(value / 2);
                    }
                    break;

                case SET_CONNECTION_AND_BATTERY_STATUS:
                    setConnectionAndBatteryStatus();
                    break;

                case REFRESH_MEASUREMENT_VALUES:
                    // Clears the live cuff display before showing the finished result.
                    imgBeat.setImageResource(R.drawable.cuff_background);
                    txtCuffPressure.setText("0");
                    proCuff.setProgress(0);
                    // For this code, msg.obj must be a MeasurementModel.
                    MeasurementModel model = (MeasurementModel) msg.obj;
                    txtSys.setText(String.valueOf(model.getSys()));
                    txtDia.setText(String.valueOf(model.getDia()));
                    txtHR.setText(String.valueOf(model.getHeartRate()));
                    break;

                case SET_CUFF_TEXT:
                    txtCuffPressure.setText("0");
                    break;
                case SHOW_ERROR_NON_ABLE_DIALOG:
                    HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                            getResources().getString(R.string.str_dev_nonable),
                            null);
                    break;

                case SHOW_ERROR_START_DIALOG:
                    HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                            getResources().getString(R.string.str_dev_start_fail),
                            null);
                    break;

                case SHOW_MEASUREMENT_ERROR_DIALOG:
                    HaloToast.showInfoDialog(HomeActivity.this, getResources().getString(R.string.app_name),
                            String.valueOf(msg.obj),
                            null);
                    break;
            }
        }
    }

    /**
     * Delivered on the main thread, so updateUI can touch views whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateUIEvent event) {
        updateUI();
    }

    @Subscribe
    public void onProgrammingResponseEvent(ProgrammingResponseEvent programEvent) {
        Toast.makeText(this, programEvent.isSuccess()
                ? R.string.programming_success
                : R.string.programming_fail,
                Toast.LENGTH_LONG)
                .show();
    }

    @Override
    protected int getContentAreaLayoutId() {
        return R.layout.activity_home_content;
    }
}
