package com.android.reptime.adapters;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over a list that callers hand in through updateEntries. The list is kept by
 * reference, so positions match the caller's list and later changes show on the next redraw.
 * It starts empty.
 */
public abstract class EntriesAdapter<T> extends BaseAdapter {

    private ArrayList<T> entries = new ArrayList<T>();

    /**
     * Shows the given list and redraws the rows.
     */
    public void updateEntries(ArrayList<T> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public T getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
