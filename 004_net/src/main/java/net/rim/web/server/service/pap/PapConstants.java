/*
 * Shared constants for building and reading PAP push messages: JAXB package names, date format,
 * header and content type names, message states, status codes, delivery and replace methods,
 * versions and DOCTYPE pieces. Interface fields are implicitly public, static and final. Classes
 * that implement this interface, such as PapDefaults and its subclasses, therefore use these names
 * unqualified.
 */
package net.rim.web.server.service.pap;

public interface PapConstants {
    final static String PAP10_PACKAGE           = "net.rim.protocol.pap.pap10";
    final static String PAP20_PACKAGE           = "net.rim.protocol.pap.pap20";
    /**
     * SimpleDateFormat pattern in which the trailing Z is quoted as a literal letter, so no zone
     * offset is written. The text is only correct UTC when the formatter's zone is set to
     * PAP_TIMEZONE.
     */
    final static String PAP_DATETIME_FORMAT     = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    final static String PAP_TIMEZONE            = "GMT";
    final static String PAP_DTD_FILE            = "pap_2.0.dtd";
    
    /* HTTP headers */
    final static String HEADER_CONTENT_TYPE         = "Content-Type";
    /**
     * Ends with the equals sign, so inside a Content-Type header the boundary value starts right
     * after this text.
     */
    final static String PARAMETER_BOUNDARY          = "boundary=";
    final static String CONTENT_TYPE_XML            = "application/xml";
    final static String CONTENT_TYPE_MULTIPART_RELATED  = "multipart/related";

    /* Paps */
    final static String PAP_PRODUCT_NAME    = "Research In Motion Ltd. Mobile Data Service";

    /* Numbers */
    final static int BAD_MESSAGE_FRAGMENT_LEN   = 100;

    /**
     * Charset name that matches the encoding written into XML_DECLARATION.
     */
    final static String DEFAULT_CHARSET = "UTF-8";

    /* Message States */
    final static String MS_REJECTED = "rejected";
    final static String MS_PENDING = "pending";
    final static String MS_DELIVERED = "delivered";
    final static String MS_UNDELIVERABLE = "undeliverable";
    final static String MS_EXPIRED = "expired";
    final static String MS_ABORTED = "aborted";
    final static String MS_TIMEOUT = "timeout";
    final static String MS_CANCELLED = "cancelled";
    final static String MS_UNKNOWN = "unknown";
    
    /* Status codes */
    final static String SC_OK = "1000";
    /**
     * Status codes are four-digit strings, so they must be compared with equals. Each thousand
     * block opens with a general code followed by more specific ones, for example 2000 and then
     * 2001 to 2008.
     */
    final static String SC_ACCEPTED_FOR_PROCESSING = "1001";
    final static String SC_BAD_REQUEST = "2000";
    final static String SC_FORBIDDEN = "2001";
    final static String SC_ADDRESS_ERROR = "2002";
    final static String SC_ADDRESS_NOT_FOUND = "2003";
    final static String SC_PUSH_ID_NOT_FOUND = "2004";
    final static String SC_CAPABILITIES_MISMATCH = "2005";
    final static String SC_REQUIRED_CAPABILITIES_NOT_SUPPORTED = "2006";
    final static String SC_DUPLICATE_PUSH_ID = "2007";
    final static String SC_CANCELLATION_NOT_POSSIBLE = "2008";
    final static String SC_INTERNAL_SERVER_ERROR = "3000";
    final static String SC_NOT_IMPLEMENTED = "3001";
    final static String SC_VERSION_NOT_SUPPORTED = "3002";
    final static String SC_NOT_POSSIBLE = "3003";
    final static String SC_CAPABILITY_MATCHING_NOT_SUPPORTED = "3004";
    final static String SC_MULTIPLE_ADDRESSES_NOT_SUPPORTED = "3005";
    final static String SC_TRANSFORMATION_FAILURE = "3006";
    final static String SC_SPECIFIED_DELIVERY_METHOD_NOT_POSSIBLE = "3007";
    final static String SC_CAPABILITIES_NOT_AVAILABLE = "3008";
    final static String SC_REQUIRED_NETWORK_NOT_AVAILABLE = "3009";
    final static String SC_REQUIRED_BEARER_NOT_AVAILABLE = "3010";
    final static String SC_REPLACEMENT_NOT_SUPPORTED = "3011";
    final static String SC_SERVICE_FAILURE = "4000";
    final static String SC_SERVICE_UNAVAILABLE = "4001";
    /**
     * Holds only a leading digit, not a full code. Matching a status code against it therefore
     * needs a prefix test such as startsWith.
     */
    final static String SC_MOBILE_CLIENT_ABORTED_PREFIX = "5";
    final static String DELIVERY_METHOD_UNCONFIRMED = "unconfirmed";
    final static String DELIVERY_METHOD_PREFER_CONFIRMED = "preferconfirmed";
    final static String DELIVERY_METHOD_CONFIRMED = "confirmed";
    final static String REPLACE_METHOD_ALL = "all";
    final static String REPLACE_METHOD_PENDING_ONLY = "pending-only";
    

