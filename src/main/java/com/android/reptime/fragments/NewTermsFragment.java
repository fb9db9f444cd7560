/*
 * A dialog for entering or editing a customer's payment card term (card type, holder, number,
 * expiry, CVC and billing address), and for saving it to the local SQLite database. onCreate reads
 * either a customer ID (new card) or an existing CustomerTerms (edit) from the arguments, and
 * onCreateView then builds the form in the order initFields, initFieldValues, initListeners. Card
 * data can be typed, scanned with card.io (returned through onActivityResult) or swiped into a
 * text box. A swipe is checked by cardCheck, parsed by cardReader and copied into the form by
 * fillFieldsFromCC, with the field text carrying the detected card brand between the last two.
 * Saving runs validateTerms first, then inserts or updates the record and returns to the terms
 * selection screen of OrdersActivity.
 */
package com.android.reptime.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.creditcard.CreditCardNumber;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerTerms;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.AlertUtil;
import com.android.reptime.util.StringUtil;
import com.google.common.primitives.Ints;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

/**
 * <code>NewTermsFragment</code> Allow to add a new card with holder name, expiration date , card number , billing address ,postal/zip and cvc
 */
public class NewTermsFragment extends DialogFragment {
    public static final int SECTION_NUMBER = 6987;
    public static String TAG = "NewTermsFragment";
    /**
     * Argument keys: a fragment built by the customer-ID factory carries only ARG_CUSTOMER_ID, and
     * one built by the term factory carries only ARG_CUSTOMER_TERM.
     */
    public static String ARG_CUSTOMER_ID = "argCustomerID";
    public static String ARG_CUSTOMER_TERM = "argCustomerTerm";
    private static final int MY_SCAN_REQUEST_CODE = 0x880;//2176d
    /**
     * Placeholder added at position 0 of termsAdapter; validateTerms rejects it, and
     * fillFieldsFromCC falls back to it when the swiped brand is not recognized.
     */
    private static String NO_TERM_SELECTED = "Select Here";
    /**
     * Used only when creating a new term; an edited term keeps the customer ID it already holds.
     */
    private long currentCustomerID;
    /**
     * Stays false unless initFields finds the "big_screen" tag, and picks the larger spinner item
     * layout in initFieldValues.
     */
    private boolean isTablet;
    private OrdersActivity ordersActivity;
    Spinner spinnerTermName, spinnerExpirationDateMonth, spinnerExpirationDateYear;
    EditText txtCardHolderName, txtCardNumber, txtCVC, txtBillAddress, txtBillZip;
    Button btnSaveCard;
    private Button btnVerifyCard, btnCaptureCard, btnSwipeCard;
    Context context;
    /**
     * Non-null only in edit mode; initFieldValues prefills from it and saveCardInfo updates it
     * instead of inserting a new row.
     */
    private CustomerTerms customerTerm;
    private ArrayAdapter<String> termsAdapter, monthAdapter, yearAdapter;
    /**
     * Counts how many times the swipe box text has ended with "?"; parsing starts when it reaches
     * 2, and every dismiss path resets it to 0.
     */
    private int questionCounter = 0;
    /**
     * Brand label set by cardReader ("Visa", "MasterCard", "Amex", "Discover" or "notValid") and
     * read by fillFieldsFromCC, so cardReader must run first.
     */
    private String text;

    /**
     * <code>newInstance</code> Creates the fragment for the given customer ID
     *
     * @param customerID the customer ID
     * @return the fragment
     */
    public static NewTermsFragment newInstance(long customerID) {
        // New-card mode: customerTerm stays null, so saving inserts a fresh record for this
        // customer ID.
        NewTermsFragment fragment = new NewTermsFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_CUSTOMER_ID, customerID);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * <code>newInstance</code> Creates the fragment for an existing customer term
     *
     * @param customerTerm the term to edit
     * @return the fragment
     */
    public static NewTermsFragment newInstance(CustomerTerms customerTerm) {
        // Edit mode: the term is passed as a Serializable, so onCreate receives a deserialized
        // copy rather than the caller's object.
        NewTermsFragment fragment = new NewTermsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CUSTOMER_TERM, customerTerm);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * This method will be called when scan activity is completed
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles any result that carries the card.io scan extra; the request and result codes are
        // not consulted, so a cancelled scan without the extra leaves the form unchanged.
        if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

