package com.android.reptime;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.android.reptime.db.mainoffice.PullOrderActivity;
import com.android.reptime.fragments.DefaultsFragment;
import com.android.reptime.fragments.HomeFragment;
import com.android.reptime.fragments.ManageDatabasesFragment;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.tblObjects.Salesperson;
import com.android.reptime.util.ActivityUtil;

/**
 * Main menu. Hosts the {@link HomeFragment} and opens the other screens for the logged-in
 * salesperson ("argCurrentUser").
 */
public class HomeActivity extends AppCompatActivity {

    private Salesperson currentUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("argCurrentUser")) {
            currentUser = (Salesperson) extras.getSerializable("argCurrentUser");
        }

        getSupportActionBar().setTitle(R.string.title_activity_main_menu);

        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_home_container, HomeFragment.newInstance(), "HomeFragment")
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.home_menu_pull_data:
                navigateTo(SyncDataActivity.SECTION_NUMBER);
                return true;
            case R.id.home_menu_browse_items:
                navigateTo(ManufacturersActivity.NAVIGATION_ITEM_POSITION_BROWSE_ITEMS);
                return true;
            case R.id.home_menu_browse_customers:
                navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_SELECT);
                return true;
            case R.id.home_menu_special_offers:
                navigateTo(ManufacturersActivity.NAVIGATION_ITEM_POSITION_BROWSE_OFFERS);
                return true;
            case R.id.home_menu_settings:
                navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_SETTINGS);
                return true;
            case R.id.home_menu_manage_databases:
                new ManageDatabasesFragment().show(getSupportFragmentManager(), ManageDatabasesFragment.TAG);
                return true;
            case R.id.home_menu_email_log:
                RTLogger.emailLog(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the screen for a section number; every screen gets the current user. 0 (no user)
     * returns to the login screen.
     */
    public void navigateTo(int sectionNumber) {
        Bundle args = new Bundle();
        args.putSerializable("argCurrentUser", getCurrentUser());

        switch (sectionNumber) {
            case 0:
                // HomeFragment asks for this on create and again on resume, so only the first
                // request starts the login screen. CLEAR_TOP returns to a login screen below this one.
                if (!isFinishing()) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                break;
            case SyncDataActivity.SECTION_NUMBER:
                ActivityUtil.showScreen(this, SyncDataActivity.class, args);
                break;
            case OrdersActivity.NAVIGATION_ITEM_POSITION_SETTINGS:
                ActivityUtil.showScreen(this, SettingsActivity.class, args);
                break;
            case PullOrderActivity.SECTION_NUMBER:
                ActivityUtil.showScreen(this, PullOrderActivity.class, args);
                break;
            case OrdersActivity.NAVIGATION_ITEM_POSITION_VIEW_ORDERS:
                args.putInt(OrdersActivity.ARG_NAVIGATE_TO, OrdersActivity.NAVIGATION_ITEM_POSITION_VIEW_ORDERS);
                ActivityUtil.showScreen(this, OrdersActivity.class, args);
                break;
            case ReportActivity.SECTION_NUMBER:
                ActivityUtil.showScreen(this, ReportActivity.class, args);
                break;
            case OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_SELECT:
                // Browsing: the order screen's customer list, where a tap opens the customer.
                args.putInt(OrdersActivity.ARG_NAVIGATE_TO, sectionNumber);
                args.putBoolean(OrdersActivity.ARG_CUSTOMER_VIEW, true);
                ActivityUtil.showScreen(this, OrdersActivity.class, args);
                break;
            case CustomerActivity.SECTION_NUMBER:
                ActivityUtil.showScreen(this, CustomerActivity.class, args);
                break;
            case ManufacturersActivity.NAVIGATION_ITEM_POSITION_BROWSE_ITEMS:
            case ManufacturersActivity.NAVIGATION_ITEM_POSITION_BROWSE_OFFERS:
                args.putInt(ManufacturersActivity.ARG_NAVIGATE_TO, sectionNumber);
                ActivityUtil.showScreen(this, ManufacturersActivity.class, args);
                break;
            case OrdersActivity.SECTION_NUMBER:
                // Without a section the order screen opens customer select or the saved order.
                ActivityUtil.showScreen(this, OrdersActivity.class, args);
                break;
            case DefaultsFragment.SECTION_NUMBER:
                args.putBoolean(SettingsActivity.ARG_DEFAULT_ONLY, true);
                ActivityUtil.showScreen(this, SettingsActivity.class, args);
                break;
        }
    }

    public Salesperson getCurrentUser() {
        return currentUser;
    }
}
