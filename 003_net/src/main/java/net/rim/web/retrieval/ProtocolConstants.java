/*
 * Collects the strings and numbers used to build and read HTTP messages: lowercase header names
 * grouped by header section, request method tokens, status codes, MIME type strings, per-type
 * content size limits, the separators and version strings that lay out a message, and date
 * patterns. Interface fields are implicitly public, static and final, so an implementing class
 * uses these names unqualified and any other class reads them through the interface name. The int
 * and String values are compile-time constants, so they are inlined into the classes that use
 * them, and a changed value only takes effect once those classes are recompiled.
 */
package net.rim.web.retrieval;

public interface ProtocolConstants{
	
	// context section of the header
	static final String HTTP_CACHE_CONTROL =	"cache-control";		// 14.9
	static final String HTTP_CONNECTION =		"connection";			// 14.10
	static final String HTTP_PRAGMA =			"pragma";				// 14.32
	static final String HTTP_TRAILER =			"trailer";				// 14.40
	static final String HTTP_TRANSFER_ENCODING =	"transfer-encoding";		// 14.41
	static final String HTTP_UPGRADE =			"upgrade";				// 14.42
	static final String HTTP_VIA =				"via";					// 14.45
	static final String HTTP_WARNING =			"warning";				// 14.46

	static final String HTTP_DATE =				"date";					// 14.18

	// request section of the header
	static final String HTTP_ACCEPT =					"accept";					// 14.1
	static final String HTTP_ACCEPT_CHARSET =			"accept-charset";			// 14.2
	static final String HTTP_ACCEPT_ENCODING =			"accept-encoding";			// 14.3
	static final String HTTP_ACCEPT_LANGUAGE =			"accept-language";			// 14.4
	static final String HTTP_AUTHORIZATION =			"authorization";			// 14.8
	static final String HTTP_EXPECT =					"expect";					// 14.20
	static final String HTTP_FROM =						"from";						// 14.22
	static final String HTTP_HOST =						"host";						// 14.23
	static final String HTTP_IF_MATCH =					"if-match";					// 14.24
	static final String HTTP_IF_MODIFIED_SINCE =		"if-modified-since";		// 14.25
	static final String HTTP_IF_NONE_MATCH =			"if-none-match";			// 14.26
	static final String HTTP_IF_RANGE =					"if-range";					// 14.27
	static final String HTTP_IF_UNMODIFIED_SINCE =		"if-unmodified-since";		// 14.28
	static final String HTTP_MAX_FORWARDS =				"max-forwards";				// 14.31
	static final String HTTP_PROXY_AUTHORIZATION =		"proxy-authorization";		// 14.34
	static final String HTTP_RANGE =					"range";					// 14.35
	static final String HTTP_REFERER =					"referer";					// 14.36
	static final String HTTP_TE =						"te";						// 14.39
	static final String HTTP_USER_AGENT =				"user-agent";				// 14.43

	// non-standard request section of the header
	static final String HTTP_CONTENT_TRANSCODER =			"content-transcoder";		// rim specific
	static final String HTTP_COOKIE =						"cookie";					// 10.2
	static final String HTTP_CONNECTION_CONTROL =			"connection-control";		// rim speciffic
	/**
	 * Unlike the other header names here, this value is mixed case, so an exact, case-sensitive
	 * comparison against lowercased header names does not equal it.
	 */
	static final String HTTP_KEEP_ALIVE =					"Keep-Alive";				// not part of 1.1

	// response section of the header
	static final String HTTP_ACCEPT_RANGES = 	"accept-ranges";		// 14.5
	static final String HTTP_AGE = 				"age";					// 14.6
	static final String HTTP_ETAG = 			"etag";					// 14.19
	static final String HTTP_LOCATION = 		"location";				// 14.30
	static final String HTTP_PROXY_AUTHENTICATE = "proxy-authenticate";	// 14.33
	static final String HTTP_RETRY_AFTER = 		"retry-after";			// 14.37
	static final String HTTP_SERVER = 			"server";				// 14.38
	static final String HTTP_VARY = 			"vary";					// 14.44
	static final String HTTP_WWW_AUTHENTICATE = "www-authenticate";		// 14.47

	// non-standard response section of the header
	static final String HTTP_SET_COOKIE =	"set-cookie";			// 10.1

	// entity section of the header
	static final String HTTP_ALLOW = 				"allow";				// 14.7
	static final String HTTP_CONTENT_ENCODING = 	"content-encoding";		// 14.11
	static final String HTTP_CONTENT_LANGUAGE = 	"content-language";		// 14.12
	static final String HTTP_CONTENT_LENGTH = 		"content-length";		// 14.13
	static final String HTTP_CONTENT_LOCATION = 	"content-location";		// 14.14
	static final String HTTP_CONTENT_MD5 = 		"content-md5";			// 14.15
	static final String HTTP_CONTENT_RANGE = 		"content-range";		// 14.16
	static final String HTTP_CONTENT_TYPE = 		"content-type";			// 14.17
	static final String HTTP_EXPIRES = 			"expires";				// 14.21
	static final String HTTP_LAST_MODIFIED = 		"last-modified";		// 14.29

