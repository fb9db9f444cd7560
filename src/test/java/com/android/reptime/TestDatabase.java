package com.android.reptime;

import com.android.reptime.db.SQLiteHandler;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * SQLiteHandler keeps its instance, and with it the database of the test that opened it first.
 * {@link #fresh} drops it, so a test (call it before) and the next one (call it after) get a
 * database of their own.
 */
public class TestDatabase {

    public static SQLiteHandler fresh() throws Exception {
        Field instance = SQLiteHandler.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        return SQLiteHandler.getInstance(RuntimeEnvironment.getApplication());
    }
}
