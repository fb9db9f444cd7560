package com.android.reptime.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Simple user messages.
 */
public class AlertUtil {

    /** Shows a dialog with a title, a message and an OK button that closes it. */
    public static void showMessageDialog(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /** Shows the message as a long toast. */
    public static void showLongToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
