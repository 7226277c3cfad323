package net.rim.web.retrieval;

/**
 * All constants that are part of the HTTP protocol should be defined here.
 * Anything that is not part of the HTTP protocol but are needed for most
 * handlers should also be defined here
 */
public interface ProtocolConstants {
	// HTTP General headers
	/** General headers field name */
	public static final String HTTP_CACHE_CONTROL = "Cache-Control";
	/** General headers field name */
	public static final String HTTP_CONNECTION = "Connection";
	/** General headers field name */
	public static final String HTTP_PRAGMA = "Pragma";
	/** General headers field name */
	public static final String HTTP_TRAILER = "Trailer";
	/** General headers field name */
	public static final String HTTP_TRANSFER_ENCODING = "Transfer-Encoding";
	/** General headers field name */
	public static final String HTTP_UPGRADE = "Upgrade";
	/** General headers field name */
	public static final String HTTP_VIA = "Via";
	/** General headers field name */
	public static final String HTTP_WARNING = "Warning";
	/** General headers field name */
	public static final String HTTP_DATE = "Date";

	// HTTP Request headers
	/** Request headers field name */
	public static final String HTTP_ACCEPT = "Accept";
	/** Request headers field name */
	public static final String HTTP_ACCEPT_CHARSET = "Accept-Charset";
	/** Request headers field name */
	public static final String HTTP_ACCEPT_ENCODING = "Accept-Encoding";
	/** Request headers field name */
	public static final String HTTP_ACCEPT_LANGUAGE = "Accept-Language";
	/** Request headers field name */
	public static final String HTTP_AUTHORIZATION = "Authorization";
	/** Request headers field name */
	public static final String HTTP_EXPECT = "Expect";
	/** Request headers field name */
	public static final String HTTP_FROM = "From";
	/** Request headers field name */
	public static final String HTTP_HOST = "Host";
	/** Request headers field name */
	public static final String HTTP_IF_MATCH = "If-Match";
	/** Request headers field name */
	public static final String HTTP_IF_MODIFIED_SINCE = "If-Modified-Since";
	/** Request headers field name */
	public static final String HTTP_IF_NONE_MATCH = "If-None-Match";
	/** Request headers field name */
	public static final String HTTP_IF_RANGE = "If-Range";
	/** Request headers field name */
	public static final String HTTP_IF_UNMODIFIED_SINCE = "If-Unmodified-Since";
	/** Request headers field name */
	public static final String HTTP_MAX_FORWARDS = "Max-Forwards";
	/** Request headers field name */
	public static final String HTTP_PROXY_AUTHORIZATION = "Proxy-Authorization";
	/** Request headers field name */
	public static final String HTTP_RANGE = "Range";
	/** Request headers field name */
	public static final String HTTP_REFERER = "Referer";
	/** Request headers field name */
	public static final String HTTP_TE = "TE";
	/** Request headers field name */
	public static final String HTTP_USER_AGENT = "User-Agent";
	/** Request headers field name */
	public static final String HTTP_PROFILE = "profile";
	/** Request headers field name */
	public static final String HTTP_CONTENT_TRANSCODER = "Content-Transcoder";

	/** Cookie headers */
	public static final String HTTP_COOKIE = "Cookie";
	/** Cookie headers */
	public static final String HTTP_COOKIE2 = "Cookie2";

	// HTTP Connection Control
	/** Connection Control */
	public static final String HTTP_CONNECTION_CONTROL = "Connection-Control";
	/** Connection headers header
	 *  @see HTTP_CONNECTION_CONTROL
	 */
	public static final String HTTP_KEEP_ALIVE = "Keep-Alive";
	/** Connection headers header
	 *  @see HTTP_CONNECTION_CONTROL
	 */
	public static final String HTTP_PROXY_CONNECTION = "Proxy-Connection";
	/** Connection control value header
	 *  @see HTTP_CONNECTION_CONTROL
	 */
	public static final String HTTP_NO_CACHE = "No-Cache";

