/*
 * Robolectric test of the zip lookup on a new customer form. Before each test, the JDK's HTTP
 * proxy properties send the app's requests to a local server that knows one zip; after each test
 * the properties are cleared and the server is stopped. enterZip types a zip, presses Enter and
 * waits for the lookup, and the test checks city, state and the toast on a miss.
 */
package com.android.reptime.customers;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.Spinner;

import com.android.reptime.CustomerActivity;
import com.android.reptime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.ZipServer;

/**
 * Enter in the new customer's zip field: the zip service (its stand-in, reached through the
 * JDK's proxy settings) fills city and state.
 */
@RunWith(RobolectricTestRunner.class)
public class ZipLookupTest extends CustomerScreens {

    @Before
    public void zipService() throws Exception {
        // System properties are JVM-wide, so the @After below must clear them or later tests would
        // still use this proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(ZipServer.start()));
        // Only 45402 is known. Any other zip is a miss.
        ZipServer.add("45402", "Dayton", "OH");
    }

    @After
    public void noZipService() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        ZipServer.stop();
    }

    void enterZip(CustomerActivity form, String zip) throws Exception {
        type(form, R.id.customer_maintenance_zip_postal, zip);
        // Enter is delivered as a raw key-down event on the zip field, which is what starts the
        // lookup. finishTasks then waits for the background request.
        form.findViewById(R.id.customer_maintenance_zip_postal).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        finishTasks();
    }

    @Test
    public void enterInTheZipFieldFillsCityAndStateAndAnUnknownZipLeavesThem() throws Exception {
        CustomerActivity form = newCustomer();
        Spinner state = (Spinner) form.findViewById(R.id.customer_maintenance_state);
        enterZip(form, "45402");
        assertEquals("Dayton", text(form, R.id.customer_maintenance_city));
        assertEquals("OH", state.getSelectedItem());

        // An unknown zip keeps the city and state from the last good lookup, and only the toast
        // reports the miss.
        enterZip(form, "99999");
        assertEquals("Dayton", text(form, R.id.customer_maintenance_city));
        assertEquals("OH", state.getSelectedItem());
        assertEquals("Could not find city/state from zip code.", ShadowToast.getTextOfLatestToast());
    }
}
