package net.rim.shared.device.storage;

/**
 * DeviceRecordKey defines all the keys used to store information in the device record.
 */
public interface DeviceStorageKey 
{  
  //key to access user agent
  public static final String USER_AGENT = "UserAgent";
	
	//key to access rim via
  public static final String RIM_VIA = "RimVia";

  // key to access the device version
  public static final String DEVICE_VERSION = "DeviceVersion";
    
  //key to access autentication pending flag
  public static final String AUTHENTICATION_PENDING = "AutenthicationPending";
  
  //the name of the subject cache
  public static final String SUBJECT_CACHE_NAME = "425FB211-567F-4c1a-8E93-DFE5FC31748F";

  //key to access instance trust store
  public static final String INSTANCE_TRUST_STORE = "InstanceTrustStore";

	//key to access cookie store
  public static final String COOKIE_STORE = "CookieStore";

	//key to store last url accessed
	public static final String LAST_URL = "LastURL";

	//key to store proxy authentication type
	public static final String PROXY_AUTENTICATION_TYPE = "ProxyAuthenticationType";

	//key to store content authentication type
	public static final String CONTENT_AUTHENTICATION_TYPE = "ContentAuthenticationType";
	
	//key to store httpstate
	public static final String HTTP_STATE = "HttpState";
	
	//key to access authorization pending flag
  public static final String AUTHORIZATION_PENDING = "AuthorizationPending";
	
  //key for Device Properties record
  public static final String DEVICE_PROPERTIES = "DeviceProperties";
	
  //key to access proxy authentication domain
  public static final String PROXY_AUTHENTICATIONLOGIN_DOMAIN = "ProxyAuthenticationDomain";

  //key to access proxy authentication login
  public static final String PROXY_AUTHENTICATIONLOGIN_LOGIN = "ProxyAuthenticationLogin";

  //key to access proxy authentication password
  public static final String PROXY_AUTHENTICATIONLOGIN_PASSWORD = "ProxyAuthenticationPassword";
   
  //key to access content authentication domain
  public static final String CONTENT_AUTHENTICATIONLOGIN_DOMAIN = "ContentAuthenticationDomain";

  //key to access content authentication login
  public static final String CONTENT_AUTHENTICATIONLOGIN_LOGIN = "ContentAuthenticationLogin";

  //key to access content authentication password
  public static final String CONTENT_AUTHENTICATIONLOGIN_PASSWORD = "ContentAuthenticationPassword";

	//key to access the user's device coverage
	public static final String DEVICE_COVERAGE = "DeviceCoverage";

	//key to access the user's list of device coverage notification  
	public static final String COVERAGE_NOTIFICATION_LIST = "CoverageNotificationList";
	
  //key to accss the flag indicating if there is a POST pending on tbe connection
  public static final String REQUEST_PENDING = "RequestPending";

  //key to access the user's gateway properties
  public static final String GW_PROPERTIES = "GWProperties";

  // key to access the user's device profile information
  public static final String DEVICE_PROFILE = "DeviceProfile";

  // key to access the device compression version
  public static final String COMPRESSION_VERSION = "CompressionVersion";
}
