/*
 * Gathers, as compile-time constants, the text and numbers that HTTP handling code shares: header
 * field names, request method tokens, status codes, MIME types, per-type content length limits,
 * line and field separators, version strings, date format patterns, proxy and push header names,
 * and one regular expression. Nothing here runs; callers either qualify a name with
 * ProtocolConstants or implement the interface to bring every name into scope unqualified. Each
 * value is a literal in a static final field, so javac copies it into every class that reads it,
 * and a changed value reaches a user only after that user is recompiled.
 */
package net.rim.web.retrieval;

/**
 * Every interface field is implicitly public, static and final, so those modifiers on each line
 * add nothing. The interface declares no methods, so implementing it adds only names.
 */
public interface ProtocolConstants {

    /******************************************************************************************
     * HTTP Headers
     ******************************************************************************************/

    public static final String HTTP_CACHE_CONTROL = "Cache-Control"; //$NON-NLS-1$

    /**
     * Connection is hop-by-hop: it and the headers it names, along with Keep-Alive, TE, Trailer,
     * Transfer-Encoding, Upgrade and the Proxy-Authorization and Proxy-Authenticate pair, apply to
     * one connection only and are not passed on by a proxy.
     */
    public static final String HTTP_CONNECTION = "Connection"; //$NON-NLS-1$

    public static final String HTTP_PRAGMA = "Pragma"; //$NON-NLS-1$

    /**
     * Lists the header fields that arrive after the last chunk of a chunked body instead of in the
     * header block.
     */
    public static final String HTTP_TRAILER = "Trailer"; //$NON-NLS-1$

    /**
     * When the value includes "chunked", the body length comes from the chunk sizes and any
     * Content-Length is ignored.
     */
    public static final String HTTP_TRANSFER_ENCODING = "Transfer-Encoding"; //$NON-NLS-1$

    /**
     * Names the protocol the client asks to switch to; a server that agrees answers with status
     * 101.
     */
    public static final String HTTP_UPGRADE = "Upgrade"; //$NON-NLS-1$

    /**
     * Each proxy on the path appends its protocol version and name, so the value grows by one
     * comma-separated entry per hop.
     */
    public static final String HTTP_VIA = "Via"; //$NON-NLS-1$

    /**
     * Carries a three-digit warn code with text, separate from the status code.
     */
    public static final String HTTP_WARNING = "Warning"; //$NON-NLS-1$

    /******************************************************************************************
     * Request Headers
     ******************************************************************************************/

    public static final String HTTP_DATE = "Date"; //$NON-NLS-1$

    /**
     * Values may carry weights, as in "text/html;q=0.8", where q runs from 0 to 1 and defaults to
     * 1.
     */
    public static final String HTTP_ACCEPT = "Accept"; //$NON-NLS-1$

    public static final String HTTP_ACCEPT_CHARSET = "Accept-Charset"; //$NON-NLS-1$

    /**
     * The server picks one listed coding and names it in Content-Encoding on the reply.
     */
    public static final String HTTP_ACCEPT_ENCODING = "Accept-Encoding"; //$NON-NLS-1$

    public static final String HTTP_ACCEPT_LANGUAGE = "Accept-Language"; //$NON-NLS-1$

    /**
     * The value begins with an auth scheme such as BASIC_AUTHORIZATION; a server asks for it with
     * status 401 and WWW-Authenticate.
     */
    public static final String HTTP_AUTHORIZATION = "Authorization"; //$NON-NLS-1$

    /**
     * "Expect: 100-continue" asks the server for status 100 before the body is sent, or 417 if it
     * will not comply.
     */
    public static final String HTTP_EXPECT = "Expect"; //$NON-NLS-1$

    public static final String HTTP_FROM = "From"; //$NON-NLS-1$

    /**
     * Every HTTP/1.1 request must carry Host; a server may reject one without it with status 400.
     */
    public static final String HTTP_HOST = "Host"; //$NON-NLS-1$

    public static final String HTTP_IF_MATCH = "If-Match"; //$NON-NLS-1$

