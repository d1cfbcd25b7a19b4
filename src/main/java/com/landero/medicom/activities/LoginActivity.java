/*
 * Shows a full-screen login screen where the user picks one of the users stored in the database
 * from a spinner. The chosen user's id and name are written to MediComPrefs on each selection, and
 * sign-in later reads that id back to load the user. The user list is reloaded in onResume, so
 * users added through UserEditActivity appear on return, and the previously current user is
 * preselected. Visitor users must accept the terms through TermsOfUsePopup once; its callback
 * termsOfUseAccept records the acceptance and opens HomeActivity.
 */
package com.landero.medicom.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.landero.medicom.R;
import com.landero.medicom.data.managers.UserInfoManager;
import com.landero.medicom.data.model.UserInfoModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.util.Common;
import com.landero.medicom.util.MediComPrefs;
import com.landero.medicom.util.TermsOfUsePopup;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A login screen that lets the user pick one of the stored users.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
        TermsOfUsePopup.TermsOfUseListener {

    private Button btnSignIn, btnAddUser;
    private Spinner mUserSpinner;
    /**
     * Filled in initValues in the same order as the spinner's names, so a spinner position is also
     * an index into this list.
     */
    private ArrayList<UserInfoModel> users;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        initLayout();
        initListener();
    }

    private void initLayout() {

        btnSignIn = (Button) findViewById(R.id.login_sign_in);
        btnAddUser = (Button) findViewById(R.id.login_add_user);
        mUserSpinner = (Spinner) findViewById(R.id.login_email);
        ImageView logo = (ImageView) findViewById(R.id.login_logo);
        Common.setLogoOnPage(logo, this);
    }

    private void initListener() {

        btnSignIn.setOnClickListener(this);
        btnAddUser.setOnClickListener(this);
        // Selection writes straight to the shared preferences, so the current user changes as soon
        // as the spinner changes, even without signing in.
        mUserSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // set current user to select it
                        MediComPrefs.getPreferences().setCurrentUserId(users.get(position).getId());
                        // Id and name come from the same list entry, so the two preferences always
                        // describe the same user.
                        MediComPrefs.getPreferences().setCurrentUserName(users.get(position).getUserName());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }

                });
    }

    private void initValues() {

        SQLiteDatabase mDatabase = DBOpenHelper.getSQLiteDatabase(this);
        // Runs on every resume, so the list is rebuilt from the database each time the screen
        // comes back.
        users = UserInfoManager.getAllUsers(mDatabase);
        /********** Take some data in Spinner Dropdown Elements **********/
        List<String> userNames = new ArrayList<>();
        int numUsers = users.size();
        // Stays 0 when no stored user matches the current id, so the first user is preselected;
        // with ids [3, 7, 9] and current id 7 the loop sets it to 1.
        int defaultPosition = 0;

        for (int idx = 0; idx < numUsers; idx ++) {

            UserInfoModel user = users.get(idx);
            userNames.add(user.getUserName());
            // If several users shared an id, the last match would win because the loop does not
            // stop early.
            if (user.getId() == MediComPrefs.getPreferences().getCurrentUserId()) {

                defaultPosition = idx;
            }
        }

        /********** Adapter sets spinner elements **********/
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, userNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mUserSpinner.setAdapter(adapter);
        // Preselecting here normally fires onItemSelected, which writes the same user back to the
        // preferences.
        mUserSpinner.setSelection(defaultPosition);

    }

    @Override
    protected void onResume() {

        super.onResume();
        // Loading in onResume rather than onCreate picks up users added in UserEditActivity, which
        // is started without finishing this screen.
        initValues();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.login_sign_in:

                UserInfoModel user = UserInfoManager.getByID(
                        MediComPrefs.getPreferences().getCurrentUserId(),
                        DBOpenHelper.getSQLiteDatabase(this));
                // Non-visitors pass straight through; a visitor passes only after the terms flag
                // has been set by termsOfUseAccept.
                if (!user.isVisitor() || MediComPrefs.getPreferences().isTermsOfUseCheckedForVisitor()) {

                    Answers.getInstance().logLogin(new LoginEvent());
                    startActivity(new Intent(v.getContext(), HomeActivity.class));
                    // Finishing removes the login screen, so Back from HomeActivity does not
                    // return here.
                    finish();
                }
                else {

                    // The popup is anchored to the login form; accepting it calls termsOfUseAccept
                    // below, declining leaves the user here.
                    TermsOfUsePopup.showPopup(this, findViewById(R.id.email_login_form));
                }
                break;
            case R.id.login_add_user:

                startActivity(new Intent(v.getContext(), UserEditActivity.class));
                break;
        }
    }

    @Override
    public void termsOfUseAccept() {

        MediComPrefs.getPreferences().setTermsOfUseCheckedForVisitor();
        Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
        // CLEAR_TOP removes any activities above an existing HomeActivity instance when one is
        // already in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
