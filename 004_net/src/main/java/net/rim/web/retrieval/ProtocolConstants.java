package net.rim.web.retrieval;

/**
 * Contains constants related to HTTP requests and responses, file reading and
 * MIME content.
 *
 */
public interface ProtocolConstants {

	/** String constant that represents an HTTP name value for a general header. */
	public static final String HTTP_CACHE_CONTROL = "Cache-Control";
	/** String constant that represents an HTTP name value for a general header. */
	public static final String HTTP_CONNECTION = "Connection";
	/** String constant that represents an HTTP name value for a general header. */
	public static final String HTTP_PRAGMA = "Pragma";
	/** String constant that represents an HTTP name value for a general header. */
	public static final String HTTP_TRAILER= "Trailer";
	/** String constant that represents an HTTP name value for a general header. */
	public static final String HTTP_TRANSFER_ENCODING = "Transfer-Encoding";
	/** String constant that represents an HTTP name value for a general header. */
	public static final String HTTP_UPGRADE = "Upgrade";
	/** String constant that represents an HTTP name value for a general header. */
	public static final String HTTP_VIA = "Via";
	/** String constant that represents an HTTP name value for a general header. */
	public static final String HTTP_WARNING = "Warning";
	/** String constant that represents an HTTP name value for a general header. */
	public static final String HTTP_DATE = "Date";

	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_ACCEPT = "Accept";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_ACCEPT_CHARSET = "Accept-Charset";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_ACCEPT_ENCODING = "Accept-Encoding";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_ACCEPT_LANGUAGE = "Accept-Language";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_AUTHORIZATION = "Authorization";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_EXPECT = "Expect";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_FROM = "From";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_HOST = "Host";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_IF_MATCH = "If-Match";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_IF_MODIFIED_SINCE = "If-Modified-Since";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_IF_NONE_MATCH = "If-None-Match";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_IF_RANGE = "If-Range";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_IF_UNMODIFIED_SINCE = "If-Unmodified-Since";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_MAX_FORWARDS = "Max-Forwards";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_PROXY_AUTHORIZATION = "Proxy-Authorization";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_RANGE = "Range";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_REFERER = "Referer";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_TE = "TE";
	/** String constant that represents an HTTP domain name value for a request header. */
	public static final String HTTP_USER_AGENT = "User-Agent";

    /** String constant that represents an HTTP domain name value for a response header. */
    public static final String HTTP_CONTENT_TRANSCODER = "Content-Transcoder";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_COOKIE = "Cookie";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_CONNECTION_CONTROL = "Connection-Control";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_KEEP_ALIVE = "Keep-Alive";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_PROXY_CONNECTION = "Proxy-Connection";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_ACCEPT_RANGES = "Accept-Ranges";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_AGE = "Age";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_ETAG = "ETag";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_LOCATION = "Location";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_PROXY_AUTHENTICATE = "Proxy-Authenticate";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_RETRY_AFTER = "Retry-After";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_SERVER = "Server";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_VARY = "Vary";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_WWW_AUTHENTICATE = "WWW-Authenticate";
	/** String constant that represents an HTTP domain name value for a response header. */
	public static final String HTTP_SET_COOKIE = "Set-Cookie";
    /** String constant that represents an HTTP domain name value for a response header. */
    public static final String HTTP_SET_COOKIE2 = "Set-Cookie2";

	/** String constant that represents an HTTP domain name value for an entity header. */
	public static final String HTTP_ALLOW = "Allow";
	/** String constant that represents an HTTP domain name value for an entity header. */
	public static final String HTTP_CONTENT_ENCODING = "Content-Encoding";
	/** String constant that represents an HTTP domain name value for an entity header. */
	public static final String HTTP_CONTENT_LANGUAGE = "Content-Language";
	/** String constant that represents an HTTP domain name value for an entity header. */
	public static final String HTTP_CONTENT_LENGTH = "Content-Length";
	/** String constant that represents an HTTP domain name value for an entity header. */
	public static final String HTTP_CONTENT_LOCATION = "Content-Location";
	/** String constant that represents an HTTP domain name value for an entity header. */
	public static final String HTTP_CONTENT_MD5 = "Content-MD5";
	/** String constant that represents an HTTP domain name value for an entity header. */
	public static final String HTTP_CONTENT_RANGE = "Content-Range";
	/** String constant that represents an HTTP domain name value for an entity header. */
	public static final String HTTP_CONTENT_TYPE = "Content-Type";
	/** String constant that represents an HTTP domain name value for an entity header. */
	public static final String HTTP_EXPIRES = "Expires";
	/** String constant that represents an HTTP domain name value for an entity header. */
	public static final String HTTP_LAST_MODIFIED = "Last-Modified";