    /**
     * If the resource has not changed since the given time, the server replies 304 with no body.
     */
    public static final String HTTP_IF_MODIFIED_SINCE = "If-Modified-Since"; //$NON-NLS-1$

    /**
     * Compared against the resource ETag; a match yields 304 for GET and HEAD, or 412 for other
     * methods.
     */
    public static final String HTTP_IF_NONE_MATCH = "If-None-Match"; //$NON-NLS-1$

    public static final String HTTP_IF_RANGE = "If-Range"; //$NON-NLS-1$

    public static final String HTTP_IF_UNMODIFIED_SINCE = "If-Unmodified-Since"; //$NON-NLS-1$

    /**
     * Used with TRACE and OPTIONS: each proxy lowers the number by one, and the recipient that
     * sees 0 answers itself.
     */
    public static final String HTTP_MAX_FORWARDS = "Max-Forwards"; //$NON-NLS-1$

    public static final String HTTP_PROXY_AUTHORIZATION = "Proxy-Authorization"; //$NON-NLS-1$

    /**
     * Example: "bytes=0-499" asks for the first 500 bytes, and a server that honours it replies
     * 206 with Content-Range "bytes 0-499/1234" for a 1234-byte entity.
     */
    public static final String HTTP_RANGE = "Range"; //$NON-NLS-1$

    /**
     * Spelled with one r as HTTP defines it, so it must not be "corrected" to Referrer.
     */
    public static final String HTTP_REFERER = "Referer"; //$NON-NLS-1$

    /**
     * Lists transfer codings the client accepts; it is hop-by-hop like Connection.
     */
    public static final String HTTP_TE = "TE"; //$NON-NLS-1$

    public static final String HTTP_USER_AGENT = "User-Agent"; //$NON-NLS-1$

    /**
     * HTTP field names compare case-insensitively, so a received header may differ in case from
     * the spellings in this file.
     */
    public static final String HTTP_PROFILE = "profile";
    
    public static final String HTTP_CONTENT_TRANSCODER = "Content-Transcoder";
    
    public static final String HTTP_COOKIE = "Cookie";
    
    public static final String HTTP_COOKIE2 = "Cookie2";
    
    /******************************************************************************************
     * General Headers
     ******************************************************************************************/

    /** Non-RFC standard header. */
    public static final String HTTP_CONNECTION_CONTROL = "Connection-Control"; //$NON-NLS-1$

    /** Request header, keeps the connection alive. */
    public static final String HTTP_KEEP_ALIVE = "Keep-Alive"; //$NON-NLS-1$

    /** Non-RFC standard request header. */
    public static final String HTTP_PROXY_CONNECTION = "Proxy-Connection"; //$NON-NLS-1$

    /** Cache-control header, no cache is allowed */
    public static final String HTTP_NO_CACHE = "No-Cache"; //$NON-NLS-1$

    /** Connection alive is not allowed */
    public static final String HTTP_CLOSE = "close"; //$NON-NLS-1$

    /*****************************************************************************************
     * Response Headers
     ******************************************************************************************/

    public static final String HTTP_ACCEPT_RANGES = "Accept-Ranges"; //$NON-NLS-1$

    /**
     * Seconds since the response was generated or revalidated at the origin, added by caches.
     */
    public static final String HTTP_AGE = "Age"; //$NON-NLS-1$

    /**
     * Sent as a quoted string, optionally prefixed with W/ for a weak tag; clients echo it in
     * If-None-Match or If-Match.
     */
    public static final String HTTP_ETAG = "ETag"; //$NON-NLS-1$

    /**
     * Holds the target of a 3xx redirect or the URI of a resource made by a 201 reply.
     */
    public static final String HTTP_LOCATION = "Location"; //$NON-NLS-1$

    public static final String HTTP_PROXY_AUTHENTICATE = "Proxy-Authenticate"; //$NON-NLS-1$

    /**
     * Either a number of seconds or an HTTP date, typically with status 503.
     */
    public static final String HTTP_RETRY_AFTER = "Retry-After"; //$NON-NLS-1$

    public static final String HTTP_SERVER = "Server"; //$NON-NLS-1$

