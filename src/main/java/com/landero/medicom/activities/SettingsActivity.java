/*
 * Shows the device and alarm settings and stores them in the MediComPrefs singleton. The
 * surrounding screen comes from NavigationActivity, which receives this screen's content layout
 * through getContentAreaLayoutId. onCreate finds the widgets, fills them from the preferences,
 * then attaches the listeners. showLimits refills the two limit fields from the stored values,
 * both at start and after a save is refused.
 */
package com.landero.medicom.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.landero.medicom.R;
import com.landero.medicom.activities.base.NavigationActivity;
import com.landero.medicom.util.MediComPrefs;

/**
 * The two switches are saved as soon as they change. The alarm limits are saved with the button,
 * and only when both are numbers.
 */
public class SettingsActivity extends NavigationActivity {

    CheckBox cbScreenOn, cbAlarmOn;
    EditText etAlarmSys, etAlarmDia;
    Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This class never sets its own content view, so the widgets below can be found only after
        // super.onCreate has set up the screen from getContentAreaLayoutId.
        super.onCreate(savedInstanceState);

        // Final so the anonymous listeners below can capture it.
        final MediComPrefs prefs = MediComPrefs.getPreferences();

        cbScreenOn = (CheckBox) findViewById(R.id.cbScreenOn);
        cbAlarmOn = (CheckBox) findViewById(R.id.cbAlarmOn);
        etAlarmSys = (EditText) findViewById(R.id.etAlarmSys);
        etAlarmDia = (EditText) findViewById(R.id.etAlarmDia);
        btnSave = (Button) findViewById(R.id.btnSaveSettings);

        // Set before the listeners, so loading the values saves nothing.
        cbScreenOn.setChecked(prefs.isScreenSettingOn());
        cbAlarmOn.setChecked(prefs.isAlarmSettingOn());
        showLimits();

        // Each change writes through at once; there is no undo and no save step for the switches.
        cbScreenOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Applied to each screen by NavigationActivity.onStart.
                prefs.setScreenSettingOn(isChecked);
            }
        });
        cbAlarmOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.setAlarmSettingOn(isChecked);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sys, dia;
                try {
                    // Both fields are parsed before either is stored, so one bad field keeps both
                    // old limits: sys " 140 " with dia "abc" parses 140 and then fails, and
                    // nothing is written.
                    sys = Integer.parseInt(etAlarmSys.getText().toString().trim());
                    dia = Integer.parseInt(etAlarmDia.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // Empty or not a number: the stored limits stay and are shown again.
                    Toast.makeText(SettingsActivity.this, R.string.settings_limit_invalid, Toast.LENGTH_SHORT).show();
                    showLimits();
                    return;
                }
                // The values are stored as typed, with no range check and no comparison of sys
                // with dia.
                prefs.setAlarmSysValue(sys);
                prefs.setAlarmDiaValue(dia);
                Toast.makeText(SettingsActivity.this, R.string.settings_saved, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes each stored limit as decimal text, replacing whatever the user typed.
     */
    private void showLimits() {
        etAlarmSys.setText(String.valueOf(MediComPrefs.getPreferences().getAlarmSysValue()));
        etAlarmDia.setText(String.valueOf(MediComPrefs.getPreferences().getAlarmDiaValue()));
    }

    @Override
    protected int getContentAreaLayoutId() {
        // Must contain every id looked up in onCreate, or findViewById returns null and the setup
        // calls fail.
        return R.layout.activity_settings_content;
    }
}
