package com.android.reptime;

import com.android.reptime.tblObjects.Orders;

import java.util.ArrayList;

/**
 * Implemented by a screen that pushes orders to the main office and shows the push progress.
 */
public interface IOrderSubmit {

    /**
     * Pushes the given orders to the main office.
     */
    void submitOrders(ArrayList<Orders> orders);

    /**
     * Called as each order is pushed; progress is the number of orders handled so far.
     */
    void updateSubmitProgress(int progress);
}
