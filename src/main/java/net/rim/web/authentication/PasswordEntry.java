/*
 * Holds one set of credentials as public fields with get_/set_ accessors; Passwords treats timeOut
 * as an absolute expiry time in epoch milliseconds.
 */
package net.rim.web.authentication;

import java.io.Serializable;

/**
 * This class represents a password entry holding authentication
 * credentials.
 */
public class PasswordEntry implements Serializable {
	public String name, password, realm, domain;
	public long timeOut;

	public static final String SEPARATOR = ",";

	public PasswordEntry() {
	}

	/**
	 * Splits at the first ':', so "bob:pa:ss" gives name bob and password pa:ss; input without ':'
	 * makes indexOf return -1 and substring throw.
	 */
	public PasswordEntry(String userpass) {
		int pos = userpass.indexOf(':');
		set_name(userpass.substring(0,pos));
		set_password(userpass.substring(pos+1));	
	}

	public String get_domain() {
		return domain;
	}

	public String get_name() {
		return name;
	}

	public String get_password() {
		return password;
	}

	public String get_realm() {
		return realm;
	}

	public long get_timeOut() {
		return timeOut;
	}

	public void set_domain(String domain) {
		this.domain = domain;
	}

	public void set_name(String name) {
		this.name = name;
	}

	public void set_password(String password) {
		this.password = password;
	}

	public void set_realm(String realm) {
		this.realm = realm;
	}

	public void set_timeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	/**
	 * Returns a string representation of the object
	 *
	 * @return string representation of the object
	 */
	public String toString() {
		// Joins name, password, realm and timeOut with commas, leaving out domain; unset fields
		// print as "null".
		StringBuffer sb = new StringBuffer();
		sb.append(get_name()).append(PasswordEntry.SEPARATOR);
		sb.append(get_password()).append(PasswordEntry.SEPARATOR);
		sb.append(get_realm()).append(PasswordEntry.SEPARATOR);
		sb.append(get_timeOut());
		return sb.toString();
	}

} //class
