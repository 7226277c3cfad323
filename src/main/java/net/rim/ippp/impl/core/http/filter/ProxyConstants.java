/*
 * Constants shared by code that implements this interface, so they can be used unqualified. String
 * keys name entries for pipeline, message, transport and filtering data. The byte and int values
 * act as type codes, flags and limits. Several constants have equal values, so a value alone
 * cannot tell which of them was meant.
 */
package net.rim.ippp.impl.core.http.filter;

public interface ProxyConstants {

  /**
   * Code comparing by these keys sees only the string value. Changing a value changes which entry
   * is matched, while renaming the constant does not.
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

  /**
   * Encoded with the platform default charset. In any ASCII-compatible charset this gives the four
   * bytes of those letters.
   */
  public static final byte[] jcodMagic = "JCOD".getBytes();

  /**
   * typeNone, typeZeroAlt, typeZeroB and typeZeroC are all 0, typeFirst, typeOneB and typeOneC are
   * all 1, and typeMinusOne equals typeMinusOneB. A switch cannot use two of the same value as
   * case labels, since Java rejects duplicate labels.
   */
  public static final byte typeNone = 0X0000;
  public static final byte typeZeroAlt = 0X0000;
  public static final byte typeFirst = 0X0001;
  public static final byte typeMinusOne = -1;
  public static final byte typeZeroB = 0X0000;
  public static final byte typeOneB = 0X0001;
  public static final byte typeZeroC = 0X0000;
  public static final byte typeOneC = 0X0001;
  public static final byte typeTwo = 0X0002;
  public static final byte typeThree = 0X0003;
  public static final byte typeFour = 0X0004;
  /**
   * typeTwenty to typeTwentyEight run consecutively from 0x14 (20) to 0x1C (28).
   */
  public static final byte typeTwenty = 0X0014;
  public static final byte typeTwentyOne = 0X0015;
  public static final byte typeTwentyTwo = 0X0016;
  public static final byte typeTwentyThree = 0X0017;
  public static final byte typeTwentyFour = 0X0018;
  public static final byte typeTwentyFive = 0X0019;
  public static final byte typeTwentySix = 0X001A;
  public static final byte typeTwentySeven = 0X001B;
  public static final byte typeTwentyEight = 0X001C;
  public static final byte typeMinusOneB = -1;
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
  /**
   * The stored string is spelled MessageUknownField. Matching uses that spelling, not the
   * constant's name.
   */
  public static final String messageUnknownFieldKey = "MessageUknownField";
  public static final String transportDeviceIdKey = "TransportDeviceID";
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
   * flagThree equals flagOne | flagTwo, since 1 | 2 = 3.
   */
  public static final int flagNone = 0X0000;
  public static final int flagOne = 0X0001;
  public static final int flagTwo = 0X0002;
  public static final int flagThree = 0X0003;
  public static final int maxSize100 = 100;
  public static final int limitTen = 10;
  public static final int limit200 = 200;
  public static final int limit500 = 500;
  /**
   * limit200, limitB200, limitC200, limitD200 and limitE200 all hold 200 and can be changed
   * independently.
   */
  public static final int limitB200 = 200;
  public static final int limit300 = 300;
  public static final int limitC200 = 200;
  public static final int limitD200 = 200;
  public static final int limitE200 = 200;
  /**
   * 120000 ms is 120 seconds.
   */
  public static final int fetchTimeoutMillis = 120000;
  public static final byte sentinelByte = -1;
  public static final int sentinelInt = -1;
  public static final int zeroValue = 0;
  public static final int minusOneValue = -1;
  public static final int tenValue = 10;
  /**
   * 1825 days is 5 × 365.
   */
  public static final int maxAgeDays = 1825;
  /**
   * The leading space is part of the value.
   */
  public static final String moreMarker = " MORE";
  public static final String rapToCodFilterName = "RAPToCODFilter";
  /**
   * codeNineFiftyA and codeNineFiftyB hold the same string "950".
   */
  public static final String codeNineFiftyA = "950";
  public static final String codeNineFiftySeven = "957";
  public static final String codeNineFiftyB = "950";
  public static final String proxyAppletName = "ProxyApplet";
}
