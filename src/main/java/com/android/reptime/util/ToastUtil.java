package com.android.reptime.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcut.
 */
public class ToastUtil {

    /** Shows the message for the given Toast duration (LENGTH_SHORT or LENGTH_LONG). */
    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
