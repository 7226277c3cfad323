/*
 * Numeric status codes sent to the device in proxy responses. 0 is success, the 100s cover request
 * and account failures, the 120s cover contact and group limits, and the 300s cover server,
 * connection and security failures. IMProtocolImpl falls back to STATUS_INTERNAL_SERVER_ERROR when
 * a login cannot be answered with a service code.
 */
package net.rim.device.apps.internal.qm.proxy;

public interface ProxyResponses 
{	
	public static final int STATUS_OK = 0;
	public static final int STATUS_FAILED = 100;
	public static final int STATUS_ACCESS_DENIED = 101;
	public static final int STATUS_INVALID_CREDENTIALS = 102;
	public static final int STATUS_SERVER_BUSY = 103;
	public static final int STATUS_ALREADY_SIGNED_ON = 104;
	public static final int STATUS_ACCOUNT_INVALID = 110;
	public static final int STATUS_DUPLICATE_CONTACT_ID = 111;
	public static final int STATUS_CONTACT_NOT_FOUND = 112;
	public static final int STATUS_CONTACT_LIMIT_EXCEEDED = 120;
	public static final int STATUS_INVALID_GROUP_NAME = 121;
	public static final int STATUS_DUPLICATE_GROUP = 122;
	public static final int STATUS_GROUP_LIMIT_EXCEEDED = 123;
	public static final int STATUS_INTERNAL_SERVER_ERROR = 300;
	public static final int STATUS_FEATURE_NOT_SUPPORTED = 301;
	public static final int STATUS_CONNECT_CANNOT_CONNECT = 302;
	public static final int STATUS_SERVER_LOGOUT = 303;
	public static final int STATUS_RIM_SYSTEM_SHUTDOWN = 312;
	public static final int STATUS_SIP_TIMEOUT = 313;
	public static final int STATUS_INVALID_CERTIFICATE = 314;
	public static final int STATUS_TCP_FAIL = 315;
	public static final int STATUS_TLS_FAIL = 316;
	public static final int STATUS_TIME_SKEW = 317;
	
}
