/*
 * Collects the string keys, byte codes and integer limits that the retrieval classes share.
 * Because the interface holds only fields, each member is implicitly public, static and final, and
 * classes reach them by implementing the interface or by qualified name. Every String and
 * primitive field here is a compile-time constant that javac copies into each class reading it, so
 * a changed value takes effect there only after that class is recompiled. signatureBytes is the
 * one exception: it is an array built when the interface is initialized, and getBytes() encodes
 * its text with the platform default charset.
 */
package net.rim.web.retrieval;

/**
 * Keys and constants shared by the web retrieval classes.
 */
public interface GatewayMessageKeys
{
    // ===============
    // Metadata Fields
    // ===============
    // BigInt - Filtered Bytes.
    public final static String filteredBytesName = "FilteredBytes";
    // BigInt - Source Bytes.
    public final static String sourceBytesName = "SourceBytes";
    // BigInt - Cached Bytes.
    public final static String cachedBytesName = "CachedBytes";
    /**
     * Each name in the metadata group has its own text, so all of them can sit in one key-value
     * collection without one entry overwriting another.
     */
    public final static String cacheableFlagName = "IsCacheable";
    public final static String answerToErrorFlagName = "IsAnswerToError";
    // "Cached On" date.
    public final static String cachedOnDateName = "CachedOnDate";
    public final static String retrievedFromCacheFlagName = "WasRetrievedFromCache";

    // --- URL key
    public final static String urlObjectKey = "URLObject";
    // URL key
    public final static String urlStringKey = "URLString";
    // --- RequestMaker to notify
    public final static String requestMakerNotifyKey = "RequestMakerNotify";
    // --- RequestMaker that made request
    public final static String requestMakerKey = "RequestMaker";
    // --- content descriptor
    public final static String pipelineDescriptorKey = "PipelineDescriptor";
    // --- Filter Manager Client that sends request
    public final static String filterManagerClientKey = "FilterManagerClient";
    // --- Application Class that requests URL
    public final static String applicationClassKey = "ApplicationClass";

    // --- indicates if the response is redundant
    public final static String responseRedundantFlagName = "ResponseRedundant";

    // ===========
    // Gateway ID
    // ===========
    public final static byte[] signatureBytes = "JCOD".getBytes();

    // ===================
    // Gateway Message Code
    // ===================
    public final static byte nullMessageCode = 0;
    /**
     * Holds the same value 0 as nullMessageCode, so a code read from a message cannot tell the two
     * apart, and a switch cannot list both as separate case labels because duplicate labels do not
     * compile.
     */
    public final static byte zeroMessageCode = 0;
    public final static byte oneMessageCode = 1;
    /**
     * As a byte, -1 is stored as 0xFF, but InputStream.read() returns an int from 0 to 255, so
     * that byte arrives as 255 and matches this code only after a cast to byte.
     */
    public final static byte negativeOneMessageCode = -1;

    // ============================
    // Gateway Status Message Code
    // ============================
    public final static byte zeroStatusCode = 0;
    /**
     * The status codes reuse the numbers 0 and 1 but are separate fields, so they can change
     * without touching the message codes.
     */
    public final static byte oneStatusCode = 1;

    // ================================
    // Gateway Filter Field Definitions
    // ================================
    public final static byte zeroFlagCode = 0;
    /**
     * The five flag codes run from 0 to 4 with no gaps.
     */
    public final static byte oneFlagCode = 1;
    public final static byte twoFlagCode = 2;
    public final static byte threeFlagCode = 3;
    public final static byte fourFlagCode = 4;

    // ================
    // Message codes
    // ================
    public final static byte twentyMessageCode = 20;
    /**
     * Codes 20 through 28 form a contiguous run of nine values, so the range test code >= 20 &&
     * code <= 28 covers exactly this group.
     */
    public final static byte twentyOneMessageCode = 21;
    public final static byte twentyTwoMessageCode = 22;
    public final static byte twentyThreeMessageCode = 23;
    public final static byte twentyFourMessageCode = 24;
    public final static byte twentyFiveMessageCode = 25;
    public final static byte twentySixMessageCode = 26;
    public final static byte twentySevenMessageCode = 27;
    public final static byte twentyEightMessageCode = 28;
    /**
     * Has the same value as negativeOneMessageCode, so the byte 0xFF stands for both.
     */
    public final static byte negativeOneTypeCode = -1;

