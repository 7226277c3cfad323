package net.rim.web.server.service.pap;

/**
 * Fields of an interface are implicitly static and final. These String and int values are
 * compile-time constants, so classes using them copy the values in. After changing one, recompile
 * those classes too.
 */
public interface PapConstants {

    public String PAP10_PACKAGE = "net.rim.protocol.pap.pap10";
    public String PAP20_PACKAGE = "net.rim.protocol.pap.pap20";

    /**
     * The 'Z' is quoted, so it is printed literally. A formatter must therefore use PAP_TIMEZONE,
     * or the suffix would mislabel local time.
     */
    public String PAP_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public String PAP_TIMEZONE = "GMT";

    public String HEADER_CONTENT_TYPE = "Content-Type";
    public String PARAMETER_BOUNDARY = "boundary=";

    public String CONTENT_TYPE_XML = "application/xml";
    public String CONTENT_TYPE_MULTIPART_RELATED = "multipart/related";

    public String PAP_PRODUCT_NAME = "Research In Motion Ltd. Mobile Data Service";
    public int BAD_MESSAGE_FRAGMENT_LEN = 100;

    /**
     * XML_DECLARATION hard-codes the same UTF-8, so change both together.
     */
    public String DEFAULT_CHARSET = "UTF-8";

    /**
     * Strings for Message State
     */
    public String MS_REJECTED = "rejected"; // not delivered, but details not available
    public String MS_PENDING = "pending"; // message still being processed
    public String MS_DELIVERED = "delivered"; // authoritative state, target has accepted the
    // request.
    public String MS_UNDELIVERABLE = "undeliverable"; // message permanently undeliverable (for the
    // unconfirmed delivery method)
    public String MS_EXPIRED = "expired"; // undeliverable and has expired
    public String MS_ABORTED = "aborted"; // transaction aborted by proxy
    public String MS_TIMEOUT = "timeout"; // message could not be delivered within time constraints
    // (for the preferred-confirmed delivery
    // method)
    public String MS_CANCELLED = "cancelled"; // message does not exist in Proxy or cancelled
    public String MS_UNKNOWN = "unknown"; // result never received / service failure

    /**
     * Strings for status code
     */

    /**
     * Success (1xxx)
     */
    public String SC_OK = "1000";
    /**
     * Status codes are four-digit strings whose first digit names the class, so compare them as
     * text. SC_MOBILE_CLIENT_ABORTED_PREFIX fixes only that first digit.
     */
    public String SC_ACCEPTED_FOR_PROCESSING = "1001";

    /**
     * Client error (2xxx)
     */
    public String SC_BAD_REQUEST = "2000";
    public String SC_FORBIDDEN = "2001";
    public String SC_ADDRESS_ERROR = "2002"; // address format is malformed
    public String SC_ADDRESS_NOT_FOUND = "2003";
    public String SC_PUSH_ID_NOT_FOUND = "2004";
    public String SC_CAPABILITIES_MISMATCH = "2005";
    public String SC_REQUIRED_CAPABILITIES_NOT_SUPPORTED = "2006";
    public String SC_DUPLICATE_PUSH_ID = "2007";
    public String SC_CANCELLATION_NOT_POSSIBLE = "2008";

    /**
     * Server error (3xxx)
     */
    public String SC_INTERNAL_SERVER_ERROR = "3000";
    public String SC_NOT_IMPLEMENTED = "3001";
    public String SC_VERSION_NOT_SUPPORTED = "3002";
    public String SC_NOT_POSSIBLE = "3003";
    public String SC_CAPABILITY_MATCHING_NOT_SUPPORTED = "3004";
    public String SC_MULTIPLE_ADDRESSES_NOT_SUPPORTED = "3005";
    public String SC_TRANSFORMATION_FAILURE = "3006";
    public String SC_SPECIFIED_DELIVERY_METHOD_NOT_POSSIBLE = "3007";
    public String SC_CAPABILITIES_NOT_AVAILABLE = "3008";
    public String SC_REQUIRED_NETWORK_NOT_AVAILABLE = "3009";
    public String SC_REQUIRED_BEARER_NOT_AVAILABLE = "3010";
    public String SC_REPLACEMENT_NOT_SUPPORTED = "3011";