	//HTTP methods
	/** Represents an HTTP OPTIONS method ("OPTIONS"). */
	public static final String HTTP_METHOD_OPTIONS = "OPTIONS";
	/** Represents an HTTP GET method ("GET"). */
	public static final String HTTP_METHOD_GET = "GET";
	/** Represents an HTTP HEAD method ("HEAD"). */
	public static final String HTTP_METHOD_HEAD = "HEAD";
	/** Represents an HTTP POST method ("POST"). */
	public static final String HTTP_METHOD_POST = "POST";
	/** Represents an HTTP PUT method ("PUT"). */
	public static final String HTTP_METHOD_PUT = "PUT";
	/** Represents an HTTP DELETE method ("DELETE"). */
	public static final String HTTP_METHOD_DELETE = "DELETE";
	/** Represents an HTTP TRACE method ("TRACE"). */
	public static final String HTTP_METHOD_TRACE = "TRACE";
	/** Represents an HTTP CONNECT method ("CONNECT"). */
	public static final String HTTP_METHOD_CONNECT = "CONNECT";

	//HTTP response codes
	/** Represents an HTTP Continue response code (100). */
	public static final int HTTP_CODE_CONTINUE = 100;
	/** Represents an HTTP Switching Protocols response code (101). */
	public static final int HTTP_CODE_SWITCHING_PROTOCOLS = 101;
	/** Represents an HTTP OK response code (200). */
	public static final int HTTP_CODE_OK = 200;
	/** Represents an HTTP Created response code (201). */
	public static final int HTTP_CODE_CREATED = 201;
	/** Represents an HTTP Accepted response code (202). */
	public static final int HTTP_CODE_ACCEPTED = 202;
	/** Represents an HTTP Non-Authoritative Information response code (203). */
	public static final int HTTP_CODE_NON_AUTHORITATIVE_INFORMATION = 203;
	/** Represents an HTTP No Content response code (204). */
	public static final int HTTP_CODE_NO_CONTENT = 204;
	/** Represents an HTTP Reset Content response code (205). */
	public static final int HTTP_CODE_RESET_CONTENT = 205;
	/** Represents an HTTP Partial Content response code (206). */
	public static final int HTTP_CODE_PARTIAL_CONTENT = 206;
	/** Represents an HTTP Multiple Choices response code (300). */
	public static final int HTTP_CODE_MULTIPLE_CHOICES = 300;
	/** Represents an HTTP Moved Permanently response code (301). */
	public static final int HTTP_CODE_MOVED_PERMANENTLY = 301;
	/** Represents an HTTP Found response code (302). */
	public static final int HTTP_CODE_FOUND = 302;
	/** Represents an HTTP See Other response code (303). */
	public static final int HTTP_CODE_SEE_OTHER = 303;
	/** Represents an HTTP Not Modified response code (304). */
	public static final int HTTP_CODE_NOT_MODIFIED = 304;
	/** Represents an HTTP Use Proxy response code (305). */
	public static final int HTTP_CODE_USE_PROXY = 305;
	/** Represents the unused HTTP response code (306). */
	public static final int HTTP_CODE_UNUSED = 306;
	/** Represents an HTTP Temporary Redirect response code (307). */
	public static final int HTTP_CODE_TEMPORARY_REDIRECT = 307;
	/** Represents an HTTP Bad Request response code (400). */
	public static final int HTTP_CODE_BAD_REQUEST = 400;
	/** Represents an HTTP Unauthorized response code (401). */
	public static final int HTTP_CODE_UNAUTHORIZED = 401;
	/** Represents an HTTP Payment Required response code (402). */
	public static final int HTTP_CODE_PAYMENT_REQUIRED = 402;
	/** Represents an HTTP Forbidden response code (403). */
	public static final int HTTP_CODE_FORBIDDEN = 403;
	/** Represents an HTTP Not Found response code (404). */
	public static final int HTTP_CODE_NOT_FOUND = 404;
	/** Represents an HTTP Method Not Allowed response code (405). */
	public static final int HTTP_CODE_METHOD_NOT_ALLOWED = 405;
	/** Represents an HTTP Not Acceptable response code (406). */
	public static final int HTTP_CODE_NOT_ACCEPTABLE = 406;
	/** Represents an HTTP Proxy Authentication Required response code (407). */
	public static final int HTTP_CODE_PROXY_AUTHENTICATION_REQUIRED = 407;
	/** Represents an HTTP Request Timeout response code (408). */
	public static final int HTTP_CODE_REQUEST_TIMEOUT = 408;
	/** Represents an HTTP Conflict response code (409). */
	public static final int HTTP_CODE_CONFLICT = 409;
	/** Represents an HTTP Gone response code (410). */
	public static final int HTTP_CODE_GONE = 410;
	/** Represents an HTTP Length Required response code (411). */
	public static final int HTTP_CODE_LENGTH_REQUIRED = 411;
	/** Represents an HTTP Precondition Failed response code (412). */
	public static final int HTTP_CODE_PRECONDITION_FAILED = 412;
	/** Represents an HTTP Request Entity Too Large response code (413). */
	public static final int HTTP_CODE_REQUEST_ENTITY_TOO_LARGE = 413;
	/** Represents an HTTP Request URI Too Long response code (414). */
	public static final int HTTP_CODE_REQUEST_URI_TOO_LONG = 414;
	/** Represents an HTTP Unsupported Media Type response code (415). */
	public static final int HTTP_CODE_UNSUPPORTED_MEDIA_TYPE = 415;
	/** Represents an HTTP Requested Range Not Satisfiable response code (416). */
	public static final int HTTP_CODE_REQUESTED_RANGE_NOT_SATISFIABLE = 416;
	/** Represents an HTTP Expectation Failed response code (417). */
	public static final int HTTP_CODE_EXPECTATION_FAILED = 417;
	/** Represents an HTTP Internal Server Error response code (500). */
	public static final int HTTP_CODE_INTERNAL_SERVER_ERROR = 500;
	/** Represents an HTTP Not Implemented response code (501). */
	public static final int HTTP_CODE_NOT_IMPLEMENTED = 501;
	/** Represents an HTTP Bad Gateway response code (502). */
	public static final int HTTP_CODE_BAD_GATEWAY = 502;
	/** Represents an HTTP Service Unavailable response code (503). */
	public static final int HTTP_CODE_SERVICE_UNAVAILABLE = 503;
	/** Represents an HTTP Gateway Timeout response code (504). */
	public static final int HTTP_CODE_GATEWAY_TIMEOUT = 504;
	/** Represents an HTTP Version Not Supported response code (505). */
	public static final int HTTP_CODE_HTTP_VERSION_NOT_SUPPORTED = 505;

