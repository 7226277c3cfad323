/*
 * Defines shared names and codes for a retrieval layer: string keys for attributes, byte tags
 * paired with string names for the fields of a transport message, platform and form-method bytes,
 * ordered initialization stages, wait periods and a worker thread count, port sentinels, capacity
 * values and header prefixes. Each byte tag ending in _B has a String constant with the same name
 * minus that suffix. HTTP_ACCEPT, HTTP_HOST, RIM_HTTP_DEVICE_ID and RIM_HTTP_DEVICE_TYPE are also
 * declared in ProtocolConstants with different values, so a class implementing both interfaces
 * gets a compile error where it uses one of them unqualified.
 */
package net.rim.web.retrieval;

public interface RetrievalConstants {
	
	// Attribute names used in the build-in Protocol implementations
	public static final String RIM_ATTRIBUTE_FILTERED_BYTES =			"FilteredBytes";
	public static final String RIM_ATTRIBUTE_SOURCE_BYTES =				"SourceBytes";
	public static final String RIM_ATTRIBUTE_CACHED_BYTES =				"CachedBytes";
	public static final String RIM_ATTRIBUTE_IS_CACHEABLE =				"IsCacheable";
	public static final String RIM_ATTRIBUTE_IS_ANSWER_TO_ERROR =	 	"IsAnswerToError";
	public static final String RIM_ATTRIBUTE_CACHED_ON_DATE =			"CachedOnDate";
	public static final String RIM_ATTRIBUTE_WAS_RETRIEVED_FROM_CACHE =	"WasRetrievedFromCache";
	public static final String RIM_ATTRIBUTE_URL_OBJECT = 				"URLObject";
	public static final String RIM_ATTRIBUTE_URL_STRING = 				"URLString";
	public static final String RIM_ATTRIBUTE_REQUEST_MAKER_NOTIFY =		"RequestMakerNotify";
	public static final String RIM_ATTRIBUTE_REQUEST_MAKER =			"RequestMaker";
	public static final String RIM_ATTRIBUTE_PIPELINE_DESCRIPTOR =		"PipelineDescriptor";
	public static final String RIM_ATTRIBUTE_FILTER_MANAGER_CLIENT =  	"FilterManagerClient";
	public static final String RIM_ATTRIBUTE_FILTER_APPLICATION_CLASS =	"ApplicationClass";
	public static final String RIM_ATTRIBUTE_FILTER_RESPONSE_REDUNDANT =	"ResponseRedundant";

	/**
	 * getBytes() without a charset uses the platform default, which yields four bytes for these
	 * ASCII letters on any ASCII-compatible charset; the array object itself is shared by every
	 * class that reads this field.
	 */
	public static final byte[] BROWSER_PROTOCOL_CONTENT_ID = "JCOD".getBytes();
	// This value needs to be incremented whenever the message byte code structure changes
	public static final byte BROWSER_PROTOCOL_VERSION = 0x00;

	/**
	 * As a Java byte, (byte)0xFF holds -1, so PLATFORM_UNKNOWN compares equal to INVALID_BYTE and
	 * to RIM_ATTRIBUTE_TRANSPORT_UKNOWN_FIELD_B.
	 */
	public static final byte PLATFORM_LEAPFROG = 0x00;
	public static final byte PLATFORM_PROTON =	0x01;
	public static final byte PLATFORM_UNKNOWN =	(byte)0xFF;

	public static final byte FORM_METHOD_GET = 0x00;
	public static final byte FORM_METHOD_POST = 0x01;

	/**
	 * Tags fall in two ranges, 0x00 to 0x04 and 0x14 to 0x1C (decimal 20 to 28), with no tags
	 * defined between them.
	 */
	public static final byte RIM_ATTRIBUTE_TRANSPORT_NEW_APPLICATION_B =			0x00;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_BROWSER_VERSION_B =			0x01;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_PLATFORM_B =					0x02;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_LCD_CONFIG_B =					0x03;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_BROWSER_CAPABILITIES_B =		0x04;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_REQUEST_STRING_B =			0x14;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_CODE_B =						0x15;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_CODE_HASH_B =				0x16;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_EXPIRATION_DATE_B =			0x17;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_SECTION_BITMAP_B =			0x18;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_SECTION_BITMAP_DATA_B =		0x19;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_REQUEST_ID_B =				0x1A;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_URL_PROPERTIES_B =			0x1B;
	public static final byte RIM_ATTRIBUTE_TRANSPORT_FETCH_PROPERTIES_B =			0x1C;