    /**
     * Names request headers a cache must match before reusing a stored reply.
     */
    public static final String HTTP_VARY = "Vary"; //$NON-NLS-1$

    public static final String HTTP_WWW_AUTHENTICATE = "WWW-Authenticate"; //$NON-NLS-1$

    /** Non-RFC standard header */
    public static final String HTTP_SET_COOKIE = "Set-Cookie"; //$NON-NLS-1$

    /** Non-RFC standard header */
    public static final String HTTP_SET_COOKIE2 = "Set-Cookie2"; //$NON-NLS-1$

    /**
     * Like X-Squid- below, this name starts with X- and so is outside the registered header set.
     */
    public static final String HTTP_X_CACHE = "X-Cache";

    /**
     * Ends with a hyphen, so as a whole it names no header; it fits use as a prefix to test header
     * names against.
     */
    public static final String HTTP_X_SQUID = "X-Squid-";

    /******************************************************************************************
     * Entity Headers
     ******************************************************************************************/

    public static final String HTTP_ALLOW = "Allow"; //$NON-NLS-1$

    public static final String HTTP_CONTENT_ENCODING = "Content-Encoding"; //$NON-NLS-1$

    public static final String HTTP_CONTENT_LANGUAGE = "Content-Language"; //$NON-NLS-1$

    /**
     * A decimal count of octets in the body; for a HEAD reply it describes the body a GET would
     * return, not bytes that follow.
     */
    public static final String HTTP_CONTENT_LENGTH = "Content-Length"; //$NON-NLS-1$

    public static final String HTTP_CONTENT_LOCATION = "Content-Location"; //$NON-NLS-1$

    public static final String HTTP_CONTENT_MD5 = "Content-MD5"; //$NON-NLS-1$

    /**
     * Example: "bytes 0-499/1234" marks the first 500 bytes of a 1234-byte entity; sent with
     * status 206.
     */
    public static final String HTTP_CONTENT_RANGE = "Content-Range"; //$NON-NLS-1$

    /**
     * The value can carry parameters after a semicolon, as in "text/html; charset=UTF-8", so only
     * the part before it compares against the MIME_ types below.
     */
    public static final String HTTP_CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$

    public static final String HTTP_EXPIRES = "Expires"; //$NON-NLS-1$

    /**
     * The value a client later sends back in If-Modified-Since.
     */
    public static final String HTTP_LAST_MODIFIED = "Last-Modified"; //$NON-NLS-1$

    /******************************************************************************************
     * HTTP Methods
     ******************************************************************************************/

    public static final String HTTP_METHOD_OPTIONS = "OPTIONS"; //$NON-NLS-1$

    /**
     * Method tokens in HTTP are case-sensitive, so these uppercase spellings are the only valid
     * forms.
     */
    public static final String HTTP_METHOD_GET = "GET"; //$NON-NLS-1$

    /**
     * Same headers as GET but no body, so a reply's Content-Length does not mean bytes follow.
     */
    public static final String HTTP_METHOD_HEAD = "HEAD"; //$NON-NLS-1$

    public static final String HTTP_METHOD_POST = "POST"; //$NON-NLS-1$

    public static final String HTTP_METHOD_PUT = "PUT"; //$NON-NLS-1$

    public static final String HTTP_METHOD_DELETE = "DELETE"; //$NON-NLS-1$

    /**
     * The recipient echoes the request back as the body, subject to Max-Forwards.
     */
    public static final String HTTP_METHOD_TRACE = "TRACE"; //$NON-NLS-1$

    /**
     * The request target is host:port rather than a path, and a 2xx reply turns the connection
     * into a raw tunnel.
     */
    public static final String HTTP_METHOD_CONNECT = "CONNECT"; //$NON-NLS-1$

    /******************************************************************************************
     * HTTP Message Response Codes
     ******************************************************************************************/

    public static final int HTTP_CODE_CONTINUE = 100;

    /**
     * The first digit gives the class: code / 100 is 1 informational, 2 success, 3 redirection, 4
     * client error, 5 server error; for example 404 / 100 = 4.
     */
    public static final int HTTP_CODE_SWITCHING_PROTOCOLS = 101;

