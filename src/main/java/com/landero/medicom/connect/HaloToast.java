/*
 * Shows modal AlertDialogs with a title, a message and one to three buttons, whose labels come
 * from string resources or the caller. Each dialog is built and shown at once, and each listener
 * runs when its button is clicked.
 */
package com.landero.medicom.connect;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.landero.medicom.R;

public class HaloToast {
    /**
     * Single OK button labelled from R.string.str_dialog_ok; delegates to showInfoDialogE.
     */
    public static void showInfoDialog(final Context context, String title, String msg,DialogInterface.OnClickListener listener) {
        showInfoDialogE(context, title, msg, listener, context.getResources().getString(R.string.str_dialog_ok));
    }

    public static void showInfoDialogE(final Context context, String title, String msg,
                                       DialogInterface.OnClickListener listener, String okLable) {

        // The listener may be null; the button still dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(okLable, listener).show();
    }
    public static void showInfoDialog(final Context context, String title, String msg,DialogInterface.OnClickListener listener
                    ,DialogInterface.OnClickListener negativeListener
                    ) {
        // Two-button form: OK plus a label from R.string.str_dialog_cancel.
        showInfoDialogE(context, title, msg, listener,negativeListener, context.getResources().getString(R.string.str_dialog_ok),context.getResources().getString(R.string.str_dialog_cancel));
    }

    public static void showInfoDialogE(final Context context, String title, String msg,
                                       DialogInterface.OnClickListener listener,DialogInterface.OnClickListener negativeListener, String okLable,String negativeLabel) {

        // The second button goes in the neutral slot, not the negative one.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(okLable, listener).setNeutralButton(negativeLabel,negativeListener).show();
    }
    public static void showInfoDialog(final Context context, String title, String msg,DialogInterface.OnClickListener listener
            ,DialogInterface.OnClickListener delListener,DialogInterface.OnClickListener negativeListener
    ) {

        // Three buttons: download as positive, delete as neutral and cancel as negative, each with
        // its own listener. Labels always come from resources.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(context.getResources().getString(R.string.str_dialog_download), listener)
                .setNeutralButton(context.getResources().getString(R.string.str_dialog_delete), delListener)
                .setNegativeButton(context.getResources().getString(R.string.str_dialog_cancel),negativeListener).show();
    }
}