	/**
	 * Same byte value (-1) as INVALID_BYTE and PLATFORM_UNKNOWN.
	 */
	public static final byte RIM_ATTRIBUTE_TRANSPORT_UKNOWN_FIELD_B = (byte)0xFF;

	/**
	 * String names for the byte tags above, one per tag with the matching suffix.
	 */
	public static final String RIM_ATTRIBUTE_TRANSPORT_NEW_APPLICATION =		"MessageNewApplication";
	public static final String RIM_ATTRIBUTE_TRANSPORT_BROWSER_VERSION =		"MessageBrowserVersion";
	public static final String RIM_ATTRIBUTE_TRANSPORT_PLATFORM =				"MessagePlatform";
	public static final String RIM_ATTRIBUTE_TRANSPORT_LCD_CONFIG =			"MessageLCDConfig";
	public static final String RIM_ATTRIBUTE_TRANSPORT_BROWSER_CAPABILITIES =	"MessageBrowserCapabilities";

	public static final String RIM_ATTRIBUTE_TRANSPORT_REQUEST_STRING =			"MessageRequestString";
	public static final String RIM_ATTRIBUTE_TRANSPORT_CODE =					"MessageCode";
	public static final String RIM_ATTRIBUTE_TRANSPORT_CODE_HASH =				"MessageCodeHash";
	public static final String RIM_ATTRIBUTE_TRANSPORT_EXPIRATION_DATE =			"MessageExpirationDate";
	public static final String RIM_ATTRIBUTE_TRANSPORT_SECTION_BITMAP =			"MessageSectionBitmap";
	public static final String RIM_ATTRIBUTE_TRANSPORT_SECTION_BITMAP_DATA =	"MessageSectionBitmapData";
	public static final String RIM_ATTRIBUTE_TRANSPORT_REQUEST_ID =				"MessageRequestID";
	public static final String RIM_ATTRIBUTE_TRANSPORT_URL_PROPERTIES =			"MessageURLProperties";
	public static final String RIM_ATTRIBUTE_TRANSPORT_FETCH_PROPERTIES =		"MessageFetchProperties";

	public static final String RIM_ATTRIBUTE_TRANSPORT_UKNOWN_FIELD =			"MessageUknownField";

	/**
	 * These transport and filtering keys have no byte tag counterpart.
	 */
	public static final String RIM_ATTRIBUTE_TRANSPORT_DEVICE_ID =				"TransportDeviceID";
	public static final String RIM_ATTRIBUTE_TRANSPORT_TAG =						"TransportTag";
	public static final String RIM_ATTRIBUTE_TRANSPORT_RAW_REQUEST =				"TransportRawRequest";
	public static final String RIM_ATTRIBUTE_TRANSPORT_VERSION =					"TransportVersion";
	public static final String RIM_ATTRIBUTE_TRANSPORT_CONTENT_ID =				"TransportContentID";

	public static final String RIM_ATTRIBUTE_FILTERING_NAME =						"FilteringName";
	public static final String RIM_ATTRIBUTE_FILTERING_CLASS_NAME =				"FilteringClassName";
	public static final String RIM_ATTRIBUTE_FILTERING_PIPELINE_INPUT_TYPE =		"FilteringPipelineInputType";
	public static final String RIM_ATTRIBUTE_FILTERING_PIPELINE_OUTPUT_TYPE =		"FilteringPipelineOutputType";
	public static final String RIM_ATTRIBUTE_FILTERING_PIPELINE_FILTERS =			"FilteringPipelineFilters";