	/** Represents the size specified in the jad is not equal to the size stated in the manifest. */
	public static final int HTTP_CODE_MIDLET_JAR_SIZE_MISMATCH = 904;
	/** A custom attribute in the JAD differs from the corresponding attribute in MANIFEST. */
	public static final int HTTP_CODE_MIDLET_ATTRIBUTE_MISMATCH = 905;
	/** The JAD file cannot be found, it cannot be read or it contains invalid contents. */
	public static final int HTTP_CODE_MIDLET_INVALID_DESCRIPTOR = 906;
	/** The JAR file cannot be found or read. */
	public static final int HTTP_CODE_MIDLET_INVALID_JAR = 907;

	/** Specifies MIME type for a GIF image file. */
	public static final String MIME_IMAGE_GIF = "image/gif";
	/** Specifies MIME type for a JPEG image file. */
	public static final String MIME_IMAGE_JPEG = "image/jpeg";
	/** Specifies MIME type for an HTML file. */
	public static final String MIME_TEXT_HTML = "text/html";
	/** Specifies MIME type for a plain text file. */
	public static final String MIME_TEXT_PLAIN = "text/plain";
	/** Specifies MIME type for a Java source file.*/
	public static final String MIME_TEXT_JAVA = "text/java";
	/** Specifies MIME type for a WML file. */
	public static final String MIME_TEXT_WML = "text/vnd.wap.wml";
	/** Specifies MIME type for a RAP file. */
	public static final String MIME_RIM_RAP = "application/rim-rap";
	/** Specifies MIME type for an RBM file. */
	public static final String MIME_RIM_RBM = "application/rim-rbm";
	/** Specifies MIME type for a COD file. */
	public static final String MIME_RIM_COD = "application/vnd.rim.cod";
	/** Specifies MIME type for a chat file. */
	public static final String MIME_RIM_CHAT = "application/rim-chat";
	/** Specifies MIME type for a generic binary file. */
	public static final String MIME_OCTET_STREAM = "application/octet-stream";
	/** Specifies MIME type for POST data. */
	public static final String MIME_FORM_DATA = "application/x-www-form-urlencoded";

