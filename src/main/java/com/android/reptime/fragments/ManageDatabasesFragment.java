/*
 * Lets the rep switch between company databases listed in the stored defaults JSON. Each list row
 * is one RepGroupDefaults entry. Tapping a row backs up the open company's database, swaps in the
 * chosen one and points the sync address at it. It then sends the app to the login screen.
 */
package com.android.reptime.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.reptime.LoginActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.DatabaseArrayAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.json.RepGroupDefaults;
import com.android.reptime.json.RepGroupDefaultsArray;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.ActivityUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

public class ManageDatabasesFragment extends DialogFragment {
    public static final String TAG = "ManageDatabasesFragment";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_manage_database_dialog, container);

        ListView lv = (ListView) root.findViewById(R.id.manage_db_list);

        Gson gson = new Gson();
        // Parses the stored defaults JSON, and each entry becomes one row of the list. Gson gives
        // null when nothing is stored yet, which shows an empty list.
        final RepGroupDefaultsArray array = gson.fromJson(ActivityUtil.getStoredDefaults(getContext()), RepGroupDefaultsArray.class);

        lv.setAdapter(new DatabaseArrayAdapter(getContext(), R.layout.list_item_template_databases,
                array == null ? new ArrayList<RepGroupDefaults>() : array.getDefaults()));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // array is non-null here, because rows only exist when parsing returned a value.
                switchTo((RepGroupDefaults) parent.getItemAtPosition(position), array);
            }
        });

        // Requesting no title while the view is still being built keeps a title bar off the
        // dialog; the checks skip this when there is no dialog window.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return root;
    }

    /**
     * Saves the open company's database to its copy, puts the picked company's copy in its place and
     * makes its address the sync address; the rep then logs in to that company.
     */
    private void switchTo(RepGroupDefaults picked, RepGroupDefaultsArray array) {
        Context context = getContext();
        SQLiteHandler db = SQLiteHandler.getInstance(context);
        try {
            // The open company is the entry matching the saved sync IP; with no match or no path
            // nothing is backed up, but the swap still runs.
            RepGroupDefaults current = array.getCurrentDbDefaults(ActivityUtil.getSyncIP(context));
            if (current != null && current.getDbPath() != null)
                db.backupExistingCompanyDB(context, current.getDbPath());
            db.swapCompanyDB(context, picked.getDbPath());
        } catch (IOException e) {
            // On failure, the sync address and the screen stay unchanged and this dialog stays
            // open.
            RTLogger.e(getClass(), "Error switching company database", e);
            return;
        }
        // Saved only after a successful swap, so the sync address and the loaded database belong
        // to the same company.
        ActivityUtil.savePreference(context, context.getString(R.string.preference_sync_ip_key), picked.getIPAddress());
        dismiss();
        ActivityUtil.showScreen(getActivity(), LoginActivity.class);
    }


}
