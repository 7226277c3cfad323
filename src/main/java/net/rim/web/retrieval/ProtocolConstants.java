/*
 * Gathers the names and values the web retrieval code uses for HTTP traffic: header field names,
 * request methods, status codes, media types, per-type content size limits, line and value
 * separators, date patterns, and vendor and push header names. Every member is a constant field of
 * an interface, so it is implicitly public, static and final, and is reached by implementing the
 * interface or by qualified name. Each field is a compile-time constant that javac copies into
 * every class that reads it, so a changed value takes effect there only after that class is
 * recompiled.
 */
package net.rim.web.retrieval;

/**
 * Defines protocol headers defined in HTTP specification and additional headers defined by handhelds throughout this platform.
 */
public interface ProtocolConstants
{
    // General fields.
    public static final String HTTP_CACHE_CONTROL = "Cache-Control";
    /**
     * HTTP field names are case-insensitive, so an incoming header written as connection or
     * CONNECTION must be matched against these names with equalsIgnoreCase rather than equals.
     */
    public static final String HTTP_CONNECTION = "Connection";
    public static final String HTTP_PRAGMA = "Pragma";
    public static final String HTTP_TRAILER = "Trailer";
    public static final String HTTP_TRANSFER_ENCODING = "Transfer-Encoding";
    public static final String HTTP_UPGRADE = "Upgrade";
    public static final String HTTP_VIA = "Via";
    public static final String HTTP_WARNING = "Warning";

    /**
     * Date holds the time the message was created, written in the form that
     * HTTP_DATE_FORMAT_RFC1123_OUTPUT produces.
     */
    public static final String HTTP_DATE = "Date";

    // Request header fields.
    public static final String HTTP_ACCEPT = "Accept";
    /**
     * Accept lists media types with optional q weights, for example text/html;q=0.9, so its value
     * must be split on HTTP_HEADER_VALUE_SEPARATOR and stripped of parameters before it is
     * compared with the MIME constants below.
     */
    public static final String HTTP_ACCEPT_CHARSET = "Accept-Charset";
    public static final String HTTP_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String HTTP_ACCEPT_LANGUAGE = "Accept-Language";
    /**
     * Authorization carries a scheme followed by credentials, for example BASIC_AUTHORIZATION, a
     * space, and then the Base64 text of user:password.
     */
    public static final String HTTP_AUTHORIZATION = "Authorization";
    public static final String HTTP_EXPECT = "Expect";
    public static final String HTTP_FROM = "From";
    public static final String HTTP_HOST = "Host";
    public static final String HTTP_IF_MATCH = "If-Match";
    /**
     * If-Modified-Since takes a date in one of the three parse formats defined further down, and a
     * server answers HTTP_CODE_NOT_MODIFIED when the resource has not changed since then.
     */
    public static final String HTTP_IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String HTTP_IF_NONE_MATCH = "If-None-Match";
    public static final String HTTP_IF_RANGE = "If-Range";
    public static final String HTTP_IF_UNMODIFIED_SINCE = "If-Unmodified-Since";
    public static final String HTTP_MAX_FORWARDS = "Max-Forwards";
    public static final String HTTP_PROXY_AUTHORIZATION = "Proxy-Authorization";
    public static final String HTTP_RANGE = "Range";
    public static final String HTTP_REFERER = "Referer";
    public static final String HTTP_TE = "TE";
    public static final String HTTP_USER_AGENT = "User-Agent";
    public static final String HTTP_PROFILE = "profile";
    public static final String HTTP_CONTENT_TRANSCODER = "Content-Transcoder";
    /**
     * Cookie joins several name=value pairs with semicolons, not with HTTP_HEADER_VALUE_SEPARATOR.
     */
    public static final String HTTP_COOKIE = "Cookie";
    public static final String HTTP_COOKIE2 = "Cookie2";
    public static final String HTTP_CONNECTION_CONTROL = "Connection-Control";
    public static final String HTTP_KEEP_ALIVE = "Keep-Alive";
    public static final String HTTP_PROXY_CONNECTION = "Proxy-Connection";
    public static final String HTTP_NO_CACHE = "No-Cache";
    /**
     * This is a value for the Connection field, not a field name: Connection: close tells the peer
     * that the connection ends after the current message.
     */
    public static final String HTTP_CLOSE = "close";
    /**
     * X-Forwarded-For holds a comma-separated list of addresses, one appended by each proxy, with
     * the original client first.
     */
    public static final String HTTP_X_FORWARDED_FOR = "X-Forwarded-For";
    /**
     * From Accept-Ranges through WWW-Authenticate these are fields a server sends in responses,
     * even though they follow the request fields here.
     */
    public static final String HTTP_ACCEPT_RANGES = "Accept-Ranges";
    /**
     * Age is a non-negative whole number of seconds that the response has spent in caches.
     */
    public static final String HTTP_AGE = "Age";
    public static final String HTTP_ETAG = "ETag";
    public static final String HTTP_LOCATION = "Location";
    public static final String HTTP_PROXY_AUTHENTICATE = "Proxy-Authenticate";
    /**
     * Retry-After holds either a number of seconds or an HTTP date, so a reader has to try both
     * forms.
     */
    public static final String HTTP_RETRY_AFTER = "Retry-After";
    public static final String HTTP_SERVER = "Server";
    public static final String HTTP_VARY = "Vary";
    public static final String HTTP_WWW_AUTHENTICATE = "WWW-Authenticate";
    /**
     * Set-Cookie may repeat within one response, and its Expires attribute contains a comma, as in
     * Thu, 01 Jan 1970, so its values must not be split on HTTP_HEADER_VALUE_SEPARATOR.
     */
    public static final String HTTP_SET_COOKIE = "Set-Cookie";
    public static final String HTTP_SET_COOKIE2 = "Set-Cookie2";
    public static final String HTTP_X_CACHE = "X-Cache";
    /**
     * Ends with a hyphen because it is a prefix, so matching it needs a startsWith test on the
     * lowercased name rather than equals.
     */
    public static final String HTTP_X_SQUID = "X-Squid-";

