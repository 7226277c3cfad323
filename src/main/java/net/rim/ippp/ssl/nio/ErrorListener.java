/*
 * Callback through which SelectorLoop.registerAsync reports a failed channel registration.
 */
package net.rim.ippp.ssl.nio;

public interface ErrorListener {
	
	public void onError(Exception ex);
	
}
