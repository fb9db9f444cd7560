package com.android.reptime.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.reptime.HomeActivity;
import com.android.reptime.ManufacturersActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.TestDatabase;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.OrderDetail;
import com.android.reptime.tblObjects.Salesperson;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.Executor;

/**
 * Local data for the order tests, put in SQLite as a pull would leave it, and the way in from Home.
 * Acme (minimum $100) has A-100 (code 111, $10, min 2), A-200 (code 222, $4, min 6, packs of 6,
 * $3.50 from 12) and A-300 (sizes S and M); Bolt (minimum $50) has B-100 (code 444, $5).
 * Corner Shop has the ships Front (email buyer@corner.example) and Back. Test classes extend it.
 */
public class OrderData {

    /** The text of Home's first button when the order screen was last opened from it. */
    public static String homeButton;

    public static SQLiteHandler db() {
        return SQLiteHandler.getInstance(RuntimeEnvironment.getApplication());
    }

    /** The next test gets a database of its own. */
    @After
    public void forgetDatabase() throws Exception {
        TestDatabase.fresh();
    }

    /** A fresh database for this test's application, filled with the data above; tasks run at once. */
    public static Salesperson seed() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        new OrderData().forgetDatabase();
        sql("INSERT INTO Salespeople (RecordID, SalespersonName, SalespersonID, POPrefix, Email) VALUES (?,?,?,?,?)",
                "1", "Pat Rep", "PR", "PR", "pat@rep.example");
        sql("INSERT INTO Customer (RecordID, CustomerName, OriginalID, Address1, City, StateProv, ZipPostal, Email) VALUES (?,?,?,?,?,?,?,?)",
                "1", "Corner Shop", "C100", "1 Main St", "Springfield", "IL", "62701", "shop@corner.example");
        sql("INSERT INTO CustomerShip (RecordID, CustomerID, CustomerName, OriginalID, Address1, City, StateProv, ZipPostal, Email) VALUES (?,?,?,?,?,?,?,?,?)",
                "1", "1", "Corner Shop Front", "S1", "1 Main St", "Springfield", "IL", "62701", "buyer@corner.example");
        sql("INSERT INTO CustomerShip (RecordID, CustomerID, CustomerName, OriginalID, Address1, City, StateProv, ZipPostal) VALUES (?,?,?,?,?,?,?,?)",
                "2", "1", "Corner Shop Back", "S2", "9 Back Ln", "Springfield", "IL", "62702");
        sql("INSERT INTO Manufacturer (RecordID, ManufacturerName, ManufacturerCode, MinOrderAmt, OriginalID) VALUES (?,?,?,?,?)",
                "1", "Acme", "ACM", "100", "M1");
        sql("INSERT INTO Manufacturer (RecordID, ManufacturerName, ManufacturerCode, MinOrderAmt, OriginalID) VALUES (?,?,?,?,?)",
                "2", "Bolt", "BLT", "50", "M2");
        String catalog = "INSERT INTO Catalog (RecordID, ManufacturerID, CatalogNumber, Description, UnitPrice, Minimum, QtyIncrement, ProductCode, Category, OriginalID) VALUES (?,?,?,?,?,?,?,?,?,?)";
        sql(catalog, "1", "1", "A-100", "Red Widget", "10", "2", "0", "111", "Widgets", "K1");
        sql(catalog, "2", "1", "A-200", "Blue Widget", "4", "6", "6", "222", "Widgets", "K2");
        sql(catalog, "3", "1", "A-300", "Shirt", "20", "1", "0", "333", "Apparel", "K3");
        sql(catalog, "4", "2", "B-100", "Bolt Pack", "5", "1", "0", "444", "Hardware", "K4");
        sql("INSERT INTO CatalogPriceStructure (CatalogID, ManufacturerID, CatalogNumber, LowRange, HighRange, Price) VALUES (?,?,?,?,?,?)",
                "2", "1", "A-200", "12", "99", "3.5");
        String scs = "INSERT INTO CatalogSizeColorStyle (RecordID, CatalogID, ManufacturerID, CatalogNumber, Minimum, Size, Color) VALUES (?,?,?,?,?,?,?)";
        sql(scs, "1", "3", "1", "A-300", "1", "S", "Red");
        sql(scs, "2", "3", "1", "A-300", "2", "M", "Red");
        return user();
    }

    public static Salesperson user() {
        Salesperson user = new Salesperson();
        user.setRecordID(1);
        user.setSalespersonName("Pat Rep");
        user.setSalespersonID("PR");
        user.setPoPrefix("PR");
        user.setEmail("pat@rep.example");
        return user;
    }

    public static void sql(String sql, String... args) {
        db().execSQL(sql, args);
    }

    /** The rows of a query as "a b, c d". */
    public static String query(String sql, String... args) {
        Cursor cursor = OrderData.db().rawQuery(sql, args);
        StringBuilder text = new StringBuilder();
        while (cursor.moveToNext()) {
            text.append(text.length() > 0 ? ", " : "");
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                text.append(i > 0 ? " " : "").append(cursor.getString(i));
            }
        }
        cursor.close();
        return text.toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new order from Home for Corner Shop, shipped to Front. */
    public static OrdersActivity startOrder(Salesperson user) {
        OrdersActivity orders = openOrdersFromHome(user);
        tapRow((ListView) orders.findViewById(R.id.customer_select_list), 0);
        tapRow((ListView) dialog(orders, "Shipping Location").findViewById(R.id.list_customer_ship_select), 1);
        return orders;
    }

    /** Turns the settings with these key resources on. */
    public static void settingsOn(int... keys) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (int key : keys) {
            prefs.putBoolean(RuntimeEnvironment.getApplication().getString(key), true);
        }
        prefs.commit();
    }

    /** Types the text into the field and presses the keyboard's search (Enter) key. */
    public static void enter(Activity activity, int fieldId, String text) {
        EditText field = (EditText) activity.findViewById(fieldId);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Taps a row of a list, as the rep does. */
    public static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** The shown dialog fragment with this tag. */
    public static Dialog dialog(FragmentActivity activity, String tag) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment.getDialog();
    }

    /** The first view of the given class in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a header button and picks the value from its list; "apply to all orders?" is answered Yes. */
    public static void choose(Activity screen, int button, String value) {
        screen.findViewById(button).performClick();
        idle();
        ListView list = find(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (value.equals(list.getAdapter().getItem(i))) {
                OrderData.tapRow(list, i);
            }
        }
        answerApplyToAll();
    }

    public static void answerApplyToAll() {
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        if (asked.isShowing() && shadowOf(asked).getTitle().toString().endsWith("Selected")) {
            asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /** Fills the open qty picker (one qty, or one per size/colour/style row) and presses OK. */
    public static void pickQty(FragmentActivity activity, String discount, String... qty) {
        Dialog picker = dialog(activity, "Select Qty");
        ViewGroup scsRows = (ViewGroup) picker.findViewById(R.id.qty_picker_scs_list);
        for (int i = 0; i < qty.length; i++) {
            EditText edit = scsRows.getChildCount() == 0 ? (EditText) picker.findViewById(R.id.qty_picker_qty)
                    : (EditText) ((ViewGroup) scsRows.getChildAt(i)).getChildAt(3);
            edit.setText(qty[i]);
        }
        ((EditText) picker.findViewById(R.id.qty_picker_discount)).setText(discount);
        picker.findViewById(R.id.qty_picker_ok).performClick();
        idle();
    }

    /** The new order's lines as "catalog# size qty @price -discount%", newest first. */
    public static String lines(OrdersActivity orders) {
        StringBuilder text = new StringBuilder();
        for (OrderDetail detail : orders.getNewOrder().getDetails()) {
            text.append(text.length() > 0 ? ", " : "").append(detail.getOriginalItem().getCatalogNumber())
                    .append(detail.getSize() == null ? "" : " " + detail.getSize()).append(" ").append(detail.getQty())
                    .append(" @").append(detail.getOriginalItem().getUnitPrice())
                    .append(detail.getItemDiscount() > 0 ? " -" + detail.getItemDiscount() + "%" : "");
        }
        return text.toString();
    }

    /** Home's first button ("New Order" or "Continue Order", as homeButton shows) and the order screen it opens. */
    /** Seeds the data, opens Home as Pat Rep and its menu's Browse Items. */
    public static ManufacturersActivity browseItemsFromHome() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start.putExtra("argCurrentUser", seed());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        shadowOf(home).clickMenuItem(R.id.home_menu_browse_items);
        ManufacturersActivity browse = Robolectric.buildActivity(ManufacturersActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return browse;
    }

    public static OrdersActivity openOrdersFromHome(Salesperson user) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start.putExtra("argCurrentUser", user);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        homeButton = ((TextView) home.findViewById(R.id.home_new_order_button)).getText().toString();
        home.findViewById(R.id.home_new_order_button).performClick();
        Intent orders = shadowOf(home).getNextStartedActivity();
        OrdersActivity activity = Robolectric.buildActivity(OrdersActivity.class, orders).setup().get();
        idle();
        return activity;
    }
}
