/*
 * Runs each report on the fixture's rows and checks rankings, counts, averages and last order
 * dates row by row. The selection test also confirms that back returns to the selection title
 * after each report. The figures follow from which orders a report counts: the rep's and
 * unassigned customers for the rep's reports, every customer for Top Items.
 */
package com.android.reptime.reports;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.ReportActivity;
import com.android.reptime.db.SQLiteHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The reports the rep picks from Home's Reports button, on the report rows of the fixture.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends ReportFixture {

    @Test
    public void eachEntryOfTheSelectionOpensItsReportWithItsTitle() {
        ReportActivity reports = openReports();
        assertEquals("Select Report", title(reports));
        // Each entry holds the selection button, the tag of the fragment it shows and the expected
        // title; both top item entries use the same fragment.
        Object[][] entries = {
                {R.id.report_selection_top_customers, "TopCustomerReportFragment", "Top Customers for Pat Rep"},
                {R.id.report_selection_top_items, "TopItemsReportFragment", "Top Items"},
                {R.id.report_selection_top_items_by_salesperson, "TopItemsReportFragment", "Top Items for Pat Rep"},
                {R.id.report_selection_manufacturer_rankings, "ManufacturerRankingsFragment", "Top Manufacturers for Pat Rep"},
        };
        for (Object[] entry : entries) {
            tap(reports, (Integer) entry[0]);
            assertTrue(reports.getSupportFragmentManager().findFragmentByTag((String) entry[1]).isVisible());
            assertEquals(entry[2], title(reports));
            // Back after each report returns to the selection screen before the next entry is
            // tapped.
            reports.onBackPressed();
            idle();
            assertEquals("Select Report", title(reports));
        }
    }

    @Test
    public void topCustomersRankTheRepsAndUnassignedCustomersAndARowOpensItsDashboard() {
        ReportActivity reports = openReports();
        tap(reports, R.id.report_selection_top_customers);
        ListView list = (ListView) reports.findViewById(R.id.top_customer_list_view);
        // Alpha: three orders, $750, average $250, latest 02/14 this year; Charlie: one $50 order.
        // Bravo belongs to another rep and Foxtrot has no orders, so neither shows.
        assertEquals(Arrays.asList(
                "1.|Alpha\nReno, NV  89501|3|$750.00|$250.00|02/14/" + YEAR,
                "2.|Charlie\nElko, NV  89801|1|$50.00|$50.00|01/10/" + YEAR), rows(list));

        click(list, 0);
        // The row opens the dashboard in the same reports screen, whose title changes.
        assertEquals("Customer Dashboard", title(reports));
        assertEquals("Alpha", ((TextView) reports.findViewById(R.id.customer_dashboard_customer_name)).getText().toString());
        assertEquals("$750.00 for 3 orders", ((TextView) reports.findViewById(R.id.customer_dashboard_order_summary)).getText().toString());
    }

    @Test
    public void topItemsRankAllOrdersOrOnlyTheRepsWithoutTotalOnlyLines() {
        // Charlie's order has an item line beside its Total Only line.
        insert(SQLiteHandler.getInstance(RuntimeEnvironment.getApplication()), DETAIL, "904", "Z9", "Gadget", "1", "30", "30", "6", "M6", "Zenith");
        ReportActivity reports = openReports();
        tap(reports, R.id.report_selection_top_items);
        // All customers: Widget 4 + 8 + 200 = 212 over three orders for $5,300; Gadget 15 + 1 = 16
        // over two for $480; the TOTAL ONLY line is no item row.
        assertEquals(Arrays.asList("1.|Widget - X1|AC|212|3|$25.00|$5,300.00", "2.|Gadget - Z9|ZN|16|2|$30.00|$480.00"),
                rows((ListView) reports.findViewById(R.id.list_view_top_items)));

        reports.onBackPressed();
        idle();
        tap(reports, R.id.report_selection_top_items_by_salesperson);
        // Without Bravo, Widget drops to 4 + 8 = 12 and $300, below Gadget.
        assertEquals(Arrays.asList("1.|Gadget - Z9|ZN|16|2|$30.00|$480.00", "2.|Widget - X1|AC|12|2|$25.00|$300.00"),
                rows((ListView) reports.findViewById(R.id.list_view_top_items)));
    }

    @Test
    public void manufacturerRankingsSumTheRepsAndUnassignedOrders() {
        ReportActivity reports = openReports();
        tap(reports, R.id.report_selection_manufacturer_rankings);
        // Zenith: Alpha's $450 plus Charlie's $50 = $500, average $250, latest 01/10 this year;
        // Acme: $100 + $200 = $300, average $150. Bravo's $5,000 Acme order is left out.
        assertEquals(Arrays.asList("1.|ZENITH|01/10/" + YEAR + "|$500.00|$250.00|2 Orders",
                        "2.|ACME|02/14/" + YEAR + "|$300.00|$150.00|2 Orders"),
                rows((ListView) reports.findViewById(R.id.list_view_manufacturer_rankings)));
    }
}
