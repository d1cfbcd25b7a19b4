/*
 * Base class for the drawer screens. onCreate inflates a shared shell, inserts the subclass layout
 * named by getContentAreaLayoutId into its content container, sets the toolbar title from the
 * class name, wires the drawer toggle and binds the header views. Menu choices go through
 * startAnotherActivity, which opens the target and usually finishes the current screen, while
 * getMenuId keeps the matching item checked on resume. The header shows the current user read from
 * preferences and the database, and the class also manages one wait dialog, a double-back exit and
 * soft and hard exits.
 */
package com.landero.medicom.activities.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.landero.medicom.R;
import com.landero.medicom.activities.AboutActivity;
import com.landero.medicom.activities.DeviceActivity;
import com.landero.medicom.activities.HistoryActivity;
import com.landero.medicom.activities.HomeActivity;
import com.landero.medicom.activities.InfoActivity;
import com.landero.medicom.activities.SettingsActivity;
import com.landero.medicom.activities.TermsOfUseActivity;
import com.landero.medicom.activities.UsersActivity;
import com.landero.medicom.connect.BluetoothService;
import com.landero.medicom.data.managers.UserInfoManager;
import com.landero.medicom.data.model.UserInfoModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.events.CloseHolterConnection;
import com.landero.medicom.util.MediComPrefs;
import com.landero.medicom.util.SysExitUtil;

import org.greenrobot.eventbus.EventBus;

