/*
 * Shared helpers for report fragments that build SQL WHERE fragments with ? placeholders. Each
 * method appends the bound values to the caller's params list in placeholder order and returns the
 * clause text.
 */
package com.android.reptime.fragments;

import android.support.v4.app.Fragment;

import com.android.reptime.logging.RTLogger;
import com.android.reptime.reports.IFilterListener;

import java.util.ArrayList;

public abstract class AbstractReportFragment extends Fragment implements IFilterListener {
    /**
     * dateValues holds start month, day and year at indices 0 to 2 and end month, day and year at
     * 3 to 5. Single-digit months and days are zero-padded, so month "3" becomes "03", and
     * yyyyMMdd strings compare correctly as text. ORDERDATE is read as month at characters 1–2,
     * day at 4–5 and year at 7–10. The range includes both ends.
     */
    public String buildDateFilterClause(ArrayList<String> dateValues, ArrayList<String> params) {
        String startMonth = dateValues.get(0).length() == 1 ? "0" + dateValues.get(0) : dateValues.get(0);
        String startDay = dateValues.get(1).length() == 1 ? "0" + dateValues.get(1) : dateValues.get(1);
        String startDate = dateValues.get(2) + startMonth + startDay;

        String endMonth = dateValues.get(3).length() == 1 ? "0" + dateValues.get(3) : dateValues.get(3);
        String endDay = dateValues.get(4).length() == 1 ? "0" + dateValues.get(4) : dateValues.get(4);
        String endDate = dateValues.get(5) + endMonth + endDay;
        RTLogger.d(getClass(), "Start Date = " + startDate + ". End Date = " + endDate);
        params.add(startDate);
        params.add(endDate);

        return "(" +
                // Grabs dates in form (year month day) to compare dates properly
                "(substr(ORDERDATE, 7, 4) || substr(ORDERDATE, 1, 2) || substr(ORDERDATE, 4, 2))>=?" +
                " AND (substr(ORDERDATE, 7, 4) || substr(ORDERDATE, 1, 2) || substr(ORDERDATE, 4, 2))<=?" +
                ")";
    }

    /**
     * Each value adds one OR'd equality test on the upper-cased column and one param. Two values
     * give "UPPER(c) = ?  OR UPPER(c) = ? ". An empty list returns "" and adds no params.
     */
    public String buildFilterClause(ArrayList<String> filterValues, String columnName, ArrayList<String> params) {
        String sql = "";
        for (String c : filterValues) {
            if (sql.length() == 0)
                sql += "UPPER(" + columnName + ") = ? ";
            else
                sql += " OR UPPER(" + columnName + ") = ? ";
            params.add(c);
        }

        return sql;
    }
}