    public static final int HTTP_CODE_OK = 200;

    public static final int HTTP_CODE_CREATED = 201;

    public static final int HTTP_CODE_ACCEPTED = 202;

    public static final int HTTP_CODE_NON_AUTHORITATIVE_INFORMATION = 203;

    /**
     * A 204 reply never carries a body, so a reader must not wait for one.
     */
    public static final int HTTP_CODE_NO_CONTENT = 204;

    public static final int HTTP_CODE_RESET_CONTENT = 205;

    /**
     * The reply to a satisfied Range request, with Content-Range naming the bytes sent.
     */
    public static final int HTTP_CODE_PARTIAL_CONTENT = 206;

    public static final int HTTP_CODE_MULTIPLE_CHOICES = 300;

    public static final int HTTP_CODE_MOVED_PERMANENTLY = 301;

    /**
     * Redirect via Location; many clients switch a POST to GET when following it, unlike 307.
     */
    public static final int HTTP_CODE_FOUND = 302;

    public static final int HTTP_CODE_SEE_OTHER = 303;

    /**
     * Sent for conditional requests; carries no body, so the cached copy is reused.
     */
    public static final int HTTP_CODE_NOT_MODIFIED = 304;

    public static final int HTTP_CODE_USE_PROXY = 305;

    /**
     * HTTP/1.1 reserves 306 and assigns it no meaning.
     */
    public static final int HTTP_CODE_UNUSED = 306;

    /**
     * Like 302, but the client must repeat the same method and body at the new Location.
     */
    public static final int HTTP_CODE_TEMPORARY_REDIRECT = 307;

    public static final int HTTP_CODE_BAD_REQUEST = 400;

    public static final int HTTP_CODE_UNAUTHORIZED = 401;

    public static final int HTTP_CODE_PAYMENT_REQUIRED = 402;

    public static final int HTTP_CODE_FORBIDDEN = 403;

    public static final int HTTP_CODE_NOT_FOUND = 404;

    public static final int HTTP_CODE_METHOD_NOT_ALLOWED = 405;

    public static final int HTTP_CODE_NOT_ACCEPTABLE = 406;

    public static final int HTTP_CODE_PROXY_AUTHENTICATION_REQUIRED = 407;

    public static final int HTTP_CODE_REQUEST_TIMEOUT = 408;

    public static final int HTTP_CODE_CONFLICT = 409;

    public static final int HTTP_CODE_GONE = 410;

    public static final int HTTP_CODE_LENGTH_REQUIRED = 411;

    public static final int HTTP_CODE_PRECONDITION_FAILED = 412;

    public static final int HTTP_CODE_REQUEST_ENTITY_TOO_LARGE = 413;

    public static final int HTTP_CODE_REQUEST_URI_TOO_LONG = 414;

    public static final int HTTP_CODE_UNSUPPORTED_MEDIA_TYPE = 415;

    public static final int HTTP_CODE_REQUESTED_RANGE_NOT_SATISFIABLE = 416;

    public static final int HTTP_CODE_EXPECTATION_FAILED = 417;

    public static final int HTTP_CODE_INTERNAL_SERVER_ERROR = 500;

    public static final int HTTP_CODE_NOT_IMPLEMENTED = 501;

    public static final int HTTP_CODE_BAD_GATEWAY = 502;

    public static final int HTTP_CODE_SERVICE_UNAVAILABLE = 503;

    public static final int HTTP_CODE_GATEWAY_TIMEOUT = 504;

    public static final int HTTP_CODE_HTTP_VERSION_NOT_SUPPORTED = 505;

    // OTA Specific Codes
    public static final int HTTP_CODE_MIDLET_JAR_SIZE_MISMATCH = 904;

    /**
     * These 900-series codes lie outside the standard 100 to 599 range, so the first-digit class
     * test above yields 9 for them.
     */
    public static final int HTTP_CODE_MIDLET_ATTRIBUTE_MISMATCH = 905;

    public static final int HTTP_CODE_MIDLET_INVALID_DESCRIPTOR = 906;

    public static final int HTTP_CODE_MIDLET_INVALID_JAR = 907;

