/*
 * Opens each report from the selection screen, applies filters through the report's menu dialogs
 * and compares the list rows with the fixture's orders. Each list dialog is driven by choose,
 * which toggles rows by text, so a text named twice ends unchecked. The tests also read the
 * view-filters dialog's summary and check that reset brings back the unfiltered rows.
 */
package com.android.reptime.reports;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.ListView;

import com.android.reptime.R;
import com.android.reptime.ReportActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The filters of each report's menu: the rows shown follow the choices, and only the rows left checked count.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportFiltersTest extends ReportFixture {

    @Test
    public void topCustomersFollowManufacturerAndOrderCodeFiltersUntilReset() {
        ReportActivity reports = openReports();
        tap(reports, R.id.report_selection_top_customers);
        ListView list = (ListView) reports.findViewById(R.id.top_customer_list_view);

        AlertDialog dialog = menu(reports, R.id.customer_report_filter_manufacturer);
        // ACME on, ZENITH on, ACME off leaves only ZENITH: Alpha keeps last November's $450 order
        // and Charlie its $50 order, while Bravo, another rep's customer, never shows.
        choose(dialog, (ListView) shadowOf(dialog).getView(), "ACME", "ZENITH", "ACME");
        assertEquals(Arrays.asList(
                "1.|Alpha\nReno, NV  89501|1|$450.00|$450.00|02/14/" + YEAR,
                "2.|Charlie\nElko, NV  89801|1|$50.00|$50.00|01/10/" + YEAR), rows(list));

        dialog = menu(reports, R.id.customer_report_filter_order_code);
        choose(dialog, (ListView) shadowOf(dialog).getView(), "SHOW");
        // Only Charlie's Zenith order has code SHOW; Alpha's Zenith order is ROAD.
        assertEquals(Arrays.asList("1.|Charlie\nElko, NV  89801|1|$50.00|$50.00|01/10/" + YEAR), rows(list));

        dialog = menu(reports, R.id.customer_report_view_filters);
        assertEquals("Manufacturers:\n\tZENITH\nOrder Codes:\n\tSHOW", shadowOf(dialog).getMessage().toString());

        menu(reports, R.id.customer_report_filter_reset);
        // Reset brings back Alpha and Charlie; Bravo stays out.
        assertEquals(2, rows(list).size());
        assertEquals("No Filters Selected", shadowOf(menu(reports, R.id.customer_report_view_filters)).getMessage().toString());
    }

    @Test
    public void topItemsFollowOrderCodeManufacturerAndDateFilters() {
        ReportActivity reports = openReports();
        tap(reports, R.id.report_selection_top_items);
        ListView list = (ListView) reports.findViewById(R.id.list_view_top_items);

        AlertDialog dialog = menu(reports, R.id.item_report_filter_order_code);
        // Only ROAD stays checked: PO-A2's 15 Gadgets at $30 ($450) and PO-A3's 8 Widgets at $25
        // ($200).
        choose(dialog, (ListView) shadowOf(dialog).getView(), "SHOW", "ROAD", "SHOW");
        assertEquals(Arrays.asList("1.|Gadget - Z9|ZN|15|1|$30.00|$450.00", "2.|Widget - X1|AC|8|1|$25.00|$200.00"), rows(list));

        dialog = menu(reports, R.id.item_report_filter_manufacturer);
        choose(dialog, (ListView) shadowOf(dialog).getView(), "ACME");
        assertEquals(Arrays.asList("1.|Widget - X1|AC|8|1|$25.00|$200.00"), rows(list));

        menu(reports, R.id.item_report_filter_reset);
        // Reset comes first so the order code and manufacturer choices do not combine with last
        // year's dates.
        dateRange(menu(reports, R.id.item_report_filter_order_date), LAST);
        // Last year's Widget lines are 4 from Alpha and 200 from Bravo, 204 over two orders for
        // $100 + $5,000; this report counts every customer's orders.
        assertEquals(Arrays.asList("1.|Widget - X1|AC|204|2|$25.00|$5,100.00", "2.|Gadget - Z9|ZN|15|1|$30.00|$450.00"),
                rows(list));
    }

    @Test
    public void manufacturerRankingsFollowDateAndCustomerFilters() {
        ReportActivity reports = openReports();
        tap(reports, R.id.report_selection_manufacturer_rankings);
        ListView list = (ListView) reports.findViewById(R.id.list_view_manufacturer_rankings);

        dateRange(menu(reports, R.id.manufacturer_ranking_filter_order_date), YEAR);
        // This year holds Alpha's $200 Acme order and Charlie's $50 Zenith order, one each.
        assertEquals(Arrays.asList("1.|ACME|02/14/" + YEAR + "|$200.00|$200.00|1 Orders",
                "2.|ZENITH|01/10/" + YEAR + "|$50.00|$50.00|1 Orders"), rows(list));

        AlertDialog dialog = menu(reports, R.id.manufacturer_ranking_filter_customer);
        // The dialog lists customer names in upper case, and Foxtrot is not among them.
        assertEquals(Arrays.asList("ALPHA", "BRAVO", "CHARLIE"), rows((ListView) dialog.findViewById(R.id.customer_filter_list_view)));
        choose(dialog, (ListView) dialog.findViewById(R.id.customer_filter_list_view), "ALPHA", "CHARLIE", "ALPHA");
        assertEquals(Arrays.asList("1.|ZENITH|01/10/" + YEAR + "|$50.00|$50.00|1 Orders"), rows(list));

        dialog = menu(reports, R.id.manufacturer_ranking_filter_view_filters);
        // The date shows without leading zeros and the customer under its stored name.
        assertEquals("Order Date: 1/1/" + YEAR + " - 12/31/" + YEAR + "\nCustomers:\n\tCharlie",
                shadowOf(dialog).getMessage().toString());
    }

    /** Sets the date dialog to the whole of the given year and applies it. */
    private static void dateRange(AlertDialog dialog, int year) {
        ((DatePicker) dialog.findViewById(R.id.date_range_start_date)).updateDate(year, 0, 1);
        ((DatePicker) dialog.findViewById(R.id.date_range_end_date)).updateDate(year, 11, 31);
        // The pickers take zero-based months, so 0 and 11 above are January and December; idling
        // after submit lets the report's work finish before rows are read.
        dialog.findViewById(R.id.date_range_submit).performClick();
        idle();
    }
}
