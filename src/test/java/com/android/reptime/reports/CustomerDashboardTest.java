/*
 * Checks the customer dashboard against ReportFixture's report rows, reached through a new order's
 * dashboard button and through a directly built intent. The first test follows the customer picked
 * in a new order to its dashboard, reads the chart's data and marker by reflection, compares list
 * rows with the fixture's rows helper, then taps a top item and a past order to see where each
 * leads. The second covers a customer without an OriginalID, which gets only a message, and one
 * with an OriginalID but no report orders, which gets zero totals and empty lists.
 */
package com.android.reptime.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.ManufacturersActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.ReportActivity;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.AbstractTable;
import com.android.reptime.tblObjects.Customer;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The customer dashboard: opened from an order's dashboard button, it sums the customer's report orders, charts them
 * by month for this year and last, lists the latest orders and the top items, and hands items and orders on.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerDashboardTest extends ReportFixture {

    @Test
    public void anOrdersDashboardButtonShowsTheCustomersTotalsChartLastOrdersAndTopItems() throws Exception {
        openReports();
        home.findViewById(R.id.home_new_order_button).performClick();
        // The home screen kept by openReports starts the order screen; it is built from that
        // intent and idled so its customer list is filled before a row is clicked.
        OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        ListView customers = (ListView) orders.findViewById(R.id.customer_select_list);
        click(customers, 0);
        orders.findViewById(R.id.btn_view_dashboard).performClick();
        ReportActivity reports = open(shadowOf(orders).getNextStartedActivity());

        assertEquals("Customer Dashboard", title(reports));
        assertEquals("Alpha", text(reports, R.id.customer_dashboard_customer_name));
        // Alpha's three fixture orders sum to 100 + 450 + 200 = 750.
        assertEquals("$750.00 for 3 orders", text(reports, R.id.customer_dashboard_order_summary));

        LineChart chart = (LineChart) reports.findViewById(R.id.customer_dashboard_two_year_chart);
        LineData data = (LineData) field(chart, "data");
        // One series per year with twelve monthly points: this year's 200 falls in February at
        // index 1, last year's 100 in March at index 2 and 450 in November at index 10.
        assertEquals(Arrays.asList(YEAR + ":0,200,0,0,0,0,0,0,0,0,0,0", LAST + ":0,0,100,0,0,0,0,0,0,0,450,0"), series(data));
        // A touch near November's $450 point, the chart's highest, shows that value in the marker.
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // Ten elevenths of the width is where the eleventh of twelve evenly spaced points sits
        // when they span edge to edge, which is November.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, chart.getWidth() * 10f / 11f, 0f, 0));
        View marker = (View) field(chart, "marker");
        assertEquals("$450.00", ((TextView) marker.findViewById(R.id.marker_view_value_text)).getText().toString());

        ListView lastOrders = (ListView) reports.findViewById(R.id.customer_dashboard_last_orders_list);
        // Newest order date first: this February's PO-A3, then last November's PO-A2 and last
        // March's PO-A1; the S: field is empty for all three.
        assertEquals(Arrays.asList("Acme|ROAD|$200.00|O:02/14/" + YEAR + "|S:|PO-A3",
                "Zenith|ROAD|$450.00|O:11/20/" + LAST + "|S:|PO-A2",
                "Acme|SHOW|$100.00|O:03/04/" + LAST + "|S:|PO-A1"), rows(lastOrders));
        ListView topItems = (ListView) reports.findViewById(R.id.customer_dashboard_top_items_list);
        // Ranked by item total: Gadget's single $450 line comes ahead of Widget's 100 + 200 = $300
        // over two orders, whose quantities add to 4 + 8 = 12.
        assertEquals(Arrays.asList("Gadget - Z9|Zenith|$450.00|$30.00|1 Orders|15 Items",
                "Widget - X1|Acme|$300.00|$25.00|2 Orders|12 Items"), rows(topItems));

        // The top item opens in the item editor (a wrong item or manufacturer would end on a browse list).
        click(topItems, 0);
        Intent item = shadowOf(reports).getNextStartedActivity();
        ManufacturersActivity browse = Robolectric.buildActivity(ManufacturersActivity.class, item).setup().get();
        idle();
        assertNotNull(browse.getSupportFragmentManager().findFragmentByTag("EditItemFragment"));
        // Acme has no item in the local catalog, where Zenith and Yukon have some: its top item opens the browse list.
        SQLiteHandler db = SQLiteHandler.getInstance(RuntimeEnvironment.getApplication());
        insert(db, "Manufacturer (RecordID, OriginalID, ManufacturerName)", "7", "M7", "Yukon");
        insert(db, "Catalog (RecordID, CatalogNumber, ManufacturerID)", "71", "Y1", "7");
        click(topItems, 1);
        browse = Robolectric.buildActivity(ManufacturersActivity.class, shadowOf(reports).getNextStartedActivity()).setup().get();
        idle();
        assertNotNull(browse.getSupportFragmentManager().findFragmentByTag("CatalogSelectFragment"));

        ConnectivityManager network = (ConnectivityManager) reports.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping a past order ends in the no-internet toast.
        shadowOf(network).setActiveNetworkInfo(null);
        click(lastOrders, 0);
        assertEquals("No internet available to download order", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCustomerWithoutOriginalIdHasNoDataAndOneWithoutOrdersShowsEmptyLists() throws Exception {
        SQLiteHandler db = SQLiteHandler.getInstance(RuntimeEnvironment.getApplication());
        insert(db, "Customer (RecordID, CustomerName)", "14", "Echo");
        // Echo is stored without an OriginalID; Delta has one but no ReportOrders rows.
        insert(db, "Customer (RecordID, OriginalID, CustomerName)", "13", "C13", "Delta");

        ReportActivity reports = dashboard(14);
        assertEquals("No data to be displayed for Echo", text(reports, R.id.customer_dashboard_customer_name));
        // Summary, chart and both list sections are all hidden for the customer without an
        // OriginalID.
        for (int id : new int[]{R.id.customer_dashboard_order_summary, R.id.customer_dashboard_two_year_chart,
                R.id.customer_dashboard_last_orders, R.id.customer_dashboard_last_items}) {
            assertEquals(View.GONE, reports.findViewById(id).getVisibility());
        }

        reports = dashboard(13);
        assertEquals("$0.00 for 0 orders", text(reports, R.id.customer_dashboard_order_summary));
        assertEquals(0, ((ListView) reports.findViewById(R.id.customer_dashboard_last_orders_list)).getCount());
        assertEquals(0, ((ListView) reports.findViewById(R.id.customer_dashboard_top_items_list)).getCount());
        assertEquals(View.VISIBLE, reports.findViewById(R.id.report_empty_list_view).getVisibility());
    }

    /** The reports screen as an order's dashboard button starts it. */
    private static ReportActivity dashboard(long customerID) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class);
        intent.putExtra("argCurrentUser", user());
        intent.putExtra("argNavigateTo", 23511);
        // The customer is loaded from the Customer table by RecordID, so Echo arrives without an
        // OriginalID.
        intent.putExtra("argCurrentCustomer", (Customer) AbstractTable.findByID(customerID, "Customer", RuntimeEnvironment.getApplication()));
        return open(intent);
    }

    private static String text(ReportActivity reports, int id) {
        return ((TextView) reports.findViewById(id)).getText().toString();
    }

    /** Each line of the chart as "label:y1,y2,…" in x order. */
    private static List<String> series(LineData data) {
        List<String> lines = new ArrayList<>();
        for (ILineDataSet set : data.getDataSets()) {
            // The line starts with the data set's label, the year here; each y value is rounded to
            // a whole number, so 450.0 prints as "450".
            StringBuilder line = new StringBuilder(set.getLabel()).append(':');
            for (int i = 0; i < set.getEntryCount(); i++) {
                line.append(i == 0 ? "" : ",").append(Math.round(set.getEntryForIndex(i).getY()));
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** The chart stand-in keeps what it is given in fields the reports never read back. */
    private static Object field(LineChart chart, String name) throws Exception {
        // getDeclaredField looks only at BarLineChartBase itself, so a field declared on LineChart
        // or a superclass throws NoSuchFieldException; setAccessible lets the private field be
        // read.
        Field field = BarLineChartBase.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(chart);
    }
}