    /**
     * No-Transform is a Cache-Control directive rather than a field name; when it is present,
     * intermediaries are expected not to alter the body.
     */
    public static final String HTTP_NO_TRANSFORM = "No-Transform";

    // Entity header fields.
    public static final String HTTP_ALLOW = "Allow";
    public static final String HTTP_CONTENT_ENCODING = "Content-Encoding";
    public static final String HTTP_CONTENT_LANGUAGE = "Content-Language";
    /**
     * Content-Length is a decimal count of body bytes; Integer.parseInt throws
     * NumberFormatException on values above 2147483647, whereas Long.parseLong also accepts larger
     * bodies.
     */
    public static final String HTTP_CONTENT_LENGTH = "Content-Length";
    public static final String HTTP_CONTENT_LOCATION = "Content-Location";
    public static final String HTTP_CONTENT_MD5 = "Content-MD5";
    public static final String HTTP_CONTENT_RANGE = "Content-Range";
    public static final String HTTP_CONTENT_TYPE = "Content-Type";
    /**
     * Content-Id and Content-Transfer-Encoding are MIME body-part fields rather than HTTP/1.1
     * entity fields.
     */
    public static final String HTTP_CONTENT_ID = "Content-Id";
    public static final String HTTP_CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
    /**
     * Expires uses the same date forms as Date, and any past date, such as
     * HTTP_DATE_FORMAT_GMT_EARLIEST_DATE, marks the response as already stale.
     */
    public static final String HTTP_EXPIRES = "Expires";
    public static final String HTTP_LAST_MODIFIED = "Last-Modified";

    // HTTP methods.
    public static final String HTTP_METHOD_OPTIONS = "OPTIONS";
    /**
     * Method names are case-sensitive in HTTP, so get does not match HTTP_METHOD_GET and
     * comparisons should use equals.
     */
    public static final String HTTP_METHOD_GET = "GET";
    public static final String HTTP_METHOD_HEAD = "HEAD";
    public static final String HTTP_METHOD_POST = "POST";
    public static final String HTTP_METHOD_PUT = "PUT";
    public static final String HTTP_METHOD_DELETE = "DELETE";
    public static final String HTTP_METHOD_TRACE = "TRACE";
    /**
     * CONNECT asks a proxy to open a tunnel to host:port, so its request target is an authority
     * rather than a path starting with HTTP_MINIMUM_FILE_REQUEST.
     */
    public static final String HTTP_METHOD_CONNECT = "CONNECT";