	/**
	 * Same letters as RIM_HTTP_DEVICE_ID in RetrievalConstants but a different case, so
	 * String.equals between the two is false while equalsIgnoreCase is true.
	 */
	static final String RIM_HTTP_DEVICE_ID = 		"rim-device-id";		// rim specific
	static final String RIM_HTTP_DEVICE_TYPE = 	"rim-device-type";			// rim specific

	// message methods
	static final String HTTP_METHOD_OPTIONS =			"OPTIONS";			// 9.2
	static final String HTTP_METHOD_GET =				"GET";				// 9.3
	static final String HTTP_METHOD_HEAD =				"HEAD";				// 9.4
	static final String HTTP_METHOD_POST =				"POST";				// 9.5
	static final String HTTP_METHOD_PUT =				"PUT";				// 9.6
	static final String HTTP_METHOD_DELETE =			"DELETE";			// 9.7
	static final String HTTP_METHOD_TRACE =				"TRACE";			// 9.8
	static final String HTTP_METHOD_CONNECT =			"CONNECT";			// 9.9

	/**
	 * Codes are grouped by their hundreds digit, so integer division gives the class; for example,
	 * HTTP_CODE_NOT_MODIFIED / 100 is 304 / 100 = 3, the same class as the other 3xx codes below.
	 */
	static final int HTTP_CODE_CONTINUE = 							100;
	static final int HTTP_CODE_SWITCHING_PROTOCOLS = 				101;

	static final int HTTP_CODE_OK = 								200;
	static final int HTTP_CODE_CREATED = 							201;
	static final int HTTP_CODE_ACCEPTED = 							202;
	static final int HTTP_CODE_NON_AUTHORITATIVE_INFORMATION = 		203;
	static final int HTTP_CODE_NO_CONTENT = 						204;
	static final int HTTP_CODE_RESET_CONTENT = 						205;
	static final int HTTP_CODE_PARTIAL_CONTENT = 					206;

	static final int HTTP_CODE_MULTIPLE_CHOICES = 					300;
	static final int HTTP_CODE_MOVED_PERMANENTLY = 					301;
	static final int HTTP_CODE_FOUND = 								302;
	static final int HTTP_CODE_SEE_OTHER = 							303;
	static final int HTTP_CODE_NOT_MODIFIED = 						304;
    static final int HTTP_CODE_USE_PROXY = 							305;
    static final int HTTP_CODE_UNUSED = 							306;
	static final int HTTP_CODE_TEMPORARY_REDIRECT = 				307;

	static final int HTTP_CODE_BAD_REQUEST = 						400;
	static final int HTTP_CODE_UNAUTHORIZED = 						401;
	static final int HTTP_CODE_PAYMENT_REQUIRED = 					402;
	static final int HTTP_CODE_FORBIDDEN = 							403;
	static final int HTTP_CODE_NOT_FOUND = 							404;
	static final int HTTP_CODE_METHOD_NOT_ALLOWED =					405;
	static final int HTTP_CODE_NOT_ACCEPTABLE =						406;
	static final int HTTP_CODE_PROXY_AUTHENTICATION_REQUIRED = 		407;
	static final int HTTP_CODE_REQUEST_TIMEOUT =					408;
	static final int HTTP_CODE_CONFLICT =							409;
	static final int HTTP_CODE_GONE =								410;
	static final int HTTP_CODE_LENGTH_REQUIRED = 					411;
	static final int HTTP_CODE_PRECONDITION_FAILED = 				412;
	static final int HTTP_CODE_REQUEST_ENTITY_TOO_LARGE = 			413;
	static final int HTTP_CODE_REQUEST_URI_TOO_LONG = 				414;
	static final int HTTP_CODE_UNSUPPORTED_MEDIA_TYPE = 			415;
	static final int HTTP_CODE_REQUESTED_RANGE_NOT_SATISFIABLE =	416;
	static final int HTTP_CODE_EXPECTATION_FAILED = 				417;
		
	static final int HTTP_CODE_INTERNAL_SERVER_ERROR = 				500;
	static final int HTTP_CODE_NOT_IMPLEMENTED = 					501;
	static final int HTTP_CODE_BAD_GATEWAY = 						502;
	static final int HTTP_CODE_SERVICE_UNAVAILABLE = 				503;
	static final int HTTP_CODE_GATEWAY_TIMEOUT = 					504;
	static final int HTTP_CODE_HTTP_VERSION_NOT_SUPPORTED = 		505;
		
