package com.android.reptime.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.reptime.R;
import com.android.reptime.json.RepGroupDefaults;
import com.android.reptime.util.RT_DateFormater;
import com.android.reptime.util.StringUtil;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lists the stored company databases (RepGroupDefaults): rep group, sync IP, database path and
 * the time it was last used.
 */
public class DatabaseArrayAdapter extends ArrayAdapter<RepGroupDefaults> {

    private int layoutID;

    public DatabaseArrayAdapter(Context context, int resource, ArrayList<RepGroupDefaults> defaults) {
        super(context, resource, defaults);
        layoutID = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutID, parent, false);
        }
        RepGroupDefaults defaults = getItem(position);

        TextView repGroup = (TextView) convertView.findViewById(R.id.databases_rep_group);
        TextView ipAddress = (TextView) convertView.findViewById(R.id.databases_ip_address);
        TextView dbPath = (TextView) convertView.findViewById(R.id.databases_db_path);
        TextView lastUse = (TextView) convertView.findViewById(R.id.databases_last_use);

        repGroup.setText(defaults.getRepgroup());
        ipAddress.setText(defaults.getIPAddress());
        dbPath.setText(defaults.getDbPath());
        // lastUse holds System.currentTimeMillis() as text; anything else shows nothing.
        Long millis = Longs.tryParse(StringUtil.nullToString(defaults.getLastUse()));
        lastUse.setText(millis == null ? "" : RT_DateFormater.formatWithTime(new Date(millis)));

        return convertView;
    }
}