    /** HTTP status codes. */
    public static final int HTTP_CODE_CONTINUE                      = 100;
    /**
     * The first digit gives each code's class: code / 100 is 1 for informational, 2 for success, 3
     * for redirection, 4 for client error and 5 for server error, so 404 / 100 yields 4.
     */
    public static final int HTTP_CODE_SWITCHING_PROTOCOLS           = 101;
    public static final int HTTP_CODE_OK                            = 200;
    public static final int HTTP_CODE_CREATED                       = 201;
    public static final int HTTP_CODE_ACCEPTED                      = 202;
    public static final int HTTP_CODE_NON_AUTHORITATIVE_INFORMATION = 203;
    /**
     * 204, like 304 and every 1xx code, is sent without a body, so a reader must not wait for
     * content after the header block ends.
     */
    public static final int HTTP_CODE_NO_CONTENT                    = 204;
    public static final int HTTP_CODE_RESET_CONTENT                 = 205;
    public static final int HTTP_CODE_PARTIAL_CONTENT               = 206;
    public static final int HTTP_CODE_MULTIPLE_CHOICES              = 300;
    /**
     * 301, 302, 303 and 307 carry the new address in the field named by HTTP_LOCATION.
     */
    public static final int HTTP_CODE_MOVED_PERMANENTLY             = 301;
    public static final int HTTP_CODE_FOUND                         = 302;
    public static final int HTTP_CODE_SEE_OTHER                     = 303;
    public static final int HTTP_CODE_NOT_MODIFIED                  = 304;
    public static final int HTTP_CODE_USE_PROXY                     = 305;
    /**
     * 306 is reserved in HTTP/1.1 and has no defined meaning.
     */
    public static final int HTTP_CODE_UNUSED                        = 306;
    public static final int HTTP_CODE_TEMPORARY_REDIRECT            = 307;
    public static final int HTTP_CODE_BAD_REQUEST                   = 400;
    public static final int HTTP_CODE_UNAUTHORIZED                  = 401;
    public static final int HTTP_CODE_PAYMENT_REQUIRED              = 402;
    public static final int HTTP_CODE_FORBIDDEN                     = 403;
    public static final int HTTP_CODE_NOT_FOUND                     = 404;
    public static final int HTTP_CODE_METHOD_NOT_ALLOWED            = 405;
    public static final int HTTP_CODE_NOT_ACCEPTABLE                = 406;
    /**
     * 407 comes with Proxy-Authenticate and is answered with Proxy-Authorization, while 401 pairs
     * WWW-Authenticate with Authorization.
     */
    public static final int HTTP_CODE_PROXY_AUTHENTICATION_REQUIRED = 407;
    public static final int HTTP_CODE_REQUEST_TIMEOUT               = 408;
    public static final int HTTP_CODE_CONFLICT                      = 409;
    public static final int HTTP_CODE_GONE                          = 410;
    public static final int HTTP_CODE_LENGTH_REQUIRED               = 411;
    public static final int HTTP_CODE_PRECONDITION_FAILED           = 412;
    public static final int HTTP_CODE_REQUEST_ENTITY_TOO_LARGE      = 413;
    public static final int HTTP_CODE_REQUEST_URI_TOO_LONG          = 414;
    public static final int HTTP_CODE_UNSUPPORTED_MEDIA_TYPE        = 415;
    public static final int HTTP_CODE_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
    public static final int HTTP_CODE_EXPECTATION_FAILED             = 417;
    public static final int HTTP_CODE_INTERNAL_SERVER_ERROR          = 500;
    public static final int HTTP_CODE_NOT_IMPLEMENTED                = 501;
    public static final int HTTP_CODE_BAD_GATEWAY                    = 502;
    public static final int HTTP_CODE_SERVICE_UNAVAILABLE            = 503;
    public static final int HTTP_CODE_GATEWAY_TIMEOUT                = 504;
    public static final int HTTP_CODE_HTTP_VERSION_NOT_SUPPORTED     = 505;

