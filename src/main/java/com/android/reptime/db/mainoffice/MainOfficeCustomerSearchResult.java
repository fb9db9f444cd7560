/*
 * Holds one customer match from a main-office search as public fields: name, numeric ID, address
 * and the csz string.
 */
package com.android.reptime.db.mainoffice;

public class MainOfficeCustomerSearchResult {

	public String customerName; 
	public long customerID; 
	public String address; 
	public String csz; 
	
	public MainOfficeCustomerSearchResult() {
		this.customerName = customerName; 
		this.customerID = customerID; 
		this.address = address; 
		this.csz = csz; 
	}
}