	// HTTP Response headers
	/** Response headers field name */
	public static final String HTTP_ACCEPT_RANGES = "Accept-Ranges";
	/** Response headers field name */
	public static final String HTTP_AGE = "Age";
	/** Response headers field name */
	public static final String HTTP_ETAG = "ETag";
	/** Response headers field name */
	public static final String HTTP_LOCATION = "Location";
	/** Response headers field name */
	public static final String HTTP_PROXY_AUTHENTICATE = "Proxy-Authenticate";
	/** Response headers field name */
	public static final String HTTP_RETRY_AFTER = "Retry-After";
	/** Response headers field name */
	public static final String HTTP_SERVER = "Server";
	/** Response headers field name */
	public static final String HTTP_VARY = "Vary";
	/** Response headers field name */
	public static final String HTTP_WWW_AUTHENTICATE = "WWW-Authenticate";

	/** Cookie extended headers */
	public static final String HTTP_SET_COOKIE = "Set-Cookie";
	/** Cookie extended headers */
	public static final String HTTP_SET_COOKIE2 = "Set-Cookie2";

	// Additional squid cached headers
	/** Additional headers <br>
	 *  header used for squid compliance
	 *  @see HTTP_X_SQUID
	 */
	public static final String HTTP_X_CACHE = "X-Cache";
	/** Additional headers <br>
	 *  header used for squid compliance
	 *  @see HTTP_X_CACHE
	 */
	public static final String HTTP_X_SQUID = "X-Squid-";

	// HTTP Entity Headers
	/** Entity header field name */
	public static final String HTTP_ALLOW = "Allow";
	/** Entity header field name */
	public static final String HTTP_CONTENT_ENCODING = "Content-Encoding";
	/** Entity header field name */
	public static final String HTTP_CONTENT_LANGUAGE = "Content-Language";
	/** Entity header field name */
	public static final String HTTP_CONTENT_LENGTH = "Content-Length";
	/** Entity header field name */
	public static final String HTTP_CONTENT_LOCATION = "Content-Location";
	/** Entity header field name */
	public static final String HTTP_CONTENT_MD5 = "Content-MD5";
	/** Entity header field name */
	public static final String HTTP_CONTENT_RANGE = "Content-Range";
	/** Entity header field name */
	public static final String HTTP_CONTENT_TYPE = "Content-Type";
	/** Entity header field name */
	public static final String HTTP_EXPIRES = "Expires";
	/** Entity header field name */
	public static final String HTTP_LAST_MODIFIED = "Last-Modified";

	// HTTP method names
	/** HTTP Method Type. */
	public static final String HTTP_METHOD_OPTIONS = "OPTIONS";
	/** HTTP Method Type. */
	public static final String HTTP_METHOD_GET = "GET";
	/** HTTP Method Type. */
	public static final String HTTP_METHOD_HEAD = "HEAD";
	/** HTTP Method Type. */
	public static final String HTTP_METHOD_POST = "POST";
	/** HTTP Method Type. */
	public static final String HTTP_METHOD_PUT = "PUT";
	/** HTTP Method Type. */
	public static final String HTTP_METHOD_DELETE = "DELETE";
	/** HTTP Method Type. */
	public static final String HTTP_METHOD_TRACE = "TRACE";
	/** HTTP Method Type. */
	public static final String HTTP_METHOD_CONNECT = "CONNECT";

	// HTTP Status codes
	/**
	 * Status-Code - Informal This means that the client can continue with it's
	 * request
	 */
	public static final int HTTP_CODE_CONTINUE = 100;
	/**
	 * Status-Code - Informal This means that the server has agreed to switch
	 * protocols as requested
	 */
	public static final int HTTP_CODE_SWITCHING_PROTOCOLS = 101;

	/**
	 * Status-Code - Success This means that the request was successful and the
	 * server has responded with the requested data, depending on the request
	 * method that you used (i.e. in general a GET)
	 */
	public static final int HTTP_CODE_OK = 200;
	/**
	 * Status-Code - Success This means that the request has been fulfilled and
	 * resulted in a new resource being created
	 */
	public static final int HTTP_CODE_CREATED = 201;
	/**
	 * Status-Code - Success This means that the request has been accepted but
	 * has not yet been processed
	 */
	public static final int HTTP_CODE_ACCEPTED = 202;
	/**
	 * Status-Code - Success This means that the request was successful but that
	 * the server has responded with a resource from a different source than
	 * that of the original server
	 */
	public static final int HTTP_CODE_NON_AUTHORITATIVE_INFORMATION = 203;
	/**
	 * Status-Code - Success This means that the request was successful and that
	 * the server has deliberately chosen to return no data.
	 */
	public static final int HTTP_CODE_NO_CONTENT = 204;
	/**
	 * Status-Code - Success This means that the request was successful and that
	 * the server has deliberately chosen to send no new data.
	 */
	public static final int HTTP_CODE_RESET_CONTENT = 205;
	/**
	 * Status-Code - Success This means that the server has fulfilled a partial
	 * request for the resource
	 */
	public static final int HTTP_CODE_PARTIAL_CONTENT = 206;

