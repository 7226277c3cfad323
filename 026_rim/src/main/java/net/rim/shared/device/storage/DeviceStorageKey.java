package net.rim.shared.device.storage;

import net.rim.application.ipproxyservice.RimPublicProperties;

/**
 * Keys of the records kept in the Device Storage.
 */
public interface DeviceStorageKey
{
    /**
     * The expiry of end-user coverage records, read from application.coverage.expiry.after.hours
     */
    public static final long coverageExpiryMillis =  (RimPublicProperties.getInstance().getLongProperty("application.coverage.expiry.after.hours",
        24L) * 60L * 60L * 1000L);

    /**
     * The key used to identify the compression version of the device.
     */
    public static final String compressionVersionKey = "CompressionVersion";

    /**
     * The key used to identify the device profile.
     */
    public static final String deviceProfileKey = "DeviceProfile";

    /**
     * The key used to identify the gateway properties of the device.
     */
    public static final String GW_PROPERTIES = "GWProperties";

    /**
     * The key used to identify the User-Agent header to use for HTTP requests for this device.
     */
    public static final String USER_AGENT = "UserAgent";

    /**
     * The key used to identify the rimVia value to add to the headers.
     */
    public static final String rimViaKey = "RimVia";

    /**
     * The key used to identify the device version.
     */
    public static final String deviceVersionKey = "DeviceVersion";

    /**
     * The key used to identify whether authentication is pending for the profile.
     */
    public static final String authenticationPendingKey = "AutenthicationPending";

    /**
     * The key used to identify the deviceGuid.
     */
    public static final String deviceGuidKey = "425FB211-567F-4c1a-8E93-DFE5FC31748F";

    /**
     * The key used to identify the instance trust store bytes.
     */
    public static final String instanceTrustStoreKey = "InstanceTrustStore";

    /**
     * The key used to identify the cookie store for the user.
     */
    public static final String cookieStoreKey = "CookieStore";

    /**
     * The key used to identify the last URL.
     */
    public static final String lastUrlKey = "LastURL";

    /**
     * The key used to specify the authentication type for proxy.
     */
    public static final String proxyAuthenticationTypeKey = "ProxyAuthenticationType";

    /**
     * The key used to specify the authentication type for content.
     */
    public static final String contentAuthenticationTypeKey = "ContentAuthenticationType";

    /**
     * The key used to specify the HttpState.
     */
    public static final String httpStateKey = "HttpState";

    
    /**
     * The key used to specify the authentication domain for proxy.
     */
    public static final String proxyAuthenticationDomainKey = "ProxyAuthenticationDomain";

    /**
     * The key used to specify the authentication login for proxy.
     */
    public static final String proxyAuthenticationLoginKey = "ProxyAuthenticationLogin";

    /**
     * The key used to specify the authentication password for proxy.
     */
    public static final String proxyAuthenticationPasswordKey = "ProxyAuthenticationPassword";

    /**
     * The key used to specify the authentication domain for content.
     */
    public static final String contentAuthenticationDomainKey = "ContentAuthenticationDomain";

    /**
     * The key used to specify the authentication login for content.
     */
    public static final String contentAuthenticationLoginKey = "ContentAuthenticationLogin";

    /**
     * The key used to specify the authentication password for content.
     */
    public static final String contentAuthenticationPasswordKey = "ContentAuthenticationPassword";

    /**
     * The key used to store the device coverage
     */
    public static final String deviceCoverageKey = "DeviceCoverage";

    /**
     * The key used to store the list of coverage notification entries of the device.
     */
    public static final String coverageNotificationListKey = "CoverageNotificationList";

    /**
     * The key used to specify whether a prior request is currently being processed
     */
    public static final String requestPendingKey = "RequestPending";

    /**
     * The key used to specify the user's browser session.
     */
    public static final String browserSessionKey = "BrowserSession";

    /**
     * The key used to save the authentication record for the SecurID/Web Server authentication
     */
    public static final String securIdAuthenticationRecordKey = "SECURID_AUTHENTICATION_RECORD";

    /**
     * the key used to save the original URL for the SecurID/Web Server authentication
     */
    public static final String securIdOriginalUrlKey = "SECURID_ORIGINAL_URL";

    /**
     * the key used to identify the last proxy that was used by the client device
     */
    public static final String lastProxyKey = "LastProxy";

    //
    // Secure socket keys
    //
    /**
     * Hold the encrypted Content Encryption Key
     */
    public static final String encryptedCeKey = "encryptedCE";

    /**
     * Hold the compressed Content Encryption Key
     */
    public static final String compressedCeKey = "compressedCE";

    /**
     * Hold the message integrity data
     */
    public static final String messageIntegrityKey = "messageIntegrity";

    /**
     * Hold the exchanged key
     */
    public static final String exchangedKeyName = "exchangedKey";

    /**
     * Hold the device public key
     */
    public static final String devicePkKey = "devicePK";

    /**
     * Hold the negotiation data
     */
    public static final String negoKey = "nego";

    /**
     * Holds the server exchange parameters.
     */
    public static final String serxKey = "serx";

    /**
     * Holds the key name of the server exchange parameters.
     */
    public static final String serxKeyNameKey = "serx.keyName";
    
    /**
     * Hold the DH parameters created by the server
     */
    public static final String serverDhprKey = "serverDHPR";
}
