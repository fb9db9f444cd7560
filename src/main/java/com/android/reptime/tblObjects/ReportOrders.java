/*
 * Maps one row of the ReportOrders SQLite table to an object and back. getListFromCursor walks a
 * cursor and hands each row, with a fresh instance, to the inherited getSingleFromCursor. The
 * three typed setProperty overloads accept values by the column names that getColumnNames
 * declares. setValues goes the other way, copying an instance's fields into ContentValues for a
 * write. The related Customer and Manufacturer objects and the order's detail lines are loaded or
 * created on first access and cached in fields. The plain ID fields keep the links that the table
 * itself stores.
 */
package com.android.reptime.tblObjects;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.logging.RTLogger;
import com.android.reptime.util.RT_DateFormater;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class ReportOrders extends AbstractTable implements Serializable
{
	private static final long serialVersionUID = 2000;
	public static final String COL_ALTERNATE_ID = "AlternateID";
	public static final String COL_CUSTOMER_ID = "CustomerID";
	public static final String COL_CUSTOMER_NAME = "CustomerName";
	public static final String COL_MANUFACTURER_ID = "ManufacturerID";
	public static final String COL_MANUFACTURER_NAME = "ManufacturerName";
	public static final String COL_ORDER_CODE = "OrderCode";
	public static final String COL_ORDER_DATE = "OrderDate";
	private static final String COL_ORDER_TOTAL = "OrderTotal";
	private static final String COL_ORDER_TYPE = "OrderType";
	public static final String COL_ORDER_WRITER = "OrderWriter";
	public static final String COL_ORIGINAL_CUSTOMER_ID = "OriginalCustomerID";
	public static final String COL_ORIGINAL_MANUFACTURER_ID = "OriginalManufacturerID";
	public static final String COL_ORIGINAL_SALESPERSON_ID = "OriginalSalespersonID";
	public static final String COL_PO = "PO";
	public static final String COL_SALESPERSON = "Salesperson";
	public static final String COL_SHIP_CUSTOMER_NAME = "ShipCustomerName";
	public static final String COL_SHIP_DATE = "ShipDate";
	public static String syncQuery = "hhGetReportOrders";

	private String alternateID;
	/**
	 * Cached Customer object, set through setCustomer or loaded on demand by getCustomer(Context);
	 * the table keeps only customerID.
	 */
	private Customer customer;
	private long customerID;
	private String customerName;
	private ArrayList<OrderDetail> details;
	private Manufacturer manufacturer;
	private long manufacturerID;
	private String manufacturerName;
	private String orderCode;
	/**
	 * Null means unset; getOrderDate replaces null with the current time on its first call.
	 */
	private Date orderDate;
	private double orderTotal;
	private String orderType;
	private String orderWriter;
	private String originalCustomerID;
	private String originalManufacturerID;
	private String originalSalespersonID;
	private String po;
	private long recordID;
	private String salesperson;
	private String shipCustomerName;
	private Date shipDate;

	@Override
	public int hashCode()
	{
		// Combines the two entity IDs, the PO, both dates, the record ID and the alternate ID in
		// the usual multiply-by-31 chain; each long is folded to an int by XOR-ing its high and
		// low halves.
		int result = (int) (customerID ^ (customerID >>> 32));
		result = 31 * result + (int) (manufacturerID ^ (manufacturerID >>> 32));
		result = 31 * result + ((po != null) ? po.hashCode() : 0);
		result = 31 * result + ((orderDate != null) ? orderDate.hashCode() : 0);
		result = 31 * result + ((shipDate != null) ? shipDate.hashCode() : 0);
		result = 31 * result + (int) (recordID ^ (recordID >>> 32));
		result = 31 * result + ((alternateID != null) ? alternateID.hashCode() : 0);
		// 37 * result + result equals 38 * result, with int overflow wrapping; a chain value of 10
		// returns 380.
		return 37 * result + result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if(!(obj instanceof ReportOrders))
		{
			return false;
		}
		if(obj == this)
		{
			return true;
		}
		ReportOrders order = (ReportOrders) obj;
		// Only the other object's record ID picks the path: when it is positive the two record IDs
		// must match, and when it is 0 the comparison falls back to equal hash codes.
		if(order.getRecordID() > 0)
		{
			return (order.getRecordID() == getRecordID());
		}
		else
		{
			return (obj.hashCode() == hashCode());
		}
	}

	@Override
	public String toString()
	{
		return super.toString();
	}

	@Override
	public HashMap<String, String> getColumnNames()
	{
		// Built once on first call into the inherited columnNames field and reused afterwards;
		// RecordID has no COL_ constant here and is matched by its literal name.
		if(columnNames == null)
		{
			columnNames = new HashMap<String, String>();
			columnNames.put("RecordID", "INTEGER");
			columnNames.put(COL_CUSTOMER_ID, "INTEGER");
			columnNames.put(COL_CUSTOMER_NAME, "TEXT");
			columnNames.put(COL_SHIP_CUSTOMER_NAME, "TEXT");
			columnNames.put(COL_MANUFACTURER_ID, "INTEGER");
			columnNames.put(COL_MANUFACTURER_NAME, "TEXT");
			columnNames.put(COL_SALESPERSON, "TEXT");
			columnNames.put(COL_PO, "TEXT");
			columnNames.put(COL_ORDER_WRITER, "TEXT");
			columnNames.put(COL_ORDER_DATE, "TEXT");
			columnNames.put(COL_SHIP_DATE, "TEXT");
			columnNames.put(COL_ORDER_CODE, "TEXT");
			columnNames.put(COL_ORDER_TYPE, "TEXT");
			columnNames.put(COL_ORDER_TOTAL, "REAL");
			columnNames.put(COL_ALTERNATE_ID, "TEXT");
			columnNames.put(COL_ORIGINAL_CUSTOMER_ID, "TEXT");
			columnNames.put(COL_ORIGINAL_MANUFACTURER_ID, "TEXT");
			columnNames.put(COL_ORIGINAL_SALESPERSON_ID, "TEXT");
		}
		return columnNames;
	}

	@Override
	public ArrayList<ITable> getListFromCursor(Cursor cursor)
	{
		// An empty cursor gives an empty list; otherwise the do/while reads the first row before
		// moveToNext is checked.
		ArrayList<ITable> list = new ArrayList<ITable>();
		if(!cursor.moveToFirst())
		{
			return list;
		}
		do
		{
			ITable obj = getSingleFromCursor(cursor, new ReportOrders());
			list.add(obj);
		} while(cursor.moveToNext());
		return list;
	}

	@Override
	public long getPrimaryKeyValue()
	{
		// The record ID serves as the primary key.
		return getRecordID();
	}

	@Override
	public void setProperty(String columnName, String value)
	{
		// Matching is exact and case-sensitive; any name not listed, including the numeric columns
		// handled by the other overloads, is ignored.
		if(columnName.equals(COL_ALTERNATE_ID))
		{
			setAlternateID(value);
		}
		else if(columnName.equals(COL_CUSTOMER_NAME))
		{
			setCustomerName(value);
		}
		else if(columnName.equals(COL_SHIP_CUSTOMER_NAME))
		{
			setShipCustomerName(value);
		}
		else if(columnName.equals(COL_MANUFACTURER_NAME))
		{
			setManufacturerName(value);
		}
		else if(columnName.equals(COL_ORDER_TYPE))
		{
			setOrderType(value);
		}
		else if(columnName.equals(COL_ORDER_DATE))
		{
			try
			{
				// A value that RT_DateFormater cannot parse is logged and leaves the date null,
				// and getOrderDate then substitutes the current time on its next call.
				setOrderDate(RT_DateFormater.parse(value));
			}
			catch(ParseException e)
			{
				RTLogger.e("Orders.SetProperty", "Order Date Parse Exception", e);
				setOrderDate(null);
			}
		}
		else if(columnName.equals(COL_SHIP_DATE))
		{
			try
			{
				// An unparsable ship date is logged and stays null, which setValues later treats
				// as no ship date.
				setShipDate(RT_DateFormater.parse(value));
			}
			catch(ParseException e)
			{
				RTLogger.e("Orders.SetProperty", "Ship Date Parse Exception", e);
				setShipDate(null);
			}
		}
		else if(columnName.equals(COL_ORDER_CODE))
		{
			setOrderCode(value);
		}
		else if(columnName.equals(COL_SALESPERSON))
		{
			setSalesperson(value);
		}
		else if(columnName.equals(COL_ORDER_WRITER))
		{
			setOrderWriter(value);
		}
		else if(columnName.equals(COL_PO))
		{
			setPo(value);
		}
		else if(columnName.equals(COL_ORIGINAL_CUSTOMER_ID))
		{
			setOriginalCustomerID(value);
		}
		else if(columnName.equals(COL_ORIGINAL_SALESPERSON_ID))
		{
			setOriginalSalespersonID(value);
		}
		else if(columnName.equals(COL_ORIGINAL_MANUFACTURER_ID))
		{
			setOriginalManufacturerID(value);
		}
	}

	@Override
	public void setProperty(String columnName, double value)
	{
		// OrderTotal is the only REAL column, so every other name is ignored.
		if(columnName.equals(COL_ORDER_TOTAL))
		{
			setOrderTotal(value);
		}
	}

	@Override
	public void setProperty(String columnName, long value)
	{
		// The three INTEGER columns arrive through this overload.
		if(columnName.equals("RecordID"))
		{
			setRecordID(value);
		}
		else if(columnName.equals(COL_CUSTOMER_ID))
		{
			setCustomerID(value);
		}
		else if(columnName.equals(COL_MANUFACTURER_ID))
		{
			setManufacturerID(value);
		}
	}

	@Override
	public boolean setValues(ContentValues values, ITable obj)
	{
		try
		{
			// An argument of another type throws here, before anything is put, and the method
			// returns false.
			ReportOrders order = (ReportOrders) obj;
			// RecordID is not among the values written.
			values.put(COL_CUSTOMER_ID, order.getCustomerID());
			values.put(COL_CUSTOMER_NAME, order.getCustomerName());
			values.put(COL_SHIP_CUSTOMER_NAME, order.getShipCustomerName());
			values.put(COL_MANUFACTURER_ID, order.getManufacturerID());
			values.put(COL_MANUFACTURER_NAME, order.getManufacturerName());
			values.put(COL_PO, order.getPo());
			values.put(COL_SALESPERSON, order.getSalesperson());
			values.put(COL_ORDER_WRITER, order.getOrderWriter());
			// getOrderDate never returns null, so an order with no date is written with the
			// current time; the ship date below is left out of values entirely when it is null.
			values.put(COL_ORDER_DATE, RT_DateFormater.format(order.getOrderDate()));
			if(order.getShipDate() != null)
			{
				values.put(COL_SHIP_DATE, RT_DateFormater.format(order.getShipDate()));
			}
			values.put(COL_ORDER_TYPE, order.getOrderType());
			values.put(COL_ORDER_CODE, order.getOrderCode());
			// The stored orderTotal field is written as set, not the figure getRawOrderTotal
			// computes from the details.
			values.put(COL_ORDER_TOTAL, order.getOrderTotal());
			values.put(COL_ALTERNATE_ID, order.getAlternateID());
			values.put(COL_ORIGINAL_CUSTOMER_ID, order.getOriginalCustomerID());
			values.put(COL_ORIGINAL_SALESPERSON_ID, order.getOriginalSalespersonID());
			values.put(COL_ORIGINAL_MANUFACTURER_ID, order.getOriginalManufacturerID());
			return true;
		}
		catch(ClassCastException e)
		{
			return false;
		}
	}

	public String getAlternateID()
	{
		return alternateID;
	}

	public void setAlternateID(String alternateID)
	{
		this.alternateID = alternateID;
	}

	public Customer getCustomer()
	{
		return customer;
	}

	public void setCustomer(Customer customer)
	{
		// Keeps customerID in step with the object: the customer's record ID, or 0 when cleared.
		this.customer = customer;
		if(customer != null)
			setCustomerID(customer.getRecordID());
		else
			setCustomerID(0);
	}

	public Customer getCustomer(Context context)
	{
		// Queries the Customer table by customerID only while nothing is cached. On failure the
		// error is logged, null is returned, and the next call tries again. A successful load also
		// rewrites customerID from the loaded record.
		if(customer == null)
		{
			try
			{
				setCustomer((Customer) findByID(getCustomerID(), "Customer", context));
			}
			catch(Exception e)
			{
				RTLogger.e("Orders", "Error getting Customer Object For Customer ID '" + getCustomerID() + "'", e);
			}
		}
		return getCustomer();
	}

	public long getCustomerID()
	{
		return customerID;
	}

	public void setCustomerID(long customerID)
	{
		this.customerID = customerID;
	}

	public String getCustomerName()
	{
		return customerName;
	}

	public void setCustomerName(String customerName)
	{
		this.customerName = customerName;
	}

	public ArrayList<OrderDetail> getDetails()
	{
		// Created empty on first access so callers, getRawOrderTotal among them, can iterate
		// without a null check.
		if(details == null)
		{
			details = new ArrayList<OrderDetail>();
		}
		return details;
	}

	public void setDetails(ArrayList<OrderDetail> details)
	{
		this.details = details;
	}

	public Manufacturer getManufacturer()
	{
		return manufacturer;
	}

	public void setManufacturer(Manufacturer manufacturer)
	{
		// Unlike setCustomer, this leaves manufacturerID unchanged.
		this.manufacturer = manufacturer;
	}

	public Manufacturer getManufacturer(Context context)
	{
		if(manufacturer == null)
		{
			// Queries Manufacturer for RecordID equal to manufacturerID and builds the object from
			// the first row. The cursor is closed afterwards, and the result is cached so later
			// calls skip the query.
			SQLiteHandler dbHandler = SQLiteHandler.getInstance(context);
			Cursor cursor = dbHandler.query("Manufacturer", null, "RecordID=?", new String[] { "" + getManufacturerID() });
			cursor.moveToFirst();
			this.setManufacturer((Manufacturer) getSingleFromCursor(cursor, new Manufacturer()));
			dbHandler.closeCursor(cursor);
		}
		return getManufacturer();
	}

	public long getManufacturerID()
	{
		return manufacturerID;
	}

	public void setManufacturerID(long manufacturerID)
	{
		this.manufacturerID = manufacturerID;
	}

	public String getManufacturerName()
	{
		return manufacturerName;
	}

	public void setManufacturerName(String manufacturerName)
	{
		this.manufacturerName = manufacturerName;
	}

	public String getOrderCode()
	{
		return orderCode;
	}

	public void setOrderCode(String orderCode)
	{
		this.orderCode = orderCode;
	}

	public Date getOrderDate()
	{
		// The current time is stored, not just returned, so repeated calls give the same instant.
		if(orderDate == null)
		{
			orderDate = Calendar.getInstance().getTime();
		}
		return orderDate;
	}

	public void setOrderDate(Date orderDate)
	{
		this.orderDate = orderDate;
	}

	public double getOrderTotal()
	{
		return orderTotal;
	}

	public void setOrderTotal(double orderTotal)
	{
		this.orderTotal = orderTotal;
	}

	public String getOrderType()
	{
		return orderType;
	}

	public void setOrderType(String orderType)
	{
		this.orderType = orderType;
	}

	public String getOrderWriter()
	{
		return orderWriter;
	}

	public void setOrderWriter(String orderWriter)
	{
		this.orderWriter = orderWriter;
	}

	public String getOriginalCustomerID()
	{
		return originalCustomerID;
	}

	public void setOriginalCustomerID(String originalCustomerID)
	{
		this.originalCustomerID = originalCustomerID;
	}

	public String getOriginalManufacturerID()
	{
		return originalManufacturerID;
	}

	public void setOriginalManufacturerID(String originalManufacturerID)
	{
		this.originalManufacturerID = originalManufacturerID;
	}

	public String getOriginalSalespersonID()
	{
		return originalSalespersonID;
	}

	public void setOriginalSalespersonID(String originalSalespersonID)
	{
		this.originalSalespersonID = originalSalespersonID;
	}

	public String getPo()
	{
		return po;
	}

	public void setPo(String po)
	{
		this.po = po;
	}

	public double getRawOrderTotal()
	{
		// Recomputes the total from the detail lines rather than reading orderTotal. Each line
		// adds unit price times quantity, less its percentage discount: price 10.0, quantity 3 and
		// discount 15 add 10 * 3 * 0.85 = 25.5. With no details the result is 0.
		double orderTot = 0;
		for(int i = 0; i < getDetails().size(); i++)
		{
			// details is non-null here because the loop condition has already called getDetails.
			double price = details.get(i).getOriginalItem().getUnitPrice();
			double qty = details.get(i).getQty();
			orderTot += price * qty * (1 - (details.get(i).getItemDiscount() / 100.0));
		}
		return orderTot;
	}

	public long getRecordID()
	{
		return recordID;
	}

	public void setRecordID(long recordID)
	{
		this.recordID = recordID;
	}

	public String getSalesperson()
	{
		return salesperson;
	}

	public void setSalesperson(String salesperson)
	{
		this.salesperson = salesperson;
	}

	public String getShipCustomerName()
	{
		return shipCustomerName;
	}

	public void setShipCustomerName(String shipCustomerName)
	{
		this.shipCustomerName = shipCustomerName;
	}

	public Date getShipDate()
	{
		return shipDate;
	}

	public void setShipDate(Date shipDate)
	{
		this.shipDate = shipDate;
	}

	@Override
	public String getTableName()
	{
		return "ReportOrders";
	}

}