	/**
	 * Status-Code - Redirection This means that the target resource has several
	 * representations and one of them should be chosen
	 */
	public static final int HTTP_CODE_MULTIPLE_CHOICES = 300;
	/**
	 * Status-Code - Redirection This means that the target resource has moved
	 * and the new address/URI has been provided
	 */
	public static final int HTTP_CODE_MOVED_PERMANENTLY = 301;
	/**
	 * Status-Code - Redirection This means that the target resource has moved
	 * and the new address/URI has been provided
	 */
	public static final int HTTP_CODE_FOUND = 302;
	/**
	 * Status-Code - Redirection This means that the response can be found
	 * under a different URI which should be retrieved.
	 */
	public static final int HTTP_CODE_SEE_OTHER = 303;
	/**
	 * Status-Code - Redirection This means that client request has resulted in
	 * identical resource, and the client needs to use a cached copy
	 */
	public static final int HTTP_CODE_NOT_MODIFIED = 304;
	/**
	 * Status-Code - Redirection This means that requested resource is available
	 * using a proxy.
	 */
	public static final int HTTP_CODE_USE_PROXY = 305;
	/**
	 * Status-Code - Redirection This code is no longer used.
	 */
	public static final int HTTP_CODE_UNUSED = 306;
	/**
	 * Status-Code - Redirection This means that the target resource has moved
	 * and redirection should only be for this and subsequent request.
	 */
	public static final int HTTP_CODE_TEMPORARY_REDIRECT = 307;

	/**
	 * Status-Code - Client Error This means that the request could not be
	 * understood by the server
	 */
	public static final int HTTP_CODE_BAD_REQUEST = 400;
	/**
	 * Status-Code - Client Error This target resource requires user
	 * authentication before use.
	 */
	public static final int HTTP_CODE_UNAUTHORIZED = 401;
	/**
	 * Status-Code - Client Error Payment is required to access this target
	 * resource.
	 */
	public static final int HTTP_CODE_PAYMENT_REQUIRED = 402;
	/**
	 * Status-Code - Client Error This target resource does not allow this user
	 * to access it.
	 */
	public static final int HTTP_CODE_FORBIDDEN = 403;
	/**
	 * Status-Code - Client Error The resource cannot be located.
	 */
	public static final int HTTP_CODE_NOT_FOUND = 404;
	/**
	 * Status-Code - Client Error Requested method cannot be used with target
	 * resource.
	 */
	public static final int HTTP_CODE_METHOD_NOT_ALLOWED = 405;
	/**
	 * Status-Code - Client Error No available resource matches the user-agent
	 * types specified
	 */
	public static final int HTTP_CODE_NOT_ACCEPTABLE = 406;
	/** Status-Code - Client Error another proxy authentication is required */
	public static final int HTTP_CODE_PROXY_AUTHENTICATION_REQUIRED = 407;
	/** Status-Code - Client Error A time out occured with the target resource */
	public static final int HTTP_CODE_REQUEST_TIMEOUT = 408;
	/** Status-Code - Client Error A conflict occured with the target resource */
	public static final int HTTP_CODE_CONFLICT = 409;
	/**
	 * Status-Code - Client Error The requested resource does not exist anymore
	 */
	public static final int HTTP_CODE_GONE = 410;
	/**
	 * Status-Code - Client Error The request length was not indicated, but
	 * expected
	 */
	public static final int HTTP_CODE_LENGTH_REQUIRED = 411;
	/** Status-Code - Client Error A condition request has failed */
	public static final int HTTP_CODE_PRECONDITION_FAILED = 412;
	/**
	 * Status-Code - Client Error Request entity being sent is larger than the
	 * size that the server could deal with
	 */
	public static final int HTTP_CODE_REQUEST_ENTITY_TOO_LARGE = 413;
	/**
	 * Status-Code - Client Error Request URI is longer than the length the
	 * server can accept
	 */
	public static final int HTTP_CODE_REQUEST_URI_TOO_LONG = 414;
	/**
	 * Status-Code - Client Error The Request entity is in a format that is not
	 * supported by the server and/or resource
	 */
	public static final int HTTP_CODE_UNSUPPORTED_MEDIA_TYPE = 415;
	/**
	 * Status-Code - Client Error Range specified in Range can not be satisfied.
	 */
	public static final int HTTP_CODE_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
	/** Status-Code - Client Error Indicated expectation failure */
	public static final int HTTP_CODE_EXPECTATION_FAILED = 417;