    /**
     * Service Failure (4xxx)
     */
    public String SC_SERVICE_FAILURE = "4000";
    public String SC_SERVICE_UNAVAILABLE = "4001";

    /**
     * Mobile Client Aborted (5xxx)
     */
    public String SC_MOBILE_CLIENT_ABORTED_PREFIX = "5";

    /**
     * Strings for Delivery Method
     */
    public String DELIVERY_METHOD_UNCONFIRMED = "unconfirmed";
    public String DELIVERY_METHOD_PREFER_CONFIRMED = "preferconfirmed";
    public String DELIVERY_METHOD_CONFIRMED = "confirmed";

    /**
     * Strings for Replace Method
     */
    public String REPLACE_METHOD_ALL = "all";
    public String REPLACE_METHOD_PENDING_ONLY = "pending-only";

    /**
     * Strings for OTA success code
     */
    public String OTA_SUCCESS = "400";
    
    /**
     * Generic device transaction error upon delivering a push
     */
    public String OTA_DEVICE_ERROR = "234";

    /**
     * Strings for PAP Version
     */
    public String PAP10_VER = "1.0";
    public String PAP20_VER = "2.0";
    /**
     * Stands for any 2.x version rather than one exact version.
     */
    public String PAP20_VER_WILDCARD = "2.*";

    /*
     * The DTD locations are built from the version.
     */
    public String PAP_DTD_LOCATION_PREFIX = "http://www.alnolio.org/DTD/pap_";
    public String PAP_DTD_LOCATION_SUFFIX = ".dtd";
    /**
     * Yields a location ending in "pap_1.0.dtd"; the PAP20 one ends in "pap_2.0.dtd".
     */
    public String PAP10_DTD_LOCATION = PAP_DTD_LOCATION_PREFIX + PAP10_VER
            + PAP_DTD_LOCATION_SUFFIX;
    public String PAP20_DTD_LOCATION = PAP_DTD_LOCATION_PREFIX + PAP20_VER
            + PAP_DTD_LOCATION_SUFFIX;

    /*
     * The DTD PublicIDs are built from the version.
     */
    public String PAP_DTD_PUBLIC_ID_PREFIX = "-//ALNOLIO//DTD PAP ";
    public String PAP_DTD_PUBLIC_ID_SUFFIX = "//EN";

    /**
     * Yields "-//ALNOLIO//DTD PAP 1.0//EN", and the next line yields the same with 2.0.
     */
    public String PAP10_DTD_PUBLIC_ID = PAP_DTD_PUBLIC_ID_PREFIX
            + PAP10_VER + PAP_DTD_PUBLIC_ID_SUFFIX;
    public String PAP20_DTD_PUBLIC_ID = PAP_DTD_PUBLIC_ID_PREFIX
            + PAP20_VER + PAP_DTD_PUBLIC_ID_SUFFIX;

    public String PAP_ROOT = "pap";

    public String PAP_PI_TARGET = "wap-pap-ver";
    public String PAP_PI_VERSION_STR = "supported-versions";

    public String STANDALONE_YES = "standalone=\"yes\"";
    public String STANDALONE_NO = "standalone=\"no\"";

    /**
     * standalone="no" matches STANDALONE_NO, and UTF-8 matches DEFAULT_CHARSET, so keep them in
     * step.
     */
    public String XML_DECLARATION =
            "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";

    /**
     * Strings for other headers
     */
    public String WAP_APPLICATION_ID_HEADER = "X-Wap-Application-Id";
    public String DEFAULT_WAP_APPLICATION_ID_HEADER_VALUE = "/";

    public String WAP_OTA_VERSION_HEADER = "X-Wap-Push-OTA-Version";
    
    public String WAP_PUSH_STATUS_HEADER = "X-Wap-Push-Status";

    public String PUSH_DEST_PORT_HEADER = "X-Rim-Push-Dest-Port";

    public String DEFAULT_PUSH_DEST_PORT_HEADER_VALUE = "7874";
}