    public static final int HTTP_CODE_MIDLET_INCOMPATIBLE_CONFIGURATION_OR_PROFILE = 908;

    /******************************************************************************************
     * HTTP MIME Types
     ******************************************************************************************/

    public static final String MIME_IMAGE_GIF = "image/gif"; //$NON-NLS-1$

    /**
     * MIME type names compare case-insensitively, so a received "Image/JPEG" matches this value
     * only by a case-insensitive test.
     */
    public static final String MIME_IMAGE_JPEG = "image/jpeg"; //$NON-NLS-1$

    public static final String MIME_TEXT_CSS = "text/css"; //$NON-NLS-1$

    public static final String MIME_TEXT_HTML = "text/html"; //$NON-NLS-1$

    public static final String MIME_TEXT_PLAIN = "text/plain"; //$NON-NLS-1$

    public static final String MIME_TEXT_JAVA = "text/java"; //$NON-NLS-1$

    public static final String MIME_TEXT_WML = "text/vnd.wap.wml"; //$NON-NLS-1$

    public static final String MIME_TEXT_WMLSCRIPT = "text/vnd.wap.wmlscript"; //$NON-NLS-1$

    public static final String MIME_RIM_RAP = "application/rim-rap"; //$NON-NLS-1$

    public static final String MIME_RIM_RBM = "application/rim-rbm";

    public static final String MIME_RIM_COD = "application/vnd.rim.cod";

    public static final String MIME_RIM_CHAT = "application/rim-chat";

    public static final String MIME_OCTET_STREAM = "application/octet-stream";

    public static final String MIME_FORM_DATA = "application/x-www-form-urlencoded";

    // Max length of HTTP content, by content type.
    public static final int PROTOCOL_DEFAULT_MAX_LENGTH_OF_CONTENT = 51200;

    /**
     * Each limit is a multiple of 1024: the default and RBM limits are 51200 = 50 × 1024, image
     * 768000 = 750 × 1024, text 256000 = 250 × 1024, COD 153600 = 150 × 1024 and RAP 204800 = 200
     * × 1024.
     */
    public static final int PROTOCOL_IMAGE_MAX_LENGTH_OF_CONTENT = 768000;

    public static final int PROTOCOL_TEXT_MAX_LENGTH_OF_CONTENT = 256000;

    public static final int PROTOCOL_RIM_RBM_MAX_LENGTH_OF_CONTENT = 51200;

    public static final int PROTOCOL_RIM_COD_MAX_LENGTH_OF_CONTENT = 153600;

    public static final int PROTOCOL_RIM_RAP_MAX_LENGTH_OF_CONTENT = 204800;

    /******************************************************************************************
     * General Separators
     ******************************************************************************************/

    public static final String HTTP_HEADER_FIELD_SEPARATOR = ":"; //$NON-NLS-1$

    /**
     * A header line is the name, the field separator, optional spaces and the value, ended by
     * CRLF. For example, "Content-Length: 42\r\n"; repeated values of one field can be joined with
     * this comma.
     */
    public static final String HTTP_HEADER_VALUE_SEPARATOR = ","; //$NON-NLS-1$

    public static final String HTTP_HEADER_SINGLE_SPACE = " "; //$NON-NLS-1$

    public static final String HTTP_HEADER_SINGLE_LF = "\n"; //$NON-NLS-1$

    /**
     * Ends each header line and the status or request line.
     */
    public static final String HTTP_HEADER_SINGLE_CRLF = "\r\n"; //$NON-NLS-1$

    /**
     * The blank line that closes the header block: the body starts 4 characters past the index
     * where this string is found.
     */
    public static final String HTTP_HEADER_DOUBLE_CRLF = "\r\n\r\n"; //$NON-NLS-1$

    /******************************************************************************************
     * Protocol Declaration
     ******************************************************************************************/

    public static final String HTTP_VERSION = "HTTP/1.1"; //$NON-NLS-1$

    public static final String HTTP_VERSION_1_0 = "HTTP/1.0"; //$NON-NLS-1$

