package com.android.reptime.reports;

import android.util.Pair;

import java.util.ArrayList;

public interface IFilterListener
{
    /**
     * These codes are the values passed as the field argument of getFilterList and
     * updateFilterField.
     */
    public static final int FILTER_OPTION_NONE = 0;
    public static final int FILTER_OPTION_MANUFACTURER = 1;
    public static final int FILTER_OPTION_ORDER_CODE = 2;
    public static final int FILTER_OPTION_ORDER_DATE = 3;
    /**
     * Fields of an interface are implicitly public, static and final, so this constant is as
     * visible as the others.
     */
    static final int FILTER_OPTION_CUSTOMER = 4;

    /**
     * Retrieve the distinct list of values from the specified field.
     * @param field The filter column in the report.
     * @return A List of strings representing the values in the filter column.
     */
    public ArrayList<String> getFilterList(int field);

    /**
     * The filtered query should update the current report.
     */
    public void filter();

    /**
     * Update the filter fields with the specified values.
     * @param manuIDs The values from the selection box.
     * @param field The filter option the values belong to.
     */
    public void updateFilterField(ArrayList<String> manuIDs, int field);



    /**
     * Reset the filter to show all of the results in the current report.
     */
    public void resetFilter();

    /**
     * Return the report SQL for the specified report. This will vary depending on the table.
     *
     * @return A Pair object representing the SQL statement and selection args to be used.
     */
    public Pair<String, String[]> getReportSQL();

    /**
     * Start the AsyncTaskLoader, load the cursor and refresh the view.
     * @param p Pair representing the SQL statement and selection arguments.
     */
    public void startReportLoader(Pair<String, String[]> p);
}
