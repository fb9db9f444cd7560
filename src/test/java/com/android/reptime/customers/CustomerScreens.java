package com.android.reptime.customers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.AppTasksTestBase;
import com.android.reptime.CustomerActivity;
import com.android.reptime.HomeActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.tblObjects.Salesperson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The customer screens as the rep reaches them: the logged-in rep in a fresh local database, Home
 * opened with that rep, and the app's AsyncTasks on the worker the tests wait for.
 */
public abstract class CustomerScreens extends AppTasksTestBase {

    Salesperson user;

    @Before
    public void theRep() throws Exception {
        // Spinners select as on a device: Robolectric's own shortcut would report an unmatched
        // selection (-1) to the listener, which a device never does.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        user = new Salesperson();
        user.setSalespersonName("Pat Rep");
        user.setRecordID(db.insert(user));
    }

    @After
    public void forgetScreens() {
        SCREENS.clear();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    HomeActivity home() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start.putExtra("argCurrentUser", user);
        return Robolectric.buildActivity(HomeActivity.class, start).setup().get();
    }

    /** The screens the test opened, to pause and resume them. */
    static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

    /** Starts the screen that {@code from} asked for, as Android would. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        SCREENS.put(controller.get(), controller);
        return controller.get();
    }

    /** Home's New Customer button: an empty customer form. */
    CustomerActivity newCustomer() {
        HomeActivity home = home();
        home.findViewById(R.id.home_new_customer_button).performClick();
        return opened(home, CustomerActivity.class);
    }

    static void save(CustomerActivity form) {
        form.findViewById(R.id.customer_maintenance_save_info).performClick();
        idle();
    }

    /** Home's New Order button: the new order's customer list. */
    OrdersActivity newOrder() {
        HomeActivity home = home();
        home.findViewById(R.id.home_new_order_button).performClick();
        OrdersActivity orders = opened(home, OrdersActivity.class);
        idle();
        return orders;
    }

    /** Home's menu Browse Customers: the customer list. */
    OrdersActivity browse() {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.home_menu_browse_customers);
        OrdersActivity orders = opened(home, OrdersActivity.class);
        idle();
        return orders;
    }

    /** A tap on a row of the browse list: that customer's screen. */
    CustomerActivity browseAndOpen(int row) {
        OrdersActivity orders = browse();
        clickRow((ListView) orders.findViewById(R.id.customer_select_list), row);
        return opened(orders, CustomerActivity.class);
    }

    /** A tap on a ship in the order's ship picker. */
    static void pickShip(OrdersActivity orders, int position) {
        DialogFragment picker = (DialogFragment) orders.getSupportFragmentManager().findFragmentByTag("Shipping Location");
        clickRow((ListView) picker.getView().findViewById(R.id.list_customer_ship_select), position);
    }

    /** The dialog fragment of that type the screen shows. */
    static <T extends Fragment> T shown(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /** Runs what the screens posted for later (the scan and refresh delays). */
    static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Inserts one row into the local database (columns separated by '|') and returns its id. */
    long add(String table, String columns, String... values) {
        String marks = new String(new char[values.length]).replace("\0", ",?").substring(1);
        db.execSQL("INSERT INTO " + table + " (" + columns.replace('|', ',') + ") VALUES (" + marks + ")", values);
        return Long.parseLong(rows("SELECT last_insert_rowid()").get(0));
    }

    /** The customer names a list shows, top to bottom. */
    static List<String> names(ListView list) {
        return names(list, R.id.customer_select_item_name);
    }

    /** The text each row of a list shows in the view {@code textId}. */
    static List<String> names(ListView list, int textId) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return names;
    }

    /** The rows of a query, each row's columns joined with '|'. */
    List<String> rows(String sql, String... args) {
        Cursor c = db.rawQuery(sql, args);
        List<String> rows = new ArrayList<>();
        for (boolean more = c.moveToFirst(); more; more = c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) {
                row.append(i == 0 ? "" : "|").append(c.getString(i));
            }
            rows.add(row.toString());
        }
        c.close();
        return rows;
    }
}
