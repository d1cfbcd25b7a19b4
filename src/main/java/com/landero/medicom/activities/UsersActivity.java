/*
 * Shows the stored users in a list and reacts when one is picked. onCreate, after
 * NavigationActivity has built the drawer shell, calls init to bind the list and the add button,
 * then fills the list from the SQLite database through a new UsersAdapter; onStart fills it again.
 * When the adapter reports a selection, the drawer header is refreshed, the application's
 * logged-user hook runs, and a UserSwitchEvent is posted on the default EventBus only if
 * BluetoothService reports its check helper is neither null nor disconnected.
 */
package com.landero.medicom.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.landero.medicom.MediCom;
import com.landero.medicom.R;
import com.landero.medicom.activities.base.NavigationActivity;
import com.landero.medicom.adapters.UsersAdapter;
import com.landero.medicom.connect.BluetoothService;
import com.landero.medicom.data.managers.UserInfoManager;
import com.landero.medicom.data.model.UserInfoModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.events.UserSwitchEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class UsersActivity extends NavigationActivity implements UsersAdapter.OnUserChangedListener{

    ListView usersList;
    Button btnAdd;
    public final static int USER_EDIT_ACTIVITY_REQUEST_CODE = 1002;

    public void init(){
        // These lookups succeed because NavigationActivity.onCreate has already inflated this
        // screen's layout into the shell's content container before init is called.
        usersList = (ListView)findViewById(R.id.listUsers);
        btnAdd = (Button)findViewById(R.id.btnAddNewUser);

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with startActivity, so no result is delivered; edits show up through the
                // reload in onStart when this screen is visible again.
                Intent intent = new Intent(UsersActivity.this, UserEditActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying the edit request code refreshes the drawer's name and photo.
        if (resultCode == Activity.RESULT_OK && requestCode == USER_EDIT_ACTIVITY_REQUEST_CODE) {
            setUserNameInDrawer();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        if(usersList != null){
            refreshData();
        }else{
            Log.e("tag", "list null");
        }
    }

    @Override
    protected void onStart(){
        super.onStart();
        // onStart also follows onCreate, so a first launch queries the database twice.
        refreshData();
    }

    public void refreshData(){
        ArrayList<UserInfoModel> values = UserInfoManager.getAllUsers(DBOpenHelper.getSQLiteDatabase(this));
        // A fresh adapter is built on each reload instead of updating the old one's data.
        UsersAdapter adapter = new UsersAdapter(this, values);
        usersList.setAdapter(adapter);
    }

    @Override
    public void onUserSelected() {
        setUserNameInDrawer();
        MediCom.getApplication().setLoggedUserForCrashlytics();

        // The switch event goes out only while the Bluetooth check reports a connection.
        if (!BluetoothService.isCheckHelperNullOrDisconnected())
            EventBus.getDefault().post(new UserSwitchEvent());
    }

    @Override
    protected int getContentAreaLayoutId() {
        return R.layout.activity_user_presentation;
    }
}
