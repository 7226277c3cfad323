/*
 * Declares the string keys under which records are kept in a device storage, grouped into session,
 * authentication and application keys, plus a coverage expiry read from properties. Keys are
 * matched as exact strings, so changing a value leaves records written under the old value
 * unreachable. DeviceStorage implements this interface, so its code uses these names unqualified.
 */
package net.rim.shared.device.storage;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Interface DeviceStorageKey. This interface contains the keys of records
 * kept in a device storage.
 */
public interface DeviceStorageKey
{
    /**
     * The property gives hours and is converted to milliseconds; the default 24 hours gives
     * 86,400,000. It is read once, when the interface is initialised.
     */
    public static final long COVERAGE_EXPIRY = RimPublicProperties.getInstance().getLongProperty("application.coverage.expiry.after.hours", 24) * 60 * 60 * 1000;
    public static final String COMPRESSION_VERSION = "CompressionVersion";
    public static final String DEVICE_PROFILE = "DeviceProfile";
    public static final String GW_PROPERTIES = "GWProperties";
    public static final String USER_AGENT = "UserAgent";
    public static final String RIM_VIA = "RimVia";
    public static final String DEVICE_VERSION = "DeviceVersion";
    public static final String AUTHENTICATION_PENDING = "AutenthicationPending";
    //HTTP session related ids
    public static final String RECORD_GUID = "425FB211-567F-4c1a-8E93-DFE5FC31748F";
    public static final String INSTANCE_TRUST_STORE = "InstanceTrustStore";
    public static final String COOKIE_STORE = "CookieStore";
    public static final String LAST_URL = "LastURL";
    //HTTP authentication related ids
    public static final String PROXY_AUTHENTICATION_TYPE = "ProxyAuthenticationType";
    public static final String CONTENT_AUTHENTICATION_TYPE = "ContentAuthenticationType";
    public static final String HTTP_STATE = "HttpState";
    public static final String PROXY_AUTHENTICATION_DOMAIN = "ProxyAuthenticationDomain";
    public static final String PROXY_AUTHENTICATION_LOGIN = "ProxyAuthenticationLogin";
    public static final String PROXY_AUTHENTICATION_PASSWORD = "ProxyAuthenticationPassword";
    public static final String CONTENT_AUTHENTICATION_DOMAIN = "ContentAuthenticationDomain";
    public static final String CONTENT_AUTHENTICATION_LOGIN = "ContentAuthenticationLogin";
    public static final String CONTENT_AUTHENTICATION_PASSWORD = "ContentAuthenticationPassword";
    //Specific Application related ids
    public final static String DEVICE_COVERAGE = "DeviceCoverage";
    /**
     * resetDeviceCoverages reads this record's data as a List and suspends push for each device
     * whose list is non-empty.
     */
    public final static String COVERAGE_NOTIFICATION_LIST = "CoverageNotificationList";
    public final static String REQUEST_PENDING = "RequestPending";
    public final static String BROWSER_SESSION = "BrowserSession";
    public final static String SECURID_AUTHENTICATION_RECORD = "SECURID_AUTHENTICATION_RECORD";
    public final static String SECURID_ORIGINAL_URL = "SECURID_ORIGINAL_URL";
    public final static String LAST_PROXY = "LastProxy";
    public final static String ENCRYPTED_CE = "encryptedCE";
    public final static String COMPRESSED_CE = "compressedCE";
    public final static String MESSAGE_INTEGRITY = "messageIntegrity";
    public final static String EXCHANGED_KEY = "exchangedKey";
    public final static String DEVICE_PK = "devicePK";
    public final static String NEGO = "nego";
    public final static String SERX = "serx";
    public final static String SERX_KEY_NAME = "serx.keyName";
    public final static String SERVER_DHPR = "serverDHPR";
}
