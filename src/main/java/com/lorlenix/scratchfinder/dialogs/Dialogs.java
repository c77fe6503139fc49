/*
 * Shows a titled alert with one OK button. show returns at once, so any follow-up must go in the
 * listener rather than after the call.
 */
package com.lorlenix.scratchfinder.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class Dialogs {

    /**
     * The OK button calls the listener, which may be null.
     */
    public static void showAlertDialog(Context context, String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", listener)
                .show();
    }
}