	/**
	 * Status-Code - Server Error This Generic error, something went wrong with
	 * the server with no extra details
	 */
	public static final int HTTP_CODE_INTERNAL_SERVER_ERROR = 500;
	/**
	 * Status-Code - Server Error Functionality not supported by the server
	 */
	public static final int HTTP_CODE_NOT_IMPLEMENTED = 501;
	/** Status-Code - Server Error An error occured on an intermediate gateway */
	public static final int HTTP_CODE_BAD_GATEWAY = 502;
	/**
	 * Status-Code - Server Error The server is temporarily unable to handle the
	 * request.
	 */
	public static final int HTTP_CODE_SERVICE_UNAVAILABLE = 503;
	/** Status-Code - Server Error Timesout waiting for downstream server. */
	public static final int HTTP_CODE_GATEWAY_TIMEOUT = 504;
	/**
	 * Status-Code - Server Error Requested HTTP version is not supported by the
	 * server
	 */
	public static final int HTTP_CODE_HTTP_VERSION_NOT_SUPPORTED = 505;

	/**
	 * Status-Code - RIM Specific Error JAR Size does not match value in JAD
	 * file.
	 */
	public static final int HTTP_CODE_MIDLET_JAR_SIZE_MISMATCH = 904;
	/**
	 * Status-Code - RIM Specific Error JAR Attribute does not match value in
	 * JAD file.
	 */
	public static final int HTTP_CODE_MIDLET_ATTRIBUTE_MISMATCH = 905;
	/**
	 * Status-Code - RIM Specific Error Invalid JAD file.
	 */
	public static final int HTTP_CODE_MIDLET_INVALID_DESCRIPTOR = 906;
	/**
	 * Status-Code - RIM Specific Error Invalid JAR file.
	 */
	public static final int HTTP_CODE_MIDLET_INVALID_JAR = 907;

	// Define mime types for common content types here
	// IANA defined MIME types that can be transcoded
	/** RFC 2046 <br> */
	public static final String MIME_IMAGE_GIF = "image/gif";
	/** RFC 2046 <br> */
	public static final String MIME_IMAGE_JPEG = "image/jpeg";
	/** Cascading style sheets <br> */
	public static final String MIME_TEXT_CSS = "text/css";
	/** RFC 2854 <br> */
	public static final String MIME_TEXT_HTML = "text/html";
	/** RFC 2046 <br> */
	public static final String MIME_TEXT_PLAIN = "text/plain";
	/** Script content <br> */
	public static final String MIME_TEXT_JAVA = "text/java";
	/** RFC 2046 / WAP Web Meta-Language / WAP Forum WML Specification <br> */
	public static final String MIME_TEXT_WML = "text/vnd.wap.wml";
	/** RFC 2046 / WAP Web Meta-Language / WAP Forum WML Specification <br> */
	public static final String MIME_TEXT_WMLSCRIPT = "text/vnd.wap.wmlscript";

	// Proprietarty RIM MIME types for internal use
	/** RES file */
	public static final String MIME_RIM_RAP = "application/rim-rap";
	/** black berry web content RIM defined type */
	public static final String MIME_RIM_RBM = "application/rim-rbm";
	/** BlackBerry application, bundle of files, not VND.rte RIM defined type */
	public static final String MIME_RIM_COD = "application/vnd.rim.cod";
	/** Push message. This is used by the test framework */
	public static final String MIME_RIM_CHAT = "application/rim-chat";

	// Other miscellaneous MIME types
	/** Arbitrary binary data <br> */
	public static final String MIME_OCTET_STREAM = "application/octet-stream";
	/** HTTP forms send this type */
	public static final String MIME_FORM_DATA = "application/x-www-form-urlencoded";

