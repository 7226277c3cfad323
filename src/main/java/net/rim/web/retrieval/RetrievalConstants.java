/*
 * Shared constants for the retrieval code: string keys for request, caching and filtering
 * attributes, byte codes for transport message fields with a string name for each, platform and
 * form-method codes, component initialization states, wait periods and a few limits. As interface
 * fields they are implicitly public, static and final, and a class implementing the interface can
 * use them unqualified. Nothing here has behaviour beyond the field initializers.
 */
package net.rim.web.retrieval;

public interface RetrievalConstants
{

	public static final String RIM_ATTRIBUTE_FILTERED_BYTES = "FilteredBytes";

	public static final String RIM_ATTRIBUTE_SOURCE_BYTES = "SourceBytes";

	public static final String RIM_ATTRIBUTE_CACHED_BYTES = "CachedBytes";

	public static final String RIM_ATTRIBUTE_IS_CACHEABLE = "IsCacheable";

	public static final String RIM_ATTRIBUTE_IS_ANSWER_TO_ERROR = "IsAnswerToError";

	public static final String RIM_ATTRIBUTE_CACHED_ON_DATE = "CachedOnDate";

	public static final String RIM_ATTRIBUTE_WAS_RETRIEVED_FROM_CACHE = "WasRetrievedFromCache";

	public static final String RIM_ATTRIBUTE_URL_OBJECT = "URLObject";

	public static final String RIM_ATTRIBUTE_URL_STRING = "URLString";

	public static final String RIM_ATTRIBUTE_REQUEST_MAKER_NOTIFY = "RequestMakerNotify";

	public static final String RIM_ATTRIBUTE_REQUEST_MAKER = "RequestMaker";

	public static final String RIM_ATTRIBUTE_PIPELINE_DESCRIPTOR = "PipelineDescriptor";

	public static final String RIM_ATTRIBUTE_FILTER_MANAGER_CLIENT = "FilterManagerClient";

	public static final String RIM_ATTRIBUTE_FILTER_APPLICATION_CLASS = "ApplicationClass";

	public static final String RIM_ATTRIBUTE_FILTER_RESPONSE_REDUNDANT = "ResponseRedundant";

	/**
	 * Built by getBytes with the platform default charset; any charset that encodes these four
	 * ASCII letters one byte each gives the same four bytes.
	 */
	public static final byte[] BROWSER_PROTOCOL_CONTENT_ID = "JCOD".getBytes();

	public static final byte BROWSER_PROTOCOL_VERSION = 0;

	/**
	 * Platform codes; each has a string form further down.
	 */
	public static final byte PLATFORM_LEAPFROG = 0;

	public static final byte PLATFORM_PROTON = 1;

	public static final byte PLATFORM_UNKNOWN = -1;

	public static final byte FORM_METHOD_GET = 0;

	public static final byte FORM_METHOD_POST = 1;

	/**
	 * Field codes run 0 to 4 and 20 to 28, with -1 for an unknown field; nothing here uses 5 to
	 * 19. Each code's string name below shares its constant name without the trailing _B.
	 */
	public static final byte RIM_ATTRIBUTE_TRANSPORT_NEW_APPLICATION_B = (byte)0;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_BROWSER_VERSION_B = (byte)1;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_PLATFORM_B = (byte)2;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_LCD_CONFIG_B = (byte)3;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_BROWSER_CAPABILITIES_B = (byte)4;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_REQUEST_STRING_B = (byte)20;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_CODE_B = (byte)21;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_CODE_HASH_B = (byte)22;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_EXPIRATION_DATE_B = (byte)23;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_SECTION_BITMAP_B = (byte)24;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_SECTION_BITMAP_DATA_B = (byte)25;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_REQUEST_ID_B = (byte)26;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_URL_PROPERTIES_B = (byte)27;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_FETCH_PROPERTIES_B = (byte)28;

	public static final byte RIM_ATTRIBUTE_TRANSPORT_UKNOWN_FIELD_B = (byte)-1;

	/**
	 * One string name per byte code above, in the same order.
	 */
	public static final String RIM_ATTRIBUTE_TRANSPORT_NEW_APPLICATION = "MessageNewApplication";

	public static final String RIM_ATTRIBUTE_TRANSPORT_BROWSER_VERSION = "MessageBrowserVersion";

	public static final String RIM_ATTRIBUTE_TRANSPORT_PLATFORM = "MessagePlatform";

	public static final String RIM_ATTRIBUTE_TRANSPORT_LCD_CONFIG = "MessageLCDConfig";

	public static final String RIM_ATTRIBUTE_TRANSPORT_BROWSER_CAPABILITIES = "MessageBrowserCapabilities";

	public static final String RIM_ATTRIBUTE_TRANSPORT_REQUEST_STRING = "MessageRequestString";

	public static final String RIM_ATTRIBUTE_TRANSPORT_CODE = "MessageCode";

	public static final String RIM_ATTRIBUTE_TRANSPORT_CODE_HASH = "MessageCodeHash";

