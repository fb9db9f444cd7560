/*
 * Builds the order-defaults settings screen and keeps its summaries and enabled states in step
 * with the stored values. onCreate inflates the defaults XML and fills each list preference's
 * choices from fixed arrays, OrderType constants and database tables read through
 * loadListFromCursor. onResume refreshes summaries, sets whether the add-new-item checkbox is
 * enabled from the auto-add-minimum flag, and registers the fragment as a change listener; onPause
 * unregisters it. A string value equal to the "No Value" placeholder is saved back as an empty
 * string, and updatePreference then shows a blank summary for it.
 */
package com.android.reptime.fragments;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.reptime.R;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.enums.OrderType;
import com.android.reptime.util.ActivityUtil;

import java.util.ArrayList;

public class DefaultsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final int SECTION_NUMBER = 9583;

    public static final String DEFAULT_VALUE = "No Value"; // Placeholder for preferences that have no value (not set)
    public static final String SEARCH_BY_CUSTOMER_INFO = "SearchByCustomerInfo";
    public static final String SEARCH_BY_CUSTOMER_NUMBER = "SearchByCustomerNumber";
    public static final String SEARCH_BY_CONTACT = "SearchByContact";
    public static final String SEARCH_TYPE_CONTAINS = "Contains";
    public static final String SEARCH_TYPE_STARTS_WITH = "Starts With";
    public static final String SEARCH_METHOD_CONTAINS = "contains";
    public static final String SEARCH_METHOD_STARTS_WITH = "startsWith";

    public static final String CUSTOMER_TYPE_SHIP_TO = "Ship To";
    public static final String CUSTOMER_TYPE_BILL_TO = "Bill To";

    /**
     * Used as both labels and stored values, so a saved filter is always one of the
     * SEARCH_FILTER_* strings.
     */
    private String[] SEARCH_FTILER_ENTRIES = { "Full", "Catalog Number" };
    public static final String SEARCH_FILTER_FULL = "Full";
    public static final String SEARCH_FILTER_CATALOG_NUMBER = "Catalog Number";

    /**
     * Also used as both labels and stored values, so a saved search type matches
     * SEARCH_TYPE_CONTAINS or SEARCH_TYPE_STARTS_WITH.
     */
    private String[] SEARCH_TYPE_ENTRIES = { "Contains", "Starts With" };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.defaults);

        ListPreference defOrderCode = (ListPreference)findPreference(getString(R.string.prefDefaultOrderCode));
        ListPreference defPayTerms = (ListPreference)findPreference(getString(R.string.prefDefaultPaymentTerms));
        ListPreference defShipVia = (ListPreference)findPreference(getString(R.string.prefDefaultShipVia));
        ListPreference defOrderType = (ListPreference)findPreference(getString(R.string.prefDefaultOrderType));
        ListPreference defSeason = (ListPreference)findPreference(getString(R.string.prefDefaultSeason));
        ListPreference defCustomerType = (ListPreference)findPreference(getString(R.string.prefDefaultCustomerType));
        ListPreference defSearchType = (ListPreference)findPreference(getString(R.string.preference_catalog_search_type_key));
        ListPreference searchFilter = (ListPreference)findPreference(getString(R.string.preference_catalog_search_filter_key));
        ListPreference defManufacturer = (ListPreference)findPreference(getString(R.string.preference_default_manufacturer));

        // Entries and entry values are the same array, so the stored value is exactly the visible
        // label.
        defSearchType.setEntries(SEARCH_TYPE_ENTRIES);
        defSearchType.setEntryValues(SEARCH_TYPE_ENTRIES);

        searchFilter.setEntries(SEARCH_FTILER_ENTRIES);
        searchFilter.setEntryValues(SEARCH_FTILER_ENTRIES);

        ArrayList<String> orderCodes = new ArrayList<>();
        ArrayList<String> payTerms = new ArrayList<>();
        ArrayList<String> shipVia = new ArrayList<>();
        ArrayList<String> seasons = new ArrayList<>();
        ArrayList<String> defManufacturers = new ArrayList<>();

        // Each query below is sorted on its single column, copied into a list and closed before
        // the next one opens.
        SQLiteHandler db = SQLiteHandler.getInstance(getActivity().getApplicationContext());

        Cursor c = db.query("OrderCodes", new String[] {"OrderCode"},
                null, null, null, null, "OrderCode", null);
        loadListFromCursor(orderCodes, c);
        db.closeCursor(c);

        // Only terms whose ManufacturerID equals -1 are offered, passed as a string selection
        // argument.
        c = db.query("ManufacturerTerms", new String[] {"Term"},
                "ManufacturerID=?", new String[] {"-1"}, null, null,
                "Term", null);
        loadListFromCursor(payTerms, c);
        db.closeCursor(c);

        //Retrieve a list of seasonal names from the database
        c = db.query("Seasons", new String[]{"SeasonalName"}, null, null, null,
                null, "SeasonalName", null);
        loadListFromCursor(seasons, c);
        db.closeCursor(c);

        //Retrieve a list of ship-via's from the database
        c = db.query("ShipVia", new String[]{"ShipVia"}, null, null, null, null, "ShipVia", null);
        loadListFromCursor(shipVia, c);
        db.closeCursor(c);

        //Retrieve a list of manufacturers from the database
        c = db.query("Manufacturer", new String[]{"ManufacturerName"}, null, null, null, null, "ManufacturerName", null);
        loadListFromCursor(defManufacturers, c);
        db.closeCursor(c);

        // An empty table yields an empty array, so that preference has no choices at all, not even
        // the placeholder.
        defManufacturer.setEntries(defManufacturers.toArray(new CharSequence[defManufacturers.size()]));
        defManufacturer.setEntryValues(defManufacturers.toArray(new CharSequence[defManufacturers.size()]));

        defOrderCode.setEntries(orderCodes.toArray(new CharSequence[orderCodes.size()]));
        defOrderCode.setEntryValues(orderCodes.toArray(new CharSequence[orderCodes.size()]));

        defPayTerms.setEntries(payTerms.toArray(new CharSequence[payTerms.size()]));
        defPayTerms.setEntryValues(payTerms.toArray(new CharSequence[payTerms.size()]));

        defShipVia.setEntries(shipVia.toArray(new CharSequence[shipVia.size()]));
        defShipVia.setEntryValues(shipVia.toArray(new CharSequence[shipVia.size()]));

        // The stored order type is the toString of one of these four OrderType constants.
        defOrderType.setEntries(new CharSequence[] {OrderType.LINE_ITEM.toString(), OrderType.TOTAL_ONLY.toString(), OrderType.QUOTES.toString(), OrderType.SAMPLES.toString()});
        defOrderType.setEntryValues(new CharSequence[] {OrderType.LINE_ITEM.toString(), OrderType.TOTAL_ONLY.toString(), OrderType.QUOTES.toString(), OrderType.SAMPLES.toString()});

        defSeason.setEntries(seasons.toArray(new CharSequence[seasons.size()]));
        defSeason.setEntryValues(seasons.toArray(new CharSequence[seasons.size()]));

        defCustomerType.setEntries(new CharSequence[] {CUSTOMER_TYPE_SHIP_TO, CUSTOMER_TYPE_BILL_TO});
        defCustomerType.setEntryValues(new CharSequence[]{CUSTOMER_TYPE_SHIP_TO, CUSTOMER_TYPE_BILL_TO});
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }


    @Override
    public void onResume() {

        // The flag defaults to true when unset, so add-new-item mode stays disabled until
        // auto-add-minimum is explicitly turned off.
        if (getPreferenceScreen().findPreference("preference_auto_add_minimum").getSharedPreferences().getBoolean("preference_auto_add_minimum", true)) {
            getPreferenceScreen().findPreference("pref_add_new_item_mode").setEnabled(false);
        } else {
            getPreferenceScreen().findPreference("pref_add_new_item_mode").setEnabled(true);
        }

        // Only top-level preferences and the direct children of top-level groups are refreshed;
        // deeper nesting is not visited.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {

            Preference preference = getPreferenceScreen().getPreference(i);

            if (preference instanceof PreferenceGroup) {
                PreferenceGroup preferenceGroup = (PreferenceGroup) preference;
                for (int j = 0; j < preferenceGroup.getPreferenceCount(); j++) {
                    Preference singlePref = preferenceGroup.getPreference(j);
                    updatePreference(singlePref);
                }
            } else {
                updatePreference(preference);
            }
        }

        // Registered only while resumed and removed in onPause, so changes made while paused get
        // no summary or placeholder handling.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        super.onResume();
        ActivityUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // This is null when the changed key has no preference on this screen; updatePreference
        // then does nothing, because a null reference fails every instanceof test.
        Preference pref = findPreference(key);

        // Adding new items is only available while auto-add-minimum is off
        if (getPreferenceScreen().findPreference("preference_auto_add_minimum").getSharedPreferences().getBoolean("preference_auto_add_minimum", true)) {
            // Unlike onResume, this also unchecks the box, so switching auto-add-minimum on forces
            // add-new-item mode off.
            getPreferenceScreen().findPreference("pref_add_new_item_mode").setEnabled(false);
            ((CheckBoxPreference)findPreference("pref_add_new_item_mode")).setChecked(false);
        } else {
            getPreferenceScreen().findPreference("pref_add_new_item_mode").setEnabled(true);
        }

        updatePreference(pref);

        // Only String values go on; removed keys (null) and non-string values, such as checkbox
        // booleans, stop here.
        if (sharedPreferences.getAll().get(key) == null || !sharedPreferences.getAll().get(key).getClass().equals(String.class)) return;

        String value = sharedPreferences.getString(key, DEFAULT_VALUE);
        // Picking the "No Value" entry saves an empty string in its place, so the default reads as
        // unset elsewhere.
        if (value.equals(DEFAULT_VALUE)) {
            ActivityUtil.savePreference(getActivity(), key, "");
        }
    }

    /**
     * Reads column 0 of each row and puts DEFAULT_VALUE first only when rows exist: two rows "A"
     * and "B" give ["No Value", "A", "B"], while zero rows leave the list unchanged. The cursor
     * must be non-null.
     */
    private void loadListFromCursor(ArrayList<String> list, Cursor c) {
        if (c.getCount() > 0) {
            c.moveToFirst();
            list.add(DEFAULT_VALUE);
            do {
                list.add(c.getString(0));
            } while (c.moveToNext());
        }
    }

    /**
     * A list shows its selected label; getEntry is null when the stored value matches no entry
     * value, such as "" after the placeholder is replaced, and the summary is then blank.
     * Preferences that are neither list nor text, such as checkboxes, keep their summary.
     */
    private void updatePreference(Preference pref) {
        if (pref instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) pref;
            if (listPreference.getEntry() != null && !listPreference.getEntry().toString().equals(DEFAULT_VALUE)) {
                listPreference.setSummary(listPreference.getEntry());
            } else {
                listPreference.setSummary("");
            }
        } else if(pref instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) pref;
            // Null text or the placeholder text both give an empty summary, matching the list
            // case.
            if (editTextPreference.getText() != null && !editTextPreference.getText().equals(DEFAULT_VALUE)) {
                pref.setSummary(editTextPreference.getText());
            } else {
                pref.setSummary("");
            }
        }
    }
}
