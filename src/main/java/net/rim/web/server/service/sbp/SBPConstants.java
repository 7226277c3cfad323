package net.rim.web.server.service.sbp;

/** Constants for use with the Service Book Push Service.  */
public interface SBPConstants {
    // XML configuration key strings
    public static final String SB_NETWORK = "Network";          // Network type
    /**
     * Each string is the literal key looked up in the XML configuration. Changing a string changes
     * the key the input must use.
     */
    public static final String SB_PIN = "PIN";                  // The PIN number
    public static final String SB_CID = "CID";                  // The CID for this config
    public static final String SB_UID = "UID";      // UID for the service record, may be blank
    public static final String SB_SERVICE_NAME = "ServiceName"; // The Service book name
    public static final String SB_SERVICE_DESC = "ServiceDesc"; // The Service book description
    public static final String SB_COMPRESSION_MODE = "CompressionMode"; // Header compression mode
    public static final String SB_ENCRYPTION_MODE = "EncryptionMode";   // Encryption mode
    public static final String SB_CA_REALM = "CARealm";         // Realm for compliance agent on this service
    public static final String SB_CA_ADDRESS = "CAAddress";     // The Compliance Agent will be found here
    public static final String SB_CA_PORT = "CAPort";           // Which port to talk to the CA on
    public static final String SB_CERTIFICATEID = "CertificateID";   // The raw certificate ID
    public static final String SB_SERVICE_KEY_DATA = "ServiceKeyData"; // The Service Key
    public static final String SB_HANDLE_KEY_DATA = "HandleKeyData";   // The Handle Key
    public static final String SB_REGISTRATION_PROTOCOL_VERSION = "RegistrationProtocol.Version";  // The protocol version
    public static final String SB_USE_SPECIFIC_HRT= "UseSpecificHRT";         // Which specific HRT to use
    public static final String SB_IPPP_DATA_SIZE = "IPPPDataSize";             // IPPP data packet size   \
    public static final String SB_IPPP_TIMEOUT = "IPPPTimeout";                // IPPP timeout            |- Properties of the
    public static final String SB_MAXIMUM_CACHE_SIZE = "MaximumCacheSize";     // MDS cache size          | push Service
    public static final String SB_MAXIMUM_QUEUE_SIZE = "MaximumQueueSize";     // MDS queue size          |
    public static final String SB_MAXIMUM_PENDING_SIZE = "MaximumPendingSize";            // MDS pending store size  /
    public static final String SB_IPPP_TYPE = "IPPPType";                      // IPPP type (corporate, public)
    public static final String SB_DEFAULT_HOMEPAGE = "DefaultURL";             // Default browser home page
    public static final String SB_STARTUP_PAGE_VALUE = "StartupPageValue";     // Startup page value (homepage, bookmark last)
    public static final String SB_CONFIG_VALUES_EDIT = "ConfigValuesEditable"; // Are stored values configurable (take, ignore)
    public static final String SB_TIMEOUT = "Timeout";                         // Inactive time before user is locked
    public static final String SB_CONSTRAINED_NAVIGATION = "ConstrainedNavigation";   // Constrained navigation mode (on, off)
    public static final String SB_CONSTRAINED_CONTENT_MODE = "ConstrainedContentMode"; // Constrained content mode (wml, html)
    public static final String SB_CONTENT_MODE = "ContentMode";                       // Default content mode (wml, html, wml/html)
    public static final String SB_EMULATION_MODE = "EmulationMode";                   // Default emulation mode
    public static final String SB_RIBBON_TITLE = "RibbonTitle";                       // Ribbon title 
    public static final String SB_CONFIG_TYPE = "ConfigType";                         // IPPP service type (private/public)
    public static final String SB_SHOW_IMAGES = "ShowImages";        // Show images 
    public static final String SB_SHOW_IMAGES_PLACEHOLDER = "ShowImagesPlaceholder";  // Image placeholders
    public static final String SB_AUTO_START = "AutoStart";          // Auto start
    public static final String SB_BRANDING_ICON = "BrandingIcon";    // Branding icon
    public static final String SB_IMUID = "IMUID";           // Immutable UID
    public static final String SB_PRIORITY = "Priority";         // Priority

    // SBP packet version
    public static final byte VERSION = 2;

    // SBp packet data types - IPPP data
    public static final int ENCODED_TYPE_IPPP_DATA_SIZE = 1;                    // IPPP data packet size
    public static final int ENCODED_TYPE_IPPP_TIMEOUT = 2;                      // IPPP timeout
    public static final int ENCODED_TYPE_MAXIMUM_CACHE_SIZE = 3;                // MDS cache size
    public static final int ENCODED_TYPE_MAXIMUM_QUEUE_SIZE = 4;                // MDS queue size
    public static final int ENCODED_TYPE_MAXIMUM_PENDING_SIZE = 5;              // MDS pending store size
    /**
     * The value carried under this code is one of the IPPP_TYPE_* values below.
     */
    public static final int ENCODED_TYPE_IPPP_TYPE = 6;                         // IPPP type (private/public)

