/*
 * Holds up to four string arguments and a priority value that load() does not touch.
 */
package net.rim.ippp.session.state;

public class ArgHolder {
	
	public String first = null;
	public String second = null;
	public String third = null;
	public String fourth = null;
	
	public int priority;
	
	/**
	 * Elements past the fourth are ignored. A null or short array leaves the remaining fields at
	 * their earlier values, which are null on a new holder.
	 */
	public void load(String[] args) {
		if (args == null) {
			return;
		}
		
		if (args.length >= 1) {
			first = args[0];
		} 
		if (args.length >= 2) {
			second = args[1];
		}
		if (args.length >= 3) {
			third = args[2];
		}
		if (args.length >= 4) {
			fourth = args[3];
		}
	}
}
