/*
 * Robolectric tests of the local SQLite database: that a fresh one has every table the app lists,
 * and that an order written through the handler reads back with the same values. Each test builds
 * its own database with TestDatabase.fresh, so no state carries over between them.
 */
package com.android.reptime.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.android.reptime.TestDatabase;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.util.RT_DateFormater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The local database: its schema and a table object's way in and out.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteHandlerTest {

    @Test
    public void createsEveryTable() throws Exception {
        SQLiteHandler handler = TestDatabase.fresh();
        // sqlite_master holds one row per schema object, and the type filter keeps only tables.
        Cursor cursor = handler.rawQuery("SELECT name FROM sqlite_master WHERE type = ?", new String[]{"table"});
        Set<String> names = new HashSet<>();
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        // Every name in ITable.Tables must exist. Extra tables in the database do not fail the
        // test.
        for (String table : ITable.Tables) {
            assertTrue(table, names.contains(table));
        }
    }

    @Test
    public void anOrderGoesInAndComesBackWithItsValues() throws Exception {
        SQLiteHandler handler = TestDatabase.fresh();
        Orders order = new Orders();
        order.setCustomerID(42);
        // The quotes in the PO check that values with a single quote survive the insert and the
        // read.
        order.setPo("PO-7 'rush'");
        order.setNotes("Deliver to the back door");
        // The date is parsed and later formatted with the same formatter, so the test holds only
        // if that pair round-trips.
        order.setOrderDate(RT_DateFormater.parse("03/09/2024"));
        order.setOrderDiscount(12.5);
        order.setAcceptBackOrders(true);
        long id = handler.insert(order);

        @SuppressWarnings("unchecked")
        ArrayList<Orders> found = (ArrayList<Orders>) handler.getAllInTable(Orders.class.getCanonicalName(),
                new String[]{"RecordID"}, new String[]{String.valueOf(id)});
        assertEquals(1, found.size());
        Orders back = found.get(0);
        assertEquals(id, back.getRecordID());
        assertEquals(42, back.getCustomerID());
        assertEquals("PO-7 'rush'", back.getPo());
        assertEquals("Deliver to the back door", back.getNotes());
        assertEquals("03/09/2024", RT_DateFormater.format(back.getOrderDate()));
        // A delta is needed because doubles are compared, although 12.5 is exact in binary.
        assertEquals(12.5, back.getOrderDiscount(), 0.0001);
        assertTrue(back.isAcceptBackOrders());
    }
}
