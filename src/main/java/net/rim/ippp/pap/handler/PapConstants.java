/*
 * Shared values for the PAP handlers: the JAXB package names, the date pattern, HTTP header and
 * content-type names, message states, result codes, confirmation and version strings, and the
 * pieces used to build XML and DOCTYPE headers. Interface fields are implicitly public static
 * final, so entries with and without those modifiers behave the same. PapMarshaller reads the root
 * name, public ID, DTD location, processing-instruction names, XML declaration and PAP 1.0 package
 * name from here to build its output, so editing them changes every document it writes.
 */
package net.rim.ippp.pap.handler;

public interface PapConstants 
{
	/**
	 * PapMarshaller passes this to JAXBContext.newInstance as a context path, so it must stay the
	 * Java package of the generated PAP 1.0 classes, the same package that holds the imported Pap
	 * class.
	 */
	static final String PAP10_NAMESPACE = "net.rim.protocol.pap.pap10";
	
	
	
	String PAP20_NAMESPACE = "net.rim.protocol.pap.pap20";
	
	/**
	 * The Z is a quoted literal, so the formatter appends it whatever zone it is set to. Set the
	 * formatter to TIME_ZONE_GMT so the suffix is true; for example, a GMT time of 14:30:05 is
	 * written as T14:30:05Z.
	 */
	String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	
	String TIME_ZONE_GMT = "GMT";

	static final String CONTENT_TYPE_HEADER = "Content-Type";

	/**
	 * The equals sign is part of the constant, so the boundary value begins right after it within
	 * a Content-Type value.
	 */
	static final String BOUNDARY_PARAM = "boundary=";
	
	static final String APPLICATION_XML = "application/xml";
	
	static final String MULTIPART_RELATED = "multipart/related";
	
	static final String SERVICE_NAME = "Example Corp Mobile Data Service";
	
	static final int DEFAULT_LIMIT = 100;
	
	/**
	 * Matches the encoding named in XML_DECLARATION; text written under a different charset would
	 * contradict that declaration.
	 */
	static final String ENCODING_UTF8 = "UTF-8";
	
	

	// Message states
	static final String STATUS_REJECTED = "rejected";
	static final String STATUS_PENDING = "pending";
	static final String STATUS_DELIVERED = "delivered";
	static final String STATUS_UNDELIVERABLE = "undeliverable";
	static final String STATUS_EXPIRED = "expired";
	static final String STATUS_ABORTED = "aborted";
	static final String STATUS_TIMEOUT = "timeout";
	static final String STATUS_CANCELLED = "cancelled";
	static final String STATUS_UNKNOWN = "unknown";
	
	// <result-code> values
	static final String RESULT_CODE_1000 = "1000";
	static final String RESULT_CODE_1001 = "1001";
	
	static final String RESULT_CODE_2000 = "2000";
	static final String RESULT_CODE_2001 = "2001";
	static final String RESULT_CODE_2002 = "2002";
	static final String RESULT_CODE_2003 = "2003";
	static final String RESULT_CODE_2004 = "2004";
	static final String RESULT_CODE_2005 = "2005";
	static final String RESULT_CODE_2006 = "2006";
	static final String RESULT_CODE_2007 = "2007";
	static final String RESULT_CODE_2008 = "2008";

	
	static final String RESULT_CODE_3000 = "3000";
	static final String RESULT_CODE_3001 = "3001";
	static final String RESULT_CODE_3002 = "3002";
	static final String RESULT_CODE_3003 = "3003";
	static final String RESULT_CODE_3004 = "3004";
	static final String RESULT_CODE_3005 = "3005";
	static final String RESULT_CODE_3006 = "3006";
	static final String RESULT_CODE_3007 = "3007";
	static final String RESULT_CODE_3008 = "3008";
	static final String RESULT_CODE_3009 = "3009";
	static final String RESULT_CODE_3010 = "3010";
	static final String RESULT_CODE_3011 = "3011";
	
	static final String RESULT_CODE_4000 = "4000";
	static final String RESULT_CODE_4001 = "4001";
 
	 // Error values in response
    static final String ERROR_CODE_400 = "400";
    static final String ERROR_CODE_234 = "234";
    
	
	// Priority level
	static final String PRIORITY_LEVEL_5 = "5";
	
	static final String CONFIRM_UNCONFIRMED = "unconfirmed";
	static final String CONFIRM_PREFER_CONFIRMED = "preferconfirmed";
	static final String CONFIRM_CONFIRMED = "confirmed";
	
	static final String CONFIRM_ALL = "all";
	static final String CONFIRM_PENDING_ONLY = "pending-only";
    
    

	
	
	
	// Versions
	static final String VERSION_1_0 = "1.0";
	static final String VERSION_2_0 = "2.0";
	
	// Special cases
	static final String VERSION_2_WILDCARD = "2.*";
	
	// DTD URLs
	static final String DTD_URL_PREFIX = "http://www.alnolio.org/DTD/pap_";
	static final String DTD_SUFFIX = ".dtd";
	/**
	 * Prefix, version and suffix concatenate to exactly these fixed URLs, for example
	 * DTD_URL_PREFIX + VERSION_1_0 + DTD_SUFFIX equals DTD_URL_1_0, so edit both forms together.
	 */
	static final String DTD_URL_1_0 = "http://www.alnolio.org/DTD/pap_1.0.dtd";
	static final String DTD_URL_2_0 = "http://www.alnolio.org/DTD/pap_2.0.dtd";
	
	// Public ID
	static final String PUBLIC_ID_PREFIX = "-//ALNOLIO//DTD PAP ";
	static final String PUBLIC_ID_SUFFIX = "//EN";
	/**
	 * Likewise, PUBLIC_ID_PREFIX + VERSION_2_0 + PUBLIC_ID_SUFFIX equals PUBLIC_ID_2_0.
	 */
	static final String PUBLIC_ID_1_0 = "-//ALNOLIO//DTD PAP 1.0//EN";
	static final String PUBLIC_ID_2_0 = "-//ALNOLIO//DTD PAP 2.0//EN";
	

	
	
    // Tags
    
	// Elements
    static final String ROOT_ELEMENT_NAME = "pap";
    
    
	// Processing Instructions
    static final String PI_TARGET_VERSION = "wap-pap-ver";
    static final String PI_SUPPORTED_VERSIONS = "supported-versions";
    
    // Standalone Declaration
    static final String STANDALONE_YES = "standalone=\"yes\"";
    /**
     * XML_DECLARATION spells out the standalone="no" text itself rather than using STANDALONE_NO;
     * it fits the external DTD reference written after it.
     */
    static final String STANDALONE_NO = "standalone=\"no\"";
    
	// XML Declaration
	static final String XML_DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>";
    

	
	
	
	// Headers
    static final String HEADER_APPLICATION_ID = "X-Wap-Application-Id";
    static final String PATH_SEPARATOR = "/"; 
    static final String HEADER_OTA_VERSION = "X-Wap-Push-OTA-Version";
    static final String HEADER_PUSH_STATUS = "X-Wap-Push-Status";

    // Other headers
    static final String HEADER_DEST_PORT = "X-Rim-Push-Dest-Port";
    static final String PUSH_PORT = "7874"; 
}
