/*
 * Declares the callback a screen receives once an order has been downloaded.
 */
package com.android.reptime.db.mainoffice;

public interface IPullOrderActivity {
	public void onOrderDownloaded(long orderID);
}
