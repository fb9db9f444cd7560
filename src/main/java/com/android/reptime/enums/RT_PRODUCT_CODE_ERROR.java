/*
 * Outcomes of looking up an item by product code and adding it to an order.
 */
package com.android.reptime.enums;

public enum RT_PRODUCT_CODE_ERROR {
    NULL_PRODUCT_CODE, BLANK_PRODUCT_CODE, MULTIPLE_ITEMS_FOUND, NO_ITEMS_FOUND,
    NO_ITEMS_FOUND_FOR_MANUFACTURER, ITEM_IN_ORDER, ITEM_ADDED
}
