/*
 * Checked exception that carries no message or cause of its own.
 */
package net.rim.ippp.a.b.g.m.x.y.z.errors;

public class HandshakeException extends Exception {

	public HandshakeException() {
		super();
	}
}

// eof
