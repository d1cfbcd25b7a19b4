/*
 * Edits one user profile in a form and writes it to the SQLite database through UserInfoManager.
 * onCreate builds the gender spinner, and when a model came with the intent, it copies that
 * model's fields into the form. The birth-year button opens YearPickerDialog, which reports back
 * through onSetYear into the birthYear field. saveUser checks the name, copies the form into the
 * model, inserts or updates the row and then finishes the screen with RESULT_OK.
 */
package com.landero.medicom.activities;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.landero.medicom.R;
import com.landero.medicom.data.managers.UserInfoManager;
import com.landero.medicom.data.model.UserInfoModel;
import com.landero.medicom.data.sql.DBOpenHelper;
import com.landero.medicom.util.Common;
import com.landero.medicom.util.MediComPrefs;
import com.landero.medicom.util.YearPickerDialog;

import java.util.Date;

/**
 * Adds a user, or edits the one passed in the "data" extra. Empty height or weight is saved as -1,
 * which UserInfoManager treats as not given.
 */
public class UserEditActivity extends AppCompatActivity implements View.OnClickListener,
        YearPickerDialog.YearSetListener {

    private EditText etUserName, etFirstName, etLastName, etEmail, etPhone, etHeight, etWeight;
    private Button btnBirthYear, btnSave;
    private Spinner spGender;
    /**
     * The model being edited, or null when adding. When editing, saveUser writes the form back
     * into this same object.
     */
    private UserInfoModel user;
    /**
     * The year last chosen in the picker. It stays 0 for a new user until a year is picked.
     */
    private int birthYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        // Null when adding a new user.
        user = getIntent().getParcelableExtra("data");
        setTitle(user == null ? R.string.title_activity_user_add : R.string.title_activity_user_edit);

        etUserName = (EditText) findViewById(R.id.etUserName);
        etFirstName = (EditText) findViewById(R.id.etFirstName);
        etLastName = (EditText) findViewById(R.id.etLastName);
        etEmail = (EditText) findViewById(R.id.etUserEmail);
        etPhone = (EditText) findViewById(R.id.etUserPhone);
        etHeight = (EditText) findViewById(R.id.etUserHeight);
        etWeight = (EditText) findViewById(R.id.etUserWeight);
        btnBirthYear = (Button) findViewById(R.id.btnBirthYear);
        btnSave = (Button) findViewById(R.id.btnSaveUser);
        spGender = (Spinner) findViewById(R.id.spGender);

        // Spinner position equals the gender code: 0 unknown, 1 male, 2 female.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                new String[]{getString(R.string.user_gender_unknown),
                        Common.returnStringValueForGender(this, 1),
                        Common.returnStringValueForGender(this, 2)});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spGender.setAdapter(adapter);

        if (user != null) {
            etUserName.setText(user.getUserName());
            etFirstName.setText(user.getFirstName());
            etLastName.setText(user.getLastName());
            etEmail.setText(user.getUserEmail());
            etPhone.setText(user.getPhoneNumber());
            // A column never set reads back as 0, shown as an empty field.
            if (user.getUserHeight() > 0)
                etHeight.setText(String.valueOf(user.getUserHeight()));
            // A whole weight loses its ".0", so 72.0 is shown as "72", while 72.5 stays "72.5".
            double weight = user.getUserWeight();
            if (weight > 0)
                etWeight.setText(weight == (int) weight ? String.valueOf((int) weight) : String.valueOf(weight));
            // Any other code leaves the spinner at position 0, unknown.
            if (user.getUserGender() == 1 || user.getUserGender() == 2)
                spGender.setSelection(user.getUserGender());
            // userAge holds the birth year, not an age.
            birthYear = user.getUserAge();
        }
        // Also runs for a new user, so the button shows the not-set text when birthYear is 0.
        onSetYear(birthYear);

        btnBirthYear.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    public void onSetYear(int year) {

        // 0 is the picker's Remove and means unknown.
        birthYear = year;
        btnBirthYear.setText(year == 0 ? getString(R.string.user_birth_year_not_set) : String.valueOf(year));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnBirthYear:
                // The picker gets the current year as text, or an empty string when none is set.
                YearPickerDialog.showPicker(this, birthYear == 0 ? "" : String.valueOf(birthYear));
                break;
            case R.id.btnSaveUser:
                saveUser();
                break;
        }
    }

    private void saveUser() {

        SQLiteDatabase db = DBOpenHelper.getSQLiteDatabase(this);
        String userName = etUserName.getText().toString().trim();

        // A name made only of spaces is trimmed to empty and is refused here.
        if (userName.isEmpty()) {
            Toast.makeText(this, R.string.user_name_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        // When editing, the user's own row is skipped.
        if (UserInfoManager.isThereUserNameAlready(db, userName, user == null ? 0 : user.getId())) {
            Toast.makeText(this, R.string.user_name_taken, Toast.LENGTH_SHORT).show();
            return;
        }

        // Editing keeps the id, image, visitor flag and date of the passed model.
        UserInfoModel info = user;
        if (info == null) {
            info = new UserInfoModel();
            // Only a new model gets its date here. An edited model keeps the date it arrived with
            // through the parcel.
            info.setUserDate(new Date());
        }
        info.setUserName(userName);
        info.setFirstName(etFirstName.getText().toString().trim());
        info.setLastName(etLastName.getText().toString().trim());
        info.setUserEmail(etEmail.getText().toString().trim());
        info.setPhoneNumber(etPhone.getText().toString().trim());
        info.setUserAge(birthYear);
        // The spinner position is stored directly as the gender code, 0 to 2.
        info.setUserGender(spGender.getSelectedItemPosition());
        // A fractional height is cut toward zero, so 175.9 becomes 175. The -1 for an empty field
        // stays -1.
        info.setUserHeight((int) readNumber(etHeight));
        info.setUserWeight(readNumber(etWeight));

        if (user == null) {
            UserInfoManager.insert(info, db);
        } else {
            UserInfoManager.update(info, db);
            // The device is sent the current user's name, so keep it in step.
            if (info.getId() == MediComPrefs.getPreferences().getCurrentUserId())
                MediComPrefs.getPreferences().setCurrentUserName(userName);
        }

        // Set only on the path that wrote a row. Leaving by Back gives the caller the default
        // canceled result instead.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Returns -1 for an empty field or one that is not a number.
     */
    private double readNumber(EditText field) {

        // The text is trimmed first: " 72.5 " gives 72.5, while "" or "abc" gives -1. A typed
        // negative such as "-5" passes through unchanged.
        try {
            return Double.parseDouble(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
