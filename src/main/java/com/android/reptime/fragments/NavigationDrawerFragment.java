package com.android.reptime.fragments;

import android.support.v4.app.Fragment;

/**
 * Navigation drawer. Only its callback interface is used: the host activity is told which drawer
 * position was picked.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public static interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