    /**
     * Message, transport and filtering key texts start with Message, Transport and Filtering,
     * which keeps them distinct from each other and from the metadata names above.
     */
    public final static String messageNewApplication = "MessageNewApplication";
    public final static String messageBrowserVersion = "MessageBrowserVersion";
    public final static String messagePlatform = "MessagePlatform";
    public final static String messageLcdConfig = "MessageLCDConfig";
    public final static String messageBrowserCapabilities = "MessageBrowserCapabilities";
    public final static String messageRequestString = "MessageRequestString";
    public final static String messageCode = "MessageCode";
    public final static String messageCodeHash = "MessageCodeHash";
    public final static String messageExpirationDate = "MessageExpirationDate";
    public final static String messageSectionBitmap = "MessageSectionBitmap";
    public final static String messageSectionBitmapData = "MessageSectionBitmapData";
    public final static String messageRequestId = "MessageRequestID";
    public final static String messageUrlProperties = "MessageURLProperties";
    public final static String messageFetchProperties = "MessageFetchProperties";
    public final static String messageUnknownField = "MessageUknownField";

    public final static String transportDeviceId = "TransportDeviceID";
    public final static String transportTag = "TransportTag";
    public final static String transportRawRequest = "TransportRawRequest";
    public final static String transportVersion = "TransportVersion";
    public final static String transportContentId = "TransportContentID";

    // ================
    // Filtering Object
    // ================
    public final static String filteringName = "FilteringName";
    public final static String filteringClassName = "FilteringClassName";
    public final static String filteringPipelineInputType = "FilteringPipelineInputType";
    public final static String filteringPipelineOutputType = "FilteringPipelineOutputType";
    public final static String filteringPipelineFilters = "FilteringPipelineFilters";

    /**
     * These are compile-time int constants, so they can serve as case labels as well as array
     * indices.
     */
    public final static int zeroIndex = 0;
    public final static int oneIndex = 1;
    public final static int twoIndex = 2;
    public final static int threeIndex = 3;
    public final static int hundredLimit = 100;
    public final static int tenLimit = 10;
    public final static int twoHundredLimit = 200;
    public final static int fiveHundredLimit = 500;
    /**
     * Several names in this group hold 200, but each is a separate constant, so changing one
     * leaves the others at 200.
     */
    public final static int twoHundredTimeLimit = 200;
    public final static int threeHundredRetryLimit = 300;
    public final static int twoHundredThreshold = 200;
    public final static int twoHundredMaximum = 200;
    public final static int twoHundredCeiling = 200;
    // two minutes
    public final static int timeoutMillis = 120000;
    public final static byte negativeOneDefault = -1;
    public final static int negativeOneSentinel = -1;
    public final static int zeroDefault = 0;
    public final static int negativeOneUnset = -1;
    public final static int tenDefault = 10;
    public final static int maxAgeSeconds = 1825;
    /**
     * The text starts with a space, so appending it to a word leaves exactly one space before
     * MORE.
     */
    public final static String moreMarker = " MORE";
    // Name of the RAP to COD filter.
    public final static String rapToCodFilterName = "RAPToCODFilter";
    // Proxy codes.
    public final static String proxyCodeNineFifty = "950";
    /**
     * Proxy codes are Strings, not numbers, so compare them with equals; proxyCodeNineFiftyAlt
     * holds the same text as proxyCodeNineFifty, so a comparison against either one matches the
     * same input.
     */
    public final static String proxyCodeNineFiftySeven = "957";
    // Alternative proxy code.
    public final static String proxyCodeNineFiftyAlt = "950";
    // Proxy applet name.
    public final static String proxyAppletName = "ProxyApplet";
}
