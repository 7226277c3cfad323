/*
 * Turns HTML parse callbacks into a binary markup stream written through a MarkupBinaryWriter, and
 * gathers the images the page references so their data can be spliced in after parsing. The
 * constructor reads the request headers to set the CSS, script, background-image, ignore-list and
 * caching options. startDocument must run first: it builds the signing Mac and queues the mango
 * images, and later callbacks queue more through queueImage, which keeps imageUrls, imageOffsets
 * and imageLengths aligned by index. endDocument lets the subclass finish, drains the image
 * fetcher within time and size budgets, then ends the stream; getResult hands back the bytes and
 * resets state.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

import javax.crypto.Mac;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.apps.internal.browser.mango.common.DebugLog;
import net.rim.protocol.http.content.transcoder.html.AttributeValueDecoder;
import net.rim.protocol.http.content.transcoder.html.ImageFetcher;
import net.rim.protocol.http.content.transcoder.html.IntUtil;
import net.rim.protocol.http.content.transcoder.html.MarkupContentHandler;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.protocol.iplayer.UrlFilter;
import net.rim.protocol.iplayer.connection.handler.device.bsm.CachedResource;
import net.rim.protocol.iplayer.connection.handler.device.bsm.DeviceRecord;
import net.rim.protocol.iplayer.connection.handler.device.http.util.StackTraceLogger;
import net.rim.protocol.iplayer.connection.handler.logging.Logger;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

/**
 * The abstract superclass for all HTML transcoding handlers.
 */