	/** The default length of MIME content retrieved. */
	public static final int PROTOCOL_DEFAULT_MAX_LENGTH_OF_CONTENT = 51200;
	/** The maximum length of MIME content retrieved for images. */
	public static final int PROTOCOL_IMAGE_MAX_LENGTH_OF_CONTENT = 768000;
	/** The maximum length of MIME content retrieved for text files. */
	public static final int PROTOCOL_TEXT_MAX_LENGTH_OF_CONTENT = 256000;
	/** The maximum length of MIME content retrieved for RBM files. */
	public static final int PROTOCOL_RIM_RBM_MAX_LENGTH_OF_CONTENT = 51200;
	/** The maximum length of MIME content retrieved for COD files. */
	public static final int PROTOCOL_RIM_COD_MAX_LENGTH_OF_CONTENT = 153600;
	/** The maximum length of MIME content retrieved for RAP files. */
	public static final int PROTOCOL_RIM_RAP_MAX_LENGTH_OF_CONTENT = 204800;

	/** HTTP header field separator. */
	public static final String HTTP_HEADER_FIELD_SEPARATOR = ":";
	/** HTTP header value separator. */
	public static final String HTTP_HEADER_VALUE_SEPARATOR = ",";
	/** HTTP header single space. */
	public static final String HTTP_HEADER_SINGLE_SPACE = " ";
	/** HTTP header single LF. */
	public static final String HTTP_HEADER_SINGLE_LF = "\n";
	/** HTTP header single CRLF. */
	public static final String HTTP_HEADER_SINGLE_CRLF = "\r\n";
	/** HTTP header double CRLF. */
	public static final String HTTP_HEADER_DOUBLE_CRLF = "\r\n\r\n";
	/** HTTP version 1.1. */
	public static final String HTTP_VERSION = "HTTP/1.1";
	/** HTTP version 1.0. */
	public static final String HTTP_VERSION_1_0 = "HTTP/1.0";
	/** HTTP version prefix. */
	public static final String HTTP_VERSION_1_x = "HTTP/1.";
	/** HTTP minimum file request. */
	public static final String HTTP_MINIMUM_FILE_REQUEST = "/";
	/** HTTP date format 1. */
	public static final String HTTP_DATE_FORMAT_RFC1123 = "EEE, d MMM yyyy hh:mm:ss zzz";
	/** HTTP date format 2. */
	public static final String HTTP_DATE_FORMAT_RFC850 = "EEE, d-MMM-yy hh:mm:ss zzz";
	/** HTTP date format 3. */
	public static final String HTTP_DATE_FORMAT_ANSI_ASCTIME = "EEE MMM d hh:mm:ss yyyy zzz";
	/** HTTP date output format. */
	public static final String HTTP_DATE_FORMAT_RFC1123_OUTPUT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
	/** HTTP date format GMT timezone. */
	public static final String HTTP_DATE_FORMAT_GMT_TIMEZONE = "GMT";
	/** HTTP date format GMT. */
	public static final String HTTP_DATE_FORMAT_GMT = "GMT";
	/** HTTP date format GMT earliest date. */
	public static final String HTTP_DATE_FORMAT_GMT_EARLIEST_DATE = "Thu, 01 Jan 1970 00:00:00 GMT";
	/** File protocol extension separator. */
	public static final String FILE_PROTOCOL_FILE_EXTENSION_SEPARATOR = ".";

	/** Specify the HTTP response input content type. */
	public static final String RESPONSE_INPUT_CONTENT_TYPE = "Content-Type";
	/** Specify the HTTP response output content type. */
	public static final String RESPONSE_OUTPUT_CONTENT_TYPE = "Output-Content-Type";


