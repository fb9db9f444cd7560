/*
 * Shows a list of manufacturer special offers in a dialog and passes the text of a tapped offer to
 * the host activity. onCreateView first records which host activity it runs in and reads the offer
 * list from the arguments. initFields and initListeners then build on those fields. When the host
 * is ManufacturersActivity, a spinner of manufacturers is added. Choosing a real manufacturer
 * reloads the list from the database with that maker's offers that have not yet ended. Choosing
 * the leading "All Manufacturers" entry restores the list that was passed in.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.reptime.ManufacturersActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.ManufacturerAdapter;
import com.android.reptime.adapters.ManufacturerSpecialOffersAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.ManufacturerSpecialOffers;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewSpecialOffersFragment extends DialogFragment {

    public static final String TAG = "ViewSpecialOffersFragment";
    public static final int SECTION_NUMBER = 256;
    public static final String ACTION_BAR_TITLE = "Special Offers";

    private IFragmentInteractionListener mListener;

    private ArrayList<ITable> mfgs;
    private ArrayList<ITable> offers;

    private OrdersActivity ordersActivity;
    private ManufacturersActivity manufacturersActivity;
    private Salesperson currentUser;

    private Spinner spinnerManufacturer;
    ManufacturerSpecialOffersAdapter offersAdapter;
    private ManufacturerAdapter mfgAdapter;
    private ListView offersList;

    private static final String NO_MFG_SELECTED = "All Manufacturers";

    /**
     * Stores the offers under "currentOffers". onCreateView casts them back to ArrayList<ITable>,
     * so callers must pass such a list or null.
     */
    public static ViewSpecialOffersFragment newInstance(Serializable offers) {
        ViewSpecialOffersFragment frag = new ViewSpecialOffersFragment();
        Bundle args = new Bundle();
        args.putSerializable("currentOffers", offers);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement IFragmentInteractionListener, because every tap on an offer
            // is reported through mListener.
            mListener = (IFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        return dialog;
    }

    @Override
    public void onStart() {

        // ordersActivity is set in onCreateView, which runs before onStart. Example: on a
        // 1400x1000 screen with three offers the window is 6*1400/7 = 1200 wide and 4*1000/5 = 800
        // high. With two or fewer offers it is 2*1000/5 = 400 high.
        if (null != ordersActivity) {
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int width = displaymetrics.widthPixels;
            int height = displaymetrics.heightPixels;
            int rowMultiplier = 2;
            if (offers != null && offers.size() > 2) {
                rowMultiplier = 4;
            }
            getDialog().getWindow().setLayout(6 * width / 7, rowMultiplier * height / 5);
        } else if(manufacturersActivity != null){
            manufacturersActivity.setActionBarTitle(ACTION_BAR_TITLE);
        }
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_view_offers, container, false);

        // Only one of ordersActivity and manufacturersActivity is set, depending on the host.
        // onStart, initFields and initListeners choose their branch by checking which one is
        // non-null.
        if (getActivity() instanceof OrdersActivity) {
            ordersActivity = (OrdersActivity) getActivity();
            currentUser = ordersActivity.getCurrentUser();
        } else if (getActivity() instanceof ManufacturersActivity) {
            manufacturersActivity = (ManufacturersActivity) getActivity();
            currentUser = manufacturersActivity.getCurrentUser();
        }
        offers = (ArrayList<ITable>) getArguments().getSerializable("currentOffers");
        // A null list shows a toast and asks for dismissal. The rest of view setup below still
        // runs.
        if (offers == null) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), "No active specials", Toast.LENGTH_LONG);
            toast.show();
            this.dismiss();
        }

        initFields(rootView);
        initListeners();

        return rootView;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    private void initFields(View rootView) {
        Bundle args = getArguments();
        if (args != null) {
            // The adapter is bound to the list before the entries are filled, so later
            // updateEntries calls refresh the shown rows.
            offersAdapter = new ManufacturerSpecialOffersAdapter(getActivity().getApplicationContext());
            offersList = (ListView) rootView.findViewById(R.id.special_offers_list);
            offersList.setAdapter(offersAdapter);
            offersAdapter.updateEntries(offers);

            this.setCancelable(true);
        }

        // The manufacturer spinner is set up and made visible only on the manufacturers screen. In
        // the orders dialog the list is never filtered.
        if (manufacturersActivity != null) {
            spinnerManufacturer = (Spinner) rootView.findViewById(R.id.special_offer_manufacturer_spinner);
            mfgAdapter = new ManufacturerAdapter(manufacturersActivity, getMfgs());
            mfgAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

            spinnerManufacturer.setAdapter(mfgAdapter);
            spinnerManufacturer.setVisibility(View.VISIBLE);
        }
    }

    private void initListeners() {
        offersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Builds "Title:Message". For example, title "Spring" and message "10% off" give
                // "Spring:10% off". A null title drops both the prefix and the colon, and a null
                // message adds nothing.
                ManufacturerSpecialOffers mso = (ManufacturerSpecialOffers) offersAdapter.getItem(position);
                String str = "";
                if(mso.getTitle() != null){
                    str = mso.getTitle() + ":";
                }
                str += mso.getMessage() != null ? mso.getMessage() : "";
                mListener.onSpecialOffersInteraction(str);
            }
        });
        if(manufacturersActivity != null) {
            spinnerManufacturer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Manufacturer mfg = (Manufacturer) mfgAdapter.getItem(position);
                    // The placeholder built in getMfgs is recognised by its name. Any entry with a
                    // positive record ID also counts as a real manufacturer.
                    if (mfg.getRecordID() > 0 || !mfg.getManufacturerName().equals(NO_MFG_SELECTED)) {
                        SQLiteHandler database = SQLiteHandler.getInstance(manufacturersActivity);
                        // Offers of this manufacturer whose MM/DD/YYYY end date has not passed yet
                        String activeOffersQuery = "ManufacturerID =? AND Date(SubStr(EndDate, 7, 4)||'-'||SubStr(EndDate, 1, 2)||'-'||SubStr(EndDate, 4, 2)) >= Date('now', 'localtime')";
                        // The manufacturer's primary key is bound as a string to the single ? in
                        // the selection.
                        String[] args = new String[]{"" + mfg.getPrimaryKeyValue()};
                        Cursor offersCursor = database.query(
                                "ManufacturerSpecialOffers",
                                null,
                                activeOffersQuery,
                                args
                        );
                        // This local list shadows the field. The field keeps the list passed in,
                        // so picking the placeholder later can restore it.
                        ArrayList<ITable> offers = new ManufacturerSpecialOffers().getListFromCursor(offersCursor);
                        offersAdapter.updateEntries(offers);

                    } else {
                        offersAdapter.updateEntries(offers);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // With no selection the list falls back to the offers that were passed in.
                    offersAdapter.updateEntries(offers);
                }
            });
        }
        ActivityUtil.hideKeyboard(this.getActivity());
    }

    /**
     * Builds the spinner entries once and caches them. The "All Manufacturers" placeholder goes
     * first, so the spinner starts on the unfiltered list. An empty cache is rebuilt on the next
     * call.
     */
    private ArrayList<ITable> getMfgs() {
        if(mfgs == null || mfgs.size() <= 0){
            mfgs = new ArrayList<>();
            ArrayList<ITable> allMfgs = Manufacturer.getAllManufacturers(getActivity().getApplicationContext(), true, this.currentUser);

            Manufacturer m = new Manufacturer();
            m.setManufacturerName(NO_MFG_SELECTED);
            m.setManufacturerCode("");
            mfgs.add(m);
            mfgs.addAll(allMfgs);
        }
        return mfgs;
    }
}
