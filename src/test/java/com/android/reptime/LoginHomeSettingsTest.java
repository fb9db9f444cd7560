package com.android.reptime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.db.mainoffice.PullOrderActivity;
import com.android.reptime.fragments.ManageDatabasesFragment;
import com.android.reptime.tblObjects.Salesperson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Entering the app: login, the home screen's buttons and menu, and the order defaults screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginHomeSettingsTest {

    private static Salesperson user() {
        Salesperson user = new Salesperson();
        user.setSalespersonName("Pat Rep");
        user.setPassword("s3cret");
        return user;
    }

    @Test
    public void theRightPasswordOpensHomeWithThatUserAndAWrongOneStays() {
        SQLiteHandler.getInstance(RuntimeEnvironment.getApplication()).insert(user());
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ShadowActivity screen = shadowOf(login);
        EditText password = (EditText) login.findViewById(R.id.login_password_input);

        password.setText("wrong");
        login.findViewById(R.id.login_button).performClick();
        assertNull(screen.getNextStartedActivity());
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());

        password.setText("");
        login.findViewById(R.id.login_button).performClick();
        assertNull(screen.getNextStartedActivity());

        password.setText("s3cret");
        login.findViewById(R.id.login_button).performClick();
        Intent home = screen.getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("Pat Rep", ((Salesperson) home.getSerializableExtra("argCurrentUser")).getSalespersonName());
    }

    @Test
    public void eachHomeButtonAndMenuItemOpensItsScreenWithTheUser() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start.putExtra("argCurrentUser", user());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        ShadowActivity screen = shadowOf(home);
        Object[][] buttons = {
                {R.id.home_new_order_button, OrdersActivity.class, null},
                {R.id.home_new_customer_button, CustomerActivity.class, null},
                {R.id.home_search_orders_button, OrdersActivity.class, 5},
                {R.id.home_pull_orders_button, PullOrderActivity.class, null},
                {R.id.home_settings_button, ReportActivity.class, null},
                {R.id.home_order_defaults_button, SettingsActivity.class, null},
                {R.id.home_menu_pull_data, SyncDataActivity.class, null},
                {R.id.home_menu_browse_items, ManufacturersActivity.class, 59},
                {R.id.home_menu_special_offers, ManufacturersActivity.class, 256},
                {R.id.home_menu_settings, SettingsActivity.class, null},
        };
        for (Object[] button : buttons) {
            int id = (Integer) button[0];
            if (home.findViewById(id) != null) {
                home.findViewById(id).performClick();
            } else {
                assertTrue(screen.clickMenuItem(id));
            }
            ShadowActivity.IntentForResult opened = screen.getNextStartedActivityForResult();
            Intent intent = opened.intent;
            String name = home.getResources().getResourceEntryName(id);
            assertEquals(name, ((Class<?>) button[1]).getName(), intent.getComponent().getClassName());
            assertEquals(name, "Pat Rep", ((Salesperson) intent.getSerializableExtra("argCurrentUser")).getSalespersonName());
            assertEquals(name, button[2], intent.getExtras().get("NavigateToArgument"));
            assertEquals(name, id == R.id.home_order_defaults_button, intent.getBooleanExtra("DefaultOnly", false));
        }
        assertTrue(screen.clickMenuItem(R.id.home_menu_manage_databases));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(ManageDatabasesFragment.TAG));
    }

    @Test
    public void orderDefaultsListTheValuesOfTheirSourceTables() throws Exception {
        SQLiteHandler db = TestDatabase.fresh();
        db.execSQL("INSERT INTO OrderCodes (OrderCode) VALUES (?)", new String[]{"SHOW"});
        db.execSQL("INSERT INTO ManufacturerTerms (ManufacturerID, Term) VALUES (?, ?)", new String[]{"-1", "Net 30"});
        db.execSQL("INSERT INTO ManufacturerTerms (ManufacturerID, Term) VALUES (?, ?)", new String[]{"7", "Own terms"});
        db.execSQL("INSERT INTO Seasons (SeasonalName) VALUES (?)", new String[]{"Fall"});
        db.execSQL("INSERT INTO ShipVia (ShipVia) VALUES (?)", new String[]{"UPS"});
        db.execSQL("INSERT INTO Manufacturer (ManufacturerName) VALUES (?)", new String[]{"Acme"});

        Intent start = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        start.putExtra("DefaultOnly", true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, start).setup().get();
        PreferenceFragment defaults = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);

        String[][] expected = {
                {"prefDefaultOrderCode", "No Value", "SHOW"},
                {"prefDefaultPaymentTerms", "No Value", "Net 30"},
                {"prefDefaultSeason", "No Value", "Fall"},
                {"prefDefaultShipVia", "No Value", "UPS"},
                {"preference_default_manufacturer", "No Value", "Acme"},
                {"prefDefaultOrderType", "Line Item", "Total Only", "Quotes", "Samples"},
        };
        for (String[] list : expected) {
            ListPreference preference = (ListPreference) defaults.findPreference(list[0]);
            String[] entries = new String[preference.getEntries().length];
            for (int i = 0; i < entries.length; i++) {
                entries[i] = preference.getEntries()[i].toString();
            }
            assertArrayEquals(list[0], Arrays.copyOfRange(list, 1, list.length), entries);
        }
    }
}