    /**
     * A prefix shared by the 1.0 and 1.1 version strings, so a startsWith test on a status line
     * accepts either.
     */
    public static final String HTTP_VERSION_1_x = "HTTP/1."; //$NON-NLS-1$

    /**
     * HTTP sends an empty path as "/", the shortest valid origin-form request target.
     */
    public static final String HTTP_MINIMUM_FILE_REQUEST = "/"; //$NON-NLS-1$

    /******************************************************************************************
     * HTTP Date Definitions
     ******************************************************************************************/
    public static final String HTTP_DATE_FORMAT_RFC1123 = "EEE, d MMM yyyy HH:mm:ss zzz"; //$NON-NLS-1$

    /**
     * SimpleDateFormat patterns for the three date forms HTTP accepts. With two-digit yy,
     * SimpleDateFormat picks the century that puts the year within 80 years before and 20 after
     * the formatter's creation. EEE and MMM parse English names only when the formatter's locale
     * uses them.
     */
    public static final String HTTP_DATE_FORMAT_RFC850 = "EEE, d-MMM-yy HH:mm:ss zzz"; //$NON-NLS-1$

    public static final String HTTP_DATE_FORMAT_ANSI_ASCTIME = "EEE MMM d HH:mm:ss yyyy zzz"; //$NON-NLS-1$

    /**
     * 'GMT' is quoted literal text, so the formatter's time zone must be set to GMT for the
     * printed clock to match the label; dd pads single-digit days to two digits.
     */
    public static final String HTTP_DATE_FORMAT_RFC1123_OUTPUT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    /**
     * A time zone ID usable with TimeZone.getTimeZone; HTTP_DATE_FORMAT_GMT holds the same text.
     */
    public static final String HTTP_DATE_FORMAT_GMT_TIMEZONE = "GMT";

    public static final String HTTP_DATE_FORMAT_GMT = "GMT";

    /**
     * Time 0, the Unix epoch, written in the output pattern above.
     */
    public static final String HTTP_DATE_FORMAT_GMT_EARLIEST_DATE = "Thu, 01 Jan 1970 00:00:00 GMT";

    /******************************************************************************************
     * File Protocol Defines
     ******************************************************************************************/

    public static final String FILE_PROTOCOL_FILE_EXTENSION_SEPARATOR = "."; //$NON-NLS-1$

    /******************************************************************************************
     * Additional Proxy Specific Headers
     ******************************************************************************************/

    public static final String RESPONSE_INPUT_CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$

    /**
     * Paired with RESPONSE_INPUT_CONTENT_TYPE, whose text equals HTTP_CONTENT_TYPE.
     */
    public static final String RESPONSE_OUTPUT_CONTENT_TYPE = "Output-Content-Type"; //$NON-NLS-1$

    /**
     * The auth scheme word; the full Authorization value is this, a space, and Base64 of user-id,
     * colon and password.
     */
    public static final String BASIC_AUTHORIZATION = "Basic"; //$NON-NLS-1$

    public static final String RIM_HTTP_DEVICE_ID = "Rim-device-id"; //$NON-NLS-1$

    public static final String RIM_HTTP_DEVICE_EMAIL = "Rim-device-email"; //$NON-NLS-1$

    public static final String RIM_HTTP_DEVICE_TYPE = "Rim-device-type"; //$NON-NLS-1$

    /**
     * Differs from RIM_HTTP_DEVICE_ID in spelling and case, so the two names refer to separate
     * headers.
     */
    public static final String X_RIM_DEVICEID = "x-rim-deviceid"; //$NON-NLS-1$

    public static final String X_RIM_PROXY_CONTENT_TYPE = "x-rim-content-type"; //$NON-NLS-1$

    public static final String X_RIM_PROXY_CONTENT_LENGTH = "x-rim-content-length"; //$NON-NLS-1$

    public static final String X_RIM_REQUEST_PRIORITY = "x-rim-request-priority"; //$NON-NLS-1$

    public static final String X_RIM_HEADER_TRUSTALL = "x-rim-trust-all"; //$NON-NLS-1$

    public static final String X_RIM_ORIGINAL_ENCODING = "x-rim-original-encoding"; //$NON-NLS-1$

