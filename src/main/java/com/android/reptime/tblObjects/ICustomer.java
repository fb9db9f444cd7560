/*
 * Declares the read contract for a customer record on top of ITable: getters for the name, the
 * address parts, the contact fields and composed display strings such as contact, location,
 * address and city-state-zip. It also declares customer and record IDs, a type and an original ID,
 * with setRecordID as its one declared setter, and column-name constants.
 */
package com.android.reptime.tblObjects;

public interface ICustomer extends ITable {

    String getCustomerName();

    String getAddress1();

    String getAddress2();

    String getCity();

    String getStateProv();

    String getCountry();

    String getZipPostal();

    String getPhoneNumber();

    String getFax();

    String getEmail();

    String getContactString();

    String getLocationString();

    String getAddressString();

    String getCSZString();

    long getRecordID();

    void setRecordID(long id);

    String getType();

    String getOriginalID();

    long getCustomerID();

    // Column names
    String COL_CUSTOMER_NAME = "CustomerName";
    String COL_ADDRESS_1 = "Address1";
    String COL_CITY = "City";
    String COL_ZIP_POSTAL = "ZipPostal";
    String COL_PHONE_NUMBER = "PhoneNumber";
    String COL_COUNTRY = "Country";
    String SHIP_TO = "ShipTo";
    String BILL_TO = "BillTo";

}
