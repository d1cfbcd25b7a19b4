/*
 * Shows a dialog with three number pickers for a start slot, an end slot and an interval for one
 * of two schedules, and reports the chosen indices to the hosting context. Both constructors go
 * through callProgrammingPickerDialog, which inflates the layout, picks the day or night schedule
 * from the dayMode id, seeds the pickers from ShareInfoManager and wires the buttons. OK hands the
 * raw picker indices to the context's OnIntervalSetListener and closes; Cancel closes without a
 * callback.
 */
package com.landero.medicom.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.landero.medicom.R;
import com.landero.medicom.connect.ShareInfoManager;

public class ProgrammingPickerDialog extends Dialog {
	private final static String TAG = "ProgrammingPickerDialog";
	private int dayMode = 0;
	private boolean isDayMode = false;
	
	private NumberPicker startPicker;
	private NumberPicker endPicker;
	private NumberPicker intervalPicker;
	
	private OnIntervalSetListener callback;
	
	public interface OnIntervalSetListener {
		/**
		 * Method called from the dialog when the interval is confirmed
		 * 
		 * @param dayMode
		 * @param startTime
		 * @param endTime
		 * @param interval
		 * @param confirmed
		 */
		public void onIntervalSet(int dayMode, int startTime, int endTime, int interval, boolean confirmed);
    }
	
	public ProgrammingPickerDialog(Context context, int dayMode){
	    super(context);
	    callProgrammingPickerDialog(context, dayMode);
    }
 
    public ProgrammingPickerDialog(Context context, int dayMode, int theme){
        super(context, theme);
        callProgrammingPickerDialog(context, dayMode);
    }
 
    /**
     * Runs once from each constructor; setContentView comes first because every findViewById below
     * searches the inflated layout.
     */
    private void callProgrammingPickerDialog(Context context, int dayMode){
        
    	setContentView(R.layout.programming_picker_dialog);
    	
    	// The hosting context must implement OnIntervalSetListener, or this cast throws
    	// ClassCastException.
    	callback = (OnIntervalSetListener) context;
    	
    	// The raw id is kept so the OK callback hands the caller back the same value it passed in.
    	this.dayMode = dayMode;
    	
    	// Only the awake button's id selects the day schedule; every other value, including 0,
    	// loads the night schedule's stored values.
    	if(dayMode == R.id.btn_set_interval_awake){
    		isDayMode = true;
    	} else {
    		isDayMode = false;
    	}
    	
    	final Button cancel = (Button) findViewById(R.id.picker_dialog_cancel);
    	final Button ok = (Button) findViewById(R.id.picker_dialog_ok);
    	
    	
    	startPicker = (NumberPicker) findViewById(R.id.awake_start_picker);
    	endPicker = (NumberPicker) findViewById(R.id.awake_end_picker);
    	intervalPicker = (NumberPicker) findViewById(R.id.awake_interval_picker);
    	
    	int startTargetValue;
    	int endTargetValue;
    	int intervalTargetValue;
    	
    	if(isDayMode){
    		startTargetValue = ShareInfoManager.getDayModeStartTimeValue(context);
    		endTargetValue = ShareInfoManager.getDayModeEndValue(context);
    		intervalTargetValue = ShareInfoManager.getDayModeIntervalValue(context);
    	} else {
    		startTargetValue = ShareInfoManager.getNightModeStartValue(context);
    		endTargetValue = ShareInfoManager.getNightModeEndValue(context);
    		intervalTargetValue = ShareInfoManager.getNightModeIntervalValue(context);
    	}
    	
    	if (startPicker != null && endPicker != null && intervalPicker != null){
    		// The range is set before setValue so the stored index is read against 0..47; 48 slots
    		// need PROGRAMMING_TIME_ARRAY to hold at least 48 labels.
    		startPicker.setMinValue(0);
        	startPicker.setMaxValue(47);
        	startPicker.setDisplayedValues(MediComConstants.PROGRAMMING_TIME_ARRAY);
        	startPicker.setValue(startTargetValue);
    		
    		// Six interval choices at indices 0..5; getIntervalOffset maps these same indices to
    		// counts.
    		intervalPicker.setMinValue(0);
        	intervalPicker.setMaxValue(5);
        	intervalPicker.setDisplayedValues(MediComConstants.PROGRAMMING_INTERVAL_ARRAY);
        	intervalPicker.setValue(intervalTargetValue);
    		
    		endPicker.setMinValue(0);
    		endPicker.setMaxValue(47);
    		endPicker.setDisplayedValues(MediComConstants.PROGRAMMING_TIME_ARRAY);
    		endPicker.setValue(endTargetValue);
    		
    		startPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		        @Override
		        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		        }
		    });
    		
    		endPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		        @Override
		        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		        }
		    });
    		
    		intervalPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		        @Override
		        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		        }
		    });
    	}
    	
    	cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    	
    	ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends picker indices, not decoded times or intervals, and always marks the
				// result confirmed; Cancel never reaches the listener.
				callback.onIntervalSet(ProgrammingPickerDialog.this.dayMode, startPicker.getValue(), endPicker.getValue(), intervalPicker.getValue(), true);
				dismiss();
			}
		});
    	
    }
    
    /**
     * Turns the interval picker's index into a count: indices 0 to 3 give 1 to 4, index 4 gives 6
     * and index 5 gives 8, so a picker at 4 returns 6; any other index falls back to 1.
     */
    private int getIntervalOffset(){
    	int interval = 0;
    	
    	switch (intervalPicker.getValue()) {
		case 0:
			interval = 1;
			break;
		case 1:
			interval = 2;
			break;
		case 2:
			interval = 3;
			break;
		case 3:
			interval = 4;
			break;
		case 4:
			interval = 6;
			break;
		case 5:
			interval = 8;
			break;
		default:
			interval = 1;
			break;
		}
    	
    	return interval;
    }
}
