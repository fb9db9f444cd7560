package com.android.reptime.enums;

/**
 * Order types. toString() gives the display text, which is also the value stored in
 * Orders.OrderType and in the default-order-type preference.
 */
public enum OrderType {
    LINE_ITEM("Line Item"), TOTAL_ONLY("Total Only"), QUOTES("Quotes"), SAMPLES("Samples");

    private final String name;

    OrderType(String name) {
        this.name = name;
    }

    /** True when the text equals this type's display text; false for null. */
    public boolean equalsName(String otherName) {
        return otherName != null && name.equals(otherName);
    }

    @Override
    public String toString() {
        return name;
    }
}
