/*
 * Shared constant pool for service book push records: property key names, byte field tags,
 * numbered option values with -1 "not set" markers, defaults, and names for services and types.
 * AbstractXmlCodec implements this interface, so its subclasses can use every constant
 * unqualified. As interface fields, all are implicitly public, static and final, and they are
 * inlined into callers at compile time.
 */
package net.rim.ippp.app.core.protocol.mds.handlers.servicebook;

/**
 * Constants for service book push records.
 *
 */
public interface PushConstants
{
	/**
	 * These keys name the addressing values of a record. They are plain strings, so lookups match
	 * on exact case.
	 */
	public static final String NETWORK = "Network";
	public static final String PIN = "PIN";
	public static final String CID = "CID";
	public static final String UID = "UID";
	/**
	 * This is a byte and not a String like the keys around it. It is the one numeric value in this
	 * group.
	 */
	public static final byte SERVICE_RECORD_VERSION = 2;
	/**
	 * The String keys from here on are property names. They are written in mixed case, so a map
	 * lookup with a differently cased name finds nothing.
	 */
	public static final String SERVICE_NAME = "ServiceName";
	public static final String SERVICE_DESC = "ServiceDesc";
	public static final String COMPRESSION_MODE = "CompressionMode";
	public static final String ENCRYPTION_MODE = "EncryptionMode";
	public static final String CA_REALM = "CARealm";
	public static final String CA_ADDRESS = "CAAddress";
	public static final String CA_PORT = "CAPort";
	public static final String CERTIFICATE_ID = "CertificateID";
	public static final String SERVICE_KEY_DATA = "ServiceKeyData";
	public static final String HANDLE_KEY_DATA = "HandleKeyData";
	public static final String REGISTRATION_PROTOCOL_VERSION = "RegistrationProtocol.Version";
	/**
	 * The IPPP_TYPE_n ints run from 1 to 6 and are scattered through the file. IPPP_TYPE holds the
	 * key they belong under.
	 */
	public static final int IPPP_TYPE_1 = 1;
	public static final String USE_SPECIFIC_HRT = "UseSpecificHRT";
	/**
	 * The FIELD_TAG_n bytes are numbered 1 to 21, plus 61 and 62. Any tag added must fit a signed
	 * byte, which means at most 127.
	 */
	public static final byte FIELD_TAG_1 = 1;
	public static final String IPPP_DATA_SIZE = "IPPPDataSize";
	public static final int IPPP_TYPE_2 = 2;
	public static final String IPPP_TIMEOUT = "IPPPTimeout";
	public static final byte FIELD_TAG_2 = 2;
	public static final String MAXIMUM_CACHE_SIZE = "MaximumCacheSize";
	public static final byte FIELD_TAG_3 = 3;
	public static final String MAXIMUM_QUEUE_SIZE = "MaximumQueueSize";
	public static final byte FIELD_TAG_4 = 4;
	public static final String MAXIMUM_PENDING_SIZE = "MaximumPendingSize";
	public static final byte FIELD_TAG_5 = 5;
	public static final String IPPP_TYPE = "IPPPType";
	public static final int IPPP_TYPE_3 = 3;
	public static final String DEFAULT_URL = "DefaultURL";
	public static final byte FIELD_TAG_6 = 6;
	public static final String STARTUP_PAGE_VALUE = "StartupPageValue";
	public static final byte FIELD_TAG_7 = 7;
	public static final String CONFIG_VALUES_EDITABLE = "ConfigValuesEditable";
	public static final byte FIELD_TAG_8 = 8;
	public static final String TIMEOUT = "Timeout";
	public static final byte FIELD_TAG_9 = 9;
	public static final String CONSTRAINED_NAVIGATION = "ConstrainedNavigation";
	public static final byte FIELD_TAG_10 = 10;
	public static final String CONSTRAINED_CONTENT_MODE = "ConstrainedContentMode";
	public static final byte FIELD_TAG_11 = 11;
	public static final String CONTENT_MODE = "ContentMode";
	public static final byte FIELD_TAG_12 = 12;
	public static final String EMULATION_MODE = "EmulationMode";
	public static final byte FIELD_TAG_13 = 13;
	public static final String RIBBON_TITLE = "RibbonTitle";
	public static final byte FIELD_TAG_14 = 14;
	public static final String CONFIG_TYPE = "ConfigType";
	public static final byte FIELD_TAG_15 = 15;
	public static final String SHOW_IMAGES = "ShowImages";
	public static final byte FIELD_TAG_16 = 16;
	public static final String SHOW_IMAGES_PLACEHOLDER = "ShowImagesPlaceholder";
	public static final byte FIELD_TAG_17 = 17;
	public static final String AUTO_START = "AutoStart";
	public static final byte FIELD_TAG_18 = 18;
	public static final String BRANDING_ICON = "BrandingIcon";
	public static final byte FIELD_TAG_19 = 19;
	public static final String IMUID = "IMUID";
	public static final String PRIORITY = "Priority";
	public static final byte FIELD_TAG_20 = 20;
	public static final byte FIELD_TAG_21 = 21;
	/**
	 * Tags 61 and 62 jump past 22 to 60, so code that loops over tags by count would miss them.
	 */
	public static final byte FIELD_TAG_61 = 61;
	public static final byte FIELD_TAG_62 = 62;
	public static final int IPPP_TYPE_4 = 4;
	public static final int IPPP_TYPE_5 = 5;
	public static final int IPPP_TYPE_6 = 6;
	/**
	 * Only compression modes 0, 1 and 3 are defined here, and no constant exists for 2.
	 */
	public static final int COMPRESSION_MODE_0 = 0;
	public static final int COMPRESSION_MODE_1 = 1;
	public static final int COMPRESSION_MODE_3 = 3;
	/**
	 * NAME, LABEL and the TITLE constants further down hold identical text. Comparing against any
	 * one of them matches all of them.
	 */
	public static final String INTERNET_BROWSER_NAME = "Internet Browser";
	public static final String INTERNET_BROWSER_LABEL = "Internet Browser";
	public static final String INTERNET_BROWSER_CONFIG_NAME = "Internet Browser Config";
	public static final String BROWSER_CONFIG = "BrowserConfig";
	/**
	 * These pairs give a short name and a longer hyphenated form for the same service kind.
	 */
	public static final String INTERNET = "Internet";
	public static final String INTERNET_BROWSER = "Internet-Browser";
	public static final String CORPORATE = "Corporate";
	public static final String CORPORATE_MDS = "Corporate-MDS";
	public static final String SMP = "SMP";
	public static final String RIM_SMP = "RIM SMP";
	public static final String OTAKEYGEN = "OTAKEYGEN";
	public static final String IPPP = "IPPP";
	public static final String WPTCP = "WPTCP";
	/**
	 * SMP_ALT and OTAKEYGEN_ALT equal SMP and OTAKEYGEN exactly, so string comparisons cannot tell
	 * an alternate name from the primary one.
	 */
	public static final String SMP_ALT = "SMP";
	public static final String OTAKEYGEN_ALT = "OTAKEYGEN";
	/**
	 * These defaults go with the IPPPDataSize, IPPPTimeout and maximum size keys above. They are
	 * plain ints with no units recorded here.
	 */
	public static final int DEFAULT_IPPP_DATA_SIZE = 1024;
	public static final int DEFAULT_IPPP_TIMEOUT = 120000;
	public static final int DEFAULT_MAXIMUM_CACHE_SIZE = 100;
	public static final int DEFAULT_MAXIMUM_QUEUE_SIZE = 100;
	public static final int DEFAULT_MAXIMUM_PENDING_SIZE = 10;
	/**
	 * Each option family uses -1 as its "not set" marker and counts its real values from 0, or
	 * from 1 for some families. A caller must check for -1 before treating a value as an index.
	 */
	public static final int STARTUP_PAGE_NOT_SET = -1;
	public static final int STARTUP_PAGE_0 = 0;
	public static final int STARTUP_PAGE_1 = 1;
	public static final int STARTUP_PAGE_2 = 2;
	public static final int CONFIG_EDITABLE_NOT_SET = -1;
	public static final int CONFIG_EDITABLE_0 = 0;
	public static final int CONFIG_EDITABLE_1 = 1;
	public static final int CONFIG_EDITABLE_2 = 2;
	public static final int EMULATION_MODE_NOT_SET = -1;
	public static final int EMULATION_MODE_0 = 0;
	public static final int EMULATION_MODE_1 = 1;
	public static final int EMULATION_MODE_2 = 2;
	public static final int EMULATION_MODE_3 = 3;
	public static final int EMULATION_MODE_4 = 4;
	public static final int EMULATION_MODE_5 = 5;
	public static final int TIMEOUT_NOT_SET = -1;
	public static final int TIMEOUT_0 = 0;
	/**
	 * DEFAULT_TIMEOUT is 300, while TIMEOUT_0 and TIMEOUT_NOT_SET are the only other named timeout
	 * values.
	 */
	public static final int DEFAULT_TIMEOUT = 300;
	public static final int CONSTRAINED_NAVIGATION_1 = 1;
	public static final int CONSTRAINED_NAVIGATION_2 = 2;
	public static final int CONSTRAINED_CONTENT_MODE_1 = 1;
	public static final int CONSTRAINED_CONTENT_MODE_2 = 2;
	public static final int SHOW_IMAGES_NOT_SET = -1;
	public static final int SHOW_IMAGES_0 = 0;
	public static final int SHOW_IMAGES_1 = 1;
	/**
	 * The protocol version is kept as a dotted string, separate from the byte record version
	 * above.
	 */
	public static final String PROTOCOL_VERSION_STRING = "4.0.0";
	/**
	 * Unlike most families, the default here is -1, which equals SHOW_IMAGES_NOT_SET. Leaving the
	 * default in place therefore means "not set".
	 */
	public static final int DEFAULT_SHOW_IMAGES = -1;
	public static final int CONTENT_MODE_NOT_SET = -1;
	public static final int CONTENT_MODE_0 = 0;
	public static final int CONTENT_MODE_1 = 1;
	public static final int CONTENT_MODE_2 = 2;
	/**
	 * The default content mode equals CONTENT_MODE_1.
	 */
	public static final int DEFAULT_CONTENT_MODE = 1;
	public static final int PRIORITY_NOT_SET = -1;
	public static final int PRIORITY_0 = 0;
	public static final int PRIORITY_1 = 1;
	public static final int PRIORITY_2 = 2;
	public static final int PRIORITY_3 = 3;
	public static final int PRIORITY_4 = 4;
	public static final int PRIORITY_5 = 5;
	/**
	 * This is a fixed default URL string. Changing it changes every record that relies on the
	 * default.
	 */
	public static final String BROWSER_DEFAULT_URL = "http://portal.example/go/mobile/";
	public static final String INTERNET_BROWSER_TITLE = "Internet Browser";
	public static final String INTERNET_BROWSER_CONFIG_TITLE = "Internet Browser Config";
	public static final int CONFIG_TYPE_NOT_SET = -1;
	public static final int CONFIG_TYPE_1 = 1;
	public static final int CONFIG_TYPE_2 = 2;
	public static final int CONFIG_TYPE_3 = 3;
	public static final int CONFIG_TYPE_4 = 4;
	public static final int CONFIG_TYPE_5 = 5;
	public static final int CONFIG_TYPE_6 = 6;
	/**
	 * The default config type equals CONFIG_TYPE_1 of the six types.
	 */
	public static final int DEFAULT_CONFIG_TYPE = 1;
	public static final int SHOW_IMAGES_PLACEHOLDER_NOT_SET = -1;
	public static final int SHOW_IMAGES_PLACEHOLDER_0 = 0;
	public static final int SHOW_IMAGES_PLACEHOLDER_1 = 1;
	public static final int SHOW_IMAGES_PLACEHOLDER_2 = 2;
	/**
	 * The placeholder default equals SHOW_IMAGES_PLACEHOLDER_2, not the 0 value.
	 */
	public static final int DEFAULT_SHOW_IMAGES_PLACEHOLDER = 2;
	public static final int AUTO_START_NOT_SET = -1;
	public static final int AUTO_START_0 = 0;
	public static final int AUTO_START_1 = 1;
	public static final int DEFAULT_AUTO_START = 0;
	public static final int BRANDING_ICON_NOT_SET = -1;
	public static final int BRANDING_ICON_0 = 0;
	public static final int BRANDING_ICON_1 = 1;
	/**
	 * Like the image default, this equals BRANDING_ICON_NOT_SET, so the default is to leave the
	 * icon unset.
	 */
	public static final int DEFAULT_BRANDING_ICON = -1;
	/**
	 * This is the push identifier string for browser service records. Code matching on it must use
	 * the exact text.
	 */
	public static final String BROWSER_SERVICE_PUSH_ID = "net.rim.protocol.servicebookpusher.sbp10";
	/**
	 * These three names label the kinds of field layout. The values are compared as plain strings.
	 */
	public static final String VARIABLE_TYPE = "variable";
	public static final String TLE_TYPE = "TLE";
	public static final String LTE_TYPE = "LTE";

}
