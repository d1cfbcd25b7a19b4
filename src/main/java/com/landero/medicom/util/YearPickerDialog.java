/*
 * Shows a dialog for picking a year, or clearing it, and reports the choice to the hosting
 * context. Callers go through showPicker, which builds the dialog with a Material alert theme
 * where available, seeds the picker from a string and shows it. OK reports the picked year, Remove
 * reports 0, and Cancel closes without a callback.
 */
package com.landero.medicom.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.landero.medicom.R;

import java.util.Calendar;

public class YearPickerDialog extends Dialog {

    private YearSetListener listener;
    private NumberPicker yearPicker = null;
    
    public interface YearSetListener {
        public void onSetYear(int year);
    }
    
    /**
     * Both constructors are private, so showPicker is the only way in, and setYearOnPicker
     * therefore runs after yearPicker has been found.
     */
    private YearPickerDialog(Context context) {
        super(context);
        
        callDatePicker(context);
    }

    private YearPickerDialog(Context context, int theme) {
        super(context, theme);
        
        callDatePicker(context);
    }

    private void callDatePicker(Context context){
        // The context must implement YearSetListener, or this cast throws ClassCastException.
        listener = (YearSetListener) context;
    	
    	setContentView(R.layout.year_picker);
    	setTitle(R.string.year_picker);
    	
        Button ok = (Button) findViewById(R.id.btn_ok);
        Button cancel = (Button) findViewById(R.id.btn_cancel);
        Button remove = (Button) findViewById(R.id.btn_remove);
        
        yearPicker = (NumberPicker) findViewById(R.id.yearPicker);

        yearPicker.setMinValue(1900);
        // The newest selectable year trails the current year by four: a current year Y gives a
        // range of 1900 to Y-4.
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR)-4);
        
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	listener.onSetYear(yearPicker.getValue());
            	YearPickerDialog.this.dismiss();
            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	YearPickerDialog.this.dismiss();
            }
        });
        
        remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Reports 0 rather than a picked year, a value outside the picker's 1900-based
            	// range.
            	listener.onSetYear(0);
            	YearPickerDialog.this.dismiss();
            }
        }); 
    }

    private void setYearOnPicker(String year) {
    	// An empty string seeds 1975; any other string must parse as an integer, or
    	// Integer.parseInt throws NumberFormatException.
    	if(year.equals("")){
    		yearPicker.setValue(1975);
    	} else {
    		yearPicker.setValue(Integer.parseInt(year));
    	}
    }


    
    public static void showPicker(Context context, String year){
    	YearPickerDialog dialog;
    	
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            dialog = new YearPickerDialog(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            dialog = new YearPickerDialog(context);
        }
    	
        dialog.setYearOnPicker(year);
        dialog.setTitle(R.string.year_picker);
        dialog.show();
    }
}