    // j2me-specific codes
    public static final int HTTP_CODE_MIDLET_JAR_SIZE_MISMATCH = 904;
    /**
     * These codes fall outside the 100 to 599 range, so code / 100 gives 9 for each, and an
     * open-ended test such as code >= 500 also matches them, for example 904 >= 500.
     */
    public static final int HTTP_CODE_MIDLET_ATTRIBUTE_MISMATCH = 905;
    public static final int HTTP_CODE_MIDLET_INVALID_DESCRIPTOR = 906;
    public static final int HTTP_CODE_MIDLET_INVALID_JAR = 907;
    public static final int HTTP_CODE_MIDLET_INCOMPATIBLE_CONFIGURATION_OR_PROFILE = 908;

    /* Media Types */
    public static final String MIME_IMAGE_GIF                           = "image/gif";
    /**
     * A Content-Type value may carry parameters, so text/html; charset=UTF-8 does not equal
     * MIME_TEXT_HTML until the part after the semicolon is removed; media types also compare
     * ignoring case.
     */
    public static final String MIME_IMAGE_JPEG                          = "image/jpeg";
    public static final String MIME_TEXT_CSS                            = "text/css";
    public static final String MIME_TEXT_HTML                           = "text/html";
    public static final String MIME_TEXT_PLAIN                          = "text/plain";
    public static final String MIME_TEXT_JAVA                           = "text/java";

    // WML-related media types
    public static final String MIME_TEXT_WML                            = "text/vnd.wap.wml";
    public static final String MIME_TEXT_WMLSCRIPT                      = "text/vnd.wap.wmlscript";

    public static final String MIME_RIM_RAP                             = "application/rim-rap";
    public static final String MIME_RIM_RBM                             = "application/rim-rbm";
    public static final String MIME_RIM_COD                             = "application/vnd.rim.cod";
    public static final String MIME_RIM_CHAT                            = "application/rim-chat";
    /**
     * application/octet-stream is the generic type for arbitrary binary data with no more specific
     * label.
     */
    public static final String MIME_OCTET_STREAM                        = "application/octet-stream";

    /**
     * Form bodies of this type are name=value pairs joined by ampersands, with reserved characters
     * percent-encoded and spaces written as plus signs.
     */
    public static final String MIME_FORM_DATA                           = "application/x-www-form-urlencoded";

    /**
     * The size limits are multiples of 51200, which is 50 × 1024: the image limit 768000 is 15 ×
     * 51200 and the text limit 256000 is 5 × 51200.
     */
    public static final int PROTOCOL_DEFAULT_MAX_LENGTH_OF_CONTENT      = 51200;   // 50KB
    public static final int PROTOCOL_IMAGE_MAX_LENGTH_OF_CONTENT        = 768000;  // 15 * 50KB
    public static final int PROTOCOL_TEXT_MAX_LENGTH_OF_CONTENT         = 256000;  // 5 * 50KB

    /**
     * Defined by reference to the default limit, so this value follows any change to
     * PROTOCOL_DEFAULT_MAX_LENGTH_OF_CONTENT.
     */
    public static final int PROTOCOL_RIM_RBM_MAX_LENGTH_OF_CONTENT      = PROTOCOL_DEFAULT_MAX_LENGTH_OF_CONTENT;
    /**
     * The COD and RAP limits are written as literals, 153600 and 204800, so they stay the same if
     * the default limit changes.
     */
    public static final int PROTOCOL_RIM_COD_MAX_LENGTH_OF_CONTENT      = 153600;   // 3 * PROTOCOL_DEFAULT_MAX_LENGTH_OF_CONTENT
    public static final int PROTOCOL_RIM_RAP_MAX_LENGTH_OF_CONTENT      = 204800;   // 4 * PROTOCOL_DEFAULT_MAX_LENGTH_OF_CONTENT

    /** HTTP separators */
    public static final String HTTP_HEADER_FIELD_SEPARATOR              = ":";
    /**
     * Several values of one field are joined with commas, so Accept-Encoding: gzip, deflate splits
     * into gzip and deflate once the spaces are trimmed.
     */
    public static final String HTTP_HEADER_VALUE_SEPARATOR              = ",";