    // OTA status codes
    final static String OTA_SUCCESS = "400";
    /**
     * Three-digit strings, a separate set from the four-digit SC_ codes above.
     */
    final static String OTA_DEVICE_ERROR = "234";
            
    /* PAP Versions */
    final static String PAP10_VER = "1.0";
    final static String PAP20_VER = "2.0";
    /**
     * Plain text, not a regular expression. Read as a regex, "2.*" would match any string that
     * starts with 2, including "20".
     */
    final static String PAP20_VER_WILDCARD = "2.*";

    /* DTD's */
    final static String PAP_DTD_LOCATION_PREFIX = "http://www.alnolio.org/DTD/pap_";
    final static String PAP_DTD_LOCATION_SUFFIX = ".dtd";
    /**
     * Joined at compile time from prefix, version and suffix, so with PAP10_VER "1.0" the location
     * ends in "pap_1.0.dtd". Changing a version constant changes both the location and the public
     * ID.
     */
    final static String PAP10_DTD_LOCATION = PAP_DTD_LOCATION_PREFIX + PAP10_VER + PAP_DTD_LOCATION_SUFFIX;
    final static String PAP20_DTD_LOCATION = PAP_DTD_LOCATION_PREFIX + PAP20_VER + PAP_DTD_LOCATION_SUFFIX;
    
    final static String PAP_DTD_PUBLIC_ID_PREFIX = "-//ALNOLIO//DTD PAP ";
    final static String PAP_DTD_PUBLIC_ID_SUFFIX = "//EN";
    /**
     * Public IDs are built the same way: the prefix, then a version such as "1.0", then "//EN".
     */
    final static String PAP10_DTD_PUBLIC_ID = PAP_DTD_PUBLIC_ID_PREFIX + PAP10_VER + PAP_DTD_PUBLIC_ID_SUFFIX;
    final static String PAP20_DTD_PUBLIC_ID = PAP_DTD_PUBLIC_ID_PREFIX + PAP20_VER + PAP_DTD_PUBLIC_ID_SUFFIX;

    /**
     * Root element and processing-instruction parts that PapXmlCodec joins into its DOCTYPE,
     * producing <?wap-pap-ver supported-versions="2.0"?>.
     */
    final static String PAP_ROOT = "pap";
    final static String PAP_PI_TARGET = "wap-pap-ver";
    final static String PAP_PI_VERSION_STR = "supported-versions";
    final static String STANDALONE_YES = "standalone=\"yes\"";
    final static String STANDALONE_NO = "standalone=\"no\"";
    /**
     * Compile-time concatenation yields the full declaration with standalone="no". The DOCTYPE
     * written after it refers to an external DTD.
     */
    final static String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\" " + STANDALONE_NO + "?>";

    /* Headers */
    final static String WAP_APPLICATION_ID_HEADER = "X-Wap-Application-Id";
    final static String DEFAULT_WAP_APPLICATION_ID_HEADER_VALUE = "/";
    final static String WAP_OTA_VERSION_HEADER = "X-Wap-Push-OTA-Version";
    final static String WAP_PUSH_STATUS_HEADER = "X-Wap-Push-Status";
}