	public static final String RIM_ATTRIBUTE_TRANSPORT_EXPIRATION_DATE = "MessageExpirationDate";

	public static final String RIM_ATTRIBUTE_TRANSPORT_SECTION_BITMAP = "MessageSectionBitmap";

	public static final String RIM_ATTRIBUTE_TRANSPORT_SECTION_BITMAP_DATA = "MessageSectionBitmapData";

	public static final String RIM_ATTRIBUTE_TRANSPORT_REQUEST_ID = "MessageRequestID";

	public static final String RIM_ATTRIBUTE_TRANSPORT_URL_PROPERTIES = "MessageURLProperties";

	public static final String RIM_ATTRIBUTE_TRANSPORT_FETCH_PROPERTIES = "MessageFetchProperties";

	public static final String RIM_ATTRIBUTE_TRANSPORT_UKNOWN_FIELD = "MessageUknownField";

	/**
	 * These transport keys have no byte code counterpart above.
	 */
	public static final String RIM_ATTRIBUTE_TRANSPORT_DEVICE_ID = "TransportDeviceID";

	public static final String RIM_ATTRIBUTE_TRANSPORT_TAG = "TransportTag";

	public static final String RIM_ATTRIBUTE_TRANSPORT_RAW_REQUEST = "TransportRawRequest";

	public static final String RIM_ATTRIBUTE_TRANSPORT_VERSION = "TransportVersion";

	public static final String RIM_ATTRIBUTE_TRANSPORT_CONTENT_ID = "TransportContentID";

	public static final String RIM_ATTRIBUTE_FILTERING_NAME = "FilteringName";

	public static final String RIM_ATTRIBUTE_FILTERING_CLASS_NAME = "FilteringClassName";

	public static final String RIM_ATTRIBUTE_FILTERING_PIPELINE_INPUT_TYPE = "FilteringPipelineInputType";

	public static final String RIM_ATTRIBUTE_FILTERING_PIPELINE_OUTPUT_TYPE = "FilteringPipelineOutputType";

	public static final String RIM_ATTRIBUTE_FILTERING_PIPELINE_FILTERS = "FilteringPipelineFilters";

	/**
	 * Initialization states; the fully initialized value 3 equals the bitwise OR of the two
	 * single-component values, 1 | 2.
	 */
	public static final int COMPONENTS_UNINITIALIZED = 0;

	public static final int COMPONENT_SWS_INITIALIZED = 1;

	public static final int COMPONENT_COORDINATOR_INITIALIZED = 2;

	public static final int COMPONENTS_INITIALIZED = 3;

	/**
	 * No unit is stated here; the other wait periods are two to five times this base, and the ping
	 * period is 1200 times it.
	 */
	public static final int BASE_WAIT_PERIOD = 100;

	public static final int BASE_NUMBER_OF_WORKER_THREADS = 10;

	public static final int PIPELINE_WAIT_PERIOD = 200;

	public static final int COORDINATOR_WAIT_PERIOD = 500;

	public static final int FILE_PROTOCOL_WAIT_PERIOD = 200;

	public static final int HTTP_PROTOCOL_WAIT_PERIOD = 300;

	public static final int APP_PROTOCOL_WAIT_PERIOD = 200;

	public static final int PROXY_PROTOCOL_WAIT_PERIOD = 200;

	public static final int SECURE_TRANSPORTER_WAIT_PERIOD = 200;

	public static final int SECURE_TRANSPORTER_PING_PERIOD = 120000;

	/**
	 * The cast wraps 255 to -1, so this holds the same value as PLATFORM_UNKNOWN and
	 * RIM_ATTRIBUTE_TRANSPORT_UKNOWN_FIELD_B, and a comparison against any one of them matches the
	 * others.
	 */
	public static final byte INVALID_BYTE = (byte)255;

	public static final int INVALID_COMPLETION_CODE = -1;

	public static final int URL_ANY_PORT = 0;

	/**
	 * Equals the -1 that java.net.URL.getPort returns when a URL names no port, and is kept apart
	 * from the 0 used for any port.
	 */
	public static final int URL_DEFAULT_PORT = -1;

	public static final int VECTOR_COPY_SIZE = 10;

	public static final int DEFAULT_SIZE_OF_MORE_CHUNK = 1825;

	/**
	 * Five characters with a leading space, so appending it leaves one space before MORE.
	 */
	public static final String MORE_CHUNK_SUFFIX = " MORE";

	public static final String BYTECODE_FILTER_NAME = "RAPToCODFilter";

	public static final String PLATFORM_LEAPFROG_STRING = "950";

	public static final String PLATFORM_PROTON_STRING = "957";

	/**
	 * Same string as PLATFORM_LEAPFROG_STRING, so the string alone cannot tell unknown from
	 * leapfrog.
	 */
	public static final String PLATFORM_UNKNOWN_STRING = "950";

	public static final String DEFAULT_APPLICATION_CLASS = "ProxyApplet";

}
