/*
 * Holds one access log line together with its timestamp and the AccessLogger it belongs to.
 */
package net.rim.ippp.logging2;

import java.util.Date;

public class AccessLogEntry {

	public final AccessLogger l;
	public Date timestamp;
	public String line;
	
	public AccessLogEntry(AccessLogger l, Date timestamp, String line) {
		this.l = l;
		this.timestamp = timestamp;
		this.line = line;
	}
}
