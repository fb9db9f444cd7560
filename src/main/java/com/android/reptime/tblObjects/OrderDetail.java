/*
 * Represents one line of an order as a row of the SQLite table "OrderDetail", with the catalog
 * data for the line (number, description, unit price, unit quantity) held in a wrapped Catalog
 * object rather than in its own fields. getListFromCursor turns query rows into instances, and the
 * three setProperty overloads route each column name and typed value either into this object or
 * into that Catalog. setValues writes the same fields, plus the joined catalog columns, into
 * ContentValues. getOriginalItem creates the Catalog on first use, so the other methods can reach
 * it without a null check. Price tiers are loaded from the database once per instance and kept in
 * a transient cache.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.StringUtil;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.primitives.Doubles;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

public class OrderDetail extends AbstractTable implements ITable
{
	private static final long serialVersionUID = 1000L;
	/**
	 * Left empty here, whereas ReportOrderDetails gives its syncQuery a name.
	 */
	public static String syncQuery = "";

	public static final String COL_QTY = "Qty";
	public static final String COL_ORDER_ID = "OrderID";
	public static final String COL_CATALOG_ID = "CatalogID";
	public static final String COL_SIZE = "Size";
	public static final String COL_STYLE = "Style";
	public static final String COL_COLOR = "Color";
	public static final String COL_ALTERNATE_ID = "AlternateID";
	public static final String COL_ITEM_DISCOUNT = "ItemDiscount";
	public static final String COL_ITEM_NOTES = "ItemNotes";


	/**
	 * A percentage rather than a fraction: getItemTotal divides it by 100, so 15 means 15% off.
	 */
	double itemDiscount;
	private String alternateID;
	private String color;
	private String itemNotes;
	/**
	 * Not part of equals, hashCode or toString, and setValues never writes it; only the persisted
	 * orderID links a stored row to its order.
	 */
	private Orders   orderHeader;
	long           orderID;
	/**
	 * May be null until getOriginalItem creates an empty Catalog; code in this class reads it
	 * through that getter, except equals, hashCode and toString, which use the field as it is.
	 */
	Catalog        originalItem;
	/**
	 * A null value means "not loaded yet"; getPriceStructure fills it, and transient keeps it out
	 * of Java serialization.
	 */
	private transient ArrayList<CatalogPriceStructure> priceStructure;
	long           qty;
	private long recordID;
	private String size;
	private String style;

	/**
	 * Stores the given Catalog reference itself; size, color and style stay null, so hasSCS is
	 * false until they are set.
	 */
	public OrderDetail(Catalog item, long qty)
	{
		originalItem = item;
		this.qty = qty;
	}
	public OrderDetail()
	{
		// needed for generic type when getting values from cursor
	}

	/**
	 * sizeColorStyle must not be null, because its three values are read straight away.
	 */
	public OrderDetail(Catalog catalog, CatalogSizeColorStyle sizeColorStyle, long qty)
	{
		setOriginalItem(catalog);
		setSize(sizeColorStyle.getSize());
		setColor(sizeColorStyle.getColor());
		setStyle(sizeColorStyle.getStyle());
		setQty(qty);
	}

	/**
	 * Tracks only a total instead of item details. A default catalog object is created
	 * using data from the order header.
	 *
	 * @param orderHeader the order this detail belongs to
	 * @param totalString the total as text; 0 if it cannot be parsed
	 * @param qtyString   the quantity as text; 1 if empty or not a number
	 */
	public OrderDetail(Orders orderHeader, String totalString, String qtyString)
	{
		// orderHeader must not be null, because getTotalOnlyCatalogObject reads its manufacturer
		// ID. Example: totalString "19.99" with qtyString "3x" gives a total of 19.99 and qty 1,
		// since Ints.tryParse rejects "3x"; "2.5" is also rejected and gives qty 1.
		this.orderHeader = orderHeader;
		Double total = Doubles.tryParse(totalString);
		if (total == null) total = 0.0;
		if (!StringUtil.isEmptyString(qtyString))
		{
			Integer qty = Ints.tryParse(qtyString);
			if (qty == null) qty = 1;
			setQty(qty);
		}
		else
		{
			setQty(1);
		}

		Catalog catalog = getTotalOnlyCatalogObject(orderHeader, total);
		setOriginalItem(catalog);
	}


	/**
	 * The total becomes the unit price with a unit quantity of 1, so getItemTotal yields total ×
	 * qty less any discount. The argument is cast to Orders, so any other ITable throws
	 * ClassCastException.
	 */
	@NonNull
	public static Catalog getTotalOnlyCatalogObject(ITable orderHeader, Double total)
	{
		Catalog catalog = new Catalog();
		catalog.setManufacturerID(((Orders) orderHeader).getManufacturerID());
		catalog.setCatalogNumber("None");
		catalog.setDescription("Total Only");
		catalog.setUnitPrice(total);
		catalog.setUnitQty(1);
		return catalog;
	}

	/**
	 * Sorts by the catalog's manufacturer ID in ascending order; getOriginalItem never returns
	 * null, so a detail without a catalog sorts under the ID of an empty Catalog.
	 */
	public static Comparator<OrderDetail>MfgComparator = new Comparator<OrderDetail>()
	{
		@Override
		public int compare(OrderDetail o1, OrderDetail o2)
		{
			return Long.compare(o1.getOriginalItem().getManufacturerID(), o2.getOriginalItem()
					.getManufacturerID());
		}
	};

	/**
	 * Uses the same eight fields as equals; itemDiscount, itemNotes, orderHeader and
	 * priceStructure are left out, so two lines that differ only in discount or notes are equal
	 * and hash alike.
	 */
	@Override
	public int hashCode()
	{
		return Objects.hashCode(
				originalItem,
				qty,
				orderID,
				alternateID,
				recordID,
				size,
				color,
				style);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		OrderDetail that = (OrderDetail) o;
		// The negated OR returns false as soon as any one of the eight fields differs; primitive
		// fields are boxed for Objects.equal.
		return !((!Objects.equal(this.qty, that.qty)) ||
				(!Objects.equal(this.orderID, that.orderID)) ||
				(!Objects.equal(this.recordID, that.recordID)) ||
				(!Objects.equal(this.originalItem, that.originalItem)) ||
				(!Objects.equal(this.alternateID, that.alternateID)) ||
				(!Objects.equal(this.size, that.size)) ||
				(!Objects.equal(this.color, that.color)) ||
				(!Objects.equal(this.style, that.style)));
	}

	@Override
	public String toString()
	{
		// priceStructure prints as null when it has not been loaded yet; alternateID, itemDiscount
		// and itemNotes are not printed.
		return MoreObjects.toStringHelper(this)
				.add("color", color)
				.add("orderID", orderID)
				.add("priceStructure", priceStructure)
				.add("qty", qty)
				.add("recordID", recordID)
				.add("size", size)
				.add("style", style)
				.add("originalItem", originalItem)
				.toString();
	}

	@Override
	public HashMap<String, String> getColumnNames()
	{
		// Keys are column names and values are SQLite type names; this map covers both the
		// OrderDetail columns and the catalog columns that come from the join.
		HashMap<String, String> map = new HashMap<>();
		map.put("RecordID", "REAL");
		map.put(COL_QTY, "REAL");
		map.put(COL_ORDER_ID, "INTEGER");
		map.put(COL_CATALOG_ID, "INTEGER");
		map.put(COL_SIZE, "TEXT");
		map.put(COL_STYLE, "TEXT");
		map.put(COL_COLOR, "TEXT");
		map.put(COL_ITEM_DISCOUNT, "REAL");
		map.put(COL_ITEM_NOTES, "TEXT");
		map.put(COL_ALTERNATE_ID, "TEXT");

		// join properties
		map.put("CatalogNumber", "TEXT");
		map.put("Description", "TEXT");
		map.put("UnitPrice", "REAL");
		map.put("UnitQty", "REAL");

		return map;
	}


	@Override
	public ArrayList<ITable> getListFromCursor(final Cursor cursor)
	{
		cursor.moveToFirst();

		ArrayList<ITable> list = new ArrayList<>();
		// The do/while reads the row at the first position before it tests moveToNext, so each row
		// from the first to the last gives one new OrderDetail.
		do
		{
			list.add(getSingleFromCursor(cursor, new OrderDetail()));
		} while (cursor.moveToNext());

		return list;
	}

	@Override
	public long getPrimaryKeyValue()
	{
		return getRecordID();
	}


	@Override
	public void setProperty(String key, String value)
	{
		// Keys that match no case are ignored. For CatalogNumber, an empty value never replaces a
		// non-empty number: with a stored "A100" and a value of "", it logs and keeps "A100"; if
		// both are empty, it logs and still stores the value.
		switch (key)
		{
			case "CatalogNumber":
				if (StringUtil.isEmptyString(value) && !StringUtil.isEmptyString(getOriginalItem()
						.getCatalogNumber()))
				{
					RTLogger.e(getClass(), "Trying to set a null catalog number on the order " +
							"details for original value of: " + getOriginalItem()
							.getCatalogNumber());
					break;
				}

				if (StringUtil.isEmptyString(value))
					RTLogger.e(getClass(), "Trying to set a null catalog number on the order " +
							"details for detail ID = " + getRecordID());

				getOriginalItem().setCatalogNumber(value);
				break;

			case "Description":
				getOriginalItem().setDescription(value);
				break;

			case COL_STYLE:
				setStyle(value);
				break;

			case COL_SIZE:
				setSize(value);
				break;

			case COL_COLOR:
				setColor(value);
				break;

			case COL_ALTERNATE_ID:
				setAlternateID(value);
				break;

			case COL_ITEM_NOTES:
				setItemNotes(value);
				break;
		}
	}

	@Override
	public void setProperty(String key, double value)
	{
		// A Qty value is truncated when cast to long: 2.9 becomes 2.
		switch (key)
		{
			case "UnitPrice":
				getOriginalItem().setUnitPrice(value);
				break;

			case COL_ITEM_DISCOUNT:
				setItemDiscount(value);
				break;

			case COL_QTY:
				setQty((long) value);
				break;
		}
	}

	@Override
	public void setProperty(String key, long value)
	{
		// CatalogID is stored as the wrapped Catalog's record ID, which is what getPriceStructure
		// later uses in its query; UnitQty is narrowed to int; other keys are ignored.
		if (key.equals("UnitQty"))
		{
			getOriginalItem().setUnitQty((int) value);
		}
		else if (key.equals("RecordID"))
		{
			setRecordID(value);
		}
		else if (key.equals(COL_ORDER_ID))
		{
			setOrderID(value);
		}
		else if (key.equals(COL_CATALOG_ID))
		{
			getOriginalItem().setRecordID(value);
		}
	}

	@Override
	public boolean setValues(ContentValues values, ITable object)
	{
		try
		{
			// Values are read from the object argument, not from this. The cast fails for any
			// other ITable type; that failure is logged and false is returned. RecordID is not put
			// here, unlike in ReportOrderDetails.
			OrderDetail order = (OrderDetail) object;
			values.put(COL_QTY, order.getQty());
			values.put(COL_ORDER_ID, order.getOrderID());
			values.put(COL_CATALOG_ID, order.getOriginalItem()
					.getRecordID());
			values.put(COL_SIZE, order.getSize());
			values.put(COL_STYLE, order.getStyle());
			values.put(COL_COLOR, order.getColor());
			values.put(COL_ALTERNATE_ID, order.getAlternateID());
			values.put(COL_ITEM_DISCOUNT, order.getItemDiscount());
			values.put(COL_ITEM_NOTES, order.getItemNotes());

			// join properties
			values.put("CatalogNumber", order.getOriginalItem()
					.getCatalogNumber());
			values.put("Description", order.getOriginalItem()
					.getDescription());
			values.put("UnitPrice", order.getOriginalItem()
					.getUnitPrice());
			values.put("UnitQty", order.getOriginalItem()
					.getUnitQty());

			return true;
		}
		catch (ClassCastException e)
		{
			RTLogger.e("OrderDetail", "ClassCastException while setting values for " +
					"OrderDetail", e);
			return false;
		}
	}


	public String getAlternateID()
	{
		return alternateID;
	}

	public void setAlternateID(final String alternateID)
	{
		this.alternateID = alternateID;
	}

	public String getColor()
	{
		return color;
	}

	public void setColor(final String color)
	{
		this.color = color;
	}

	public double getItemDiscount()
	{
		return itemDiscount;
	}

	public void setItemDiscount(final double itemDiscount)
	{
		this.itemDiscount = itemDiscount;
	}

	public String getItemNotes()
	{
		return itemNotes;
	}

	public void setItemNotes(final String itemNotes)
	{
		this.itemNotes = itemNotes;
	}

	/**
	 * Get the subtotal for this item: unit price times quantity, reduced by the item discount
	 * percentage.
	 *
	 * @return the discounted subtotal for this item
	 */
	public double getItemTotal()
	{
		// Example: unit price 10.0, qty 3 and discount 15 gives 30 × 0.85 = 25.5; a discount of 0
		// leaves the full 30.0.
		return (getOriginalItem()
				.getUnitPrice() * getQty()) * (1.0 - (getItemDiscount() / 100));
	}

	public Orders getOrderHeader()
	{
		return orderHeader;
	}

	public void setOrderHeader(final Orders orderHeader)
	{
		this.orderHeader = orderHeader;
	}

	public long getOrderID()
	{
		return orderID;
	}

	public void setOrderID(final long orderID)
	{
		this.orderID = orderID;
	}

	public Catalog getOriginalItem()
	{
		// Created lazily so that setProperty can write catalog columns onto a detail built with
		// the no-argument constructor; later callers see that same instance.
		if (originalItem == null) originalItem = new Catalog();
		return originalItem;
	}

	public void setOriginalItem(final Catalog originalItem)
	{
		this.originalItem = originalItem;
	}

	public ArrayList<CatalogPriceStructure> getPriceStructure(final Context context)
	{
		// Only the first call runs a query; later calls return the cached list, even if
		// setOriginalItem has since replaced the catalog. The context is used only on that first
		// call.
		if (priceStructure == null)
		{
			// check the database to see if there are any CatalogPriceStructure items in
			// there for this catalog item. This is the 1st time the PRICE objects are requested
			SQLiteHandler db = SQLiteHandler.getInstance(context);

			// A catalog without a positive record ID has no rows to match, so an empty list is
			// cached and no query runs.
			if (getOriginalItem()
					.getRecordID() <= 0)
			{
				priceStructure = new ArrayList<>();
				return priceStructure;
			}

			// Selects the CatalogPriceStructure rows whose catalog ID equals this item's record
			// ID, with the ID passed as text.
			ArrayList<ITable> priceStructureList = db.getAllInTable(
					"CatalogPriceStructure",
					new String[]{CatalogPriceStructure.COL_CATALOG_ID},
					new String[]{getOriginalItem().getRecordID() + ""},
					new CatalogPriceStructure());

			priceStructure = new ArrayList<>();
			for (ITable item : priceStructureList)
			{
				CatalogPriceStructure structure = (CatalogPriceStructure) item;

				// only keep entries with a positive low and high range
				if (structure.getLowRange() <= 0 || (structure.getHighRange() <= 0)) continue;

				priceStructure.add(structure);
			}
		}

		return priceStructure;
	}

	public long getQty()
	{
		return qty;
	}

	public void setQty(final long qty)
	{
		this.qty = qty;
	}

	public long getRecordID()
	{
		return recordID;
	}

	public void setRecordID(final long recordID)
	{
		this.recordID = recordID;
	}

	public String getSize()
	{
		return size;
	}

	public void setSize(final String size)
	{
		this.size = size;
	}

	public String getStyle()
	{
		return style;
	}

	public void setStyle(final String style)
	{
		this.style = style;
	}

	@Override
	public String getTableName()
	{
		return "OrderDetail";
	}

	public boolean hasSCS()
	{
		// check the size, color and style strings and return true if ANY ONE of them has a string
		// at all
		if (!StringUtil.isEmptyString(size)) return true;
		if (!StringUtil.isEmptyString(color)) return true;
		return !StringUtil.isEmptyString(style);
	}

}