    public static final String X_RIM_PROXY_ENCODING = "x-rim-proxy-encoding"; //$NON-NLS-1$

    /**
     * Holds the same text as X_RIM_REDIRECT_HEADER, so either name produces the same header.
     */
    public static final String X_RIM_HEADER_REDIR = "x-rim-redirect-https"; //$NON-NLS-1$

    public static final String X_RIM_HEADER_TRANSCODECONTENT = "x-rim-transcode-content"; //$NON-NLS-1$

    public static final String X_RIM_HEADER_DEFAULT_PROFILE = "x-rim-default-profile"; //$NON-NLS-1$

    public static final String X_RIM_HEADER_AUTHENTICATE = "x-rim-authenticate"; //$NON-NLS-1$

    public static final String X_RIM_REDIRECT_HEADER = "x-rim-redirect-https"; //$NON-NLS-1$

    public static final String X_RIM_GW_PROPERTIES = "x-rim-gw-properties"; //$NON-NLS-1$

    // Header naming the headers to be excluded from compression
    public static final String X_RIM_COMPRESSION_EXCLUDE_FIELD = "X-RIM-Exclude-Headers"; //$NON-NLS-1$

    public static final String X_RIM_XSL_URL = "x-rim-xsl-url"; //$NON-NLS-1$

    public static final String X_RIM_FORCED_HTTP_COMPRESSION = "x-rim-forced-http-compression"; //$NON-NLS-1$

    public static final String X_RIM_SSL_CERTIFICATE = "x-rim-ssl-certificate"; //$NON-NLS-1$

    public static final String X_RIM_SSL_PROTOCOL = "x-rim-ssl-protocol"; //$NON-NLS-1$

    public static final String X_RIM_SSL_CIPHERSUITE = "x-rim-ssl-ciphersuite"; //$NON-NLS-1$

    public static final String X_RIM_HEADER_IGNOREIMAGE = "x-rim-ignore-image"; //$NON-NLS-1$

    public static final String X_RIM_VIA = "x-rim-via"; //$NON-NLS-1$

    public static final String X_RIM_MULTIDEST_PUSH_SUPPORTED = "x-rim-multidest-push-supported"; //$NON-NLS-1$

    public static final String X_RIM_IMAGE_THRESHOLD = "x-rim-image-threshold"; //$NON-NLS-1$

    public static final String X_RIM_IMAGE_ORIGINAL_SIZE = "x-rim-image-original-size"; //$NON-NLS-1$

    public static final String X_RIM_BSM_ID = "x-rim-bsm-id"; //$NON-NLS-1$

    public static final String X_RIM_BSM_SESSION = "x-rim-bsm-session"; //$NON-NLS-1$

    public static final String X_RIM_FORCE_CHARSET = "x-rim-force-charset"; //$NON-NLS-1$

    public static final String X_RIM_DEFAULT_CHARSET = "x-rim-default-charset"; //$NON-NLS-1$

    public static final String X_RIM_CSS_THRESHOLD = "x-rim-css-threshold"; //$NON-NLS-1$

    public static final String X_RIM_SCRIPT_THRESHOLD = "x-rim-script-threshold"; //$NON-NLS-1$

    public static final String X_RIM_INLINED_URLS = "x-rim-inlined-urls"; //$NON-NLS-1$

    public static final String X_RIM_INHERIT_ACCEPT_ENCODING = "x-rim-inherit-accept-encoding"; //$NON-NLS-1$

    public static final String X_RIM_ORIGINAL_CONTENT_TYPE = "x-rim-original-content-type"; //$NON-NLS-1$

    public static final String X_RIM_IGNORE_RESPONSE_CODES = "x-rim-ignore-response-codes"; //$NON-NLS-1$

    public static final String X_RIM_ORIGINAL_ACCEPT = "x-rim-original-accept"; //$NON-NLS-1$

    // Additional ETag Information
    public static final String X_RIM_ETAG = "x-rim-etag"; //$NON-NLS-1$

    /**
     * The mixed case has no effect on matching under HTTP's case-insensitive field names.
     */
    public static final String X_RIM_IF_NONE_MATCH = "x-rim-if-None-Match"; //$NON-NLS-1$

