/*
 * Shows customer contacts and supports fast-scroll sections by first letter. The constructor walks
 * the list once and records, for each uppercased first letter, the position of its first contact.
 * It then sorts the letters into the sections array, and the three SectionIndexer methods answer
 * from these two structures. The index is built only once, so later changes to the list do not
 * update it.
 */
package com.android.reptime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.tblObjects.CustomerContact;
import com.android.reptime.tblObjects.ITable;
import com.android.reptime.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class ContactAdapter extends ArrayAdapter<ITable> implements SectionIndexer {
    /**
     * originalList is a shallow copy taken at construction; contactList is the list passed in,
     * which the adapter also displays.
     */
    ArrayList<ITable> originalList;
    ArrayList<ITable> contactList;
    private HashMap<String,Integer> alphaIndexer;
    private String[] sections;

    public ContactAdapter(Context context, int t, ArrayList<ITable> contacts){
        super(context, t, contacts);
        contactList = contacts;
        originalList = (ArrayList<ITable>) contacts.clone();

        alphaIndexer = new HashMap<String, Integer>();
        int size = contacts.size();

        for(int x = 0; x < size; x++){
            CustomerContact contact = (CustomerContact) contacts.get(x);
            // Needs a non-empty contact name; the first character, uppercased, is the section key.
            String ch = contact.getContactName().substring(0,1);
            ch = ch.toUpperCase();

            // Only the first occurrence of each letter is kept. For example, contacts Adam, Bob,
            // Bill and Carl give A at 0, B at 1 and C at 3.
            if(!alphaIndexer.containsKey(ch))
                alphaIndexer.put(ch, x);
         }

        Set<String> sectionLetters = alphaIndexer.keySet();

        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        for(int x = 0; x < sectionList.size(); x++){
            sections[x] = sectionList.get(x);
        }
    }

    public Object[] getSections(){
        return sections;
    }

    /**
     * section must be a valid index into sections.
     */
    public int getPositionForSection(int section){
        return alphaIndexer.get(sections[section]);
    }

    public int getSectionForPosition(int position){
        // Scans sections from the last down and returns the first whose start is at or before
        // position. With A at 0, B at 1 and C at 3, position 2 returns 1 (B). This matches the row
        // letters when contacts are sorted by name, and positions before every start fall back to
        // 0.
        for(int x = (sections.length -1); x >=0; x--){
            if(position >= alphaIndexer.get(sections[x])){
                return x;
            }
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        CustomerContact contact = (CustomerContact) getItem(position);

        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_template_contact,parent,false);
        }

        TextView name = (TextView) convertView.findViewById(R.id.contact_select_contact_name);
        TextView phone = (TextView) convertView.findViewById(R.id.contact_select_phone);
        TextView phoneAlt = (TextView) convertView.findViewById(R.id.contact_select_phone_alternate);
        TextView email = (TextView) convertView.findViewById(R.id.contact_select_email);

        name.setText(contact.getContactName());
        email.setText(contact.getEmail());
        // Only the main phone number goes through formatPhoneNumber; the alternate number is shown
        // as stored.
        phone.setText(StringUtil.formatPhoneNumber(contact.getPhoneNumber()));
        phoneAlt.setText(contact.getPhoneNumberAlternate());

        return convertView;
    }




}
