/*
 * Checked exception for server failures, with a generic default message.
 */
package net.rim.ippp.proxy.errors;

public class ServerException extends Exception {
	public ServerException(String msg) {
		super(msg);
	}
	public ServerException() {
		super("SERVER ERROR");
	}
}
