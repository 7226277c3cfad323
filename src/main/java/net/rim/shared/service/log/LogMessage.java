/*
 * Holds one device access record for XmlPinAccessLayout: device id, method and creation time are
 * fixed, while user id and client version can be set later.
 */
package net.rim.shared.service.log;

import java.text.DateFormat;
import java.util.Date;

public class LogMessage {
	private final Date timestamp;
	private final String deviceId;
	private final String method;
	private String userId;
	private int clientVersion;
	
	public LogMessage(String deviceId, String method) {
		super();
    	// A null device id becomes "-", others are upper-cased, e.g. "ab12" becomes "AB12";
    	// setUserId likewise maps null to "-".
    	this.deviceId = (deviceId != null ? deviceId.toUpperCase() : "-");
    	this.method = method;
    	this.timestamp = new Date();
    	this.userId = "-";
    	this.clientVersion = 0;
	}

	public Date getTimestamp() {
		return this.timestamp;
	}
	
	public String formatTimestamp(DateFormat df) {
		return df.format(this.timestamp);
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public String getMethod() {
		return this.method;
	}

	public String getUserId() {
		return this.userId;
	}
	
	public void setUserId(String userId) {
        this.userId = (userId != null ? userId : "-");
	}

	public int getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(int clientVersion) {
		this.clientVersion = clientVersion;
	}    	
}