	/**
	 * Limit that we are going to set for content, if we do not know what it is.
	 * If we do know what it is, we set those limits to scale according to the
	 * device
	 */
	public static final int PROTOCOL_DEFAULT_MAX_LENGTH_OF_CONTENT = 50 * 1024;
	/** Currenly set tp 750k, indicates the max size for images */
	public static final int PROTOCOL_IMAGE_MAX_LENGTH_OF_CONTENT = 750 * 1024;
	/**
	 * this is what we send if there is no JS/App/RES file, anything else is not
	 * transcoded
	 */
	public static final int PROTOCOL_TEXT_MAX_LENGTH_OF_CONTENT = 250 * 1024;
	/**
	 * Size limit for RBM content, in the same units as the other content limits here: 50 * 1024 =
	 * 51,200. That equals PROTOCOL_DEFAULT_MAX_LENGTH_OF_CONTENT, but it is a separate constant,
	 * so changing one leaves the other alone. It is lower than the COD limit (150 * 1024 =
	 * 153,600) and the RAP limit (200 * 1024 = 204,800). Every constant in this interface is a
	 * compile-time constant, so its value is copied into each class that reads it. A changed value
	 * takes effect only once those classes are recompiled.
	 */
	public static final int PROTOCOL_RIM_RBM_MAX_LENGTH_OF_CONTENT = 50 * 1024;
	/** Max size for .cod content */
	public static final int PROTOCOL_RIM_COD_MAX_LENGTH_OF_CONTENT = 150 * 1024;
	/** Max size for RES content */
	public static final int PROTOCOL_RIM_RAP_MAX_LENGTH_OF_CONTENT = 200 * 1024;

	// Protocol constants that are used for parsing/retrieval etc...
	/** HTTP header grammatical form and MACROS */
	public static final String HTTP_HEADER_FIELD_SEPARATOR = ":";
	/** Separates header value */
	public static final String HTTP_HEADER_VALUE_SEPARATOR = ",";
	/** Separates individual field names */
	public static final String HTTP_HEADER_SINGLE_SPACE = " ";
	/** Delimits each side of the header */
	public static final String HTTP_HEADER_SINGLE_LF = "\n";
	/** Delimits each side of the header */
	public static final String HTTP_HEADER_SINGLE_CRLF = "\r\n";
	/** Delimits each side of the header */
	public static final String HTTP_HEADER_DOUBLE_CRLF = "\r\n\r\n";
	/**
	 * HTTP Version that paw presently supports and for replacing HTTP reponses.
	 */
	public static final String HTTP_VERSION = "HTTP/1.1";
	/** HTTP Version 1.0 */
	public static final String HTTP_VERSION_1_0 = "HTTP/1.0";
	/** HTTP Version 1.x */
	public static final String HTTP_VERSION_1_x = "HTTP/1.";
	/** HTTP minimum file request */
	public static final String HTTP_MINIMUM_FILE_REQUEST = "/";
	/**
	 * HTTP implementations must be able to receive and parse all three formats.
	 */
	public static final String HTTP_DATE_FORMAT_RFC1123 = "EEE, d MMM yyyy hh:mm:ss zzz";

	/**
	 * HTTP implementations must be able to receive and parse all three formats.
	 */
	public static final String HTTP_DATE_FORMAT_RFC850 = "EEE, d-MMM-yy hh:mm:ss zzz";

	/**
	 * HTTP implementations must be able to receive and parse all three formats.
	 */
	public static final String HTTP_DATE_FORMAT_ANSI_ASCTIME = "EEE MMM d hh:mm:ss yyyy zzz";

	/**
	 * HTTP implementations should use the RFC1123 format when constructing time
	 * stamps.
	 */
	public static final String HTTP_DATE_FORMAT_RFC1123_OUTPUT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

	/**
	 * Timezone id used for GMT date calculations.
	 */
	public static final String HTTP_DATE_FORMAT_GMT_TIMEZONE = "GMT";

	/**
	 * GMT String.
	 */
	public static final String HTTP_DATE_FORMAT_GMT = "GMT";

	/**
	 * Return timestamp of earliest possible date
	 */
	public static final String HTTP_DATE_FORMAT_GMT_EARLIEST_DATE = "Thu, 01 Jan 1970 00:00:00 GMT";

	/**
	 * Support for file protocol
	 */
	public static final String FILE_PROTOCOL_FILE_EXTENSION_SEPARATOR = ".";

	/**
	 * This differentiates between the content type set in the response header,
	 * as such it is not a real HTTPHeaderField.
	 */
	public static final String RESPONSE_INPUT_CONTENT_TYPE = HTTP_CONTENT_TYPE;

