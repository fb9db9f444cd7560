package com.android.reptime.fragments;

import com.android.reptime.tblObjects.Catalog;
import com.android.reptime.tblObjects.CatalogSizeColorStyle;
import com.android.reptime.tblObjects.CustomerTerms;
import com.android.reptime.tblObjects.Orders;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This interface must be implemented by activities that contain this
 * fragment to allow an interaction in this fragment to be communicated
 * to the activity and potentially other fragments contained in that
 * activity.
 */
public interface IFragmentInteractionListener {
    /**
     * Implemented by the host activity; fragments report user actions through these callbacks.
     */
    void onTermsFragmentListener(CustomerTerms terms);
    void onSpecialOffersInteraction(String offer);
    void onItemSummaryInteraction(Orders selectedItem);

    /**
     * Single-style overload keyed by style ID. The other overload takes a list of styles, a
     * Long-to-Long map and a cost.
     */
    void onQtyPickerInteraction(Catalog catItem, long styleId, double numStyles, Orders orderItem, boolean isNewItem);
    void onQtyPickerInteraction(Catalog catItem, ArrayList<CatalogSizeColorStyle> styles,
                                HashMap<Long, Long> numStyles, double cost, Orders selectedItem, boolean isNewItem);
    void updateItemImage(Catalog item);
    void onCustomerEditListener();
}