	// components initialization constants
	static final int COMPONENTS_UNINITIALIZED = 0;
	/**
	 * Stage values rise from 0 to 3 in the order listed, so stages can be compared numerically.
	 */
	static final int COMPONENT_SWS_INITIALIZED = 1;
	static final int COMPONENT_COORDINATOR_INITIALIZED = 2;
	static final int COMPONENTS_INITIALIZED = 3;


	// Waiting while sleeping intervals for the main threads
	public static final int BASE_WAIT_PERIOD = 			100;
	/**
	 * A count of threads, not a period, though it sits with the wait values; the values do not
	 * carry a time unit.
	 */
	public static final int BASE_NUMBER_OF_WORKER_THREADS = 	10;
	public static final int PIPELINE_WAIT_PERIOD = 		200;
	public static final int COORDINATOR_WAIT_PERIOD = 	500;
	public static final int FILE_PROTOCOL_WAIT_PERIOD = 	200;
	public static final int HTTP_PROTOCOL_WAIT_PERIOD =	300;
	public static final int APP_PROTOCOL_WAIT_PERIOD =	200;
	public static final int PROXY_PROTOCOL_WAIT_PERIOD =	200;

	public static final int SECURE_TRANSPORTER_WAIT_PERIOD =	200;
	/**
	 * 2 * 60 * 1000 evaluates to 120000, two minutes if read as milliseconds.
	 */
	public static final int SECURE_TRANSPORTER_PING_PERIOD =	2 * 60 * 1000;


	/**
	 * (byte)0xFF holds -1, which is also the value of INVALID_COMPLETION_CODE.
	 */
	static final byte INVALID_BYTE = (byte)0xFF;
	static final int INVALID_COMPLETION_CODE = -1;

	/**
	 * Both sentinels lie outside the TCP port range 1 to 65535, so neither can be mistaken for a
	 * real port.
	 */
	public static final int URL_ANY_PORT = 0;
	public static final int URL_DEFAULT_PORT = -1;


	//
	// Internal limit and capacity values
	//

	// How much to grow a vector that is full, OR its default capacity
	public static final int VECTOR_COPY_SIZE = 10;

	// The internal size of a 'More' chunk in bytes
	public static final int DEFAULT_SIZE_OF_MORE_CHUNK = 1825;

	/**
	 * The leading space separates the suffix from the text it is appended to.
	 */
	public static final String MORE_CHUNK_SUFFIX = " MORE";
	public static final String BYTECODE_FILTER_NAME =		"RAPToCODFilter";
	/**
	 * PLATFORM_UNKNOWN_STRING has the same value as PLATFORM_LEAPFROG_STRING, so the string alone
	 * cannot tell those two platforms apart.
	 */
	public static final String PLATFORM_LEAPFROG_STRING =	"950";
	public static final String PLATFORM_PROTON_STRING =	"957";
	public static final String PLATFORM_UNKNOWN_STRING =	"950";
	public static final String DEFAULT_APPLICATION_CLASS = "ProxyApplet";

	// HTTP Protocol Headers formatting
	public static final String HTTP_ACCEPT =				"Accept: ";
	/**
	 * These prefixes already include the colon and space, so the value is appended directly, e.g.
	 * HTTP_HOST plus a host name gives a complete Host line body.
	 */
	public static final String HTTP_HOST =				"Host: ";
	/**
	 * Capitalized form of ProtocolConstants.RIM_HTTP_DEVICE_ID; String.equals between them is
	 * false.
	 */
	public static final String RIM_HTTP_DEVICE_ID =			"Rim-device-id";
	public static final String RIM_HTTP_DEVICE_EMAIL = 	"Rim-device-email";
	public static final String RIM_HTTP_DEVICE_TYPE =		"Rim-device-type";
	public static final String RIM_PROTOCOL = 			"Rim-protocol";
	public static final String RIM_CONNECTION_ID =			"Rim-connection-id";
	/**
	 * Request path as it stands, with its leading slash.
	 */
	public static final String RIM_PROXY_URL =			"/proxy";
	/**
	 * Appending a decimal length gives the full line body, for example 51200 gives
	 * "Content-Length: 51200".
	 */
	public static final String TOMCAT_HTTP_CONTENT_LENGTH = "Content-Length: ";
}