	/**
	 * Used to detect when the system content type has been modified.
	 */
	public static final String RESPONSE_OUTPUT_CONTENT_TYPE = "Output-Content-Type";

	/**
	 * Basic Authentication Attribute string.
	 */
	public final static String BASIC_AUTHORIZATION = "Basic";

	/**
	 * RIM headers
	 */

	public static final String RIM_HTTP_DEVICE_ID = "Rim-device-id";
	/**
	 * Request header name for the device email, defined together with RIM_HTTP_DEVICE_ID and
	 * RIM_HTTP_DEVICE_TYPE. These three begin with "Rim-" rather than the "x-rim-" prefix used by
	 * most RIM headers below, so a prefix test for "x-rim-" does not match them. HTTP field names
	 * are case-insensitive, so a lookup should ignore case rather than depend on this exact
	 * spelling.
	 */
	public static final String RIM_HTTP_DEVICE_EMAIL = "Rim-device-email";
	/**
	 * Request header name for the device type. It follows the same "Rim-" prefix and case rules as
	 * the device id and email headers above.
	 */
	public static final String RIM_HTTP_DEVICE_TYPE = "Rim-device-type";

	/**
	 * This header is optional. It replaces the "Profile" header, but at the
	 * moment, its value is the same as "profile" even though it is not used to
	 * determine what must be sent by PAW. The value is has encodings defined
	 * like the other headers. The reason for making this one (although one already
	 * exists) is to allow additions and deletions of different value parameters.
	 */
	public static final String X_RIM_DEVICEID = "x-rim-deviceid";

	/**
	 * The original MIME type of the content returned to the proxy.
	 */
	public static final String X_RIM_PROXY_CONTENT_TYPE = "x-rim-content-type";

	/**
	 * This header only used by the proxy for transcoding from js to wmls. It
	 * contains the original content length which, as the doc says, indicates how
	 * much memory is required to process (actually, how much heap space is
	 * required, but that lead to confusion - the memory must be heap memory). This
	 * value is only set in the proxy if the content type was text/java. The
	 * originating site must provide a size that is acceptable. If it does not, the
	 * proxy just sends back an empty wml deck
	 */
	public static final String X_RIM_PROXY_CONTENT_LENGTH = "x-rim-content-length";

	/**
	 * Define values that should be used to set the request priority.
	 */
	public static final String X_RIM_REQUEST_PRIORITY = "x-rim-request-priority";

	/**
	 * Define values that should be used to broadcast various types of
	 * configuration.
	 */
	public static final String X_RIM_HEADER_TRUSTALL = "x-rim-trust-all";

	/**
	 * Flag for indicating the original encoding that should be used, this header
	 * is static to give both the proxy and the client a consensus of what this
	 * should be.
	 */
	public static final String X_RIM_ORIGINAL_ENCODING = "x-rim-original-encoding";

	/**
	 * Have the proxy indicate what encoding has been used, this header is static
	 * to give both the proxy and the client a consensus of what this should be.
	 */
	public static final String X_RIM_PROXY_ENCODING = "x-rim-proxy-encoding";

	/**
	 * Static to inform the proxy and client of agreed upon behavior that will
	 * cause https -only urls to be redirected to this value.
	 */
	public static final String X_RIM_HEADER_REDIR = "x-rim-redirect-https";

	/**
	 * Define values that should be used to broadcast content transcoding for the
	 * proxy and client.
	 */
	public static final String X_RIM_HEADER_TRANSCODECONTENT = "x-rim-transcode-content";

	/**
	 * Define values that should be used to set default profile header
	 */
	public static final String X_RIM_HEADER_DEFAULT_PROFILE = "x-rim-default-profile";

	/**
	 * Set to indicate the a Proxy has authenticated this otherwise the proxy shall
	 * accept this request for authentication
	 */
	public static final String X_RIM_HEADER_AUTHENTICATE = "x-rim-authenticate";

	/**
	 * Set to indicate the response has been redirected to https
	 */
	public static final String X_RIM_REDIRECT_HEADER = "x-rim-redirect-https";

	/**
	 * This header is used as a carrier for gateway specific information, specific
	 * processing within the gateway is required so as to send data to the proxy.
	 */
	public static final String X_RIM_GW_PROPERTIES = "x-rim-gw-properties";

