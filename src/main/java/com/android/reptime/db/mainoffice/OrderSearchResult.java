/*
 * Holds one order row from a main-office order search as public fields. The order ID is kept as
 * text; PullOrderActivity parses it to a long before it checks for or downloads the order.
 */
package com.android.reptime.db.mainoffice;

import java.sql.Date;

public class OrderSearchResult {

	public String orderID; 
	public String orderCode; 
	public String customerName; 
	public String po; 
	public String manufacturer; 
	public Date orderDate; 
	public Date shipDate; 
	public Date cancelDate; 
	public int totalItems; 
	public double orderSum; 
	public double orderTotal; 
	public String orderType; 
}