public abstract class AbstractHtmlContentHandler
implements MarkupContentHandler {

    /**
     * Kept back from the send budget in endDocument, so with the default of 128 KB the usable
     * budget is 131072 - 2048 = 129024 bytes.
     */
    private static final int DEFAULT_BUFFER_SIZE = 2 * 1024;

    static {
        // Runs once per class load; the same property, defaulting to true, also gates runMango, so
        // DebugLog output is routed into a LogOutputStream only when the mango step can run.
        if (RimPublicProperties.getInstance().getBooleanProperty("application.handler.html.cssimages.enabled", true)) {
            LogOutputStream ostream = new LogOutputStream();
            PrintStream ps = new PrintStream(ostream);
            DebugLog.setLogSink(ps);
        }
    }


    // Current local time as an Excel serial date: days since 1970-01-01 plus 25569.

    private static double excelTime() {
        long l = System.currentTimeMillis();
        TimeZone tzone = TimeZone.getDefault();
        // getOffset is taken for this instant, so daylight saving is included and the result
        // follows local wall-clock time.
        int offset = tzone.getOffset(l); // milliseconds
        l += offset;
        // Worked example: a local time of 86,400,000 ms past the epoch gives 1.0 day, and adding
        // 25569 yields 25570.0.
        double d = (double)(l) / 1000.0 / 60.0 / 60.0 / 24.0;
        d += 25569; // 1970.1.1
        return d;
    }
    
    
    /**
     * The binary language writer to output to.
     */
    protected final MarkupBinaryWriter outputBuffer;

    /**
     * The current parse state.
     */
    protected final PairStack parseState = new PairStack();

    /**
     * Tag/attribute parse buffer.
     */
    protected TagBuffer tokenizer = new TagBuffer(this);

    /**
     * Text reader.
     */
    protected final AttributeValueDecoder textReader;

    /**
     * Image fetcher.
     */
    protected final ImageFetcher imageFetcher;

    /**
     * HTTP fetcher.
     */
    protected final HttpFetcher httpFetcher;

    /**
     * The document base URL.
     */
    protected URL baseUrl;

    /**
     * imageUrls, imageOffsets and imageLengths are parallel: entry i of each describes the i-th
     * queued image, and an offset of -1 marks an image already handled in endDocument.
     */
    private final Vector imageUrls;
    private int[] imageOffsets;
    private int[] imageLengths;
    /**
     * Position in the output where writeHeaderOffsets stores two ints; headerWritten makes that
     * happen at most once.
     */
    private int headerOffset;
    private boolean headerWritten;    // true if streamed header has been written

    /**
     * Set from a Cache-Control value containing "no-cache"; when true, queueImage skips the
     * device-cache lookup, so no image is skipped as already cached.
     */
    protected boolean noCache;

    /**
     * True if small, inlined, images are allowed.
     */
    protected boolean allowInline;

    /**
     * The character encoding of the source page.
     */
    protected String encoding;

    /**
     * Maps a token name (a String in tokenId, a CharArrayKey in tokenIdFor) to the id writeToken
     * returned; cacheEntryCount counts the entries and is passed to writeToken as the next slot.
     */
    final Hashtable tokenCache;
    protected int cacheEntryCount;
    private int cacheHitCount;

    /**
     * Bit set addressed by setFlag, clearFlag and isFlagSet; resetState clears it to zero.
     */
    private long flags;

    protected int _deviceVersion;
    protected String _type;
    
    /**
     * Raw page bytes handed to ImageCache.getImages2 during runMango.
     */
    protected byte[] sourceBytes;
    /**
     * May be null; when present it is told documentEnded once the output fits the size budget.
     */
    private DocumentSink sink;
    Hashtable requestHeaders;
    Hashtable extraHeaders;

    protected boolean cssEnabled;
    protected boolean vndCssEnabled;
    protected int     vndCssVersion;
    protected boolean cssMediaAware;
    protected boolean cssMediaMatch;
    protected String[] cssMediaTypes;
    
    protected boolean jsEnabled;
    protected String acceptHeader;
    protected int scriptCount;
    protected int jsCompiledVersion;
    protected int jsCompiledBuild;
    
    /**
     * Entries of the x-rim-ignore-image header split on commas and kept untrimmed; queueImage
     * matches them exactly against the encoded, unresolved URL.
     */
    protected Vector ignoredImageUrls;
    /**
     * Built in startDocument from cacheKey and passed to encodeImage for every image sent.
     */
    protected Mac signingMac;

    /**
     * Stays null when no DeviceRecord matches the device and BSM ids.
     */
    private String    cacheKey;

    protected String bsmId;
    protected String _deviceId;
    protected String devicePin;


    protected boolean inlineEnabled;

    
    /**
     * True only when an x-rim-img-setting header is present and its bg attribute is anything other
     * than "0"; it enables queueing of the background attribute in handleAttributeValue.
     */
    protected boolean bgImagesEnabled;
    /**
     * Holds the first accepted DOCTYPE text; once set, handleDoctype ignores later declarations.
     */
    protected String doctype;
    
    
    /**
     * CachedResource entries for images the device still holds, with no two sharing the same hash;
     * their sizes are summed in the endDocument log.
     */
    private	Vector skippedImages;
    /**
     * Counts fetched images with status 304 that were written; sentImageCount counts those with
     * status 200, and mangoImageCount counts every URL runMango passes to queueImage, dropped or
     * not.
     */
    private int notModifiedCount;
    
    private int sentImageCount;
    private int mangoImageCount;

    /**
     * These script and style collections and counters are read here only to build the summary log
     * line in endDocument.
     */
    protected Vector skippedScripts;
    protected int updatedScriptCount;
    protected int sentScriptCount;
    
    protected Vector skippedStyles;
    protected int updatedStyleCount;
    protected int sentStyleCount;
    

    /**
     * Create a new HTML content handler.
     *
     * @param buffer the binary writer to output to
     * @param baseUrl the base URL
     * @param imageFetcher fetcher for the images referenced by the page
     * @param httpFetcher fetcher for resources retrieved via HTTP
     * @param requestHeaders the request headers associated with this request
     * @param allowInline true if inline images are allowed
     * @param encoding the character encoding of the source page
     */
    
    public AbstractHtmlContentHandler(final MarkupBinaryWriter buffer,
                                      final URL baseUrl,
                                      final ImageFetcher imageFetcher,
                                      final HttpFetcher httpFetcher,
                                      final Hashtable requestHeaders,
                                      final Hashtable extraHeaders,
                                      final boolean allowInline,
                                      final String encoding,
                                      final String contentType,
                                      final byte[] sourceBytes,
                                      final DocumentSink sink,
                                      final int deviceVersion,
                                      final int headerOffset,
                                      final boolean inlineEnabled
                                      ) {

        this.inlineEnabled = inlineEnabled;
        this.outputBuffer = buffer;

        this.baseUrl = baseUrl;
        textReader = new AttributeValueDecoder();
        flags = 0;
        cacheEntryCount = 0;
        tokenCache = new Hashtable();
        this.imageFetcher = imageFetcher;
        this.httpFetcher = httpFetcher;
        this.allowInline = allowInline;
        this.encoding = encoding;
        imageUrls = new Vector();
        imageOffsets = new int[0];
        imageLengths = new int[0];
        this._type = contentType;
        this.sourceBytes = sourceBytes;
        this.sink = sink;
        this._deviceVersion = deviceVersion;
        this.notModifiedCount = 0;
        this.sentImageCount = 0;
        this.mangoImageCount = 0;
        this.skippedImages = new Vector();
        this.skippedScripts = new Vector();
        this.skippedStyles = new Vector();
        
        this.requestHeaders = requestHeaders;
        this.extraHeaders = extraHeaders;

        // requestHeaders is dereferenced here without a check, so a null table throws
        // NullPointerException out of the constructor.
        String imgSettingHeader = (String)this.requestHeaders.get("x-rim-img-setting");
        if (imgSettingHeader != null) {
            String value = ProtocolUtilities.getAttributeValue(imgSettingHeader, "bg", ";");
            if (!"0".equals(value)) {
                bgImagesEnabled = true;
            }
            
        }

        // parse accept header
        acceptHeader = (String)this.requestHeaders.get("accept");
        // by default, css is disabled :
        cssEnabled = false;
        // All script and style options start off and are switched on only by matching entries in
        // the Accept header.
        vndCssEnabled = false;
        vndCssVersion = 0;
        cssMediaAware = false;
        cssMediaMatch = false;
        cssMediaTypes = new String[0];
        jsEnabled = false;
        jsCompiledVersion = -1;
        if (acceptHeader != null) {
            // Any occurrence of "text/css" turns CSS on; media awareness needs a device version of
            // at least 16008, and media matching starts true.
            if (acceptHeader.indexOf("text/css") != -1) {
                cssEnabled = true;
                cssMediaAware = _deviceVersion >= 16008;
                cssMediaMatch = true;
                int index = acceptHeader.indexOf("text/css;media=");
                if (index != -1) {
                    int len = index + 9;
                    int indexEnd = acceptHeader.indexOf(',', len);
                    if (indexEnd == -1) {
                        indexEnd = acceptHeader.length();
                    }
                    String medias[] = acceptHeader.substring(len, indexEnd).split(";");
                    Vector vec = new Vector();
                    String deflt = "all";
                    for (int i = 0; i < medias.length; i++) {
                        if (medias[i].startsWith("media=")) {
                            vec.add(medias[i].substring(6));
                        }
                        else if (medias[i].startsWith("default=")) {
                            deflt = medias[i].substring(8);
                        }
                    }
                    cssMediaTypes = new String[vec.size()];
                    vec.copyInto(cssMediaTypes);
                    // A default of "all" leaves cssMediaMatch true; any other default keeps it
                    // true only when it equals one of the listed media, ignoring case. With
                    // default=print and media screen, it becomes false.
                    if (!deflt.equalsIgnoreCase("all")) {
                        cssMediaMatch = false;
                        for (int i = 0; i < cssMediaTypes.length; i++) {
                            if (deflt.equalsIgnoreCase(cssMediaTypes[i])) {
                                cssMediaMatch = true;
                                break;
                            }
                        }
                    }
                }
            }

            if (acceptHeader.indexOf("application/vnd.rim.css") != -1) {
                vndCssEnabled = true;
                int index = acceptHeader.indexOf("application/vnd.rim.css;v=");
                if (index != -1) {
                    // 26 is the length of "application/vnd.rim.css;v=". Anything but a bare
                    // integer up to the next comma or semicolon makes parseInt throw out of the
                    // constructor.
                    int len = index + 26;
                    int indexEnd = acceptHeader.indexOf(',', len);
                    if (indexEnd == -1) {
                        indexEnd = acceptHeader.length();
                    }
                    // A semicolon before the next comma ends the version, so
                    // "application/vnd.rim.css;v=3;q=0.5,text/html" yields vndCssVersion 3.
                    int indexSemi = acceptHeader.indexOf(';', len);
                    if (indexSemi != -1 && indexSemi < indexEnd) {
                        indexEnd = indexSemi;
                    }
                    vndCssVersion = Integer.parseInt(acceptHeader.substring(len, indexEnd).trim());
                }
            }
            if (acceptHeader.indexOf("application/x-javascript") != -1) {
                jsEnabled = true;
            }
            
            // Compiled JavaScript version, given as major-minor-build.
            int jsindex = acceptHeader.indexOf("application/vnd.rim.jscriptc;v=");
            if (jsindex != -1) {
            	// 31 is the length of "application/vnd.rim.jscriptc;v=". "v=4-6-120" gives
            	// jsCompiledVersion 4006 and jsCompiledBuild 120. A value without two '-'
            	// separators in its own entry, or with non-numeric parts, is ignored.
            	int idx0 = jsindex + 31;
            	int commaIndex = acceptHeader.indexOf( ',', idx0 );
            	if( commaIndex < 0 ) {
            		commaIndex = acceptHeader.length();
            	}
            	// The dashes are searched from the start of the version with no upper bound, so
            	// only dot2 is checked against the comma; dot1 lies before dot2 and is therefore
            	// inside the same entry too.
            	int dot1 = acceptHeader.indexOf( '-', idx0 );
            	int dot2 = acceptHeader.indexOf( '-', dot1 + 1 );
            	if( dot1 != -1 && dot2 != -1 && dot2 < commaIndex ) {
            	String majorStr = acceptHeader.substring( idx0, dot1 ).trim();
            	String minorStr = acceptHeader.substring( dot1+1, dot2 ).trim();
            	String buildStr = acceptHeader.substring( dot2+1, commaIndex ).trim();
                try {
                    // The version is computed before the build is parsed and assigned last, so a
                    // bad build string leaves jsCompiledBuild, and jsCompiledVersion at -1,
                    // unchanged.
                    int version = Integer.parseInt(majorStr)*1000 + Integer.parseInt(minorStr);
                    jsCompiledBuild = Integer.parseInt(buildStr);
                    jsCompiledVersion = version;
                } catch (NumberFormatException e) {
                    // ignored
                }
            	}
            }
        }

        this.ignoredImageUrls = new Vector();
        String ignoredImageHeader = (String)this.requestHeaders.get("x-rim-ignore-image");
        if (ignoredImageHeader != null) {
            // "a.gif,b.gif" yields two entries; "a.gif, b.gif" yields " b.gif" with the leading
            // space, which then matches only a URL starting with a space.
            String[] ignored = ignoredImageHeader.split(",");
            for (int i = 0; i < ignored.length; i++) {
                ignoredImageUrls.add(ignored[i]);
            }
        }

        this._deviceId = (String)this.requestHeaders.get("x-rim-deviceid");
        this.devicePin = (String)this.requestHeaders.get("x-rim-devicepin");
        this.bsmId = (String)this.requestHeaders.get("x-rim-bsm-id");
        
        // The same lookup is repeated per image in queueImage; here it only supplies the key for
        // the signing Mac.
        DeviceRecord bsmrec = DeviceRecord.find( _deviceId, bsmId);
        if (bsmrec != null) {
        	cacheKey = bsmrec.getCacheKey();
        }

        this.noCache = false;
        String cacheControl = (String)this.requestHeaders.get("cache-control");
        if (cacheControl != null && cacheControl.indexOf("no-cache") != -1) {
            this.noCache = true;
        }
        this.headerOffset = headerOffset;
    }

    /**
     * Append text to the pending name of the tag buffer.
     *
     * @param chars the input characters
     * @param offset the position to start copying from
     * @param length the number of characters to append
     */
    public void appendText( char[] chars, int offset, int length ) {
        // The range is copied into a new String, so the caller may reuse the char array
        // afterwards.
        tokenizer.setPendingName( new String( chars, offset, length ) );
    }

    /**
     * Queue the image referenced by the tag's source attribute, unless it is
     * filtered out.
     *
     * @param tagBuffer the tag buffer holding the attributes
     */
    void handleRefresh( final TagBuffer tagBuffer ) {

        // Attribute code 0xB5 is the same code handleAttributeValue pairs with tag code 0x33 when
        // queueing images.
        AttributeEntry attr = tagBuffer.findAttribute(0xB5);
        if (attr != null) {
            // The filter only applies when the static YKHtmlTranscoder.bypassTrackingPixels switch
            // is on; otherwise every found URL goes to queueImage.
            if (YKHtmlTranscoder.bypassTrackingPixels) {
                // skip filtered URLs
                if (UrlFilter.isFiltered(attr._value)) {
                    return;
                }
                
                // skip small images with a query string, likely tracking pixels
                try {
                    AttributeEntry width = tagBuffer.findAttribute(0xC6);
                    AttributeEntry height = tagBuffer.findAttribute(0x7C);
                    // Both dimensions must be present. With a limit of 1, width 1, height 1 and
                    // "p.gif?id=7" the image is dropped, while the same size without a '?' is
                    // still queued.
                    if (width != null && height != null) {
                        int w = width.numericValue;
                        int h = height.numericValue;
                        if (w <= YKHtmlTranscoder.trackingPixelMaxDimension
                            && h <= YKHtmlTranscoder.trackingPixelMaxDimension
                            && attr._value.contains("?")) {
                            return;
                        }
                    }
                } catch (Throwable t) {
                    throw t;
                }
                
            }
            // We have a url of an image, queue the image for sending.
            queueImage(attr._value);
        }
    }

    /**
     * Queue the named image for later emission and track its position on the
     * byte array.
     *
     * @param url the URL to queue
     */
    void queueImage( final String url ) {
        // Non-US-ASCII characters are encoded first, and this encoded form, not the resolved one,
        // is what the ignore list is checked against.
        final String encodedUrl = URIEncoderUtil.encodeNonUSASCII( url );
        String resolvedUrl = encodedUrl;

        if (null != imageFetcher)
        {
            resolvedUrl = imageFetcher.getResolvedUrl( encodedUrl );
        }
  
        
        DeviceRecord bsm = null;
        CachedResource prtrec = null;

        // The device cache is consulted only when caching is allowed, a fetcher exists and
        // resolution produced a URL.
        if (!noCache && (null != imageFetcher  && null != resolvedUrl) ) {
        	bsm = DeviceRecord.find( _deviceId, bsmId);
        	if (bsm != null) {
                prtrec = bsm.getResource(resolvedUrl);	
        	}
        }

        // An unexpired copy on the device means no reference is written and nothing is fetched;
        // the resource is only recorded for the statistics, once per distinct hash.
        if (prtrec != null && !prtrec.isExpired() ) {
        	// still cached for the device: record it as skipped once
        	boolean contained = false;
    		for (int i=0; i< skippedImages.size(); i++) {
    			CachedResource prt = (CachedResource)skippedImages.elementAt(i);
    			if (Arrays.equals(prt.getHash(), prtrec.getHash()) ) {
    				contained = true;
    			}
    		}
    		
    		if (!contained) {
    			skippedImages.add(prtrec);
    		}
        	
        }
        else if (null != imageFetcher && !imageUrls.contains(resolvedUrl) 
                && imageFetcher.canFetch(resolvedUrl)
                && !ignoredImageUrls.contains(encodedUrl) ) {

            // count is the index the new image receives; both arrays are copied into ones a slot
            // longer so they stay the same length as imageUrls.
            int count = imageUrls.size();
            // add to end of ordered list
            imageUrls.addElement(resolvedUrl);
            int[] tempArray = new int[count + 1];
            int[] tempArray2 = new int[count + 1];
            boolean[] tempArray3 = new boolean[count + 1];
            // get ready to replace and extend the arrays
            System.arraycopy(imageOffsets, 0, tempArray, 0, count);
            System.arraycopy(imageLengths, 0, tempArray2, 0, count);
            imageOffsets = tempArray;
            imageLengths = tempArray2;
            // start of image reference in HTML
            imageOffsets[count] = outputBuffer.getPosition();
            // In URL mode no reference is written, so the recorded length is 0 and the image is
            // later inserted at this offset rather than replacing bytes.
            if( !outputBuffer.isUrlMode() ) {
                
                outputBuffer.writeImageReference(imageOffsets[count], imageFetcher.getResolvedUrl(resolvedUrl),count);
            }
            // length of reference
            imageLengths[count] = outputBuffer.getPosition() - imageOffsets[count];
        }
    }


    public void handleAttributeValue( char[] value, int offset, int length ) {
        try {
            // A decoding IOException is swallowed, so getValue returns whatever the decoder
            // produced.
            textReader.decode(value, offset, length);
        } catch (IOException e) {
            // ignored
        }
        // get completed value
        final String attrValue = textReader.getValue();
        final boolean base64Encoded = textReader.isBase64();
        // set attribute on tag buffer
        final int attr = tokenizer.addAttribute( attrValue, base64Encoded );
        // queue images where we encounter them in the tag attribute
        int tokenId = tokenizer.getTagCode();
        // Images are queued for tag code 0x33 with attribute 0xB5, or, when background images are
        // on and the device version is at least 16007, for attribute 0x5A on any of five tag
        // codes.
        if ( (tokenId == 0x33 && attr == 0xB5) ||
                (bgImagesEnabled && attr == 0x5A && 
                 (tokenId == 0x11 || tokenId == 0x54 || tokenId == 0x59 || tokenId == 0x56 || tokenId == 0x5C) &&
                 _deviceVersion >= 16007) )
        {
            queueImage( attrValue );
        }
        else if (tokenId == 0x0C && attr == 0x7D) {
            // base element. update base urls.
            try {
                // Both fetchers get the new base so later relative URLs resolve against it; a
                // malformed value leaves both unchanged, since the first URL constructor throws
                // before either is set.
                if (imageFetcher != null) {
                    imageFetcher.setBaseURL(new URL(attrValue));
                }
                if (httpFetcher != null) {
                    httpFetcher.setBaseURL(new URL(attrValue));
                }
            } catch (MalformedURLException e) {}
        }
    }

    
    
    
    
    /**
     * Records the current output position and the number of queued images at headerOffset and
     * headerOffset + 5. It does nothing for a streamed buffer or once it has run, so endDocument
     * may call it from several places.
     */
    private void writeHeaderOffsets() {
        if( !headerWritten && !outputBuffer.isStreamed() ) {
            // write image locations at front of buffer
            outputBuffer.writeIntAt(headerOffset, outputBuffer.getPosition());
            outputBuffer.writeIntAt(headerOffset + 5, imageUrls.size());
            headerWritten = true;
        }
    }

    /**
     * Needs both fetchers; any Throwable from ImageCache is logged and swallowed so the document
     * still transcodes without the extra images.
     */
    private void runMango() {
        if (RimPublicProperties.getInstance().getBooleanProperty("application.handler.html.cssimages.enabled", true)) {
            if (httpFetcher == null) {
                if (Logger.isLoggingEnabled(100)) {
                    Logger.log( 100, "http", "Cannot run mango: no HTTP fetcher" );
                }
            } else if (this.imageFetcher == null) {
                if (Logger.isLoggingEnabled(100)) {
                    Logger.log( 100, "http", "Cannot run mango: no image fetcher" );
                }
            } else {
            	Logger.log( 4, "http", "Running mango" );
                try {
                    Vector[] mangoImages = ImageCache.getInstance().getImages2( 
                            this, this.httpFetcher, this.encoding, this.baseUrl, extraHeaders,
                            this.jsEnabled, this.sourceBytes, this._type );
                    if (mangoImages != null) {
                        String[] labels = new String[] { "tag", "style" };
                        // Slot 0 of the returned array holds tag images and slot 1 style images,
                        // matching labels; a null slot is logged and skipped.
                        for (int i = 0; i < 2; i++) {
                            if (mangoImages[i] != null) {
                                for (int j = 0; j < mangoImages[i].size(); j++) {
                                    String imageUrl = (String)mangoImages[i].elementAt(j);
                                    Logger.log( 4, "http", "mango adding " + labels[i] + " image: " + imageUrl );
                                    // For style images at log level 100, writes a comma-separated
                                    // record stamped with excelTime, the page URL, the label and
                                    // the image URL.
                                    if (i == 1 && Logger.isLoggingEnabled(100)) {
                                        Logger.log( 100, 
                                                    "http", "MANGO CSS IMAGES [" + AbstractHtmlContentHandler.excelTime() 
                                                    + "," + this.baseUrl.toString() + "," + labels[i] + "," + imageUrl + "]" );
                                    }
                                    queueImage(imageUrl);
                                    this.mangoImageCount++;
                                }
                            } else {
                                Logger.log( 4, "http", "no mango " + labels[i] + " images" );
                            }
                        }
                    } else {
                        Logger.log( 4, "http", "no mango images" );
                    }
                } catch (Throwable t) {
                    StackTraceLogger.logStackTraceOfThrowable(t);
                }
                Logger.log( 4, "http", "Done running mango" );
            }
        }
    }


    
    @Override
    public void startDocument() {
        // Runs before runMango and before any image is encoded, because encodeImage in endDocument
        // reads signingMac. Mango images are queued here, ahead of every parsed tag, so they take
        // the lowest indexes.
        this.signingMac = IntUtil.createMac( this.cacheKey );
        runMango();
    }
    
    
    @Override
    public void endDocument() {

        // The subclass completes its markup first so the size check below covers the whole
        // document.
        finishStream();


        final RimPublicProperties props = RimPublicProperties.getInstance();
        // With the default of 128 KB, maxSize is 131072 - 2048 = 129024 bytes.
        int maxSize = props.getIntProperty( "IPPP.connection.MaxNumberOfKBytesToSend", 128) * 1024;
        maxSize -= DEFAULT_BUFFER_SIZE;

        // Number of images replaced inline before the header is written and the rest are appended;
        // the default is 5.
        int inlineImagesBegin = props.getIntProperty("application.handler.html.inlineImagesBegin", 5);

        
        // An oversized document is aborted: the sink is not told, no images are fetched and no
        // statistics are logged.
        if ( outputBuffer.getPosition() >= maxSize ) {

            outputBuffer.abort(null);
            return;
        }

        if (sink != null ) {
        	sink.documentEnded();
        }


        // With no inline images the header is written and flushed at once, and maxSize shrinks by
        // the bytes written so far. At position 30000, 129024 drops to 99024.
        if (inlineImagesBegin <= 0 ) {
            // no inline images: write the header offsets right away
            writeHeaderOffsets();
            maxSize -= outputBuffer.getPosition();
            outputBuffer.flush();
        }


        if (null != imageFetcher) 
        {
            long totalImageSize = 0;

            // Stores, per image index, the value returned by the insert or replace call, which is
            // added to the recorded offsets of later images. If image 0 returned 500 and image 1
            // returned 200, image 2 recorded at 300 is written at 1000.
            int[] tempArray = new int[imageUrls.size()];
            // One total budget for all images: each wait lasts at most 3000 ms and its elapsed
            // time is subtracted, and once the budget reaches zero the images still pending are
            // dropped.
            long timeoutMillis = IntUtil.toMillis( imageFetcher.getTimeout() );

            while (imageFetcher.hasPending()) 
            {
                if (timeoutMillis <= 0) 
                {
                    Logger.log(2, "http", "Timeout fetching images");
                    break;
                }

                final long timeStart = System.currentTimeMillis();
                final ImageResult imageResult = imageFetcher.nextResult(Math.min(timeoutMillis, 3000));
                timeoutMillis -= System.currentTimeMillis() - timeStart;
                if (null != imageResult) 
                {
                    final byte[] data = imageResult.getData();
                    final int imageIndex = imageUrls.indexOf(imageResult.getLocation());
                    // Results for URLs never queued, or for images already handled (offset -1),
                    // are ignored.
                    if (imageIndex != -1 && imageOffsets[imageIndex] != -1) 
                    {
                        final int imageArrayStart = imageOffsets[imageIndex];

                        int index = imageArrayStart;
                        for (int j = 0; j < imageIndex; j++)
                        {
                            index += tempArray[j];
                        }
                        
                        if (null != data) 
                        {
                            String url = imageFetcher.getResolvedUrl(imageResult.getLocation());

                            // The overhead is added to the payload size in the fit check; for URL
                            // mode on device version 16003 or later it grows to 17 plus the URL's
                            // byte length.
                            int overhead = 7;
                            // -1 passes no index to encodeImage; an index is given only in URL
                            // mode on newer devices or when the image will be streamed after the
                            // document.
                            int _imageIndex = -1;

                            // Method for sending images:
                            //   a) inline images
                            //   b) streamed at the end of the document (imgTag number)

                            if( outputBuffer.isUrlMode() ) {
                                if (_deviceVersion >= 16003 ) {
                                    // include URL at least.
                                    _imageIndex = imageIndex;
                                    overhead = 17 + url.getBytes().length;
                                }
                            } else if( outputBuffer.isStreamed() || inlineImagesBegin <= 0 ) {
                                _imageIndex = imageIndex;
                            }

                            
                            EncodedPayload payload = outputBuffer.encodeImage( url, imageResult, signingMac, _imageIndex); 
                            

                            // An image that does not fit is silently left out but still marked
                            // done below. At length 100000 with a 29000-byte payload and overhead
                            // 7 against 129024, 129007 fits; a 29100-byte payload does not.
                            if (outputBuffer.getLength() + payload.data.length + overhead < maxSize) 
                            {
                                imageResult.getResponseHeaders();
                                int responseCode = imageResult.getStatusCode();
                                if (responseCode == 200) {
                                    this.sentImageCount++;
                                } else if (responseCode == 304) {
                                    this.notModifiedCount++;
                                }

                                if( outputBuffer.isUrlMode() ) {
                                    if (_deviceVersion >= 16003) {
                                        tempArray[imageIndex] = 
                                                outputBuffer.insertImageWithUrl(index, 
                                                               url, payload,
                                                               imageIndex);
                                    }
                                    else {
                                        tempArray[imageIndex] = 
                                                outputBuffer.insertImage(index, payload );
                                    }
                                    
                                } else if( !outputBuffer.isStreamed() && inlineImagesBegin > 0 ) {
                                    tempArray[imageIndex] = 
                                            outputBuffer.replaceImage(index,imageLengths[imageIndex], payload);
                                    if( --inlineImagesBegin <= 0 ) {
                                        writeHeaderOffsets();
                                        maxSize -= outputBuffer.getPosition();
                                        outputBuffer.flush();    // push the data stream.
                                        
                                    }
                                } else {
                                    outputBuffer.appendImage(imageIndex, payload);
                                }
                            }
                        }

                        // mark as no longer needed
                        imageOffsets[imageIndex] = -1;
                    }
                }
                else {
                    // No result within the wait: the data produced so far is flushed with a
                    // non-final end mark while images remain pending.
                    writeHeaderOffsets();
                    outputBuffer.markEnd(false);
                    outputBuffer.flush();    // push the data stream.
                }
            }
        }

        // Final end mark; writeHeaderOffsets does nothing here if an earlier branch already wrote
        // the header.
        writeHeaderOffsets();
        outputBuffer.markEnd(true);
        outputBuffer.flush();
        
        // The summary is logged only when an HTTP fetcher exists, since its base URL is part of
        // the line.
        if (httpFetcher != null) {
            int skippedImageSize = 0;
            for (int i=0; i<this.skippedImages.size(); i++) {
                CachedResource prt = (CachedResource)this.skippedImages.elementAt(i);
                skippedImageSize += prt.getSize();
            }

            int skippedJsSize = 0;
            for (int i=0; i<this.skippedScripts.size(); i++) {
                CachedResource prt = (CachedResource)this.skippedScripts.elementAt(i);
                skippedJsSize += prt.getSize();
            }
            
            int skippedCssSize = 0;
            for (int i=0; i<this.skippedStyles.size(); i++) {
                CachedResource prt = (CachedResource)this.skippedStyles.elementAt(i);
                skippedCssSize += prt.getSize();
            }
            
            String s = "";
            s += "DEVICEPIN = " + this.devicePin + ", URL = " + this.httpFetcher.getBaseURL() + " : ";
            s += "SKIPPED IMGS " + this.skippedImages.size() + " total size " + AbstractHtmlContentHandler.formatSize(skippedImageSize) + ", ";
            s += "SENT IMGS " + this.sentImageCount + ", ";
            s += "MANGO IMGS " + this.mangoImageCount + ", ";
            s += "UPDATED IMGS " + this.notModifiedCount + ", ";
            s += "SKIPPED JS " + this.skippedScripts.size() + " total size " + AbstractHtmlContentHandler.formatSize(skippedJsSize) + ", ";
            s += "SENT JS " + this.sentScriptCount + ", ";
            s += "UPDATED JS " + this.updatedScriptCount + ", ";
            s += "SKIPPED CSS " + this.skippedStyles.size() + " total size " + AbstractHtmlContentHandler.formatSize(skippedCssSize) + ", ";
            s += "SENT CSS " + this.sentStyleCount + ", ";
            s += "UPDATED CSS " + this.updatedStyleCount;

            Logger.log(4, "HTTP", s);
        }
    }

    /**
     * Whole kilobytes, then the remainder divided by 100 as the digit after the point: 1536 gives
     * 1 and 512 / 100 = 5, so "1.5K".
     */
    private static String formatSize(int size) {
        int iSize = size / 1024;
        int iSize2 = (size - (iSize * 1024)) / 100;
        String s = Integer.toString(iSize) + '.' + Integer.toString(iSize2) + 'K';
        return s;
    }
    
    
    /**
     * Writes the token only the first time a name is seen and caches the returned id; later calls
     * return the cached id, ignore value and write nothing. Devices below version 16007 get true
     * as the fourth writeToken argument.
     */
    protected int tokenId( final String name, final String value ) {
        int tokenId;
        final Integer cachedId = (Integer)tokenCache.get(name);
        if ( null != cachedId ) {
            tokenId = cachedId.intValue();
            cacheHitCount++;
        } else {
            tokenId = outputBuffer.writeToken(name, value, null, _deviceVersion < 16007, this.cacheEntryCount);
            tokenCache.put(name, new Integer(tokenId));
            cacheEntryCount++;
        }
        
        return tokenId;
    }

    /**
     * Same cache and counter as tokenId, keyed by a CharArrayKey wrapping the char array.
     */
    protected int tokenIdFor( final char[] name, final String value ) {
        int tokenId;
        final CharArrayKey hashable = new CharArrayKey(name);
        final Integer cachedId = (Integer)tokenCache.get(hashable);
        if ( null != cachedId ) {
            tokenId = cachedId.intValue();
            cacheHitCount++;
        } else {
            tokenId = outputBuffer.writeToken(name, value, null, _deviceVersion < 16007, this.cacheEntryCount);
            tokenCache.put(hashable, new Integer(tokenId));
            cacheEntryCount++;
        }
        return tokenId;
    }

    /**
     * The array is taken before resetState resets the writer, parse stack and tokenizer, so the
     * handler can process another document.
     */
    public Object getResult() {
        outputBuffer.trim();
        byte[] immutable = outputBuffer.getArray();
        resetState();
        return immutable;
    }

    public void handleTextNode(final char[] value) {
        // The value is stored as the tokenizer's tag name and its tag code is looked up.
        tokenizer.setTagName(value);

        int tagId = tokenizer.getTagCode();
        // For tag code 0x2F on device version 16007 or later, queues /favicon.ico on the HTTP
        // fetcher's base host. That base may already reflect a base element, and a port of -1
        // keeps the protocol's default port.
        if (_deviceVersion >= 16007 && tagId == 0x2F && httpFetcher != null) {
            // queue the site's favicon
            URL baseURL = httpFetcher.getBaseURL();
            try {
                String faviconURL = new URL(baseURL.getProtocol(), baseURL.getHost(), baseURL.getPort(), "/favicon.ico").toString();
                queueImage(faviconURL);
            }
            catch (java.net.MalformedURLException e) {}
        }

    }

    public void handleDoctype(final char[] value) {
        if (doctype != null) {
            return;
        }
        String doc = new String(value);
        // Only text starting with "DOCTYPE", ignoring case, is written and remembered; any other
        // text leaves doctype null, so a later matching declaration can still be written.
        if (doc.regionMatches(true, 0, "DOCTYPE", 0, "DOCTYPE".length())) {
            this.doctype = doc;
            outputBuffer.writeByte(0xFF);   // Special "doctype" marker
            outputBuffer.writeByte(10);
            byte[] str = null;
            try {
                str = doc.getBytes("UTF-8");
            } catch (UnsupportedEncodingException uee) {
                // UTF-8 is a charset every Java platform must support, so this fallback to the
                // default charset is not expected to run.
                str = doc.getBytes();
            }
            outputBuffer.writeByteArray(str);
        }
    }

    /**
     * Called first in endDocument, before the size check and image fetching, to let the subclass
     * complete its output.
     */
    protected abstract void finishStream();

    protected void resetState() {
        flags = 0;
        outputBuffer.reset();
        parseState.reset();
        tokenizer.reset();
    }

    protected void setFlag(final int flag) {
        // The flag is a bit index into a long; Java masks a long shift to its low six bits, so
        // setFlag(3) sets 0b1000 and 64 acts like 0.
        flags |= (1L << flag);
    }

    protected void clearFlag(final int flag) {
        flags &= ~(1L << flag);
    }

    protected boolean isFlagSet(final int flag) {
        return (flags & (1L << flag)) != 0;
    }

    /**
     * Returns true for a fixed set of 26 token codes and false for all others.
     */
    protected boolean isBlockElement(int tokenId) {
        switch (tokenId) {
        case 0x08:
        case 0x10:
        case 0x15:
        case 0x1A:
        case 0x1D:
        case 0x1E:
        case 0x1F:
        case 0x20:
        case 0x22:
        case 0x24:
        case 0x27:
        case 0x28:
        case 0x29:
        case 0x2A:
        case 0x2B:
        case 0x2C:
        case 0x2E:
        case 0x35:
        case 0x39:
        case 0x3C:
        case 0x3F:
        case 0x41:
        case 0x44:
        case 0x47:
        case 0x54:
        case 0x5F:
            return true;
        default:
            return false;
        }
    }

}