	/**
	 * used by the transcoder to force the gateway to exclude certain header fields
	 * from compression.
	 */
	public static final String X_RIM_COMPRESSION_EXCLUDE_FIELD = "X-RIM-Exclude-Headers";

	/**
	 * This is used to signal the clients that we want a XSLT transcoding on the
	 * returned content.
	 */
	public static final String X_RIM_XSL_URL = "x-rim-xsl-url";

	/**
	 * used to enable certain compression schemes on the standard http proxy
	 * contents
	 */
	public static final String X_RIM_FORCED_HTTP_COMPRESSION = "x-rim-forced-http-compression";

	/**
	 * SSL related headers that are used to expose any ssl connection details to
	 * plugins.
	 */
	public final static String X_RIM_SSL_CERTIFICATE = "x-rim-ssl-certificate";
	/**
	 * Header name for the protocol of the SSL connection. It belongs to the group described in the
	 * comment above, with X_RIM_SSL_CERTIFICATE and X_RIM_SSL_CIPHERSUITE. This interface defines
	 * only the name; the value is whatever the code that sets the header puts in it.
	 */
	public final static String X_RIM_SSL_PROTOCOL = "x-rim-ssl-protocol";
	/**
	 * Header name for the cipher suite of the same SSL connection. All three SSL headers describe
	 * one connection, so a plugin that reads one of them can read the other two for the same
	 * connection.
	 */
	public final static String X_RIM_SSL_CIPHERSUITE = "x-rim-ssl-ciphersuite";

	/**
	 * Used to force stop image transcoding for content retrieved from this
	 * destination. The transcoder should not remove this header field.
	 */
	public static final String X_RIM_HEADER_IGNOREIMAGE = "x-rim-ignore-image";

	/**
	 * Used by the gateway and proxy to indicate what route a request has taken. It
	 * is set by the gateway and extended by each intermediate proxy. The final
	 * proxy is responsible for removing the header field from the response so it
	 * is not returned to the handset.
	 */
	public static final String X_RIM_VIA = "x-rim-via";

	/**
	 * Value to be sent from proxy to gw to indicate if the proxy supports multiple
	 * destination push or not
	 */
	public static final String X_RIM_MULTIDEST_PUSH_SUPPORTED = "x-rim-multidest-push-supported";

	/**
	 * Used to define the maximum image size that should be sent to handhelds with
	 * print resolution of 256x256. A percentage less than 100 will scale down the
	 * maximum size expected for images.
	 */
	public static final String X_RIM_IMAGE_THRESHOLD = "x-rim-image-threshold";

	/**
	 * Used by the proxy to indicate the original size of the image, this is only in
	 * reference to images downloaded and scaled by the proxy.
	 */
	public static final String X_RIM_IMAGE_ORIGINAL_SIZE = "x-rim-image-original-size";

	/**
	 * Identifies the device to the BlackBerry Server Manager - This is the pin
	 * number formatted to 8 digits
	 */
	public static final String X_RIM_BSM_ID = "x-rim-bsm-id";

	/**
	 * Identifier used to track the session with the BlackBerry Server Manager -
	 * This should be a monotonic value
	 */
	public static final String X_RIM_BSM_SESSION = "x-rim-bsm-session";

	/**
	 * If set to true it shall force the device to use the charset indicated
	 * within the charset attribute when rendering pages, otherwise the device is
	 * not in charge to respect this value and must follow standard HTTP rules
	 * outlined in the RFC. The charset must be specified using this header as an
	 * attribute.
	 */
	public static final String X_RIM_FORCE_CHARSET = "x-rim-force-charset";

	/**
	 * The default header is used as an attribute, to force a default charset when
	 * the server could not reply using the correct information.
	 */
	public static final String X_RIM_DEFAULT_CHARSET = "x-rim-default-charset";

	/***************************************************************************
	 * Used by the proxy to test capabilities of the clients, the client shall
	 * indicate the maximum Kilobyte of CSS that it is willing to process.
	 **************************************************************************/
	public static final String X_RIM_CSS_THRESHOLD = "x-rim-css-threshold";

	/***************************************************************************
	 * Used by the proxy to test capabilities of the clients, the client shall
	 * indicate the maximum Kilobyte of Script that it is willing to process.
	 **************************************************************************/
	public static final String X_RIM_SCRIPT_THRESHOLD = "x-rim-script-threshold";

	/**
	 * Header used by the clients to tell the proxy what URLs should be inlined
	 */
	public static final String X_RIM_INLINED_URLS = "x-rim-inlined-urls";

