/*
 * Runs one form that edits either a bill-to Customer or one of its CustomerShip locations. The
 * isShipTo flag decides which of currentCustomer or currentShipToCustomer the form is bound to,
 * and resetForBillTo and resetForShipTo switch that mode along with the menu items and the
 * division views. Data enters the form from intent extras, from scanned text split on '^'
 * (parseScanResult), or from a zip-code web lookup run off the UI thread (HttpAsyncTask into
 * setJsonCityState). Saving runs onSaveClick, then updateCustomerValues, then saveCustomer, which
 * validates and inserts or updates through SQLiteHandler and then chains dialogs for ship-to
 * creation, contacts and a new order. onBackPressed returns the user and a ship-selection hint to
 * the caller.
 */
package com.android.reptime;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.enums.States;
import com.android.reptime.fragments.CustomerContactSelectFragment;
import com.android.reptime.fragments.CustomerShipSelectFragment;
import com.android.reptime.fragments.ViewCustomerContact;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerContact;
import com.android.reptime.tblObjects.CustomerSalesperson;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.ICustomer;
import com.android.reptime.tblObjects.Options;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.NetworkUtil;
import com.android.reptime.util.StringUtil;
import com.android.reptime.util.ToastUtil;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.neovisionaries.i18n.CountryCode;