            // set the text in edit text
            txtCardNumber.setText(scanResult.getFormattedCardNumber());

            // Month and year are applied only when card.io reports a valid expiry; otherwise the
            // spinners keep their current selection.
            String expirationDateMonth = "";
            String expirationDateYear = "";
            if (scanResult.isExpiryValid()) {

                // Pads single-digit months to match the two-character month entries, e.g. 7
                // becomes "07".
                expirationDateMonth = String.valueOf(scanResult.expiryMonth);
                if (expirationDateMonth.length() == 1) {
                    expirationDateMonth = "0" + expirationDateMonth;
                }
                // Trimmed to the last two characters so it can be looked up among the year spinner
                // entries, which are also read back as two characters from a stored "MM/YY" date.
                expirationDateYear = StringUtil.right(scanResult.expiryYear, 2);
                spinnerExpirationDateMonth.setSelection(monthAdapter.getPosition(expirationDateMonth));
                spinnerExpirationDateYear.setSelection(yearAdapter.getPosition(expirationDateYear));
            }
            if (scanResult.cvv != null) {
                txtCVC.setText(scanResult.cvv);

            }

            if (scanResult.postalCode != null) {
                txtBillZip.setText(scanResult.postalCode);
            }
            if (scanResult.cardholderName != null) {
                txtCardHolderName.setText(scanResult.cardholderName);
            }
            if (scanResult.getCardType() != null) {
                // Looks up the card.io brand display name, upper-cased, among the term names;
                // ArrayAdapter.getPosition returns -1 when no term name matches it exactly.
                spinnerTermName
                        .setSelection(termsAdapter.getPosition((scanResult.getCardType().getDisplayName(Locale.getDefault().getDisplayName())).toUpperCase()));
            }

        }
    }

    /**
     * The onAttach Method of the class
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    /**
     * The onCreateView Method of the class
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The three init calls must run in this order: initFieldValues needs the views, context
        // and isTablet set by initFields, and the listeners use the adapters that initFieldValues
        // creates.
        View view = inflater.inflate(R.layout.fragment_new_terms, container, false);
        ordersActivity = (OrdersActivity) getActivity();
        initFields(view);
        initFieldValues();
        initListeners();
        final Handler handler = new Handler();

        final int delay = 500; //milliseconds

        // After half a second the card type spinner is focused and its drop-down opened, so
        // choosing a term is the first step of the form.
        handler.postDelayed(new Runnable() {
            public void run() {
                spinnerTermName.requestFocus();

                spinnerTermName.performClick();
            }
        }, delay);

        return view;
    }

    /**
     * The onDetach Method of the class
     */
    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * The onCreate Method of the class
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check for arguments containing the customer ID
        if (getArguments().containsKey(ARG_CUSTOMER_ID)) {
            // Arguments are always set by both factories; only one of the two keys is present, and
            // that decides between new-card and edit mode.
            currentCustomerID = getArguments().getLong(ARG_CUSTOMER_ID);

        }
        // Or a customerTerm object
        if (getArguments().containsKey(ARG_CUSTOMER_TERM)) {
            customerTerm = (CustomerTerms) getArguments().getSerializable(ARG_CUSTOMER_TERM);
        }

    }

    /**
     * The  method for creating new dialog
     */

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        // Removes the dialog title bar; Window.requestFeature must be called before content is
        // added, which is why it happens here rather than in onCreateView.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }

    /**
     * The onStart Method of the class
     */
    @Override
    public void onStart() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int displayHeight = metrics.heightPixels;
        int displayWidth = metrics.widthPixels;

        // Integer arithmetic sizes the dialog from the screen, e.g. a 1400 x 2000 pixel display
        // gives a width of 80 + 1200 = 1280 and a height of 1600.
        int dialogWidth = 80 + (displayWidth * 6 / 7);
        int dialogHeight = displayHeight * 4 / 5;

        // The window layout is set before super.onStart shows the dialog.
        getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        super.onStart();
    }

    /**
     * <code>cardCheck</code>  Filter for scanning
     * checks to see if info being read back is a card or not
     *
     * @param track the track data
     * @return valid or not
     */
    public boolean cardCheck(String track) {

        // Returns true only when the swipe text contains "|%", ends with "?" and contains each of
        // "?", "=", "^" and ";"; any missing marker rejects it.
        if (!(track.contains("|%"))) {
            return false;
        }

        if (!(track.endsWith("?"))) {
            return false;
        }

        if (track.contains("?") && track.contains("=") && track.contains("^") && track.contains(";")) {
            return !(track == "");
        } else {
            return false;
        }
    }


    /**
     * <code>cardReader</code>  Filter for scanning
     *
     * @param track the track data
     * @return card
     */

    public CreditCard cardReader(String track) {
        // Builds a CreditCard from swipe text accepted by cardCheck and sets text to the detected
        // brand; the card's CVV is always empty because the swipe gives none.
        CreditCard card = new CreditCard();

        if (track.contains("/")) {
            // Names separated by "/" take this branch; splitting on all separator characters puts
            // the two name parts at indexes 2 and 3, the number at 6 and the expiry at 7. For
            // example, text "|%B4111^DOE/JOHN^2512101?;4111=2512101?" splits into "|", "B4111",
            // "DOE", "JOHN", "2512101", "", "4111", "2512101".
            String[] stuff = track.split("[\\^\\?\\=\\/\\;\\%]");
            String s = stuff[3].substring(1, stuff[3].length()).toLowerCase();
            String s2 = stuff[3].substring(0, 1).toUpperCase() + s;
            String x = stuff[2].substring(1, stuff[2].length()).toLowerCase();
            String x2 = stuff[2].substring(0, 1).toUpperCase() + x;


            // Brand detection by leading digits of the card number: prefixes 51 to 55 give
            // "MasterCard", 4 gives "Visa", 34 or 37 give "Amex", and 65, 6011, 644 to 649 or
            // 622126 give "Discover". The order matters because the first matching branch wins.
            if ((stuff[6].substring(0, 2).equals("51")) || (stuff[6].substring(0, 2).equals("52"))
                    || (stuff[6].substring(0, 2).equals("53")) || (stuff[6].substring(0, 2).equals("54")) || (stuff[6].substring(0, 2).equals("55"))) {
                text = "MasterCard";


            }
            //check for visa
            else if ((stuff[6].substring(0, 1).equals("4"))) {
                text = "Visa";
            }
            //check for amex
            else if ((stuff[6].substring(0, 2).equals("34")) || (stuff[6].substring(0, 2).equals("37"))) {
                text = "Amex";

            }
            //check for discover
            else if ((stuff[6].substring(0, 2).equals("65")) || (stuff[6].substring(0, 4).equals("6011")) || (stuff[6].substring(0, 3).equals("644"))
                    || (stuff[6].substring(0, 3).equals("645")) || (stuff[6].substring(0, 3).equals("646")) || (stuff[6].substring(0, 3).equals("647"))
                    || (stuff[6].substring(0, 3).equals("648")) || (stuff[6].substring(0, 3).equals("649")) || (stuff[6].startsWith("622126"))) {
                text = "Discover";
            } else {
                text = "notValid";

            }


            // Each name part is lower-cased and then capitalized, and the part at index 3 goes
            // first, so the sample above yields "John Doe".
            card.cardholderName = s2 + " " + x2;
            card.cardNumber = stuff[6];
            String expDate = stuff[7];
            card.cvv = "";
            // The expiry field starts with the year and then the month, e.g. "2512..." gives
            // expiryYear 25 and expiryMonth 12.
            String expyear = expDate.substring(0, 2);
            String expmonth = expDate.substring(2, 4);
            card.expiryYear = Integer.parseInt(expyear);
            card.expiryMonth = Integer.parseInt(expmonth);
        } else {
            // Names separated by spaces take this branch; the space split shifts the fields, so
            // names sit at 2, 3 and 4, the number at 7 and the expiry at 8.
            String[] stuff2 = track.split("[\\^\\?\\=\\ \\;\\%]");
            //clean last name
            String a = stuff2[2].substring(1, stuff2[2].length()).toLowerCase();
            String a2 = stuff2[2].substring(0, 1).toUpperCase() + a;
            //clean first name
            String b = stuff2[4].substring(1, stuff2[4].length()).toLowerCase();
            String b2 = stuff2[4].substring(0, 1).toUpperCase() + b;
            //clean middle name
            String c = (stuff2[3]).toUpperCase();


            // Built as index 2, then the upper-cased index 3, then index 4 with capitalization
            // applied to the first and last parts, following the last, middle and first name
            // labels above.
            card.cardholderName = a2 + " " + c + " " + b2;

            card.cardNumber = stuff2[7];
            String expDate = stuff2[8];
            card.cvv = "";
            String expYear = expDate.substring(0, 2);
            String expMonth = expDate.substring(2, 4);
            card.expiryYear = Integer.parseInt(expYear);
            card.expiryMonth = Integer.parseInt(expMonth);
            //takes in card number to check type
            if ((stuff2[7].substring(0, 2).equals("51") || (stuff2[7].substring(0, 2).equals("52"))
                    || (stuff2[7].substring(0, 2).equals("53")) || (stuff2[7].substring(0, 2).equals("54")) || (stuff2[7].substring(0, 2).equals("55")))) {
                text = "MasterCard";
            }
            //check for visa
            else if (stuff2[7].substring(0, 1).equals("4")) {
                text = "Visa";
            }
            //check for amex
            else if ((stuff2[7].substring(0, 2).equals("34")) || (stuff2[7].substring(0, 2).equals("37"))) {
                text = "Amex";
            }
            //check for discover
            else if ((stuff2[7].substring(0, 2).equals("65")) || (stuff2[7].substring(0, 4).equals("6011")) || (stuff2[7].substring(0, 3).equals("644"))
                    || (stuff2[7].substring(0, 3).equals("645")) || (stuff2[7].substring(0, 3).equals("646")) || (stuff2[7].substring(0, 3).equals("647"))
                    || (stuff2[7].substring(0, 3).equals("648")) || (stuff2[7].substring(0, 3).equals("649")) || (stuff2[7].startsWith("622126"))) {
                text = "Discover";
            } else {
                text = "notValid";
            }
        }
        return card;

    }

    /**
     * <code>fillFieldsFromCC</code>  Filter for scanning
     * takes in information from swipe and add it to correct fields
     *
     * @param card the card
     */
    public void fillFieldsFromCC(CreditCard card) {
        // Copies a parsed swipe into the form; it relies on text, which cardReader sets, so it
        // must be called after cardReader on the same card.
        txtCardNumber.setText(card.cardNumber);
        txtCardHolderName.setText(card.cardholderName);
        txtCVC.setText(card.cvv);
        spinnerExpirationDateMonth.setSelection(card.expiryMonth);
        // The two-digit year from the swipe, e.g. 25, is looked up as the string "25" among the
        // year spinner entries.
        int pos2 = yearAdapter.getPosition(String.valueOf(card.expiryYear));
        spinnerExpirationDateYear.setSelection(pos2);

        // Picks the term by fixed spinner position, counting the placeholder at 0, so positions 1
        // to 4 depend on the order in which getTermNames returns the term names.
        if (text.equals("Visa")) {
            spinnerTermName.setSelection(1);
        } else if (text.equals("MasterCard")) {
            spinnerTermName.setSelection(2);
        } else if (text.equals("Discover")) {
            spinnerTermName.setSelection(3);
        } else if (text.equals("Amex")) {
            spinnerTermName.setSelection(4);
        } else {
            // Set default
            spinnerTermName.setSelection(0);
        }
    }

    /**
     * The  method that gets all the term names
     */
    private ArrayList<String> getTermNames() {
        // Reads credit-card term names from ManufacturerTerms rows whose ManufacturerID is -1 and
        // isCreditCard is 1, in cursor order; the list is empty when no row matches.
        SQLiteHandler dbh = SQLiteHandler.getInstance(context);
        // The select columns
        String[] cols = {"Term"};

        // The where argument and a string array to replace the ?'s
        String where = "ManufacturerID=? AND isCreditCard=?";
        //A query for the credit card term names
        Cursor cursor = dbh.query("ManufacturerTerms", cols, where,
                new String[]{"-1", "1"});
        // The do/while loop is entered only when the cursor has rows, because moveToFirst on an
        // empty cursor leaves no row to read.
        ArrayList<String> termNames = new ArrayList<>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            //add term names
            do {
                termNames.add(cursor.getString(0));
            } while (cursor.moveToNext());


        }
        //closing cursor
        dbh.closeCursor(cursor);
        return termNames;
    }

    /**
     * The  method for initializing the value of fields
     */
    private void initFieldValues() {

        // The address and zip prefill comes from the customer of the order currently selected in
        // OrdersActivity, not from the term being edited.
        Orders currentOrder = (Orders) ordersActivity.getCurrentOrderList().get(
                ordersActivity.getOrderListCurrentIndex());
        Customer customer = currentOrder.getCustomer();
        // Joined as address1 "," address2 " " city "," state, e.g. "12 Oak,Suite 4
        // Springfield,IL".
        String address = customer.getAddress1() + "," + customer.getAddress2()
                + " " + customer.getCity() + "," + customer.getStateProv();

        // Select-all on focus lets the prefilled address and zip be replaced by typing over them.
        txtBillAddress.setText(address);
        txtBillAddress.setSelectAllOnFocus(true);
        txtBillZip.setText(customer.getZipPostal());
        txtBillZip.setSelectAllOnFocus(true);


        // Setup the adapters here
        termsAdapter = new ArrayAdapter<>(context, isTablet ? R.layout.list_item_template_large_string
                : R.layout.list_item_template_medium_string);
        // Month and year entries come from string array resources, while the term entries are
        // filled from the database below.
        monthAdapter = new ArrayAdapter<>(context, isTablet ? R.layout.list_item_template_large_string
                : R.layout.list_item_template_medium_string, getResources().getStringArray(R.array.months));
        yearAdapter = new ArrayAdapter<>(context, isTablet ? R.layout.list_item_template_large_string
                : R.layout.list_item_template_medium_string, getResources().getStringArray(R.array.years));
        // The placeholder is added before the database names, so it is always at position 0.
        termsAdapter.add(NO_TERM_SELECTED);
        termsAdapter.addAll(getTermNames());

        // Populate the spinners

        spinnerTermName.setAdapter(termsAdapter);
        spinnerExpirationDateMonth.setAdapter(monthAdapter);
        spinnerExpirationDateYear.setAdapter(yearAdapter);

        // Do we have an existing customerTerm to edit?
        if (customerTerm != null) {

            // In edit mode each spinner is set by value; a stored value missing from the adapter
            // gives position -1 from getPosition.
            spinnerTermName.setSelection(termsAdapter.getPosition(customerTerm.getTermName()));
            txtCardHolderName.setText(customerTerm.getCardHolder());

            // Only "*" and the last four digits are shown, e.g. "*1234"; saveCardInfo recognizes
            // the leading "*" and keeps the stored number when the field is left that way.
            txtCardNumber.setText("*" + StringUtil.right(customerTerm.getCardNumber(), 4));

            //display cvc as empty
            txtCVC.setText("");
            // saveCardInfo stores the date as month + "/" + year, so for "07/27" substring(0, 2)
            // is "07" and substring(3, 5) is "27"; this assumes both parts have two characters.
            spinnerExpirationDateMonth.setSelection(monthAdapter.getPosition(customerTerm.getExpDate().substring(0, 2)));
            spinnerExpirationDateYear.setSelection(yearAdapter.getPosition(customerTerm.getExpDate().substring(3, 5)));
        }
    }

    /**
     * The  method for initializing the variables
     */
    private void initFields(View view) {
        // The context stored here is used later by the adapters, the database handler, card.io and
        // the swipe dialogs.
        context = view.getContext();
        spinnerTermName = (Spinner) view.findViewById(R.id.new_terms_term_name);
        txtCardHolderName = (EditText) view.findViewById(R.id.new_terms_card_holder_name);
        txtCardNumber = (EditText) view.findViewById(R.id.new_terms_card_number);
        txtCVC = (EditText) view.findViewById(R.id.new_terms_cvc);
        spinnerExpirationDateMonth = (Spinner) view
                .findViewById(R.id.new_terms_expiration_date_month);
        spinnerExpirationDateYear = (Spinner) view
                .findViewById(R.id.new_terms_expiration_date_year);
        txtBillAddress = (EditText) view.findViewById(R.id.new_terms_bill_address);
        txtBillZip = (EditText) view.findViewById(R.id.new_terms_bill_zip);
        btnSaveCard = (Button) view.findViewById(R.id.new_terms_save_card);
        btnCaptureCard = (Button) view.findViewById(R.id.new_terms_capture_card);
        btnSwipeCard = (Button) view.findViewById(R.id.new_terms_swipe_card);
        btnVerifyCard = (Button) view.findViewById(R.id.new_terms_verify_card);

        // The layout marks its large-screen variant with the "big_screen" tag, and only that
        // variant switches isTablet on.
        Object tag = view.findViewById(R.id.new_terms_parent_layout).getTag();

        // Is this a tablet view?
        if (tag != null && tag.equals("big_screen")) {
            isTablet = true;
        }
    }

    /**
     * The  method for handling button click events
     */
    private void initListeners() {

        /**
         * The view for saving the card info
         */
        btnSaveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only proceed to closing the screen if the save routine succeeds
                if (saveCardInfo()) {
                    // The fragment is dismissed before navigating, and the current order is passed
                    // to the terms selection screen so that it can show the saved card.
                    dismiss();

                    ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_TERMS_SELECT,
                            (Serializable) ordersActivity.getCurrentOrderList().get(
                                    ordersActivity.getOrderListCurrentIndex()));
                }
            }
        });

        /**
         * The view for capturing the info
         */
        btnCaptureCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create a new Io card capture intent - simple version
                Intent scanIntent = new Intent(context, CardIOActivity.class);

                // card.io is asked for expiry, CVV, a numeric-only postal code and the cardholder
                // name; whatever it returns is applied in onActivityResult.
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, true);
                scanIntent.putExtra(
                        CardIOActivity.EXTRA_RESTRICT_POSTAL_CODE_TO_NUMERIC_ONLY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_INSTRUCTIONS, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true);

                // MY_SCAN_REQUEST_CODE is arbitrary
                startActivityForResult(scanIntent, MY_SCAN_REQUEST_CODE);
            }
        });


        /**
         * The view for swiping card
         */
        btnSwipeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnSwipeClick();
            }
        });


        /**
         *view for verifying the card
         */
        btnVerifyCard.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Verification only reports results in a prompt and never blocks saving;
                    // formatting characters are stripped from the number first.
                    String cardNumber = CreditCardNumber
                            .getDigitsOnlyString(txtCardNumber.getText().toString());
                    String expiryMonth = spinnerExpirationDateMonth.getSelectedItem().toString();
                    String expiryYear = spinnerExpirationDateYear.getSelectedItem().toString();
                    String cvc = txtCVC.getText().toString();

                    // Verify the parts
                    boolean isValidLuhnNumber = (cardNumber.length() > 0 && CreditCardNumber
                            .passesLuhnChecksum(cardNumber));
                    boolean isExpirationDateValid = CreditCardNumber.isDateValid(expiryMonth, expiryYear);
                    boolean isValidCVC = CreditCardNumber.validateCVC(cardNumber, cvc);

                    // Any exception while reading the fields or checking the card, such as a
                    // spinner with no selection, is logged and no prompt is shown.
                    showCardVerifyPrompt(isValidLuhnNumber, isExpirationDateValid, isValidCVC);

                } catch (Exception e) {

                    RTLogger.e(getClass(), "Could not verify card");

                }
            }
        });


        /**
         * view for credit card and see if information present is for visa , discover etc.
         */
        txtCardNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The card brand icon is refreshed only when focus leaves the field and more than
                // 12 characters are present; shorter input leaves any previous icon in place.
                if (!hasFocus && (txtCardNumber.getText().length() > 12)) {
                    CardType cardType = CardType.fromCardNumber(CreditCardNumber
                            .getDigitsOnlyString(txtCardNumber.getText().toString()));

                    // A CardType with no image gives a null bitmap, and the icon is then removed.
                    Bitmap cardImage = cardType.imageBitmap(context);

                    if (cardImage != null) {
                        txtCardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null,
                                new BitmapDrawable(context.getResources(), cardImage), null);
                    } else {
                        txtCardNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                }
            }
        });

        /**
         * On Item Selected Listener
         */
        spinnerExpirationDateYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                // On selecting a spinner item

                String item = spinnerExpirationDateYear.getItemAtPosition(position).toString();
                // Picking any year other than the "--" entry moves focus to the CVC field, which
                // is the next field the user fills in.
                if (!item.equals("--"))
                    txtCVC.requestFocusFromTouch();

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // required override
            }
        });


    }

    /*
       * on button swipe click
       * */
    private void onBtnSwipeClick() {
        final Dialog card_Swipe_Dialog;
        final EditText swipeData;

        Button cancelButton;

        // Each tap builds new swipe and invalid-card dialogs; the reader types its data into the
        // swipe EditText, which the TextWatcher below watches.
        card_Swipe_Dialog = new Dialog(context);
        card_Swipe_Dialog.setContentView(R.layout.swipe_prompt);
        card_Swipe_Dialog.setTitle("Please swipe card now");

        ImageView acceptable_cards_icon = (ImageView) card_Swipe_Dialog.findViewById(R.id.cardSwipeLogos);
        acceptable_cards_icon.setImageResource(R.drawable.creditlogo);
        cancelButton = (Button) card_Swipe_Dialog.findViewById(R.id.cardSwipe_dialogButtonCancel);
        swipeData = (EditText) card_Swipe_Dialog.findViewById(R.id.cardSwipe_creditCard_EditText);

        final Dialog invalidCard_dialog;
        Button invalidSwipeCancelButton;
        // Shown when cardCheck rejects a swipe; its cancel button clears the swipe box so that the
        // card can be swiped again.
        invalidCard_dialog = new Dialog(context);
        invalidCard_dialog.setContentView(R.layout.invalid_swipe);
        invalidCard_dialog.setTitle("Unsupported card");
        TextView invalidSwipePrompt = (TextView) invalidCard_dialog.findViewById(R.id.invalidSwipe_Prompt);
        invalidSwipePrompt.setText("Try using a different card or swipe again");
        invalidSwipeCancelButton = (Button) invalidCard_dialog.findViewById(R.id.invalidSwipe_DialogCancel);


        // Cancelling resets the shared counter so that the next swipe starts counting from zero.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                card_Swipe_Dialog.dismiss();
                questionCounter = 0;
            }
        });

        swipeData.addTextChangedListener(new TextWatcher() {


            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each track ends with '?'; process the data once both tracks are read
                if (s.toString().endsWith("?")) {
                    // Counts each change after which the whole text ends in "?", so text that ends
                    // with two such track endings makes the count reach 2.
                    questionCounter++;
                }
                // At exactly 2 the entire box text is checked; on success the form is filled and
                // the dialog closed, and on failure the counter stays at 2 until the invalid-card
                // dialog is cancelled.
                if (questionCounter == 2) {
                    String track = swipeData.getText().toString();
                    boolean check = cardCheck(track);
                    if (check) {
                        CreditCard card = cardReader(track);
                        fillFieldsFromCC(card);
                        card_Swipe_Dialog.dismiss();
                        questionCounter = 0;

                    } else {
                        // The cancel listener is set again on each failed check; the last one set
                        // is the one that runs.
                        invalidSwipeCancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                invalidCard_dialog.dismiss();
                                questionCounter = 0;
                                swipeData.setText("");
                            }
                        });
                        invalidCard_dialog.show();


                    }

                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        card_Swipe_Dialog.show();
    }

    /**
     * The  method for saving the card info
     */

    private boolean saveCardInfo() {

        // Nothing is written unless every field check passes; validateTerms has already shown the
        // reason and moved focus.
        if (!validateTerms()) {
            return false;
        }

        // Save the info
        SQLiteHandler dbh = SQLiteHandler.getInstance(context);
        // An existing term is updated in place, while a new term is first inserted so that its
        // record ID can be stored, and is then filled and written with the update below.
        CustomerTerms term = customerTerm;
        // Do we have an existing term object?
        if (term != null) {
            term.setCustomerID(term.getCustomerID());
        } else {
            term = new CustomerTerms();
            term.setCustomerID(currentCustomerID);
            term.setRecordID(dbh.insert(term));
        }

        term.setTermName(spinnerTermName.getSelectedItem().toString());
        term.setCardHolder(txtCardHolderName.getText().toString());
        // An edited term shows only "*" and its last 4 digits: left so, it keeps its stored number.
        String cardNumber = txtCardNumber.getText().toString();
        term.setCardNumber(cardNumber.startsWith("*") && customerTerm != null ? customerTerm.getCardNumber() : cardNumber.replace("*", ""));
        // Stored as "MM/YY", the format initFieldValues expects when it reads it back with
        // substring.
        term.setExpDate(spinnerExpirationDateMonth.getSelectedItem().toString()
                + "/" + spinnerExpirationDateYear.getSelectedItem().toString());
        // The CVC is always cleared on edit, so an edited term is saved with the CVC typed in this
        // session.
        term.setCvc(txtCVC.getText().toString());
        term.setBillAddress(txtBillAddress.getText().toString());
        term.setBillZipPostal(txtBillZip.getText().toString());

        // Both paths finish with update, and the toast always says "New Card Saved", for edits
        // too.
        dbh.update(term);
        Toast.makeText(context, "New Card Saved",
                Toast.LENGTH_SHORT).show();
        return true;

    }

    private void showCardVerifyPrompt(boolean isValidLuhnNumber, boolean isExpirationDateValid,
                                      boolean isValidCVC) {
        // Builds a three-line result, e.g. all checks passing gives "Card Number: Valid.",
        // "Expiration Date is Valid." and "CVC is valid" on separate lines.
        String msg = (isValidLuhnNumber ? "Card Number: Valid" : "Card Number is Invalid") + ".\n";

        msg += (isExpirationDateValid ? "Expiration Date is Valid" : "Expiration Date is Invalid")
                + ".\n";

        msg += (isValidCVC ? "CVC is valid" : "CVC is invalid");

        // The activity is used as the dialog context, so the prompt shows over the card dialog.
        new AlertDialog.Builder(ordersActivity).setMessage(msg)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

    }

    /**
     * The  method for validating the fields
     *
     * @return true or false if the fields are correctly valid
     */

    private boolean validateTerms() {
        // Checks run in a fixed order and the first failure returns; a masked edit value such as
        // "*1234" has five characters, so it passes this check.
        if (txtCardNumber.getText().length() < 4) {
            txtCardNumber.requestFocus();
            txtCardNumber.setError("Check card number");
            return false;
        } else if (Ints.tryParse(spinnerExpirationDateMonth.getSelectedItem().toString()) == null) {
            // Ints.tryParse returns null for a non-numeric entry, so any month or year selection
            // that is not a number fails here.
            AlertUtil.showMessageDialog("Missing Info",
                    "Select an Expiration Month", context);
            spinnerExpirationDateMonth.requestFocus();
            return false;
        } else if (Ints.tryParse(spinnerExpirationDateYear.getSelectedItem().toString()) == null) {
            AlertUtil.showMessageDialog("Missing Info",
                    "Select an Expiration Year", context);
            spinnerExpirationDateYear.requestFocus();
            return false;
        } else if (spinnerTermName.getSelectedItem().toString().length() < 1 ||
                spinnerTermName.getSelectedItem().toString().equals(NO_TERM_SELECTED)) {
            // Rejects an empty term name or the placeholder from position 0.
            AlertUtil.showMessageDialog("Missing Info",
                    "Select a Card Type", context);
            spinnerTermName.requestFocus();
            return false;
        } else if (txtCVC.getText().length() < 3) {
            txtCVC.requestFocus();
            txtCVC.setError("Check CVC");
            return false;
        }
        // Reached only after the number has at least 4 characters, the month and year are numeric,
        // a real term is chosen and the CVC has at least 3 characters.
        return true;
    }

}
