/*
 * Holds the string keys under which DeviceStorage records are stored and looked up. DeviceStorage
 * and DeviceStorageRecord implement this interface, so the names are available to them
 * unqualified. Map lookups match keys with equals, so each value must be unique.
 */
package net.rim.shared.device.storage;

public interface DeviceStorageKey
{
    /**
     * In resetDeviceCoverages, a record under this key holds a Boolean; false is replaced by a
     * record holding true.
     */
    public final static String deviceCoverageKey = "DeviceCoverage";
    /**
     * A record under this key holds a List; a non-empty list makes resetDeviceCoverages send a
     * push coverage notification.
     */
    public final static String coverageNotificationListKey = "CoverageNotificationList";
    public final static String deviceVersionKey = "DeviceVersion";
    /**
     * This is the only key DevicePersistenceDB.load serves; its data is a DeviceRecord.
     */
    public final static String devicePropertiesKey = "DeviceProperties";
    public final static String secureIdAuthenticationRecordKey = "SECURID_AUTHENTICATION_RECORD";
    
    public final static String gwPropertiesKey = "GWProperties";
    
    public final static String authenticationPendingKey = "AutenthicationPending";
    public final static String authorizationPendingKey = "AuthorizationPending";
    public final static String requestPendingKey = "RequestPending";
    public final static String lastUrlKey = "LastURL";
    public final static String instanceTrustStoreKey = "InstanceTrustStore";
    public final static String cookieStoreKey = "CookieStore";
    public final static String identifierKey = "425FB211-567F-4c1a-8E93-DFE5FC31748F";
    
    public final static String rimViaKey = "RimVia";
    public final static String userAgentKey = "UserAgent";
    public final static String deviceProfileKey = "DeviceProfile";
    public final static String compressionVersionKey = "CompressionVersion";
    public final static String browserSessionKey = "BrowserSession";
    
    public final static String httpStateKey = "HttpState";
    
    public final static String contentAuthenticationTypeKey = "ContentAuthenticationType";
    public final static String contentAuthenticationDomainKey = "ContentAuthenticationDomain";   
    public final static String contentAuthenticationLoginKey = "ContentAuthenticationLogin";
    public final static String contentAuthenticationPasswordKey = "ContentAuthenticationPassword";
    public final static String proxyAuthenticationTypeKey = "ProxyAuthenticationType";
    public final static String proxyAuthenticationDomainKey = "ProxyAuthenticationDomain";
    public final static String proxyAuthenticationLoginKey = "ProxyAuthenticationLogin";
    public final static String proxyAuthenticationPasswordKey = "ProxyAuthenticationPassword";
}
