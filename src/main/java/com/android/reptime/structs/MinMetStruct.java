/*
 * A serializable value holder that pairs a Manufacturer with a minimum, a running total and two
 * item counts. Each setter returns the same instance, so calls can be chained. The no-argument
 * constructor leaves the numbers at zero and the manufacturer null.
 */
package com.android.reptime.structs;

import com.android.reptime.tblObjects.Manufacturer;

import java.io.Serializable;

public class MinMetStruct implements Serializable
{
    public Manufacturer manufacturer;

    public double minimum;
    public long numItems;
    public long countItems;
    public double currentTotal;

    public MinMetStruct(Manufacturer manufacturer,
                        double minimum, Double currentTotal, long numItems, long countItems)
    {
        this.manufacturer = manufacturer;
        this.minimum = minimum;
        // Unboxing the Double here means a null currentTotal throws NullPointerException before
        // the object is built.
        this.currentTotal = currentTotal;
        this.numItems = numItems;
        this.countItems = countItems;
    }

    public MinMetStruct(){}

    public long getCountItems()
    {
        return countItems;
    }

    /**
     * Returns this so calls chain, for example new
     * MinMetStruct().setMinimum(500).setCurrentTotal(320.5).setCountItems(3).
     */
    public MinMetStruct setCountItems(long countItems)
    {
        this.countItems = countItems;
        return this;
    }

    public double getCurrentTotal()
    {
        return currentTotal;
    }

    public MinMetStruct setCurrentTotal(double currentTotal)
    {
        this.currentTotal = currentTotal;
        return this;
    }

    public Manufacturer getManufacturer()
    {
        return manufacturer;
    }

    public MinMetStruct setManufacturer(Manufacturer manufacturer)
    {
        this.manufacturer = manufacturer;
        return this;
    }

    public double getMinimum()
    {
        return minimum;
    }

    public MinMetStruct setMinimum(double minimum)
    {
        this.minimum = minimum;
        return this;
    }

    public long getNumItems()
    {
        return numItems;
    }

    public MinMetStruct setNumItems(long numItems)
    {
        this.numItems = numItems;
        return this;
    }

}