	/** Specifies HTTP Basic Authorization header value. */
	public static final String BASIC_AUTHORIZATION = "Basic";
	/** Specifies Rim device ID HTTP header. */
	public static final String RIM_HTTP_DEVICE_ID = "Rim-device-id";
	/** Specifies Rim device e-mail header. */
	public static final String RIM_HTTP_DEVICE_EMAIL = "Rim-device-email";
	/** Specifies Rim device type HTTP header. */
	public static final String RIM_HTTP_DEVICE_TYPE = "Rim-device-type";
	/** Specifies Rim device ID HTTP header. */
	public static final String X_RIM_DEVICEID = "x-rim-deviceid";
	/** Specifies Rim proxy content type HTTP header. */
	public static final String X_RIM_PROXY_CONTENT_TYPE = "x-rim-content-type";
	/** Specifies Rim proxy content length HTTP header. */
	public static final String X_RIM_PROXY_CONTENT_LENGTH = "x-rim-content-length";
	/** Specifies Rim request priority header. */
	public static final String X_RIM_REQUEST_PRIORITY = "x-rim-request-priority";
	/** Specifies Rim trustall header. */
	public static final String X_RIM_HEADER_TRUSTALL = "x-rim-trust-all";
	/** Specifies original content encoding type header. */
	public static final String X_RIM_ORIGINAL_ENCODING = "x-rim-original-encoding";
	/** Specifies proxy content encoding type header. */
	public static final String X_RIM_PROXY_ENCODING = "x-rim-proxy-encoding";
	/** Specifies Rim redirect header. */
	public static final String X_RIM_HEADER_REDIR = "x-rim-redirect-https";
	/** Specifies Rim transcode content header. */
	public static final String X_RIM_HEADER_TRANSCODECONTENT = "x-rim-transcode-content";
	/** Specifies Rim authenticate header. */
	public static final String X_RIM_HEADER_AUTHENTICATE = "x-rim-authenticate";
	/** Specifies Rim redirect header. */
	public static final String X_RIM_REDIRECT_HEADER = "x-rim-redirect-https";
	/** Specifies Rim gateway properties header. */
	public static final String X_RIM_GW_PROPERTIES = "x-rim-gw-properties";
	/** Specifies Rim XML compression exclusion fields header. */
	public static final String X_RIM_COMPRESSION_EXCLUDE_FIELD = "X-RIM-Exclude-Headers";
	/** Specifies XSL URL header. */
	public static final String X_RIM_XSL_URL = "x-rim-xsl-url";
	/** Specifies forced HTTP compression header. */
	public static final String X_RIM_FORCED_HTTP_COMPRESSION = "x-rim-forced-http-compression";

	/**
	 * Header names that carry the SSL certificate, protocol and cipher suite of a connection.
	 */
	public static final String X_RIM_SSL_CERTIFICATE = "x-rim-ssl-certificate";
	public static final String X_RIM_SSL_PROTOCOL = "x-rim-ssl-protocol";
	public static final String X_RIM_SSL_CIPHERSUITE = "x-rim-ssl-ciphersuite";
	
	/**
	 * Header name for the ignore-image setting, in the lower-case form used by the other x-rim
	 * headers.
	 */
	public static final String X_RIM_HEADER_IGNOREIMAGE = "x-rim-ignore-image";
	
	/**
	 * X-rim-via header.
	 */
	public static final String X_RIM_VIA = "x-rim-via";
	
	/**
	 * A custom Push HTTP header value. Specifies the MDS ID of the MDS sending
	 * a Push message.
	 */
	public final static String PUSH_MDS_HEADER = "X-RIM-PushMDS";
	/**
	 * A custom Push HTTP header value. Specifies the MDS ID of the MDS where
	 * the Push message should be delivered.
	 */
	public final static String PUSH_RECEIVING_MDS_HEADER = "X-RIM-PushReceivingMDS";
	/**
	 * A custom Push HTTP header value. Specifies the unique ID of the request.
	 */
	public final static String PUSH_ID_HEADER =  "X-RIM-Push-ID";
	/**
	 * A custom Push HTTP header value. Specifies the push ID of the HTTP
	 * client where the Push message should be delivered.
	 */
	public final static String PUSH_DESTINATION_HEADER = "X-RIM-Push-Destination";
	/**
	 * A custom Push HTTP header value. An optional header that specifies the
	 * URL to use to notify the PAP of the Push notification status.
	 */
	public final static String PUSH_NOTIFY_URL_HEADER = "X-RIM-Push-NotifyURL";
	/**
	 * A custom Push HTTP header value. Specifies the Push request status.
	 */
	public final static String PUSH_STATUS_HEADER = "X-RIM-Push-Status";
	/**
	 * A custom Push HTTP header value. Specifies the reliability mode for
	 * the Push message.
	 */
	public final static String PUSH_RELIABILITY_MODE_HEADER = "X-RIM-Push-Reliability-Mode";
	/**
	 * A custom Push HTTP header value. An optional value that specifies the
	 * PAP service address associated with the Push message.
	 */
	public final static String PUSH_PAP_ADDRESS_HEADER = "X-RIM-Push-PAP-Address";
	/**
	 * A custom Push HTTP header value. An optional value specifying the
	 * timestamp when the Push message expires.
	 */
	public final static String PUSH_DELIVER_BEFORE_HEADER = "X-RIM-Push-Deliver-Before";
	/**
	 * A custom Push HTTP header value. An optional value specifying the
	 * timestamp for when the Push message can first be delivered.
	 */
	public final static String PUSH_DELIVER_AFTER_HEADER = "X-RIM-Push-Deliver-After";
	/**
	 * A custom Push HTTP header value. An optional value specifying the maximum
	 * allowed size in Kilobytes for inline content transformation.
	 */
	public final static String PUSH_MAX_SIZE_KYBTES_HEADER = "X-RIM-Push-MaxSize";
	
}