    // SBp packet data types - Browser config data
    public static final byte ENCODED_TYPE_HOME_PAGE_URL = 1;                    // Default browser home page
    /**
     * Browser codes run 1 to 21 in their own numbering, separate from the IPPP codes above, so
     * numbers repeat between the two groups. Read a code only within its own data block. These are
     * bytes, so a new code must stay at or below 127.
     */
    public static final byte ENCODED_TYPE_STARTUP_PAGE_VALUE = 2;               // Start page (home page, bookmarks, last page)
    public static final byte ENCODED_TYPE_TRANSPORT_SERVICE_CID = 3;            // default transport service record cid
    public static final byte ENCODED_TYPE_TRANSPORT_SERVICE_UID = 4;            // default transport service record uid
    public static final byte ENCODED_TYPE_CONFIG_VALUES_EDITABLE = 5;           // if configuration values are taken (editable)
    public static final byte ENCODED_TYPE_TIMEOUT = 6;                          // user login timeout
    public static final byte ENCODED_TYPE_CONSTRAINED_NAVIGATION = 7;           // constrained navigation mode
    public static final byte ENCODED_TYPE_UAPROF_URI = 8;                       // user agent profile URL
    public static final byte ENCODED_TYPE_CONSTRAINED_CONTENT_MODE = 9;         // contrained content mode
    public static final byte ENCODED_TYPE_DEFAULT_CONTENT_MODE = 10;            // default content mode 
    public static final byte ENCODED_TYPE_RIBBON_TITLE = 11;                    // title on the spectrum ribbon
    public static final byte ENCODED_TYPE_CONFIG_TYPE = 12;                     // browser config type (public/private)
    public static final byte ENCODED_TYPE_WTLS_MODE = 13;                       // wtls mode
    public static final byte ENCODED_TYPE_ICON = 14;                             // home page icon
    public static final byte ENCODED_TYPE_WTLS_CLIENT_ID_TYPE = 15;             // wtls client id type
    public static final byte ENCODED_TYPE_WTLS_CLIENT_ID_VALUE = 16;            // wtls client id value
    public static final byte ENCODED_TYPE_DEFAULT_EMULATION_MODE = 17;          // emulation mode 
    public static final byte ENCODED_TYPE_SHOW_IMAGES_VALUE = 18;               // whether to show images
    public static final byte ENCODED_TYPE_SHOW_IMAGE_PLACEHOLDERS_VALUE = 19;   // whether to show image placeholders
    public static final byte ENCODED_TYPE_AUTO_START_VALUE = 20;                // whether to auto start browser
    public static final byte ENCODED_TYPE_BRANDING_ICON_VALUE = 21;             // the branding icon

    // SbP packet data types - immutable UID and priority
    public static final byte ENCODED_TYPE_IMUID = 61;            // TLV structure with type 61, len <immutable UID length>, value <immutable UID>
    /**
     * Values 61 and 62 sit well apart from the browser codes 1 to 21, so those can grow without
     * meeting them.
     */
    public static final byte ENCODED_TYPE_PRIORITY = 62;         // TLV structure with type 62, len <priority length>, value <priority>

    // Common defined settings for settings with drop-down menu option.
    // These options are shared across the UI elements in browser config.

    // SB_NETWORK
    public static final int MOBITEX_NETWORK    = 0;
    public static final int DATATAC_NETWORK    = 1;
    /**
     * Value 2 is not defined, so a network value of 2 matches none of these constants.
     */
    public static final int GPRS_NETWORK       = 3;
    
    // browser SBP configuration data
    public static final String BROWSER_CONFIG_UID = "Internet Browser";
    /**
     * This is the same text as BROWSER_CONFIG_UID, but the two are separate constants, so editing
     * one leaves the other unchanged.
     */
    public static final String BROWSER_CONFIG_SERVICE_NAME = "Internet Browser";
    public static final String BROWSER_CONFIG_SERVICE_DESC = "Internet Browser Config";    

    // transport SBP configuration data 
    public static final String BROWSER_CONFIG_CID = "BrowserConfig";
    public static final String TRANSPORT_IPPP_PUBLIC_SERVICE_NAME = "Internet";
    public static final String TRANSPORT_IPPP_PUBLIC_SERVICE_DESC = "Internet-Browser";
    public static final String TRANSPORT_IPPP_CORP_SERVICE_NAME = "Corporate";
    public static final String TRANSPORT_IPPP_CORP_SERVICE_DESC = "Corporate-MDS";
    public static final String TRANSPORT_SMP_SERVICE_NAME = "SMP";
    public static final String TRANSPORT_SMP_SERVICE_DESC = "RIM SMP";
    public static final String TRANSPORT_OTAKEYGEN_SERVICE_NAME = "OTAKEYGEN";