import im.delight.android.audio.MusicManager;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerActivity extends ActionBarActivity {

    /**
     * Extra keys read by onCreate: ARG_CUSTOMER carries a Customer, or a CustomerShip when
     * ARG_IS_SHIP_TO is true, and ARG_ADD_SHIP opens a blank ship-to form for the Customer passed
     * in.
     */
    public static final String ARG_CUSTOMER = "CustomerArg";
    public static final String ARG_IS_SHIP_TO = "IsShipCustomerArg";
    public static final String ARG_ADD_SHIP = "AddShipCustomerArg";
    /**
     * Written by onBackPressed into the result intent, never read here; ARG_IS_IN_ORDERS_ACTIVITY
     * is read in onCreate into skipOrderPrompt.
     */
    public static final String ARG_PROMPT_SHIP_SELECT = "argPromptShipSelect";
    public static final String ARG_IS_IN_ORDERS_ACTIVITY = "IsOrdersActivityArg";


    public static final int SECTION_NUMBER = 56;

    /**
     * Result extra that onBackPressed fills with this class's canonical name.
     */
    public static final String ARG_CALLING_ACTIVITY = "argCallingActivity";

    /**
     * True while the form edits currentShipToCustomer. It is changed only through setIsShipTo by
     * the two reset methods, and it decides which updateCustomerValues overload onSaveClick uses,
     * which menu items show, and whether loadCustomer touches the division spinner.
     */
    private boolean isShipTo;

    /**
     * Compared with Build.MODEL in captureQR; on a match the method chooser is skipped and the
     * typed-input dialog opens directly.
     */
    public final static String TC_700_H = "TC700H";

    /**
     * Extra key whose text is parsed at the end of onCreate, after the form and any passed
     * customer are loaded.
     */
    public final static String QR_CODE_STRING = "QrCodeString";

    public static final String CUSTOMER_NOT_SAVED_SHIP_TO_MESSAGE = "Save current customer before adding a shipping location";
    private static final String CUSTOMER_NOT_SAVED_CONTACTS_MESSAGE = "Save current customer before adding contacts";

    private Button saveButton;
    private Button shipButton;
    private Button contactsButton;
    private EditText customerName;
    private EditText address1;
    private EditText address2;
    private EditText city;
    private Spinner state;
    private EditText zipPostal;
    private Spinner country;
    private EditText phoneNumber;
    private EditText fax;
    private EditText email;
    private ArrayAdapter<String> divisionAdapter;
    private Spinner division;
    private CheckBox chkLead;
    private CheckBox chkResidential;
    private TextView divisionLabel;

    /**
     * The bill-to customer; it is also the parent whose customer ID is given to ship-to records.
     * It is read directly in some places, so it can be null until set from the extras or through
     * getCurrentCustomer.
     */
    private Customer currentCustomer;
    /**
     * The ship-to being edited in ship mode. resetForBillTo sets it to null so that
     * getCurrentShipToCustomer builds a fresh one later.
     */
    private CustomerShip currentShipToCustomer;

    /**
     * Cached by onCreateOptionsMenu so the reset methods can toggle items after the menu exists;
     * it is null before that, hence their null checks.
     */
    private Menu currentMenu;

    /**
     * Application context set in initFields and used for database, preference and toast calls;
     * dialogs are built with the activity itself instead.
     */
    private Context context;

    private AlertDialog alertUpdateShipTo;

    private Salesperson currentUser;

    private static final String RESET_ORDER_TITLE = "Caution";
    /**
     * Shown by confirmResetNewOrder, where only a long press on OK starts the new order.
     */
    private static final String RESET_ORDER_MESSAGE = "Start a new order? You have an existing order yet to be finished. " +
            "Your existing order will NOT be saved and will be deleted. \n\n" +
            "To continue, press and hold the OK button for 3 secs.";

    /**
     * Fields of the most recent scan after splitting on '^'. It is kept after parsing so
     * saveCustomer can build a contact from fields 1, 2 and 10 once a new bill customer is
     * inserted.
     */
    private String[] scannedQRString;
    private static final boolean COPY_INFO_TO_SHIP_TO = true;
    /**
     * When false, saving an existing record makes saveCustomer leave the activity through
     * onBackPressed; the public setter is the only way to change it.
     */
    private boolean pushToMainOffice = false;

    /**
     * Kept so that the "continue editing" button in the prompt can dismiss the dialog that
     * contains it.
     */
    private AlertDialog postCustomerAddedDialog;
    private static String NEW_ORDER_FOR_CUSTOMER_TITLE = "Customer Added Successfully";
    private static String NEW_ORDER_FOR_CUSTOMER_MESSAGE = "The customer was added successfully with a matching ship-to location.";

    /**
     * Question and title for the dialog that saveCustomer shows after inserting a new bill-to
     * customer.
     */
    private static String shipToUpdate = "Is this customer's shipping address the same as their bill address?";
    private static String shipToUpdate_Title = "Ship Address";

    /**
     * Question and title for the contact dialog that saveCustomer shows after inserting a new
     * ship-to.
     */
    private static String contactUpdate = "Do you want to add contact information for this customer?";
    private static String contactUpdate_Title = "Contact";
    private boolean skipOrderPrompt = false; // Set to true if we entered this activity via Orders Activity.
    // This is used to automatically go back to the order fragment as soon as we finish this activity.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        // Extras are null when the activity starts with no arguments, so every block below checks
        // for that first.
        Bundle intentArgs = getIntent().getExtras();

        if(intentArgs != null) {
            // The user is put into every outgoing bundle and supplies the salesperson ID when a
            // new bill customer is linked in saveCustomer.
            if(intentArgs.containsKey("argCurrentUser")) {
                this.currentUser = (Salesperson) intentArgs.getSerializable("argCurrentUser");
            }
        }

        // initFields must run before the reset and parse calls below, because they write into the
        // views and spinner adapters it creates and use the context it sets.
        initFields();
        initListeners();

        if(intentArgs != null) {
            if(intentArgs.containsKey(ARG_CUSTOMER)) {

                // Three cases: edit an existing ship, add a blank ship for a given customer, or
                // edit the bill customer.
                if(intentArgs.containsKey(ARG_IS_SHIP_TO) && intentArgs.getBoolean(ARG_IS_SHIP_TO)) {
                    this.currentShipToCustomer = (CustomerShip)intentArgs.getSerializable(ARG_CUSTOMER);
                    if(currentShipToCustomer != null) {
                        // getCustomer uses context, which initFields has already set.
                        this.currentCustomer = currentShipToCustomer.getCustomer(context);
                    }

                    // resetForShipTo reads the ship's record ID to choose between loading it and
                    // pre-filling from the bill.
                    resetForShipTo(currentCustomer, currentShipToCustomer);

                } else if(intentArgs.containsKey(ARG_ADD_SHIP) && intentArgs.getBoolean(ARG_ADD_SHIP)) {
                    this.currentCustomer = (Customer)intentArgs.getSerializable(ARG_CUSTOMER);
                    // A new, unsaved CustomerShip makes resetForShipTo pre-fill the name, phone,
                    // fax and email from the bill and blank the address fields.
                    resetForShipTo(currentCustomer, new CustomerShip());
                }
                else{
                    this.currentCustomer = (Customer)intentArgs.getSerializable(ARG_CUSTOMER);
                    resetForBillTo(currentCustomer);
                }

            }
        }

        if (intentArgs != null) {
            if (intentArgs.containsKey(ARG_IS_IN_ORDERS_ACTIVITY)) {
                // The stored Boolean is unboxed; it controls the post-save flow and the result
                // flag set in onBackPressed.
                this.skipOrderPrompt = (boolean) intentArgs.getSerializable(ARG_IS_IN_ORDERS_ACTIVITY);
            }
        }

        if(intentArgs != null) {
            // Parsed last, so scanned fields overwrite any values loaded from ARG_CUSTOMER.
            if(intentArgs.containsKey(QR_CODE_STRING)) {
                String s = (String) intentArgs.getSerializable(QR_CODE_STRING);
                parseScanResult(s);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Posting defers the focus request until the view's message queue runs it, after the view
        // has been attached and laid out.
        customerName.post(new Runnable() {

            @Override
            public void run() {
                customerName.requestFocus();

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_customer, menu);

        // Bill mode hides the go-to-bill and copy-to-bill items. Copy-to-ship becomes visible only
        // once the customer has a record ID, because copying needs saved ship rows.
        if(!isShipTo) {
            MenuItem gotoBillCust = menu.findItem(R.id.action_go_to_bill_customer);
            gotoBillCust.setVisible(false);
            MenuItem copyToBillToItem = menu.findItem(R.id.action_copy_to_bill_to);
            copyToBillToItem.setVisible(false);

            // getCurrentCustomer creates an empty Customer if none is set, so this check cannot
            // hit null.
            if (getCurrentCustomer().getRecordID() > 0){
                MenuItem copyToShipToItem = menu.findItem(R.id.action_copy_to_ship_to);
                copyToShipToItem.setVisible(true);
            }

        }
        else {

            // Copy-to-bill is shown only for a saved ship; an unsaved ship keeps the visibility
            // set in the menu resource.
            if (getCurrentShipToCustomer().getRecordID() > 0){
                MenuItem copyToBillToItem = menu.findItem(R.id.action_copy_to_bill_to);
                copyToBillToItem.setVisible(true);
            }

            MenuItem copyToShipToItem = menu.findItem(R.id.action_copy_to_ship_to);
            copyToShipToItem.setVisible(false);
        }

        // invalidateOptionsMenu in onSaveClick runs this again, so the visibility follows record
        // IDs that are assigned by a save.
        currentMenu = menu;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is treated as Home, so calling this with null behaves like the Back key.
        int id = item == null ? android.R.id.home : item.getItemId();

        if (id == R.id.action_settings) {
            ActivityUtil.showScreen(this, SettingsActivity.class);
            return true;
        }
        else if(id == R.id.action_save_customer) {
            onSaveClick();
        }
        else if(id == R.id.action_capture_customer) {
            captureQR();
        }
        else if(id == R.id.action_go_to_add_edit_ship) {
            onShipButtonClick();
        }
        else if(id == R.id.action_go_to_add_edit_contacts) {
            onContactsButtonClick();
        }
        else if(id == R.id.action_search_main_office_customers) {
            // Finishes this screen with RESULT_OK and opens a new instance with the same user and
            // customer. Neither ship flag is passed, so the new instance opens in bill mode.
            Bundle args = new Bundle();
            args.putSerializable("argCurrentUser", currentUser);
            args.putSerializable(CustomerActivity.ARG_CUSTOMER, currentCustomer);
            setResult(RESULT_OK);
            this.finish();
            ActivityUtil.showScreen(this, CustomerActivity.class, args);
        }
        else if(id == R.id.action_go_to_bill_customer) {
            // Reloads the bill customer into the form; ship edits that have not been saved are not
            // read back and are dropped.
            resetForBillTo(getCurrentCustomer());
        }
        else if (id == R.id.action_submit_new_customers_to_db) {
            submitNewCustomers();
        }
        else if(id == R.id.action_copy_to_bill_to) {
            copyInfoToBillTo();
        }
        else if(id == R.id.action_copy_to_ship_to) {

            // One ship gets the bill info copied to it directly. Several ships open the selector
            // with its copy flag set, so the choice comes back through onCustomerShipSelect(ship,
            // true).
            int shipCount = getCurrentCustomer().getCustomerShips(this).size();
            if(shipCount == 1) {
                copyInfoToShipTo((CustomerShip) getCurrentCustomer().getCustomerShips(context).get(0));
            }
            else if(shipCount == 0) {
                ToastUtil.showToast(this, "No Ship Customers Found", Toast.LENGTH_SHORT);
            }
            else {
                CustomerShipSelectFragment fragment = CustomerShipSelectFragment.newInstance(getCurrentCustomer(), true);
                fragment.show(getSupportFragmentManager(), CustomerShipSelectFragment.TAG);
            }
        }
        else if(id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The zxing helper returns null for request codes that are not its own scan, and those
        // results go to the superclass.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (result != null) {
            // Null contents means the scan was cancelled.
            if (result.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {

                // Only fills the form; unlike the Enter-key path in initListeners, no save
                // follows.
                parseScanResult(result.getContents());

                Toast.makeText(this, "Scanned: ", Toast.LENGTH_LONG).show();
            }
        } else {
            // This is important, otherwise the result will not be passed to the fragment
            super.onActivityResult(requestCode, resultCode, intent);
        }

    }

    @Override
    public void onBackPressed() {
        // Builds the result for the caller: the user and this class's name, plus
        // ARG_PROMPT_SHIP_SELECT when opened from orders and the bill customer has more than one
        // ship.
        Bundle args = new Bundle();
        args.putSerializable("argCurrentUser", currentUser);


        Intent intent = new Intent();
        intent.putExtra(ARG_CALLING_ACTIVITY, getClass().getCanonicalName());
        if (skipOrderPrompt && currentCustomer.getCustomerShips(this).size() > 1) {
            intent.putExtra(ARG_PROMPT_SHIP_SELECT, true);
        }
        intent.putExtras(args);

        // The result is set before finishing so the caller receives it.
        setResult(RESULT_OK, intent);

        finish();
        super.onBackPressed();

    }

    /**
     * Creates a ship-to row that copies the address and contact fields of the given customer and
     * is linked to it through the customer's local record ID. Nothing is created when the insert
     * returns an ID of 0 or less.
     */
    private void addShipToFromBillTo(SQLiteHandler dbHandler, ICustomer customer) {

        CustomerShip newShip = new CustomerShip();

        newShip.setAddress1(customer.getAddress1());
        newShip.setAddress2(customer.getAddress2());
        newShip.setCity(customer.getCity());
        newShip.setStateProv(customer.getStateProv());
        newShip.setZipPostal(customer.getZipPostal());
        newShip.setCountry(customer.getCountry());
        newShip.setPhoneNumber(customer.getPhoneNumber());
        newShip.setFax(customer.getFax());
        newShip.setCustomerName(customer.getCustomerName());
        newShip.setCustomerID(customer.getRecordID());
        newShip.setEmail(customer.getEmail());

        // The row is inserted first to obtain its ID, then written again with that ID set on the
        // object.
        long id = dbHandler.insert(newShip);
        if(id > 0) {
            newShip.setRecordID(id);
            dbHandler.update(newShip);
            // we want to update our collection in case it has already been cached:
            currentCustomer.setCustomerShipsToNull();


        }
        else {
            // Only a toast; the bill customer itself stays saved.
            Toast.makeText(this, "Shipping Customer Could Not Be Created Automatically", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts a lookup that fills city and state from the zip. It does nothing offline or for short
     * input: "12" is skipped while "123" is looked up. The reply is handled later by
     * setJsonCityState on the UI thread.
     */
    private void beginAutoFillCityStateFromZip() {
        if(!NetworkUtil.isNetworkAvailable(context)) {
            return;
        }

        String zip = zipPostal.getText().toString();
        if(zip.trim().length() > 2) {
            // Only the length check uses the trimmed text; the zip is appended to the URL as
            // typed.
            String url = "http://ziptasticapi.com/" + zip;
            HttpAsyncTask httpConnect = new HttpAsyncTask(context);

            httpConnect.execute(url); // will call our post handler on complete
        }


    }

    /**
     * Chooses how scan text reaches parseScanResult: the typed-input dialog or the zxing camera
     * scanner.
     */
    private void captureQR()
    {
        final String model = Build.MODEL;

        String[] items = {"BT Scanner", "Camera"};
        if (model.equals(TC_700_H)) {
            promptQRInputDialog();
        }else {

            AlertDialog alertScans = new AlertDialog.Builder(this)
                    .setTitle("Pick a method to Scan QR Code")
                    .setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Item 0 is the typed-input dialog; any other choice starts the camera
                            // scan, whose result arrives in onActivityResult.
                            if (which == 0) {
                                promptQRInputDialog();
                            }else {

                                promptQRCameraScan();
                            }

                        }

                    })
                    .show();
        }
    }

    /**
     * Warns that an unfinished order exists. The normal OK click and No do nothing, and only a
     * long press on OK opens OrdersActivity with NavigateToArgument 0 and the current customer.
     */
    private void confirmResetNewOrder() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Empty click handler; we will provide a long click handler for OK button in a moment

            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Do nothing
            }
        });

        builder.setTitle(RESET_ORDER_TITLE);
        builder.setMessage(RESET_ORDER_MESSAGE);

        AlertDialog alert = builder.create();
        alert.show();

        // Set up the long click listener here, once the dialog has been shown and its buttons exist
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("argCurrentUser", currentUser);
                args.putInt("NavigateToArgument", 0);
                args.putSerializable("argCurrentCustomerToUse", currentCustomer);
                ActivityUtil.showScreen(CustomerActivity.this, OrdersActivity.class, args);
                return false;
            }
        });
        // Plays the alert sound after the dialog is shown; exceptions from the player are caught
        // and printed so the dialog still works.
        new Handler().post(new Runnable() {
            public void run() {
                try {
                    MusicManager.getInstance().play(CustomerActivity.this, R.raw.item_not_found);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Overwrites the in-memory ship fields with the bill's values and redisplays the ship; nothing
     * is written to the database.
     */
    private void copyInfoFromBillTo() {
        getCurrentShipToCustomer().setCustomerName(getCurrentCustomer().getCustomerName());
        getCurrentShipToCustomer().setAddress1(getCurrentCustomer().getAddress1());
        getCurrentShipToCustomer().setAddress2(getCurrentCustomer().getAddress2());
        getCurrentShipToCustomer().setCity(getCurrentCustomer().getCity());
        getCurrentShipToCustomer().setStateProv(getCurrentCustomer().getStateProv());
        getCurrentShipToCustomer().setZipPostal(getCurrentCustomer().getZipPostal());
        getCurrentShipToCustomer().setCountry(getCurrentCustomer().getCountry());
        getCurrentShipToCustomer().setEmail(getCurrentCustomer().getEmail());
        getCurrentShipToCustomer().setFax(getCurrentCustomer().getFax());
        getCurrentShipToCustomer().setPhoneNumber(getCurrentCustomer().getPhoneNumber());
        loadCustomer(getCurrentShipToCustomer());
    }

    /**
     * Copies the selected ship's values into the in-memory bill customer and shows it in the form;
     * nothing is saved here.
     */
    private void copyInfoFromShipTo(CustomerShip selShip) {
        getCurrentCustomer().setCustomerName(selShip.getCustomerName());
        getCurrentCustomer().setAddress1(selShip.getAddress1());
        getCurrentCustomer().setAddress2(selShip.getAddress2());
        getCurrentCustomer().setCity(selShip.getCity());
        getCurrentCustomer().setStateProv(selShip.getStateProv());
        getCurrentCustomer().setZipPostal(selShip.getZipPostal());
        getCurrentCustomer().setEmail(selShip.getEmail());
        getCurrentCustomer().setFax(selShip.getFax());
        getCurrentCustomer().setPhoneNumber(selShip.getPhoneNumber());
        loadCustomer(getCurrentCustomer());
    }

    /**
     * Reads the form into the ship object first, so unsaved ship edits are what get copied. The
     * ship's values are then copied to the bill and only the bill row is updated; the ship row is
     * not saved.
     */
    private void copyInfoToBillTo() {
        updateCustomerValues(getCurrentShipToCustomer());
        getCurrentCustomer().setCustomerName(getCurrentShipToCustomer().getCustomerName());
        getCurrentCustomer().setAddress1(getCurrentShipToCustomer().getAddress1());
        getCurrentCustomer().setAddress2(getCurrentShipToCustomer().getAddress2());
        getCurrentCustomer().setCity(getCurrentShipToCustomer().getCity());
        getCurrentCustomer().setStateProv(getCurrentShipToCustomer().getStateProv());
        getCurrentCustomer().setZipPostal(getCurrentShipToCustomer().getZipPostal());
        getCurrentCustomer().setCountry(getCurrentShipToCustomer().getCountry());
        getCurrentCustomer().setEmail(getCurrentShipToCustomer().getEmail());
        getCurrentCustomer().setFax(getCurrentShipToCustomer().getFax());
        getCurrentCustomer().setPhoneNumber(getCurrentShipToCustomer().getPhoneNumber());

        SQLiteHandler handler = SQLiteHandler.getInstance(context);
        handler.update(getCurrentCustomer());
    }

    /**
     * Reads the bill form into the bill object first, so the ship receives what is on screen. Only
     * the given ship's row is updated, and the bill's own edits stay in memory.
     */
    private void copyInfoToShipTo(CustomerShip shipToPushInfoTo) {
        updateCustomerValues(getCurrentCustomer());
        shipToPushInfoTo.setCustomerName(getCurrentCustomer().getCustomerName());
        shipToPushInfoTo.setAddress1(getCurrentCustomer().getAddress1());
        shipToPushInfoTo.setAddress2(getCurrentCustomer().getAddress2());
        shipToPushInfoTo.setCity(getCurrentCustomer().getCity());
        shipToPushInfoTo.setStateProv(getCurrentCustomer().getStateProv());
        shipToPushInfoTo.setZipPostal(getCurrentCustomer().getZipPostal());
        shipToPushInfoTo.setCountry(getCurrentCustomer().getCountry());
        shipToPushInfoTo.setEmail(getCurrentCustomer().getEmail());
        shipToPushInfoTo.setFax(getCurrentCustomer().getFax());
        shipToPushInfoTo.setPhoneNumber(getCurrentCustomer().getPhoneNumber());

        SQLiteHandler handler = SQLiteHandler.getInstance(context);
        handler.update(shipToPushInfoTo);
    }

    /**
     * Dialog shown after a customer is added, with three stacked full-width buttons: new order,
     * continue editing, and main menu.
     */
    public void createAndShowNewOrderPrompt() {
                 AlertDialog.Builder builder  = new AlertDialog.Builder(this);
                 final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                 // Read once when the dialog is built; an empty value means there is no unfinished
                 // order, so a new order can start without the caution dialog.
                 final String lastEditedOrderID = preferences.getString("prefLastEditedOrder", "");
                 builder.setMessage(NEW_ORDER_FOR_CUSTOMER_MESSAGE);
                 builder.setTitle(NEW_ORDER_FOR_CUSTOMER_TITLE);
                 LinearLayout orderPromptLayout = new LinearLayout(context);

                 orderPromptLayout.setOrientation(LinearLayout.VERTICAL);

                 Button newOrder = new Button(context);


                 LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.MATCH_PARENT,
                 LinearLayout.LayoutParams.WRAP_CONTENT);
                 // LayoutParams margins are in pixels, so their on-screen size depends on screen
                 // density.
                 buttonParams.setMargins(15, 15, 15, 15);

                 newOrder.setBackground(context.getResources().getDrawable(R.drawable.button_round_corners_green));
                 newOrder.setTextColor(context.getResources().getColor(android.R.color.white));
                 newOrder.setLayoutParams(buttonParams);
                 newOrder.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Go straight to a new order unless an unfinished order exists
                         if(StringUtil.isEmptyString(lastEditedOrderID)) {
                             Bundle args = new Bundle();
                             args.putSerializable("argCurrentUser", currentUser);
                             args.putInt("NavigateToArgument", 0);
                             args.putSerializable("argCurrentCustomerToUse", currentCustomer);
                             ActivityUtil.showScreen(CustomerActivity.this, OrdersActivity.class, args);
                         }
                         else {
                             confirmResetNewOrder();
                         }
                 }
                 });

                 newOrder.setText(R.string.write_new_order);
                 newOrder.setTextSize(18);

                 Button StayToEdit = new Button(context);

                 StayToEdit.setBackground(context.getResources().getDrawable(R.drawable.button_round_corners_gray));
                 StayToEdit.setTextColor(context.getResources().getColor(android.R.color.white));
                 StayToEdit.setLayoutParams(buttonParams);
                 StayToEdit.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {

                     // The field is assigned at the end of this method, so by the time of a click
                     // it holds this dialog.
                     postCustomerAddedDialog.dismiss();
                 }
                 });

                 StayToEdit.setText(R.string.continue_editing_customer);
                 StayToEdit.setTextSize(18);
                 StayToEdit.setPadding(10, 0, 10, 5);

                 Button ReturnToMain = new Button(context);

                 ReturnToMain.setBackground(context.getResources().getDrawable(R.drawable.button_blue));
                 ReturnToMain.setTextColor(context.getResources().getColor(android.R.color.white));
                 ReturnToMain.setLayoutParams(buttonParams);
                 ReturnToMain.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         Bundle args = new Bundle();
                         args.putSerializable("argCurrentUser", currentUser);
                         // Opens HomeActivity with only the user; this activity's result is not
                         // set here.
                         ActivityUtil.showScreen(CustomerActivity.this, HomeActivity.class, args);
                     }
                 });

                 ReturnToMain.setText(R.string.back_to_main_menu);
                 ReturnToMain.setTextSize(18);
                 ReturnToMain.setPadding(10, 0, 10, 5);

                 orderPromptLayout.addView(newOrder);
                 orderPromptLayout.addView(StayToEdit);
                 orderPromptLayout.addView(ReturnToMain);
                 orderPromptLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                 orderPromptLayout.setPadding(5, 5, 5, 10);

                 builder.setView(orderPromptLayout);

                 // builder.show() both creates and shows the dialog; the reference is what lets
                 // the edit button dismiss it.
                 postCustomerAddedDialog = builder.show();
         }

    /**
     * Builds spinner entries of the form alpha-2 code, a dash, then the name.
     */
    private ArrayList<String> getCountryCodes() {
        ArrayList<String> countryList = new ArrayList<String>();
        for(CountryCode countryCode : CountryCode.values()) {
            countryList.add(countryCode.getAlpha2() + "-" + countryCode.getName());
        }
        // Replaces the first enum entry with US so that initFields's setSelection(0) defaults to
        // US. US is then listed twice, and getPosition returns the first match, so loadCustomer
        // also selects index 0 for US.
        countryList.set(0, CountryCode.US.getAlpha2() + "-" + CountryCode.US.getName());

        return countryList;

    }

    /**
     * Lazily creates an empty Customer so callers of this getter never see null.
     */
    public Customer getCurrentCustomer() {
        if(currentCustomer == null) {
            currentCustomer = new Customer();
        }

        return currentCustomer;
    }

    public void setCurrentCustomer(Customer currentCustomer) {
        this.currentCustomer = currentCustomer;
    }

    /**
     * Lazily creates a ship tied to the bill's customer ID; this may itself create the bill
     * through getCurrentCustomer.
     */
    public CustomerShip getCurrentShipToCustomer() {
        if (currentShipToCustomer == null) {
            currentShipToCustomer = new CustomerShip();
            currentShipToCustomer.setCustomerID(getCurrentCustomer().getCustomerID());

        }

        return currentShipToCustomer;
    }

    public void setCurrentShipToCustomer(CustomerShip currentShipToCustomer) {
        this.currentShipToCustomer = currentShipToCustomer;
    }

    /**
     * Division names from the Divisions table, after the "-----" entry that updateCustomerValues
     * treats as no division.
     */
    private ArrayList<String> getDivisions() {
        SQLiteHandler handler = SQLiteHandler.getInstance(context);
        String[] divisionCols = new String[] { "DivisionName" };

        Cursor divisionCursor = handler.query("Divisions", divisionCols);
        ArrayList<String> divisionList = new ArrayList<String>();
        divisionList.add("-----");
        if (divisionCursor.getCount() > 0) {
            // The do-while reads the current row before moving, so it relies on the cursor from
            // query already being on its first row when the count is positive.
            do {
                // Null names are skipped so every adapter entry is a real string.
                if (divisionCursor.getString(0) != null) divisionList.add(divisionCursor.getString(0));
            } while (divisionCursor.moveToNext());
        }
        divisionCursor.close();
        return divisionList;
    }

    private void initFields() {
        // Set first because getDivisions and later database calls use it.
        context = getApplicationContext();

        saveButton = (Button)findViewById(R.id.customer_maintenance_save_info);
        shipButton = (Button)findViewById(R.id.customer_maintenance_view_ship_to);
        contactsButton = (Button)findViewById(R.id.customer_maintenance_view_contacts);
        customerName = (EditText)findViewById(R.id.customer_maintenance_customer_name);
        address1 = (EditText)findViewById(R.id.customer_maintenance_address_1);
        address2 = (EditText)findViewById(R.id.customer_maintenance_address_2);
        city = (EditText)findViewById(R.id.customer_maintenance_city);

        state = (Spinner)findViewById(R.id.customer_maintenance_state);

        zipPostal = (EditText)findViewById(R.id.customer_maintenance_zip_postal);
        country = (Spinner)findViewById(R.id.customer_maintenance_country_code);
        phoneNumber = (EditText)findViewById(R.id.customer_maintenance_phone_number);
        fax = (EditText)findViewById(R.id.customer_maintenance_fax);
        email = (EditText)findViewById(R.id.customer_maintenance_email);
        division = (Spinner)findViewById(R.id.customer_maintenance_division);
        divisionLabel = (TextView)findViewById(R.id.customer_maintenance_division_label);

        // The state, country and division spinners all look up entries by exact text through
        // getPosition, so loaded values must match these entries exactly.
        ArrayAdapter<String> stateAdapter = new ArrayAdapter<String>(this, R.layout.list_item_template_text_left, States.getAbbreviationList());
        state.setAdapter(stateAdapter);
        ArrayAdapter<String> countryCodeAdapter = new ArrayAdapter<String>(this, R.layout.list_item_template_text_left, getCountryCodes());

        country.setAdapter(countryCodeAdapter);
        country.setSelection(0);

        divisionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getDivisions());
        division.setAdapter(divisionAdapter);

        chkLead = (CheckBox)findViewById(R.id.customer_maintenance_is_lead);
        chkResidential = (CheckBox)findViewById(R.id.customer_maintenance_is_residential);
    }

    private void initListeners() {

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClick();

            }
        });

        shipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShipButtonClick();
            }
        });

        // Enter in the zip field starts the lookup and consumes the key.
        zipPostal.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (ActivityUtil.isEnterKeyPressed(event, event.getAction())) {
                    beginAutoFillCityStateFromZip();
                    return true;
                }
                return false;
            }
        });

        zipPostal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the zip field also starts the lookup, so Enter followed by a focus
                // change can query twice.
                if (!hasFocus) beginAutoFillCityStateFromZip();
            }
        });

        // Formats the number as it is typed, so the stored phone and fax values are in the
        // formatted form.
        phoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        fax.addTextChangedListener(new PhoneNumberFormattingTextWatcher());


        contactsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContactsButtonClick();
            }
        });

        division.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                RTLogger.d("CustomerActivity", divisionAdapter.getItem(pos));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        customerName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Text typed into the name field that starts with "||" and ends with "^" is
                // treated as scan data: the form is filled from it and saved at once. Returning
                // false keeps the normal editor action.
                if(ActivityUtil.isEnterKeyPressed(event, actionId)) {
                    String scannedQRCode = v.getText().toString().trim();
                    if (scannedQRCode.startsWith("||") && scannedQRCode.endsWith("^")) {
                        parseScanResult(scannedQRCode);
                        onSaveClick();
                    }
                }
                return false;
            }
        });


    }

    public boolean isPushToMainOffice() {
        return pushToMainOffice;
    }

    public void setPushToMainOffice(boolean pushToMainOffice) {
        this.pushToMainOffice = pushToMainOffice;
    }

    /**
     * Copies a customer into the form. A state is selected only when it has exactly two
     * characters, and it is uppercased first so that "ny" matches "NY".
     */
    private void loadCustomer(ICustomer cust) {
        customerName.setText(cust.getCustomerName());
        address1.setText(cust.getAddress1());
        address2.setText(cust.getAddress2());
        city.setText(cust.getCity());
        if(cust.getStateProv() != null && cust.getStateProv().trim().length() == 2) {

            state.setSelection( ((ArrayAdapter<String>) state.getAdapter()).getPosition(cust.getStateProv().toUpperCase()));
        }

        zipPostal.setText(cust.getZipPostal());
        // Values saved through updateCustomerValues are alpha-2 codes; pulled ones may be alpha-3
        // codes or other text, and those that are no code leave the selection as it is.
        CountryCode code = CountryCode.getByCodeIgnoreCase(cust.getCountry());
        if(code != null) {
            country.setSelection( ((ArrayAdapter<String>) country.getAdapter()).getPosition( code.getAlpha2() + "-" + code.getName()));
        }
        phoneNumber.setText(cust.getPhoneNumber());
        fax.setText(cust.getFax());
        email.setText(cust.getEmail());

        // The cast assumes that bill mode always loads a Customer, which holds because
        // resetForShipTo sets isShipTo before calling this.
        if (!isShipTo) {
            division.setVisibility(View.VISIBLE);
            divisionLabel.setVisibility(View.VISIBLE);

            String divisionName = ((Customer)cust).getDivisionName();
            division.setSelection(divisionAdapter.getPosition(divisionName));
            chkResidential.setVisibility(View.GONE);
        }


        // Bill customers show the lead box and ships show the residential box; each is filled from
        // the object's own flag.
        if(cust instanceof Customer) {
            chkLead.setVisibility(View.VISIBLE);
            chkLead.setChecked(((Customer)cust).isLead());
            chkResidential.setVisibility(View.GONE);
        }
        else {
            chkResidential.setVisibility(View.VISIBLE);
            chkResidential.setChecked(((CustomerShip)cust).isResidential());
            chkLead.setVisibility(View.GONE);
        }
    }

    /**
     * Contacts hang off the bill customer's record ID, so an unsaved customer gets a message
     * instead of the selector. The selector reports back through onCustomerContactSelect.
     */
    private void onContactsButtonClick() {
        if(getCurrentCustomer().getRecordID() <= 0) {
            Toast.makeText(context, CUSTOMER_NOT_SAVED_CONTACTS_MESSAGE, Toast.LENGTH_LONG).show();
        }
        else {
            CustomerContactSelectFragment fragment = CustomerContactSelectFragment.newInstance(getCurrentCustomer());
            fragment.show(getSupportFragmentManager(), CustomerContactSelectFragment.TAG);
        }
    }

    public void onCustomerContactSelect(CustomerContact cont) {
        showContactFragment(cont);
    }

    /**
     * Callback from the ship selector: switches the form to edit the chosen ship under the current
     * bill customer.
     */
    public void onCustomerShipSelect(CustomerShip selectedShip) {
        resetForShipTo(currentCustomer, selectedShip);
    }

    /**
     * With copyInfo true the bill's on-screen values are pushed onto the ship; otherwise the ship
     * is opened for editing.
     */
    public void onCustomerShipSelect(CustomerShip selectShip, boolean copyInfo) {
        if (copyInfo) copyInfoToShipTo(selectShip);
        else onCustomerShipSelect(selectShip);
    }

    private void onSaveClick() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final boolean multiScanEnable = preferences.getBoolean(context.getString(R.string.preference_is_enable_multiple_scan_customers_key), false);

            ICustomer cust;

            // In ship mode the form is read into the ship, which is tied to the bill's customer ID
            // before saving.
            if (isShipTo) {
                updateCustomerValues(getCurrentShipToCustomer());
                currentShipToCustomer.setCustomerID(currentCustomer.getCustomerID());
                cust = currentShipToCustomer;
            } else {
                updateCustomerValues(getCurrentCustomer());
                cust = currentCustomer;
            }

            // A result of 0 or less, from validation or from the database, stops here with no
            // toast and no menu refresh.
            if (saveCustomer(cust) <= 0) return;
            boolean wasShipTo = isShipTo;

            // if a menu already exists then we want to update our action items:
            invalidateOptionsMenu();


            Toast.makeText(this, "Customer Updated", Toast.LENGTH_LONG).show();

    }

    /**
     * Ship-to locations need a saved bill customer; otherwise a message is shown instead of the
     * selector.
     */
    private void onShipButtonClick() {

        if(getCurrentCustomer().getRecordID() <= 0) {
            Toast.makeText(context, CUSTOMER_NOT_SAVED_SHIP_TO_MESSAGE, Toast.LENGTH_LONG).show();
        }
        else {

            CustomerShipSelectFragment fragment = CustomerShipSelectFragment.newInstance(getCurrentCustomer());
            fragment.show(getSupportFragmentManager(), CustomerShipSelectFragment.TAG);
        }

    }

    /**
     * Splits scan text on '^', escaped because '^' is a regex anchor. With at least 10 fields it
     * fills name from field 4, address 1 from 5, city from 6, state from 7 and zip from 8, plus
     * phone from 10 and email from 11 when present. Example: "a^b^c^d^N^A^C^ny^123^x" gives 10
     * fields, so phone and email stay unchanged.
     */
    private void parseScanResult(String inputStr)
    {


        // String.split drops trailing empty fields, so empty final fields lower the count checked
        // below. The array is replaced even when the form is left unchanged.
        scannedQRString = inputStr.split("\\^");

        if (scannedQRString.length >= 10) {
            customerName.setText(scannedQRString[4]);
            address1.setText(scannedQRString[5]);
            city.setText(scannedQRString[6]);

            state.setSelection(((ArrayAdapter<String>) state.getAdapter()).getPosition(scannedQRString[7].toUpperCase()));

            zipPostal.setText(scannedQRString[8]);
            if (scannedQRString.length > 10) {
                phoneNumber.setText(scannedQRString[10]);
            }
            if (scannedQRString.length > 11) {
            email.setText(scannedQRString[11]);
            }
        }
    }

    /**
     * Starts the zxing scanner limited to QR formats; its result comes back through
     * onActivityResult.
     */
    private void promptQRCameraScan() {
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        scanIntegrator.setPrompt("Scan QR Code: **Remember: Scanning may not work due to Camera Focus or Blurriness**");
        scanIntegrator.setBeepEnabled(true);
        scanIntegrator.setOrientationLocked(false);
        scanIntegrator.initiateScan();
    }

    /**
     * Dialog with one text field whose contents go to parseScanResult when OK is pressed.
     */
    private void promptQRInputDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Scan QR Code");
        builder.setMessage("Scan QR Code to enter Customer Information");

        final EditText input = new EditText(this);

        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setSingleLine(true);

        input.requestFocus();
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String scannedQR = input.getText().toString();
                parseScanResult(scannedQR);
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Attached after show() so the positive button exists. The Done action presses OK, and
        // every action is reported as handled.
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch(actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).callOnClick();
                }
                return true;
            }
        });
    }

    /**
     * Switches the form to bill mode. setIsShipTo runs before loadCustomer because loadCustomer's
     * division branch depends on it. Unlike onCreateOptionsMenu, copy-to-ship is shown here
     * whatever the record ID.
     */
    public void resetForBillTo(Customer custIn) {

        setIsShipTo(false);

        if(currentMenu != null) {
            MenuItem item = currentMenu.findItem(R.id.action_go_to_bill_customer);
            if(item != null) {
                item.setVisible(false);
            }
            MenuItem copyToShipToItem = currentMenu.findItem(R.id.action_copy_to_ship_to);
            if (copyToShipToItem != null) {
                copyToShipToItem.setVisible(true);
            }
            MenuItem copyToBillToItem = currentMenu.findItem(R.id.action_copy_to_bill_to);
            if (copyToBillToItem != null) {
                copyToBillToItem.setVisible(false);
            }
        }
        loadCustomer(custIn);

        // Dropping the ship means getCurrentShipToCustomer builds a new one tied to this bill if
        // ship mode is used later.
        setCurrentShipToCustomer(null);

        setCurrentCustomer(custIn);

        division.setVisibility(View.VISIBLE);
        divisionLabel.setVisibility(View.VISIBLE);


        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_customer));
        }

    }

    /**
     * Switches the form to ship mode. isShipTo is set first so loadCustomer skips the division
     * branch, which casts to Customer.
     */
    public void resetForShipTo(Customer cust, CustomerShip custShipIn) {

        setIsShipTo(true);
        if(currentMenu != null) {
            MenuItem item = currentMenu.findItem(R.id.action_go_to_bill_customer);
            if(item != null) {
                item.setVisible(true);
            }
            MenuItem copyToShipToItem = currentMenu.findItem(R.id.action_copy_to_ship_to);
            if (copyToShipToItem != null) {
                copyToShipToItem.setVisible(false);
            }
            MenuItem copyToBillToItem = currentMenu.findItem(R.id.action_copy_to_bill_to);
            if (copyToBillToItem != null) {
                copyToBillToItem.setVisible(true);
            }

        }

        // A ship with record ID 0 is new: the name, phone, fax and email come from the bill, the
        // address fields are cleared, and state goes to index 0. The country spinner is left as it
        // is.
        if (custShipIn.getRecordID() == 0) {
            customerName.setText(cust.getCustomerName());
            phoneNumber.setText(cust.getPhoneNumber());
            fax.setText(cust.getFax());
            email.setText(cust.getEmail());
            address1.setText(null);
            address2.setText(null);
            zipPostal.setText(null);
            city.setText(null);
            state.setSelection(0);
            chkLead.setVisibility(View.GONE);
            chkResidential.setVisibility(View.VISIBLE);
        } else {
            loadCustomer(custShipIn);
        }

        setCurrentCustomer(cust);
        setCurrentShipToCustomer(custShipIn);

        division.setVisibility(View.GONE);
        divisionLabel.setVisibility(View.GONE);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.title_activity_customer_ship));
        }
    }

    /**
     * Returns the new or existing record ID, or -1 when validation fails. For an existing record
     * the result is whatever update returns, and unless pushToMainOffice is set the activity is
     * then left through onBackPressed.
     */
    public long saveCustomer(final ICustomer custToSave) {
        if(!validCustomer(custToSave)) return -1;

        long id = -1;
        final SQLiteHandler dbHandler = SQLiteHandler.getInstance(this);

        if(custToSave != null && custToSave.getRecordID() > 0) {
            id = dbHandler.update(custToSave);
            if (!pushToMainOffice) {
                onBackPressed();
            }
        } else if (custToSave != null) {
            // New records get the inserted ID set on the object, so a later save in the same
            // session takes the update path.
            id = dbHandler.insert(custToSave);
            if (id > 0) {
                custToSave.setRecordID(id);
                Toast.makeText(this, "Customer Added", Toast.LENGTH_SHORT).show();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                final boolean addContact = sharedPreferences.getBoolean(context.getString(R.string.preference_is_add_contact_key), false);
                final boolean isShowSelectMode = sharedPreferences.getBoolean(getString(R.string.preference_is_show_mode_key), false);

                // A new bill customer asks whether to copy its address to a first ship-to. Yes
                // adds it and leads to the contact and new-order prompts; No opens a blank ship-to
                // form for this customer.
                if(!isShipTo) {
                    // prompt to ask user if they want to automatically
                    // create a shipping location for this new bill-to customer:
                     AlertDialog.Builder builder = new AlertDialog.Builder(this);
                     builder.setMessage(shipToUpdate);
                     builder.setTitle(shipToUpdate_Title);
                     builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                             addShipToFromBillTo(dbHandler, custToSave);
                             dialog.dismiss();

                             if (addContact) {
                                 AlertDialog.Builder contBuilder = new AlertDialog.Builder(CustomerActivity.this);
                                 contBuilder.setMessage("Do you want to Add/Edit contact for this customer?");
                                 contBuilder.setTitle("Contact Alert");
                                 contBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int id) {
                                         dialog.dismiss();
                                         onContactsButtonClick();
                                     }
                                 });

                                 contBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                     public void onClick(DialogInterface dialog, int id) {
                                         dialog.dismiss();
                                         createAndShowNewOrderPrompt();
                                     }
                                 });

                                 contBuilder.show();
                             } else {
                                 createAndShowNewOrderPrompt();
                             }
                         }
                     });

                     builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                             // this is so we can automatically go to our ship-to creation:
                             resetForShipTo(getCurrentCustomer(), new CustomerShip());
                             dialog.dismiss();

                         }
                     });
                     // show() does not block, so the salesperson link and scan contact below are
                     // written before the user answers.
                     builder.show();


                    // Unless the show-mode preference is on, links the new customer to the current
                    // user; this needs currentUser, which only the argCurrentUser extra supplies.
                    // An empty row is inserted to obtain an ID and then updated with its fields.
                    if (!isShowSelectMode) {
                        CustomerSalesperson custSales = new CustomerSalesperson();
                        long salespersonCustomerId = dbHandler.insert(custSales); // create empty object
                        custSales.setSalespersonID(currentUser.getRecordID());
                        custSales.setCustomerID(id);
                        custSales.setRecordID(salespersonCustomerId);
                        dbHandler.update(custSales);
                    }

                    // Uses the latest scan held in scannedQRString. When it has at least 10 fields
                    // and field 1 is not empty, a contact is added with the name from fields 1 and
                    // 2 and, when present, the phone from field 10.
                    if (scannedQRString != null && scannedQRString.length >= 10 && !StringUtil.isEmptyString(scannedQRString[1])) {
                        CustomerContact custContact = new CustomerContact();
                        long contactCustomerId = dbHandler.insert(custContact); // create empty object
                        custContact.setRecordID(contactCustomerId);
                        custContact.setCustomerID(id);
                        custContact.setContactName(scannedQRString[1] + " " + scannedQRString[2]);
                        custContact.setPhoneNumber(scannedQRString.length > 10 ? scannedQRString[10] : null);
                        dbHandler.update(custContact);
                    }


                }
                else{
                    // For a new ship: the contact prompt appears only with the preference on and
                    // when not opened from orders. Without the preference the new-order prompt
                    // appears; opened from orders, the screen returns at once.
                    if (addContact && !skipOrderPrompt) {
                        AlertDialog.Builder contactBuilder = new AlertDialog.Builder(this);
                        contactBuilder.setMessage(contactUpdate);
                        contactBuilder.setTitle(contactUpdate_Title);
                        contactBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                onContactsButtonClick();
                            }
                        });
                        contactBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Clears the cached ship list so later reads include the ship just
                                // inserted.
                                currentCustomer.setCustomerShipsToNull();
                                createAndShowNewOrderPrompt();
                            }
                        });

                        contactBuilder.show (); // Prompt user to add/edit customer contact
                    } else if (!skipOrderPrompt) {
                        createAndShowNewOrderPrompt(); // Not opened from the orders screen: prompt user for a new order.
                    } else {
                        onBackPressed(); // Otherwise, go back to setup order fragment after a save.
                    }
                }

            }
        }
        // Validation failures return earlier, so this logs only insert or update results of 0 or
        // less.
        if(id <= 0) {
            RTLogger.e("CustomerActivity", "Error saving customer info");
        }

        return id;
    }

    /**
     * Saves a scanned customer as a lead, adds a matching ship-to, then restarts the screen. The
     * restarted instance receives this activity's original intent, not the new customer.
     */
    public void saveCustomerFromQR(Customer custIn) {
        custIn.setLead(true);
        if(!validCustomer(custIn)) {
            Toast.makeText(this, "Customer data not valid", Toast.LENGTH_LONG).show();
            return;
        }

        SQLiteHandler handler = SQLiteHandler.getInstance(this);

        long id = handler.insert(custIn);
        // The ID is set before addShipToFromBillTo, which uses it as the ship's customer link.
        custIn.setRecordID(id);

        // also add this as a ship for the bill:
        addShipToFromBillTo(handler, custIn);
        // need to reset our activity to re-load everything:
        finish();
        startActivity(this.getIntent());
    }

    public void setIsShipTo(boolean isShipTo) {
        this.isShipTo = isShipTo;
    }


    /**
     * Expects a JSON object with "city" and "state" strings. The city is set before the state is
     * read, so a reply without "state" still fills the city before the error toast appears.
     */
    public void setJsonCityState(String jsonObjectString) {
        try {
            JSONObject jObj = new JSONObject(jsonObjectString);
            city.setText(jObj.getString("city"));
            // The state is uppercased to match the abbreviation entries in the spinner.
            int spinnerPosition = ((ArrayAdapter<String>) state.getAdapter()).getPosition(jObj.getString("state").toUpperCase());
            state.setSelection(spinnerPosition);

        } catch (JSONException e) {
            RTLogger.e("JsonCityState", "Could not parse json properly", e);
            Toast.makeText(context, "Could not find city/state from zip code.", Toast.LENGTH_SHORT).show();
        }
    }

    // AsyncTask launches HTTP GET request to city/state from zip service:
    class HttpAsyncTask extends AsyncTask<String, Void, String> {
        Context context;

        public HttpAsyncTask(Context context) {
            this.context = context;
        }
        @Override
        protected String doInBackground(String... urls) {
            // Runs on a background thread; only the first URL is fetched.
            return ActivityUtil.GET(urls[0]);
        }
        // onPostExecute displays the results of the AsyncTask
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, which is what lets setJsonCityState change the views.
            setJsonCityState(result);
        }
    }

    private void showContactFragment(CustomerContact cont) {
        // The orders-entry flag is passed on so the contact screen can follow the same post-save
        // flow.
        ViewCustomerContact fragment = ViewCustomerContact.newInstance(cont, skipOrderPrompt);
        fragment.show(getSupportFragmentManager(), CustomerShipSelectFragment.TAG);
    }

    /**
     * Sends one customer to the main office through CustomerSubmitProcess, which runs
     * asynchronously with the current user.
     */
    public void submitCustomerToMainOffice(Customer customer) {
        CustomerSubmitProcess submitProcess = new CustomerSubmitProcess(this, currentUser);
        submitProcess.execute(customer);

    }

    /**
     * Submits every Customer row whose OriginalID is NULL. The cursor is turned into objects and
     * closed before the asynchronous task starts.
     */
    private void submitNewCustomers() {
        SQLiteHandler handler = SQLiteHandler.getInstance(context);
        Cursor newCustomersCursor = handler.query("Customer", null, "OriginalID IS NULL", null);
        ArrayList<Customer> newCustomers = (ArrayList) new Customer().getListFromCursor(newCustomersCursor);
        SQLiteHandler.getInstance(context).closeCursor(newCustomersCursor);

        Customer[] customers = newCustomers.toArray(new Customer[newCustomers.size()]);

        CustomerSubmitProcess submitProcess = new CustomerSubmitProcess(this, currentUser);
        submitProcess.execute(customers);
    }

    /**
     * Reads the form into a ship. WordUtils.capitalize uppercases the first letter of each word
     * and leaves the rest, so "main st" becomes "Main St". The name is written back so the user
     * sees the capitalised form.
     */
    private void updateCustomerValues(CustomerShip ship) {
        ship.setCustomerName(WordUtils.capitalize(customerName.getText().toString()));
        customerName.setText(ship.getCustomerName());
        ship.setAddress1(WordUtils.capitalize(address1.getText().toString()));
        ship.setAddress2(WordUtils.capitalize(address2.getText().toString()));
        ship.setCity(WordUtils.capitalize(city.getText().toString()));
        ship.setStateProv(state.getSelectedItem().toString());
        ship.setZipPostal(zipPostal.getText().toString());

        // Keeps the alpha-2 prefix of the spinner entry, so "US-..." is stored as "US".
        ship.setCountry(country.getSelectedItem().toString().substring(0,2));
        ship.setEmail(email.getText().toString());
        ship.setPhoneNumber(phoneNumber.getText().toString());
        ship.setFax(fax.getText().toString());
        ship.setResidential(chkResidential.isChecked());
    }

    /**
     * Reads the form into a bill customer. The "-----" state becomes null, and a "-----" division
     * leaves the customer's previous division unchanged.
     */
    private void updateCustomerValues(Customer cust) {
        cust.setCustomerName(WordUtils.capitalize(customerName.getText().toString()));
        customerName.setText(cust.getCustomerName());
        cust.setAddress1(WordUtils.capitalize(address1.getText().toString()));
        cust.setAddress2(WordUtils.capitalize(address2.getText().toString()));
        cust.setCity(WordUtils.capitalize(city.getText().toString()));
        cust.setStateProv(state.getSelectedItem().toString().equals("-----") ? null : state.getSelectedItem().toString());
        cust.setZipPostal(zipPostal.getText().toString());

        cust.setCountry(country.getSelectedItem().toString().substring(0, 2));
        cust.setEmail(email.getText().toString());
        cust.setPhoneNumber(phoneNumber.getText().toString());
        cust.setFax(fax.getText().toString());
        String divisionName = division.getSelectedItem().toString();
        if (!divisionName.equals("-----")) {
            cust.setDivisionName(divisionAdapter.getItem(division.getSelectedItemPosition()));
        }
        cust.setLead(chkLead.isChecked());
    }

    /**
     * A bill customer needs a non-empty name. When an Options row named RequireCustomerDivision
     * has value "1", it also needs a division, and a missing one shows a dialog that focuses the
     * division spinner.
     */
    private boolean validCustomer(ICustomer customer) {
        boolean isValid = !StringUtil.isEmptyString(customer.getCustomerName());
        boolean isValidDivision = true;

        if (customer instanceof CustomerShip) return true; // Ship-to customers are always accepted.

        if (isValid) {
            SQLiteHandler handler = SQLiteHandler.getInstance(context);
            Cursor divisionCursor = handler.query("Options", null, "name=?", new String[] { "RequireCustomerDivision" });
            // Without that Options row the name alone decides.
            if (divisionCursor.getCount() > 0) {
                Options op = new Options();
                op = (Options) op.getSingleFromCursor(divisionCursor, op);
                if (op.getValue().equals("1")) isValidDivision = !StringUtil.isEmptyString(((Customer)customer).getDivisionName());

                if (!isValidDivision) {
                    new AlertDialog.Builder(this)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            division.requestFocus();
                        }
                    })
                    .setMessage("Division Required: Select a division")
                    .show();
                }

                // isValid is true at this point, so the division check alone decides the result.
                isValid = isValidDivision;
            }

            divisionCursor.close();
        }
        return isValid;
    }

}