public abstract class NavigationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    protected static final String TAG = NavigationActivity.class.getSimpleName();
    DrawerLayout drawer;
    /**
     * Always this; kept as a field so anonymous classes such as the Glide target can use it as a
     * context.
     */
    Activity activity;
    NavigationView navigationView;
    TextView userText;
    ImageView userImage;
    /**
     * Set by a back press and cleared by a Runnable 1000 ms later; a second press inside that
     * window leaves the app.
     */
    private boolean doubleBackToExitPressedOnce;
    /**
     * Null whenever no dialog exists: showWaitDialog creates it and dismissWaitDialog clears it.
     */
    private ProgressDialog mProgressDlg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        // Must follow setContentView, since it looks up content_container in the shell; after it,
        // subclass views can be found, so subclasses call super.onCreate before binding their own.
        setContentInside();

        activity = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        // The title is chosen by class simple name, falling back to the app name.
        setTitle(getActivityTitle());

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the toolbar icon to the drawer; each open or close calls
        // invalidateOptionsMenu so the options menu is rebuilt.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }
        };
        drawer.addDrawerListener(toggle);
        // Aligns the toolbar icon with the drawer's current open or closed state.
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colours.
        navigationView.setItemIconTintList(null);

        userText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.navText);
        userImage = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.imgUserShow);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Checked on every start, so a change made in settings takes effect when a screen is shown
        // again.
        if (MediComPrefs.getPreferences().isScreenSettingOn())
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else  getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Checks this screen's entry in the drawer on every resume, using the class-to-id mapping
        // in getMenuId.
        navigationView.setCheckedItem(getMenuId());

    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // onPostCreate runs after the subclass onCreate and onStart, so the header is filled once
        // all views are bound.
        setUserNameInDrawer();
    }

    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Each back press toggles the drawer, closing it if open and opening it otherwise, before
        // the exit check runs.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        else {
            drawer.openDrawer(GravityCompat.START);
        }
        // Example: a press at 0 ms opens the drawer and sets the flag; a press at 600 ms closes it
        // and goes to the home screen; the flag clears at 1000 ms.
        if (doubleBackToExitPressedOnce) {
            softExitFromApp();

            return;
        }

        this.doubleBackToExitPressedOnce = true;
        // The Handler is bound to the calling thread's looper, so the reset runs on the UI thread.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 1000);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.nav_info:
                startAnotherActivity(InfoActivity.class, R.id.nav_info);
                break;

            case R.id.nav_users:
                startAnotherActivity(UsersActivity.class, R.id.nav_users);
                break;

            case R.id.nav_devices:
                startAnotherActivity(DeviceActivity.class, R.id.nav_devices);
                break;

            case R.id.nav_history:
                startAnotherActivity(HistoryActivity.class, R.id.nav_history);
                break;

            case R.id.nav_settings:
                // This screen is recorded in SysExitUtil.activityList before Settings opens, and
                // startAnotherActivity keeps it running for that target.
                SysExitUtil.activityList.add(activity);
                startAnotherActivity(SettingsActivity.class, R.id.nav_settings);
                break;

            case R.id.nav_measure:
                startAnotherActivity(HomeActivity.class, R.id.nav_measure);
                break;

            case R.id.nav_terms:
                startAnotherActivity(TermsOfUseActivity.class, R.id.nav_terms);
                break;

            case R.id.nav_about:
                startAnotherActivity(AboutActivity.class, R.id.nav_about);
                break;
             // Closes the drawer and sends the user to the home screen; no activity is finished.
             case R.id.nav_exit:
                 drawer.closeDrawer(GravityCompat.START);
                 softExitFromApp();
                 break;
        }

        // Reached after every case, unknown ids included; returning true marks the item as
        // selected.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }
    private void setContentInside() {
        ViewGroup vg = (ViewGroup) findViewById(R.id.content_container);
        // Inflating with the container as root attaches the subclass layout inside it.
        View.inflate(this, getContentAreaLayoutId(), vg);
    }
    /**
     * Called from onCreate, so the value must not depend on state the subclass sets up in its own
     * onCreate.
     */
    protected abstract int getContentAreaLayoutId();
    protected void startAnotherActivity(Class<?> activityClass, @IdRes int menuId) {
        // Classes are compared by simple name; choosing the current screen does nothing.
        if (activityClass.getSimpleName().equals(this.getClass().getSimpleName()))
            return;

        // HomeActivity is never started here: choosing Measure only finishes the current screen,
        // uncovering whatever activity lies beneath it.
        if (!activityClass.getSimpleName().equals(HomeActivity.class.getSimpleName())) {
            Intent nextActivity = new Intent(this, activityClass);
            // The chosen menu id is passed to the new screen under the key "menu_id".
            nextActivity.putExtra("menu_id", menuId);
            startActivity(nextActivity);
        }
        // The current screen is finished unless it is Home or the target is Settings. From Users,
        // picking History starts History and finishes Users; from Home, Home stays beneath; from
        // Users, picking Settings keeps Users running.
        if (!getClass().getSimpleName().equals(HomeActivity.class.getSimpleName()) &&
                !activityClass.getSimpleName().equals(SettingsActivity.class.getSimpleName())) {
            finish();
        }
    }
    /**
     * Maps the running class's simple name to its drawer item; any unlisted class falls back to
     * nav_measure.
     */
    private @IdRes int getMenuId(){

        if(getClass().getSimpleName().equals(HomeActivity.class.getSimpleName()))
            return R.id.nav_measure;
        if(getClass().getSimpleName().equals(UsersActivity.class.getSimpleName()))
            return R.id.nav_users;
        if(getClass().getSimpleName().equals(DeviceActivity.class.getSimpleName()))
            return R.id.nav_devices;
        if(getClass().getSimpleName().equals(HistoryActivity.class.getSimpleName()))
            return R.id.nav_history;
        if(getClass().getSimpleName().equals(SettingsActivity.class.getSimpleName()))
            return R.id.nav_settings;
        if(getClass().getSimpleName().equals(InfoActivity.class.getSimpleName()))
            return R.id.nav_info;
        if(getClass().getSimpleName().equals(TermsOfUseActivity.class.getSimpleName()))
            return R.id.nav_terms;
        if(getClass().getSimpleName().equals(AboutActivity.class.getSimpleName()))
            return R.id.nav_about;

        return R.id.nav_measure;
    }

    /**
     * Same name matching as getMenuId, but returns a title string resource, with app_name as the
     * fallback.
     */
    private int getActivityTitle(){
        if(getClass().getSimpleName().equals(HomeActivity.class.getSimpleName()))
            return R.string.app_name;
        if(getClass().getSimpleName().equals(UsersActivity.class.getSimpleName()))
            return R.string.title_activity_users;
        if(getClass().getSimpleName().equals(DeviceActivity.class.getSimpleName()))
            return R.string.title_activity_devices;
        if(getClass().getSimpleName().equals(HistoryActivity.class.getSimpleName()))
            return R.string.title_activity_history;
        if(getClass().getSimpleName().equals(SettingsActivity.class.getSimpleName()))
            return R.string.title_activity_settings;
        if(getClass().getSimpleName().equals(InfoActivity.class.getSimpleName()))
            return R.string.title_activity_info;
        if(getClass().getSimpleName().equals(TermsOfUseActivity.class.getSimpleName()))
            return R.string.terms;
        if(getClass().getSimpleName().equals(AboutActivity.class.getSimpleName()))
            return R.string.about;

        return R.string.app_name;
    }
    public void setUserNameInDrawer(){
        // Reads the current user id from preferences and loads that row; if no user is found, the
        // header is left as it was.
        UserInfoModel user = UserInfoManager.getByID(MediComPrefs.getPreferences().getCurrentUserId(), DBOpenHelper.getSQLiteDatabase(this));
        if(user != null) {
            // Resetting to the default icon first stops a visitor or a user without a photo from
            // keeping the previous user's picture, and it shows while Glide loads.
            userImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_person_white_48dp));
            if(user.isVisitor())
                userText.setText(getString(R.string.visitor_name));
            else{
                userText.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
                if(user.getUserImage() != null){
                    // Glide loads the image as a bitmap, centre-cropped and cached on disk;
                    // setResource turns it into a circular drawable before it is shown.
                    Glide.with(activity).load(user.getUserImage()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(userImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                            drawable.setCircular(true);
                            userImage.setImageDrawable(drawable);
                        }
                    });
                }
            }
        }
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    public void showWaitDialog(String title, String msg) {
        // Only one dialog at a time: while one exists, later calls are ignored and their title and
        // message are not applied. A null or empty title or message is not set.
        if (mProgressDlg == null) {
            mProgressDlg = new ProgressDialog(this);
            mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (!TextUtils.isEmpty(title))
                mProgressDlg.setTitle(title);
            if (!TextUtils.isEmpty(msg))
                mProgressDlg.setMessage(msg);
            mProgressDlg.setIndeterminate(true);
            // Not cancelable, so the dialog stays until dismissWaitDialog is called.
            mProgressDlg.setCancelable(false);
            mProgressDlg.show();
        }
    }

    public void dismissWaitDialog() {
        if (mProgressDlg != null) {
            if (mProgressDlg.isShowing()) {
                mProgressDlg.dismiss();
            }
            // Resetting to null lets the next showWaitDialog build a new dialog.
            mProgressDlg = null;
        }
    }

    public boolean isWaitDialogVisible(){
        return mProgressDlg != null && mProgressDlg.isShowing();
    }

    /**
     * Launches the device home screen; this and the other activities stay alive in the background.
     */
    public void softExitFromApp(){
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
    }

    /**
     * Unlike softExitFromApp, this finishes the current screen and then calls SysExitUtil.exit;
     * the close event is posted only while the Bluetooth check reports a connection.
     */
    public void hardExitFromApp(){
        // The device is told to close its side of the link before the app goes.
        if (!BluetoothService.isCheckHelperNullOrDisconnected())
            EventBus.getDefault().post(new CloseHolterConnection());
        finish();
        SysExitUtil.exit();
    }

}