    // CIDs
    public static final String IPPP_SERVICE_CID = "IPPP";                   // CID of the IPPP service
    public static final String TCP_SERVICE_CID = "WPTCP";                   // CID of the TCP service
    public static final String SMP_SERVICE_CID = "SMP";                     // CID of the SMP service
    public static final String OTAKEYGEN_SERVICE_CID = "OTAKEYGEN";         // CID of the OTAKEYGEN service
        
    // IPPP data size values 
    public static final int IPPP_DATA_SIZE_DEFAULT = 1024;                  // default value of IPPP data packet size
   
    // IPPP timeout values
    public static final int IPPP_TIMEOUT_DEFAULT = 120000;                  // default value the IPPP timeout in ms

    // MDS size limits
    public static final int MAXIMUM_CACHE_SIZE = 100;
    public static final int MAXIMUM_QUEUE_SIZE = 100;
    public static final int MAXIMUM_PENDING_SIZE = 10;

    // IPPP type values
    public static final int IPPP_TYPE_INVALID = -1;
    /**
     * -1 marks a value that was not given or not recognised, and most groups below repeat this.
     * Valid values start at 0 here.
     */
    public static final int IPPP_TYPE_CORPORATE = 0;
    public static final int IPPP_TYPE_PUBLIC = 1;
    public static final int IPPP_TYPE_PROVISIONING = 2;

    // Start page values
    public static final int STARTUP_PAGE_INVALID = -1;
    public static final int STARTUP_BOOKMARKS_PAGE = 0;
    public static final int STARTUP_HOME_PAGE = 1;
    public static final int STARTUP_LAST_PAGE = 2;
    
    // Configuration values editable values
    public static final int CONFIG_VALUES_EDITABLE_INVALID = -1;
    /**
     * Values run from 0 to 5, and -1 means no setting was given.
     */
    public static final int CONFIG_VALUES_EDITABLE_BD_BD = 0;   // Businessperson display / Businessperson display ie/<FIELD value=BD>\<SUPERVISOR value=BD></SUPERVISOR></FIELD>
    public static final int CONFIG_VALUES_EDITABLE_ED_ED = 1;   // Expert display / Expert display ie/<FIELD value=ED>\<SUPERVISOR value=ED></SUPERVISOR></FIELD>
    public static final int CONFIG_VALUES_EDITABLE_ED_BD = 2;   // Expert display / Businessperson display ie/<FIELD value=ED>\<SUPERVISOR value=BD></SUPERVISOR></FIELD>
    public static final int CONFIG_VALUES_EDITABLE_ED_NA = 3;   // Expert display / Not available ie/<FIELD value=ED>\<SUPERVISOR></FIELD>
    public static final int CONFIG_VALUES_EDITABLE_BD_NA = 4;   // Businessperson display / Not available ie/<FIELD value=BD>\<SUPERVISOR></FIELD>
    public static final int CONFIG_VALUES_EDITABLE_NA_NA = 5;   // Not available / Not available ie/<FIELD></FIELD>

    // Timeout values
    public static final int TIMEOUT_INVALID = -1;               // Timeout invalid (browser's default values are used)
    /**
     * Zero is a real setting with no timeout. It differs from -1, which leaves the browser's own
     * default in place.
     */
    public static final int TIMEOUT_NONE    =  0;               // Timeout none
    /**
     * This value is in seconds, while IPPP_TIMEOUT_DEFAULT is in milliseconds. So 300 here is 5
     * minutes, and 120000 there is 2 minutes.
     */
    public static final int TIMEOUT_DEFAULT = 300;              // Default timeout value (in seconds)

    // Enchryption mode values
    public static final int ENCHRYPTION_OFF = 1; 
    /**
     * Encryption and compression modes start at 1, so 0 matches neither off nor on. The same holds
     * for the compression values below.
     */
    public static final int ENCHRYPTION_ON  = 2;

    // Compression mode values
    public static final int COMPRESSION_OFF = 1;
    public static final int COMPRESSION_ON  = 2;
    
    // Constrained navigation values
    public static final int CONSTRAINED_NAVIGATION_INVALID = -1;
    /**
     * Unlike the encryption and compression modes, false is 0 and true is 1 here.
     */
    public static final int CONSTRAINED_NAVIGATION_FALSE   =  0;
    public static final int CONSTRAINED_NAVIGATION_TRUE    =  1;

    // Default browser version
    public static final String DEFAULT_BROWSER_VERSION = "4.0.0";    

