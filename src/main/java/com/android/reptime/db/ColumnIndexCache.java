package com.android.reptime.db;

import android.database.Cursor;

import java.util.HashMap;

/**
 * Remembers Cursor.getColumnIndex results by column name, so loops over a cursor look each
 * column up only once. One cache serves cursors of one query shape.
 */
public class ColumnIndexCache {
    private final HashMap<String, Integer> indexes = new HashMap<>();

    public int getColumnIndex(Cursor cursor, String columnName) {
        Integer index = indexes.get(columnName);
        if (index == null) {
            index = cursor.getColumnIndex(columnName);
            indexes.put(columnName, index);
        }
        return index;
    }
}
