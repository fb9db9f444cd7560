package com.android.reptime;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.android.reptime.fragments.DefaultsFragment;

/**
 * Settings screen. With the boolean extra "DefaultOnly" it shows only the order defaults
 * ({@link DefaultsFragment}); otherwise the app settings of R.xml.settings.
 */
public class SettingsActivity extends AppCompatActivity {

    public static final String ARG_DEFAULT_ONLY = "DefaultOnly";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        boolean defaultOnly = extras != null && extras.getBoolean(ARG_DEFAULT_ONLY, false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(defaultOnly ? "Order Defaults" : "Settings");

        // Both screens are framework preference fragments, so the framework fragment manager is used.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, defaultOnly ? new DefaultsFragment() : new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The app settings: main office address, email addresses and the order-entry switches.
     */
    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.settings);
        }
    }
}