    /**
     * Single spaces separate the parts of a request line, as in GET / HTTP/1.1, built from
     * HTTP_METHOD_GET, HTTP_MINIMUM_FILE_REQUEST and HTTP_VERSION.
     */
    public static final String HTTP_HEADER_SINGLE_SPACE                 = " ";
    /**
     * A bare line feed is accepted by lenient parsers as a line end, while HTTP itself ends each
     * line with CRLF.
     */
    public static final String HTTP_HEADER_SINGLE_LF                    = "\n";
    /**
     * CRLF ends the start line and each header line.
     */
    public static final String HTTP_HEADER_SINGLE_CRLF                  = "\r\n";
    /**
     * An empty line after the headers yields four characters, so the body starts at
     * indexOf(HTTP_HEADER_DOUBLE_CRLF) + 4; for the text A: b followed by this separator, the
     * index is 4 and the body offset is 8.
     */
    public static final String HTTP_HEADER_DOUBLE_CRLF                  = "\r\n\r\n";

    /** HTTP keywords */
    public static final String HTTP_VERSION                             = "HTTP/1.1";
    public static final String HTTP_VERSION_1_0                         = "HTTP/1.0";
    /**
     * A prefix that startsWith matches against both HTTP/1.0 and HTTP/1.1.
     */
    public static final String HTTP_VERSION_1_x                         = "HTTP/1.";
    /**
     * A request to an origin server cannot have an empty path, so a URL with no path is requested
     * as /.
     */
    public static final String HTTP_MINIMUM_FILE_REQUEST                = "/";

    // Required date formats
    public static final String HTTP_DATE_FORMAT_RFC1123                 = "EEE, d MMM yyyy HH:mm:ss zzz";
    /**
     * These are SimpleDateFormat patterns whose EEE and MMM parts need English names, so the
     * formatter needs Locale.US under a non-English default locale; the two-digit yy year is
     * placed within 80 years before and 20 years after the time the formatter was created.
     */
    public static final String HTTP_DATE_FORMAT_RFC850                  = "EEE, d-MMM-yy HH:mm:ss zzz";
    public static final String HTTP_DATE_FORMAT_ANSI_ASCTIME            = "EEE MMM d HH:mm:ss yyyy zzz";

    /**
     * GMT is quoted as literal text, so the formatter's time zone must be set to GMT or local time
     * will be labelled GMT; dd pads the day, writing 1 as 01.
     */
    public static final String HTTP_DATE_FORMAT_RFC1123_OUTPUT          = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
    /**
     * TimeZone.getTimeZone with this text returns the GMT zone; HTTP_DATE_FORMAT_GMT holds the
     * same three letters.
     */
    public static final String HTTP_DATE_FORMAT_GMT_TIMEZONE            = "GMT";
    public static final String HTTP_DATE_FORMAT_GMT                     = "GMT";
    /**
     * This is millisecond 0, so formatting new Date(0) in GMT with HTTP_DATE_FORMAT_RFC1123_OUTPUT
     * and Locale.US gives exactly this text.
     */
    public static final String HTTP_DATE_FORMAT_GMT_EARLIEST_DATE       = "Thu, 01 Jan 1970 00:00:00 GMT";

    /**
     * The extension is the text after the last separator: for page.html, lastIndexOf returns 4 and
     * substring(5) gives html.
     */
    public static final String FILE_PROTOCOL_FILE_EXTENSION_SEPARATOR   = ".";

    /** Preferred content type definition. */
    public static final String RESPONSE_INPUT_CONTENT_TYPE              = HTTP_CONTENT_TYPE;  // server content type
    /**
     * RESPONSE_INPUT_CONTENT_TYPE is the same string as HTTP_CONTENT_TYPE, so both keys address
     * one field, while Output-Content-Type is a separate, non-standard name.
     */
    public static final String RESPONSE_OUTPUT_CONTENT_TYPE             = "Output-Content-Type";  // preferred client content type

    /** Basic authorization type. */
    public static final String BASIC_AUTHORIZATION                      = "Basic";

    /** HTTP header with Smartphone identification data. */
    public static final String RIM_HTTP_DEVICE_ID                       = "Rim-device-id";    // device ID
    /**
     * The Rim-device-* names are spelled differently from x-rim-deviceid and x-rim-devicepin, so
     * they are different fields even when case is ignored.
     */
    public static final String RIM_HTTP_DEVICE_EMAIL                    = "Rim-device-email"; // device email
    public static final String RIM_HTTP_DEVICE_GUID                     = "Rim-device-guid";  // device GUID
    public static final String RIM_HTTP_DEVICE_TYPE                     = "Rim-device-type";  // device type

