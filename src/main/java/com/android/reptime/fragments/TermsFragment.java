/*
 * Shows a dialog list of the saved payment terms for one order's customer and reports the user's
 * choice to the host activity. The order arrives through the arguments. onCreateView wires the
 * list view and loads the customer's rows from the SQLite handler through getCustomerTerms, which
 * puts an add-new entry first and a no-terms placeholder after it when none are stored, then
 * registers click and multi-choice listeners. A tap reports the picked term through
 * IFragmentInteractionListener and dismisses. A multi-choice action mode collects checked rows in
 * selectedTermsSet for editing, removal or select-all. Cancelling re-checks the order's term and
 * card against the database before reporting.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.TermsAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.CustomerTerms;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.StringUtil;
import com.android.reptime.util.ToastUtil;

import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Dialog listing the terms of the current order's customer.
 */
public class TermsFragment extends DialogFragment implements AbsListView.MultiChoiceModeListener {

    /**
     * Navigation target passed to OrdersActivity.navigateTo by removeTerm, together with the
     * activity's current order.
     */
    public static final int SECTION_NUMBER = 5858;
    public static final String NO_TERMS_TEXT = "No Terms Available";
    public static final String ADD_NEW_TERMS_TEXT = "ADD NEW TERMS";
    /**
     * Raw card string that cardReader splits; it must be set before cardReader runs or the split
     * fails on null.
     */
    public String cardCredentials;
    /**
     * Set from the inflated view in initFields and used for database and dialog calls, so it is
     * null until onCreateView has run.
     */
    Context context;
    /**
     * The fragment's ListView.
     */
    private ListView listViewTerms;
    private OrdersActivity ordersActivity;
    /**
     * Created on first use by getSelectedTermsSet; holds the rows checked in the current action
     * mode and is emptied when a new mode starts.
     */
    private Set<CustomerTerms> selectedTermsSet;
    /**
     * Cached adapter data, null until the first getCustomerTerms call; after that, position 0 is
     * always the add-new entry.
     */
    private ArrayList<ITable> listTerms;
    private Orders order;
    /**
     * Placeholder rows that are not read from the database: the constructor and onCreate fill in
     * ADD_NEW_TERMS_TERM, and getNO_TERMS_TERM fills in NO_TERMS_TERM.
     */
    private final CustomerTerms NO_TERMS_TERM = new CustomerTerms();
    private final CustomerTerms ADD_NEW_TERMS_TERM = new CustomerTerms();
    /**
     * The Adapter which will be used to populate the ListView with
     * Views.
     */
    private TermsAdapter termsAdapter;
    private static final String ARG_CURRENT_ORDER = "CurrentOrder";
    private IFragmentInteractionListener mListener;

    /**
     * Passes the order as a serializable argument so it survives fragment re-creation; onCreate
     * reads it back under ARG_CURRENT_ORDER.
     */
    public static TermsFragment newInstance(Orders currentOrder) {
        TermsFragment fragment = new TermsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CURRENT_ORDER, currentOrder);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The field initializers have already created both placeholders. This gives the add-new entry
     * its label and empty card data, with customer ID -1 until onCreate replaces it with the
     * order's customer.
     */
    public TermsFragment() {
        ADD_NEW_TERMS_TERM.setTermName(ADD_NEW_TERMS_TEXT);
        ADD_NEW_TERMS_TERM.setCustomerID(-1);
        ADD_NEW_TERMS_TERM.setCardNumber("");
        ADD_NEW_TERMS_TERM.setExpDate("");
        ADD_NEW_TERMS_TERM.setCardHolder("");
    }

