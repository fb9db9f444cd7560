package com.android.reptime.mainoffice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.android.reptime.AppTasksTestBase;
import com.android.reptime.HomeActivity;
import com.android.reptime.MainOfficeData;
import com.android.reptime.R;
import com.android.reptime.tblObjects.Salesperson;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;

import standin.MainOfficeSqlServer;

/**
 * The main office SQL Server stand-in at {@link #OFFICE} with MainOfficeData in it, set as the Main Office IP
 * Address.
 */
public abstract class MainOfficeTestBase extends AppTasksTestBase {

    protected Connection office;

    @Before
    public void startOffice() throws Exception {
        office = MainOfficeSqlServer.start(OFFICE);
        MainOfficeData.fill(office);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.preference_sync_ip_key), OFFICE).commit();
    }

    /** The rep as the pull stores a salesperson (hhGetSalespeople): OriginalID and name are the [Salesman Name]. */
    static Salesperson user() {
        Salesperson user = new Salesperson();
        user.setRecordID(1);
        user.setOriginalID("Pat Rep");
        user.setSalespersonName("Pat Rep");
        user.setSalespersonID("PR");
        return user;
    }

    /** Opens Home with the user, presses a button and returns the screen it starts. */
    static <T extends Activity> T fromHome(int button, Class<T> screen) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
        start.putExtra("argCurrentUser", user());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
        home.findViewById(button).performClick();
        T opened = Robolectric.buildActivity(screen, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return opened;
    }
}