	/**
	 * If, for some reason, the request should not be changed (when forwarding etc.)
	 * we pass the contents of Accept-Encoding through here
	 */
	public static final String X_RIM_INHERIT_ACCEPT_ENCODING = "x-rim-inherit-accept-encoding";

	/** Used to relay the content type received before transcoding */
	public static final String X_RIM_ORIGINAL_CONTENT_TYPE = "x-rim-original-content-type";

	/**
	 * The goal is to support for a wid range of RIM
	 * error codes returned on the server in order for a client to be able to
	 * handle so the clients can decide if they want to ignore specific error codes.
	 * The value for that field can either be a number (e.g. 400 -good for debug)
	 * for a single error or a range (e.g. 400-404) or a comma separated list thus
	 * combinations are viable.
	 */
	public static final String X_RIM_IGNORE_RESPONSE_CODES = "x-rim-ignore-response-codes";

	/**
	 * Push headers - Indicates that this message is to be pushed out via MDS
	 * runtime.
	 */
	public static final String PUSH_MDS_HEADER = "X-RIM-PushMDS";

	/**
	 * Push headers - Indicates that this message is to be pushed to a device
	 * running MDS runtime.
	 */
	public static final String PUSH_RECEIVING_MDS_HEADER = "X-RIM-PushReceivingMDS";

	/**
	 * Push headers - This field specifies the ID for this message. Any existing
	 * message with the same ID is replaced with this message.
	 */
	public static final String PUSH_ID_HEADER = "X-RIM-Push-ID";

	/**
	 * Push headers - This field specifies the destination address. The format is
	 * "DEVICE-<PIN>" or a phone number with optional country code, ie
	 * "DEVICE-xxxxxxxx, +x xxx xxx xxxx" where DEVICE-xxxxxxxx specifies the
	 * destination PIN.
	 */
	public static final String PUSH_DESTINATION_HEADER = "X-RIM-Push-Destination";

	/**
	 * Push headers - If set, this URL will be called when the status of a message
	 * changes and the HTTP header - will be modified to include details of the
	 * change.
	 */
	public static final String PUSH_NOTIFY_URL_HEADER = "X-RIM-Push-NotifyURL";

	/**
	 * Push headers - Special state set when pushing out the message delivery status
	 */
	public static final String PUSH_STATUS_HEADER = "X-RIM-Push-Status";

	/**
	 * Push headers - This field specifies the reliability mode requested for this
	 * message.
	 */
	public static final String PUSH_RELIABILITY_MODE_HEADER = "X-RIM-Push-Reliability-Mode";

	/**
	 * Push headers - If this is set, then the push initiator will be notified when
	 * this message is being delivered by the specified PAP. The format should be
	 * "http://<host>:<port>/<path>"
	 */
	public static final String PUSH_PAP_ADDRESS_HEADER = "X-RIM-Push-PAP-Address";

	/**
	 * Push headers - The time to expire this Message, format "yyyy-MM-dd'T'HH:mm:ss
	 * 'GMT'" or "EEE, dd MMM yyyy HH:mm:ss 'GMT'". Multiple dates are not allowed.
	 */
	public static final String PUSH_DELIVER_BEFORE_HEADER = "X-RIM-Push-Deliver-Before";

	/**
	 * Push headers - The delivery may not take place before this date, format
	 * "yyyy-MM-dd'T'HH:mm:ss 'GMT'" or "EEE, dd MMM yyyy HH:mm:ss 'GMT'". Multiple
	 * dates are not allowed. The push does not occur until it is approved by the
	 * push administrator.
	 */
	public static final String PUSH_DELIVER_AFTER_HEADER = "X-RIM-Push-Deliver-After";

	/**
	 * Push headers - This optional field specifies a device state that will satisfy
	 * target constraints.
	 */
	public static final String PUSH_DEVICE_STATE_HEADER = "x-rim-device-state";

	/**
	 * Push headers - If false it overrrides the UseCoverage setting for all
	 * destinations included in the push request. If true, it does not override UseCoverdage for
	 * destinations.
	 */
	public static final String PUSH_USE_COVERAGE = "x-rim-push-use-coverage";

	/**
	 * Push headers - The maximum size of a push message in kilobytes
	 */
	public static final String PUSH_MAX_SIZE_KYBTES_HEADER = "X-RIM-Push-MaxSize";

}
