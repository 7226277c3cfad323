package net.rim.web.authentication;

import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
  This class represents the authentication password repository. The 
  authentication password repository is backed by a Hashtable.
 */
public class Passwords implements Serializable {
	/**
	 * A Hashtable synchronizes each call and rejects null keys and values.
	 */
	public Hashtable entries;


	public Passwords() {
		this.entries = new Hashtable();
	}

	public void remove(String key) throws IOException {
		entries.remove(key);
	}



	/**
	 * r is looked up as the key given to store. Expiry is lazy: an entry whose timeOut is already
	 * past is removed here and null is returned.
	 */
	public PasswordEntry searchByRealm(String r) {
		PasswordEntry ue = (PasswordEntry)entries.get(r);

		if ( ue != null ) {
			if ( ue.get_timeOut() < System.currentTimeMillis() ) { // expired
				entries.remove(r);
				ue = null;
			}
		}

		return ue;
	}



	public int size() {
		return entries.size();
	}

	public void store(String k, PasswordEntry ue) throws IOException {
		entries.put(k,ue);
	}

	/**
	 * Returns a string representation of the object
	 *
	 * @return string representation of the object
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();

		// Order follows Hashtable enumeration, not insertion order.
		Enumeration e = entries.keys();
		while (e.hasMoreElements()) {
			Object k = e.nextElement();
			sb.append( entries.get(k) );
			sb.append('\n');
		}

		return sb.toString();
	}
} // class
