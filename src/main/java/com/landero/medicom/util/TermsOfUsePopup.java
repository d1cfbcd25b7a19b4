/*
 * Shows a centered terms-of-use popup whose continue button stays disabled until the checkbox is
 * ticked. showPopup inflates the layout and builds the popup, and the constructor wires the
 * buttons. Continue notifies the context's TermsOfUseListener and closes, while Cancel only
 * closes.
 */
package com.landero.medicom.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupWindow;

import com.landero.medicom.R;

public class TermsOfUsePopup extends PopupWindow{
	private Button termsAccept;
	private Button cancel;
	private CheckBox termsCheck;
	
	private TermsOfUseListener callback;
	
	public static interface TermsOfUseListener {
		/**
		 * Method called from popup on accept
		 */
		public void termsOfUseAccept();
    }

    public TermsOfUsePopup(Context context, View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        // The context passed in must implement TermsOfUseListener, or this cast throws
        // ClassCastException.
        callback = (TermsOfUseListener) context;
        
        setTouchable(true);
        setFocusable(true);

        termsAccept = (Button) contentView.findViewById(R.id.btnCOntinue);
        
        termsAccept.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				callback.termsOfUseAccept();
				dismiss();
			}
		});
        
        // Starts disabled so the listener can fire only after the checkbox is ticked; unticking
        // disables it again.
        termsAccept.setEnabled(false);
        
        termsCheck = (CheckBox) contentView.findViewById(R.id.cbTerms);
        termsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					termsAccept.setEnabled(true);
				} else {
					termsAccept.setEnabled(false);
				}
			}
		});
        
        cancel = (Button) contentView.findViewById(R.id.btnCancel);
        
        cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
    }
    
	public static void showPopup(Context context, View anchor) {
        LayoutInflater layoutInflater = 
                (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent view; the popup itself supplies the WRAP_CONTENT size.
        View popupView = layoutInflater.inflate(R.layout.terms_of_use_pop_up, null);
       
        final TermsOfUsePopup termsPopup = new TermsOfUsePopup(context, popupView);
        // The anchor only supplies the window to attach to; Gravity.CENTER with zero offsets
        // places the popup in the middle of that window.
        termsPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }
}
