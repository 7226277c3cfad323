/*
 * Checked exception with only the default constructor and no fields of its own.
 */
package net.rim.ippp.jabber.session;

public class StreamProtocolException extends Exception { 
}
