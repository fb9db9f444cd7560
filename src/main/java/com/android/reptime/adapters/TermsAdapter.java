/*
 * Lists a customer's payment terms inside TermsFragment. A special "ADD NEW TERMS" entry is drawn
 * as a blue, centered, button-style label; every other entry gets card holder, masked card number,
 * expiry and an edit button. Tapping edit hands the term to OrdersActivity.editCardInfo and
 * dismisses the fragment, so the adapter's context must be an OrdersActivity.
 */
package com.android.reptime.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.fragments.TermsFragment;
import com.android.reptime.tblObjects.CustomerTerms;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.util.ActivityUtil;
import com.android.reptime.util.StringUtil;

import java.util.ArrayList;

public class TermsAdapter extends ArrayAdapter<ITable>{

	TermsFragment termsFragment;
	/**
	 * Padding and gravity of the term name as the template defines them, captured from the most
	 * recently inflated row; ordinary rows restore them because a recycled row may still carry the
	 * add-new styling.
	 */
	private int[] defaultTermNamePadding;
	private int defaultTermNameGravity;
	
	public TermsAdapter(TermsFragment tf, Context context, ArrayList<ITable> terms) {
		super(context, 0, terms);
		termsFragment = tf;
		
		}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View row = convertView;
		if (row == null){
			// Defaults are read here, before any styling, since only a freshly inflated view still
			// has the template's values.
			row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_template_terms, parent, false);
			TextView freshTermName = (TextView) row.findViewById(R.id.terms_select_term_name);
			defaultTermNamePadding = new int[] { freshTermName.getPaddingLeft(), freshTermName.getPaddingTop(),
					freshTermName.getPaddingRight(), freshTermName.getPaddingBottom() };
			defaultTermNameGravity = freshTermName.getGravity();
		}
		final CustomerTerms term = (CustomerTerms) getItem(position);
		TextView cardHolderName = (TextView) row.findViewById(R.id.terms_select_card_holder_name);
		TextView cardNumber = (TextView) row.findViewById(R.id.terms_select_card_number);
		TextView expiration = (TextView) row.findViewById(R.id.terms_select_expiration);
		TextView termName = (TextView) row.findViewById(R.id.terms_select_term_name);
		Button editCardInfo = (Button) row.findViewById(R.id.terms_edit_card_info);
		
		// A null item returns the row as it is, still styled for whatever it last showed.
		if(term==null)
		{
			return row;
		}
			
		termName.setText(term.getTermName());
			
		// Term names are compared exactly, so "ADD NEW TERMS" and "No Terms Available" must match
		// these strings, case included.
		if (term.getTermName().equals("ADD NEW TERMS")) {
			expiration.setVisibility(View.GONE);
			cardNumber.setVisibility(View.GONE);
			cardHolderName.setVisibility(View.GONE);
			editCardInfo.setVisibility(View.GONE);
			
			termName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			termName.setBackground(getContext().getResources().getDrawable(R.drawable.button_blue));
			
			// 10 dp converted to pixels for the current screen density, applied on all four sides.
			int padding = ActivityUtil.convertDIPtoPX(getContext(), 10);
			termName.setPadding(padding, padding, padding, padding);
			termName.setGravity(Gravity.CENTER_HORIZONTAL);

			termName.setTextColor(Color.WHITE);

		} else{
			// The "No Terms Available" placeholder keeps the detail fields but gets no edit
			// button.
			if(term.getTermName().equals("No Terms Available")) {
				editCardInfo.setVisibility(View.GONE);
			} else {
				editCardInfo.setVisibility(View.VISIBLE);
			}

			expiration.setVisibility(View.VISIBLE);
			cardNumber.setVisibility(View.VISIBLE);
			cardHolderName.setVisibility(View.VISIBLE);
			
			// Each style the add-new branch sets is set back here, since rows are recycled between
			// both kinds.
			termName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			termName.setBackground(null);
			if (defaultTermNamePadding != null) {
				termName.setPadding(defaultTermNamePadding[0], defaultTermNamePadding[1],
						defaultTermNamePadding[2], defaultTermNamePadding[3]);
				termName.setGravity(defaultTermNameGravity);
			}
			
			cardHolderName.setText(term.getCardHolder());
			// An empty card number shows blank; otherwise an asterisk is put before what
			// StringUtil.right returns for 4.
			cardNumber.setText(StringUtil.isEmptyString(term.getCardNumber())?"":"*" + StringUtil.right(term.getCardNumber(),4));
			expiration.setText(term.getExpDate());
	
	
			// Get secondary text color from the theme
			int[] attrs = new int[] { android.R.attr.textColorSecondary };
			// Reads textColorSecondary from AppTheme, falling back to gray if the style does not
			// define it, and recycles the TypedArray straight after.
			TypedArray ta = getContext().getTheme().obtainStyledAttributes(R.style.AppTheme, attrs);
			int textColor = ta.getColor(0, Color.GRAY); // set default color to Gray
			ta.recycle();
	
			termName.setTextColor(textColor);
			
			// A new listener is attached on every bind, so it always refers to the term now in
			// this row.
			editCardInfo.setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View v) {
					((OrdersActivity)getContext()).editCardInfo(term);
					termsFragment.dismiss();
					
				}
				
			});}
			
		return row;
		
	}

}