    /** Vendor-specific HTTP header names. */
    public static final String X_RIM_DEVICEID                           = "x-rim-deviceid";   // device ID
    public static final String X_RIM_DEVICE_PIN                         = "x-rim-devicepin";  // device PIN
    public static final String X_RIM_CONNECTIONID                       = "x-rim-connectionid";

    /**
     * These names differ from Content-Type and Content-Length, so setting one pair leaves the
     * standard pair unchanged.
     */
    public static final String X_RIM_PROXY_CONTENT_TYPE                 = "x-rim-content-type";
    public static final String X_RIM_PROXY_CONTENT_LENGTH               = "x-rim-content-length";

    public static final String X_RIM_REQUEST_PRIORITY                   = "x-rim-request-priority";

    public static final String X_RIM_HEADER_TRUSTALL                    = "x-rim-trust-all";
    public static final String X_RIM_ORIGINAL_ENCODING                  = "x-rim-original-encoding";
    public static final String X_RIM_PROXY_ENCODING                     = "x-rim-proxy-encoding";
    /**
     * Holds the same text as X_RIM_REDIRECT_HEADER, so both constants name one field.
     */
    public static final String X_RIM_HEADER_REDIR                       = "x-rim-redirect-https";
    public static final String X_RIM_HEADER_TRANSCODECONTENT            = "x-rim-transcode-content";
    public static final String X_RIM_HEADER_DEFAULT_PROFILE             = "x-rim-default-profile";
    public static final String X_RIM_HEADER_AUTHENTICATE                = "x-rim-authenticate";
    public static final String X_RIM_AUTHENTICATION_PASSTHROUGH         = "x-rim-authentication-passthrough";
    public static final String X_RIM_REDIRECT_HEADER                    = "x-rim-redirect-https";
    public static final String X_RIM_GW_PROPERTIES                      = "x-rim-gw-properties";
    /**
     * Written in mixed case unlike its neighbours, so it only matches a received header when
     * compared ignoring case.
     */
    public static final String X_RIM_COMPRESSION_EXCLUDE_FIELD          = "X-RIM-Exclude-Headers";
    public static final String X_RIM_XSL_URL                            = "x-rim-xsl-url";
    public static final String X_RIM_FORCED_HTTP_COMPRESSION            = "x-rim-forced-http-compression";
    public static final String X_RIM_SSL_CERTIFICATE                    = "x-rim-ssl-certificate";
    public static final String X_RIM_SSL_PROTOCOL                       = "x-rim-ssl-protocol";
    public static final String X_RIM_SSL_CIPHERSUITE                    = "x-rim-ssl-ciphersuite";
    public static final String X_RIM_HEADER_IGNOREIMAGE                 = "x-rim-ignore-image";
    public static final String X_RIM_VIA                                = "x-rim-via";

    public static final String X_RIM_MULTIDEST_PUSH_SUPPORTED           = "x-rim-multidest-push-supported";

    public static final String X_RIM_IMAGE_THRESHOLD                    = "x-rim-image-threshold";
    public static final String X_RIM_IMAGE_ORIGINAL_SIZE                = "x-rim-image-original-size";

    public static final String X_RIM_BSM_ID                             = "x-rim-bsm-id";
    public static final String X_RIM_BSM_SESSION                        = "x-rim-bsm-session";

    public static final String X_RIM_FORCE_CHARSET                      = "x-rim-force-charset";
    public static final String X_RIM_DEFAULT_CHARSET                    = "x-rim-default-charset";

    public static final String X_RIM_CSS_THRESHOLD                      = "x-rim-css-threshold";
    public static final String X_RIM_SCRIPT_THRESHOLD                   = "x-rim-script-threshold";

    public static final String X_RIM_INLINED_URLS                       = "x-rim-inlined-urls";
    public static final String X_RIM_INHERIT_ACCEPT_ENCODING            = "x-rim-inherit-accept-encoding";

    public static final String X_RIM_ORIGINAL_CONTENT_TYPE              = "x-rim-original-content-type";

    public static final String X_RIM_IGNORE_RESPONSE_CODES              = "x-rim-ignore-response-codes";
    public static final String X_RIM_ORIGINAL_ACCEPT                    = "x-rim-original-accept";

