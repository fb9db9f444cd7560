/*
 * Calls an order screen accepts from its host: switch and fill the customer view, edit or remove
 * an item by list position, save the order, and reload items.
 */
package com.android.reptime.fragments;

import android.widget.ViewSwitcher;

import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerShip;

public interface IOrderFragment {
    void toggleCustomerView();
    void setCustomerInfoFields(Customer customer, CustomerShip custShip);
    void removeItemFromOrder(int position);
    void editItem(int position);
    void saveOrder();
    void refreshItems();

    ViewSwitcher getCustomerViewSwitcher();
}
