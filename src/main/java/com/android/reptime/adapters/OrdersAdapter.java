/*
 * Feeds a list of orders into ListView rows, binding either an Orders record (customer,
 * manufacturer, PO, totals, dates and a status badge) or a ReportOrders record (a reduced layout)
 * into the shared order row template. Filtering works on a copy of the list taken at construction.
 * CustomFilter matches text against PO, manufacturer and customer names and against a status
 * chosen through setSubmittedOrderFilter. publishResults then replaces the adapter contents and
 * recomputes the count and dollar total, writes them into the static search labels of
 * ViewOrdersFragment, and keeps them for getTotalCount and getTotalDollars.
 */
package com.android.reptime.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.reptime.R;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.fragments.ViewOrdersFragment;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.tblObjects.Orders;
import com.android.reptime.tblObjects.ReportOrders;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;

import java.util.ArrayList;

public class OrdersAdapter extends ArrayAdapter<ITable>{

	
	/**
	 * Starts as the list passed in, but every filtering pass swaps in a fresh list, so after the
	 * first filter it no longer refers to the adapter's backing list.
	 */
	ArrayList<ITable> orderList;
	/**
	 * Unfiltered set of rows that every filter pass reads from; only the constructor and
	 * setOriginalList assign it.
	 */
	ArrayList<ITable> originalList;
	/**
	 * Status the filter matches on; a non-null value other than the four strings the filter tests
	 * drops every row that reaches the status check.
	 */
	private String submittedOrderFilter;
	/**
	 * Views of the row currently being bound: getView looks them up again on every call, and the
	 * setUp methods write into whichever row was looked up last, so those methods only work when
	 * called from getView.
	 */
	LinearLayout bottomLayout;
	TextView customerName;
	TextView manufacturer;
	TextView po;
	TextView orderSubmitted;
	TextView orderTotal;
	TextView itemCount;
	TextView orderID;
	TextView orderDate;
	TextView shipDate;
	TextView secondaryOrderCode;
	/**
	 * Count and sum of order totals from the last published filter result; both stay 0 until a
	 * filter has published.
	 */
	int finalCount = 0;
	double finalTotal;
	
	CustomFilter f;
	
	private static final String NO_MATCH_FOUND = "No matches";
	
