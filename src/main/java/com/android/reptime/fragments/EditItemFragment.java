/*
 * Edits an existing catalog item in a form hosted by ManufacturersActivity, with its manufacturer
 * and its size, color and style entries. onCreate reads the item, its entries and any search text
 * from the arguments. onCreateView then binds the widgets, fills them from the item and attaches
 * listeners, in that order. The scsList instance is shared by the list adapter, the add dialog,
 * the removal action and the save step. The static manufacturerId, set by spinner selection, is
 * written to the catalog and to every entry when the save menu action passes validate.
 */
package com.android.reptime.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.reptime.ManufacturersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.CatalogSizeColorStyleAdapter;
import com.android.reptime.adapters.ManufacturerAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.network.ImageDownloaderTask;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.CatalogSizeColorStyle;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.util.StringUtil;
import com.android.reptime.util.ToastUtil;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Ints;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * A {@link Fragment} subclass.
 * Use the {@link EditItemFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditItemFragment extends Fragment implements AbsListView.MultiChoiceModeListener {
    /**
     * Used both as the action bar title in onCreateOptionsMenu and as the heading text that
     * initFieldValues puts in the form.
     */
    public static final String ACTION_BAR_TITLE = "Edit Item";
    public static final String TAG = "EditItemFragment";
    public static final int SECTION_NUMBER = 30002;
    private static final String ARG_KEY_CATALOG_ITEM = "catalog item key";
    private static final String ARG_KEY_SEARCH_TEXT = "search text";
    /**
     * Given as the minimum to every entry created in the size, color and style dialog.
     */
    private static final int MINIMUM_QTY = 1;
    private static final int UNIT_QTY = 1;
    /**
     * Name of the placeholder manufacturer at position 0 of getMfgs. validate and the spinner
     * listener both compare against it.
     */
    private static final String NO_MFG_SELECTED = "Select Manufacturer";
    private static final String ERROR_MESSAGE_CATALOG_NUMBER = "Enter Catalog Number";
    private static final String ERROR_MESSAGE_PRODUCT_CODE = "Enter Product Code";
    private static final String ERROR_MESSAGE_QTY_ON_ORDER = "Enter Order Quantity";
    private static final String ERROR_MESSAGE_DESCRIPTION = "Enter Description";
    private static final String ERROR_MESSAGE_UNIT_PRICE = "Enter Unit Price";

    /**
     * Static, so every instance of this fragment shares one value. Only a spinner selection sets
     * it, and saveCatalog and saveScs read it.
     */
    private static long manufacturerId;
    /**
     * initFieldValues and onSaveClick dereference this, so the fragment has to be created with a
     * catalog argument.
     */
    private Catalog item;
    /**
     * Cached manufacturer list with the placeholder first. getMfgs rebuilds it only while it is
     * null or empty.
     */
    private ArrayList<ITable> mfgs;
    private ManufacturerAdapter mfgAdapter;
    private Manufacturer currentManufacturer;
    private String searchText;
    private OnFragmentInteractionListener mListener;
    private Spinner spinnerManufacturer;
    private EditText catalogNumber;
    private EditText qtyOnOrder;
    private EditText description;
    private EditText unitPrice;
    private EditText unitQty;
    private EditText productCode;
    private Button btnAddSCS;
    private ListView listViewSCS;
    /**
     * The same list instance backs scsAdapter, so adding to it or removing from it only needs
     * notifyDataSetChanged to refresh the list view.
     */
    private ArrayList<ITable> scsList;
    private CatalogSizeColorStyleAdapter scsAdapter;
    /**
     * Entries currently checked in the list's action mode. It is emptied each time a new action
     * mode starts.
     */
    private HashSet<CatalogSizeColorStyle> selectedScsSet;
    private Context context;
    private ImageView itemImage;
    private TextView txtEditItem;
    private ManufacturersActivity manufacturersActivity;


    public EditItemFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment EditItemFragment.
     */
    public static EditItemFragment newInstance(Catalog catalogToBeEdited) {
        // Without a manufacturer, currentManufacturer stays null and the spinner later offers the
        // full list headed by the placeholder.
        EditItemFragment fragment = new EditItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_CATALOG_ITEM, catalogToBeEdited);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The manufacturer is set on the field rather than put in the bundle. When it has a non-empty
     * name, initFieldValues limits the spinner to that single manufacturer.
     */
    public static EditItemFragment newInstance(Catalog catalogToBeEdited, Manufacturer itemMfg) {
        EditItemFragment fragment = new EditItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_CATALOG_ITEM, catalogToBeEdited);
        fragment.setArguments(args);
        fragment.setCurrentManufacturer(itemMfg);
        return fragment;
    }

    /**
     * The search text goes into the bundle beside the item. getItemSearchText returns an empty
     * string when it is absent.
     */
    public static EditItemFragment newInstance(Catalog catalogToBeEdited, Manufacturer itemMfg, String itemSearchText) {
        EditItemFragment fragment = new EditItemFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_KEY_CATALOG_ITEM, catalogToBeEdited);
        args.putSerializable(ARG_KEY_SEARCH_TEXT, itemSearchText);
        fragment.setArguments(args);
        fragment.setCurrentManufacturer(itemMfg);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key is read only when present, so a bundle without the search text leaves
        // searchText null.
        if (getArguments() != null) {
            if (getArguments().containsKey(ARG_KEY_CATALOG_ITEM)) {
                item = (Catalog) getArguments().getSerializable(ARG_KEY_CATALOG_ITEM);
                // When the item has no entries, scsList stays null and getScsList later creates an
                // empty list on first use.
                if (item.getScsList(getActivity()).size() > 0)
                    setScsList(item.getScsList(getActivity()));
            }

            if (getArguments().containsKey(ARG_KEY_SEARCH_TEXT))
                searchText = (String) getArguments().getSerializable(ARG_KEY_SEARCH_TEXT);
        }

        // The cast makes ManufacturersActivity a required host; any other activity throws a
        // ClassCastException here.
        manufacturersActivity = (ManufacturersActivity) getActivity();

        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        container.removeAllViews();
        View view = inflater.inflate(R.layout.fragment_add_item, container, false);
        context = view.getContext();
        // initFields must run first because the next two calls use the widget fields.
        // initFieldValues creates mfgAdapter and scsAdapter, which the listeners read.
        initFields(view);
        initFieldValues();
        initListeners();
        getArguments();
        return view;
    }

    /**
     * Forwards the uri only while mListener is set; onDetach clears it.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items from earlier menus are cleared, and this screen's menu and title are shown only
        // while the host activity is known.
        menu.clear();
        if (manufacturersActivity != null) {
            inflater.inflate(R.menu.menu_add_item, menu);
            manufacturersActivity.setActionBarTitle(ACTION_BAR_TITLE);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is treated as the home id, so only the save action runs validate; super's
        // result is returned in every case.
        int id = item == null ? android.R.id.home : item.getItemId();
        if (id == R.id.action_save_item) {
            validate();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The title shows the live checked count, for example "3 Selected".
        mode.setTitle(listViewSCS.getCheckedItemCount() + " Selected");
        // The row position is turned into its entry through the adapter, then the entry is added
        // to or removed from the selection to match its checked state.
        CatalogSizeColorStyle catalogSizeColorStyle = (CatalogSizeColorStyle) scsAdapter.getItem(position);
        if (checked)
            getSelectedScsSet().add(catalogSizeColorStyle);
        else
            getSelectedScsSet().remove(catalogSizeColorStyle);
    }

    @Override
    public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
        // Starting with an empty set keeps selections from an earlier action mode from leaking
        // into this one.
        mode.getMenuInflater().inflate(R.menu.menu_add_item_scs, menu);
        getSelectedScsSet().clear();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(android.view.ActionMode actionMode, Menu menu) {
        // False reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
        // A final copy lets the dialog's anonymous listener finish the mode after removal.
        final android.view.ActionMode actionMode = mode;
        switch (item.getItemId()) {
            case R.id.menu_add_item_scs_select_all:
                // While the mode is active, each setItemChecked call reports back through
                // onItemCheckedStateChanged, so the selection set fills with every row.
                for (int i = 0; i < listViewSCS.getCount(); i++)
                    listViewSCS.setItemChecked(i, true);
                return true;
            case R.id.menu_add_item_scs_remove_item:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Remove items?")
                        .setMessage("About to remove " + getSelectedScsSet().size() + " items. Continue?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //removeSelectedItems
                        SQLiteHandler db = SQLiteHandler.getInstance(context);
                        // Each selected entry leaves the shared list and has its row deleted
                        // through the database handler.
                        for (CatalogSizeColorStyle scs : getSelectedScsSet()) {
                            getScsList().remove(scs);
                            db.delete(scs);
                        }
                        // The adapter is refreshed before the mode finishes, so the list no longer
                        // shows the removed rows.
                        scsAdapter.notifyDataSetChanged();
                        actionMode.finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
                return true;
        }
        // Actions this menu does not handle are reported as not consumed.
        return false;
    }

    @Override
    public void onDestroyActionMode(android.view.ActionMode mode) {

    }

    public Manufacturer getCurrentManufacturer() {
        return currentManufacturer;
    }

    public void setCurrentManufacturer(Manufacturer manufacturer) {
        currentManufacturer = manufacturer;
    }

    public Catalog getItem() {
        return item;
    }

    public void setItem(Catalog item) {
        this.item = item;
    }

    /**
     * Returns "" rather than null when no search text was passed.
     */
    public String getItemSearchText() {

        return searchText == null ? "" : searchText;
    }

    /**
     * Example: with three manufacturers for the current user, the list holds four entries, and the
     * placeholder at position 0 is what the spinner first shows. That placeholder makes validate
     * reject the form until the user picks a real manufacturer.
     */
    public ArrayList<ITable> getMfgs() {
        if (mfgs != null && mfgs.size() > 0) {
            return mfgs;
        } else {
            mfgs = new ArrayList<>();
            ArrayList<ITable> uniqueMfgs = Manufacturer.getAllManufacturers(getActivity().getApplicationContext(), true,
                    manufacturersActivity.getCurrentUser());
            Manufacturer topDefaultMfg = new Manufacturer();
            topDefaultMfg.setManufacturerName(NO_MFG_SELECTED);
            topDefaultMfg.setManufacturerCode("");
            mfgs.add(topDefaultMfg);
            mfgs.addAll(uniqueMfgs);
            return mfgs;
        }
    }

    /**
     * Created on demand, so callers never receive null.
     */
    public ArrayList<ITable> getScsList() {
        if (scsList == null)
            scsList = new ArrayList<>();
        return scsList;
    }

    public void setScsList(ArrayList<ITable> scsList) {
        this.scsList = scsList;
    }

    /**
     * Created on demand, so the action mode callbacks never receive null.
     */
    public HashSet<CatalogSizeColorStyle> getSelectedScsSet() {
        if (selectedScsSet == null)
            selectedScsSet = new HashSet<>();
        return selectedScsSet;
    }

    /**
     * The price is shown as String.valueOf of a double, so 12 appears as "12.0". The image comes
     * from the local file when one is set, otherwise a download from the picture path; with
     * neither, the image view keeps the visibility the layout gives it.
     */
    private void initFieldValues() {

        txtEditItem.setText(ACTION_BAR_TITLE);
        catalogNumber.setText(item.getCatalogNumber());
        description.setText(item.getDescription());
        unitPrice.setText(String.valueOf(item.getUnitPrice()));
        productCode.setText(item.getProductCode());
        unitQty.setText(String.valueOf(item.getUnitQty()));

        if (!StringUtil.isEmptyString(item.getLocalPicturePath())) {
            File imageFile = new File(item.getLocalPicturePath());
            itemImage.setImageURI(Uri.fromFile(imageFile));
            itemImage.setVisibility(View.VISIBLE);
        } else if (!StringUtil.isEmptyString(item.getPicturePath())) {
            ImageDownloaderTask imageDownloaderTask = new ImageDownloaderTask(context, itemImage);
            imageDownloaderTask.execute(item);
            itemImage.setVisibility(View.VISIBLE);
        }

        // A current manufacturer with a name gives a one-entry spinner with no placeholder, so
        // validate's manufacturer check passes without user input.
        if (getCurrentManufacturer() != null && !StringUtil.isEmptyString(getCurrentManufacturer().getManufacturerName())) {
            ArrayList<ITable> specificMfg = new ArrayList<>();
            specificMfg.add(getCurrentManufacturer());
            mfgAdapter = new ManufacturerAdapter(context, specificMfg);
        } else
            mfgAdapter = new ManufacturerAdapter(context, getMfgs());

        mfgAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spinnerManufacturer.setAdapter(mfgAdapter);

        // The adapter wraps the same list that the dialog, removal and save use.
        scsAdapter = new CatalogSizeColorStyleAdapter(context, getScsList());
        listViewSCS.setAdapter(scsAdapter);
    }

    private void initFields(View view) {
        spinnerManufacturer = (Spinner) view.findViewById(R.id.add_item_spinner_manufacturer);
        catalogNumber = (EditText) view.findViewById(R.id.add_item_catalog_number);
        qtyOnOrder = (EditText) view.findViewById(R.id.add_item_quantity);
        description = (EditText) view.findViewById(R.id.add_item_description);
        unitPrice = (EditText) view.findViewById(R.id.add_item_unit_price);
        // The unit quantity field is bound to the add_item_discount view and gets the hint "Unit
        // QTY" below.
        unitQty = (EditText) view.findViewById(R.id.add_item_discount);
        productCode = (EditText) view.findViewById(R.id.add_item_product_code);
        btnAddSCS = (Button) view.findViewById(R.id.add_item_scs_button);
        listViewSCS = (ListView) view.findViewById(R.id.add_item_scs_list);
        itemImage = (ImageView) view.findViewById(R.id.image_catalog);
        txtEditItem = (TextView) view.findViewById(R.id.item_fragment_text);

        // The order quantity field is hidden, and nothing on this screen reads it.
        qtyOnOrder.setVisibility(View.GONE);
        unitQty.setHint("Unit QTY");
    }

    private void initListeners() {
        // Whenever the spinner reports a selection, the chosen manufacturer is stored and its
        // record id is copied into the static manufacturerId.
        spinnerManufacturer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                currentManufacturer = (Manufacturer) mfgAdapter.getItem(position);
                manufacturerId = currentManufacturer.getRecordID();
                //by passing NO_MFG_SELECTED, necessary info is reset
                if (currentManufacturer.getRecordID() <= 0 && currentManufacturer.getManufacturerName().equals(NO_MFG_SELECTED)) {
                    currentManufacturer = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                currentManufacturer = null;
            }
        });
        btnAddSCS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                promptSCSDialog();
            }
        });
        // Returning false leaves the long press unconsumed.
        listViewSCS.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                return false;
            }
        });
        // This fragment handles the list's multi-choice action mode callbacks.
        listViewSCS.setMultiChoiceModeListener(this);
    }

    /**
     * Runs only after validate succeeds. Entries are written only when the list is non-empty, and
     * then the activity navigates to the browse items screen.
     */
    private void onSaveClick() {
        Catalog localCatalog = saveCatalog(item);
        if (getScsList().size() > 0) {
            saveScs(localCatalog);
        }
        manufacturersActivity.navigateTo(ManufacturersActivity.NAVIGATION_ITEM_POSITION_BROWSE_ITEMS);
        Toast.makeText(context, "Updated Item", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the size, color and style form in code. Each label gets the same padding, text size
     * and color, and sits above its input.
     */
    private void promptSCSDialog() {
        // create a dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Size Color Style");

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        TextView sizeLabel = new TextView(context);
        sizeLabel.setText("Size");
        sizeLabel.setPadding(5, 20, 0, 0);
        sizeLabel.setTextSize(20f);
        sizeLabel.setTextColor(Color.BLACK);
        final EditText inputSize = new EditText(context);

        TextView colorLabel = new TextView(context);
        colorLabel.setText("Color");
        colorLabel.setPadding(5, 20, 0, 0);
        colorLabel.setTextSize(20f);
        colorLabel.setTextColor(Color.BLACK);
        final EditText inputColor = new EditText(context);

        TextView styleLabel = new TextView(context);
        styleLabel.setText("Style");
        styleLabel.setPadding(5, 20, 0, 0);
        styleLabel.setTextSize(20f);
        styleLabel.setTextColor(Color.BLACK);
        final EditText inputStyle = new EditText(context);

        layout.addView(sizeLabel);
        layout.addView(inputSize);
        layout.addView(colorLabel);
        layout.addView(inputColor);
        layout.addView(styleLabel);
        layout.addView(inputStyle);
        // create the positive button and its OnClickListener
        builder.setView(layout);
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // add the new entry to the list
                CatalogSizeColorStyle recentSCS = new CatalogSizeColorStyle();
                recentSCS.setSize(inputSize.getText().toString());
                recentSCS.setColor(inputColor.getText().toString());
                recentSCS.setStyle(inputStyle.getText().toString());
                recentSCS.setMinimum(MINIMUM_QTY);
                getScsList().add(recentSCS);
                scsAdapter.notifyDataSetChanged();
                // close the dialog
                dialog.dismiss();
            }
        });
        // create the negative button and its OnClickListener
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // stop working with the input and hide the dialog
                dialog.dismiss();
            }
        });

        // show the dialog
        builder.show();
    }

    /**
     * validate has already passed the price and quantity text through Guava's tryParse, so these
     * conversions get text that tryParse accepted. The catalog is written with update, so it must
     * already have a row.
     */
    private Catalog saveCatalog(Catalog catalog) {
        SQLiteHandler dbHelper = SQLiteHandler.getInstance(context);
        catalog.setCatalogNumber(catalogNumber.getText().toString());
        catalog.setDescription(description.getText().toString());
        catalog.setUnitPrice(Double.valueOf(unitPrice.getText().toString()));
        catalog.setUnitQty(Integer.valueOf(unitQty.getText().toString()));
        catalog.setProductCode(productCode.getText().toString());
        catalog.setManufacturerID(manufacturerId);
        dbHelper.update(catalog);

        return catalog;
    }

    /**
     * Every entry is linked to the saved catalog's id, number and the selected manufacturer.
     * Example: a loaded entry with id 7 is only updated, and a new entry with id 0 is inserted,
     * takes the returned id, and is then updated too; both are returned.
     */
    private ArrayList<CatalogSizeColorStyle> saveScs(Catalog catalog) {
        ArrayList<CatalogSizeColorStyle> savedScss = new ArrayList<>();
        SQLiteHandler dbHelper = SQLiteHandler.getInstance(context);
        for (ITable scs : scsList) {
            CatalogSizeColorStyle cSCS = (CatalogSizeColorStyle) scs;
            cSCS.setCatalogID(catalog.getRecordID());
            cSCS.setManufacturerID(manufacturerId);
            cSCS.setCatalogNumber(catalog.getCatalogNumber());
            // Only entries added on this screen are inserted; rows loaded from the item keep their
            // record id and are updated.
            if (cSCS.getRecordID() <= 0) {
                cSCS.setRecordID(dbHelper.insert(cSCS));
            }
            dbHelper.update(cSCS);
            savedScss.add(cSCS);
        }
        return savedScss;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets focus and an error.
     * Example: an empty catalog number together with a bad price flags only the catalog number.
     * Only a form that passes every check is saved.
     */
    private void validate() {
        // Compares the selected item's toString text with the placeholder name.
        if (spinnerManufacturer.getSelectedItem().toString().equals(NO_MFG_SELECTED)) {
            ToastUtil.showToast(context, "Select Manufacturer", Toast.LENGTH_SHORT);
        } else if (catalogNumber.getText().toString().isEmpty()) {
            catalogNumber.requestFocus();
            catalogNumber.setError(ERROR_MESSAGE_CATALOG_NUMBER);
        } else if (description.getText().toString().isEmpty()) {
            description.requestFocus();
            description.setError(ERROR_MESSAGE_DESCRIPTION);
        } else if (null == Doubles.tryParse(unitPrice.getText().toString().trim())) {
            unitPrice.requestFocus();
            unitPrice.setError(ERROR_MESSAGE_UNIT_PRICE);
        } else if (null == Ints.tryParse(unitQty.getText().toString())) {
            unitQty.requestFocus();
            unitQty.setError("Enter Unit QTY");
        } else
            onSaveClick();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The one callback that onButtonPressed forwards a uri to.
         */
        public void onFragmentInteraction(Uri uri);
    }
}