    /**
     * Requires the host activity to implement IFragmentInteractionListener; any other host fails
     * here with a ClassCastException that names the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (IFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Drops the listener reference so the fragment stops pointing at the detached activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Reads the order back from the arguments and copies its customer ID onto the add-new entry,
     * so a term created from that row belongs to this customer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(ARG_CURRENT_ORDER)) {
            order = (Orders) getArguments().get(ARG_CURRENT_ORDER);
            if (order != null) {
                ADD_NEW_TERMS_TERM.setCustomerID(order.getCustomerID());
            }
        }
    }

    /**
     * Removes the window title so the layout fills the whole dialog.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Reports a term that still matches the order before the dialog closes. The order's term name
     * and customer ID select rows from CustomerTerms. The first row whose card number equals the
     * order's card number, or whose last four characters equal it, is reported; an order holding
     * only 3210 matches a stored 9876543210. No rows, or a null order card, reports null. If rows
     * exist but no card matches, the listener is not called.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Check to be sure selected term matches order
        String termName = order.getTerms();
        String cardNumber = order.getCardNumber();
        String custID = String.valueOf(order.getCustomerID());
        ArrayList<ITable> listCustTerms = SQLiteHandler.getInstance(context).getAllInTable("CustomerTerms",
                new String[]{"Term", "CustomerID"}, new String[]{termName, custID}, new CustomerTerms());
        if (listCustTerms.size() != 0 && cardNumber != null) {
            for (ITable customerTerm : listCustTerms) {
                CustomerTerms custTerm = (CustomerTerms) customerTerm;
                String cardNum = custTerm.getCardNumber();
                if (cardNum.equals(cardNumber) || StringUtil.right(cardNum,4).equals(cardNumber)) {
                    if (!custTerm.getTermName().equals(termName)) {
                        // card matches but the term name differs from the order's term
                        mListener.onTermsFragmentListener(null);
                    } else {
                        mListener.onTermsFragmentListener(custTerm);
                    }
                    // Stops at the first matching card, so later rows for the same term are
                    // ignored.
                    break;
                }
            }
        } else {
            mListener.onTermsFragmentListener(null);
        }
        // The listener is notified before the base class finishes cancelling.
        super.onCancel(dialog);
    }

    @Override
    public void onStart() {
        // Determine the screen width & height
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Set the width & height for the DialogFragment
        int newWidth = width * 6 / 7;
        int newHeight = height * 2 / 5;
        // Applied in onStart, after onCreateDialog has built the dialog whose window is being
        // resized.
        getDialog().getWindow().setLayout(newWidth, newHeight);
        super.onStart();
    }

    /**
     * Each new action mode inflates the edit, remove and select-all menu and empties the
     * selection, so rows checked in an earlier mode are not carried over.
     */
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_edit_terms, menu);
        getSelectedTermsSet().clear();
        return true;
    }

    /**
     * Returning false tells the framework the menu was not changed.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    /**
     * Dispatches the action-mode menu items; any other item returns false so the framework can
     * handle it.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        switch (item.getItemId()) {
            case R.id.menu_edit_terms_edit_term:
                editTerm(getSelectedTermsSet(), mode);
                return true;

            case R.id.menu_edit_terms_remove_term:
                removeTerm(getSelectedTermsSet());
                return true;

            case R.id.menu_edit_terms_select_all:
                // position 0 holds the "ADD NEW TERMS" entry and is skipped
                for (int i = 1; i < listViewTerms.getCount(); i++) {
                    listViewTerms.setItemChecked(i, true);
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Keeps the title count and selectedTermsSet in step with the list's checked rows; with three
     * rows checked the title reads "3 Selected". The adapter item at the changed position is added
     * when checked and removed when unchecked.
     */
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        mode.setTitle(listViewTerms.getCheckedItemCount() + " Selected");
        CustomerTerms selectedTerm = (CustomerTerms) termsAdapter.getItem(position);
        if (checked) {
            getSelectedTermsSet().add(selectedTerm);
        } else {
            getSelectedTermsSet().remove(selectedTerm);
        }
    }

    /**
     * Nothing is cleaned up here; the selection set is emptied when the next mode starts.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }

    /**
     * Call order matters: initFields sets the context and list view that initFieldValues and
     * initListeners use, and getCustomerTerms needs the context for the database. ordersActivity
     * is cast here, so the host must be an OrdersActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_terms, container, false);
        ordersActivity = (OrdersActivity) getActivity();
        initFields(view);
        initFieldValues();
        initListeners();
        initSCS();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * Splits cardCredentials on any of the characters ^ ? = / ; % and copies fields 2 and 3
     * (joined), 6 and 7 into a CreditCard. The last three characters of field 7 become the cvv,
     * and its first four characters are parsed as two digits of year and then two of month. A
     * string with fewer than eight fields throws ArrayIndexOutOfBoundsException.
     */
    public void cardReader() {
        CreditCard creditCard = new CreditCard();

        String[] ccData = cardCredentials.split("[\\^\\?\\=\\/\\;\\%]");

        creditCard.cardholderName = ccData[2] + ccData[3];
        creditCard.cardNumber = ccData[6];
        String expiry = ccData[7];
        creditCard.cvv = expiry.substring(expiry.length() - 3);
        String yearStr = expiry.substring(0, 2);
        String monthStr = expiry.substring(2, 4);
        creditCard.expiryYear = Integer.parseInt(yearStr);
        creditCard.expiryMonth = Integer.parseInt(monthStr);
    }

    private void initSCS() {
    }

    /**
     * Loads the customer's terms once and caches them in listTerms. Position 0 is always the
     * add-new entry. When the query returns no rows, the no-terms placeholder follows it, so the
     * list never has fewer than two items: three stored rows give four items, and none gives two.
     */
    private ArrayList<ITable> getCustomerTerms() {
        if (listTerms == null) {
            listTerms = SQLiteHandler.getInstance(context).getAllInTable("CustomerTerms",
                    new String[]{"CustomerID"}, new String[]{String.valueOf(order.getCustomerID())},
                    new CustomerTerms());

            listTerms.add(0,ADD_NEW_TERMS_TERM);
            if (listTerms.size() == 1) {
                listTerms.add(getNO_TERMS_TERM());
            }

        }
        return listTerms;
    }

    /**
     * Resets the placeholder's name, its customer ID of -1 and its empty card fields on every
     * call, and returns the same shared instance each time.
     */
    public CustomerTerms getNO_TERMS_TERM() {
        NO_TERMS_TERM.setTermName(NO_TERMS_TEXT);
        NO_TERMS_TERM.setCustomerID(-1);
        NO_TERMS_TERM.setCardNumber("");
        NO_TERMS_TERM.setExpDate("");
        NO_TERMS_TERM.setCardHolder("");
        return NO_TERMS_TERM;
    }

    /**
     * Needs the ordersActivity and context set in onCreateView; the adapter receives the same list
     * object that getCustomerTerms caches.
     */
    private void initFieldValues() {
        termsAdapter = new TermsAdapter(this, ordersActivity, getCustomerTerms());
        listViewTerms.setAdapter(termsAdapter);
    }

    /**
     * The layout's list must use the id android.R.id.list; the context is taken from the inflated
     * view rather than the activity.
     */
    private void initFields(View view) {
        context = view.getContext();

        listViewTerms = (ListView) view.findViewById(android.R.id.list);
    }

    /**
     * Wires single taps and a long-click listener that returns false so the long press is not
     * consumed, and registers this fragment as the multi-choice listener that drives the action
     * mode.
     */
    private void initListeners() {
        listViewTerms.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CustomerTerms customerTerms = (CustomerTerms) termsAdapter.getItem(position);

                // Only the no-terms placeholder is ignored; the add-new entry is reported like a
                // stored term, carrying the order's customer ID.
                if (!(customerTerms.getTermName().equals(NO_TERMS_TEXT))) {
                    mListener.onTermsFragmentListener(customerTerms);
                    dismiss();
                }
            }
        });
        listViewTerms.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });

        listViewTerms.setMultiChoiceModeListener(this);
    }

    /**
     * Edits only when exactly one term is checked, passing it to the activity's new-terms screen;
     * zero or several checked rows show an alert instead. Both branches then go on to dismiss this
     * dialog and finish the action mode.
     */
    private void editTerm(Set<CustomerTerms> CustomerTerms, ActionMode mode) {
        if (CustomerTerms.size() == 1) {
            CustomerTerms editTerm = CustomerTerms.iterator().next();
            ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_NEW_TERMS, editTerm);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ordersActivity);

            builder.setTitle("Edit Order Selection")
                    .setMessage("Please select only one term at a time for editing.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mode.finish();
                        }

                    }).show();
        }

        dismiss();
        mode.finish();
    }

    /**
     * Dismisses the dialog, deletes each checked row through the SQLite handler, then asks the
     * activity to navigate to SECTION_NUMBER with the order at its current list index. The toast
     * is shown without checking whether the deletes succeeded.
     */
    private void removeTerm(Set<CustomerTerms> CustomerTerms) {
        dismiss();
        SQLiteHandler sql = SQLiteHandler.getInstance(context);
        for (CustomerTerms delOrder : CustomerTerms) {
            sql.delete(delOrder);
        }

        ordersActivity.navigateTo(SECTION_NUMBER, ordersActivity.getCurrentOrderList().get(ordersActivity.getOrderListCurrentIndex()));

        ToastUtil.showToast(context, "Terms Deleted", Toast.LENGTH_LONG);
    }

    /**
     * Creates the set on first use so callers never get null; the action-mode callbacks, editTerm
     * and removeTerm all share the same set.
     */
    public Set<CustomerTerms> getSelectedTermsSet() {
        if (selectedTermsSet == null) {
            selectedTermsSet = new HashSet<CustomerTerms>();
        }
        return selectedTermsSet;
    }

}
