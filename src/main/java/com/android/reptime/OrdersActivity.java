/*
 * Runs the order-entry flow in one activity: it swaps full-screen fragments into a single
 * container and shows dialog fragments, picking which one from the integer section number passed
 * to navigateTo. An order being built lives in newOrder and is mirrored as JSON in the
 * LAST_EDITED_NEW_ORDER preference, which onCreate reads back to restore it. Orders opened for
 * review live in currentOrderList, with orderListCurrentIndex choosing one. isNewOrder tells the
 * two states apart by looking for an attached fragment tagged ReviewOrdersFragment. Fragment
 * callbacks arrive through the implemented listener interfaces, and each is routed to
 * currentFragment only after isCurrentFragment confirms its tag. Pushing orders first saves them
 * to the local SQLite database, then runs OrderSubmitProcess, whose result string returns through
 * onOrdersSubmitted.
 */
package com.android.reptime;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.reptime.DialogFragment.PriceSearchFilterDialogue;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.enums.RT_PRODUCT_CODE_ERROR;
import com.android.reptime.fragments.AddItemFragment;
import com.android.reptime.fragments.CatalogSelectFragment;
import com.android.reptime.fragments.CustomerContactSelectFragment;
import com.android.reptime.fragments.CustomerSelectFragment;
import com.android.reptime.fragments.CustomerSelectMainOfficeFragment;
import com.android.reptime.fragments.CustomerShipSelectFragment;
import com.android.reptime.fragments.EmailWishListDialogFragment;
import com.android.reptime.fragments.IFragmentInteractionListener;
import com.android.reptime.fragments.IOrderFragment;
import com.android.reptime.fragments.NavigationDrawerFragment;
import com.android.reptime.fragments.NewOrderFragment;
import com.android.reptime.fragments.NewTermsFragment;
import com.android.reptime.fragments.OrderSubmitDialogFragment;
import com.android.reptime.fragments.QtyPickerFragment;
import com.android.reptime.fragments.ReviewOrdersFragment;
import com.android.reptime.fragments.TermsFragment;
import com.android.reptime.fragments.TermsWebBrowser;
import com.android.reptime.fragments.TotalOnlyFragment;
import com.android.reptime.fragments.ViewCustomerContact;
import com.android.reptime.fragments.ViewItemSummaryFragment;
import com.android.reptime.fragments.ViewMinMetFragment;
import com.android.reptime.fragments.ViewOrdersFragment;
import com.android.reptime.fragments.ViewSpecialOffersFragment;
import com.android.reptime.fragments.WebContentViewer;
import com.android.reptime.images.CatalogImageGenerator;
import com.android.reptime.json.OrderDeserializer;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.mail.EmailTask;
import com.android.reptime.pdf.OrderHtmlCopy;
import com.android.reptime.print.OrderPrintPrepTask;
import com.android.reptime.structs.MinMetStruct;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.CatalogPriceCode;
import com.android.reptime.tblObjects.CatalogPriceStructure;
import com.android.reptime.tblObjects.CatalogSizeColorStyle;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerContact;
import com.android.reptime.tblObjects.CustomerNumber;
import com.android.reptime.tblObjects.CustomerShip;
import com.android.reptime.tblObjects.CustomerTerms;
import com.android.reptime.tblObjects.DeletedOrderDetail;
import com.android.reptime.tblObjects.DeletedOrders;
import com.android.reptime.tblObjects.ICustomer;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.InterfaceAdapter;
import com.android.reptime.tblObjects.Manufacturer;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.tblObjects.WishList;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.NetworkUtil;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;
import com.android.reptime.util.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import im.delight.android.audio.MusicManager;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class OrdersActivity extends AppCompatActivity implements NavigationDrawerFragment.NavigationDrawerCallbacks, IFragmentInteractionListener, CustomerSelectFragment.OnCustomerSelectListener, GestureDetector.OnGestureListener {
    public static final boolean SKIP_MINIMUM_CHECK = true;
    /**
     * Intent extra key that onCreate reads as an int section number and hands to navigateTo,
     * choosing the first screen this activity shows.
     */
    public static final String ARG_NAVIGATE_TO = "NavigateToArgument";
    // Arguments for the activity
    public static final String ARG_CURRENT_ORDER_LIST = "argCurrentOrder";
    /**
     * Holds the same text as the literal key onCreate checks. When that extra is present, onCreate
     * preselects the customer and its ship location instead of reading the section number.
     */
    public static final String ARG_CURRENT_CUSTOMER = "argCurrentCustomerToUse";
    public static final String ARG_PRINT_OFF_LINE_ORDER = "argOfflineOrder";
    /**
     * When this extra is true, onCreate calls navigateTo(section, true). For
     * NAVIGATION_ITEM_POSITION_CUSTOMER_SELECT that opens CustomerSelectFragment with its second
     * flag set.
     */
    public static final String ARG_CUSTOMER_VIEW = "argCustomerView";
    public static final int SECTION_NUMBER = 111;

    /**
     * Not final. The NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE case compares a caller's second
     * argument with its current value, so reassigning it changes which calls add the
     * AddShipCustomerArg extra.
     */
    public static boolean GO_TO_NEW_SHIP_CUSTOMER = true;
    public static final String DELETE_ORDER_TITLE = "Delete Order?";
    /**
     * Shown by submitOrder when any order in the batch already has an AlternateID. The push starts
     * only if the user presses Continue.
     */
    public static final String RESUBMIT_ORDER_MESSAGE = "You are about to RE-PUSH an order. Changes to the order(s) in the Main Office will be overwritten by the changes made in the App";
    /**
     * Section numbers are the case labels of the switch in navigateTo, so each value must stay
     * distinct. They also travel through ARG_NAVIGATE_TO extras and ARG_CURRENT_SECTION_NUMBER
     * saved state, so renumbering one changes what those intents and restored states open.
     */
    public static final int NAVIGATION_ITEM_POSITION_NEW_ORDER = 0;
    public static final int NAVIGATION_ITEM_POSITION_SYNC_DATA = 1;
    public static final int NAVIGATION_ITEM_POSITION_SETTINGS = 3;
    public static final int MEDIUM_FONT_SIZE = 20;
    public static final int NAVIGATION_ITEM_POSITION_CUSTOMER_CONTACT_SELECT = 723;
    public static final int NAVIGATION_ITEM_POSITION_USER_SIGNATURE = 3217;
    public static final int NAVIGATION_ITEM_POSITION_VIEW_CUSTOMER_CONTACT = 257;
    public static final int NAVIGATION_ITEM_POSITION_DISPLAY_WEB_CONTENT = 9718;
    public static final int NAVIGATION_ITEM_POSITION_DEFAULTS = 9583;
    public static final int NAVIGATION_ITEM_POSITION_ORDER_SUBMIT_DIALOG = 181;
    public static final int NAVIGATION_ITEM_POSITION_TERMS_WEB_BROWSER = 9980;
    public static final int NAVIGATION_ITEM_POSITION_TOTAL_ONLY_DETAILS = 30033;
    private static final String ERROR_MIN_NOT_MET = "Minimum Not Met";
    /**
     * Bundle key for currentSectionNumber. onSaveInstanceState writes it and onCreate navigates
     * back to it when a saved state exists with no stored order JSON and no ARG_NEW_ORDER.
     */
    private static final String ARG_CURRENT_SECTION_NUMBER = "argCurrentSection";
    /**
     * Bundle key for the in-progress order. onSaveInstanceState writes it only while
     * NewOrderFragment is current, and onCreate then restores newOrder without navigating
     * anywhere.
     */
    private static final String ARG_NEW_ORDER = "argNewOrder";
    private static final String ERROR_NO_CUSTOMER_SELECTED = "No Customer Selected";
    /**
     * Asks for a press-and-hold because confirmResetNewOrder acts only on a long click of the OK
     * button; a plain tap on OK only closes the dialog.
     */
    private static final String RESET_ORDER_MESSAGE = "Start a new order? Your current order will " +
            "NOT be saved and will be deleted. \n\nTo continue, press and hold the OK button for 3 secs.";
    private static final String RESET_ORDER_TITLE = "Caution";
    public static final int NAVIGATION_ITEM_POSITION_NEW_ORDER_FROM_SCRATCH = 99;
    /**
     * Default shared-preference key holding the new order as Gson JSON. An empty string means no
     * saved order: removeLastEditedOrder writes "" and onCreate tests isEmpty.
     */
    public static final String LAST_EDITED_NEW_ORDER = "prefLastEditedOrder";
    private static final String ERROR_NO_ITEMS_ADDED = "No Items Added";
    /**
     * Compared with Build.MODEL in captureQR; on a device reporting this model the camera QR scan
     * is not started.
     */
    public static final String TC_700_H = "TC700H";
    public static final int NAVIGATION_ITEM_POSITION_ADD_ITEM = 30001;
    public static final int NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE = 56;
    /**
     * Set by the NAVIGATION_ITEM_POSITION_NEW_ORDER_FROM_SCRATCH case, which restarts this
     * activity. onCreate then clears the saved order JSON and opens customer selection instead of
     * restoring it.
     */
    private static final String ARG_NEW_ORDER_FROM_SCRATCH = "argIsNewOrderFromScratch";
    public static final String SUBMIT_ORDER_TITLE = "Push Order";
    private static final String ORDER_SUBMITTED_MESSAGE = "Your orders have been pushed to the main office database.  Go back to home screen?";
    private static final String ORDER_SUBMITTED_TITLE = "Order(s) Pushed";
    /**
     * Quantity threshold for both addItemToOrder overloads: a quantity at or below it removes an
     * existing line, and a new line with such a quantity is not added.
     */
    private static final long QTY_TO_TRIGGER_ITEM_DELETE = 0L;
    private static final String STR_REMOVE_ITEM = "Are you sure you want to remove the item from the order?";
    private static final String STR_REMOVE_ITEM_TITLE = "Remove Item?";
    private static final String ORDER_NOT_SAVED = "An error occured.  Your order was not saved to the device";
    /**
     * Passed as a second navigateTo argument for NAVIGATION_ITEM_POSITION_CUSTOMER_SHIP_SELECT.
     * That case checks only the argument count, so the value itself serves as a marker that picks
     * the two-argument newInstance.
     */
    private static final Integer GO_TO_REVIEW_ORDER = 64;
    private static final String ORDER_FAILED_TITLE = "Order Not Pushed";
    private static final String STR_GO_BACK_TITLE = "Go back?";
    private static final String STR_GO_BACK_MESSAGE_REVIEW_ORDER = "Save Order before leaving order screen?";
    private static final String STR_GO_BACK_MESSAGE_NEW_ORDER = "Save order temporarily? This order will be loaded the next time you go to the Order Screen";
    private static final String ERROR_NO_SHIP_CUSTOMER_SELECTED = "No Ship Location Selected";
    public static final int NAVIGATION_ITEM_POSITION_REVIEW_ORDERS = 31;
    public static final int NAVIGATION_ITEM_POSITION_VIEW_SPECIAL_OFFERS = 256;
    public static final int NAVIGATION_ITEM_POSITION_TERMS_SELECT = 5858;
    public static final int NAVIGATION_ITEM_POSITION_EMAIL_WISH_LIST_DIALOG = 184;
    public static final int NAVIGATION_ITEM_POSITION_NEW_TERMS = 6987;
    public static final int NAVIGATION_ITEM_POSITION_QTY_PICKER = 301;
    public static final int NAVIGATION_ITEM_POSITION_ITEM_SUMMARY = 52;
    public static final int NAVIGATION_ITEM_POSITION_VIEW_ORDERS = 5;
    public static final int NAVIGATION_ITEM_POSITION_CUSTOMER_SELECT = 103;
    public static final int NAVIGATION_ITEM_POSITION_CUSTOMER_SHIP_SELECT = 721;
    public static final int NAVIGATION_ITEM_POSITION_ITEM_SELECT = 59;
    public static final int NAVIGATION_ITEM_POSITION_HOME_SCREEN = -1;
    public static final int NAVIGATION_ITEM_POSITION_CUSTOMER_DASHBOARD = 23511;
    public static final int NAVIGATION_ITEM_POSITION_MIN_MET = 887;
    public static final int NAVIGATION_ITEM_POSITION_PRICE_FILTER = 205;
    public static final int NAVIGATION_ITEM_POSITION_PULL_MAIN_OFFICE_CUSTOMER = 9832;
    /**
     * Static, so the catalog list position is shared by every instance of this activity in the
     * process and survives recreation of the activity.
     */
    private static int catalogListSelectionPosition;
    Catalog selectedCatalogCursorItem;
    String barcodeText;
    /**
     * Created in onCreate and replaced in onSaveInstanceState. onTouchEvent feeds it, and only
     * onFling acts on what it detects.
     */
    public GestureDetector gestureDetector;
    /**
     * Filled by onAttachFragment with every attached fragment, dialogs included. Weak references
     * let detached fragments be collected. Only the OK handler in confirmNavigationAwayFromOrder
     * removes an entry. isNewOrder, cleanUpFragments and showReviewFragmentFromBackStack scan this
     * list.
     */
    List<WeakReference<Fragment>> fragmentList = new ArrayList<>();
    /**
     * Price bounds handed to PriceSearchFilterDialogue and updated by setPriceFilter. They start
     * at 0 and 10000.
     */
    public int minimumPrice = 0, maximumPrice = 10000;
    /**
     * The one full-screen fragment in the container, set by moveToCurrentFragment and
     * showReviewFragmentFromBackStack. Dialog fragments never replace it. Most callbacks cast it
     * to a concrete type only after isCurrentFragment has matched its tag.
     */
    private Fragment currentFragment;
    /**
     * Last number passed to navigateTo, including numbers that only open a dialog or another
     * activity. It is saved in onSaveInstanceState and may be navigated to again on restore.
     */
    private int currentSectionNumber;
    private Salesperson currentUser;
    private Customer selectedCustomer;
    /**
     * Null until set by loadOrderFromViewOrders, loadOrderMap or a caller of setCurrentOrderList.
     * Every review-side method reads it through getCurrentOrderList, indexed by
     * orderListCurrentIndex.
     */
    private ArrayList<Orders> currentOrderList;
    /**
     * Lazily created by getNewOrder; setNewOrder and loadOrder replace it outright.
     */
    private Orders newOrder;
    /**
     * Set to this activity's own class in onCreate and compared in onBackPressed when choosing
     * where back leads.
     */
    private Class callingActivity;
    private int orderListCurrentIndex;
    private String orderSubmitDialogAction;
    private CustomerShip selectedCustomerShip;
    /**
     * Null until onCreateOptionsMenu runs. setBluetoothStatus checks for null because the
     * Bluetooth receiver can fire before the menu exists.
     */
    private Menu actionBarMenu;
    private MenuItem favoritesItemMenu;
    /**
     * Registered in onCreate and unregistered in onDestroy. ACL connect and disconnect broadcasts
     * switch the barcode menu icon between its ready and not-ready states.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                setBluetoothStatus(true);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                setBluetoothStatus(false);
            }
        }
    };
    /**
     * True while the price-structure prompt is open. The review refresh timer in
     * onQtyPickerInteraction waits until one of that prompt's buttons sets it back to false.
     */
    private boolean isAlertDialogVisible = false;
    /**
     * Set in onActivityResult when CustomerActivity asks for a ship-location prompt.
     * onActivityResult runs before onResume, so onResume sees the flag, opens ship selection once
     * and clears it.
     */
    private boolean promptShipSelect = false;

    /**
     * Handles results in a fixed order: a null intent is ignored; a card-scan result goes only to
     * NewTermsFragment; an OK result from CustomerActivity refreshes the customer on screen; then
     * the intent is tried as a barcode-scan result. Only when it is not a scan result is it passed
     * to super, which forwards it to fragments.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (intent == null) {
            return;
        }

        if(intent.hasExtra("argOnCreateAction")){
            orderSubmitDialogAction = intent.getStringExtra("argOnCreateAction");
        }

        /* Check for card scan callback first */
        if (intent.hasExtra("io.card.payment.scanResult")) {
            // The card-scan result is handed to the terms dialog found by its tag. If that dialog
            // is gone, the result is dropped and nothing else runs.
            NewTermsFragment newTermsFragment = (NewTermsFragment) getSupportFragmentManager().findFragmentByTag(NewTermsFragment.TAG);
            if (newTermsFragment != null) {
                newTermsFragment.onActivityResult(requestCode, resultCode, intent);
            }
            return;
        }

        String callingClass = intent.getStringExtra("argCallingActivity");
        boolean promptForAddShipCustomer = intent.getBooleanExtra("argPromptShipSelect", false);
        // Only an OK result from CustomerActivity counts. The ship-select flag is stored here, and
        // onResume later acts on it.
        if (callingClass != null && callingClass.equals(CustomerActivity.class.getCanonicalName()) && resultCode == RESULT_OK) {
            try {
                if (promptForAddShipCustomer) promptShipSelect = true;
                onCustomerEditListener();
            } catch (Exception e) {
                RTLogger.e("OrdersActivity", "Error updating order screen with customer edits", e);
            }
        }

        // parseActivityResult returns null for request codes that do not belong to the scanner,
        // which sends every other result to super below.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null) {
            if (scanResult.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                // parseScanResult acts only while CustomerSelectFragment is current, and the toast
                // appears even when it ignores the text.
                parseScanResult(scanResult.getContents());
                Toast.makeText(this, "Scanned: ", Toast.LENGTH_LONG).show();
            }
        } else {
            // This is important, otherwise the result will not be passed to the fragment
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Back is routed by the current fragment's tag. On order screens the user is asked about
     * saving first, the catalog returns to the order it was adding to, the order list goes home,
     * and other screens step back through the fragment back stack.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (isCurrentFragment("View Data")) {
            ((WebContentViewer) currentFragment).dismiss();
        }

        // When a ViewOrdersFragment is still held by the fragment manager, leaving an order screen
        // goes through the save prompt, which targets the order list.
        if (isCurrentFragment("NewOrderFragment") || isCurrentFragment("ReviewOrdersFragment")) {
            if (fragmentManager.findFragmentByTag("ViewOrdersFragment") != null) {
                confirmNavigationAwayFromOrder(NAVIGATION_ITEM_POSITION_VIEW_ORDERS);
            } else {
                onOptionsItemSelected((MenuItem) findViewById(android.R.id.home));
            }
        } else if (isCurrentFragment("ViewOrdersFragment")) {
            navigateTo(NAVIGATION_ITEM_POSITION_HOME_SCREEN);
        } else if (isCurrentFragment("CatalogSelectFragment")) {
            // For a new order with no customer, no ship location and no lines there is nothing to
            // return to, so back goes home. Otherwise the new-order screen is rebuilt around
            // getNewOrder.
            if (isNewOrder()) {
                if (getNewOrder().getCustomer() == null &&
                        getNewOrder().getCustomerShip() == null &&
                        getNewOrder().getDetails().size() <= 0) {
                    navigateTo(NAVIGATION_ITEM_POSITION_HOME_SCREEN);
                } else {
                    navigateTo(NAVIGATION_ITEM_POSITION_NEW_ORDER, getNewOrder());
                }
            } else {
                // For orders under review, the review screen is rebuilt from the whole list and
                // the item summary dialog for the current order is opened over it.
                navigateTo(NAVIGATION_ITEM_POSITION_REVIEW_ORDERS, getCurrentOrderList(), true);
                navigateTo(NAVIGATION_ITEM_POSITION_ITEM_SUMMARY, getCurrentOrder());
            }
        } else {

            if (isCurrentFragment("TermsWebBrowser")) {
                ((TermsWebBrowser)currentFragment).dismissBrowser();
            }
            // If there is more than one fragment on the back stack, show the previous one
            if (fragmentManager.getBackStackEntryCount() > 1) {
                // Back-stack entries are named with the fragment tag given to addToBackStack, so
                // the entry second from the top names the previous screen. Example: with the stack
                // CustomerSelectFragment, NewOrderFragment, CatalogSelectFragment, the count is 3
                // and index 1 gives NewOrderFragment, which is re-added without a new back-stack
                // entry.
                String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName();
                moveToCurrentFragment(tag, false, fragmentManager.findFragmentByTag(tag));
            } else {
                if (callingActivity == null) {
                    // Otherwise, navigate back to the home screen
                    fragmentManager.popBackStack();
                    ActivityUtil.showScreen(this, HomeActivity.class);
                } else if (callingActivity != this.getClass()) {
                    fragmentManager.popBackStack();
                    Log.d("onBackPressed", "Moving from OrdersActivity to " + callingActivity.getClass().getSimpleName());
                    ActivityUtil.showScreen(this, callingActivity);
                }

                // With at most one back-stack entry left, back goes home. Otherwise the current
                // user is returned to the caller as an OK result and the activity finishes.
                if (fragmentManager.getBackStackEntryCount() <= 1) {
                    navigateTo(NAVIGATION_ITEM_POSITION_HOME_SCREEN);
                } else {
                    Bundle args = new Bundle();
                    args.putSerializable("argCurrentUser", getCurrentUser());
                    Intent intent = new Intent();
                    intent.putExtras(args);
                    setResult(RESULT_OK, intent);
                    finish();
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * The ship-location prompt requested through onActivityResult opens here, once, and only when
     * a customer is selected.
     */
    @Override
    protected void onResume() {
        if(promptShipSelect && getSelectedCustomer() != null){
            navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_SHIP_SELECT, getSelectedCustomer());
            promptShipSelect = false;
        }
        super.onResume();
    }

    /**
     * Every fragment the support manager attaches is recorded, including dialog fragments, which
     * is how isNewOrder can spot a review screen.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        fragmentList.add(new WeakReference<>(fragment));
    }

    /**
     * Before normal key handling, focus moves to the search field of the order or catalog screen
     * so that key input from a hardware keyboard lands in it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isCurrentFragment("NewOrderFragment")) {
            ((NewOrderFragment) currentFragment).focusToSearchEditText();
        } else if (isCurrentFragment("CatalogSelectFragment")) {
            ((CatalogSelectFragment) currentFragment).focusToSearchEditText();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * A touch that starts outside the focused text field clears its focus and hides the soft
     * keyboard. The event is still dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Item visibility depends on which fragment is current when the menu is built. The order-list
     * screen shows only its filter, sort and view-all actions, and the other screens show the
     * review action instead.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        getMenuInflater().inflate(R.menu.menu_orders_activity, menu);

        this.actionBarMenu = menu;

        if (isCurrentFragment("ViewOrdersFragment")) {
            actionBarMenu.findItem(R.id.action_order_review_orders).setVisible(false);
            actionBarMenu.findItem(R.id.action_orders_change_customer).setVisible(false);
            actionBarMenu.findItem(R.id.action_orders_change_customer_ship).setVisible(false);
            actionBarMenu.findItem(R.id.action_new_order).setVisible(false);
            actionBarMenu.findItem(R.id.action_send_wishList).setVisible(false);
            actionBarMenu.findItem(R.id.action_order_check_bluetooth).setVisible(false);
            actionBarMenu.findItem(R.id.action_filter_order_type).setVisible(true);
            actionBarMenu.findItem(R.id.action_sort_orders).setVisible(true);
            actionBarMenu.findItem(R.id.action_view_all_orders).setVisible(true);
        } else {
            actionBarMenu.findItem(R.id.action_order_review_orders).setVisible(true);
            actionBarMenu.findItem(R.id.action_sort_orders).setVisible(false);
            actionBarMenu.findItem(R.id.action_view_all_orders).setVisible(false);
        }

        // The next-order action follows the review fragment's own flag, so it is disabled on the
        // last order of the list.
        if (isCurrentFragment("ReviewOrdersFragment")) {
            MenuItem orderNav = actionBarMenu.findItem(R.id.action_move_next_order);
            if(orderNav != null){
                orderNav.setEnabled(!((ReviewOrdersFragment) currentFragment).isDisableActionBarNext());
            }
        }

        if (isCurrentFragment("TermsWebBrowser")) {
            MenuItem viewTerms = actionBarMenu.findItem(R.id.action_move_next_order);
        }
        // The receiver reports only later connect and disconnect events, so the current keyboard
        // state is applied once when the menu is built.
        if (ActivityUtil.isBluetoothKeyboardConnected(this)) {
            setBluetoothStatus(true);
        }

        return true;
    }

    /**
     * A null item is treated as the home button, and the home button goes through the save prompt
     * before leaving an order.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = (menuItem == null) ? android.R.id.home : menuItem.getItemId();
        switch (id) {
            case R.id.action_settings:
                navigateTo(NAVIGATION_ITEM_POSITION_SETTINGS);
                return true;
            case R.id.action_order_review_orders:
                navigateTo(NAVIGATION_ITEM_POSITION_REVIEW_ORDERS);
                return true;
            case R.id.action_orders_change_customer:
            case R.id.action_review_change_customer:
                navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_SELECT);
                return true;
            case R.id.action_defaults:
                navigateTo(NAVIGATION_ITEM_POSITION_DEFAULTS);
                return true;
            case R.id.action_move_next_order:
                ((ReviewOrdersFragment) currentFragment).moveNextOrder();
                return true;
            case R.id.action_move_previous_order:
                ((ReviewOrdersFragment) currentFragment).movePreviousOrder();
                return true;
            case R.id.action_new_order:
                confirmResetNewOrder();
                return true;
            case android.R.id.home:
                confirmNavigationAwayFromOrder(NAVIGATION_ITEM_POSITION_HOME_SCREEN);
                return true;
            case R.id.action_orders_change_customer_ship:
                // The new order is written to the preference JSON before the ship dialog opens, so
                // its lines survive if the screen is rebuilt.
                checkExistingOrder();
                navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_SHIP_SELECT, getNewOrder().getCustomer());
                return true;
            case R.id.action_review_change_customer_ship:
                checkExistingOrder();
                // On the review screen the ship dialog is opened for the customer of the order at
                // orderListCurrentIndex.
                navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_SHIP_SELECT, getCurrentOrderList().get(getOrderListCurrentIndex()).getCustomer());
                return true;
            case R.id.action_send_wishList:
                navigateTo(NAVIGATION_ITEM_POSITION_EMAIL_WISH_LIST_DIALOG);
                return true;
            case R.id.action_catalog_list_view:
                ((CatalogSelectFragment) currentFragment).toggleItemView(menuItem);
                return true;
            case R.id.action_catalog_grid_view:
                ((CatalogSelectFragment) currentFragment).toggleItemView(menuItem);
                return true;
            case R.id.action_go_to_bill_customer:
                navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE, getSelectedCustomer());
                return true;
            case R.id.action_add_new_item:
                // The add-item screen opens with an empty product code and with the manufacturer
                // currently shown in the catalog.
                navigateTo(NAVIGATION_ITEM_POSITION_ADD_ITEM, "", ((CatalogSelectFragment)currentFragment).getCurrentManufacturer());
                return true;
            case R.id.action_filter_order_type:
                filterOrdersByType();
                return true;
            case R.id.action_sort_orders:
                ((ViewOrdersFragment) currentFragment).promptSortOrders();
                return true;
            case R.id.action_view_all_orders:
                ((ViewOrdersFragment)currentFragment).viewAllOrders();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Chooses the context menu by the id of the long-pressed view. For catalog results it also
     * relabels the favorites entry when the item is already in the customer's wish list.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        switch (v.getId()) {
            case R.id.order_select_list:
                inflater.inflate(R.menu.menu_view_orders, menu);
                break;
            case R.id.customer_select_list:
            case R.id.text_order_select_customer:
            case R.id.text_customer_ship_name:
                inflater.inflate(R.menu.menu_customer_select, menu);
                break;
            case R.id.order_detail_list:
                inflater.inflate(R.menu.menu_details, menu);
                break;
            case R.id.list_catalog_search_results:
                inflater.inflate(R.menu.menu_catalog_select, menu);
                // Check if item is in the customer's wishlist. If the item is found, change the
                // "add to favorites" option to "remove from favorites"
                Adapter catalogAdapter = ((CatalogSelectFragment) currentFragment).getCurrentItemsView().getAdapter();
                // The adapter row at the pressed position is a Cursor, turned into a Catalog so
                // the wish list can be checked for that item.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                int position = info.position;
                Catalog selectedItem = (Catalog) new Catalog().getSingleFromCursor((Cursor) catalogAdapter.getItem(position), new Catalog());
                WishList wish = checkWishListTable(selectedItem);
                // checkWishListTable returns null or a row with key 0 when the item is not a
                // favorite, so in that case the menu keeps its add wording.
                if (wish != null && wish.getPrimaryKeyValue() != 0) {
                    favoritesItemMenu = menu.findItem(R.id.menu_catalog_select_add_to_wishList);
                    favoritesItemMenu.setTitle("Remove from Favorites");
                }
                break;
            case R.id.list_catalog_search_results_grid:
                inflater.inflate(R.menu.menu_catalog_select, menu);
                break;
            case R.id.item_summary_detail_list:
                inflater.inflate(R.menu.menu_details, menu);
                // Every item of this menu gets a click listener that calls onContextItemSelected
                // directly, so taps on these items reach the handler below.
                MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        onContextItemSelected(menuItem);
                        return true;
                    }
                };

                // Apply the click listener to menu items
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setOnMenuItemClickListener(listener);
                }
                break;

        }
    }

    /**
     * Menu info can be null when an item was reached through the listener set in
     * onCreateContextMenu, and position 0 is then used. Each case reads the row at that position
     * from the current fragment's adapter.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = (info == null) ? 0 : info.position;
        switch (item.getItemId()) {
            case R.id.menu_view_orders_edit_order:
                loadOrder(((ViewOrdersFragment) currentFragment).getSelectedOrder(position));
                return true;
            case R.id.menu_view_orders_email_order:
                emailOrder(((ViewOrdersFragment) currentFragment).getSelectedOrder(position));
                return true;
            case R.id.menu_view_orders_delete_order:
                promptDeleteOrder(((ViewOrdersFragment) currentFragment).getSelectedOrder(position));
                return true;
            case R.id.menu_catalog_select_add_to_wishList:
                Catalog catalogItem = (Catalog) new Catalog().getSingleFromCursor((Cursor) ((CatalogSelectFragment) currentFragment).getCurrentItemsView().getAdapter().getItem(position), new Catalog());
                addItemToWishList(catalogItem);
                ((CatalogSelectFragment)currentFragment).refreshFavoritesInOrder();
                return true;
            case R.id.menu_catalog_select_view:
                navigateTo(NAVIGATION_ITEM_POSITION_QTY_PICKER, (Catalog) new Catalog().getSingleFromCursor((Cursor) ((CatalogSelectFragment) currentFragment).getCurrentItemsView().getAdapter().getItem(position), new Catalog()));
                return true;
            // The item summary dialog is closed first so that the edit opens on the order screen
            // beneath it.
            case R.id.menu_detail_edit_qty:
                if (isItemSummaryVisible()) {
                    hideItemSummary();
                }
                editItem(position);
                return true;
            case R.id.action_customer_list_view_customer:
                if (isCurrentFragment("NewOrderFragment")) {
                    navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE, getNewOrder().getCustomer());
                } else {
                    // Rows in the customer list are ship locations when the ship-to radio button
                    // is checked and bill-to customers otherwise, so the cursor row is read as the
                    // matching type.
                    if (((CustomerSelectFragment) currentFragment).getGroupCustomerType().getCheckedRadioButtonId() == R.id.radio_ship_to) {
                        navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE,
                                (CustomerShip) new CustomerShip()
                                        .getSingleFromCursor((Cursor) ((CustomerSelectFragment) currentFragment).getCustomerAdapter()
                                                .getItem(position), new CustomerShip()));
                    } else {
                        navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE,
                                (Customer) new Customer()
                                        .getSingleFromCursor((Cursor) ((CustomerSelectFragment) currentFragment).getCustomerAdapter()
                                                .getItem(position), new Customer()));
                    }
                }
                return true;
            case R.id.action_pin_on_google_maps:
                // On the new-order screen the order's customer is pinned; elsewhere the pressed
                // customer-list row is read as a Customer.
                ICustomer customer = isCurrentFragment("NewOrderFragment") ? getNewOrder().getCustomer()
                        : (Customer) new Customer().getSingleFromCursor((Cursor) ((CustomerSelectFragment) currentFragment).getCustomerAdapter()
                        .getItem(position), new Customer());
                pinOnMaps(customer);
                return true;
            case R.id.menu_detail_remove:
                promptRemoveItem(position);
                return true;
            case R.id.action_customer_list_view_customer_dashboard:
                Customer dashboardCustomer;
                if (isCurrentFragment("NewOrderFragment")) {
                    dashboardCustomer = getNewOrder().getCustomer();
                } else {
                    // A ship-location row is resolved to its bill-to customer, because the
                    // dashboard is opened for a Customer.
                    if (((CustomerSelectFragment) currentFragment).getGroupCustomerType().getCheckedRadioButtonId() == R.id.radio_ship_to) {
                        CustomerShip customerShip = (CustomerShip) new CustomerShip()
                                .getSingleFromCursor((Cursor) ((CustomerSelectFragment) currentFragment).getCustomerAdapter()
                                        .getItem(position), new CustomerShip());
                        dashboardCustomer = customerShip.getCustomer(this);
                    } else {
                        dashboardCustomer = (Customer) new Customer()
                                .getSingleFromCursor((Cursor) ((CustomerSelectFragment) currentFragment).getCustomerAdapter()
                                        .getItem(position), new Customer());
                    }
                }
                navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_DASHBOARD, dashboardCustomer);

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Title and icon show whether a Bluetooth device is connected. The call does nothing until the
     * action-bar menu has been built.
     */
    public void setBluetoothStatus(boolean status) {
        MenuItem item = actionBarMenu == null ? null : actionBarMenu.findItem(R.id.action_order_check_bluetooth);
        if (item != null) {
            if (status) {
                item.setTitle("Ready");
                item.setIcon(R.drawable.barcode_enabled);
            } else {
                item.setTitle("Not Ready");
                item.setIcon(R.drawable.barcode_disabled);
            }
        }
    }

    /**
     * Compares tags exactly and case-sensitively. The tag is the one moveToCurrentFragment or
     * showReviewFragmentFromBackStack used when adding the fragment. With no current fragment, or
     * when only one of the two tags is null, the result is false.
     */
    private boolean isCurrentFragment(String tag) {
        if (currentFragment == null || (currentFragment.getTag() == null && tag != null) || (currentFragment.getTag() != null && tag == null)) {
            return false;
        }
        return currentFragment.getTag().equals(tag);
    }

    /**
     * Setup has to run in this order: image loader, current user, layout, then the first
     * navigation. getNewOrder reads the user's salesperson ID, so the user must be set before any
     * branch builds a new order. The Bluetooth receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, this);
        // The saved order JSON is read first because several branches below pick their screen from
        // whether it is empty.
        String oldOrderJson = PreferenceManager.getDefaultSharedPreferences(this).getString(LAST_EDITED_NEW_ORDER, "");
        Bundle extras = getIntent().getExtras();

        // Configure the image loader before continuing
        initImageLoader();

        if (extras != null && extras.containsKey("argCurrentUser")) {
            setCurrentUser((Salesperson) extras.getSerializable("argCurrentUser"));
        }

        callingActivity = this.getClass();

        setContentView(R.layout.activity_orders_container);
        getSupportActionBar().setTitle("");

        // If a navigateTo argument is present, show the requested section. Use default if none is present
        if (extras != null && extras.containsKey(ARG_NAVIGATE_TO)) {
            // A preset customer with exactly one ship location selects it. setSelectedCustomerShip
            // then builds the new order and opens it through handleCustomerSelectNavigation. With
            // more ship locations, the saved order is restored first and the last location is
            // chosen; for example, with 3 locations lastShipIndex is 3 and get(2) is used.
            if(extras.containsKey("argCurrentCustomerToUse")){
                Customer customer = (Customer) extras.getSerializable("argCurrentCustomerToUse");
                if(customer != null){
                    setSelectedCustomer(customer);
                    if(customer.getCustomerShips(this) != null && customer.getCustomerShips(this).size() == 1){
                        setSelectedCustomerShip((CustomerShip) customer.getCustomerShips(this).get(0));
                    }
                    else if(customer.getCustomerShips(this) != null && customer.getCustomerShips(this).size() > 1){
                        if(!oldOrderJson.isEmpty()){
                            try {
                                setNewOrder(getOrderFromJson(oldOrderJson));
                            } catch (JSONException e) {
                                RTLogger.e("OrdersActivity", "Error parsing Order " + oldOrderJson, e);
                                ToastUtil.showToast(this, "Order could not be recovered.", Toast.LENGTH_LONG);
                            }
                        }
                        int lastShipIndex = customer.getCustomerShips(this).size();
                        setSelectedCustomerShip((CustomerShip) customer.getCustomerShips(this).get(lastShipIndex -1));
                    }
                }
            }
            else {
                // Without a preset customer, the extras give the section: the submit dialog with
                // its action string, the customer view flag, a supplied order list, or the plain
                // section number.
                int sectionNumber = extras.getInt(ARG_NAVIGATE_TO);
                if (sectionNumber == NAVIGATION_ITEM_POSITION_ORDER_SUBMIT_DIALOG){
                    navigateTo(NAVIGATION_ITEM_POSITION_ORDER_SUBMIT_DIALOG, extras.getString("argOnCreateAction"));
                }
                else if(extras.containsKey(ARG_CUSTOMER_VIEW) && extras.getBoolean(ARG_CUSTOMER_VIEW)){
                    navigateTo(extras.getInt(ARG_NAVIGATE_TO), true);
                }
                else if (extras.containsKey(ARG_CURRENT_ORDER_LIST) && extras.getSerializable(ARG_CURRENT_ORDER_LIST) != null) {
                    navigateTo(extras.getInt(ARG_NAVIGATE_TO), extras.getSerializable(ARG_CURRENT_ORDER_LIST));
                } else {
                    navigateTo(extras.getInt(ARG_NAVIGATE_TO));
                }
            }

        } else {
            // If the savedInstanceState is null, open the customer selection
            if (savedInstanceState == null && oldOrderJson.isEmpty()) {
                navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_SELECT);
            }
            // Otherwise, restore the last edited order
            else if (!oldOrderJson.isEmpty()) {
                if(extras != null && extras.containsKey(ARG_NEW_ORDER_FROM_SCRATCH) && extras.getBoolean(ARG_NEW_ORDER_FROM_SCRATCH))
                {
                    removeLastEditedOrder();
                    navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_SELECT);
                }
                else {
                    try {
                        setNewOrder(getOrderFromJson(oldOrderJson));
                        setSelectedCustomer(getNewOrder().getCustomer(this));
                        setSelectedCustomerShip(getNewOrder().getCustomerShip(this));
                        navigateTo(NAVIGATION_ITEM_POSITION_NEW_ORDER);
                    } catch (JSONException e) {
                        RTLogger.e("OrdersActivity", "Error parsing Order " + oldOrderJson, e);
                        ToastUtil.showToast(this, "Order could not be recovered.", Toast.LENGTH_LONG);
                    }
                }
            } else {
                // After recreation, a bundled new order is restored into newOrder alone and no
                // navigation is issued; otherwise the saved section number is opened again.
                if (savedInstanceState.containsKey(ARG_NEW_ORDER)) {
                    newOrder = (Orders) savedInstanceState.getSerializable(ARG_NEW_ORDER);
                } else {
                    navigateTo(savedInstanceState.getInt(ARG_CURRENT_SECTION_NUMBER));
                }
            }
        }

        // Register for broadcasts when a bluetooth device connects or disconnects
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        registerReceiver(mReceiver, filter);
    }

    /**
     * Unregisters the receiver that onCreate registered, so every onCreate must reach its
     * registerReceiver call for this to succeed.
     */
    @Override
    protected void onDestroy() {

        // Unregister the bluetooth receiver
        unregisterReceiver(mReceiver);

        super.onDestroy();
    }



    /**
     * Saves the in-progress order only while NewOrderFragment is current. It also saves the
     * section number and, when the manager still holds it, the current fragment under its class
     * name.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // if the current fragment is the new order fragment then save the current order.
        if (currentFragment != null && currentFragment.getClass().getCanonicalName().equals(
                NewOrderFragment.class.getCanonicalName())) {
            outState.putSerializable(ARG_NEW_ORDER, getNewOrder());
        }

        outState.putInt(ARG_CURRENT_SECTION_NUMBER, currentSectionNumber);

        if(currentFragment != null && getSupportFragmentManager().findFragmentByTag(currentFragment.getTag()) != null) {
            getSupportFragmentManager().putFragment(outState, currentFragment.getClass().getName(), currentFragment);
        }

        gestureDetector = new GestureDetector(this, this);
        super.onSaveInstanceState(outState);
    }

    /**
     * While the catalog is open, its results are filtered in place. Otherwise the catalog opens
     * with (manufacturer ID, product code); the second argument is a String, so navigateTo takes
     * its (Long, String) branch.
     */
    public void getSimilarItems(long manufacturerID, String productCode) {
        if (isCurrentFragment("CatalogSelectFragment")) {
            ((CatalogSelectFragment) currentFragment).filterResultsForSimilarItems(manufacturerID, productCode);
        } else {
            navigateTo(NAVIGATION_ITEM_POSITION_ITEM_SELECT, manufacturerID, productCode);
        }
    }

    /**
     * Built on first use from the selected customer and ship location, with the current user's
     * salesperson ID as order writer. Later changes go through the setters, which also update this
     * object.
     */
    public Orders getNewOrder() {
        if (newOrder == null) {
            newOrder = new Orders();

            // If we already have a saved customer selection, use it
            // to initialize the new order object
            if (getSelectedCustomer() != null) {
                newOrder.setCustomer(getSelectedCustomer());
            }

            if (getSelectedCustomerShip() != null) {
                newOrder.setCustomerShip(getSelectedCustomerShip());
            }

            newOrder.setOrderWriterCode(getCurrentUser().getSalespersonID());
        }

        return newOrder;
    }

    /**
     * Uses the first order's customer name and order date plus the list size. Example: a list of 2
     * gives "<customer name> | 2 Orders | <formatted date>", and a list of 1 says "Order".
     */
    public String getSubjectString() {
        String subject = ((Orders) getCurrentOrderList().get(0)).getCustomer(this).getCustomerName() + " | " + getCurrentOrderList().size() + " "
                + (getCurrentOrderList().size() > 1 ? "Orders" : "Order") + " | "
                + RT_DateFormater.format(((Orders) getCurrentOrderList().get(0)).getOrderDate());
        return subject;
    }

    public Customer getSelectedCustomer() {
        return selectedCustomer;
    }

    /**
     * Reads catalog IDs from WishList rows for the selected customer, or for the current order's
     * customer when none is selected, ordered by RecordID. Any exception is logged and the IDs
     * collected so far are returned.
     */
    public ArrayList<Long> getWishList() {
        ArrayList<Long> wishListIDs = new ArrayList<>();
        Cursor cursor;

        try {
            SQLiteHandler dbHandler = SQLiteHandler.getInstance(this);
            String selection = "CustomerID=?";
            String[] vals = {(getSelectedCustomer() == null ? getCurrentOrder().getCustomerID() : getSelectedCustomer().getRecordID()) + ""};
            cursor = dbHandler.query("WishList", new String[]{"CatalogID"}, selection, vals, null, null, "RecordID", null);


            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                wishListIDs.add(cursor.getLong(cursor.getColumnIndex("CatalogID")));
                cursor.moveToNext();
            }
            cursor.close();

        } catch (Exception exc) {
            RTLogger.e(getClass().getName(), "Error retrieving from wishlist", exc);
        }

        return wishListIDs;
    }

    /**
     * The customer is copied onto the new order, or onto every order in the review list, along
     * with its original ID. The ship location is not changed here.
     */
    public void setSelectedCustomer(Customer selectedCustomer) {
        this.selectedCustomer = selectedCustomer;
        if (isNewOrder()) {
            getNewOrder().setCustomer(selectedCustomer);
            getNewOrder().setOriginalCustomerID(selectedCustomer.getOriginalID());
        } else {
            for (Orders order : getCurrentOrderList()) {
                order.setCustomer(selectedCustomer);
                order.setOriginalCustomerID(selectedCustomer.getOriginalID());
            }
        }
    }

    /**
     * The order being worked on: the new order, or the list entry at orderListCurrentIndex during
     * review.
     */
    private Orders getCurrentOrder() {
        return isNewOrder() ? getNewOrder() : getCurrentOrderList().get(getOrderListCurrentIndex());
    }

    public CustomerShip getSelectedCustomerShip() {
        return selectedCustomerShip;
    }

    public int getOrderListCurrentIndex() {
        return orderListCurrentIndex;
    }

    public Salesperson getCurrentUser() {
        return currentUser;
    }

    public void setOrderListCurrentIndex(int orderListCurrentIndex) {
        this.orderListCurrentIndex = orderListCurrentIndex;
    }

    public void setCurrentUser(Salesperson currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * Adds the item's quantity increment, or 1 when it has none. Example: increment 6 and quantity
     * 12 give 18; no increment gives 13. A null quantity counts as 0, and the visible screen is
     * refreshed afterward.
     */
    public void increaseQty(OrderDetail orderDetail) {
        Long qty = orderDetail.getQty();
        Catalog catalog = orderDetail.getOriginalItem();

        if (qty == null)
            qty = 0L;

        qty = (catalog.getQtyIncrement() > 0) ? (qty + catalog.getQtyIncrement()) : ++qty;

        orderDetail.setQty(qty);

        if (isCurrentFragment("NewOrderFragment")) {
            ((NewOrderFragment) currentFragment).refreshItems();
        } else if (isCurrentFragment("CatalogSelectFragment")) {
            try {
                ((CatalogSelectFragment) currentFragment).refreshItemsInOrder(catalog);
            } catch (Exception ex) {
                RTLogger.e("IncrementQTY", "Error while incrementing quantity when scanning multiple times", ex);
            }
        }
    }

    /**
     * The customer is always taken from the ship location and replaces selectedCustomer. On a new
     * order, ids and originals are copied; then either the open form is updated or the new-order
     * flow starts, skipping the total-only prompt when the order already has lines. During review,
     * every order in the list is updated.
     */
    public void setSelectedCustomerShip(CustomerShip selectedCustomerShip) {
        this.selectedCustomerShip = selectedCustomerShip;
        this.selectedCustomer = selectedCustomerShip.getCustomer(this);
        if (isNewOrder()) {
            getNewOrder().setCustomerShip(this.selectedCustomerShip);
            getNewOrder().setCustomer(this.selectedCustomer);
            getNewOrder().setOriginalCustomerID(selectedCustomer.getOriginalID());
            getNewOrder().setOriginalCustomerShipID(this.selectedCustomerShip.getOriginalID());

            if (isCurrentFragment("NewOrderFragment")) {
                ((NewOrderFragment) currentFragment).setCustomerInfoFields(this.selectedCustomer, selectedCustomerShip);
            } else {
                if(getNewOrder().getDetails(this).size() > 0)
                    handleCustomerSelectNavigation(true);
                else
                    handleCustomerSelectNavigation();
            }
        } else {
            for (Orders order : getCurrentOrderList()) {
                order.setCustomer(this.selectedCustomer);
                order.setOriginalCustomerID(selectedCustomer.getOriginalID());
                order.setCustomerShip(selectedCustomerShip);
                order.setOriginalCustomerShipID(selectedCustomerShip.getOriginalID());


            }

            if (isCurrentFragment("ReviewOrdersFragment")) {
                ((ReviewOrdersFragment) currentFragment).setCustomerInfoFields(this.selectedCustomer, selectedCustomerShip);
            } else {
                navigateTo(NAVIGATION_ITEM_POSITION_REVIEW_ORDERS, getCurrentOrderList(), true);
            }
        }
    }

    /**
     * After an edit in CustomerActivity, the order's customer and ship location are reloaded from
     * the database by record ID so that the screen shows the edited values. If the reload fails,
     * the fields are filled from whatever is still selected.
     */
    @Override
    public void onCustomerEditListener() {
        if (isCurrentFragment("NewOrderFragment") || isCurrentFragment("ReviewOrdersFragment")) {
            try {
                setSelectedCustomer((Customer) AbstractTable.findByID(getCurrentOrder().getCustomer().getRecordID(), "Customer", this));
                setSelectedCustomerShip((CustomerShip) AbstractTable.findByID(getCurrentOrder().getCustomerShip().getRecordID(), "CustomerShip", this));
            } catch (Exception ex) {
                RTLogger.e("OrdersActivity", "Error setting customer/customerShip in OnCustomerEditListener", ex);
            }

            ((IOrderFragment) currentFragment).setCustomerInfoFields(getSelectedCustomer(), getSelectedCustomerShip());
        } else if (isCurrentFragment("CustomerSelectFragment")) {
            ((CustomerSelectFragment) currentFragment).filterCustomers();
        }
    }

    @Override
    public void onItemSummaryInteraction(Orders order) {
        if (isCurrentFragment("ReviewOrdersFragment")) {
            ((ReviewOrdersFragment) currentFragment).updateOrderDetails(order, false);
        }
    }

    /**
     * The quantity is first rounded by checkQtyIncrement. Adding the item may open the
     * price-structure prompt, so on the review screen a timer checks every 1000 ms on the UI
     * thread, refreshes once that prompt is closed, and then cancels itself.
     */
    @Override
    public void onQtyPickerInteraction(Catalog catalogItem, long qty, double discount, Orders order, boolean fromNewOrder) {
        try {
            long useQty = (catalogItem.getQtyIncrement() > 0) ? checkQtyIncrement(catalogItem, qty) : qty;
            addItemToOrder(order, catalogItem, useQty, discount, fromNewOrder);
            if (isCurrentFragment("CatalogSelectFragment")) {
                ((CatalogSelectFragment) currentFragment).refreshItemsInOrder(catalogItem);
            } else {
                if (isCurrentFragment("NewOrderFragment")) {
                    ((IOrderFragment) currentFragment).refreshItems();
                }

                if (isCurrentFragment("ReviewOrdersFragment")) {
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAlertDialogVisible && isCurrentFragment("ReviewOrdersFragment")) {
                                        ((IOrderFragment) currentFragment).refreshItems();
                                        timer.cancel();
                                    }
                                }
                            });
                        }
                    }, 0, 1000);
                }
            }
        } catch (Exception ex) {
            RTLogger.e("OrdersActivity", "Error in qty picker interaction", ex);
        }
    }

    /**
     * Each size/color/style quantity that is present is rounded to the item's increment, and
     * missing entries are skipped. The rounded values are written back into qtyBySCS before the
     * order is updated.
     */
    @Override
    public void onQtyPickerInteraction(Catalog catalogItem, ArrayList<CatalogSizeColorStyle> catalogSizeColorStyles, HashMap<Long, Long> qtyBySCS, double discount, Orders order, boolean fromNewOrder) {
        try {
            if (catalogItem.getQtyIncrement() > 0) {
                for (CatalogSizeColorStyle scs : catalogSizeColorStyles) {
                    Long qty = qtyBySCS.get(scs.getRecordID());
                    if (qty == null) {
                        continue;
                    }
                    qty = checkQtyIncrement(catalogItem, qty);
                    qtyBySCS.put(scs.getRecordID(), qty);
                }
            }

            addItemToOrder(order, catalogItem, catalogSizeColorStyles, qtyBySCS, discount);

            // On the catalog screen the updated order is written back: it replaces the new order,
            // or its lines replace those of the order under review. Results are then re-filtered
            // and the search field focused for the next entry.
            if (isCurrentFragment("CatalogSelectFragment")) {
                if (isNewOrder()) {
                    setNewOrder(order);
                } else {
                    getCurrentOrderList().get(getOrderListCurrentIndex()).setDetails(order.getDetails());
                }

                ((CatalogSelectFragment) currentFragment).filterResults(true);
                ((CatalogSelectFragment) currentFragment).textItemFilter.requestFocus();
            } else if (isCurrentFragment("ReviewOrdersFragment") || isCurrentFragment("NewOrderFragment")) {
                ((IOrderFragment) currentFragment).refreshItems();
            }
        } catch (Exception ex) {
            RTLogger.e("OrdersActivity", "Error in qty picker interaction", ex);
        }
    }

    @Override
    public void onSpecialOffersInteraction(String offerMessage) {
        if (isCurrentFragment("ReviewOrdersFragment")) {
            ((ReviewOrdersFragment) currentFragment).addOfferMessage(offerMessage);
        }
    }

    /**
     * A terms row named "ADD NEW TERMS" acts as a command that opens the new-terms dialog for that
     * customer ID. A null selection clears the card on the review screen.
     */
    @Override
    public void onTermsFragmentListener(CustomerTerms customerTerms) {
        if (customerTerms != null && customerTerms.getTermName().equals("ADD NEW TERMS")) {
            navigateTo(NAVIGATION_ITEM_POSITION_NEW_TERMS, customerTerms.getCustomerID());
        } else if (customerTerms == null) {
            ((ReviewOrdersFragment) currentFragment).setCardNumberFromTerms(null);
        } else {
            ((ReviewOrdersFragment) currentFragment).setCardNumberFromTerms(customerTerms);
        }
    }

    /**
     * Only the catalog and new-order screens show item images, so only they are refreshed.
     */
    @Override
    public void updateItemImage(Catalog catalogItem) {
        if (isCurrentFragment("CatalogSelectFragment")) {
            ((CatalogSelectFragment) currentFragment).refreshImageInOrder(catalogItem);
        } else if (isCurrentFragment("NewOrderFragment")) {
            ((NewOrderFragment) currentFragment).refreshItems();
        }
    }

    /**
     * A type of exactly "BillTo" selects a customer. Any other type is cast to a ship location,
     * which also selects its customer.
     */
    @Override
    public void onCustomerSelect(ICustomer customer) {
        if (customer.getType().equals("BillTo")) {
            setSelectedCustomer((Customer) customer);
        } else {
            this.setSelectedCustomerShip((CustomerShip) customer);
        }
    }

    /**
     * On the two order screens a fling can switch the customer panel. The method returns false, so
     * the event is never reported as consumed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        if (isCurrentFragment("NewOrderFragment") || isCurrentFragment("ReviewOrdersFragment")) {
            if (e1 != null && (e1.getSource() == R.id.review_order_customer_switcher || e1.getSource() == R.id.switcher_new_order_customer)) {
                ((IOrderFragment) currentFragment).toggleCustomerView();
            }
        }
        return false;
    }

    /**
     * The remaining gesture callbacks do nothing and report every event as not consumed.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {

    }

    /**
     * When exactly one line is selected, its notes prefill the box. OK writes the same text to
     * every selected line, with empty text stored as null, then saves through the order fragment
     * and ends the action mode; Cancel leaves the selection active.
     */
    public void addItemNotes(final HashSet<OrderDetail> selectedDetailSet, final ActionMode mode) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.enter_item_notes));

        final EditText newNotes = new EditText(alertDialog.getContext());
        newNotes.setText("");

        if (selectedDetailSet.size() == 1) {
            OrderDetail selectedDetail = selectedDetailSet.iterator().next();
            String itemNotes = selectedDetail.getItemNotes();
            if (itemNotes != null) {
                newNotes.setText(itemNotes);
            }
        }

        newNotes.setSingleLine(false);
        ActivityUtil.moveCursorToEnd(newNotes);

        alertDialog.setView(newNotes);

        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        for (OrderDetail detail : selectedDetailSet) {

                            if (newNotes.getText().length() == 0)
                                detail.setItemNotes(null);
                            else
                                detail.setItemNotes(newNotes.getText().toString());
                        }


                        if (currentFragment instanceof IOrderFragment) {
                            ((IOrderFragment) currentFragment).saveOrder();

                            // A new order also refreshes its list adapter and rewrites the
                            // preference JSON so the notes survive a restart; a reviewed order
                            // only refreshes its lines.
                            if (isNewOrder()) {
                                ((NewOrderFragment) currentFragment).
                                        getDetailAdapter().notifyDataSetChanged();

                                ActivityUtil.savePreference(OrdersActivity.this, OrdersActivity.LAST_EDITED_NEW_ORDER,
                                        getJsonFromOrder(getNewOrder()));
                            } else {
                                ((IOrderFragment) currentFragment).refreshItems();
                            }
                        }

                        mode.finish();
                    }
                });

        alertDialog.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * The chosen order becomes newOrder. Passing (order, true) makes navigateTo build the review
     * from getNewOrder, which is this order.
     */
    public void loadOrder(Orders order) {
        setNewOrder(order);
        navigateTo(NAVIGATION_ITEM_POSITION_REVIEW_ORDERS, order, true);
    }

    /**
     * With no tracked fragments the order counts as new. Otherwise it counts as reviewed while any
     * still-referenced tracked fragment is tagged ReviewOrdersFragment, compared ignoring case.
     * Entries are seldom removed, so the answer can outlast the review screen itself.
     */
    public boolean isNewOrder() {
        if (getFragmentList() == null || getFragmentList().size() == 0) {
            return true;
        }

        for (WeakReference<Fragment> ref : getFragmentList()) {
            if(ref == null || ref.get() == null || ref.get().getTag() == null)
                continue;

            if (ref.get().getTag().equalsIgnoreCase("ReviewOrdersFragment") ) {
                return false;
            }
        }

        return true;
    }

    /**
     * Plain Gson output; getOrderFromJson reads it back with an interface adapter or with
     * OrderDeserializer.
     */
    private String getJsonFromOrder(Orders newOrder) {
        Gson gson = new Gson();
        return gson.toJson(newOrder);
    }

    /**
     * The review list is reset to hold only this order, at index 0.
     */
    public void loadOrderFromViewOrders(Orders order) {
        setCurrentOrderList(new ArrayList<Orders>());
        setOrderListCurrentIndex(0);
        order.getManufacturer(this); // Need to load manufacturer, otherwise cannot submit to corporate
        order.getCustomer(this); // Need to load Customer and Customer Ship, otherwise the app crashes
        order.getCustomerShip(this);
        List<OrderDetail> orderDetails = order.getDetails(this); // Need to initialize order details, to show stored order
        getCurrentOrderList().add(order);
    }

    public List<WeakReference<Fragment>> getFragmentList() {
        return fragmentList;
    }

    /**
     * Loads every order with the same customer ID and formatted order date, in the order
     * getAllInTable returns them. The one equal to the given order becomes current; for example,
     * if it is the second of three, the index is 1. The review screen then opens on the whole
     * list.
     */
    public void loadOrderMap(Orders order) {
        SQLiteHandler handler = SQLiteHandler.getInstance(this);
        String[] orderColumns = {"CustomerID", "OrderDate"};
        String[] orderValues = {order.getCustomerID() + "", RT_DateFormater.format(order.getOrderDate())};

        List<ITable> tables = handler.getAllInTable("Orders", orderColumns, orderValues, new Orders());
        setCurrentOrderList(new ArrayList<Orders>());
        setOrderListCurrentIndex(0);
        int index = 0;

        for(ITable table : tables){
            Orders data = (Orders)table;
            data.getManufacturer(this); // Need to load manufacturer, otherwise cannot submit to corporate
            data.getCustomer(this); // Need to load Customer and Customer Ship, otherwise the app crashes
            data.getCustomerShip(this);
            List<OrderDetail> orderDetails = data.getDetails(this); // Need to initialize order details, to show stored order
            getCurrentOrderList().add(data);

            if(data.equals(order)) {
                setOrderListCurrentIndex(index);
            }
            index++;

        }

        navigateTo(NAVIGATION_ITEM_POSITION_REVIEW_ORDERS, getCurrentOrderList(), true);


    }

    public void setNewOrder(Orders order) {
        this.newOrder = order;

    }

    /**
     * Builds a line for the item. When the catalog price is unchanged, a price tier covering the
     * quantity can prompt for a new price. The line is then merged by manufacturer and catalog
     * number: added at the top, removed at quantity 0 or below, or replaced. A new order is
     * re-saved as JSON, and the method always returns false.
     */
    public boolean addItemToOrder(final Orders _order, final Catalog item, long quantity, double discount, boolean forceNewOrderItem) {
        OrderDetail detail = new OrderDetail(item, quantity);
        // The item image is written to local storage on a separate thread, which sets the local
        // picture path whenever it finishes.
        if (!StringUtil.isEmptyString(item.getPicturePath())) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    CatalogImageGenerator generator = new CatalogImageGenerator(OrdersActivity.this);
                    String localPath = generator.createImage(item);
                    item.setLocalPicturePath(localPath);
                }
            });
            thread.start();
        }

        if (detail.getPriceStructure(this).size() > 0) {

            for (ITable table : detail.getPriceStructure(this)) {
                CatalogPriceStructure structure = (CatalogPriceStructure) table;
                if (quantity >= structure.getLowRange() && quantity <= structure.getHighRange()) {
                    double originalPrice = detail.getOriginalItem().getUnitPrice();
                    double catalogPrice = 0;
                    try {
                        Catalog original = (Catalog) AbstractTable.findByID(detail.getOriginalItem().getRecordID(), "Catalog", this);
                        catalogPrice = original.getUnitPrice();
                    } catch (Exception e) {
                        RTLogger.e("OrdersActivity", "Exception getting item's original unit price", e);
                    }
                    // The prompt appears only when the item still carries its stored catalog price
                    // and that price, rounded to cents, differs from the tier price. Example:
                    // 12.50 against a 10–49 tier at 11.00, with quantity 12, shows the prompt.
                    if (originalPrice == catalogPrice && ((Math.round( originalPrice * 100)/100.0)  != structure.getPrice())) {
                        showPriceStructureUsedPrompt(detail.getOriginalItem().getUnitPrice(), structure, detail);
                    }
                }
            }
        }

        detail.setItemDiscount(discount);

        // The index of the last line with the same manufacturer and catalog number, or -1 when
        // there is none.
        int exists = -1;
        for (OrderDetail currentDetail : (ArrayList<OrderDetail>) _order.getDetails()) {
            String currentCatalogNumber = StringUtil.nullToString(currentDetail.getOriginalItem().getCatalogNumber());
            if (currentDetail.getOriginalItem().getManufacturerID() == detail.getOriginalItem().getManufacturerID()
                    && currentCatalogNumber.equals(detail.getOriginalItem().getCatalogNumber())) {
                exists = _order.getDetails().indexOf(currentDetail);
            }
        }

        // forceNewOrderItem adds a separate line even when a match exists, but a zero or negative
        // quantity is never added.
        if (exists <= -1 || forceNewOrderItem) {
            if (quantity > QTY_TO_TRIGGER_ITEM_DELETE) {
                _order.getDetails().add(0, detail);
            }
        } else {
            if (quantity <= QTY_TO_TRIGGER_ITEM_DELETE) {
                if (isCurrentFragment("CatalogSelectFragment")) {
                    ((CatalogSelectFragment) currentFragment).removeItemFromOrder(exists, item);
                } else {
                    ((IOrderFragment) currentFragment).removeItemFromOrder(exists);
                }
            } else {
                // The replacement line keeps the old line's record ID, alternate ID and notes, so
                // saving updates the same database row.
                detail.setRecordID(_order.getDetails().get(exists).getRecordID());
                detail.setAlternateID(_order.getDetails().get(exists).getAlternateID());
                detail.setItemNotes(_order.getDetails().get(exists).getItemNotes());
                _order.getDetails().set(exists, detail);
            }

            if (isCurrentFragment("NewOrderFragment")) {
                ((NewOrderFragment) currentFragment).refreshItems();
            }
        }

        if (isNewOrder()) {
            ActivityUtil.savePreference(this, OrdersActivity.LAST_EDITED_NEW_ORDER,
                    getJsonFromOrder(_order));
        }
        return false;
    }

    /**
     * Handles one item with size/color/style variants, one line per variant whose quantity is
     * present. A matching price tier sets the unit price directly, with no prompt. Lines match on
     * manufacturer, catalog number, size, style and color. The method always returns false.
     */
    public boolean addItemToOrder(final Orders _order, final Catalog item, ArrayList<CatalogSizeColorStyle> catalogSizeColorStyles,
                                  HashMap<Long, Long> qtyBySCS, double discount) {
        if (!StringUtil.isEmptyString(item.getPicturePath())) {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    CatalogImageGenerator generator = new CatalogImageGenerator(OrdersActivity.this);
                    String localPath = generator.createImage(item);
                    item.setLocalPicturePath(localPath);
                }
            });
            thread.start();
        }

        for (int i = 0; i < catalogSizeColorStyles.size(); i++) {
            if (qtyBySCS.get(catalogSizeColorStyles.get(i).getRecordID()) == null) {
                continue;
            }
            long quantity = qtyBySCS.get(catalogSizeColorStyles.get(i).getRecordID());
            OrderDetail detail = new OrderDetail(item, catalogSizeColorStyles.get(i), quantity);

            if (detail.getPriceStructure(this).size() > 0) {

                for (ITable table : detail.getPriceStructure(this)) {
                    CatalogPriceStructure structure = (CatalogPriceStructure) table;
                    if (quantity >= structure.getLowRange() && quantity <= structure.getHighRange()) {
                        detail.getOriginalItem().setUnitPrice(structure.getPrice());

                    }
                }
            }

            detail.setItemDiscount(discount);

            int exists = -1;
            for (OrderDetail currentDetail : (ArrayList<OrderDetail>) _order.getDetails()) {
                if (currentDetail.getOriginalItem().getManufacturerID() == detail.getOriginalItem().getManufacturerID()
                        && StringUtil.nullToString(currentDetail.getOriginalItem().getCatalogNumber()).equals(detail.getOriginalItem().getCatalogNumber())) {
                    // Two values match when both are null or their texts are equal; the same rule
                    // is used for size, style and color.
                    boolean isSameSize = currentDetail.getSize() == null
                            && detail.getSize() == null ||
                            StringUtil.nullToString(currentDetail.getSize()).equals(detail.getSize());

                    boolean isSameStyle = currentDetail.getStyle() == null
                            && detail.getStyle() == null ||
                            StringUtil.nullToString(currentDetail.getStyle()).equals(detail.getStyle());

                    boolean isSameColor = currentDetail.getColor() == null
                            && detail.getColor() == null ||
                            StringUtil.nullToString(currentDetail.getColor()).equals(detail.getColor());

                    if (isSameSize && isSameStyle && isSameColor) {
                        exists = _order.getDetails().indexOf(currentDetail);
                    }
                }
            }

            // A zero or negative quantity removes the matching line from the list directly.
            // Otherwise the new line replaces it and keeps only its notes, not its record or
            // alternate IDs. Example: quantities {A: 12, B: 0} with an existing B line remove B
            // and add or replace A.
            if (exists > -1) {
                if (quantity <= QTY_TO_TRIGGER_ITEM_DELETE) {
                    _order.getDetails().remove(exists);
                } else {
                    detail.setItemNotes(_order.getDetails().get(exists).getItemNotes());
                    _order.getDetails().set(exists, detail);
                    if (isCurrentFragment("NewOrderFragment")) {
                        ((NewOrderFragment) currentFragment).refreshItems();
                    }
                }
            } else {
                if (quantity > QTY_TO_TRIGGER_ITEM_DELETE) {
                    _order.getDetails().add(0, detail);
                }
            }
        }

        if (isNewOrder()) {
            ActivityUtil.savePreference(OrdersActivity.this, OrdersActivity.LAST_EDITED_NEW_ORDER,
                    getJsonFromOrder(_order));
        }

        return false;
    }

    /**
     * Toggles the item: an existing wish-list row for the current customer and manufacturer is
     * deleted, otherwise a new row is inserted. The insert result becomes the RecordID, and the
     * row is then updated.
     */
    public void addItemToWishList(Catalog item) {

        WishList wish;
        WishList existingWishListItem = checkWishListTable(item);

        SQLiteHandler handler = SQLiteHandler.getInstance(this);
        if (existingWishListItem != null && existingWishListItem.getPrimaryKeyValue() != 0) {
            handler.delete(existingWishListItem);
            Toast.makeText(this, "Item removed from Favorites.", Toast.LENGTH_SHORT).show();
        } else {
            wish = new WishList();
            wish.setCatalogID(item.getRecordID());
            wish.setCatalogOriginalID(item.getOriginalID());
            wish.setCustomerID(getCurrentOrder().getCustomerID());
            wish.setCustomerOriginalID(getCurrentOrder().getOriginalCustomerID());
            wish.setManufacturerID(item.getManufacturerID());
            wish.setManufacturerOriginalID(item.getManufacturerOriginalID(this));
            wish.setRecordID(handler.insert(wish));
            handler.update(wish);
            handler.close();

            Toast.makeText(this, "Item added to Favorites.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike addItemToWishList, this does not look for an existing row first, so each call inserts
     * a new one.
     */
    public void addSwipeItemToWishList(Catalog item) {

        WishList wish;

        SQLiteHandler handler = SQLiteHandler.getInstance(this);


        wish = new WishList();
        wish.setCatalogID(item.getRecordID());
        wish.setCatalogOriginalID(item.getOriginalID());
        wish.setCustomerID(getCurrentOrder().getCustomerID());
        wish.setCustomerOriginalID(getCurrentOrder().getOriginalCustomerID());
        wish.setManufacturerID(item.getManufacturerID());
        wish.setManufacturerOriginalID(item.getManufacturerOriginalID(this));


        handler.insert(wish);
        handler.update(wish);
        handler.close();

        Toast.makeText(this, "Item added to wish list.", Toast.LENGTH_SHORT).show();


    }

    /**
     * Every order in the review list gets the current time as its sent-to-customer date and is
     * written back to the database.
     */
    public void markOrdersAsSent() {
        for (Orders order : getCurrentOrderList()) {

            order.setSentToCust(new Date());
            SQLiteHandler.getInstance(this).update(order);

        }
    }

    public void printOfflineOrder() {
        printOfflineOrder(false);
    }

    /**
     * A call from the signature screen first returns to the review or order list. The HTML copy is
     * then built from the whole review list and printed, or sent as PDF when isSendingPDF is true,
     * by OrderPrintPrepTask in the background.
     */
    public void printOfflineOrder(boolean isSendingPDF) {
        if(isCurrentFragment("SignatureFragment")){
            if (getSupportFragmentManager().findFragmentByTag("ReviewOrdersFragment") != null) {
                navigateTo(NAVIGATION_ITEM_POSITION_REVIEW_ORDERS, getCurrentOrderList(), true);
            } else {
                navigateTo(NAVIGATION_ITEM_POSITION_VIEW_ORDERS);
            }
        }

        OrderHtmlCopy orderHtmlCopyGeneration = new OrderHtmlCopy(getCurrentOrderList(), OrdersActivity.this);
        try {
            orderHtmlCopyGeneration.initTemplate();
            // The signature image is named as the signature screen saves it: the first order's
            // AlternateID, or its RecordID before a push. It is attached only if that file exists.
            Orders signedOrder = getCurrentOrderList().get(0);
            // Example: an order with AlternateID null and RecordID 42 looks for 42.png in the
            // app's files directory.
            File signatureFile = new File(getFilesDir() + "/" + (signedOrder.getAlternateID() == null ? signedOrder.getRecordID() : signedOrder.getAlternateID()) + ".png");
            if (signatureFile.exists())
                orderHtmlCopyGeneration.setSignatureImageSrc(signatureFile.getAbsolutePath());

            // The task gets the signature file even when it does not exist; only
            // setSignatureImageSrc depends on the existence check.
            OrderPrintPrepTask printPrepTask = new OrderPrintPrepTask(OrdersActivity.this, orderHtmlCopyGeneration, signatureFile);
            printPrepTask.execute(isSendingPDF);
        }
        catch (Exception ex) {
            RTLogger.e(getClass(), "Error generating Order Copy", ex);
        }
    }

    /**
     * The current fragment must be an order screen, since the call is cast to IOrderFragment.
     */
    public void removeItemFromOrder(int position) {
        ((IOrderFragment) currentFragment).removeItemFromOrder(position);
    }

    public void editItem(int position) {
        if (isCurrentFragment("NewOrderFragment") || isCurrentFragment("ReviewOrdersFragment")) {
            ((IOrderFragment) currentFragment).editItem(position);
        }
    }

    /**
     * Writes an empty string instead of removing the key, because onCreate treats an empty value
     * as no saved order.
     */
    public void removeLastEditedOrder() {
        ActivityUtil.savePreference(this, OrdersActivity.LAST_EDITED_NEW_ORDER, "");
    }

    /**
     * Both catalog accessors go through CatalogSelectFragment's static instance rather than
     * currentFragment.
     */
    public int getCatalogSearchCount() {
        return CatalogSelectFragment.getInstance().getListView().getCount();
    }

    public Cursor getCatalogSearchCursor() {
        return CatalogSelectFragment.getInstance().getListCursor();
    }

    public String getCurrentFragmentTag() {

        return currentFragment.getTag();
    }

    public int getCurrentSelectionPosition() {
        return catalogListSelectionPosition;
    }

    public void setCurrentSelectionPosition(int position) {
        catalogListSelectionPosition = position;
    }

    public Catalog getCursorCatalogItem() {
        return selectedCatalogCursorItem;
    }

    // Removes the final page break from the order html
    public String removeFinalPageBreak(String received) {
        // Cuts at the last page-break marker and drops the marker along with everything after it.
        // Example: "A<marker>B<marker>C" becomes "A<marker>B". If the marker is absent,
        // lastIndexOf returns -1 and substring throws.
        String cutStringBeginningCurrent = received.substring(0, received.lastIndexOf("<p class=\"pagebreakhere\"/>"));
        return cutStringBeginningCurrent;

    }

    /**
     * Sums quantities of the new order's lines from that manufacturer. Example: lines of 6 and 12
     * give 18.
     */
    public long getItemCountForMfg(Manufacturer mfg) {
        long qty = 0;
        for (OrderDetail detail : getNewOrder().getDetails(this)) {
            if (detail.getOriginalItem().getManufacturerID() == mfg.getRecordID()) {
                qty += detail.getQty();
            }
        }

        return qty;
    }

    public ArrayList getOrderDetails() {
        return ((NewOrderFragment) currentFragment).getNewDetails();
    }

    /**
     * With an empty review list, the name is the current order's PO with slashes and backslashes
     * replaced by underscores. Otherwise it is "Orders", the month plus 1 because Calendar months
     * start at 0, the day and year, and the first 15 characters of the cleaned customer name; for
     * example, "A/B Supply Company" becomes "A_B Supply Comp".
     */
    public String getPdfFileName() {
        if (getCurrentOrderList().size() == 0) {
            String tempFileName = StringUtils.replace(StringUtils.replace(getCurrentOrder().getPo(), "/", "_"), "\\", "_");
            return tempFileName;
        }

        Calendar cal = Calendar.getInstance();

        String result = "Orders" +
                (cal.get(Calendar.MONTH) + 1) +
                "_" + cal.get(Calendar.DAY_OF_MONTH) + "_" +
                cal.get(Calendar.YEAR) + "_" +
                StringUtil.left(StringUtils.replace(StringUtils.replace(getCurrentOrder().getCustomer().getCustomerName(), "/", "_"), "\\", "_"), 15);

        return result;
    }

    public void setCursorCatalogItem(Catalog selectedCatalog) {
        this.selectedCatalogCursorItem = selectedCatalog;
    }

    public ArrayList<Orders> getCurrentOrderList() {
        return currentOrderList;
    }

    public void setCurrentOrderList(ArrayList<Orders> currentOrderList) {
        this.currentOrderList = currentOrderList;
    }

    /**
     * The bundle carries the current user to any activity started here. Dialog cases show their
     * fragment directly, and activity cases start a screen. Full-screen cases set fragment and
     * tag, and only those reach the swap at the end. navigateTo(int) passes a null array, so cases
     * that check arguments for null handle being called with no arguments.
     */
    @SuppressWarnings("unchecked")
    public void navigateTo(int sectionNumber, @Nullable Serializable... arguments) {
        Bundle args = new Bundle();
        args.putSerializable("argCurrentUser", getCurrentUser());

        boolean addToBackStack = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = "";
        Fragment fragment = null;
        switch (sectionNumber) {
            // From the signature screen the review or order list is shown again first, then the
            // submit dialog opens over it. A single argument is the action string given to the
            // dialog.
            case NAVIGATION_ITEM_POSITION_ORDER_SUBMIT_DIALOG:
                if(isCurrentFragment("SignatureFragment")){
                    if (getSupportFragmentManager().findFragmentByTag("ReviewOrdersFragment") != null) {
                        navigateTo(NAVIGATION_ITEM_POSITION_REVIEW_ORDERS, getCurrentOrderList(), true);
                    } else {
                        navigateTo(NAVIGATION_ITEM_POSITION_VIEW_ORDERS, getCurrentOrderList(), true);
                    }
                }

                OrderSubmitDialogFragment dialogFragment = (arguments==null || arguments.length!=1)?
                        OrderSubmitDialogFragment.newInstance():
                        OrderSubmitDialogFragment.newInstance((String) arguments[0]);

                dialogFragment.show(fragmentManager, OrderSubmitDialogFragment.TAG);
                break;
            // Every tracked fragment is removed before the home activity starts.
            case NAVIGATION_ITEM_POSITION_HOME_SCREEN:
                cleanUpFragments();
                ActivityUtil.showScreen(this, HomeActivity.class, args);
                break;
            case NAVIGATION_ITEM_POSITION_SYNC_DATA:
                ActivityUtil.showScreen(this, SyncDataActivity.class, args);
                break;
            case NAVIGATION_ITEM_POSITION_NEW_ORDER:
                tag = "NewOrderFragment";

                // The first argument is ignored and getNewOrder is always used. (order, Catalog,
                // ArrayList, HashMap) opens with variant quantities, (order, Catalog, Long) opens
                // with one quantity, and anything else opens the plain form.
                fragment = (arguments != null &&
                        arguments.length > 1 && arguments[1].getClass().equals(Catalog.class)) ?

                        (arguments[2].getClass().equals(ArrayList.class)) ?
                                NewOrderFragment.newInstance(getNewOrder(),
                                        (Catalog) arguments[1],
                                        (ArrayList<CatalogSizeColorStyle>) arguments[2],
                                        (HashMap<Long, Long>) arguments[3])
                                : NewOrderFragment.newInstance(getNewOrder(), (Catalog) arguments[1], (Long) arguments[2])
                        : NewOrderFragment.newInstance(getNewOrder());

                addToBackStack = true;
                break;
            case NAVIGATION_ITEM_POSITION_REVIEW_ORDERS:
                tag = "ReviewOrdersFragment";
                boolean fromViewOrdersFragment = false;
                // Leaving the new-order screen requires lines, a customer and a ship location. A
                // missing ship location opens ship selection with the review marker instead of the
                // review.
                if (isCurrentFragment("NewOrderFragment")) {
                    String validationMessage = validateNewOrder();
                    if (validationMessage.trim().length() > 0) {
                        showError(validationMessage);

                        if(validationMessage.equals(ERROR_NO_SHIP_CUSTOMER_SELECTED))
                            navigateTo(NAVIGATION_ITEM_POSITION_CUSTOMER_SHIP_SELECT, getSelectedCustomer(), GO_TO_REVIEW_ORDER);

                        return;
                    }
                } else if (isCurrentFragment("ViewOrdersFragment")) {
                    fromViewOrdersFragment = true;
                }

                fragment = null;
                // (x, true) builds the review from getNewOrder when x is an order, and from the
                // list at the current index otherwise. A single order argument reviews that order.
                // With no arguments, the minimum check runs instead, and it calls back here with
                // (newOrder, true) when every minimum is met.
                if (arguments != null && arguments.length == 2) {
                    if (arguments[1] instanceof Boolean && (boolean) arguments[1]) {
                        if (arguments[0] instanceof Orders)
                            fragment = ReviewOrdersFragment.newInstance(getNewOrder());
                        else {
                            fragment = ReviewOrdersFragment.newInstance(getCurrentOrderList(), getOrderListCurrentIndex());
                        }
                    }
                } else if (arguments != null && arguments.length == 1) {
                    if (arguments[0] instanceof Orders)
                        fragment = ReviewOrdersFragment.newInstance((Orders) arguments[0]);
                } else {
                    checkMinimumMetForNewOrder();
                    return;
                }

                if (fromViewOrdersFragment) {
                    ((ReviewOrdersFragment) fragment).setFromViewOrderScreen(true);
                }
                addToBackStack = true;
                break;
            case NAVIGATION_ITEM_POSITION_ITEM_SELECT:
                // A Long second argument selects by that value. (Long, String) is a manufacturer
                // ID and product code, as sent by getSimilarItems. A single String is a search
                // text; a single Manufacturer opens that manufacturer's items.
                if (arguments != null && arguments.length == 2
                        && arguments[1] instanceof Long) {
                    fragment = CatalogSelectFragment.newInstance((Long) arguments[1]);
                }
                else if(arguments != null && arguments.length == 2){
                    fragment = CatalogSelectFragment.newInstance((Long)arguments[0], (String)arguments[1]);
                }
                else if (arguments != null && arguments.length == 1 && arguments[0] instanceof Manufacturer) {
                    fragment = CatalogSelectFragment.newInstance((Manufacturer) arguments[0]);
                }
                else if (arguments != null && arguments.length == 1 && arguments[0] instanceof HashMap) {
                    // One manufacturer and its category, as CategorySelectFragment sends them.
                    Map.Entry<Manufacturer, String> category = ((HashMap<Manufacturer, String>) arguments[0]).entrySet().iterator().next();
                    fragment = CatalogSelectFragment.newInstance(category.getKey().getRecordID(), category.getValue());
                }
                else if (arguments != null && arguments.length == 1) {
                    fragment = CatalogSelectFragment.newInstance((String) arguments[0]);
                }else {
                    fragment = CatalogSelectFragment.newInstance();
                }
                tag = "CatalogSelectFragment";
                addToBackStack = true;
                break;
            // A true first argument opens customer selection in its customer-view mode.
            case NAVIGATION_ITEM_POSITION_CUSTOMER_SELECT:
                if (arguments != null && arguments[0] instanceof Boolean && (boolean) arguments[0]) {
                    fragment = CustomerSelectFragment.newInstance(getCurrentUser(), true);
                } else {
                    fragment = CustomerSelectFragment.newInstance(getCurrentUser());
                }
                addToBackStack = true;
                tag = "CustomerSelectFragment";
                break;
            case NAVIGATION_ITEM_POSITION_SETTINGS:
                ActivityUtil.showScreen(this, SettingsActivity.class, args);
                break;
            case NAVIGATION_ITEM_POSITION_QTY_PICKER:
                // Only the first argument is used: a Catalog opens the picker for a new item and
                // an OrderDetail opens it for an existing line. Other types show nothing, and
                // extra arguments are ignored.
                if (arguments[0] instanceof Catalog)
                    QtyPickerFragment.newInstance((Catalog) arguments[0]).show(fragmentManager, "Select Qty");
                else if (arguments[0] instanceof OrderDetail)
                    QtyPickerFragment.newInstance((OrderDetail) arguments[0]).show(fragmentManager, "Select Qty");
                break;
            case NAVIGATION_ITEM_POSITION_ITEM_SUMMARY:
                ViewItemSummaryFragment.newInstance(arguments[0]).show(fragmentManager, "View Item Summary");

                break;
            case NAVIGATION_ITEM_POSITION_MIN_MET:
                // Expects the list of unmet minimums and a Boolean, as sent by
                // checkMinimumMetForNewOrder.
                ViewMinMetFragment.newInstance((ArrayList<MinMetStruct>) arguments[0], (Boolean) arguments[1]).show(fragmentManager, "Minimum Met");
                break;
            case NAVIGATION_ITEM_POSITION_VIEW_ORDERS:
                tag = "ViewOrdersFragment";
                fragment = ViewOrdersFragment.newInstance();
                addToBackStack = true;
                break;
            // Extras follow the first argument: a ship location sets IsShipCustomerArg along with
            // CustomerArg, a customer sets CustomerArg, and a text ending in "^" is passed on as a
            // scanned code. A second argument equal to GO_TO_NEW_SHIP_CUSTOMER asks for a new ship
            // location. CustomerActivity starts even without arguments.
            case NAVIGATION_ITEM_POSITION_CUSTOMER_MAINTENANCE:
                if (arguments != null) {
                    if (arguments[0] instanceof CustomerShip) {
                        args.putBoolean("IsShipCustomerArg", true);
                        args.putSerializable("CustomerArg", arguments[0]);
                    } else if (arguments[0] instanceof Customer) {
                        args.putSerializable("CustomerArg", arguments[0]);
                    }

                    if (arguments.length == 2 && (boolean) arguments[1] == GO_TO_NEW_SHIP_CUSTOMER)
                        args.putSerializable("AddShipCustomerArg", GO_TO_NEW_SHIP_CUSTOMER);
                    if (arguments[0] instanceof String && ((String) arguments[0]).endsWith("^"))
                        args.putSerializable("QrCodeString", (String) arguments[0]);

                    args.putBoolean("IsOrdersActivityArg", true);
                }
                ActivityUtil.showScreen(this, CustomerActivity.class, args);
                break;
            case NAVIGATION_ITEM_POSITION_CUSTOMER_SHIP_SELECT:
                // One argument opens the dialog for that customer. Two arguments open it for the
                // selected customer with the review marker, whatever was passed.
                if (arguments != null && arguments.length == 1)
                    CustomerShipSelectFragment.newInstance((Customer) arguments[0]).show(fragmentManager, "Shipping Location");
                if (arguments != null && arguments.length == 2) {
                    CustomerShipSelectFragment.newInstance(getSelectedCustomer(), GO_TO_REVIEW_ORDER).show(fragmentManager, "Shipping Location");
                }
                break;
            case NAVIGATION_ITEM_POSITION_USER_SIGNATURE:

                // Each order is identified by its AlternateID, or by its RecordID as text when it
                // has no AlternateID, the same name printOfflineOrder uses for the signature file.
                ArrayList<String> alternateIds = new ArrayList<>();

                for (Orders order : getCurrentOrderList()) {
                    if (order.getAlternateID() == null)
                        alternateIds.add(order.getRecordID() + "");
                    else
                        alternateIds.add(order.getAlternateID());
                }

                SignatureFragment signatureFragment = SignatureFragment.newInstance("" + arguments[0], alternateIds);
                fragment = signatureFragment;
                tag = "SignatureFragment";
                break;
            case NAVIGATION_ITEM_POSITION_PRICE_FILTER:
                break;
            case NAVIGATION_ITEM_POSITION_DISPLAY_WEB_CONTENT:
                String subject = String.valueOf(arguments[0]);
                String body = String.valueOf(arguments[1]);

                // The third argument is turned into text and parsed, so only "true" in any letter
                // case enables the seller table. The buyer email comes from the first order's ship
                // location.
                boolean shouldDisplaySellerTable = Boolean.parseBoolean(String.valueOf(arguments[2]));
                String buyerEmail = currentOrderList.get(0).getCustomerShip().getEmail();

                WebContentViewer viewer = WebContentViewer.newInstance(subject,
                        body, shouldDisplaySellerTable, buyerEmail);
                viewer.show(fragmentManager, "View Data");


                break;
            case NAVIGATION_ITEM_POSITION_ADD_ITEM:
                String productCode = "";

                // No arguments give an empty product code; (String, Manufacturer) also presets the
                // manufacturer; any other first argument is cast to String.
                if (arguments == null)
                    fragment = AddItemFragment.newInstance(productCode);
                else if (arguments.length == 2 && arguments[0] instanceof String && arguments[1] instanceof Manufacturer)
                    fragment = AddItemFragment.newInstance((String) arguments[0], (Manufacturer) arguments[1]);
                else
                    fragment = AddItemFragment.newInstance((String) arguments[0]);
                tag = "AddItemFragment";
                break;
            case NAVIGATION_ITEM_POSITION_EMAIL_WISH_LIST_DIALOG:
                EmailWishListDialogFragment emailWishListDialog = EmailWishListDialogFragment.newInstance();
                emailWishListDialog.show(fragmentManager, EmailWishListDialogFragment.TAG);
                break;
            case NAVIGATION_ITEM_POSITION_VIEW_CUSTOMER_CONTACT:
                if (arguments != null && arguments[0] instanceof CustomerContact) {
                    ViewCustomerContact.newInstance(arguments[0], true).show(getSupportFragmentManager(), ViewCustomerContact.TAG);
                }
                break;
            case NAVIGATION_ITEM_POSITION_TERMS_SELECT:
                TermsFragment.newInstance((Orders) arguments[0]).show(fragmentManager, "TermsFragment");
                break;
            case NAVIGATION_ITEM_POSITION_NEW_TERMS:
                NewTermsFragment newTermsFragment = null;
                // A Long customer ID creates new terms, and a CustomerTerms object opens those
                // terms for editing.
                if (arguments[0] instanceof Long) {
                    newTermsFragment = NewTermsFragment.newInstance((Long) arguments[0]);
                } else if (arguments[0] instanceof CustomerTerms) {
                    newTermsFragment = NewTermsFragment.newInstance((CustomerTerms) arguments[0]);
                }

                newTermsFragment.show(fragmentManager, NewTermsFragment.TAG);
                break;
            case NAVIGATION_ITEM_POSITION_DEFAULTS:
                args.putBoolean("DefaultOnly", true);
                ActivityUtil.showScreen(this, SettingsActivity.class, args);
                break;
            case NAVIGATION_ITEM_POSITION_CUSTOMER_CONTACT_SELECT:
                if (arguments != null && arguments[0] instanceof Customer) {
                    CustomerContactSelectFragment.newInstance((Customer) arguments[0]).show(getSupportFragmentManager(), CustomerContactSelectFragment.TAG);
                }
                break;
            case NAVIGATION_ITEM_POSITION_VIEW_SPECIAL_OFFERS:
                ViewSpecialOffersFragment.newInstance(arguments[0]).show(fragmentManager, "Current Specials");
                break;
            case NAVIGATION_ITEM_POSITION_CUSTOMER_DASHBOARD:
                // ReportActivity receives the dashboard section and the customer; without an
                // argument nothing opens.
                if (arguments != null && arguments.length > 0) {
                    args.putSerializable("argNavigateTo", NAVIGATION_ITEM_POSITION_CUSTOMER_DASHBOARD);
                    args.putSerializable("argCurrentCustomer", (Serializable) arguments[0]); // Add customer to report
                    ActivityUtil.showScreen(this, ReportActivity.class, args);
                }
                break;
            case NAVIGATION_ITEM_POSITION_NEW_ORDER_FROM_SCRATCH:
                // This activity restarts itself with the from-scratch flag, and the new instance
                // discards the saved order JSON.
                args.putBoolean(ARG_NEW_ORDER_FROM_SCRATCH, true);
                ActivityUtil.showScreen(this, OrdersActivity.class, args);
                break;
            case NAVIGATION_ITEM_POSITION_TERMS_WEB_BROWSER:
                // The argument count picks the browser's factory. A second argument equal to 2
                // also passes the third.
                if (arguments.length > 1) {
                    if ((int) arguments[1] == 2) {
                        TermsWebBrowser.newInstance("Google.com", arguments[0], arguments[1], arguments[2])
                                .show(fragmentManager, "Select Qty");
                    } else {
                        TermsWebBrowser.newInstance("Google.com", arguments[0], arguments[1])
                                .show(fragmentManager, "Select Qty");
                    }

                } else {
                    TermsWebBrowser.newInstance("Google.com", arguments[0])
                            .show(fragmentManager, "Select Qty");
                }

                break;
            case NAVIGATION_ITEM_POSITION_PULL_MAIN_OFFICE_CUSTOMER:
                fragment = CustomerSelectMainOfficeFragment.newInstance(getCurrentUser());
                tag = "CustomerSelectMainOfficeFragment";
                addToBackStack = true;
                break;
            case NAVIGATION_ITEM_POSITION_TOTAL_ONLY_DETAILS:
                TotalOnlyFragment.newInstance().show(fragmentManager, "TotalOnlyFragment");
                break;
        }

        // Recorded before the fragment check, so dialog and activity cases also overwrite the
        // number that onSaveInstanceState will save.
        currentSectionNumber = sectionNumber;
        if (fragment == null) {
            return;
        }

        // When a fragment with the same tag is already current, it is resumed in place and the
        // newly built fragment is discarded.
        if (isCurrentFragment(tag)) {
            currentFragment.onResume();
        } else {
            moveToCurrentFragment(tag, addToBackStack, fragment);
        }
    }

    /**
     * Calls the varargs form with a null array, which the argument checks in navigateTo treat as
     * having no arguments.
     */
    public void navigateTo(int sectionNumber) {
        navigateTo(sectionNumber, null);
    }

    public void onCustomerContactSelect(CustomerContact customerContact) {
        ((ReviewOrdersFragment) currentFragment).setBuyer(customerContact);
    }

    /**
     * A failure shows the failure message, with an alert sound. Success on the order list asks
     * whether to go home. Success elsewhere opens the submit dialog again.
     */
    public void onOrdersSubmitted(String result) {

        // Only the push's no-error result counts as success; "-11", "-1" and the messages fail.
        if (!OrderSubmitProcess.ORDER_SUBMITTED_NO_ERRORS.equals(result)) {
            new AlertDialog.Builder(this)
                    .setTitle(ORDER_FAILED_TITLE)
                    .setMessage(getOrderFailedMessage(result))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .show();
            // Each alert sound is posted so it plays after the dialog is shown; playback errors
            // are printed and otherwise ignored.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        MusicManager.getInstance().play(OrdersActivity.this, R.raw.item_not_found);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            if (isCurrentFragment("ViewOrdersFragment")) {
                new AlertDialog.Builder(this)
                        .setTitle(ORDER_SUBMITTED_TITLE)
                        .setMessage(ORDER_SUBMITTED_MESSAGE)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                navigateTo(NAVIGATION_ITEM_POSITION_HOME_SCREEN);
                            }
                        })
                        .show();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MusicManager.getInstance().play(OrdersActivity.this, R.raw.item_not_found);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                navigateTo(NAVIGATION_ITEM_POSITION_ORDER_SUBMIT_DIALOG);
            }
        }
    }

    /**
     * The street address and the city/state/ZIP string are joined with a comma, URL-encoded into a
     * maps search URL, and opened with ACTION_VIEW by whichever app handles it.
     */
    public void pinOnMaps(ICustomer customer) {

        String urlAddress = customer.getAddressString() + "," + customer.getCSZString();

        Intent directionsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?q=" + Uri.encode(urlAddress)));
        startActivity(directionsIntent);
    }

    /**
     * An order without an AlternateID gets a warning that it was never pushed. Yes deletes it with
     * its lines, and No does nothing.
     */
    public void promptDeleteOrder(final Orders orders) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (orders != null) {
            builder.setTitle(DELETE_ORDER_TITLE);
            if (orders.getAlternateID() == null)
                builder.setMessage("Are you sure you want to delete this order? This order has not been pushed to the main office.");
            else
                builder.setMessage("Are you sure you want to delete this order?");
        }

        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteOrder(orders, false);
            }
        });

        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.show();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    MusicManager.getInstance().play(OrdersActivity.this, R.raw.item_not_found);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The wording is singular only when ordersCount is 1; Yes calls submitOrder with the list.
     */
    public void promptFinalize(final ArrayList<Orders> orders, int ordersCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (ordersCount == 1) {
            builder.setTitle("Push Order?");
            builder.setMessage("Do you want to push your order?");
        } else {
            builder.setTitle("Push Orders?");
            builder.setMessage("Do you want to push your orders?");
        }
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                submitOrder(orders);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setIcon(R.drawable.ic_dialog_alert);
        builder.show();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    MusicManager.getInstance().play(OrdersActivity.this, R.raw.item_not_found);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Orders are always saved locally first, and the save result is only logged. With a network,
     * any order that has an AlternateID makes the batch a re-push that needs confirmation. Without
     * a network, the orders stay saved but are not pushed.
     */
    public void submitOrder(final ArrayList<Orders> orders) {
        boolean saveResult = saveOrdersToDevice(orders);
        Log.i("SubmitOrder", "Orders Saved To Device Result = " + saveResult);

        if (NetworkUtil.isNetworkAvailable(this)) {
            boolean hasRepush = false;
            for (Orders order : orders) {
                if (!StringUtil.isEmptyString(order.getAlternateID())) {
                    hasRepush = true;
                    break;
                }
            }

            if (hasRepush) {
                new AlertDialog.Builder(this)
                        .setMessage(RESUBMIT_ORDER_MESSAGE)
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The push runs on the thread-pool executor, so it does not wait
                                // behind other AsyncTasks queued on the serial executor.
                                new OrderSubmitProcess(OrdersActivity.this, currentUser.getSalespersonName())
                                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orders);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            MusicManager.getInstance().play(OrdersActivity.this, R.raw.item_not_found);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                new OrderSubmitProcess(this, currentUser.getSalespersonName())
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, orders);
            }
        } else {
            ToastUtil.showToast(this, "No internet available. Order is saved but will not be pushed", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Saves every order and its details. The loop counter i tracks the position of order, so
     * orders.get(i) is the same order. Returns false if any order failed or any detail result was
     * negative.
     */
    public boolean saveOrdersToDevice(ArrayList<Orders> orders) {
        SQLiteHandler handler = SQLiteHandler.getInstance(getApplicationContext());
        int i = -1;
        long result;
        boolean saveSuccess = true;
        for (final Orders order : orders) {
            i++;
            try {
                // A failed lookup of the original IDs is caught below and counted as a failed save
                // with result -1.
                findOriginalIDs(order);
                // A positive primary key means the row already exists and is updated; otherwise it
                // is inserted and receives a key.
                if(order.getPrimaryKeyValue() > 0)
                    result = handler.update(order);
                else
                    result = handler.addToITableAndUpdatePrimaryKey(order);
            } catch (Exception ex) {
                RTLogger.e("SaveOrderToDevice", "Error saving the order to the device.", ex);
                ToastUtil.showToast(getApplicationContext(), ORDER_NOT_SAVED, Toast.LENGTH_LONG);
                result = -1;
            }

            if (result < 0) {
                RTLogger.e("SaveOrderToDevice", "Could not get new primary key.");
                ToastUtil.showToast(getApplicationContext(), ORDER_NOT_SAVED, Toast.LENGTH_LONG);
                saveSuccess = false;
            } else {
                long detailResult;
                for (final OrderDetail detail : orders.get(i).getDetails()) {
                    // Each line is pointed at the order's RecordID before its own save. A line
                    // that fails is logged and the others are still saved.
                    detail.setOrderID(orders.get(i).getRecordID());
                    if(detail.getPrimaryKeyValue() > 0)
                        detailResult = handler.update(detail);
                    else
                        detailResult = handler.addToITableAndUpdatePrimaryKey(detail);

                    if (detailResult < 0) {
                        RTLogger.e("SavingDetailsToDevice", "Error saving order details to device: " + detail.getOrderID() + ": " + detail.getOriginalItem().getCatalogNumber());
                        saveSuccess = false;
                    }
                }
            }
        }

        return saveSuccess;
    }

    /**
     * Copies the main-office IDs of the order's manufacturer and customer from their local rows.
     * Any exception goes to saveOrdersToDevice, which then counts the order as not saved.
     */
    private void findOriginalIDs(Orders order) throws Exception {
        Manufacturer mfg = (Manufacturer) AbstractTable.findByID(order.getManufacturerID(), "Manufacturer", this);
        order.setOriginalManufacturerID(mfg.getOriginalID());

        Customer customer = (Customer) AbstractTable.findByID(order.getCustomerID(), "Customer", this);
        order.setOriginalCustomerID(customer.getOriginalID());
    }

    /**
     * Prints directly; no prompt is shown.
     */
    public void promptPrintOfflineOrder() {
        printOfflineOrder();
    }


    public void refreshCatalogFavorites(){
        if(currentFragment instanceof CatalogSelectFragment){
            ((CatalogSelectFragment)currentFragment).refreshFavoritesInOrder();
        }
    }

    /**
     * Both refresh helpers cast currentFragment, so they must only be called while the matching
     * screen is current.
     */
    public void refreshReviewOrderTotal() {
        ((ReviewOrdersFragment) currentFragment).refreshTotal(getCurrentOrder());
    }

    public void refreshTotal() {
        ((NewOrderFragment) currentFragment).refreshItems();
    }

    // Dismisses the dialog fragment with the given tag
    public void removeDialogFragmentFromCurrentStack(String name) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment prev = fm.findFragmentByTag(name);

        // A fragment with this tag that is not a dialog is left in place.
        if (prev != null && prev instanceof DialogFragment) {
            ((DialogFragment) prev).dismiss();
        }

    }

    /**
     * Shortcut for the lookup across all manufacturers.
     */
    public RT_PRODUCT_CODE_ERROR selectItemFromProductCode(String productCode) {
        return selectItemFromProductCode(productCode, null);
    }

    /**
     * Matches the code case-insensitively against three code columns, optionally within one
     * manufacturer. Zero or several matches return an error. Otherwise, depending on three
     * preferences, the item raises an existing line, is added with a tier or minimum quantity, or
     * opens the quantity picker. ITEM_ADDED is also returned when only the picker was opened.
     */
    public RT_PRODUCT_CODE_ERROR selectItemFromProductCode(String productCode, Manufacturer currentMfg) {
        if (productCode == null) {return RT_PRODUCT_CODE_ERROR.NULL_PRODUCT_CODE;
        }

        SQLiteHandler handler = SQLiteHandler.getInstance(this);
        Cursor cursor;
        ArrayList<String> args = new ArrayList<>();

        String selection;
        String selectionPt1 = "(lower(ProductCode)=? OR lower(ProductCodeAlternate1)=? OR lower(ProductCodeAlternate2)=?)";
        String selectionMfg = "";

        // The lowercased code is bound three times, once per code column; example: "AB12" binds
        // "ab12" three times, plus the manufacturer ID when one is given.
        if (currentMfg == null) {
            args.add(productCode.toLowerCase());
            args.add(productCode.toLowerCase());
            args.add(productCode.toLowerCase());
        } else {
            selectionMfg = " AND ManufacturerID=?";
            args.add(productCode.toLowerCase());
            args.add(productCode.toLowerCase());
            args.add(productCode.toLowerCase());
            args.add(currentMfg.getRecordID() + "");
        }

        selection = selectionPt1 + selectionMfg;

        String[] whereVailds = args.toArray(new String[args.size()]);

        cursor = handler.query("Catalog", null, selection, whereVailds, null, null, null, null);

        if (cursor.getCount() > 1) {
            handler.closeCursor(cursor);
            return RT_PRODUCT_CODE_ERROR.MULTIPLE_ITEMS_FOUND;
        } else if (cursor.getCount() < 1) {
            handler.closeCursor(cursor);

            if (currentMfg == null)
                return RT_PRODUCT_CODE_ERROR.NO_ITEMS_FOUND;
            else
                return RT_PRODUCT_CODE_ERROR.NO_ITEMS_FOUND_FOR_MANUFACTURER;
        }

        // All three preferences default to false, which sends every found item to the quantity
        // picker.
        boolean autoSelectPriceStructure = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.preference_auto_select_price_structure), false);
        boolean autoAddMinimum = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.preference_auto_add_minimum_key), false);
        boolean autoIncrementItemByScan = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.preference_auto_increment_by_scan), false);

        cursor.moveToFirst();
        Catalog selectedItem = new Catalog();
        selectedItem = (Catalog) selectedItem.getSingleFromCursor(cursor, selectedItem);

        Log.i("addItemForProductCode", selectedItem.getCatalogNumber() + " - " + selectedItem.getProductCode());

        // On a new order an item that is already a line is not added twice. With auto-add and
        // auto-increment on and no variants, its quantity is raised; otherwise the user is asked
        // whether to edit it.
        if (isNewOrder()) {
            List<OrderDetail> details = getNewOrder().getDetails();
            for (final OrderDetail newOrderDetail : details) {
                if (newOrderDetail.getOriginalItem().getRecordID() == selectedItem.getRecordID()) {

                    if (autoAddMinimum && autoIncrementItemByScan && newOrderDetail.getOriginalItem().getScsList().size() == 0) {
                        increaseQty(newOrderDetail);
                        Toast qtyIncreasedToast = Toast.makeText(this, selectedItem.getCatalogNumber() + " QTY increased", Toast.LENGTH_SHORT);
                        qtyIncreasedToast.setGravity(Gravity.CENTER, 0, 0);
                        qtyIncreasedToast.show();
                        handler.closeCursor(cursor);
                        return RT_PRODUCT_CODE_ERROR.ITEM_ADDED;
                    } else {
                        showItemInOrderPrompt(newOrderDetail);
                        handler.closeCursor(cursor);
                        return RT_PRODUCT_CODE_ERROR.ITEM_IN_ORDER;
                    }
                }
            }
        }

        handler.closeCursor(cursor);

        // One price-structure row is read from the cursor; its price becomes the unit price and
        // its low range becomes the quantity added.
        if (autoSelectPriceStructure) {
            selection = CatalogPriceStructure.COL_CATALOG_ID + "=?";
            cursor = handler.query("CatalogPriceStructure", null, selection, new String[]{selectedItem.getRecordID() + ""});
            if (cursor.getCount() > 0) {
                CatalogPriceStructure priceStructure = new CatalogPriceStructure();
                priceStructure = (CatalogPriceStructure) priceStructure.getSingleFromCursor(cursor, priceStructure);
                selectedItem.setUnitPrice(priceStructure.getPrice());
                onQtyPickerInteraction(selectedItem, priceStructure.getLowRange(), 0, getCurrentOrder(), false);
                handler.closeCursor(cursor);

                Toast addToast = Toast.makeText(this, selectedItem.getCatalogNumber() + " Added", Toast.LENGTH_LONG);
                addToast.setGravity(Gravity.CENTER, 0, 0);
                addToast.show();

                return RT_PRODUCT_CODE_ERROR.ITEM_ADDED;
            }

            handler.closeCursor(cursor);
        }

        if (autoAddMinimum) {
            //Increase the already existing quantity of an item.

            if (selectedItem.getScsList(this).size() > 0) {
                // Items with size/color/style variants always need the picker, because quantities
                // are entered per variant.
                navigateTo(NAVIGATION_ITEM_POSITION_QTY_PICKER, selectedItem);
            } else {
                // During review with auto-increment on, an existing line for the item is raised.
                // Otherwise the item is added at its minimum quantity.
                if (!isNewOrder() && autoIncrementItemByScan) {
                    for (final OrderDetail loadedOrderDetail : (ArrayList<OrderDetail>) getCurrentOrder().getDetails()) {
                        if (loadedOrderDetail.getOriginalItem().getRecordID() == selectedItem.getRecordID()) {
                            increaseQty(loadedOrderDetail);
                            Toast qtyIncreasedToast = Toast.makeText(this, selectedItem.getCatalogNumber() + " QTY increased", Toast.LENGTH_SHORT);
                            qtyIncreasedToast.setGravity(Gravity.CENTER, 0, 0);
                            qtyIncreasedToast.show();
                            return RT_PRODUCT_CODE_ERROR.ITEM_ADDED;
                        }
                    }
                    onQtyPickerInteraction(selectedItem, selectedItem.getMinimum(), 0, getCurrentOrder(), false);
                } else
                    onQtyPickerInteraction(selectedItem, selectedItem.getMinimum(), 0, getCurrentOrder(), false);

                Toast addToast = Toast.makeText(this, selectedItem.getCatalogNumber() + " Added", Toast.LENGTH_LONG);
                addToast.setGravity(Gravity.CENTER, 0, 0);
                addToast.show();
            }
        } else {
            navigateTo(NAVIGATION_ITEM_POSITION_QTY_PICKER, selectedItem);
        }

        return RT_PRODUCT_CODE_ERROR.ITEM_ADDED;
    }

    public void setActionBarTitle(String customerName) {
        getSupportActionBar().setTitle(customerName);
    }

    /**
     * Example: two lines of that manufacturer with quantities 6 and 12 give a quantity total of 18
     * and a line count of 2.
     */
    public void setMinMetStructItemCount(MinMetStruct struct, Manufacturer manufacturer) {
        long qty = 0;
        long count = 0;
        for (OrderDetail detail : getNewOrder().getDetails(this)) {
            if (detail.getOriginalItem().getManufacturerID() == manufacturer.getRecordID()) {
                qty += detail.getQty();
                count++;
            }
        }

        struct.setNumItems(qty).setCountItems(count);
    }

    /**
     * Stores the bounds used by the next filter dialog and applies them at once when the catalog
     * is open.
     */
    public void setPriceFilter(int minimumPrice, int maximumPrice) {
        this.minimumPrice = minimumPrice;
        this.maximumPrice = maximumPrice;
        System.out.println("Minimum and maximum is set");
        System.out.println("Minimum value is " + minimumPrice + " Maximum value is " + maximumPrice);

        if (isCurrentFragment("CatalogSelectFragment")) {
            ((CatalogSelectFragment) currentFragment).refreshPriceFilter(minimumPrice, maximumPrice);
        }
    }

    /**
     * The current order's customer is reselected, which also updates the order or orders, before
     * the contact view opens.
     */
    public void showNewContactFragment(CustomerContact returnItem) {
        setSelectedCustomer(getCurrentOrder().getCustomer());
        navigateTo(NAVIGATION_ITEM_POSITION_VIEW_CUSTOMER_CONTACT, returnItem, true);
    }

    /**
     * Several matching items show no dialog at all. OK clears the search on the new-order screen
     * and refocuses the given view. Add Item opens the add-item screen with the code taken from
     * the current screen.
     */
    public void showNoItemFoundPrompt(final View v, RT_PRODUCT_CODE_ERROR error) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.order_no_item_from_barcode_title));

        String message = getString(R.string.order_no_item_from_barcode_message);
        switch (error) {
            case NO_ITEMS_FOUND:
                break;
            case NO_ITEMS_FOUND_FOR_MANUFACTURER:
                message = getString(R.string.order_no_item_from_barcode_for_mfg_message);
                break;
            case MULTIPLE_ITEMS_FOUND:
                return;
            default:
                break;
        }

        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isCurrentFragment("NewOrderFragment")) {
                    ((NewOrderFragment) currentFragment).resetSearchText();
                }

                v.requestFocus();
            }
        });
        builder.setNegativeButton("Add Item", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String productCode = "";

                if (isCurrentFragment("NewOrderFragment")) {
                    productCode = ((NewOrderFragment) currentFragment).getProductCode();
                } else if (isCurrentFragment("CatalogSelectFragment")) {
                    productCode = ((CatalogSelectFragment) currentFragment).getProductCode();
                }

                navigateTo(NAVIGATION_ITEM_POSITION_ADD_ITEM, productCode);
            }
        });
        builder.show();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    MusicManager.getInstance().play(OrdersActivity.this, R.raw.item_not_found);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Uses the platform fragment manager, not the support one, and preloads the current bounds.
     */
    public void showPriceFilterDialog() {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        PriceSearchFilterDialogue price = new PriceSearchFilterDialogue();

        price.setMinMax(minimumPrice, maximumPrice);
        price.show(trans, null);

    }

    public void updateSubmitProgress(int progress) {
        if (currentFragment instanceof IOrderSubmit) {
            ((IOrderSubmit) currentFragment).updateSubmitProgress(progress);
        }
    }

    /**
     * A valid order needs at least one line, a non-empty PO and positive customer, ship-location
     * and manufacturer IDs.
     */
    public boolean validOrderToSubmit(Orders order){
        boolean hasError = false;

        if (order == null || order.getDetails() == null || order.getDetails().size() <= 0){
            hasError = true;
        } else if (StringUtil.isEmptyString(order.getPo()) || order.getCustomerID() <= 0
                || order.getCustomerShipID() <= 0 || order.getManufacturerID() <= 0) {
            hasError = true;
        }

        return !hasError;
    }

    /**
     * Totals the new order's lines per manufacturer. Grouping uses Manufacturer as a HashMap key,
     * so it depends on that class's equals and hashCode. A line whose manufacturer cannot be read
     * is logged and left out of the totals.
     */
    private void checkMinimumMetForNewOrder() {
        HashMap<Manufacturer, Double> unmetMap = new HashMap<>();
        for (OrderDetail detail : getNewOrder().getDetails()) {
            try {
                Manufacturer manufacturer = (Manufacturer) AbstractTable.findByID(detail.getOriginalItem().getManufacturerID(), "Manufacturer", this);
                if (unmetMap.containsKey(manufacturer)) {
                    unmetMap.put(manufacturer, unmetMap.get(manufacturer) + detail.getItemTotal());
                } else {
                    unmetMap.put(manufacturer, detail.getItemTotal());
                }
                detail.getQty();
            } catch (Exception ex) {
                RTLogger.e("OrdersActivity", "Error getting minimum for manufacturer", ex);
            }
        }

        ArrayList<MinMetStruct> unmetStructs = new ArrayList<>();
        for (Manufacturer key : unmetMap.keySet()) {
            double orderMin = key.getMinOrderAmt();
            ArrayList<ITable> customerNumbers = SQLiteHandler.getInstance(this).getAllInTable("CustomerNumber",
                    new String[]{"CustomerID", "ManufacturerID"},
                    new String[]{getSelectedCustomer().getRecordID() + "", key.getRecordID() + ""}, new CustomerNumber());

            // A customer specific minimum replaces the manufacturer minimum
            if (customerNumbers.size() > 0) {
                // Example: a manufacturer minimum of 250 with lines totalling 180 is unmet, but a
                // customer-specific minimum of 150 for that pair makes it met.
                orderMin = ((CustomerNumber) customerNumbers.get(0)).getMinOrderAmt();
            }

            if (orderMin > unmetMap.get(key)) {
                MinMetStruct newStruct = new MinMetStruct().setManufacturer(key).setMinimum(orderMin).setCurrentTotal(unmetMap.get(key));
                setMinMetStructItemCount(newStruct, key);
                unmetStructs.add(newStruct);
            }
        }

        // Any unmet manufacturer shows the minimum dialog; otherwise the review opens on the new
        // order.
        if (unmetStructs.size() > 0)
            navigateTo(NAVIGATION_ITEM_POSITION_MIN_MET, unmetStructs, true);
        else {
            navigateTo(NAVIGATION_ITEM_POSITION_REVIEW_ORDERS, getNewOrder(), true);
        }
    }

    /**
     * Rounds up to the next multiple of the increment only when the force-increments preference is
     * on. Example: increment 6 turns 14 into 18, since 14 % 6 is 2 and 4 is added, and leaves 12
     * and 0 unchanged.
     */
    private long checkQtyIncrement(Catalog catalogItem, long qty) {
        boolean isCheckQtyIncrement = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.preference_force_qty_increments), false);

        if (catalogItem.getQtyIncrement() <= 0) {
            return qty;
        }

        if (isCheckQtyIncrement) {
            long left = qty % catalogItem.getQtyIncrement();
            if (left != 0) {
                qty += catalogItem.getQtyIncrement() - left;
            }
        }

        return qty;
    }

    /**
     * Looks up the item's row for the current order's customer and the item's manufacturer.
     * Returns the first row with a non-zero key, or null when none is found or the lookup fails.
     */
    private WishList checkWishListTable(Catalog item) {
        WishList existingWishListItem = null;
        try {
            SQLiteHandler handler = SQLiteHandler.getInstance(this);
            String[] columns = {"CatalogID", "CustomerID", "ManufacturerID"};
            String[] vals = {item.getRecordID() + "", getCurrentOrder().getCustomerID() + "", item.getManufacturerID() + ""};
            ArrayList<? extends ITable> wishList = handler.getAllInTable(WishList.class.getCanonicalName(), columns, vals);

            if (wishList.size() >= 1 && wishList.get(0).getPrimaryKeyValue() != 0) {
                existingWishListItem = (WishList) wishList.get(0);
            }
        } catch (Exception exc) {
            RTLogger.e(getClass().getName(), "Error retrieving from wishlist", exc);
        }

        return existingWishListItem;
    }

    /**
     * Each tracked fragment still referenced is removed in its own immediate transaction. The
     * tracking list itself is left unchanged.
     */
    private void cleanUpFragments() {
        for (WeakReference<Fragment> weakRef : getFragmentList()) {
            if (weakRef.get() == null)
                continue;

            android.support.v4.app.FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.remove(weakRef.get());
            trans.commitNow();
        }
    }

    /**
     * Off the order screens this falls back to onBackPressed. An untouched new order, with no
     * lines and no customer, leaves without asking. Otherwise OK saves through the order fragment,
     * drops its tracking entry, navigates and finishes this activity.
     */
    private void confirmNavigationAwayFromOrder(final int sectionNumberToNavigateTo) {
        if (!(isCurrentFragment("NewOrderFragment") || isCurrentFragment("ReviewOrdersFragment"))) {
            onBackPressed();
            return;
        }
        if (isNewOrder() && getNewOrder().getDetails().size() <= 0 && getNewOrder().getCustomerID() <= 0) {
            navigateTo(sectionNumberToNavigateTo);
            return;
        }

        String message = isCurrentFragment("NewOrderFragment") ?
                STR_GO_BACK_MESSAGE_NEW_ORDER :
                STR_GO_BACK_MESSAGE_REVIEW_ORDER;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_dialog_alert)
                .setTitle(STR_GO_BACK_TITLE)
                .setMessage(message)
                .setCancelable(true);


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((IOrderFragment) currentFragment).saveOrder();
                // Removing the entry matters when the current screen is the review, because
                // isNewOrder would otherwise still find it.
                for (WeakReference<Fragment> ref : getFragmentList()) {
                    if (ref.get() == currentFragment) {
                        getFragmentList().remove(ref);
                        break;
                    }
                }
                navigateTo(sectionNumberToNavigateTo);
                finish();
            }
        });

        builder.setNeutralButton("Cancel", null).show();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    MusicManager.getInstance().play(OrdersActivity.this, R.raw.item_not_found);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The OK and No click handlers do nothing; only the long-press listener added after show
     * starts a new order.
     */
    private void confirmResetNewOrder() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        alert.setTitle(RESET_ORDER_TITLE);
        alert.setMessage(RESET_ORDER_MESSAGE);

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        // A new order is only started on a long press of the OK button
        Button okButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The button exists only after show, which is why the listener is attached here. Returning
        // false leaves the long-press unconsumed.
        okButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                navigateTo(NAVIGATION_ITEM_POSITION_NEW_ORDER_FROM_SCRATCH);
                return false;
            }
        });

        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    MusicManager.getInstance().play(OrdersActivity.this, R.raw.item_not_found);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void emailOrder(final Orders orders) {
        // The order picked in the list becomes the current order list, which the mail reads.
        loadOrderFromViewOrders(orders);
        // Under the default sender setting, the order-writer address is the sender and the
        // main-office address is copied. Any other setting swaps the two.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String mainEmail = "";
        String subEmail = "";
        final EditText inputEmail = new EditText(this);

        if (sharedPref.getString(getString(R.string.preference_senders_email_key), "Order Writer Email").equals("Order Writer Email")) {
            mainEmail = sharedPref.getString(getString(R.string.preference_order_writer_email_key), "");
            subEmail = sharedPref.getString(getString(R.string.preference_mo_global_email_key), "");
        } else {
            mainEmail = sharedPref.getString(getString(R.string.preference_mo_global_email_key), "");
            subEmail = sharedPref.getString(getString(R.string.preference_order_writer_email_key), "");
        }

        final String ccEmail = subEmail;
        final String primaryEmail = mainEmail;
        // The recipient is the email of the first order's ship location.
        final String customerEmail = ((Orders) getCurrentOrderList().get(0)).getCustomerShip().getEmail();

        // With no primary address, the user may type one; it is stored as the order writer email.
        // An empty entry falls back to a fixed sender address.
        if (StringUtil.isEmptyString(primaryEmail)) {
            // The address typed here is stored as the order-writer email for later sends. An empty
            // entry falls back to a fixed address.
            new AlertDialog.Builder(this)
                    .setTitle("Email Address")
                    .setView(inputEmail)
                    .setMessage("We're sorry, there is no email address on file for the salesperson. Please add this users email address or press OK to use 'orders@company.example'. Note: You won't be getting any replies if you use 'orders@company.example'.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String senderEmail = inputEmail.getText().toString();
                            if (StringUtil.isEmptyString(senderEmail)) {
                                senderEmail = "orders@company.example";
                            } else {
                                ActivityUtil.savePreference(OrdersActivity.this, getString(R.string.preference_order_writer_email_key), senderEmail);
                            }
                            // EmailTask gets currentFragment cast to ViewOrdersFragment, so this
                            // path expects to be started from the order list's context menu.
                            EmailTask emailTask = new EmailTask(OrdersActivity.this, getCurrentOrderList(), (ViewOrdersFragment) currentFragment, false, senderEmail, customerEmail, ccEmail, getSubjectString());
                            emailTask.execute();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (StringUtil.isEmptyString(customerEmail))
        {
            // Without a customer email, nothing is sent; the dialog only explains where to add
            // one.
            new AlertDialog.Builder(this)
                    .setTitle("Email Address")
                    .setMessage("We're sorry, there is no email address on file. Go to Customer Edit Window and add a valid email address for the Shipping Location. Then retry sending orders again. ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        } else {
            EmailTask emailTask = new EmailTask(OrdersActivity.this, getCurrentOrderList(), (ViewOrdersFragment) currentFragment, false, primaryEmail, customerEmail, ccEmail, getSubjectString());
            emailTask.execute();
        }
    }

    /**
     * Any result other than CUSTOMER_NOT_ADDED, null included, gets the general failure text.
     */
    private String getOrderFailedMessage(String result) {
        // CUSTOMER_NOT_ADDED means the customer could not be created in the main office.
        if (Objects.equals(result, OrderSubmitProcess.CUSTOMER_NOT_ADDED))
            return "The customer could not be added in the main office";
        else
            return "Your order could not be transmitted to the main office at this time.";
    }

    /**
     * On KitKat or older, OrderDeserializer is tried first and its errors are logged. Otherwise
     * Gson with an interface adapter for Orders is used, falling back to OrderDeserializer on a
     * Gson parse error. A JSONException from that fallback reaches onCreate, which catches it.
     */
    private Orders getOrderFromJson(String oldOrderJson) throws JSONException {
        Orders order = null;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            try {
                return OrderDeserializer.parseJson(oldOrderJson);
            }
            catch(Exception ex){
                RTLogger.e("OrdersActivity", "Error parsing json on <=KitKat versions",ex);
            }
        }

        try {
            Gson gson = new GsonBuilder()
                    .registerTypeHierarchyAdapter(Orders.class,
                            new InterfaceAdapter<Orders>())
                    .create();

            order = gson.fromJson(oldOrderJson, Orders.class);
        } catch (JsonParseException ex) {
            RTLogger.e("OrdersActivity", "Gson deserialization failed. Trying custom deserializing", ex);
            order = OrderDeserializer.parseJson(oldOrderJson);
        }

        return order;

    }

    private void handleCustomerSelectNavigation() {
        handleCustomerSelectNavigation(false);
    }

    /**
     * A reorder, meaning an order that already has lines, skips the total-only preference and
     * opens the line-item form. Otherwise, when total-only is enabled, the user picks between the
     * line-item form and the total-only details.
     */
    private void handleCustomerSelectNavigation(boolean isReorder){
        boolean totalOnly = false;
        if(!isReorder)
            totalOnly = PreferenceManager
                .getDefaultSharedPreferences(this)
                .getBoolean(getString(R.string.preference_is_enable_total_only_key), false);

        if(totalOnly){
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.prompt_order_type_title))
                    .setMessage(getString(R.string.prompt_order_type_message))
                    .setPositiveButton("Line Item/Quote", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigateTo(NAVIGATION_ITEM_POSITION_NEW_ORDER, getNewOrder());
                        }
                    })
                    .setNegativeButton("Total Only", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigateTo(NAVIGATION_ITEM_POSITION_TOTAL_ONLY_DETAILS, getNewOrder());
                        }
                    })
                    .show();
        }
        else{
            navigateTo(NAVIGATION_ITEM_POSITION_NEW_ORDER, getNewOrder());
        }
    }

    /**
     * The dialog is found by the tag navigateTo shows it with.
     */
    private void hideItemSummary() {
        Fragment itemSummary = getSupportFragmentManager().findFragmentByTag("View Item Summary");
        if (itemSummary != null && itemSummary instanceof ViewItemSummaryFragment) {
            ((ViewItemSummaryFragment) itemSummary).dismiss();
        }
    }

    /**
     * Images get a 100 MB disk cache with MD5-derived file names, lower-priority loading threads,
     * and LIFO order so the most recent requests load first.
     */
    private void initImageLoader() {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);
    }

    private boolean isItemSummaryVisible() {
        return (getSupportFragmentManager().findFragmentByTag("View Item Summary") != null);
    }

    /**
     * In one transaction, the current fragment and every dialog fragment are removed and the new
     * fragment is added with the tag that isCurrentFragment and onBackPressed rely on.
     * currentFragment changes before the commit, which runs asynchronously.
     */
    private void moveToCurrentFragment(String tag, boolean addToBackStack, Fragment fragmentViewToShow) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            transaction.remove(currentFragment);
        }

        if (fragmentManager.getFragments() != null) {
            for (android.support.v4.app.Fragment frag : fragmentManager.getFragments()) {
                if (frag instanceof DialogFragment) {
                    transaction.remove(frag);
                }
            }
        }

        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        currentFragment = fragmentViewToShow;
        transaction.add(R.id.activity_orders_container, currentFragment, tag);
        transaction.commit();
        transaction.show(currentFragment);
    }

    private void parseScanResult(String result) {
        // The scan text is split on "^". Fewer than 11 fields, or any screen other than customer
        // selection, means the scan is ignored.
        String[] fields = result.split("\\^");
        String phone;
        String licenseID;
        if (fields.length < 11) {
            return;
        }

        if (isCurrentFragment("CustomerSelectFragment")) {
            // Field 10 keeps only its digits, so "(12) 345-67" becomes "1234567". The phone fills
            // the filter box when it has any digits, and field 4 is used otherwise; both values
            // and the raw text go to the QR filter.
            phone = fields[10].replaceAll("[^0-9]", "");
            licenseID = fields[4];
        } else {
            return;
        }

        EditText eT = (EditText) ((CustomerSelectFragment) currentFragment).getTxtFilterText();

        if(!StringUtil.isEmptyString(phone)){
            eT.setText(phone);
        }else{
            eT.setText(licenseID);
        }

        ((CustomerSelectFragment) currentFragment).filterCustomersForQR(licenseID, phone, result);
    }

    /**
     * Yes removes the line only on an order screen. A new order is then re-saved as preference
     * JSON, and a reviewed order list is written to the database.
     */
    private void promptRemoveItem(final int selectedItem) {
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.ic_dialog_alert)
                .setTitle(STR_REMOVE_ITEM_TITLE)
                .setMessage(STR_REMOVE_ITEM)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isCurrentFragment("NewOrderFragment") || isCurrentFragment("ReviewOrdersFragment")) {
                            removeItemFromOrder(selectedItem);

                            if (isNewOrder()) {
                                ActivityUtil.savePreference(OrdersActivity.this, OrdersActivity.LAST_EDITED_NEW_ORDER,
                                        getJsonFromOrder(getNewOrder()));
                            } else {
                                saveOrdersToDevice(getCurrentOrderList());
                            }
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    MusicManager.getInstance().play(OrdersActivity.this, R.raw.item_not_found);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Copies the order's column values into a deleted-orders row, and each line's into a
     * deleted-detail row, with the time, the user and the sync IP. Only String, Double and Long
     * values are copied, plus Integer for lines. Errors are logged with the order JSON, and
     * deleteOrder continues anyway.
     */
    private void saveDeletedOrder(Orders order) {
        DeletedOrders deleted = new DeletedOrders();

        try {
            ContentValues values = new ContentValues();
            order.setValues(values, order);
            for (String key : values.keySet()) {
                if (values.get(key) instanceof String) {
                    deleted.setProperty(key, (String) values.get(key));
                } else if (values.get(key) instanceof Double) {
                    deleted.setProperty(key, (double) values.get(key));
                } else if (values.get(key) instanceof Long) {
                    deleted.setProperty(key, (long) values.get(key));
                }
            }

            deleted.setDateDeleted(Calendar.getInstance().getTime());
            deleted.setUserDeleted(getCurrentUser().getSalespersonID());
            deleted.setCompanyIP(ActivityUtil.getSyncIP(this));
            SQLiteHandler.getInstance(this).insert(deleted);

            List<OrderDetail> details = order.getDetails(this);
            for (OrderDetail detail : details) {
                DeletedOrderDetail deletedDetail = new DeletedOrderDetail();
                values = new ContentValues();

                detail.setValues(values, detail);
                for (String key : values.keySet()) {
                    if (values.get(key) instanceof String) {
                        deletedDetail.setProperty(key, (String) values.get(key));
                    } else if (values.get(key) instanceof Double) {
                        deletedDetail.setProperty(key, (double) values.get(key));
                    } else if (values.get(key) instanceof Long) {
                        deletedDetail.setProperty(key, (long) values.get(key));
                    } else if (values.get(key) instanceof Integer) {
                        deletedDetail.setProperty(key, (int) values.get(key));
                    }
                }

                deletedDetail.setDateDeleted(Calendar.getInstance().getTime());
                deletedDetail.setUserDeleted(getCurrentUser().getSalespersonID());
                deletedDetail.setCompanyIP(ActivityUtil.getSyncIP(this));
                SQLiteHandler.getInstance(this).insert(deletedDetail);
            }
        } catch (Exception ex) {
            RTLogger.e(getClass(), "Error saving order prior to delete", ex);
            RTLogger.e(getClass(), "Order Info = " + getJsonFromOrder(order));
        }
    }

    /**
     * Only the no-items and no-customer messages show a toast; a missing ship location is handled
     * by opening ship selection instead.
     */
    private void showError(String currentError) {
        if (currentError.equalsIgnoreCase(ERROR_NO_ITEMS_ADDED)) {
            ToastUtil.showToast(getApplicationContext(), ERROR_NO_ITEMS_ADDED, Toast.LENGTH_SHORT);
        } else if (currentError.equalsIgnoreCase(ERROR_NO_CUSTOMER_SELECTED)) {
            ToastUtil.showToast(getApplicationContext(), ERROR_NO_CUSTOMER_SELECTED, Toast.LENGTH_SHORT);
        }
    }

    private void showItemInOrderPrompt(final OrderDetail detail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.item_in_order_title));
        builder.setMessage(getString(R.string.item_in_order_message));

        // Open the quantity picker for the item that is already in the order
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order is passed too, but the quantity-picker case uses only the line.
                navigateTo(NAVIGATION_ITEM_POSITION_QTY_PICKER, detail, getNewOrder());
                if (isCurrentFragment("NewOrderFragment")) {
                    ((NewOrderFragment) currentFragment).resetSearchText();
                }
            }
        });
        builder.setNeutralButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (isCurrentFragment("NewOrderFragment")) {
                    ((NewOrderFragment) currentFragment).resetSearchText();
                }
            }
        });
        builder.show();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    MusicManager.getInstance().play(OrdersActivity.this, R.raw.item_not_found);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Not cancelable, so one of the two buttons always runs and clears isAlertDialogVisible. OK
     * keeps the tier price and refreshes the open order screen, and Ignore restores the price
     * passed in. Example: a tier starting at 10 reads "Since quantity is 10+ the price is now"
     * followed by the formatted price.
     */
    private void showPriceStructureUsedPrompt(final double originalPrice, final CatalogPriceStructure priceStructure, final OrderDetail detail) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.price_structure_used_title));
        builder.setMessage("Since quantity is " + priceStructure.getLowRange() + "+ the price is now " + StringUtil.formatCurrency(priceStructure.getPrice()) + " for each item.");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                detail.getOriginalItem().setUnitPrice(priceStructure.getPrice());
                if (isCurrentFragment("NewOrderFragment")) {
                    ((NewOrderFragment) currentFragment).refreshItems();
                }
                if (isCurrentFragment("ReviewOrdersFragment")) {
                    ((ReviewOrdersFragment) currentFragment).refreshItems();
                }
                isAlertDialogVisible = false;

                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Ignore", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                detail.getOriginalItem().setUnitPrice(originalPrice);
                isAlertDialogVisible = false;
                dialog.dismiss();
            }
        });
        isAlertDialogVisible = true;
        builder.show();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    MusicManager.getInstance().play(OrdersActivity.this, R.raw.item_not_found);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reuses the first tracked fragment tagged ReviewOrdersFragment, compared ignoring case, by
     * replacing the container's contents with it. It then becomes current and reloads its order
     * list. Returns false when no such fragment is found.
     */
    private boolean showReviewFragmentFromBackStack() {

        ReviewOrdersFragment reviewOrders = null;
        for (WeakReference<Fragment> ref : getFragmentList()) {
            if(ref != null && ref.get().getTag() != null) {
                if (ref.get().getTag().equalsIgnoreCase("ReviewOrdersFragment")) {
                    reviewOrders = (ReviewOrdersFragment) ref.get();
                    break;
                }
            }
        }

        if (reviewOrders == null) {
            return false;
        }

        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.activity_orders_container, reviewOrders, "ReviewOrdersFragment");

        currentFragment = reviewOrders;
        transaction.commit();

        ((ReviewOrdersFragment) currentFragment).loadOrderList();

        return true;
    }

    /**
     * A line matches by record ID when both IDs are positive, and otherwise by catalog number
     * together with the order's manufacturer. Only the first match gets the tier price, quantity
     * and discount, and an open item summary is refreshed.
     */
    private void updateItemInReviewOrder(Orders order, Catalog item, long qty, double discount) {
        for (OrderDetail detail : order.getDetails()) {
            boolean isSameItem = false;
            if (detail.getOriginalItem().getRecordID() > 0 && item.getRecordID() > 0) {
                isSameItem = (detail.getOriginalItem().getRecordID() == item.getRecordID());
            } else {
                isSameItem = detail.getOriginalItem().getCatalogNumber().equals(item.getCatalogNumber()) &&
                        order.getManufacturerID() == item.getManufacturerID();
            }

            if (!isSameItem) {
                continue;
            }

            if (detail.getPriceStructure(this).size() > 0) {


                for (ITable table : detail.getPriceStructure(this)) {
                    CatalogPriceStructure structure = (CatalogPriceStructure) table;
                    if (qty >= structure.getLowRange() && qty <= structure.getHighRange()) {
                        detail.getOriginalItem().setUnitPrice(structure.getPrice());
                    }
                }
            }

            detail.setQty(qty);
            detail.setItemDiscount(discount);
            break;
        }

        ViewItemSummaryFragment summaryFragment = (ViewItemSummaryFragment) getSupportFragmentManager().findFragmentByTag("View Item Summary");
        if (summaryFragment != null) {

            summaryFragment.refreshItems();

        }
    }

    /**
     * Checks run in this order: lines, customer, ship location. The first failure is returned, and
     * an empty string means valid.
     */
    private String validateNewOrder() {
        if (getNewOrder().getDetails().size() <= 0) {
            return ERROR_NO_ITEMS_ADDED;
        } else if (getNewOrder().getCustomer() == null) {
            return ERROR_NO_CUSTOMER_SELECTED;
        } else if (getNewOrder().getCustomerShip() == null) {
            return ERROR_NO_SHIP_CUSTOMER_SELECTED;
        }

        return "";
    }

    public void applyPriceCodeDiscount() {

    }

    /**
     * Each selected line takes the price of its item's first price code whose code equals the
     * chosen one. The line is then written back at its own index in the current order, found
     * through indexOf.
     */
    public void applyPriceCodesToItems(CatalogPriceCode code, HashSet<OrderDetail> selectedList) {
        for (OrderDetail detail : selectedList) {
            for (ITable table : detail.getOriginalItem().getPriceCodeList(this)) {
                CatalogPriceCode itemCode = (CatalogPriceCode) table;
                if (itemCode.getPriceCode().equals(code.getPriceCode())) {
                    detail.getOriginalItem().setUnitPrice(itemCode.getPrice());
                    break;
                }
            }

            getCurrentOrder().getDetails().set(getCurrentOrder().getDetails().indexOf(detail), detail);
        }

        if (isCurrentFragment("ReviewOrdersFragment")) {
            ((ReviewOrdersFragment) currentFragment).refreshItems();
        }
    }

    public void captureQR(){
        // Camera QR scanning is not started on the TC700H
        if (!Build.MODEL.equals(TC_700_H)) {
            // Starts the camera scan for QR formats. The result comes back through
            // onActivityResult to parseScanResult.
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
            integrator.setPrompt("Scan QR Code: " + "**Remember: Scanning may not work due to Camera Focus or Blurriness**");
            integrator.setBeepEnabled(true);
            integrator.setOrientationLocked(false);
            integrator.initiateScan();
        }
    }

    /**
     * The order-writer address defaults to the user's email, or to a fixed address when that is
     * empty. Missing sender or customer addresses only show a warning, and the method returns true
     * either way.
     */
    public boolean checkAndWarnEmail(ArrayList<Orders> orderList) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String ordWriterEmail = StringUtil.isEmptyString(getCurrentUser().getEmail()) ? "orders@company.example" : getCurrentUser().getEmail();
        String mainEmail = sharedPref.getString(getString(R.string.preference_order_writer_email_key), ordWriterEmail);
        String customerEmail = orderList.get(0).getCustomerShip().getEmail();

        if (StringUtil.isEmptyString(mainEmail)) {
            new AlertDialog.Builder(this)
                    .setTitle("Email Address")
                    .setMessage("We're sorry, there is no email address on file for the salesperson. Please add this users email address under Salesperson Maintenance in RepTime. Then retry sending orders again.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else if (StringUtil.isEmptyString(customerEmail)) {
            new AlertDialog.Builder(this)
                    .setTitle("Email Address")
                    .setMessage("We're sorry, there is no email address on file. Go to Customer Edit Window and add a valid email address for the Shipping Location. Then retry sending orders again. ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }

        return true;
    }

    /**
     * Only a new order with at least one line is written to the preference JSON.
     */
    public void checkExistingOrder(){
        if(isNewOrder() && getNewOrder().getDetails().size() > 0)
            ActivityUtil.savePreference(this, OrdersActivity.LAST_EDITED_NEW_ORDER,
                    getJsonFromOrder(getNewOrder()));
    }

    public void clearCursorItem() {
        selectedCatalogCursorItem = null;
    }

    /**
     * Subtracts the increment, clamped at 0, or 1 when there is no increment. Example: increment 6
     * and quantity 4 give 0. A quantity of 0 stays 0, and the line is kept. Refreshing assumes the
     * new-order screen is current.
     */
    public void decreaseQty(OrderDetail orderDetail) {
        Long qty = orderDetail.getQty();
        Catalog catalog = orderDetail.getOriginalItem();

        if (qty == null)
            qty = 0L;

        if (qty > 0) {
            if (catalog.getQtyIncrement() > 0) {
                qty -= catalog.getQtyIncrement();
                qty = (qty < 0) ? 0 : qty;
            } else {
                qty--;
            }
        }

        orderDetail.setQty(qty);
        ((NewOrderFragment) currentFragment).refreshItems();
    }

    /**
     * The order is archived to the deleted tables first. Its lines are read before the order row
     * is deleted, and then each line is deleted. The toast is skipped during sign-out.
     */
    public void deleteOrder(final Orders orders, boolean isSignOut) {
        saveDeletedOrder(orders);
        SQLiteHandler dbHandler = SQLiteHandler.getInstance(OrdersActivity.this);
        ArrayList<OrderDetail> details = orders.getDetails(OrdersActivity.this);
        dbHandler.delete(orders);

        for (OrderDetail detail : details) {
            dbHandler.delete(detail);
        }

        if (!isSignOut)
            ToastUtil.showToast(OrdersActivity.this, "Order deleted", Toast.LENGTH_SHORT);
    }

    /**
     * The dialog requires a CVC and a month and year beyond spinner position 0. When one is
     * missing, a toast is shown and the terms are not changed. The expiry is stored as
     * "month/year" from the spinner texts, the terms are flagged as updated, and terms selection
     * reopens for the current order.
     */
    public void editCardInfo(final CustomerTerms term) {
        RTLogger.d(this.getClass(), term.toString());
        LayoutInflater editCardLayout = getLayoutInflater();
        View termUpdateLayout = editCardLayout.inflate(R.layout.dialog_term_update, null);

        new AlertDialog.Builder(OrdersActivity.this).setMessage("Put in the new Expiration and CSV Code Below.")
                .setView(termUpdateLayout)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlertDialog mAlert = (AlertDialog) dialog;
                                EditText cvcEditText = (EditText) mAlert.findViewById(R.id.edit_terms_cvc);
                                Spinner monthSpinner = (Spinner) mAlert.findViewById(R.id.edit_terms_expiration_date_month);
                                Spinner yearSpinner = (Spinner) mAlert.findViewById(R.id.edit_terms_expiration_date_year);

                                if (StringUtil.isEmptyString(cvcEditText.getText()) || monthSpinner.getSelectedItemPosition() <= 0 || yearSpinner.getSelectedItemPosition() <= 0) {
                                    ToastUtil.showToast(OrdersActivity.this, "Make sure to fill in month, year, and CVC info", Toast.LENGTH_LONG);
                                    return;
                                }

                                term.setCvc(cvcEditText.getText().toString());
                                term.setExpDate(monthSpinner.getSelectedItem().toString() + "/" + yearSpinner.getSelectedItem().toString());
                                term.setUpdated(true);

                                SQLiteHandler.getInstance(OrdersActivity.this).update(term);
                                RTLogger.d(getClass(),"Updated Term");
                                dialog.dismiss();
                                navigateTo(NAVIGATION_ITEM_POSITION_TERMS_SELECT, getCurrentOrder());
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .create().show();
    }

    /**
     * Fills the two caller-supplied collections with every variant of the item, using each
     * variant's minimum as its starting quantity.
     */
    public void fillScsQtyLists(Catalog item, ArrayList<CatalogSizeColorStyle> scsList, HashMap<Long, Long> scsToQty) {
        for (ITable table : item.getScsList(this)) {
            CatalogSizeColorStyle scs = (CatalogSizeColorStyle) table;
            scsList.add(scs);
            scsToQty.put(scs.getRecordID(), (long) scs.getMinimum());
        }
    }

    /**
     * Only on the order-list screen: a single-choice list of the order types, with the current
     * filter pre-checked. Tapping a type applies it and closes the dialog.
     */
    public void filterOrdersByType() {
        if (this.isCurrentFragment("ViewOrdersFragment")) {
            ArrayAdapter<String> orderTypeAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_single_choice);

            orderTypeAdapter.addAll(ViewOrdersFragment.ORDER_TYPE_FILTER);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Order Type");

            ListView orderTypeListView = new ListView(this);
            builder.setView(orderTypeListView);

            DialogInterface.OnClickListener closeClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
            builder.setNegativeButton("Cancel", closeClickListener);

            String currentOrderTypeFilter = ((ViewOrdersFragment) currentFragment).getOrderTypeFilter();
            int selectedIndex = orderTypeAdapter.getPosition(currentOrderTypeFilter);
            orderTypeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            final AlertDialog listDlg = builder.create();
            orderTypeListView.setAdapter(orderTypeAdapter);
            orderTypeListView.setItemChecked(selectedIndex, true);
            orderTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String selectedOrderType = ViewOrdersFragment.ORDER_TYPE_FILTER[position];
                    ((ViewOrdersFragment) currentFragment).setOrderTypeFilter(selectedOrderType);
                    listDlg.dismiss();
                }
            });

            listDlg.show();
        }
    }


}
