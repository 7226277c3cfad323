/*
 * Checked exception raised by the SPEKE engine and key parsing, often wrapping a
 * GeneralSecurityException cause.
 */
package net.rim.crypto.speke;

/** Base SPEKE Exception */
public class SpekeException extends Exception {

	public SpekeException(Throwable cause) {
		super(cause);
	}
	
	public SpekeException(String msg) {
		super(msg);
	}
	
	public SpekeException(String msg, Throwable cause) {
		super(msg, cause);
	}
	
}
