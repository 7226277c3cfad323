/*
 * Names the items kept for each device, such as profile, cookies, trust store and authentication
 * state, as plain string keys that records and load calls match by equals.
 */
package net.rim.shared.device.storage;

/**
 * Declares only constants; DeviceStorageRecord implements this interface, so its code can use the
 * names unqualified.
 */
public interface DeviceStorageKey {

  /**
   * The key's for the devices in our system.
   */

  public static final String COMPRESSION_VERSION = "CompressionVersion";
  public static final String DEVICE_PROFILE = "DeviceProfile";
  public static final String GW_PROPERTIES = "GWProperties";
  public static final String USER_AGENT = "UserAgent";
  public static final String RIM_VIA = "RimVia";
  public static final String DEVICE_VERSION = "DeviceVersion";
  public static final String AUTHENTICATION_PENDING = "AutenthicationPending";
  public static final String SUBJECT_CACHE_NAME = "425FB211-567F-4c1a-8E93-DFE5FC31748F";
  public static final String INSTANCE_TRUST_STORE = "InstanceTrustStore";
  public static final String COOKIE_STORE = "CookieStore";
  public static final String LAST_URL = "LastURL";
  public static final String PROXY_AUTENTICATION_TYPE = "ProxyAuthenticationType";
  public static final String CONTENT_AUTHENTICATION_TYPE = "ContentAuthenticationType";
  public static final String HTTP_STATE = "HttpState";
  public static final String AUTHORIZATION_PENDING = "AuthorizationPending";
  /**
   * DevicePersistenceDB.load returns a record only for this element, and its one-argument load
   * defaults to it.
   */
  public static final String DEVICE_PROPERTIES = "DeviceProperties";

  /**
   * Proxy login details are kept as three separate keys: domain, login name and password.
   */
  public static final String PROXY_AUTHENTICATIONLOGIN_DOMAIN = "ProxyAuthenticationDomain";
  public static final String PROXY_AUTHENTICATIONLOGIN_LOGIN = "ProxyAuthenticationLogin";
  public static final String PROXY_AUTHENTICATIONLOGIN_PASSWORD = "ProxyAuthenticationPassword";

  /**
   * These mirror the proxy group for authentication to content servers.
   */
  public static final String CONTENT_AUTHENTICATIONLOGIN_DOMAIN = "ContentAuthenticationDomain";
  public static final String CONTENT_AUTHENTICATIONLOGIN_LOGIN = "ContentAuthenticationLogin";
  public static final String CONTENT_AUTHENTICATIONLOGIN_PASSWORD = "ContentAuthenticationPassword";

}
