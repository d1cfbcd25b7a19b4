/*
 * Edits two schedule windows, awake (day) and asleep (night), each a start index, end index and
 * interval index, plus a maximum inflation setting, all stored through ShareInfoManager. onCreate
 * loads the stored values and reuses onIntervalSet with setOn false to fill the labels without
 * changing the active flags. Pressing a window button toggles it: an active window is switched off
 * and saved at once, an inactive one opens ProgrammingPickerDialog, whose callback onIntervalSet
 * saves the new indices and activates the window. Apply checks that both active windows do not
 * clash before saving the flags and maximum inflation and returning RESULT_OK; Cancel returns
 * RESULT_CANCELED but does not undo values already saved while editing.
 */
package com.landero.medicom.activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.landero.medicom.R;
import com.landero.medicom.connect.HaloToast;
import com.landero.medicom.connect.ShareInfoManager;
import com.landero.medicom.util.MediComConstants;
import com.landero.medicom.util.ProgrammingPickerDialog;

public class ProgrammingActivity extends AppCompatActivity implements View.OnClickListener,
		ProgrammingPickerDialog.OnIntervalSetListener {

	@SuppressWarnings("unused")
	private static final String TAG = "ProgrammingActivity";

	Button apply, cancel;
	Button setAwake, setAsleep;
	NumberPicker maxInflationPicker;
	/**
	 * Mirror the stored activated state of each window and decide both the button label and
	 * whether Apply runs the clash check.
	 */
	boolean dayFlag, nightFlag;
	/**
	 * Indices into MediComConstants.PROGRAMMING_TIME_ARRAY for start and end, and into
	 * PROGRAMMING_INTERVAL_ARRAY for the interval.
	 */
	int dayStart, nightStart, dayEnd, nightEnd, dayInt, nightInt;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_programming);
		setTitle(R.string.title_activity_programming);

		apply = (Button) findViewById(R.id.btn_save_setting);
		cancel = (Button) findViewById(R.id.btn_cancel_setting);
		setAwake = (Button) findViewById(R.id.btn_set_interval_awake);
		setAsleep = (Button) findViewById(R.id.btn_set_interval_asleep);
		maxInflationPicker = (NumberPicker) findViewById(R.id.max_inflation_picker);

		dayFlag = ShareInfoManager.isDayTimeModeActivated(this);
		nightFlag = ShareInfoManager.isNightTimeModeActivated(this);

		setButtonSet(setAwake, dayFlag);
		setButtonSet(setAsleep, nightFlag);

		setAwake.setOnClickListener(this);
		setAsleep.setOnClickListener(this);

		dayStart = ShareInfoManager.getDayModeStartTimeValue(this);
		dayEnd = ShareInfoManager.getDayModeEndValue(this);
		dayInt = ShareInfoManager.getDayModeIntervalValue(this);
		// Calling onIntervalSet with setOn false refills the labels and re-saves the loaded values
		// while leaving dayFlag as loaded.
		onIntervalSet(R.id.btn_set_interval_awake, dayStart, dayEnd, dayInt, false);

		nightStart = ShareInfoManager.getNightModeStartValue(this);
		nightEnd = ShareInfoManager.getNightModeEndValue(this);
		nightInt = ShareInfoManager.getNightModeIntervalValue(this);
		onIntervalSet(R.id.btn_set_interval_asleep, nightStart, nightEnd, nightInt, false);


		if (maxInflationPicker != null) {

			// Blocking descendant focus keeps the picker's text field from taking focus, so the
			// value changes only by scrolling.
			maxInflationPicker.setDescendantFocusability(
					NumberPicker.FOCUS_BLOCK_DESCENDANTS);

			maxInflationPicker.setMinValue(0);
			maxInflationPicker.setMaxValue(9);

			// Positions 0 to 9 are shown with the labels from MAX_CUFF_ARRAY, and the stored value
			// is the position, not the label.
			maxInflationPicker.setDisplayedValues(MediComConstants.MAX_CUFF_ARRAY);

			maxInflationPicker.setValue(ShareInfoManager.getMaxInflation(this));
		}

		apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only with both windows active is a clash possible; otherwise Apply saves without
				// checks.
				if (dayFlag && nightFlag) {

					// Day start at or after day end: night must lie between dayEnd and dayStart;
					// day 20 to 6 with night 8 to 18 passes since 8 >= 6, 18 <= 20 and 18 >= 8.
					if(dayStart >= dayEnd) {
						if (nightStart >= dayEnd && nightEnd <= dayStart && nightEnd >= nightStart) {

							// Catches identical windows the range test lets through, such as day
							// 10 to 10 and night 10 to 10, which pass every comparison above.
							if (dayStart != nightStart || dayEnd != nightEnd) {

								ShareInfoManager.setDayTimeModeActivated(ProgrammingActivity.this, dayFlag);
								ShareInfoManager.setNightTimeModeActivated(ProgrammingActivity.this, nightFlag);

								ShareInfoManager.setMaxInflation(ProgrammingActivity.this, maxInflationPicker.getValue());

								setResult(RESULT_OK);
								finish();
							} else {
								HaloToast.showInfoDialog(ProgrammingActivity.this, getResources().getString(R.string.app_name),
										getResources().getString(R.string.programming_error), null);
							}
						}
						else {
							HaloToast.showInfoDialog(ProgrammingActivity.this, getResources().getString(R.string.app_name),
									getResources().getString(R.string.programming_error), null);
						}
					}
					else if (nightStart >= dayEnd && (nightEnd >= nightStart || nightEnd <= dayStart)){
						ShareInfoManager.setDayTimeModeActivated(ProgrammingActivity.this, dayFlag);
						ShareInfoManager.setNightTimeModeActivated(ProgrammingActivity.this, nightFlag);

						ShareInfoManager.setMaxInflation(ProgrammingActivity.this, maxInflationPicker.getValue());

						setResult(RESULT_OK);
						finish();
					}
					else {

						HaloToast.showInfoDialog(ProgrammingActivity.this, getResources().getString(R.string.app_name),
								getResources().getString(R.string.programming_error), null);
					}
				}
				else {

					ShareInfoManager.setDayTimeModeActivated(ProgrammingActivity.this, dayFlag);
					ShareInfoManager.setNightTimeModeActivated(ProgrammingActivity.this, nightFlag);

					ShareInfoManager.setMaxInflation(ProgrammingActivity.this, maxInflationPicker.getValue());

					setResult(RESULT_OK);
					finish();
				}

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setResult(RESULT_CANCELED);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

		ProgrammingPickerDialog dialog;

		switch (v.getId()) {
			case R.id.btn_set_interval_awake: {

				// Switching off is saved immediately and is not undone by Cancel.
				if (dayFlag) {
					// unset vreme budjenja
					dayFlag = false;
					ShareInfoManager.setDayTimeModeActivated(ProgrammingActivity.this, dayFlag);
					setButtonSet(setAwake, dayFlag);
				} else {
					// The Material dialog theme only exists from Lollipop on, so older devices use
					// the dialog's default theme.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

						dialog = new ProgrammingPickerDialog(ProgrammingActivity.this,
								v.getId(), android.R.style.Theme_Material_Light_Dialog_Alert);
					} else {

						dialog = new ProgrammingPickerDialog(ProgrammingActivity.this, v.getId());
					}
					dialog.setTitle(getString(R.string.programming_dialog_picker_awake_title));
					dialog.show();
				}
				break;
			}

			case R.id.btn_set_interval_asleep: {

				if (nightFlag) {
					// unset vreme spavanja
					nightFlag = false;
					ShareInfoManager.setNightTimeModeActivated(ProgrammingActivity.this, nightFlag);
					setButtonSet(setAsleep, nightFlag);
				} else {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

						dialog = new ProgrammingPickerDialog(ProgrammingActivity.this,
								v.getId(), android.R.style.Theme_Material_Light_Dialog_Alert);
					} else {

						dialog = new ProgrammingPickerDialog(ProgrammingActivity.this, v.getId());
					}
					dialog.setTitle(getString(R.string.programming_dialog_picker_asleep_title));
					dialog.show();
				}
				break;
			}
		}
	}

	@Override
	public void onIntervalSet(int viewId, int startIndex, int endIndex, int interval, boolean setOn) {

		TextView tvStart = null;
		TextView tvEnd = null;
		TextView tvFreq = null;

		switch (viewId) {
			case R.id.btn_set_interval_awake: {

				tvStart = (TextView) findViewById(R.id.start_interval1);
				tvEnd = (TextView) findViewById(R.id.end_interval1);
				tvFreq = (TextView) findViewById(R.id.frequency_interval1);

				dayStart = startIndex;
				dayEnd = endIndex;
				dayInt = interval;
				ShareInfoManager.setDayModeStartTimeValue(ProgrammingActivity.this, dayStart);
				ShareInfoManager.setDayModeEndValue(ProgrammingActivity.this, dayEnd);
				ShareInfoManager.setDayModeIntervalValue(ProgrammingActivity.this, dayInt);

				if (setOn) {

					dayFlag = true;
					setButtonSet(setAwake, dayFlag);
					ShareInfoManager.setDayTimeModeActivated(ProgrammingActivity.this, dayFlag);
				}
				break;
			}

			case R.id.btn_set_interval_asleep: {

				tvStart = (TextView) findViewById(R.id.start_interval2);
				tvEnd = (TextView) findViewById(R.id.end_interval2);
				tvFreq = (TextView) findViewById(R.id.frequency_interval2);

				nightStart = startIndex;
				nightEnd = endIndex;
				nightInt = interval;
				ShareInfoManager.setNightModeStartValue(ProgrammingActivity.this, nightStart);
				ShareInfoManager.setNightModeEndValue(ProgrammingActivity.this, nightEnd);
				ShareInfoManager.setNightModeIntervalValue(ProgrammingActivity.this, nightInt);

				if (setOn) {

					nightFlag = true;
					setButtonSet(setAsleep, nightFlag);
					ShareInfoManager.setNightTimeModeActivated(ProgrammingActivity.this, nightFlag);
				}
				break;
			}
		}
		// The views stay null only for an unknown viewId, in which case nothing is shown, although
		// no values were saved either.
		if (tvStart != null) {
			tvStart.setText(MediComConstants.PROGRAMMING_TIME_ARRAY[startIndex]);
		}

		if (tvEnd != null) {
			tvEnd.setText(MediComConstants.PROGRAMMING_TIME_ARRAY[endIndex]);
		}

		if (tvFreq != null) {
			// The interval index selects the label shown before the minutes suffix.
			tvFreq.setText(MediComConstants.PROGRAMMING_INTERVAL_ARRAY[interval] + " min");
		}
	}

	/**
	 * The button shows the action its next press performs: an active window shows the unset label
	 * with the disabled-style background.
	 */
	public void setButtonSet(Button button, boolean set) {

		if (set) {
			button.setText(R.string.programming_btn_unset);
			button.setBackgroundResource(R.drawable.rounded_button_disabled_solid);
			button.setTextColor(ContextCompat.getColor(this, R.color.colorHeaderPrimary));
		} else {
			button.setText(R.string.programming_btn_set);
			button.setBackgroundResource(R.drawable.rounded_button_primary_solid);
			button.setTextColor(ContextCompat.getColor(this, R.color.colorTextWhite));

		}
	}
}
