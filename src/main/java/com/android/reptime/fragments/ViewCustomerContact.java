/*
 * Shows a dialog for editing one customer contact and saving it to the local SQLite database, from
 * either the orders screen or the customer screen. newInstance stores the contact and a
 * skip-order-prompt flag as arguments. onCreateView detects which activity hosts the dialog, reads
 * the arguments, and then finds, fills and wires the fields. On save, the edited text is copied
 * into the contact, which is inserted or updated. The customer's cached contact list is then
 * cleared, and control returns to the host screen before the dialog closes.
 */
package com.android.reptime.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.reptime.CustomerActivity;
import com.android.reptime.OrdersActivity;
import com.android.reptime.R;
import com.android.reptime.adapters.ManufacturerSpecialOffersAdapter;
import com.android.reptime.db.SQLiteHandler;
import com.android.reptime.tblObjects.Customer;
import com.android.reptime.tblObjects.CustomerContact;
import com.android.reptime.util.StringUtil;

import java.io.Serializable;

import org.apache.commons.lang3.text.WordUtils;

public class ViewCustomerContact extends DialogFragment {


    private static  final String ARG_SKIP_ORDER_PROMPT = "argskipOrderPrompt";
    private static final String ARG_CONTACT = "argContact";
    public static final int SECTION_NUMBER = 257;
    public static String TAG = "ViewCustomerContactFragment";
    private CustomerActivity customerActivity;
    ManufacturerSpecialOffersAdapter offersAdapter;
    private OrdersActivity ordersActivity;
    private Context context;
    private Button saveButton;
    private CustomerContact contact;
    private EditText contactName, email, phone, notes, title, phoneAlternate, fax;
    private boolean skipOrderPrompt;