	/**
	 * The same list becomes both the ArrayAdapter's backing store and orderList, while
	 * originalList is a shallow copy; publishResults calls clear() on the backing list, and
	 * without the copy the full set of orders would be gone after the first filter.
	 */
	public OrdersAdapter(Context context, int itemToInflate, ArrayList<ITable> ol) {
		super(context, itemToInflate, ol);
		orderList = ol;
		
		//make a copy to original list for filtering
		originalList = (ArrayList<ITable>) ol.clone();
		
		}
	
		
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// Only a null convertView inflates the template; otherwise the recycled row is refilled.
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_template_orders, parent, false);
		} 
		customerName = (TextView) row.findViewById(R.id.order_select_customer);
		manufacturer = (TextView) row.findViewById(R.id.order_select_manufacturer);
		po = (TextView) row.findViewById(R.id.order_select_po);
		orderTotal = (TextView) row.findViewById(R.id.order_select_order_total);
		itemCount = (TextView) row.findViewById(R.id.order_select_item_count);
		orderID = (TextView) row.findViewById(R.id.order_select_order_id);
		orderSubmitted = (TextView) row.findViewById(R.id.order_select_is_submitted);
		orderDate = (TextView) row.findViewById(R.id.order_select_date);
		shipDate = (TextView) row.findViewById(R.id.order_ship_date);
		secondaryOrderCode = (TextView) row.findViewById(R.id.secondary_order_code);
		bottomLayout = (LinearLayout) row.findViewById(R.id.bottom_layout);
		
		// A null item leaves the row as inflated or recycled, still showing whatever it last held.
		if (getItem(position) == null) {
			return row;
		}
		// Anything that is not an Orders is cast to ReportOrders, so the list must hold only these
		// two types.
		if (getItem( position) instanceof Orders) {
			setUpFieldsForOrder((Orders) getItem(position));
		} else {
			setUpFieldsForReportOrder((ReportOrders) getItem(position));
		}
		
		return row;
	}

	@Override
	public Filter getFilter () {
		// A new CustomFilter is made on each call, sharing the adapter's originalList reference
		// rather than a copy of it.
		f = new CustomFilter();
		f.originalList = originalList;
		return f;
	}
	
	public void setFilter(CustomFilter f) {
		this.f = f;
	}

	/**
	 * Badge choice, tested in order: sent to the customer gives the emailed badge, or its modified
	 * variant if some detail line is unpushed; otherwise a non-empty AlternateID other than "0"
	 * with all lines pushed gives the pushed badge; a non-empty AlternateID with unpushed lines
	 * gives the mustard badge; anything else is not pushed. For example, AlternateID "0" with
	 * every line pushed fails the second test on "0" and the third on allItemsPushed, so it shows
	 * as not pushed.
	 */
	private void setUpFieldsForOrder(Orders order) {
        shipDate.setText("S:" + RT_DateFormater.format(order.getShipDate()));
        customerName.setText(order.getCustomer(getContext()).getCustomerName());
        orderID.setText(StringUtil.nullToString(order.getOrderCode()));
        manufacturer.setText(order.getManufacturer(getContext()).getManufacturerName());
        po.setText(order.getPo());
        orderTotal.setText(StringUtil.formatCurrency(order.getOrderTotal(getContext())));
        String currencyString = order.getItemCount(true,getContext()) + " Items";
        itemCount.setText(currencyString);
        orderDate.setText("O:" + RT_DateFormater.format(order.getOrderDate()));
        //set color
        boolean allItemsPushed=isAllItemsSubmitted(order);
        if(order.getSentToCust()!=null) {
            //order was emailed
            if(!allItemsPushed){
                //order was only partially emailed, first email changed...
                orderSubmitted.setBackground(getContext().getResources().getDrawable(R.drawable.modified_order_emailed));
            } else {
                orderSubmitted.setBackground(getContext().getResources().getDrawable(R.drawable.order_emailed));
            }
        } else if (!StringUtil.isEmptyString(order.getAlternateID())
                && !order.getAlternateID().equals("0") && allItemsPushed) {
            //cart was pushed and all items are pushed
            orderSubmitted.setBackground(getContext().getResources().getDrawable(R.drawable.order_pushed));
        } else if (!StringUtil.isEmptyString(order.getAlternateID()) && !allItemsPushed){
            //cart was pushed but not all items are pushed ...
            orderSubmitted.setBackground(getContext().getResources().getDrawable(R.drawable.modified_order_pushed_mustard));
        } else{
            //cart was not pushed
            orderSubmitted.setBackground(getContext().getResources().getDrawable(R.drawable.order_notpushed));
        }
    }

    /**
     * Reuses the order layout for report rows: the customer field shows the manufacturer name, the
     * manufacturer field the order code, and the item count field the order total in bold, while
     * the status badge, total, order ID and bottom bar are hidden.
     */
    private void setUpFieldsForReportOrder(ReportOrders order) {
        shipDate.setText("S:" + RT_DateFormater.format(order.getShipDate()));
        customerName.setText(order.getManufacturer(getContext()).getManufacturerName());
        manufacturer.setText(StringUtil.nullToString(order.getOrderCode()));
        orderDate.setText("O:" + RT_DateFormater.format(order.getOrderDate()));
        secondaryOrderCode.setVisibility(View.VISIBLE);
        secondaryOrderCode.setText(order.getPo());
        itemCount.setText(StringUtil.formatCurrency(order.getOrderTotal()));
        itemCount.setTypeface(null, Typeface.BOLD);
        // The badge is set INVISIBLE and then GONE, so it ends up GONE and takes no space.
        orderSubmitted.setVisibility(View.INVISIBLE);
        orderTotal.setVisibility(View.INVISIBLE);
        orderSubmitted.setVisibility(View.GONE);
        orderID.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.GONE);
    }

    /**
     * Runs one database query per bound order row. Returns false if the order has at least one
     * OrderDetail line whose AlternateID is null, '0' or empty; an order with no detail lines
     * counts as fully submitted. The cursor is closed on both return paths.
     */
    private boolean isAllItemsSubmitted(Orders order) {
		
		Cursor c = SQLiteHandler.getInstance(getContext()).query("OrderDetail", null,
				"(AlternateID IS NULL OR AlternateID='0' OR AlternateID='') AND OrderID=?", new String[]{"" + order.getRecordID()});
		
		if(c.getCount()>0){
			SQLiteHandler.getInstance(getContext()).closeCursor(c);
			return false;
		}
		
		SQLiteHandler.getInstance(getContext()).closeCursor(c);
		return true;
		
	}

	/**
	 * As android.widget.Filter arranges, performFiltering runs on a background thread and
	 * publishResults on the UI thread.
	 */
	private class CustomFilter extends Filter {
		 
		public ArrayList<ITable> originalList;
		@Override
		protected FilterResults performFiltering(CharSequence filterString) {
			FilterResults results = new FilterResults();
			// Replaced up front, even on the unfiltered path where it is left empty.
			orderList = new ArrayList<ITable>();
			// The list is returned unfiltered only when the text is empty and the status is
			// exactly "All Orders". Empty text with a null status still goes through the loop,
			// where the empty string is contained in every name, so every non-null order is kept.
			if (StringUtil.isEmptyString(filterString) && "All Orders".equals(getSubmittedOrderFilter())) {
				//return entire list
				results.count = originalList.size();
				results.values = originalList;
			} else {
					// Matching is a case-insensitive substring test: with text "AB", a PO of
					// "xab-12" matches because both sides are lowercased.
					CharSequence filterStringToCompare = filterString.toString().toLowerCase();
					for (int ii=0; ii<originalList.size(); ii++) {
						// Every element is cast to Orders here, and null elements are skipped.
						Orders order = (Orders) originalList.get(ii);
						if (order != null) {
							if ((StringUtil.nullToString(order.getPo()).toLowerCase().contains(filterStringToCompare.toString())) ||
								  (StringUtil.nullToString(order.getManufacturer(getContext()).getManufacturerName()).toLowerCase().contains(filterStringToCompare.toString())) ||
								  (StringUtil.nullToString(order.getCustomer(getContext()).getCustomerName()).toLowerCase().contains(filterStringToCompare.toString()))) {
								// "Not Pushed" keeps only orders with a null AlternateID, "Pushed"
								// only non-null ones and "Orders Not Emailed" only orders not sent to
								// the customer. A null status behaves like "All Orders".
								if (getSubmittedOrderFilter() != null && !getSubmittedOrderFilter().equals("All Orders")) {
									if ((getSubmittedOrderFilter().equals("Not Pushed") && order.getAlternateID() == null)) {
										orderList.add(order);
									} else if ((getSubmittedOrderFilter().equals("Pushed") && order.getAlternateID() != null)) {
										orderList.add(order);
									} else if (getSubmittedOrderFilter().equals("Orders Not Emailed") && order.getSentToCust() == null) {
										orderList.add(order);
									}
								} else if (getSubmittedOrderFilter() == null || getSubmittedOrderFilter().equals("All Orders")) {
									orderList.add(order);
								}
							}
						}
						
					}
					results.count = orderList.size();
					results.values = orderList.clone();
			}
				
				return results;
		}
		
		@Override
		protected void publishResults(CharSequence filter, FilterResults results) {

			// Reset before summing so an earlier result's total never carries over.
			finalTotal = 0.0D;
			// With no matches a "No matches" toast is shown, the adapter is emptied and both
			// totals are zeroed.
			if (results.count <= 0) {
				Toast.makeText(getContext(), NO_MATCH_FOUND, Toast.LENGTH_SHORT).show();
				clear();
				notifyDataSetChanged();
				finalCount = 0;
				finalTotal = 0.0D;
			} else {
				
				clear();
				// On the unfiltered path the elements of originalList are copied into the backing
				// list, so the clear() above never empties originalList itself.
				addAll((ArrayList<ITable>) results.values);
				notifyDataSetChanged();
				
				// Sums getOrderTotal over the published orders; for totals 10.50 and 4.25,
				// finalTotal becomes 14.75 and finalCount 2, shown as "2 Orders".
				for (int i=0;i<((ArrayList<ITable>) results.values).size(); i++) {
					Orders tempOrder = (Orders) ((ArrayList<ITable>) results.values).get(i);
					finalTotal = finalTotal + tempOrder.getOrderTotal(getContext());
				}
				
				finalCount = ((ArrayList<ITable>) results.values).size();
			}
			// Writes straight into ViewOrdersFragment's static labels, so those views must exist
			// before any filter publishes.
			ViewOrdersFragment.searchTotal.setText("" + getTotalCount() + " Orders");
			ViewOrdersFragment.searchTotalDollar.setText(StringUtil.formatCurrency(getTotalDollars()));
				
				
		}
		
	}


	/**
	 * Returns the last published count as text, the same value getTotalCount gives.
	 */
	public String geInitiaCount() {
		return "" + finalCount;
	}

	public ArrayList<ITable> getOrderList() {
		return orderList;
	}

	public void setOrderList(ArrayList<ITable> orderList) {
		this.orderList = orderList;
	}


	public ArrayList<ITable> getOriginalList() {
		return originalList;
	}


	public void setOriginalList(ArrayList<ITable> originalList) {
		this.originalList = originalList;
	}


	public String getSubmittedOrderFilter() {
		return submittedOrderFilter;
	}


	/**
	 * Takes effect on the next filter call; setting it does not refilter by itself.
	 */
	public void setSubmittedOrderFilter(String submittedOrderFilter) {
		this.submittedOrderFilter = submittedOrderFilter;
	}
	
	public String getTotalCount() {
		return "" + finalCount;
	}
	public double getTotalDollars() {
		return finalTotal;
	}
	/**
	 * Returns the current total without changing anything.
	 */
	public double setTotalDollars() {
		return finalTotal;
	}
	
}
