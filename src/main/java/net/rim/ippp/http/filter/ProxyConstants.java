/*
 * Shared constants for the proxy's filter pipeline: string keys naming values passed between
 * components, single-byte tags for fields of a device protocol message, limits, state codes and
 * filter names. As interface fields they are implicitly public static final, so implementing
 * classes can use them unqualified.
 */
package net.rim.ippp.http.filter;

public interface ProxyConstants
{
   /**
    * Each of these keys has a distinct string value, so entries stored under different keys cannot
    * collide.
    */
   public static final String filteredBytesKey = "FilteredBytes";
   public static final String sourceBytesKey = "SourceBytes";
   public static final String cachedBytesKey = "CachedBytes";
   public static final String isCacheableKey = "IsCacheable";
   public static final String isAnswerToErrorKey = "IsAnswerToError";
   public static final String cachedOnDateKey = "CachedOnDate";
   public static final String wasRetrievedFromCacheKey = "WasRetrievedFromCache";
   public static final String urlObjectKey = "URLObject";
   public static final String urlStringKey = "URLString";
   public static final String requestMakerNotifyKey = "RequestMakerNotify";
   public static final String requestMakerKey = "RequestMaker";
   public static final String pipelineDescriptorKey = "PipelineDescriptor";
   public static final String filterManagerClientKey = "FilterManagerClient";
   public static final String applicationClassKey = "ApplicationClass";
   public static final String responseRedundantKey = "ResponseRedundant";


	// Protocol Fields
   public static final byte[] codMagic = {(byte) 'J', (byte) 'C', (byte) 'O', (byte) 'D'};
   /**
    * Tag values repeat across levels: requestTag, deviceIdTag, contentTag and newApplicationTag
    * are all 0x00, and accessTag, propertiesTag and browserVersionTag are all 0x01, so a tag only
    * has meaning together with its position in the message.
    */
   public static final byte requestTag = 0x00;
   public static final byte deviceIdTag = 0x00;
   public static final byte accessTag = 0x01;
   /**
    * As a signed byte, 0xFF is -1; encodingTag, unknownFieldTag and invalidByte share that value,
    * so compare against the byte constants, not the int 255.
    */
   public static final byte encodingTag = (byte) 0xFF;
   public static final byte contentTag = 0x00;
   public static final byte propertiesTag = 0x01;
   public static final byte newApplicationTag = 0x00;
   public static final byte browserVersionTag = 0x01;
   public static final byte platformTag = 0x02;
   public static final byte lcdConfigTag = 0x03;
   public static final byte browserCapabilitiesTag = 0x04;
   /**
    * The field tags from 0x14 to 0x1C are consecutive, 20 through 28.
    */
   public static final byte requestStringTag = 0x14;
   public static final byte codeTag = 0x15;
   public static final byte codeHashTag = 0x16;
   public static final byte expirationDateTag = 0x17;
   public static final byte sectionBitmapTag = 0x18;
   public static final byte sectionBitmapDataTag = 0x19;
   public static final byte requestIdTag = 0x1A;
   public static final byte urlPropertiesTag = 0x1B;
   public static final byte fetchPropertiesTag = 0x1C;
   public static final byte unknownFieldTag = (byte) 0xFF;

   /**
    * These keys match the field tags from newApplicationTag to unknownFieldTag one for one, in the
    * same order.
    */
   public static final String messageNewApplicationKey = "MessageNewApplication";
   public static final String messageBrowserVersionKey = "MessageBrowserVersion";
   public static final String messagePlatformKey = "MessagePlatform";
   public static final String messageLcdConfigKey = "MessageLCDConfig";
   public static final String messageBrowserCapabilitiesKey = "MessageBrowserCapabilities";
   public static final String messageRequestStringKey = "MessageRequestString";
   public static final String messageCodeKey = "MessageCode";
   public static final String messageCodeHashKey = "MessageCodeHash";
   public static final String messageExpirationDateKey = "MessageExpirationDate";
   public static final String messageSectionBitmapKey = "MessageSectionBitmap";
   public static final String messageSectionBitmapDataKey = "MessageSectionBitmapData";
   public static final String messageRequestIdKey = "MessageRequestID";
   public static final String messageUrlPropertiesKey = "MessageURLProperties";
   public static final String messageFetchPropertiesKey = "MessageFetchProperties";
   public static final String messageUnknownFieldKey = "MessageUknownField";

   // Transport Constants
   public static final String transportDeviceIdKey = "TransportDeviceID";
   /**
    * Keys naming values carried at the transport layer, kept apart from the message field keys.
    */
   public static final String transportTagKey = "TransportTag";
   public static final String transportRawRequestKey = "TransportRawRequest";
   public static final String transportVersionKey = "TransportVersion";
   public static final String transportContentIdKey = "TransportContentID";



   public static final String filteringNameKey = "FilteringName";
   public static final String filteringClassNameKey = "FilteringClassName";
   public static final String filteringPipelineInputTypeKey = "FilteringPipelineInputType";
   public static final String filteringPipelineOutputTypeKey = "FilteringPipelineOutputType";
   public static final String filteringPipelineFiltersKey = "FilteringPipelineFilters";

   /**
    * State codes run in order from 0 to 3.
    */
   public static final int stateNone = 0;
   public static final int stateStarted = 0x01;
   public static final int stateRunning = 0x02;
   public static final int stateFinished = 0x03;
   public static final int maxItems = 100;
   public static final int maxAttempts = 0x0A;
   public static final int maxEntries = 200;
   public static final int maxCacheEntries = 500;
   public static final int maxPending = 200;
   public static final int maxSessions = 300;
   public static final int maxConnections = 200;
   public static final int maxRequests = 200;
   public static final int maxResponses = 200;
   /**
    * 120 * 1000 ms is two minutes.
    */
   public static final int timeoutMillis = 120 * 1000;
   public static final byte invalidByte = (byte) 0xFF;
   /**
    * As an int, 0xFFFFFFFF is -1, the same value as notSet.
    */
   public static final int invalidValue = 0xFFFFFFFF;
   public static final int zeroValue = 0x00;
   public static final int notSet = -1;
   public static final int defaultCount = 10;
   /**
    * 5 * 365 gives 1825 days, with no leap days.
    */
   public static final int expiryDays = 5 * 365;
   /**
    * The leading space is part of the marker.
    */
   public static final String moreMarker = " MORE";


   // Proxy Constants
   public static final String rapToCodFilterName = "RAPToCODFilter";
   /**
    * primaryFilterCode and fallbackFilterCode hold the same string, "950".
    */
   public static final String primaryFilterCode = "950";
   public static final String secondaryFilterCode = "957";
   public static final String fallbackFilterCode = "950";
   public static final String proxyAppletName = "ProxyApplet";
}