	//MIME types
	static final String MIME_IMAGE_GIF =		"image/gif";
	static final String MIME_IMAGE_JPEG =		"image/jpeg";
	static final String MIME_TEXT_HTML =		"text/html";
	static final String MIME_TEXT_PLAIN =		"text/plain";
	static final String MIME_TEXT_JAVA = 		"text/java";
	static final String MIME_TEXT_WML = 		"text/vnd.wap.wml";
	static final String MIME_RIM_RAP = 		"application/rim-rap";
	static final String MIME_RIM_RBM = 		"application/rim-rbm";
	static final String MIME_RIM_COD =			"application/vnd.rim.cod";
	static final String MIME_RIM_CHAT =		"application/rim-chat";
	static final String MIME_OCTET_STREAM =	"application/octet-stream";
	/**
	 * Media type of a form body encoded as name=value pairs joined by '&', as sent by a POST form.
	 */
	static final String MIME_FORM_DATA = "application/x-www-form-urlencoded";
/*
	.rbm =	application/rim-rbm
	.rap =	application/rim-rap
	.cod =	application/vnd.rim.cod
*/
	// maximum content lengths per MIME type
	
	static final int PROTOCOL_DEFAULT_MAX_LENGTH_OF_CONTENT = 50 * 1024;
	static final int PROTOCOL_IMAGE_MAX_LENGTH_OF_CONTENT = 750 * 1024;
	static final int PROTOCOL_TEXT_MAX_LENGTH_OF_CONTENT = 250 * 1024;
	static final int PROTOCOL_RIM_RBM_MAX_LENGTH_OF_CONTENT = 50 * 1024;
	static final int PROTOCOL_RIM_COD_MAX_LENGTH_OF_CONTENT = 150 * 1024;
	static final int PROTOCOL_RIM_RAP_MAX_LENGTH_OF_CONTENT = 200 * 1024;
	//RIM protocol Constants
	
	static final String HTTP_HEADER_FIELD_SEPARATOR = ":";
	static final String HTTP_HEADER_VALUE_SEPARATOR = ",";
	static final String HTTP_HEADER_SINGLE_SPACE = " ";
	/**
	 * Bare line feed, for reading lines that end without a carriage return.
	 */
	static final String HTTP_HEADER_SINGLE_LF =		"\n";
	static final String HTTP_HEADER_SINGLE_CRLF =	"\r\n";
	/**
	 * Two CRLFs in a row mark the end of the header block; the body starts right after them.
	 */
	static final String HTTP_HEADER_DOUBLE_CRLF =	"\r\n\r\n";

	static final String HTTP_VERSION =					"HTTP/1.1";
	static final String HTTP_VERSION_1_0 =				"HTTP/1.0";
	/**
	 * Prefix shared by both versions above, so startsWith(HTTP_VERSION_1_x) is true for both
	 * "HTTP/1.0" and "HTTP/1.1".
	 */
	static final String HTTP_VERSION_1_x =				"HTTP/1.";

	/**
	 * Shortest valid request path, for when a URL has no path.
	 */
	static final String HTTP_MINIMUM_FILE_REQUEST =		"/";

	/**
	 * Parse patterns written in java.text.SimpleDateFormat letters, one for each of the three HTTP
	 * date layouts; in those letters hh is the 1–12 hour field and zzz reads a zone name such as
	 * GMT.
	 */
	static final String HTTP_DATE_FORMAT_RFC1123 = "EEE, d MMM yyyy hh:mm:ss zzz";
	static final String HTTP_DATE_FORMAT_RFC850 = "EEE, d-MMM-yy hh:mm:ss zzz";
	static final String HTTP_DATE_FORMAT_ANSI_ASCTIME = "EEE MMM d hh:mm:ss yyyy zzz";
	/**
	 * Output pattern with a two-digit day, HH as the 0–23 hour and a quoted literal 'GMT' that is
	 * printed as is without converting the time, so the formatter's time zone must be GMT for the
	 * text to be correct.
	 */
	static final String HTTP_DATE_FORMAT_RFC1123_OUTPUT = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";
	static final String HTTP_DATE_FORMAT_GMT_TIMEZONE = "GMT";
	/**
	 * Same value as HTTP_DATE_FORMAT_GMT_TIMEZONE.
	 */
	static final String HTTP_DATE_FORMAT_GMT = "GMT";
	/**
	 * The epoch written in the output pattern: day 01, hour 00 and the literal GMT give exactly
	 * this string.
	 */
	static final String HTTP_DATE_FORMAT_GMT_EARLIEST_DATE = "Thu, 01 Jan 1970 00:00:00 GMT";

	static final String FILE_PROTOCOL_FILE_EXTENSION_SEPARATOR =	".";

	/**
	 * Same value as HTTP_CONTENT_TYPE, so a map keyed by either constant reaches the same entry.
	 */
	static final String RESPONSE_INPUT_CONTENT_TYPE = "content-type";
	static final String RESPONSE_OUTPUT_CONTENT_TYPE = "output-content-type";
	/**
	 * Scheme token that starts an authorization header value; a single space and the encoded
	 * credentials follow it.
	 */
	static final String BASIC_AUTHORIZATION = "Basic";
}
