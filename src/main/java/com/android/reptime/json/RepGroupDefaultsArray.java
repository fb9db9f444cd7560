/*
 * Keeps a list of RepGroupDefaults and finds the entry for an IP address, compared without regard
 * to case, where the first match wins.
 */
package com.android.reptime.json;

import java.util.ArrayList;

public class RepGroupDefaultsArray {

	private ArrayList<RepGroupDefaults> defaults;
	
	
	public RepGroupDefaultsArray() {
		defaults = new ArrayList<RepGroupDefaults>();
	}
	
	public void addDefaults(RepGroupDefaults def) {
		defaults.add(def);
	}

	/**
	 * Each stored entry must have a non-null IP address, since equalsIgnoreCase is called on it.
	 */
	public boolean checkExist(String ipAddress) {
		for(int i=0;i<defaults.size();i++) {
			if (defaults.get(i).getIPAddress().equalsIgnoreCase(ipAddress)) {
				return true;
			}
		}
		return false;
	}

	public ArrayList<RepGroupDefaults> getDefaults() {
		return defaults;
	}

	public void setDefaults(ArrayList<RepGroupDefaults> defaults) {
		this.defaults = defaults;
	}
	
	/**
	 * Returns null for a null or empty list and also when no entry matches.
	 */
	public RepGroupDefaults getCurrentDbDefaults(String ipAddress) {
		if(defaults==null || defaults.size()<=0) {
			return null;
		}
		for(int i=0;i<defaults.size();i++) {
			if(defaults.get(i).getIPAddress().equalsIgnoreCase(ipAddress)) {
				return defaults.get(i);
			}
		}
		return null;
	}
}
