/*
 * Holds per-connection settings as plain strings: a database path, an IP address, a rep group, a
 * last-use value and a new-order JSON text. Two instances are equal when IP address, rep group,
 * database path and last use all match, with null matching only null. newOrderJSON takes no part
 * in equality or hashing.
 */
package com.android.reptime.json;

public class RepGroupDefaults {
	private String dbPath;
	private String newOrderJSON;
	private String IPAddress;
	private String lastUse;
	private String Repgroup;


	public String getLastUse() {
		return lastUse;
	}

	public void setLastUse(String lastUse) {
		this.lastUse = lastUse;
	}

	public String getDbPath() {
		return dbPath;
	}
	public void setDbPath(String dbPath) {
		this.dbPath = dbPath;
	}
	public String getNewOrderJSON() {
		return newOrderJSON;
	}
	public void setNewOrderJSON(String newOrderJSON) {
		this.newOrderJSON = newOrderJSON;
	}
	public String getIPAddress() {
		return IPAddress;
	}
	public void setIPAddress(String iPAddress) {
		this.IPAddress = iPAddress;
	}
	public String getRepgroup() {
		return Repgroup;
	}
	public void setRepgroup(String repgroup) {
		this.Repgroup = repgroup;
	}

	/**
	 * Combines the same four fields as equals, in a fixed order with factor 31 and 0 for null.
	 * Equal instances therefore always share a hash code.
	 */
	@Override
	public int hashCode() {
		int result = IPAddress != null ?IPAddress.hashCode() :0;
		result = 31 * result + (Repgroup != null ?Repgroup.hashCode() :0);
		result = 31 * result + (dbPath != null ?dbPath.hashCode() :0);
		result = 31 * result + (lastUse != null ?lastUse.hashCode() :0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		RepGroupDefaults that = (RepGroupDefaults) o;

		if (IPAddress != null ?!IPAddress.equals(that.IPAddress) :that.IPAddress != null)
			return false;
		if (Repgroup != null ?!Repgroup.equals(that.Repgroup) :that.Repgroup != null)
			return false;
		if (dbPath != null ?!dbPath.equals(that.dbPath) :that.dbPath != null) return false;
		return lastUse != null ?lastUse.equals(that.lastUse) :that.lastUse == null;

	}
}
