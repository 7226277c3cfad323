package net.rim.web.server.service.pap;

/**
 * Various constants used by the PAP service. 
 *
 */
public interface PushConstants
{
    /** Package name of the WAP binding object model classes for PAP 1.0 */
    public static final String PAP10_PACKAGE = "net.rim.protocol.pap.pap10";
    /** Package name of the WAP binding object model classes for PAP 2.0 */
    public static final String PAP20_PACKAGE = "net.rim.protocol.pap.pap20";
    
    /**
     * T and Z are quoted literals, so the pattern itself does no zone conversion; the formatter
     * must use GMT_TIMEZONE for the Z suffix to be accurate.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String GMT_TIMEZONE = "GMT";
    
    /**
     * Regex matching text in DATE_FORMAT: a four-digit year, two digits for every other field, and
     * literal T and Z.
     */
    public static final String DATE_PATTERN = "\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}Z";
    
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    public static final String BOUNDARY_PREFIX = "boundary=";
    public static final String CONTENT_TYPE_XML = "application/xml";
    public static final String CONTENT_TYPE_MULTIPART_RELATED = "multipart/related";
    
    public static final String SERVICE_NAME = "Example Systems Inc. Mobile Data Server Connection Service";
    
    public static final int MAX_PENDING_MESSAGES = 100;

    public static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * These states go into PAP messageState fields as is, so their exact lower-case spelling is
     * what clients receive.
     */
    public static final String STATE_REJECTED = "rejected";
    public static final String STATE_PENDING = "pending";
    public static final String STATE_DELIVERED = "delivered";
    public static final String STATE_UNDELIVERABLE = "undeliverable";
    public static final String STATE_EXPIRED = "expired";
    public static final String STATE_ABORTED = "aborted";
    public static final String STATE_TIMEOUT = "timeout";
    public static final String STATE_CANCELLED = "cancelled";
    public static final String STATE_UNKNOWN = "unknown";
    
    /**
     * Status codes are kept as strings because they go straight into PAP code fields;
     * PushException compares them and builds new ones by concatenation.
     */
    public static final String STATUS_1000 = "1000";
    public static final String STATUS_1001 = "1001";
    
    public static final String STATUS_2000 = "2000";
    public static final String STATUS_2001 = "2001";
    public static final String STATUS_2002 = "2002";
    public static final String STATUS_2003 = "2003";
    public static final String STATUS_2004 = "2004";
    public static final String STATUS_2005 = "2005";
    public static final String STATUS_2006 = "2006";
    public static final String STATUS_2007 = "2007";
    public static final String STATUS_2008 = "2008";
    
    public static final String STATUS_3000 = "3000";
    public static final String STATUS_3001 = "3001";
    public static final String STATUS_3002 = "3002";
    public static final String STATUS_3003 = "3003";
    public static final String STATUS_3004 = "3004";
    public static final String STATUS_3005 = "3005";
    public static final String STATUS_3006 = "3006";
    public static final String STATUS_3007 = "3007";
    public static final String STATUS_3008 = "3008";
    public static final String STATUS_3009 = "3009";
    public static final String STATUS_3010 = "3010";
    public static final String STATUS_3011 = "3011";
    
    public static final String STATUS_4000 = "4000";
    public static final String STATUS_4001 = "4001";
    public static final String ERROR_CODE_PREFIX = "5"; // prefix added to a code reported by a device abort

    public static final String CONFIRM_UNCONFIRMED = "unconfirmed";
    public static final String CONFIRM_PREFER_CONFIRMED = "preferconfirmed";
    public static final String CONFIRM_CONFIRMED = "confirmed";
    public static final String CONFIRM_ALL = "all";
    public static final String CONFIRM_PENDING_ONLY = "pending-only";
    
    public static final String CODE_400 = "400";
    public static final String CODE_234 = "234";
    public static final String CODE_4502 = "4502";

    public static final String VERSION_1_0 = "1.0";
    public static final String VERSION_2_0 = "2.0";
    public static final String VERSION_2_WILDCARD = "2.*";

    /** Base URL for PAP DTDs */
    public static final String DTD_URL_PREFIX = "http://www.alnolio.org/DTD/pap_";
    /** Suffix for PAP DTD */
    public static final String DTD_SUFFIX = ".dtd";
    /** URL of PAP 1.0 DTD. */
    public static final String DTD_URL_1_0 = DTD_URL_PREFIX + VERSION_1_0 + DTD_SUFFIX;
    /** URL of PAP 2.0 DTD */
    public static final String DTD_URL_2_0= DTD_URL_PREFIX + VERSION_2_0 + DTD_SUFFIX;

    /** Prefix for public ID */
    public static final String PUBLIC_ID_PREFIX = "-//ALNOLIO//DTD PAP ";
    /** Suffix for public ID */
    public static final String PUBLIC_ID_SUFFIX = "//EN";
    /** Public ID for PAP 1.0 DTD */
    public static final String PUBLIC_ID_1_0 = PUBLIC_ID_PREFIX + VERSION_1_0 + PUBLIC_ID_SUFFIX;
    /** Public ID for PAP 2.0 DTD */
    public static final String PUBLIC_ID_2_0 = PUBLIC_ID_PREFIX + VERSION_2_0 + PUBLIC_ID_SUFFIX;
    
    /** PAP root element name */
    public static final String ROOT_ELEMENT = "pap";
    /** Processing Instruction target PAP version */
    public static final String PI_TARGET = "wap-pap-ver";
    /** Processing Instruction attribute name for supported versions */
    public static final String PI_SUPPORTED_VERSIONS = "supported-versions";
    
    /** XML Declaration Standalone attribute */
    public static final String STANDALONE_YES = "standalone=\"yes\"";
    /** XML Declaration Standalone attribute */
    public static final String STANDALONE_NO = "standalone=\"no\"";
    /** XML Declaration including encoding and standalone attributes */
    public static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
    
    /** Push application ID */
    public static final String HEADER_APP_ID = "X-Wap-Application-Id";
    /** Push request path separator */
    public static final String PATH_SEPARATOR = "/";
    
    public static final String HEADER_OTA_VERSION = "X-Wap-Push-OTA-Version";
    public static final String HEADER_PUSH_STATUS = "X-Wap-Push-Status";
    
    public static final String HEADER_DEST_PORT = "X-Rim-Push-Dest-Port";
    public static final String DEST_PORT = "7874";
}