    public static final String X_RIM_ETAG                               = "x-rim-etag";
    /**
     * The mixed case in this name means that only a case-insensitive comparison finds it in
     * received headers.
     */
    public static final String X_RIM_IF_NONE_MATCH                      = "x-rim-if-None-Match";

    public static final String X_RIM_BBC_ACCEPT_ENCODING                = "x-rim-bbc-accept-encoding";
    public static final String X_RIM_BBC_CONTENT_ENCODING               = "x-rim-bbc-content-encoding";

    public static final String X_RIM_BBC_PROPERTIES                     = "x-rim-bbc-properties";

    /**
     * These names differ from Set-Cookie and Set-Cookie2, so a value stored under one is not seen
     * by a lookup under the other.
     */
    public static final String X_RIM_SET_COOKIE                         = "x-rim-set-cookie";
    public static final String X_RIM_SET_COOKIE2                        = "x-rim-set-cookie2";
    public static final String X_RIM_CONTINUE_TIME                      = "x-rim-conttime";

    public static final String X_RIM_TRANSCODE_RESOLUTION               = "x-rim-transcode-resolution";

    public static final String X_RIM_UCS_META                           = "x-rim-ucs-meta";
    public static final String X_RIM_MAX_CONTENT_LENGTH                 = "x-rim-max-content-length";

    /** Headers for push functionality. */
    public static final String PUSH_MDS_HEADER                          = "X-RIM-PushMDS";
    /**
     * The push names mix X-RIM- and x-rim- spellings, so lookups need a case-insensitive
     * comparison.
     */
    public static final String PUSH_RECEIVING_MDS_HEADER                = "X-RIM-PushReceivingMDS";
    public static final String PUSH_ID_HEADER                           = "X-RIM-Push-ID";
    public static final String PUSH_DESTINATION_HEADER                  = "X-RIM-Push-Destination";
    public static final String PUSH_NOTIFY_URL_HEADER                   = "X-RIM-Push-NotifyURL";
    public static final String PUSH_STATUS_HEADER                       = "X-RIM-Push-Status";
    public static final String PUSH_RELIABILITY_MODE_HEADER             = "X-RIM-Push-Reliability-Mode";
    public static final String PUSH_PAP_ADDRESS_HEADER                  = "X-RIM-Push-PAP-Address";
    public static final String PUSH_DELIVER_BEFORE_HEADER               = "X-RIM-Push-Deliver-Before";
    public static final String PUSH_DELIVER_AFTER_HEADER                = "X-RIM-Push-Deliver-After";
    public static final String PUSH_DEVICE_STATE_HEADER                 = "x-rim-device-state";
    public static final String PUSH_USE_COVERAGE                        = "x-rim-push-use-coverage";
    public static final String PUSH_PERSISTED                           = "x-rim-push-persisted";
    public static final String PUSH_REQUEST_TYPE                        = "X-RIM-PUSH-REQUEST-TYPE";
    public static final String PUSH_PAP_CODE                            = "X-RIM-PAP-CODE";
    public static final String PUSH_MAX_SIZE_KYBTES_HEADER              = "X-RIM-Push-MaxSize";
    public static final String PUSH_GATEWAYS_HEADER                     = "x-rim-push-gateways";
    /**
     * Each -req name extends the name above it, so a startsWith test on x-rim-push-gateways also
     * accepts x-rim-push-gateways-req, while exact comparison keeps the two apart.
     */
    public static final String PUSH_GATEWAYS_REQUEST_HEADER             = "x-rim-push-gateways-req";
    public static final String PUSH_MDS_ROUTE_HEADER                    = "X-RIM-MDS-Route";
    public static final String PUSH_ACTIVE_HEADER                       = "X-RIM-Push-Active";
    /**
     * As with the gateways pair, X-RIM-Push-Active is a prefix of this name, so only exact
     * comparison tells the two apart.
     */
    public static final String PUSH_ACTIVE_REQUEST_HEADER               = "X-RIM-Push-Active-req";

    /** Pattern matching a device profile URL. */
    public static final String RIM_PROFILE_PATTERN                      = "http://www\\.device-vendor\\.example/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf";

    /** Runtime applications client identifier */
    public static final String MDS_IS_RUNTIME_USER_AGENT                = "MDSRuntime";
}