    /**
     * The contact must be a CustomerContact, because onCreateView casts it back to that type. The
     * flag is unboxed by putBoolean, so passing a null Boolean throws here.
     */
    public static ViewCustomerContact newInstance(Serializable contact, Boolean skipOrderPrompt) {
        ViewCustomerContact fragment = new ViewCustomerContact();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CONTACT, contact);
        args.putBoolean(ARG_SKIP_ORDER_PROMPT, skipOrderPrompt);
        fragment.setArguments(args);
        return fragment;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onStart() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each multiplier is applied before its divider, so integer division cannot truncate a
        // ratio such as 4/5 to zero. For example, a 1080x1920 screen gives a 1080x1536 window: the
        // full width and four fifths of the height.
        int LENGTH_MULTIPLE = 7;
        int DIVIDER = 7;
        int HEIGHT_MULTIPLE = 4;
        int HEIGHT_DIVIDER = 5;
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        getDialog().getWindow().setLayout((LENGTH_MULTIPLE * width) / DIVIDER, (HEIGHT_MULTIPLE*height) / HEIGHT_DIVIDER);
        super.onStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_contact, container, false);
        // Canonical class names are compared exactly, so only OrdersActivity itself takes this
        // branch. Any other host is cast to CustomerActivity.
        if(getActivity().getClass().getCanonicalName().equals(OrdersActivity.class.getCanonicalName())){
            ordersActivity = (OrdersActivity) getActivity();
            ordersActivity.getSupportActionBar().setTitle(getString(R.string.title_activity_customer_contact));
            // The application context is kept for the database handle and the toast in
            // saveContact.
            context = ordersActivity.getApplicationContext();
        }else{
            customerActivity = (CustomerActivity) getActivity();
            customerActivity.getSupportActionBar().setTitle(getString(R.string.title_activity_customer_contact));
            context = customerActivity.getApplicationContext();
        }
        contact = (CustomerContact) getArguments().getSerializable(ARG_CONTACT);
        // putBoolean stores a boxed Boolean, so reading it back through getSerializable and
        // casting it works.
        skipOrderPrompt = (Boolean) getArguments().getSerializable(ARG_SKIP_ORDER_PROMPT);
        setCancelable(true);
        // Views must be found before they are filled or given listeners; otherwise the later calls
        // dereference null fields.
        initFields(rootView);
        initFieldValues();
        initListeners();
        return rootView;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * ordersActivity is set only when OrdersActivity hosts the dialog, so a non-null value selects
     * that activity's customer.
     */
    private Customer getCustomer(){
        if(this.ordersActivity != null){
            return this.ordersActivity.getSelectedCustomer();
        }
        return this.customerActivity.getCurrentCustomer();
    }

    /**
     * When the contact is null, every field stays empty. Null phone, alternate phone and fax
     * values are skipped rather than formatted.
     */
    private void initFieldValues(){
        if(contact != null){
            contactName.setText(contact.getContactName());
            email.setText(contact.getEmail());
            notes.setText(contact.getNotes());
            title.setText(contact.getTitle());
            if(contact.getPhoneNumber() != null){
                phone.setText(StringUtil.formatPhoneNumber(contact.getPhoneNumber()));
            }
            if(contact.getPhoneNumberAlternate() != null){
                phoneAlternate.setText(StringUtil.formatPhoneNumber(contact.getPhoneNumberAlternate()));
            }
            if(contact.getFax() != null){
                fax.setText(StringUtil.formatPhoneNumber(contact.getFax()));
            }
        }
    }
    private void initFields(View rootView){
        contactName = (EditText) rootView.findViewById(R.id.view_contact_name);
        email = (EditText) rootView.findViewById(R.id.view_contact_email);
        phone = (EditText) rootView.findViewById(R.id.view_contact_phone);
        phoneAlternate = (EditText) rootView.findViewById(R.id.view_contact_phone_alternate);
        notes = (EditText) rootView.findViewById(R.id.view_contact_notes);
        title = (EditText) rootView.findViewById(R.id.view_contact_title);
        fax = (EditText) rootView.findViewById(R.id.view_contact_fax);
        saveButton = (Button) rootView.findViewById(R.id.view_contact_save_button);
    }
    private void initListeners(){
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact is saved before any navigation, so the next screen sees the updated
                // record.
                saveContact();
                //then navigate
                if(customerActivity != null){
                    customerActivity.getSupportActionBar()
                            .setTitle(getString(R.string.title_activity_customer));
                    //prompt the user that a new order must be created.
                    if(!skipOrderPrompt){
                        // The customer's ship-to data is cleared before the new-order prompt
                        // appears. This happens only when the caller did not ask to skip the
                        // prompt.
                        customerActivity.getCurrentCustomer().setCustomerShipsToNull();
                        customerActivity.createAndShowNewOrderPrompt();
                    }
                }else{
                    // An orders host goes back to contact selection for the same customer.
                    ordersActivity.navigateTo(OrdersActivity.NAVIGATION_ITEM_POSITION_CUSTOMER_CONTACT_SELECT, getCustomer());
                }
                dismiss();
            }
        });
        // The watchers are attached after initFieldValues has run, so they format only what the
        // user types. The preloaded numbers were already formatted by StringUtil.
        phone.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phoneAlternate.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        fax.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
    }

    /**
     * This requires a non-null contact, because every step writes into it.
     */
    private void saveContact() {
        SQLiteHandler db = SQLiteHandler.getInstance(context);
        // WordUtils.capitalize uppercases the first letter of each whitespace-separated word, so
        // "jane doe" becomes "Jane Doe". The result is written back to the field so the user sees
        // it.
        contact.setContactName(WordUtils.capitalize(contactName.getText().toString()));
        contactName.setText(contact.getContactName());
        contact.setEmail(email.getText().toString());
        contact.setFax(fax.getText().toString());
        contact.setPhoneNumber(phone.getText().toString());
        contact.setPhoneNumberAlternate(phoneAlternate.getText().toString());
        contact.setNotes(notes.getText().toString());
        contact.setTitle(title.getText().toString());
        // A record ID of zero or less means the contact has not been stored yet. It is linked to
        // the current customer and inserted, and the returned row ID is set on it before it is
        // updated with that ID.
        if(contact.getRecordID() <= 0){
            contact.setCustomerID(getCustomer().getRecordID());
            long id = db.insert(contact);
            contact.setRecordID(id);
            db.update(contact);
        }else{
            db.update(contact);
        }
        //reset the contacts.
        getCustomer().setContacts(null);
        Toast.makeText(context, "Contact Saved", Toast.LENGTH_SHORT).show();
    }
}