    // BBC Headers
    public static final String X_RIM_BBC_ACCEPT_ENCODING = "x-rim-bbc-accept-encoding"; //$NON-NLS-1$

    /**
     * Holds the same text as Content-Encoding with this file's x-rim- prefix added.
     */
    public static final String X_RIM_BBC_CONTENT_ENCODING = "x-rim-bbc-content-encoding"; //$NON-NLS-1$

    public static final String X_RIM_BBC_PROPERTIES = "x-rim-bbc-properties"; //$NON-NLS-1$

    // cookie headers
    public static final String X_RIM_SET_COOKIE = "x-rim-set-cookie";

    /**
     * Pairs with HTTP_SET_COOKIE2 as X_RIM_SET_COOKIE pairs with HTTP_SET_COOKIE.
     */
    public static final String X_RIM_SET_COOKIE2 = "x-rim-set-cookie2";

    /******************************************************************************************
     * Push headers
     ******************************************************************************************/
    public static final String PUSH_MDS_HEADER = "X-RIM-PushMDS"; //$NON-NLS-1$

    /**
     * Mixed-case X-RIM- names, like the push headers that follow, match lowercase x-rim- spellings
     * under case-insensitive comparison.
     */
    public static final String PUSH_RECEIVING_MDS_HEADER = "X-RIM-PushReceivingMDS";

    /**
     * Contains the push id
     */
    public static final String PUSH_ID_HEADER = "X-RIM-Push-ID"; //$NON-NLS-1$

    /**
     * Contains the destination of the push packet.
     */
    public static final String PUSH_DESTINATION_HEADER = "X-RIM-Push-Destination"; //$NON-NLS-1$

    /**
     * Contains the notify URL of the push.
     */
    public static final String PUSH_NOTIFY_URL_HEADER = "X-RIM-Push-NotifyURL";

    /**
     * Indicates the status of the push request
     */
    public static final String PUSH_STATUS_HEADER = "X-RIM-Push-Status"; //$NON-NLS-1$

    /**
     * This is the reliability mode of the push
     */
    public static final String PUSH_RELIABILITY_MODE_HEADER = "X-RIM-Push-Reliability-Mode"; //$NON-NLS-1$

    /**
     * This is the address of the optional PAP to send the push to.
     */
    public static final String PUSH_PAP_ADDRESS_HEADER = "X-RIM-Push-PAP-Address"; //$NON-NLS-1$

    /**
     * Time before which the push message should be delivered.
     */
    public static final String PUSH_DELIVER_BEFORE_HEADER = "X-RIM-Push-Deliver-Before"; //$NON-NLS-1$

    /**
     * Time after which the push message may be delivered.
     */
    public static final String PUSH_DELIVER_AFTER_HEADER = "X-RIM-Push-Deliver-After"; //$NON-NLS-1$

    /**
     * Unlike most push names here, this one is lowercase and lacks the Push segment.
     */
    public static final String PUSH_DEVICE_STATE_HEADER = "x-rim-device-state"; //$NON-NLS-1$

    public static final String PUSH_USE_COVERAGE = "x-rim-push-use-coverage";

    public static final String PUSH_PERSISTED = "x-rim-push-persisted";

    /**
     * Uses the X-RIM-Push- prefix shared by the push headers above.
     */
    public static final String PUSH_MAX_SIZE_KYBTES_HEADER = "X-RIM-Push-MaxSize";

    /**
     * In the Java literal each double backslash becomes one in the regex, so escaped dots match
     * only a literal dot. Group 1 captures one or more word characters or '%', and groups 2 to 4
     * capture digit runs. A path ending "/abc/4.2.1.rdf" gives groups "abc", "4", "2" and "1".
     * Compile it once with Pattern.compile and read the parts with Matcher.group.
     */
    public static final String RIM_PROFILE_PATTERN =
        "http://www\\.blackberry\\.net/go/mobile/profiles/uaprof/([\\w%]+)/(\\d+).(\\d+)\\.(\\d+)\\.rdf";

}
