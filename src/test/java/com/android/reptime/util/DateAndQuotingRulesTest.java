/*
 * Checks two text forms the SQL depends on: RT_DateFormater's padded month/day/year dates and
 * StringUtil's quoted literals. The first test stores four report orders by date and runs
 * TopItemsReportFragment's date WHERE clause for January 2024 against them. The second builds a
 * SELECT from quoted literals, runs it through SQLite and reads the values back unchanged.
 */
package com.android.reptime.util;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.android.reptime.TestDatabase;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.fragments.TopItemsReportFragment;
import com.android.reptime.tblObjects.ReportOrders;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The text forms that the queries rely on: stored dates and quoted SQL literals.
 */
@RunWith(RobolectricTestRunner.class)
public class DateAndQuotingRulesTest {

    @Test
    public void storedDatesAreCutByTheReportDateFilter() throws Exception {
        // Parse then format pads month and day to two digits; a null date formats as the empty
        // string.
        assertEquals("01/05/2024", RT_DateFormater.format(RT_DateFormater.parse("1/5/2024")));
        assertEquals("", RT_DateFormater.format(null));

        SQLiteHandler handler = TestDatabase.fresh();
        // Each order is named after its date, so the names returned show which dates passed. Two
        // dates fall just outside January 2024, one on each side.
        for (String date : new String[]{"01/05/2024", "12/31/2023", "02/01/2024", "01/31/2024"}) {
            ReportOrders order = new ReportOrders();
            order.setOrderDate(RT_DateFormater.parse(date));
            order.setCustomerName(date);
            handler.insert(order);
        }
        ArrayList<String> params = new ArrayList<>();
        // The list gives start month, day, year, then end month, day, year: 1/1/2024 to 1/31/2024.
        // The clause's bound values are collected in params and passed with the query.
        String where = new TopItemsReportFragment().buildDateFilterClause(
                new ArrayList<>(Arrays.asList("1", "1", "2024", "1", "31", "2024")), params);
        Cursor cursor = handler.rawQuery("SELECT CustomerName FROM ReportOrders WHERE " + where
                + " ORDER BY CustomerName", params.toArray(new String[0]));
        ArrayList<String> found = new ArrayList<>();
        while (cursor.moveToNext()) {
            found.add(cursor.getString(0));
        }
        cursor.close();
        // Both ends are inclusive, so 01/31/2024 is kept. Ordering by name sorts the date strings
        // as text.
        assertEquals(Arrays.asList("01/05/2024", "01/31/2024"), found);
    }

    @Test
    public void quotedLiteralsKeepTheirTextInSql() throws Exception {
        // Null and the empty string both become the bare SQL NULL rather than a quoted value.
        assertEquals("NULL", StringUtil.nullStringQuote(null));
        assertEquals("NULL", StringUtil.nullStringQuote(""));
        // implode only joins the items with the separator; it adds no quotes of its own.
        assertEquals("'a','b'", StringUtil.implode(",", new Object[]{"'a'", "'b'"}));

        SQLiteHandler handler = TestDatabase.fresh();
        // The embedded apostrophes must be escaped for the literal to parse, and reading both
        // columns back checks the text, ampersand included, comes out as it went in.
        Cursor cursor = handler.rawQuery("SELECT " + StringUtil.StringQuote("O'Brien's") + ", "
                + StringUtil.nullStringQuote("Smith & Co"), null);
        cursor.moveToFirst();
        assertEquals("O'Brien's", cursor.getString(0));
        assertEquals("Smith & Co", cursor.getString(1));
        cursor.close();
    }
}
