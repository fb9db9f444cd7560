package com.android.reptime.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.reptime.R;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Screen navigation, stored preferences and small device helpers shared by the activities.
 */
public class ActivityUtil {
    /** Preference holding the RepGroupDefaultsArray JSON (one entry per company database). */
    private static final String PREF_REP_GROUP_DEFAULTS = "prefRepGroupDefaults";
    private static final String PREF_ADD_NEW_ITEM_MODE = "pref_add_new_item_mode";
    /** Options row that holds the company name (matched ignoring case, as OrderHtmlCopy does). */
    private static final String OPTION_COMPANY_NAME = "companyname";
    private static final String CATALOG_IMAGES_DIR = "MktTime_Images";

    /**
     * Opens the screen for result, so the new screen can read getCallingActivity().
     */
    public static void showScreen(Activity activity, Class<?> screen) {
        showScreen(activity, screen, null);
    }

    /**
     * Opens the screen for result with the given extras (may be null).
     */
    public static void showScreen(Activity activity, Class<?> screen, Bundle extras) {
        Intent intent = new Intent(activity, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, 0);
    }

    /** Stores a text value in the default shared preferences. */
    public static void savePreference(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    private static String getPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /** The saved main-office sync address, or "". */
    public static String getSyncIP(Context context) {
        return getPreference(context, context.getString(R.string.preference_sync_ip_key));
    }

    /** The saved MktTime rep group ID, or "". */
    public static String getRepGroupID(Context context) {
        return getPreference(context, context.getString(R.string.preference_sync_rep_group_id_key));
    }

    /** The saved MktTime password as typed, or "". */
    public static String getRepGroupPassword(Context context) {
        return getPreference(context, context.getString(R.string.preference_sync_rep_group_password_key));
    }

    /** The MD5 hash of the password as lower-case hex, the form the MktTime server checks. */
    public static String encryptPassword(String password) throws NoSuchAlgorithmException {
        byte[] hash = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : hash) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /** True for a MktTime (MySQL) host, i.e. an address containing mkttime.com. */
    public static boolean isMktTimeIP(String ip) {
        return ip.toLowerCase().contains("mkttime.com");
    }

    /** The company name from the synced Options table, or "" when there is none. */
    public static String getCompanyName(Context context) {
        SQLiteHandler db = SQLiteHandler.getInstance(context);
        Cursor cursor = db.query("Options", new String[]{"value"}, "LOWER(name)=?", new String[]{OPTION_COMPANY_NAME});
        String name = null;
        if (cursor != null && cursor.getCount() > 0) {
            name = cursor.getString(0);
        }
        db.closeCursor(cursor);
        return StringUtil.nullToString(name);
    }

    /** The stored RepGroupDefaultsArray JSON, or "" when none is stored. */
    public static String getStoredDefaults(Context context) {
        return getPreference(context, PREF_REP_GROUP_DEFAULTS);
    }

    public static void saveRepGroupDefaultsArray(Context context, String json) {
        savePreference(context, PREF_REP_GROUP_DEFAULTS, json);
    }

    public static void clearDefaults(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(PREF_REP_GROUP_DEFAULTS).apply();
    }

    /** The show-mode setting (orders written at a trade show). */
    public static boolean isShowMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.preference_is_show_mode_key), false);
    }

    /** True when a scanned item should be merged into its existing line instead of a new line. */
    public static boolean getAddNewItemModePreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREF_ADD_NEW_ITEM_MODE, false);
    }

    /** Hides the soft keyboard from the activity's window. */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True for an Enter key press (the down event only) or a done/go/search/send editor action.
     * The event may be null (soft keyboard actions).
     */
    public static boolean isEnterKeyPressed(KeyEvent event, int actionId) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            return event.getAction() == KeyEvent.ACTION_DOWN;
        }
        return actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_SEND;
    }

    /** Blocking HTTP GET; the response body, or "" on any failure. */
    public static String GET(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return IOUtils.toString(in, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            RTLogger.e("ActivityUtil", "GET failed for " + url, e);
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The directory for a manufacturer's downloaded catalog pictures (not created here), or null
     * when the app's external files directory is unavailable.
     */
    public static File getCatalogImagesDir(String manufacturerID, Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            return null;
        }
        return new File(new File(base, CATALOG_IMAGES_DIR), manufacturerID);
    }

    /** True when a hardware keyboard (e.g. a Bluetooth scanner) is attached and active. */
    public static boolean isBluetoothKeyboardConnected(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.keyboard != Configuration.KEYBOARD_NOKEYS
                && config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO;
    }

    public static void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /** True for large and extra-large screens. */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int convertDIPtoPX(Context context, int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }
}