    // Constrained content mode values
    // - invalid value (-1) means "unconstrained" for constrained content mode
    public static final int CONSTRAINED_CONTENT_MODE_UNCONSTRAINED = -1;
    
    // Content mode values
    public static final int CONTENT_MODE_INVALID      = -1;
    public static final int CONTENT_MODE_WML_ONLY      = 0;
    public static final int CONTENT_MODE_WML_AND_HTML  = 1;
    public static final int CONTENT_MODE_HTML_ONLY     = 2;
    /**
     * This is an alias, so the default is 1 (WML and HTML). Changing CONTENT_MODE_WML_AND_HTML
     * changes this default too.
     */
    public static final int CONTENT_MODE_DEFAULT = CONTENT_MODE_WML_AND_HTML;    // default content mode

    // Ribbon title
    public static final String DEFAULT_BLACKBERRY_BROWSER_RIBBON_TITLE = "Internet Browser";
    /**
     * This is the same text as BROWSER_CONFIG_SERVICE_DESC, but kept as a separate constant.
     */
    public static final String BLACKBERRY_BROWSER_CONFIG_DESCRIPTION = "Internet Browser Config";    
       
    // Configuration type
    public static final int CONFIG_TYPE_INVALID     = -1;
    public static final int CONFIG_TYPE_WAP         = 0;        // WAP
    public static final int CONFIG_TYPE_MDS_PRIVATE = 1;        // MDS private
    public static final int CONFIG_TYPE_BWC         = 2;        // BWC
	public static final int CONFIG_TYPE_WPTCP       = 3;        // WPTCP
    public static final int CONFIG_TYPE_MDS_PUBLIC  = 4;        // MDS public
	public static final int CONFIG_TYPE_TEAMON      = 5;        // MDS TeamOn
 
    // URLs
    public static final String DEFAULT_BLACKBERRY_BROWSER_HOME_PAGE = "http://www.blackberry.net/go/mobile/";    
    
    // Emulation modes
    // - 1 RIM
    // - 2 Open Wave     
    // - 3 Open Wave Gateway
    // - 4 IE
    // - 5 Pocket IE
    // - 6 Netscape
    public static final int DEFAULT_EMULATION_MODE_INVALID        = -1;
    /**
     * Emulation modes start at 1, and no mode has the value 0.
     */
    public static final int DEFAULT_EMULATION_MODE_RIM            =  1;    
    public static final int DEFAULT_EMULATION_MODE_OPENWAVE       =  2; 
    public static final int DEFAULT_EMULATION_MODE_OPENWAVE_GATEWAY = 3;
    public static final int DEFAULT_EMULATION_MODE_IE             =  4;
    public static final int DEFAULT_EMULATION_MODE_POCKET_IE	  =  5;
    public static final int DEFAULT_EMULATION_MODE_NETSCAPE 	  =  6;   
    /**
     * This is an alias, so the default emulation mode is 1.
     */
    public static final int DEFAULT_EMULATION_MODE_DEFAULT = DEFAULT_EMULATION_MODE_RIM;
   
    // Show images
    public static final int SHOW_IMAGES_INVALID = -1;
    public static final int SHOW_IMAGES_NONE = 0;
    public static final int SHOW_IMAGES_WML_ONLY = 1;
    public static final int SHOW_IMAGES_WML_AND_HTML = 2;
    /**
     * This is an alias, so the default is 2, which shows images in both WML and HTML.
     */
    public static final int SHOW_IMAGES_DEFAULT = SHOW_IMAGES_WML_AND_HTML;
    
    // Show image placeholders
    public static final int SHOW_IMAGE_PLACEHOLDERS_INVALID = -1;
    public static final int SHOW_IMAGE_PLACEHOLDERS_FALSE = 0;
    public static final int SHOW_IMAGE_PLACEHOLDERS_TRUE = 1;   
    /**
     * This is an alias, so the default is 0 and no placeholders are shown.
     */
    public static final int SHOW_IMAGE_PLACEHOLDERS_DEFAULT = SHOW_IMAGE_PLACEHOLDERS_FALSE;

    // Auto start
    public static final int AUTO_START_INVALID = -1;
    public static final int AUTO_START_FALSE = 0;
    public static final int AUTO_START_TRUE = 1;    

    // Branding icon
    public static final int BRANDING_ICON_NONE = -1;

    // Reference to the SBP1.0 source package
    public static final String SBP10_PACKAGE = "net.rim.protocol.servicebookpusher.sbp10";

    // Constants used by decoders and encoders
    // The length of length-value field inside a TLV structure is defined as a variable length field
    public static final String LENGTH_SIZE_VARIABLE = "variable";
    public static final String LENGTH_STRUCTURE_ENCODING_TLE = "TLE";
    public static final String LENGTH_STRUCTURE_ENCODING_LTE = "LTE";
}
