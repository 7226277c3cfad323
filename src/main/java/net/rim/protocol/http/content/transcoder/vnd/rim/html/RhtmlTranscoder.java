/*
 * Converts a parsed HTML page into the compact binary markup stream that a handheld client
 * renders, and attaches the images, scripts and style sheets the page needs as resources in the
 * same output. The constructor reads the request headers into flags for CSS, scripts, media,
 * charsets, ignored images and the device cache. parseDocument then builds a DOM through
 * ServerLayout, writes the chosen charset into a reserved slot and walks the tree, emitting one
 * token per node and letting processElement rewrite links, styles, scripts, objects and images.
 * Text and attribute strings are interned, so a repeated string costs one index. Images found
 * during the walk get reserved slots; endDocument, which must run after parseDocument, polls the
 * resource fetcher within a byte budget and a time limit to fill them, writes the size headers and
 * logs statistics.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

import javax.crypto.Mac;

import lombok.SneakyThrows;
import net.rim.alphonso.server.ServerLayout;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.apps.internal.browser.mango.api.EncodingHelper;
import net.rim.device.apps.internal.browser.mango.api.RimDocument;
import net.rim.device.apps.internal.browser.mango.common.DebugLog;
import net.rim.device.apps.internal.browser.mango.common.HTMLBinaryConstants;
import net.rim.device.apps.internal.browser.mango.common.StringSetMapper;
import net.rim.device.apps.internal.browser.mango.common.Strings;
import net.rim.ecmascript.compiler.CompileError;
import net.rim.protocol.http.content.transcoder.html.IntUtil;
import net.rim.protocol.http.content.transcoder.html.ProfileFetcher;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.protocol.iplayer.TrackingFilter;
import net.rim.protocol.iplayer.connection.handler.logging.Logger;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaRange;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;
import org.apache.commons.httpclient.HttpStatus;
import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.html2.HTMLFormElement;
import org.w3c.dom.html2.HTMLInputElement;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Holds all per-document state: the output writer, the string cache, the image lists that
 * parseDocument fills and endDocument drains, and the counters for the closing statistics line.
 * None of these is reset by any method here, so one instance serves one document.
 */
class RhtmlTranscoder
{

    /**
     * Subtracted from the send limit in endDocument before any size check; with the default limit
     * of 128 KB the budget becomes 131072 - 2048 = 129024 bytes.
     */
    private static final int RESERVED_BYTES = 2048;

    /**
     * tagIndex replaces tag tokens at or above this value with token 4 for devices below version
     * 16011; processElement handles 101 to 143 together with token 4.
     */
    public static final int EXTENDED_TAG_START = 101;
    /**
     * attributeIndex replaces attribute tokens at or above this value with 4 for devices below
     * 16011; the value-specific tokens 5 to 63 from attributeValueIndexes are returned before that
     * check and are all below it.
     */
    public static final int EXTENDED_ATTRIBUTE_START = 208;

    private static StringSetMapper attributeValueIndexes = new StringSetMapper( true, 59 ); // attribute name + value pairs that have their own token
    /**
     * Runs once when the class loads. It routes the DebugLog sink to a PrintStream over
     * LogOutputStream unless the html5parser property is set to false, then fills the
     * name-plus-value table. Keys are the attribute name followed directly by its value, so align
     * with value center is looked up as "aligncenter" and yields 9.
     */
    static
    {
        if (RimPublicProperties.getInstance().getBooleanProperty("application.handler.html.html5parser", true))
        {
            DebugLog.setLogSink(new PrintStream(new LogOutputStream()));
        }
        attributeValueIndexes.put("aligntop", 5);
        attributeValueIndexes.put("alignmiddle", 6);
        attributeValueIndexes.put("alignbottom", 7);
        attributeValueIndexes.put("alignleft", 8);
        attributeValueIndexes.put("aligncenter", 9);
        attributeValueIndexes.put("alignright", 10);
        attributeValueIndexes.put("alignjustify", 11);
        attributeValueIndexes.put("alignchar", 12);
        attributeValueIndexes.put("clearleft", 13);
        attributeValueIndexes.put("clearall", 14);
        attributeValueIndexes.put("clearright", 15);
        attributeValueIndexes.put("clearnone", 16);
        attributeValueIndexes.put("dirltr", 17);
        attributeValueIndexes.put("dirrtl", 18);
        attributeValueIndexes.put("frameborder0", 19);
        attributeValueIndexes.put("frameborder1", 20);
        attributeValueIndexes.put("methodget", 21);
        attributeValueIndexes.put("methodpost", 22);
        attributeValueIndexes.put("scrollingyes", 23);
        attributeValueIndexes.put("scrollingno", 24);
        attributeValueIndexes.put("scrollingauto", 25);
        attributeValueIndexes.put("typepassword", 26);
        attributeValueIndexes.put("typecheckbox", 27);
        attributeValueIndexes.put("typeradio", 28);
        attributeValueIndexes.put("typesubmit", 29);
        attributeValueIndexes.put("typereset", 30);
        attributeValueIndexes.put("typefile", 31);
        attributeValueIndexes.put("typehidden", 32);
        attributeValueIndexes.put("typeimage", 33);
        attributeValueIndexes.put("typebutton", 34);
        attributeValueIndexes.put("typetext", 35);
        attributeValueIndexes.put("valigntop", 36);
        attributeValueIndexes.put("valignmiddle", 37);
        attributeValueIndexes.put("valignbottom", 38);
        attributeValueIndexes.put("valignbaseline", 39);
        attributeValueIndexes.put("rulesnone", 40);
        attributeValueIndexes.put("rulesgroups", 41);
        attributeValueIndexes.put("rulesrows", 42);
        attributeValueIndexes.put("rulescols", 43);
        attributeValueIndexes.put("rulesall", 44);
        attributeValueIndexes.put("framevoid", 45);
        attributeValueIndexes.put("frameabove", 46);
        attributeValueIndexes.put("framebelow", 47);
        attributeValueIndexes.put("framehsides", 48);
        attributeValueIndexes.put("framelhs", 49);
        attributeValueIndexes.put("framerhs", 50);
        attributeValueIndexes.put("framevsides", 51);
        attributeValueIndexes.put("framebox", 52);
        attributeValueIndexes.put("frameborder", 53);
        attributeValueIndexes.put("behaviorscroll", 54);
        attributeValueIndexes.put("behaviorslide", 55);
        attributeValueIndexes.put("behavioralternate", 56);
        attributeValueIndexes.put("directionright", 57);
        attributeValueIndexes.put("directionleft", 58);
        attributeValueIndexes.put("directionup", 59);
        attributeValueIndexes.put("directiondown", 60);
        attributeValueIndexes.put("bgpropertiesfixed", 61);
        attributeValueIndexes.put("hiddentrue", 62);
        attributeValueIndexes.put("hiddenfalse", 63);
    }

    /**
     * Maps a lowercase document charset to another name for the same encoding. applyCharset
     * consults it only when Accept-Charset lists no exact match, so a windows-1252 page is
     * labelled ISO-8859-1 for a client that lists only ISO-8859-1.
     */
    private static HashMap charsetAliases = new HashMap(6);
    static
    {
        charsetAliases.put("windows-949", "EUC-KR");
        charsetAliases.put("gbk", "GB2312");
        charsetAliases.put("windows-1252", "ISO-8859-1");
        charsetAliases.put("windows-1254", "ISO-8859-9");
        charsetAliases.put("windows-874", "TIS-620");
        charsetAliases.put("windows-31j", "Shift_JIS");
    }

    // output goes here
    MarkupBinaryWriter output;

    // the HTTP fetcher for retrieving dependent pages
    HttpFetcher fetcher;

    // the resource fetcher for retrieving URLs
    private ProfileFetcher resourceFetcher;

    // The encoding helper, who can let us know the charset encoding of segments of the document
    private EncodingHelper encodingHelper;

    // the base URL
    private URL baseUrl;

    // the content type of this document
    private String _contentType;

    //minimum version of device handling the text, e.g. 16002
    int _deviceVersion;

    // our progress listener
    private CompletionListener progressListener;

    // offsets in the output that are filled in later
    private int positionSlot;
    /**
     * applyCharset writes the charset id at charsetOffset, and writeSizeHeaders writes the
     * document length at positionSlot and a zero five bytes after it; the caller supplies both
     * offsets through the constructor.
     */
    private int charsetOffset;

    // the default style for the page
    private String defaultStyle;

    // will we allow the CSS pass-through?
    private boolean cssAccepted;

    // Does the accept header include "application/vnd.rim.css" ?
    boolean vndCssAccepted;
    // if so, what version of it can we handle?
    int vndCssVersion;

    // will we allow inline CSS? (e.g. <style>body { color: blue; }</style>
    boolean inlineCssAllowed;
    // will we allow processing of CSS associated with the current media?
    boolean cssMediaMatch;
    // which media will we accept
    String[] cssMedia;

    /**
     * Set when the Accept header mentions application/x-javascript; it enables script handling in
     * processElement and is handed to ServerLayout when the document is built.
     */
    private boolean jsAccepted;

    /**
     * Raw Accept header, or null when the request has none, in which case rewriteObjectType
     * returns at once.
     */
    private String accept;

    /**
     * Numbers the generated resource names InternedData0, InternedData1 and so on; inline compiled
     * scripts and binary inline CSS share this counter, so a name is never used twice within one
     * document.
     */
    private int internedCounter;

    /**
     * Holds major * 1000 + minor from the jscriptc entry of the Accept header. It stays -1 when
     * that entry is absent or does not parse, and then compileScript never compiles.
     */
    private int jscriptVersion;

    /**
     * Flags from the same Accept entry, passed unchanged to the script compiler; they stay 0 when
     * the entry is missing.
     */
    private int jscriptFlags;

    // URLs to images to ignore but that we will still render an image slot for
    private Vector ignoredImages;

    /**
     * Built in parseDocument from bsmKey and passed to the output with each image, each style
     * sheet and each named script; inline scripts are stored without it.
     */
    private Mac mac;

    /**
     * Taken from the device cache found for the device id and cache id in the constructor; stays
     * null when no such cache exists.
     */
    private String bsmKey;

    /**
     * True when the Cache-Control request header contains no-cache; then the device cache is not
     * consulted, so cached images, scripts and style sheets are not skipped.
     */
    private boolean noCache;

    private String _deviceId;

    /**
     * Read only for the statistics line logged by endDocument.
     */
    private String devicePin;

    /**
     * Together with _deviceId it selects the device cache; when it is null, the response headers
     * fetched for scripts and style sheets are not kept.
     */
    private String bsmId;

    private boolean imageSettingEnabled;

    /**
     * Incremented on every fetchStyleSheet call and never decremented, so it counts calls over the
     * whole document rather than nesting depth; after 100 calls no further sheet is fetched.
     */
    private int styleSheetDepth;

    //used to identify if we should handle the default style attribute stuff
    private boolean defaultStyleEnabled = false;

    /**
     * Raw Accept-Charset header read by applyCharset; null means the document charset is used
     * unchanged.
     */
    private String acceptCharset;

    // the document being transcoded
    private Document _document;
    //Mango ContentHandler layout
    private ServerLayout serverLayout;
    // the encoding for the document
    private String _encoding;

    // String interning
    Hashtable stringIndexCache;
    /**
     * Slot number handed to the output for the next new string; it grows by one per cache miss in
     * internString and internChars, which share this counter and the cache.
     */
    private int nextStringIndex;
    /**
     * Counts lookups answered from stringIndexCache; only ever incremented.
     */
    private int cacheHits;
    /**
     * Guards writeSizeHeaders so the slots are written once, whether that first happens before
     * image fetching, when the inline image allowance runs out, on an empty poll or at the end.
     */
    private boolean sizeHeadersWritten;
    /**
     * Set by processElement for certain tags and consumed by the next text node in writeDomNodes,
     * which then drops a leading space if it collapses whitespace; every text node clears it.
     */
    private boolean collapseWhitespace;

    // image stuff
    private final Vector imageUrls;
    /**
     * Parallel to imageUrls: imageOffsets[i] is the output position reserved for image i, or -1
     * once endDocument has handled it, and imageLengths[i] is the size of the reference written
     * there (0 for indexed output). addImage grows both arrays by one per new image.
     */
    private int[] imageOffsets;
    private int[] imageLengths;
    /**
     * Device-cache entries for images the device already holds; addImage keeps one entry per
     * digest, and endDocument sums their sizes for the log.
     */
    private Vector skippedImages;
    /**
     * updatedImageCount counts written images whose fetch returned 304, sentImageCount those that
     * returned 200, and mangoImageCount the URLs the layout engine reported from CSS.
     */
    private int updatedImageCount;
    private int sentImageCount;
    private int mangoImageCount;

    // javascript stuff
    private Vector skippedScripts;
    /**
     * Maintained in compileScript: 200 responses raise sentScriptCount, 304 responses raise
     * updatedScriptCount, and inline scripts are taken back out of the sent count.
     */
    private int updatedScriptCount;
    private int sentScriptCount;

    // CSS stuff
    private Vector skippedStyles;
    /**
     * updatedStyleCount rises when fetchStyleSheet gets 304 for a sheet it had to send,
     * sentStyleCount when it adds a sheet's data to the output.
     */
    private int updatedStyleCount;
    private int sentStyleCount;

    // script tracking
    private Set writtenScripts;

    // track stylesheets that have been processed
    private Set processedStyles;

    /**
     * Reads every request header it needs once, from a table keyed by the lowercase header names
     * it looks up, and derives the feature flags used during the walk. Nothing is written to
     * output here; the two offsets are only stored for applyCharset and writeSizeHeaders.
     */
    protected RhtmlTranscoder(MarkupBinaryWriter output, URL baseUrl, ProfileFetcher resourceFetcher, HttpFetcher fetcher, Hashtable request, EncodingHelper encodingHelper, String contentType,
            CompletionListener progressListener, int deviceVersion, int positionSlot, int charsetOffset)
    {
        this.output = output;
        this.baseUrl = baseUrl;
        this.resourceFetcher = resourceFetcher;
        this.fetcher = fetcher;
        this.encodingHelper = encodingHelper;
        this._contentType = contentType;
        this.progressListener = progressListener;
        this._deviceVersion = deviceVersion;
        this.positionSlot = positionSlot;
        this.charsetOffset = charsetOffset;
        this.sizeHeadersWritten = false;
        this.stringIndexCache = new Hashtable();
        this.nextStringIndex = 0;
        this.cacheHits = 0;
        this.collapseWhitespace = false;
        this.imageUrls = new Vector();
        this.imageOffsets = new int[0];
        this.imageLengths = new int[0];
        this.styleSheetDepth = 0;
        this.updatedImageCount = 0;
        this.sentImageCount = 0;
        this.mangoImageCount = 0;
        this.skippedImages = new Vector();
        this.skippedScripts = new Vector();
        this.skippedStyles = new Vector();
        this.writtenScripts = new HashSet();
        this.processedStyles = new HashSet();

        // x-rim-img-setting is read as ';'-separated attributes; the flag is set unless the bg
        // attribute is exactly "0", so a header whose lookup returns anything else, including no
        // bg at all, also sets it.
        String imgSetting = (String) request.get("x-rim-img-setting");
        if (imgSetting != null && !"0".equals(ProtocolUtilities.getAttributeValue(imgSetting, "bg", ";")))
        {
            this.imageSettingEnabled = true;
        }

        // see if the Accept string allows CSS, JavaScript, etc
        this.accept = (String) request.get("accept");
        // Defaults for a request with no Accept header: no CSS, no scripts, an empty media list
        // and jscriptVersion -1.
        cssAccepted = false;
        vndCssAccepted = false;
        vndCssVersion = 0;
        inlineCssAllowed = false;
        cssMediaMatch = false;
        cssMedia = new String[0];
        jsAccepted = false;
        jscriptVersion = -1;
        if (accept != null)
        {
            // Any occurrence of text/css turns CSS on and, for devices from 16008, inline CSS too;
            // cssMediaMatch starts true, and only a default= value missing from the listed media
            // turns it off.
            if (accept.indexOf("text/css") != -1)
            {
                cssAccepted = true;
                // inline CSS is only allowed from device version 16008 on
                inlineCssAllowed = _deviceVersion >= 16008;
                cssMediaMatch = true;
                // Example: "text/css;media=screen;media=handheld;default=handheld" has its
                // parameters start 9 characters in, after "text/css;", giving cssMedia [screen,
                // handheld]; handheld is in that list, so cssMediaMatch stays true, while
                // default=print would set it false.
                int mediaIndex = accept.indexOf("text/css;media=");
                if (mediaIndex != -1)
                {
                    int start = mediaIndex + 9;
                    // find the end and parse
                    int end = accept.indexOf(',', start);
                    if (end == -1)
                    {
                        end = accept.length();
                    }
                    // get the complete text/css;... substring
                    String mediaSubstring = accept.substring(start, end);
                    // break into a sub-array
                    String[] mediaAttrAry = mediaSubstring.split(";");
                    // store each media type
                    Vector mediaVector = new Vector();
                    // and default, if specified
                    String defMsg = "all";
                    // Parameters other than media= and default= are ignored; if default= appears
                    // twice, the last one wins.
                    for (int c = 0; c < mediaAttrAry.length; c++)
                    {
                        if (mediaAttrAry[c].startsWith("media="))
                        {
                            mediaVector.add(mediaAttrAry[c].substring(6));
                        }
                        else if (mediaAttrAry[c].startsWith("default="))
                        {
                            defMsg = mediaAttrAry[c].substring(8);
                        }
                    }
                    // convert mediaVector into the final array
                    cssMedia = (String[]) mediaVector.toArray(new String[mediaVector.size()]);
                    // see if only this specified media type is allowed
                    if (!defMsg.equalsIgnoreCase("all"))
                    {
                        // The comparison ignores case; the resulting cssMediaMatch is what
                        // mediaMatches answers for a sheet that has no media attribute.
                        cssMediaMatch = false;
                        for (int c = 0; c < cssMedia.length; c++)
                        {
                            if (defMsg.equalsIgnoreCase(cssMedia[c]))
                            {
                                cssMediaMatch = true;
                                break;
                            }
                        }
                    }
                }
            }
            // application/vnd.rim.css turns vndCssAccepted on even without a version, and
            // vndCssVersion then stays 0.
            if (accept.indexOf("application/vnd.rim.css") != -1)
            {
                vndCssAccepted = true;
                int vndCssVerIndex = accept.indexOf("application/vnd.rim.css;v=");
                if (vndCssVerIndex != -1)
                {
                    // 26 is the length of "application/vnd.rim.css;v="; the rest up to the next
                    // comma or semicolon must be a bare integer, or parseInt throws out of the
                    // constructor.
                    int start = vndCssVerIndex + 26;
                    int end = accept.indexOf(',', start);
                    if (end == -1)
                    {
                        end = accept.length();
                    }
                    // A ';' before the next comma ends the number, so
                    // "application/vnd.rim.css;v=2;q=0.5" yields version 2.
                    int semi = accept.indexOf(';', start);
                    if (semi != -1 && semi < end)
                    {
                        end = semi;
                    }
                    String vStr = accept.substring(start, end).trim();
                    vndCssVersion = Integer.parseInt(vStr);
                }
            }
            if (accept.indexOf("application/x-javascript") != -1)
            {
                jsAccepted = true;
            }
            // Scanned whether or not x-javascript was accepted; the version only takes effect once
            // jsAccepted enables script handling.
            int jscriptIndex = accept.indexOf("application/vnd.rim.jscriptc;v=");
            if (jscriptIndex != -1)
            {
                // 31 is the length of "application/vnd.rim.jscriptc;v=". The value has the form
                // major-minor-flags, e.g. v=1-5-3 gives jscriptVersion 1005 and flags 3. A value
                // without two dashes in its own entry, or with non-numeric parts, is ignored.
                int commaIndex = accept.indexOf(',', jscriptIndex + 31);
                if (commaIndex < 0)
                {
                    commaIndex = accept.length();
                }
                int firstPeriodIndex = accept.indexOf('-', jscriptIndex + 31);
                int secondPeriodIndex = accept.indexOf('-', firstPeriodIndex + 1);
                // firstPeriodIndex is checked because with -1 the second search would start at
                // index 0 and could find an unrelated dash.
                if (firstPeriodIndex != -1 && secondPeriodIndex != -1 && secondPeriodIndex < commaIndex)
                {
                    String majorVersionStr = accept.substring(jscriptIndex + 31, firstPeriodIndex).trim();
                    String minorVersionStr = accept.substring(firstPeriodIndex + 1, secondPeriodIndex).trim();
                    String flagsStr = accept.substring(secondPeriodIndex + 1, commaIndex).trim();

                    try
                    {
                        int majorVersion = Integer.parseInt(majorVersionStr);
                        int minorVersion = Integer.parseInt(minorVersionStr);
                        int flags = Integer.parseInt(flagsStr);
                        jscriptVersion = majorVersion * 1000 + minorVersion;
                        jscriptFlags = flags;
                    }
                    catch (NumberFormatException e)
                    {
                        // ignored
                    }
                }
            }
        }

        // determine URLs to ignore entirely
        this.ignoredImages = new Vector();
        // Entries are split on commas without trimming, so an entry with a leading space only
        // matches a URL starting with that space; addImage compares them with the URL after
        // non-ASCII encoding but before resolution.
        String ignoreImage = (String) request.get("x-rim-ignore-image");
        if (ignoreImage != null)
        {
            String[] ignoredUrls = ignoreImage.split(",");
            for (int c = 0; c < ignoredUrls.length; c++)
            {
                this.ignoredImages.add(ignoredUrls[c]);
            }
        }
        // These identifiers select the device cache here and again in processElement, addImage and
        // fetchStyleSheet; the lookup here only supplies the MAC key.
        _deviceId = (String) request.get("x-rim-deviceid");
        devicePin = (String) request.get("x-rim-devicepin");
        bsmId = (String) request.get("x-rim-bsm-id");
        net.rim.protocol.iplayer.connection.handler.device.bsm.BsmCache bsm = net.rim.protocol.iplayer.connection.handler.device.bsm.BsmCache.getCache(_deviceId, bsmId);
        if (bsm != null)
        {
            bsmKey = bsm.getMacKey();
        }

        this.noCache = false;
        // A plain substring test, so "no-cache" anywhere in the header value sets the flag.
        String reloadPage = (String) request.get("cache-control");
        if (reloadPage != null && reloadPage.indexOf("no-cache") != -1)
        {
            this.noCache = true;
        }
        // The default-style request header is honoured only when text/css is accepted;
        // mediaMatches compares sheet titles against it.
        if (cssAccepted)
        {
            this.defaultStyle = (String) request.get("default-style");
        }
        this.acceptCharset = (String) request.get("accept-charset");
    }

    /**
     * Builds the DOM and writes the whole markup stream; endDocument is called separately
     * afterwards to send images and finish the output. The order is fixed: the MAC exists before
     * any resource is added, the charset is read from the EncodingHelper only after createDocument
     * has run, applyCharset needs that charset, and normalizeDocument runs before the walk so
     * adjacent text nodes reach it as one node.
     */
    public void parseDocument(byte[] contentData)
    {
        // IntUtil.createMac receives bsmKey, which is null when the constructor found no device
        // cache.
        this.mac = IntUtil.createMac(bsmKey);
        HtmlDataSource2 htmldataSource = new HtmlDataSource2(fetcher, _encoding);
        HtmlDataSource datasource = new HtmlDataSource(this);
        RimPublicProperties pp = RimPublicProperties.getInstance();

        // Timeout in milliseconds, default 120000, and a limit of 500000 DOM nodes, both
        // overridable through the public properties.
        int nonResponsiveTimeout = pp.getIntProperty("application.handler.http.server.connection.timeout", 120000);
        int maxDomNodes = pp.getIntProperty("application.handler.html.dom.maxNodes", 500000);

        serverLayout = new ServerLayout(htmldataSource, datasource, nonResponsiveTimeout, maxDomNodes, jsAccepted);
        serverLayout.createDocument(contentData, baseUrl.toString(), _contentType, encodingHelper);
        // The argument 1 is passed to determineCharset as is; the result is the document charset
        // used for the charset slot, fetches and script decoding.
        _encoding = encodingHelper.determineCharset(1);

        applyCharset();
        this._document = serverLayout.getDocument();
        this._document.normalizeDocument();

        writeDomNodes();
    }

    /**
     * Writes the client-side charset id into the charsetOffset slot. The document charset is
     * preferred; only when Accept-Charset is present but lacks that name is an alias the client
     * accepts looked for. Example: a windows-1252 page with Accept-Charset "ISO-8859-1;q=0.8,
     * utf-8" gives entries ISO-8859-1 and utf-8, no direct match, and the alias ISO-8859-1
     * matches, so ISO-8859-1 is written. Without any match the document charset is kept.
     */
    private void applyCharset()
    {
        String charset = _encoding;
        if (acceptCharset != null)
        {
            // Quality values are cut off and whitespace trimmed, so "utf-8 ; q=0.5" becomes
            // "utf-8"; the comparisons below ignore case.
            String[] charsets = acceptCharset.split(",");
            for (int c = 0; c < charsets.length; c++)
            {
                // strip off quality value
                int semicolonIndex = charsets[c].indexOf(';');
                if (semicolonIndex != -1)
                {
                    charsets[c] = charsets[c].substring(0, semicolonIndex);
                }
                charsets[c] = charsets[c].trim();
            }

            boolean directMatch = false;
            for (int c = 0; c < charsets.length; c++)
            {
                if (_encoding.equalsIgnoreCase(charsets[c]))
                {
                    directMatch = true;
                    break;
                }
            }

            // if no match, see if we know this charset by another name
            if (!directMatch)
            {
                String aliasCharset = (String) charsetAliases.get(_encoding.toLowerCase(Locale.US));
                if (aliasCharset != null)
                {
                    for (int c = 0; c < charsets.length; c++)
                    {
                        if (aliasCharset.equalsIgnoreCase(charsets[c]))
                        {
                            charset = aliasCharset;
                            break;
                        }
                    }
                }
            }
        }

        // ContentTranscoder maps the charset name to the numeric id the binary format stores.
        int charsetIdentifier = ContentTranscoder.getCharsetId(charset);
        output.setIntAt(charsetOffset, charsetIdentifier);
    }

    /**
     * Writes out the encoding for each DOM node in the document.
     */
    private void writeDomNodes()
    {
        // Iterative depth-first walk with a single TreeWalker. Each pass handles one node, then
        // enters its first child if the node keeps children, else moves to the next sibling, else
        // climbs until a sibling is found. elementStack holds one Boolean per node whose children
        // are entered (the document pushes false); each climb pops the entry of the parent being
        // left and writes end byte 0 when it is true, so end markers balance. The walk ends when
        // parentNode returns null at the root.
        if (Logger.isLoggingEnabled(100))
        {
            Logger.log(100, "http", "Using mango to write RHTML");
        }
        // Read once per walk; if getImages throws, the feature is switched off for the rest of
        // this walk.
        boolean canUseMangoForImages = RimPublicProperties.getInstance().getBooleanProperty("application.handler.html.cssimages.enabled", true);
        TreeWalker walker = ((DocumentTraversal) this._document).createTreeWalker(this._document, NodeFilter.SHOW_ALL, null, false);
        HTMLFormElement currentLocalForm = null;

        // The walk starts at the document itself, which is the walker's root.
        Node node = walker.getCurrentNode();
        // Depth counter for blocks opened by token 71; while it is positive, text on devices up to
        // 16010 keeps its whitespace.
        int inHTMLBlock = 0;
        Stack elementStack = new Stack();
        while (node != null)
        {
            // firstChild() moves the walker onto the first child when there is one, so
            // processElement and the later setCurrentNode calls can replace or step past it; for a
            // leaf it returns null and leaves the walker on the node, which the sibling search
            // below relies on.
            Node firstChild = walker.firstChild();
            if (!(node instanceof Element))
            {
                if (node instanceof CDATASection)
                {
                    // CDATA content is wrapped in its delimiters again and written as ordinary
                    // text: byte 2 followed by the compressed string index, with the charset
                    // chosen from the raw content.
                    String comment = "<![CDATA[" + node.getNodeValue() + "]]>";
                    int idx = internString(comment, charsetFor(node.getNodeValue()));

                    output.writeByte(2);
                    output.writeCompressedInt(idx);
                }
                else if (node instanceof Text)
                {
                    String text;
                    boolean legacy = true;

                    // Only devices up to 16010, outside a token-71 block, get whitespace
                    // collapsed, and even then text directly inside XMP, PLAINTEXT, TEXTAREA or
                    // LISTING is left alone; newer devices always receive the text as is. Example:
                    // "\n  Hello   world" under a P becomes " Hello world", or "Hello world" when
                    // collapseWhitespace was set.
                    if (_deviceVersion <= 16010 && inHTMLBlock <= 0)
                    {
                        // we want to allow spaces for XMP and such
                        String contextNodeName = node.getParentNode().getNodeName().toUpperCase(); // DOM APIs are inconsistent in the case of the tag names
                        legacy =
                                (contextNodeName.equals("XMP") || contextNodeName.equals("PLAINTEXT") || contextNodeName.equals("TEXTAREA") || contextNodeName.equals("LISTING"));
                    }
                    if (legacy)
                    {
                        text = node.getNodeValue();
                    }
                    else
                    {
                        text = collapseSpaces(node.getNodeValue(), this.collapseWhitespace);
                    }
                    // Cleared after every text node, collapsed or not, so a flag set by a tag only
                    // reaches the first text node written after it.
                    collapseWhitespace = false;
                    int idx = internString(text, charsetFor(text));
                    output.writeByte(2);
                    output.writeCompressedInt(idx);
                }
                else if (node instanceof Comment)
                {
                    // comments are only written for device version 16011 or greater
                    if (this._deviceVersion >= 16011)
                    {
                        // write a comment
                        int idx = internString(node.getNodeValue(), charsetFor(node.getNodeValue()));
                        // A comment is written as bytes 255 and 12, then the byte size of the
                        // compressed index, then the index itself; older devices get nothing for
                        // comments.
                        output.writeByte(255);
                        output.writeByte(12);
                        output.writeCompressedInt(MarkupBinaryWriter.getCompressedIntSize(idx));
                        output.writeCompressedInt(idx);
                    }
                }
                else if (node instanceof EntityReference)
                {
                    // An entity reference is rebuilt as "&" + value + ";" and written like text,
                    // with byte 2 and the string index.
                    String entRef = "&" + node.getNodeValue() + ";";
                    int idx = internString(entRef, charsetFor(node.getNodeValue()));
                    output.writeByte(2);
                    output.writeCompressedInt(idx);
                }
                else if (node instanceof DocumentType)
                {
                    // Rebuilds the declaration as DOCTYPE, name, PUBLIC id, system id and
                    // bracketed subset, skipping each part that is null; SYSTEM is written only
                    // when there is no public id. Example: name html with no ids gives "DOCTYPE
                    // html".
                    DocumentType dt = (DocumentType) node;

                    StringBuilder sb = new StringBuilder();
                    sb.append("DOCTYPE ").append(dt.getName());
                    String publicId = dt.getPublicId();
                    String systemId = dt.getSystemId();
                    String internalSubset = dt.getInternalSubset();

                    if (publicId != null)
                    {
                        sb.append(" PUBLIC \"").append(dt.getPublicId()).append('"');
                    }
                    if (systemId != null)
                    {
                        if (publicId == null)
                        {
                            sb.append(" SYSTEM");
                        }
                        sb.append(" \"").append(dt.getSystemId()).append('"');
                    }
                    if (internalSubset != null)
                    {
                        sb.append(" [").append(dt.getInternalSubset()).append(']');
                    }
                    // writeDoctype's check always passes here because the text starts with
                    // "DOCTYPE ".
                    writeDoctype(sb.toString());
                }
                else if (node instanceof ProcessingInstruction)
                {
                    // processing instructions are only written for device version 16011 or greater
                    if (this._deviceVersion >= 16011)
                    {
                        ProcessingInstruction pi = (ProcessingInstruction) node;

                        // write a processing instruction
                        String target = pi.getTarget();
                        int targetIdx = internString(target, charsetFor(target));
                        String data = pi.getData();
                        int dataIdx = internString(data, charsetFor(data));
                        // Bytes 255 and 11, then the target index and the data index, each string
                        // interned on its own.
                        output.writeByte(255);
                        output.writeByte(11);
                        output.writeCompressedInt(targetIdx);
                        output.writeCompressedInt(dataIdx);
                    }
                }
                else if (node instanceof Document)
                {
                    // The document gets a false entry so that climbing back to it writes no end
                    // byte.
                    elementStack.push(Boolean.FALSE);
                }

            }
            else
            {
                boolean hasChildren = false;
                if (firstChild != null)
                {
                    hasChildren = true;
                }

                // A fresh encoder per element collects the name and attributes; getTagId then
                // gives the token that the rest of this branch and processElement switch on.
                ElementEncoder encoder = new ElementEncoder(this);

                // Each attribute value is passed with its wide-character test so the encoder can
                // pick a charset for it.
                encoder.setName(node.getNodeName().toCharArray());

                NamedNodeMap attributes = node.getAttributes();
                if (attributes.getLength() != 0)
                {
                    Attr attr;
                    for (int i = 0; i < attributes.getLength(); i++)
                    {
                        attr = (Attr) attributes.item(i);
                        encoder.setAttributeName(attr.getName());
                        encoder.addAttribute(attr.getValue(), containsWideString(attr.getValue()));
                    }
                }
                int index = encoder.getTagId();

                // HTML5 form inheritance requires special handling of inputs
                if (index == 36)
                {
                    currentLocalForm = (HTMLFormElement) node;
                }
                else if (index == 51 && currentLocalForm != null)
                {
                    // The form test needs the tag token, so it runs after the encoder is filled;
                    // token 36 must come from an HTMLFormElement and token 51 from an
                    // HTMLInputElement, or the casts throw ClassCastException.
                    HTMLInputElement inputElement = (HTMLInputElement) node;
                    if (currentLocalForm != inputElement.getForm())
                    {
                        // the input is outside of our local form, write a form marker and forget the local form
                        currentLocalForm = null;
                        // The marker is bytes 255 and 9, a compressed length of 1, then token 36,
                        // and it precedes the input's own element record.
                        output.writeByte(255);
                        output.writeByte(9);
                        output.writeCompressedInt(1);
                        output.writeByte(36);
                    }
                }

                // processElement writes the element record itself and returns the child to
                // continue with: null when there were no children or they were dropped, or a
                // replacement text node.
                firstChild = processElement(encoder, node, firstChild);

                // closeTag means the walk will descend into this element, so an end byte may be
                // owed when it climbs back out.
                boolean closeTag = false;
                if (firstChild != null)
                {
                    closeTag = true;
                }

                // check if we are starting a new HTML block
                if (closeTag && (index == 71 || inHTMLBlock > 0))
                {
                    // new text block
                    inHTMLBlock++;
                }

                // elements that can hold content but have no children still get an end marker
                if (!closeTag && !encoder.isSuppressed() && hasContent(index))
                {
                    // A childless element still gets an end byte unless hasContent lists it as
                    // empty or the encoder suppressed it; elements with children get theirs later
                    // from the climb.
                    output.writeByte(0);
                }

                if (closeTag)
                {
                    // The entry records whether this element's end byte must be written; a
                    // suppressed element gets neither a record nor an end byte.
                    elementStack.push(new Boolean(!encoder.isSuppressed()));
                    // Re-syncs the walker when processElement returned a newly created text node
                    // instead of the original first child.
                    walker.setCurrentNode(firstChild);
                }
                else
                {
                    // With no children to visit, the walker is put back on the element so
                    // nextSibling continues from it.
                    walker.setCurrentNode((Node) node);
                }
                // CSS images the layout engine found for this element are queued through addImage
                // like img sources; mangoImageCount counts every URL reported, even one that
                // addImage then skips.
                if (canUseMangoForImages)
                {
                    // quick sanity check
                    try
                    {
                        // if there are any images in CSS in this node, write them out
                        Vector vec = serverLayout.getImages((Element) node);
                        for (int c = 0; c < vec.size(); c++)
                        {
                            if (Logger.isLoggingEnabled(100))
                            {
                                Logger.log(100, "http", "mango rhtml generator adding image via CSS: " + (String) vec.elementAt(c));
                            }
                            this.addImage((String) vec.elementAt(c));
                            mangoImageCount++;
                        }
                    }
                    catch (Throwable e)
                    {
                        // there was an error, so disable mango object model
                        canUseMangoForImages = false;
                        // Any Throwable, errors included, turns CSS image lookup off for the
                        // remaining elements and is logged with its stack trace; the walk itself
                        // continues.
                        net.rim.protocol.iplayer.connection.handler.device.http.util.ErrorLogger.logStackTraceOfThrowable(e);
                    }
                }
            }
            // Runs only when there is no child to enter. It tries the next sibling first;
            // otherwise it climbs one level, lowers the block depth, writes the parent's end byte
            // if due and repeats from the parent. A null parent means the root has been left,
            // which ends both loops.
            while (firstChild == null)
            {
                firstChild = walker.nextSibling();

                if (firstChild != null)
                {
                    break;
                }
                firstChild = walker.parentNode();

                if (firstChild != null)
                {
                    // provide the end tag
                    if (inHTMLBlock > 0)
                    {
                        inHTMLBlock--;
                    }

                    // Pops the entry pushed when this parent's children were entered.
                    if (((Boolean) elementStack.pop()))
                    {
                        output.writeByte(0);
                    }
                }
                else
                {
                    break;
                }
            }
            // null here ends the outer loop.
            node = firstChild;

        }
    }

    /**
     * Sends the images collected during the walk and completes the output. The budget is the
     * configured limit in KB times 1024 minus RESERVED_BYTES; if the markup already fills it, the
     * output is marked truncated and nothing else happens. The first inlineImagesBegin images
     * (default 5) are written with their lengths before the size headers; after that the headers
     * are written and the output flushed, and later images go into slots. Counts and skipped sizes
     * are logged at the end when an HTTP fetcher exists.
     */
    public void endDocument()
    {
        // done
        finishParsing();

        int maxByteSize = -1;
        RimPublicProperties pp = RimPublicProperties.getInstance();
        //Default 128KB.
        maxByteSize = (pp.getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend", 128)) * 1024;
        // we're going to reserve enough space for the initial image information block.
        maxByteSize = maxByteSize - RESERVED_BYTES;

        // the number of inline images
        int inlineEnable = pp.getIntProperty("application.handler.html.inlineImagesBegin", 5);

        // if we overrun the page size even before we get to write images, stop here
        if (output.getPosition() >= maxByteSize)
        {
            // Returns before the progress listener is told and before any size header is written.
            output.writeTruncated(null);
            return;
        }

        // done parsing, retrieve remaining media objects
        if (progressListener != null)
        {
            progressListener.notifyDone();
        }

        // we can write the headers at this point
        if (inlineEnable <= 0)
        {
            // With a zero or negative inline allowance the headers go out first and the budget
            // shrinks by the markup already written, e.g. 129024 - 40000 = 89024 bytes left for
            // images.
            writeSizeHeaders();
            maxByteSize -= output.getPosition();
            output.flush();
        }

        if (this.resourceFetcher != null)
        {
            long actual = 0;

            // Bytes written per image index, zero until that image is written; used to shift the
            // insert offset of images with higher indexes.
            int[] imgDataLens = new int[imageUrls.size()];

            // Remaining time in milliseconds, reduced by the real wait of each poll; once it
            // reaches zero the loop stops even if images remain.
            long timeout = IntUtil.toMillis(resourceFetcher.getTimeout());

            for (; resourceFetcher.hasNext(); )
            {
                if (timeout <= 0)
                {
                    Logger.log(2, "http", "Timeout fetching images");
                    break;
                }

                // Time in milliseconds since 1970
                long start = System.currentTimeMillis();

                // Each poll waits at most three seconds, so an empty poll comes back often enough
                // to flush partial output.
                ImageResult result = resourceFetcher.poll(Math.min(timeout, 3000));

                timeout -= System.currentTimeMillis() - start;

                // The size headers are written once, and the output so far is flushed with the
                // complete flag false.
                if (result == null)
                {
                    // The poll could have returned prematurely. Go back to waiting.
                    this.writeSizeHeaders();
                    output.setComplete(false);
                    output.flush();

                    continue;
                }
                byte[] data = result.getData();
                int imgIndex = imageUrls.indexOf(result.getLocation());
                // Results for URLs that were never queued, or for images already handled, are
                // skipped without marking anything.
                if (imgIndex == -1 || imageOffsets[imgIndex] == -1)
                {
                    continue; // skip this image
                }
                // Images with lower indexes were reserved earlier in the output, and each one
                // written adds its bytes before this slot, so the insert offset is the reserved
                // position plus their written lengths. Example: image 2 reserved at 5000, with
                // images 0 and 1 written as 300 and 700 bytes, goes in at 6000.
                int dataOffset = imageOffsets[imgIndex];
                for (int j = 0; j < imgIndex; j++)
                {
                    dataOffset += imgDataLens[j];
                }
                if (data != null)
                {
                    String resolvedURL = this.resourceFetcher.getResolvedUrl(result.getLocation());

                    // idIdentifier stays -1 unless the chosen write path needs the image index in
                    // the payload; numExtraBytes is the space reserved on top of the payload, 17
                    // plus the URL's byte length for indexed output on devices from 16003 (57 for
                    // a 40-byte URL) and 7 otherwise.
                    int idIdentifier = -1;
                    int numExtraBytes = -1;
                    // We need some space for the markup and the headers that we
                    // will be seeing in writeImage. We need 7 bytes as the minimum
                    // reserved space.
                    if (output.isIndexed())
                    {
                        if (this._deviceVersion >= 16003)
                        {
                            idIdentifier = imgIndex;
                            numExtraBytes = 17 + resolvedURL.getBytes().length;
                        }
                        else
                        {
                            numExtraBytes = 7;
                        }
                    }
                    else
                    {
                        if (output.isStreaming() || inlineEnable <= 0)
                        {
                            idIdentifier = imgIndex;
                            numExtraBytes = 7;
                        }
                        else
                        {
                            numExtraBytes = 7;
                        }
                    }
                    EncodedPayload payload = output.prepareImage(resolvedURL, result, mac, idIdentifier);

                    // Must stay strictly below the budget. Example: 100000 bytes already written,
                    // a 20000-byte payload and 7 extra bytes give 120007 < 129024, so the image is
                    // written; an image that does not fit is left out but still marked handled
                    // below.
                    if ((output.getLength() + payload.data.length + numExtraBytes) < maxByteSize)
                    {
                        //write image data/refs out only if there's enough
                        // space available.
                        result.getResponseHeaders();
                        // Only 200 and 304 are counted; images with other statuses are still
                        // written.
                        int statusCode = result.getStatusCode();
                        // account for the image in the correct list depending on status
                        if (statusCode == HttpStatus.SC_OK)
                        {
                            this.sentImageCount++;
                        }
                        else if (statusCode == HttpStatus.SC_NOT_MODIFIED)
                        {
                            this.updatedImageCount++;
                        }
                        // Indexed output on devices from 16003 uses writeIndexedImage, older
                        // indexed output writeImage, streaming or exhausted-inline output
                        // writeImageSlot, and the remaining case writeImageWithLength; every path
                        // except writeImageSlot records the written length for later offsets.
                        if (output.isIndexed())
                        {
                            if (this._deviceVersion >= 16003)
                            {
                                imgDataLens[imgIndex] = output.writeIndexedImage(dataOffset, resolvedURL, payload, imgIndex);
                            }
                            else
                            {
                                //write the image bytes.
                                // the image data length returned is
                                // the data(and hdrs) length in the headres block.
                                imgDataLens[imgIndex] = output.writeImage(dataOffset, payload);
                            }
                        }
                        else
                        {
                            if (output.isStreaming() || inlineEnable <= 0)
                            {
                                output.writeImageSlot(imgIndex, payload);
                            }
                            else
                            {
                                // we are using inline images, write the image body
                                // and the image length at which we started the doc(which is imageLengths[index]).
                                imgDataLens[imgIndex] = output.writeImageWithLength(dataOffset, imageLengths[imgIndex], payload);
                                // Each inline image uses up one of the allowance; when it reaches
                                // zero the headers are written, the budget drops by the current
                                // position, the output is flushed, and later images take the slot
                                // path.
                                inlineEnable--;
                                if (inlineEnable <= 0)
                                {
                                    // we will start sending out images as and when they
                                    // come.
                                    this.writeSizeHeaders();
                                    maxByteSize -= output.getPosition();
                                    output.flush();
                                }
                            }
                        }

                    }

                }
                // Marks this index as handled whatever happened above, so a repeated result for
                // the same URL is skipped.
                imageOffsets[imgIndex] = -1; // don't fetch this imageURL again
            }
        }

        // Writes the headers if no earlier step did (streaming output never gets them), then
        // flushes the output marked complete.
        this.writeSizeHeaders();
        output.setComplete(true);
        output.flush();
        // This is a tracker for the skipped images. We now get ready to print
        // stats about images and scripts that we replaced/came up with errors.
        if (fetcher != null)
        {
            // Sizes of the skipped cache entries are summed per kind; formatSize turns e.g. 2600
            // bytes into "2.5K".
            int totalSkippedImageSize = 0;
            for (int i = 0; i < skippedImages.size(); i++)
            {
                net.rim.protocol.iplayer.connection.handler.device.bsm.BsmEntry image = (net.rim.protocol.iplayer.connection.handler.device.bsm.BsmEntry) skippedImages.elementAt(i);
                totalSkippedImageSize += image.getSize();
            }

            int totalSkippedScriptSize = 0;
            for (int i = 0; i < skippedScripts.size(); i++)
            {
                net.rim.protocol.iplayer.connection.handler.device.bsm.BsmEntry script = (net.rim.protocol.iplayer.connection.handler.device.bsm.BsmEntry) skippedScripts.elementAt(i);
                totalSkippedScriptSize += script.getSize();
            }
            // same tracker for stylesheets/css.
            int totalSkippedStyleSize = 0;
            for (int i = 0; i < skippedStyles.size(); i++)
            {
                net.rim.protocol.iplayer.connection.handler.device.bsm.BsmEntry style = (net.rim.protocol.iplayer.connection.handler.device.bsm.BsmEntry) skippedStyles.elementAt(i);
                totalSkippedStyleSize += style.getSize();
            }

            StringBuffer buf = new StringBuffer();
            buf.append("DEVICEPIN = ").append(devicePin).append(", ").append("URL = ").append(this.fetcher.getBaseURL()).append(" : ");
            buf.append("SKIPPED IMGS ").append(skippedImages.size()).append(" total size ").append(formatSize(totalSkippedImageSize)).append(", ");
            buf.append("SENT IMGS ").append(this.sentImageCount).append(", ");
            buf.append("MANGO IMGS ").append(this.mangoImageCount).append(", ");
            buf.append("UPDATED IMGS ").append(this.updatedImageCount).append(", ");

            buf.append("SKIPPED JS ").append(skippedScripts.size()).append(" total size ").append(formatSize(totalSkippedScriptSize)).append(", ");
            buf.append("SENT JS ").append(this.sentScriptCount).append(", ");
            buf.append("UPDATED JS ").append(this.updatedScriptCount).append(", ");

            buf.append("SKIPPED CSS ").append(skippedStyles.size()).append(" total size ").append(formatSize(totalSkippedStyleSize)).append(", ");
            buf.append("SENT CSS ").append(this.sentStyleCount).append(", ");
            buf.append("UPDATED CSS ").append(this.updatedStyleCount);
            String statsData = buf.toString();
            // Logged at level 4 under "HTTP".
            Logger.log(4, "HTTP", statsData);
        }
    }

    /**
     * processElement Do the actual HTML encoding of an element.
     * @return the first child to continue with, or null if the children are dropped
     */
    private Node processElement(ElementEncoder encoder, Node oldNode, Node firstChild)
    {
        // The switch decides per tag token whether the encoder keeps names enabled, whether the
        // children survive, and whether a new text child replaces them (newCSS, used for CSS and
        // scripts alike). After the switch the DOM is edited to match, and the element record is
        // written unless the encoder is suppressed.
        Node newFirstChild = firstChild;
        boolean hasChildren = false;
        if (firstChild != null)
        {
            hasChildren = true;
        }
        // The original first child is kept so it can still be replaced, or the children removed,
        // after newFirstChild has been advanced or cleared.
        Node oldFirstChild = firstChild;
        // May become 81 in the link case, which makes hasContent below treat the rewritten element
        // as content-holding.
        int index = encoder.getTagId();

        //we assume attributes will be used for each tag - can be disabled by tag below.
        encoder.enableNames();
        String newCSS = null;
        // Every listed token disables names; the default case leaves them enabled, as do tokens 99
        // and 100 before 16009, a stylesheet link whose media does not match, and the early exits
        // noted in the script cases.
        switch (index)
        {
        // Token 4 and the extended tag tokens 101 to 143.
        case 4:
        case 101:
        case 102:
        case 103:
        case 104:
        case 105:
        case 106:
        case 107:
        case 108:
        case 109:
        case 110:
        case 111:
        case 112:
        case 113:
        case 114:
        case 115:
        case 116:
        case 117:
        case 118:
        case 119:
        case 120:
        case 121:
        case 122:
        case 123:
        case 124:
        case 125:
        case 126:
        case 127:
        case 128:
        case 129:
        case 130:
        case 131:
        case 132:
        case 133:
        case 134:
        case 135:
        case 136:
        case 137:
        case 138:
        case 139:
        case 140:
        case 141:
        case 142:
        case 143:
            encoder.disableNames();
            break;
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 13:
        case 14:
        case 15:
        case 16:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 27:
        case 28:
        case 30:
        case 33:
        case 34:
        case 35:
        case 36:
        case 37:
        case 38:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 46:
        case 48:
        case 49:
        case 51:
        case 52:
        case 54:
        case 55:
        case 56:
        case 59:
        case 62:
        case 69:
        case 70:
        case 71:
        case 72:
        case 73:
        case 74:
        case 77:
        case 78:
        case 79:
        case 80:
        case 82:
        case 83:
        case 85:
        case 88:
        case 90:
        case 93:
        case 94:
        case 96:
        case 97:
        case 98:
            encoder.disableNames();
            break;
        // These tags also make the next text node drop a leading space when it is collapsed.
        case 12:
        case 17:
        case 18:
        case 45:
        case 53:
            collapseWhitespace = true;
            encoder.disableNames();
            break;
        case 26:
        case 29:
        case 31:
        case 32:
        case 57:
        case 60:
        case 65:
        case 66:
        case 67:
        case 76:
        case 95:
            encoder.disableNames();
            break;
        // Besides disabling names and setting collapseWhitespace, this tag queues the site's
        // favicon on devices from 16007 when an HTTP fetcher exists.
        case 47:
            // also offer the site's favicon
            if (this._deviceVersion >= 16007 && this.fetcher != null)
            {
                URL base = this.fetcher.getBaseURL();
                try
                {
                    // Keeps the scheme, host and port of the fetcher's base URL and replaces the
                    // path with /favicon.ico; a port of -1 is accepted by this URL constructor as
                    // the default port.
                    URL favicon = new URL(base.getProtocol(), base.getHost(), base.getPort(), "/favicon.ico");
                    if (Logger.isLoggingEnabled(100))
                    {
                        Logger.log(100, "http", "mango rhtml generator adding image via T_HTML tag: " + favicon.toString());
                    }
                    addImage(favicon.toString());
                }
                catch (MalformedURLException e)
                {
                    // no favicon for this base URL
                }
            }
            collapseWhitespace = true;
            encoder.disableNames();
            break;
        // Token 50 is queued through addImgTag only on devices from 16007; older devices get the
        // element without its image being queued.
        case 50:
            if (this._deviceVersion >= 16007)
            {
                addImgTag(encoder);
            }
            encoder.disableNames();
            break;
        // Link handling: the rel value chooses between the stylesheet path and the icon path, and
        // any other rel only has its names disabled.
        case 58:
        {
            encoder.disableNames();
            String rel = null;
            // The values of attributes 190, 139 and 189 are used as type, media and title, and are
            // written back under those names if the link becomes a style element; attribute 125
            // supplies the URL.
            AttributeEntry attrEnt = encoder.findAttribute(169);
            if (attrEnt != null)
            {
                rel = attrEnt._value;
                // if CSS is accepted, use CSS tags but rewrite URLs
                if (this.cssAccepted && rel != null && rel.equalsIgnoreCase("stylesheet"))
                {
                    encoder.enableNames();
                    String mediaType = null;
                    String media = null;
                    String title = null;
                    attrEnt = encoder.findAttribute(190);
                    if (attrEnt != null)
                    {
                        mediaType = attrEnt._value;
                    }

                    attrEnt = encoder.findAttribute(139);
                    if (attrEnt != null)
                    {
                        media = attrEnt._value;
                    }

                    attrEnt = encoder.findAttribute(189);
                    if (attrEnt != null)
                    {
                        title = attrEnt._value;
                    }

                    // mediaMatches may also record the title as the page's default style.
                    if (mediaMatches(mediaType, media, title))
                    {
                        encoder.disableNames();
                        // fetch any resources referenced by this CSS
                        String href = null;

                        attrEnt = encoder.findAttribute(125);
                        if (attrEnt != null)
                        {
                            href = attrEnt._value;
                            // resolve the URL so that relative URLs like "../../foo.gif"
                            // are unambiguous
                            if (href != null && this.fetcher != null)
                            {
                                // Resolving first makes processedStyles and the device cache see
                                // one URL for a sheet however relatively it was written.
                                href = this.fetcher.getResolvedUrl(href);
                                // From device version 16008 the sheet is sent as a separate
                                // resource and the link element stays; before that its text is
                                // pulled into the page as a style element.
                                if (inlineCssAllowed)
                                {
                                    fetchStyleSheet(href);
                                }
                                else
                                {
                                    Object[] results = this.fetcher.loadTextualUrl(href, true, this._encoding);
                                    String href_contents = null;
                                    // A usable result has four entries: [0] the status as an
                                    // Integer, [1] the response headers, [2] the text; any other
                                    // shape leaves href_contents null and the link unchanged.
                                    if (results != null && results.length == 4)
                                    {
                                        Integer statusCode = (Integer) results[0];

                                        // The text is used only with status 200 and, when headers
                                        // came back, only if ContentTranscoder.isSameOriginOrCss
                                        // accepts the sheet against the page URL.
                                        if (statusCode.intValue() == 200 && !(results[1] instanceof HeaderGroup && !ContentTranscoder.isSameOriginOrCss(this.baseUrl.toString(), href, (HeaderGroup) results[1])))
                                        {
                                            href_contents = (String) results[2];
                                        }
                                    }
                                    if (href_contents != null)
                                    {
                                        // Pretty printing is on by default; its result replaces
                                        // the text only when non-null, so a formatter that returns
                                        // null leaves the fetched CSS as it was.
                                        href_contents = href_contents.trim();
                                        // pretty print the CSS
                                        if (RimPublicProperties.getInstance().getBooleanProperty("application.handler.html.css.UsePrettyPrinter", true))
                                        {
                                            net.rim.protocol.http.content.transcoder.css.CssFormatter prettyPrinted =
                                                    new net.rim.protocol.http.content.transcoder.css.CssPrettyPrinter(this.cssMediaMatch, true, this.cssMedia, this.fetcher);
                                            String pp = prettyPrinted.format(href_contents, href);
                                            if (pp != null)
                                            {
                                                href_contents = pp;
                                            }
                                        }
                                        // create a style tag
                                        encoder.setName("style".toCharArray());
                                        // type, media and title are added to the renamed element
                                        // only when the link had them.
                                        if (mediaType != null)
                                        {
                                            encoder.setAttributeName("type");
                                            encoder.addAttribute(mediaType, false);
                                        }
                                        if (media != null)
                                        {
                                            encoder.setAttributeName("media");
                                            encoder.addAttribute(media, false);
                                        }

                                        if (title != null)
                                        {
                                            encoder.setAttributeName("title");
                                            encoder.addAttribute(title, false);
                                        }
                                        encoder.disableNames();

                                        // we're converting this <link> to a <style> holding the fetched CSS
                                        index = 81;
                                        // Setting index to 81 makes hasContent treat the element
                                        // as content-holding when it is written below.
                                        newCSS = href_contents;
                                    }
                                }
                            }
                        }
                    }
                }
                else if (Strings.isIconRel(rel))
                {
                    // Icon links queue their URL through addImage, which encodes and resolves it.
                    AttributeEntry attribute_l = encoder.findAttribute(125);
                    if (attribute_l != null)
                    {
                        addImage(attribute_l._value);
                    }
                }
            }
            break;
        }
        // Only when defaultStyleEnabled is set: if attribute 128 equals "default-style" ignoring
        // case and surrounding spaces, the value of attribute 110 replaces defaultStyle, which
        // mediaMatches compares titles against.
        case 61:
            encoder.disableNames();
            // check for specialized handlers : defaultStyle
            if (this.defaultStyleEnabled)
            {
                AttributeEntry httpEntry = encoder.findAttribute(128);
                if (httpEntry != null)
                {
                    String attribName = httpEntry._value;
                    if (attribName != null && attribName.trim().equalsIgnoreCase("default-style"))
                    {
                        httpEntry = encoder.findAttribute(110);
                        if (httpEntry != null && httpEntry._value != null)
                        {
                            this.defaultStyle = httpEntry._value;
                        }
                    }
                }
            }
            break;
        // On devices up to 16010 with script support, an element with children loses them and
        // keeps names enabled; otherwise it keeps its children and only its names are disabled.
        case 63:
            if (this._deviceVersion <= 16010)
            {
                if (hasChildren && jsAccepted)
                {
                    // scripts are handled, so drop the contents of this element
                    newFirstChild = null;
                    break;
                }
            }
            encoder.disableNames();
            break;
        // rewriteObjectType may change or add the type attribute before names are disabled.
        case 64:
            rewriteObjectType(encoder);
            encoder.disableNames();
            break;
        case 68:
            encoder.disableNames();
            break;
        // Script handling. The text of all children is concatenated into inlineScript; the loop
        // leaves newFirstChild null, so the original children are removed afterwards unless newCSS
        // supplies replacement text.
        case 75:
        {
            // collect the inline script text
            String inlineScript;
            if (hasChildren)
            {
                inlineScript = "";
                for (; newFirstChild != null; newFirstChild = newFirstChild.getNextSibling())
                {
                    inlineScript = inlineScript + newFirstChild.getNodeValue();
                }
            }
            else
            {
                inlineScript = null;
            }
            // Defaults for inline scripts: status 200 and no headers.
            int statusCode = 200;
            HeaderGroup responseHeaders = null;
            if (jsAccepted)
            {
                String script = inlineScript;
                String src = null;
                // With a src value, the device cache is checked first unless no-cache was
                // requested, then the file is fetched; text with status 200 replaces any inline
                // text and the src attribute is removed, so compileScript can point src at the
                // stored resource instead.
                AttributeEntry srcEntry = encoder.findAttribute(181);
                if (srcEntry != null)
                {
                    src = srcEntry._value;
                    net.rim.protocol.iplayer.connection.handler.device.bsm.BsmEntry cachedScript = null;
                    if (this.fetcher != null && src != null)
                    {
                        src = this.fetcher.getResolvedUrl(src);
                        // check the BSM stored scripts if the user hasn't requested to reload the page
                        if (!this.noCache)
                        {
                            net.rim.protocol.iplayer.connection.handler.device.bsm.BsmCache bsm = net.rim.protocol.iplayer.connection.handler.device.bsm.BsmCache.getCache(this._deviceId, this.bsmId);
                            if (bsm != null)
                            {
                                cachedScript = bsm.getEntry(src);
                            }
                        }
                    }
                    // A valid cached copy skips fetching and compiling; the element keeps its src
                    // and its inline text is still removed.
                    if (cachedScript != null && !cachedScript.isExpired())
                    {
                        // the device already has this script
                        this.skippedScripts.add(cachedScript);
                        encoder.disableNames();
                        break;
                    }
                    if (this.fetcher != null && src != null)
                    {
                        // The script's own charset attribute takes precedence over the document
                        // encoding.
                        String charset = null;
                        AttributeEntry charsetEntry = encoder.findAttribute(97);
                        if (charsetEntry != null)
                        {
                            charset = charsetEntry._value;
                        }
                        if (charset == null)
                        {
                            charset = this._encoding;
                        }
                        Object[] results = this.fetcher.loadTextualUrl(src, true, charset);
                        String contents = null;
                        if (results != null && results.length == 4)
                        {
                            statusCode = ((Integer) results[0]).intValue();
                            if (statusCode == 200)
                            {
                                contents = (String) results[2];
                            }
                            // Headers are kept only when there is a cache id; they are then stored
                            // with the compiled resource.
                            if (this.bsmId != null)
                            {
                                responseHeaders = (HeaderGroup) results[1];
                            }
                        }
                        if (contents != null)
                        {
                            script = contents.trim();
                            encoder.removeAttribute(181);
                        }
                    }
                }
                // The language value maps "javascript1.0" to "javascript1.5" onto 100 to 150;
                // "javascript" alone, an unlisted number or "livescript" leaves version 0.
                AttributeEntry languageEntry = encoder.findAttribute(133);
                int version = 0;
                if (languageEntry != null)
                {
                    String language = languageEntry._value;
                    if (language != null && language.length() > 0)
                    {
                        String lang = language.toLowerCase().trim();
                        if (lang.equalsIgnoreCase("livescript"))
                        {
                            // LiveScript is treated as unversioned JavaScript
                            String versionStr = "javascript";
                        }
                        else
                        {
                            // Any other language breaks out of the switch: nothing is compiled,
                            // names stay enabled and the inline text is still removed.
                            if (!lang.startsWith("javascript"))
                            {
                                // not a language we handle
                                break;
                            }
                            // "javascript1.3".substring(10) is "1.3", parsed as 1.3F and matched
                            // exactly, giving 130; "javascript" leaves an empty string, which
                            // throws and keeps 0.
                            String versionStr = lang.substring(10);
                            try
                            {
                                float parsedVersion = Float.parseFloat(versionStr);
                                if (parsedVersion == 1.0F)
                                {
                                    version = 100;
                                }
                                else if (parsedVersion == 1.1F)
                                {
                                    version = 110;
                                }
                                else if (parsedVersion == 1.2F)
                                {
                                    version = 120;
                                }
                                else if (parsedVersion == 1.3F)
                                {
                                    version = 130;
                                }
                                else if (parsedVersion == 1.4F)
                                {
                                    version = 140;
                                }
                                else if (parsedVersion == 1.5F)
                                {
                                    version = 150;
                                }
                            }
                            catch (NumberFormatException e)
                            {
                                // no usable version given
                            }
                        }
                    }
                }
                encoder.disableNames();
                if (script != null)
                {
                    // Passing the encoder lets compileScript add a src attribute naming the stored
                    // resource. A non-null result is pretty-printed or raw text to put back as the
                    // child; null (compiled, already written or failed) leaves the element without
                    // children.
                    String compiled = compileScript(script, src, statusCode, responseHeaders, version, encoder);
                    if (compiled != null)
                    {
                        newCSS = compiled;
                    }
                    else
                    {
                        newFirstChild = null;
                    }
                }
            }
            break;
        }
        // Style handling runs only when the first child is text; the children are dropped in every
        // such case unless CSS text is put back through newCSS.
        case 81:
        {
            if (hasChildren && newFirstChild instanceof Text)
            {
                if (this.cssAccepted)
                {
                    String mediaType = null;
                    String media = null;
                    String title = null;
                    AttributeEntry attrEnt = encoder.findAttribute(190);
                    if (attrEnt != null)
                    {
                        mediaType = attrEnt._value;
                    }
                    attrEnt = encoder.findAttribute(139);
                    if (attrEnt != null)
                    {
                        media = attrEnt._value;
                    }
                    attrEnt = encoder.findAttribute(189);
                    if (attrEnt != null)
                    {
                        title = attrEnt._value;
                    }
                    if (mediaMatches(mediaType, media, title))
                    {
                        String css = "";
                        for (; newFirstChild != null; newFirstChild = newFirstChild.getNextSibling())
                        {
                            css = css + newFirstChild.getNodeValue();
                        }
                        String[] encodingTags = null;
                        CssTranscoder transcoder = new CssTranscoder(this);
                        // Compatibility mode 2 of a RimDocument is passed on as a boolean; any
                        // other document passes false.
                        if (this._document instanceof RimDocument)
                        {
                            transcoder.processCss(this.baseUrl.toString(), css, ((RimDocument) this._document).getCompatibilityMode() == 2);
                        }
                        else
                        {
                            transcoder.processCss(this.baseUrl.toString(), css, false);
                        }
                        // Binary CSS is stored as a separate resource named InternedDataN with its
                        // own Content-Type and Content-Length headers, and the element points at
                        // it through src with the new type; css becomes null, so no text child is
                        // kept.
                        if (transcoder.useBinary)
                        {
                            byte[] cssData = transcoder.binaryData;
                            if (cssData != null)
                            {
                                // the binary CSS is sent as a separate resource referenced by src
                                css = null;
                                encodingTags = transcoder.encodingTags;
                                if (mediaType != null)
                                {
                                    encoder.removeAttribute(190);
                                }
                                String cssContentType = transcoder._contentType;
                                encoder.setAttributeName("type");
                                encoder.addAttribute(cssContentType, false);
                                HeaderGroup headers = new HeaderGroup();
                                headers.addHeader(new Header("Content-Type", cssContentType));
                                headers.addHeader(new Header("Content-Length", Integer.toString(cssData.length)));
                                String resourceName = "InternedData" + internedCounter;
                                internedCounter++;
                                this.output.addResource(output.getPosition(), resourceName, cssContentType, cssData, headers, null, 200, true);
                                encoder.removeAttribute(181);
                                encoder.setAttributeName("src");
                                encoder.addAttribute(resourceName, false);
                            }
                        }
                        else if (transcoder.prettyPrinted != null)
                        {
                            // Otherwise the formatted text, when produced, becomes the new child;
                            // with neither result the collected CSS is put back unchanged.
                            css = transcoder.prettyPrinted;
                            encodingTags = transcoder.encodingTags;
                        }
                        // Sheets referenced from the inline CSS are fetched and stored through
                        // fetchStyleSheet when a fetcher exists.
                        if (encodingTags != null && this.fetcher != null)
                        {
                            for (int i = 0; i < encodingTags.length; i++)
                            {
                                fetchStyleSheet(encodingTags[i]);
                            }
                        }
                        encoder.disableNames();
                        newCSS = css;
                    }
                }
                newFirstChild = null;
            }
            break;
        }
        case 84:
        case 86:
        case 89:
        case 92:
            collapseWhitespace = true;
            encoder.disableNames();
            break;
        case 87:
            encoder.disableNames();
            break;
        case 91:
            collapseWhitespace = true;
            encoder.disableNames();
            break;
        // On devices below 16009 these two tags keep their names enabled.
        case 99:
        case 100:
            if (this._deviceVersion >= 16009)
            {
                encoder.disableNames();
            }
            break;
        default:
            break;
        }
        // The new text replaces the original first child in place, or is appended when there was
        // none, and becomes the child the walk continues with.
        if (newCSS != null)
        {
            // replace the contents with the new text
            Node newNode = _document.createTextNode(newCSS);

            if (oldFirstChild != null)
            {
                oldNode.replaceChild(newNode, oldFirstChild);
            }
            else
            {
                // create a new firstChild
                newNode = oldNode.appendChild(newNode);
            }
            newFirstChild = newNode;
        }
        // if the contents were dropped, remove them from the element
        if (newFirstChild == null && oldFirstChild != null)
        {
            // Removes from the last child backwards because the NodeList is live and shrinks with
            // each removal.
            NodeList children = oldNode.getChildNodes();

            for (int i = children.getLength() - 1; i >= 0; i--)
            {
                oldNode.removeChild(children.item(i));
            }
        }
        if (!encoder.isSuppressed())
        {
            // If this element has children or is allowed to contain content then, dont treat it as empty.
            boolean closed = (newFirstChild != null || hasContent(index));

            // closed is true when children remain or the tag can hold content.
            encoder.writeElement(closed);
        }
        return newFirstChild;
    }

    /*
     * Determines whether the given tag can contain any content.
     */
    private boolean hasContent(int index)
    {
        // Lists the tokens of elements that never hold content; writeDomNodes and processElement
        // use the answer to decide on end markers. Any token not listed, including unknown ones,
        // counts as content-holding.
        switch (index)
        {
        case 10:
        case 12:
        case 13:
        case 18:
        case 24:
        case 37:
        case 46:
        case 50:
        case 51:
        case 53:
        case 58:
        case 61:
        case 69:
        case 99:
        case 104:
        case 116:
        case 139:
        case 142:
            return false;
        default:
            return true;
        }
    }

    /**
     * Adds an image tag. <img...> tags may contain certain attributes with URLs which correspond to images.
     * @param encoder the encoder of the element associated with the tag
     */
    private void addImgTag(ElementEncoder encoder)
    {
        // The image URL comes from attribute 181; without it nothing is queued.
        AttributeEntry attrEnt = encoder.findAttribute(181);
        if (attrEnt != null)
        {
            // With tracking-pixel bypass on, URLs that TrackingFilter recognises are dropped, and
            // so are images whose width and height entries are both present and at most
            // trackingPixelMaxDimension and whose URL contains '?'.
            if (ImageFilterSettings.bypassTrackingPixels)
            {
                if (TrackingFilter.isTracker(attrEnt._value))
                {
                    return;
                }
                else
                {
                    AttributeEntry widthEntry = encoder.findAttribute(198);
                    AttributeEntry heightEntry = encoder.findAttribute(124);
                    // if we have both width and height as very small and the URL has parameters (denoted by a question mark),
                    // assume and handle as a tracking pixel and discard
                    if (widthEntry != null && heightEntry != null)
                    {
                        int width = widthEntry.numericValue;
                        int height = heightEntry.numericValue;
                        if (width <= ImageFilterSettings.trackingPixelMaxDimension && height <= ImageFilterSettings.trackingPixelMaxDimension && attrEnt._value.contains("?"))
                        {
                            return;
                        }
                    }
                }
            }
            if (Logger.isLoggingEnabled(100))
            {
                Logger.log(100, "http", "mango rhtml generator adding image via T_IMG tag: " + attrEnt._value);
            }
            addImage(attrEnt._value);
        }
    }

    /**
     * Adds an image to the list of images determined to be in the document.
     * @param url URL of the image
     */
    protected void addImage(String url)
    {
        // images need to be encoded with non-ASCII characters
        url = URIEncoderUtil.encodeNonUSASCII(url);
        // now resolve the URL
        String resolvedURL = url;
        // Either queues an image for endDocument or records that the device already has it. The
        // URL is encoded, resolved, checked against the device cache, then against the queue, the
        // fetcher's shouldFetch and the ignore list, in that order.
        if (this.resourceFetcher != null)
        {
            resolvedURL = this.resourceFetcher.getResolvedUrl(url);
        }
        net.rim.protocol.iplayer.connection.handler.device.bsm.BsmEntry image = null;
        // check the BSM stored images if the users hasn't requested to reload the page
        if (!this.noCache && this.resourceFetcher != null && resolvedURL != null)
        {
            net.rim.protocol.iplayer.connection.handler.device.bsm.BsmCache instance = net.rim.protocol.iplayer.connection.handler.device.bsm.BsmCache.getCache(this._deviceId, this.bsmId);
            if (instance != null)
            {
                image = instance.getEntry(resolvedURL);
            }
        }
        // Cached images are never fetched; several references to one image leave a single skipped
        // entry, compared by digest.
        if (image != null && !image.isExpired())
        {
            boolean alreadySkipped = false;
            for (int c = 0; c < skippedImages.size(); c++)
            {
                // check if the images are the same. This means that there are multiple references
                // in the page,since all references have the same URL.
                if (Arrays.equals(((net.rim.protocol.iplayer.connection.handler.device.bsm.BsmEntry) skippedImages.elementAt(c)).getDigest(),
                        image.getDigest()))
                {
                    alreadySkipped = true;
                }
            }
            if (!alreadySkipped)
            {
                // image is not yet in the skipped images
                skippedImages.add(image);
            }
        }
        else if (this.resourceFetcher != null && !imageUrls.contains(resolvedURL) && this.resourceFetcher.shouldFetch(resolvedURL))
        {
            // The ignore list is checked against the encoded but unresolved URL.
            if (this.ignoredImages.contains(url))
            {
                return;
            }
            // The new image takes the next index, shared by imageUrls, imageOffsets and
            // imageLengths; endDocument finds a result's index through imageUrls.
            int index = imageUrls.size();
            imageUrls.addElement(resolvedURL);
            // create a new file entry for the image
            int[] newOffsets = new int[index + 1];
            // The arrays grow by exactly one per image, copying the old entries across.
            int[] newLengths = new int[index + 1];
            boolean[] newImgIndexes = new boolean[index + 1];
            System.arraycopy(imageOffsets, 0, newOffsets, 0, index);
            System.arraycopy(imageLengths, 0, newLengths, 0, index);
            imageOffsets = newOffsets;
            imageLengths = newLengths;
            // The current output position is where endDocument later inserts this image's data.
            imageOffsets[index] = output.getPosition();
            if (!output.isIndexed())
            {
                // Non-indexed output gets a reference written now, and its byte count becomes
                // imageLengths[index], later passed to writeImageWithLength; indexed output writes
                // nothing here, so the length stays 0.
                output.writeImageReference(imageOffsets[index], this.resourceFetcher.getResolvedUrl(resolvedURL), index);
            }

            imageLengths[index] = output.getPosition() - imageOffsets[index];
        }
    }

    /**
     * Writes a DOCTYPE to the markup stream.
     * @param doctype the DOCTYPE to write int the form of "DOCTYPE...."
     */
    private void writeDoctype(String doctype)
    {
        // The record is bytes 255 and 10 followed by the text as UTF-8; a string without the word
        // DOCTYPE in any case writes nothing.
        if (doctype.toUpperCase().indexOf("DOCTYPE") != -1)
        {
            output.writeByte(255);
            output.writeByte(10);
            byte data[] = null;
            try
            {
                data = doctype.getBytes("UTF-8");
            }
            catch (Exception e)
            {
                // Falls back to the platform default encoding.
                data = doctype.getBytes();
            }
            output.writeByteArray(data);
        }
    }

    /**
     * Called once parsing is finished; currently does nothing.
     */
    private void finishParsing()
    {
    }

    /**
     * Format a size with K.D where K is kilobytes up to one decimal place.
     * @param size the size of the image in bytes
     * @return the formatted size
     */
    private static String formatSize(int size)
    {
        // Truncates instead of rounding: 2600 bytes are 2 KB with 552 left, 552 / 100 = 5, giving
        // "2.5K"; 1500 bytes give "1.4K".
        int kbytes = size / 1024;
        size -= (kbytes * 1024);
        //divide by 100 to get the KB up to 1 decimal.
        int hundreds = size / 100;
        return Integer.toString(kbytes) + '.' + Integer.toString(hundreds) + 'K';
    }

    /**
     * Collapses whitespace into a single space. Removes extra spaces as well.
     * @param string the content which we want to collapse
     * @param collapseSpaces whether a leading space is dropped
     * @return the string of char data with whitespaces collapsed
     */

    private static String collapseSpaces(String string, boolean collapseSpaces)
    {
        // Tab, form feed, zero-width space, newline and carriage return become spaces in place
        // before each test, so a run of mixed whitespace shrinks to one space; trailing spaces and
        // non-breaking spaces are kept. Example: "\ta\r\n b" gives " a b", or "a b" with
        // collapseSpaces.
        char[] chars = string.toCharArray();
        // The result can only be shorter, so the input length is enough.
        char[] outputChars = new char[string.length()];
        int offset = 0;
        if (chars.length != 0)
        {
            // Translate all whitespace characters to spaces
            if (chars[0] == '\t' || chars[0] == '\f' || chars[0] == '\u200b' || chars[0] == '\n' || chars[0] == '\r')
            {
                chars[0] = ' ';
            }
            // With collapseSpaces a leading space is dropped, and the loop then drops the rest of
            // that run, so "  x" becomes "x".
            if (chars[0] != ' ' || !collapseSpaces)
            {
                outputChars[0] = chars[0];
                offset++;
            }
        }
        for (int i = 1; i < chars.length; i++)
        {
            if (chars[i] == '\t' || chars[i] == '\f' || chars[i] == '\u200b' || chars[i] == '\n' || chars[i] == '\r')
            {
                chars[i] = ' ';
            }
            // Compares with the previous character after its translation, so a second whitespace
            // character of any kind is skipped.
            if (chars[i] != ' ' || chars[i - 1] != ' ')
            {
                outputChars[offset] = chars[i];
                offset++;
            }
        }

        return new String(outputChars, 0, offset);
    }

    /**
     * Determines the required charset for displaying the string.
     * @param s the string to check
     * @return the ISO-8859-1 charset if the string only contains ISO-8859-1 characters, UTF-8 otherwise.
     */
    private static String charsetFor(String s)
    {
        return containsWideString(s) ? HTMLBinaryConstants.CHARSET_UTF_8 : HTMLBinaryConstants.CHARSET_IS8859_1;
    }

    /**
     * Determines if the string has characters that are not in the ISO8859-1 set.
     */
    private static boolean containsWideString(String s)
    {
        // Tests the high byte of each UTF-16 unit: 'é' is 0x00E9 and passes, '€' is 0x20AC and
        // returns true; an empty string returns false.
        int sLen = s.length();
        for (int index = 0; index < sLen; ++index)
        {
            char data = s.charAt(index);
            char mask = (char) ((data) & 0xFF00);
            if (mask != 0)
            {
                return true;
            }
        }
        return false;
    }

    // Used for converting char[]s.
    static String charsetForChars(char[] s)
    {
        // Same test over a char array, for callers that hold names or values as char[].
        return containsWideChars(s) ? HTMLBinaryConstants.CHARSET_UTF_8 : HTMLBinaryConstants.CHARSET_IS8859_1;
    }

    private static boolean containsWideChars(char[] s)
    {
        for (int index = 0; index < s.length; ++index)
        {
            char data = s[index];
            char mask = (char) ((data) & 0xFF00);
            if (mask != 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the index of an equal string added earlier, or adds the string to the output under
     * the next slot and caches the index the output returns, so two identical text nodes cost one
     * table entry. The boolean passed is true for devices below 16007.
     */
    final int internString(String string, String charset)
    {
        int idx = 0;
        Integer entry = (Integer) this.stringIndexCache.get(string);
        if (entry != null)
        {
            idx = entry.intValue();
            cacheHits++;
        }
        else
        {
            idx = output.addString(string, charset, null, this._deviceVersion < 16007, this.nextStringIndex);
            this.stringIndexCache.put(string, new Integer(idx));
            this.nextStringIndex++;
        }
        return idx;
    }

    /**
     * Same as internString for a char array, keyed through a CharArrayKey in the same cache and
     * sharing the slot counter.
     */
    final int internChars(char[] chars, String charset)
    {
        CharArrayKey key = new CharArrayKey(chars);
        int idx = 0;
        Integer entry = (Integer) this.stringIndexCache.get(key);
        if (entry != null)
        {
            idx = entry.intValue();
            cacheHits++;
        }
        else
        {
            idx = output.addChars(chars, charset, null, this._deviceVersion < 16007, this.nextStringIndex);
            this.stringIndexCache.put(key, new Integer(idx));
            this.nextStringIndex++;
        }
        return idx;
    }

    /**
     * Writes out the size headers to indicate the size of the file.
     */
    private void writeSizeHeaders()
    {
        // Streaming output never gets these slots filled, and later calls after the first do
        // nothing.
        if (!this.sizeHeadersWritten && !output.isStreaming())
        {
            output.setIntAt(this.positionSlot, output.getPosition());
            output.setIntAt(this.positionSlot + 5, 0);
            this.sizeHeadersWritten = true;
        }
    }

    /**
     * Rewrites the type of an object to the first accepted type that can be transcoded to.
     */
    private void rewriteObjectType(ElementEncoder encoder)
    {
        // Finds the first type in the client's Accept list, in the order MediaTypesOrderedList
        // gives, to which a registered content transcoder can convert the object, and writes it
        // into the type attribute. The source type comes from the type attribute, or from the one
        // class id that the code maps to application/x-shockwave-flash; without either nothing
        // changes.
        if (accept == null)
        {
            return;
        }

        AttributeEntry element = encoder.findAttribute(190);

        String targetType = null;
        AttributeEntry classid = encoder.findAttribute(101);
        if (element != null && element._value != null)
        {
            targetType = element._value;
        }
        else if (classid != null)
        {
            // classid="clsid:D27CDB6E-AE6D-11cf-96B8-444553540000" is shockwave/flash
            if (classid._value != null && classid._value.equalsIgnoreCase("clsid:D27CDB6E-AE6D-11cf-96B8-444553540000"))
            {
                targetType = "application/x-shockwave-flash";
            }
        }
        if (targetType != null)
        {
            final MediaType target = new MediaType(targetType);
            final MediaTypesOrderedList candidates = new MediaTypesOrderedList();
            candidates.add(accept);

            List orderedCandidates = candidates.getOrderedList();
            MediaType currCandidate = null;
            for (Iterator iterator = orderedCandidates.iterator(); iterator.hasNext(); )
            {
                currCandidate = (MediaType) iterator.next();
                MediaRange candidateMediaRange = currCandidate.getMediaRange();
                // Ranges with a wildcard main type or subtype are skipped, so only concrete types
                // are considered.
                if (candidateMediaRange != null && !"*".equals(candidateMediaRange.getMediaSubType()) && !"*".equals(candidateMediaRange.getMediaMainType()))
                {
                    String candidate = candidateMediaRange.toString();

                    // A non-null transcoder means a conversion from the object's type to this
                    // candidate is registered; the first such candidate wins.
                    if (HttpContentTranscodersList.getContentTranscoder(null, target.getMediaRange().toString(), candidate) != null)
                    {
                        // we have found the first match
                        if (element == null)
                        {
                            encoder.setAttributeName("type");
                            encoder.addAttribute(candidate, false);
                        }
                        else
                        {
                            // An existing type attribute is changed in place through its entry;
                            // otherwise a new attribute is added.
                            element._value = candidate;
                        }
                        break;
                    }
                }
            }
        }
    }

    @SneakyThrows
    private String compileScript(String script, String resourceName, int statusCode, HeaderGroup hdrResp, int version, ElementEncoder encoder)
    {
        String retScript = null;
        // Check if we've written this out before. If we have no further action is taken.
        if (writtenScripts.contains(resourceName))
        {
            // we have already written this out, just reference it.
            if (Logger.isLoggingEnabled(100))
            {
                Logger.log(100, "http", "script already written: " + resourceName);
            }
            // Adds src naming the stored resource; the caller then removes the inline children
            // because null is returned.
            if (encoder != null)
            {
                encoder.setAttributeName("src");
                encoder.addAttribute(resourceName, false);
            }
            return retScript;
        }
        boolean compile = false;

        // Example: client version 1005 has major 1 and minor 5 and is compiled only when the
        // server compiler's major version is also 1; a client value of 5 (major 0) matches only a
        // compiler with major 0 and minor 5.
        if (this.jscriptVersion != -1)
        {
            int jscriptMajorVersion = jscriptVersion / 1000;
            int jscriptMinorVersion = jscriptVersion % 1000;

            // only compile when the client's compiler version matches ours
            if ((jscriptMajorVersion == net.rim.ecmascript.compiler.Compiler.getMajorVersion() && jscriptMajorVersion != 0) ||
                    (jscriptMajorVersion == 0 && jscriptMinorVersion == net.rim.ecmascript.compiler.Compiler.getMinorVersion() &&
                    net.rim.ecmascript.compiler.Compiler.getMajorVersion() == 0))
            {
                compile = true;
            }
        }

        final RimPublicProperties props = RimPublicProperties.getInstance();
        // The UseCompiler property can turn compiling off; the pretty-printer branch is then tried
        // instead.
        if (compile && props.getBooleanProperty("application.handler.html.javascript.UseCompiler", true))
        {
            if (Logger.isLoggingEnabled(100))
            {
                Logger.log(100, "http", "script compiling: " + resourceName);
            }
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            BufferedOutputStream compiledOut = new BufferedOutputStream(tmpOut);
            try
            {
                // compile the DOM encoded scripts
                if (script.length() > 0)
                {
                    // An empty script skips the compiler and leaves zero bytes, which are still
                    // stored as a resource.
                    net.rim.ecmascript.compiler.Compiler compiler =
                            new net.rim.ecmascript.compiler.Compiler(script, version, System.err, this.jscriptFlags);
                    compiler.compile().serialize(compiledOut);
                    compiledOut.close();
                }
                // Only named scripts are stored with the MAC; inline ones are named InternedDataN
                // below and stored without it.
                boolean intern = true;
                // Creates headers when the fetch kept none or the script was inline.
                if (hdrResp == null)
                {
                    hdrResp = new HeaderGroup();
                }
                // the content type should always be vnd.rim.jscriptc
                if (statusCode == 200)
                {
                    if (hdrResp.containsHeader("Content-Type"))
                    {
                        hdrResp.removeHeader(hdrResp.getFirstHeader("Content-Type"));
                    }
                    hdrResp.addHeader(new Header("Content-Type", "application/vnd.rim.jscriptc"));
                }
                // Inline scripts arrive with status 200 and are counted here, then taken back out
                // below.
                if (statusCode == 200)
                {
                    sentScriptCount++;
                }
                else if (statusCode == 304)
                {
                    updatedScriptCount++;
                }
                byte[] retb = tmpOut.toByteArray();

                if (hdrResp.containsHeader("Content-Length"))
                {
                    hdrResp.removeHeader(hdrResp.getFirstHeader("Content-Length"));
                }
                hdrResp.addHeader(new Header("Content-Length", Integer.toString(retb.length)));
                if (resourceName == null)
                {
                    intern = false;
                    resourceName = "InternedData" + internedCounter;
                    internedCounter++;
                    sentScriptCount--; // skip adding this as a sent script
                }

                this.output.addResource(output.getPosition(), resourceName, "application/vnd.rim.jscriptc", retb, hdrResp, intern ? this.mac : null, statusCode, true);
                // we've added this script now, mark it as written.
                this.writtenScripts.add(resourceName);
                if (encoder != null)
                {
                    encoder.setAttributeName("src");
                    encoder.addAttribute(resourceName, false);
                }
                // A CompileError skips storing and also returns null, so the caller drops the
                // inline text.
                retScript = null;
            }
            catch (CompileError ce)
            {
                // compilation failed, the script is dropped.
            }
        }
        else if (props.getBooleanProperty("application.handler.html.javascript.UsePrettyPrinter", true))
        {
            if (Logger.isLoggingEnabled(100))
            {
                Logger.log(100, "http", "script pretty print: " + resourceName);
            }
            ByteArrayOutputStream tmpOut = new ByteArrayOutputStream();
            BufferedOutputStream compiledOut = new BufferedOutputStream(tmpOut);
            PrintStream outs = new PrintStream(compiledOut);
            try
            {
                // Here the compiler writes formatted source to the print stream, with flag value
                // 1; whatever was printed before a CompileError is still returned, decoded with
                // the platform default charset.
                net.rim.ecmascript.compiler.Compiler compiler =
                        new net.rim.ecmascript.compiler.Compiler(script, version, outs, 1);
                compiler.compile();
            }
            catch (CompileError ce)
            {
                // compilation failed, keep whatever was printed.
            }
            outs.close();
            compiledOut.close();
            retScript = new String(tmpOut.toByteArray());
        }
        else
        {
            // Returned unchanged when the compiler is not used and pretty printing is turned off.
            retScript = script;
        }
        return retScript;

    }

    /** Fetches a style sheet, converts it and adds it to the output. */
    private void fetchStyleSheet(String href)
    {
        // Fetches one sheet by resolved URL, stores it when the device lacks a valid cached copy,
        // and recurses into the sheets it references. processedStyles stops repeats and cycles,
        // and styleSheetDepth caps the total number of calls at 100.
        this.styleSheetDepth++;
        if (this.styleSheetDepth > 100)
        {
            // too many style sheets, stop fetching
            return;
        }
        if (this.processedStyles.contains(href))
        {
            return;
        }
        // add this to the list of processed styles, so as to prevent recursive lookup.
        this.processedStyles.add(href);

        // whether the style sheet has to be fetched and sent; false if the device has a valid cached copy
        boolean noCache = true;
        // The local noCache shadows the field: true means this sheet must be sent. A valid cached
        // copy is recorded as skipped, and the sheet is still fetched so its referenced sheets can
        // be found.
        if (!this.noCache)
        {
            // check to see if the style sheet is in the cache
            net.rim.protocol.iplayer.connection.handler.device.bsm.BsmCache bsm = net.rim.protocol.iplayer.connection.handler.device.bsm.BsmCache.getCache(this._deviceId, this.bsmId);
            net.rim.protocol.iplayer.connection.handler.device.bsm.BsmEntry css = null;
            if (bsm != null)
            {
                css = bsm.getEntry(href);
            }
            if (css != null && !css.isExpired())
            {
                // we have this stylesheet in the persistent cache and its not expired
                this.skippedStyles.add(css);
                noCache = false;
            }
        }
        // have the fetcher retrieve the style
        Object[] results = this.fetcher.loadTextualUrl(href, noCache, this._encoding);
        if (results != null && results.length == 4)
        {
            int statusCode = ((Integer) results[0]).intValue();
            HeaderGroup responseHeaders = null;
            if (this.bsmId != null)
            {
                responseHeaders = (HeaderGroup) results[1];
            }
            // A 304 for a sheet that had to be sent stores an empty entry with that status and the
            // kept headers, then fetches again with the local flag false, so the sheet's data is
            // not stored a second time.
            if (noCache && statusCode == HttpStatus.SC_NOT_MODIFIED)
            {
                // add the record to the map so that recursing into this method would just return w/o fetching a new page
                this.output.addResource(output.getPosition(), href, "", new byte[0], responseHeaders, this.mac, statusCode, false);
                this.updatedStyleCount++;
                // refetch the content without sending it again
                noCache = false;
                results = this.fetcher.loadTextualUrl(href, noCache, this._encoding);
                if (results != null && results.length == 4)
                {
                    statusCode = ((Integer) results[0]).intValue();
                    responseHeaders = null;
                    if (this.bsmId != null)
                    {
                        responseHeaders = (HeaderGroup) results[1];
                    }
                }
            }
            // After a refetch the new status decides; only 200 is transcoded.
            if (statusCode == HttpStatus.SC_OK)
            {
                // A sheet that isSameOriginOrCss rejects ends the method before anything is stored
                // or followed.
                if (results[1] instanceof HeaderGroup)
                {
                    if (!ContentTranscoder.isSameOriginOrCss(this.baseUrl.toString(), href, (HeaderGroup) results[1]))
                    {
                        return;
                    }
                }
                String css = null;
                css = (String) results[2];
                if (css != null)
                {
                    css = css.trim();
                    byte[] cssData = null;
                    // initialize the content type and imports to defaults
                    String cssContentType = "text/css";
                    String[] encodingTags = null;

                    // Binary output replaces the text; otherwise formatted text is used when
                    // produced; the content type starts as text/css and no referenced sheets are
                    // assumed.
                    CssTranscoder transcoder = new CssTranscoder(this);
                    // Mango parsing happens through the document, so if we have that,
                    // let's use it. If not, get most of it correct
                    if (this._document instanceof RimDocument)
                    {
                        transcoder.processCss(href, css, ((RimDocument) this._document).getCompatibilityMode() == 2);
                    }
                    else
                    {
                        // try input as quirks
                        transcoder.processCss(this.baseUrl.toString(), css, false);
                    }
                    if (transcoder.useBinary)
                    {
                        cssData = transcoder.binaryData;
                        cssContentType = transcoder._contentType;
                        encodingTags = transcoder.encodingTags;
                    }
                    else if (transcoder.prettyPrinted != null)
                    {
                        css = transcoder.prettyPrinted;
                        cssContentType = transcoder._contentType;
                        encodingTags = transcoder.encodingTags;
                    }
                    if (noCache)
                    {
                        // append appropriate headers so that caller can handle cache expiration properly.
                        if (responseHeaders == null)
                        {
                            responseHeaders = new HeaderGroup();
                        }

                        if (responseHeaders.containsHeader("Content-Type"))
                        {
                            responseHeaders.removeHeader(responseHeaders.getFirstHeader("Content-Type"));
                        }
                        responseHeaders.addHeader(new Header("Content-Type", cssContentType));
                        if (cssData == null)
                        {
                            // Text is encoded with the platform default charset when no binary
                            // data was produced.
                            cssData = css.getBytes();
                        }
                        if (responseHeaders.containsHeader("Content-Length"))
                        {
                            responseHeaders.removeHeader(responseHeaders.getFirstHeader("Content-Length"));
                        }
                        responseHeaders.addHeader(new Header("Content-Length", Integer.toString(cssData.length)));
                        // Stored under the sheet's URL with the MAC and its status, and counted as
                        // sent.
                        this.output.addResource(output.getPosition(), href, cssContentType, cssData, responseHeaders, this.mac, statusCode, true);
                        this.sentStyleCount++;
                    }
                    // Referenced sheets are followed even when this sheet was cached on the
                    // device.
                    if (encodingTags != null)
                    {
                        for (int i = 0; i < encodingTags.length; i++)
                        {
                            fetchStyleSheet(encodingTags[i]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Determines if the media specified in the document is supported by the device.
     * @param type the mime type of the media
     * @param media the value of the 'media' attribute specified in the document, if any
     * @param defaultMedia The value of the 'title' attribute specified in the document, if any
     * @return true if the document is supported
     */
    private boolean mediaMatches(String type, String media, String defaultMedia)
    {
        // Decides whether a linked or inline sheet applies. Devices from 16011 accept everything
        // and leave defaultStyle alone. Older devices need type text/css or none, a media list
        // naming all or one of cssMedia (or cssMediaMatch when media is absent), and for a titled
        // sheet a title equal to defaultStyle, or the first title seen, which then becomes
        // defaultStyle.
        if (_deviceVersion >= 16011)
        {
            // other CSS types are supported as well, so return true to parse the CSS
            return true;
        }
        boolean match = false;
        // if media type is not specified we assume 'css'
        if (type == null || type.equalsIgnoreCase("text/css"))
        {
            match = true;
        }
        if (match)
        {
            if (media != null)
            {
                // see if media specified in content matches supported
                match = false;
                // first break into comma seperated substrings
                String[] mediaAry = media.split(",");
                for (int c = 0; c < mediaAry.length && !match; c++)
                {
                    // Each entry is trimmed and cut at its first run of characters other than
                    // letters, digits and '-': "screen and (color)" becomes "screen", while
                    // "print" stays "print".
                    mediaAry[c] = mediaAry[c].trim();
                    // replace the first run of non-alphanumeric characters with a space
                    mediaAry[c] = mediaAry[c].replaceFirst("[^a-zA-Z0-9-]+", " ");
                    int spaceIndex = mediaAry[c].indexOf(' ');
                    if (spaceIndex != -1)
                    {
                        // remove any following text
                        mediaAry[c] = mediaAry[c].substring(0, spaceIndex);
                    }
                    // see if this piece matches any of the allowed media
                    if (!mediaAry[c].equalsIgnoreCase("all"))
                    {
                        // The comparison ignores case; one matching entry is enough and ends the
                        // outer loop.
                        for (int c2 = 0; c2 < this.cssMedia.length; c2++)
                        {
                            if (mediaAry[c].equalsIgnoreCase(this.cssMedia[c2]))
                            {
                                match = true;
                                break;
                            }
                        }

                    }
                    else
                    {
                        match = true;
                    }
                }
            }
            else
            {
                // since no "media" is specified, we will take what values were specified in accept
                // header into account
                match = this.cssMediaMatch;
            }
        }
        // Example: sheets titled Blue then Red with no default set: Blue matches and becomes
        // defaultStyle, Red is rejected; untitled sheets are unaffected.
        if (match && defaultMedia != null)
        {
            if ((this.defaultStyle != null && !this.defaultStyle.equals(defaultMedia)))
            {
                // we already have a default style, so even if we'd match this would be false. i.e.
                // don't render any other style
                match = false;
            }
            else
            {
                this.defaultStyle = defaultMedia;
            }
        }

        return match;
    }

    /**
     * true gives the UTF-8 constant, false the ISO-8859-1 one.
     */
    static String charsetForFlag(boolean utf8)
    {
        return utf8 ? HTMLBinaryConstants.CHARSET_UTF_8 : HTMLBinaryConstants.CHARSET_IS8859_1;
    }

    // maps a tag name to its token
    private int tagIndex(char[] name)
    {
        // A null or empty name maps to token 4.
        if (name == null || name.length == 0)
        {
            return 4;
        }
        // Looked up by the exact name string in Strings.TAGS.
        int index = Strings.TAGS.get(new String(name));
        if (this._deviceVersion < 16011 && index >= EXTENDED_TAG_START)
        {
            // new tags unsupported on old devices
            return 4;
        }
        return index;
    }

    // Called for every attribute on every tag
    final int attributeIndex(String name, String value)
    {
        // Returns the attribute's token, or 4 for a null name, an unknown name, or an extended
        // attribute on devices below 16011. For the listed attributes the name followed by its
        // value is tried first, exactly as passed: if that pair reads "methodpost", the table
        // gives 22.
        if (name == null)
        {
            return 4;
        }
        boolean lowercased = true;
        int index = Strings.getAttributeIndex(name, lowercased);
        // -1 from Strings means the name is not a known attribute.
        if (index == -1)
        {
            return 4;
        }
        switch (index)
        {
        // these attributes can have discrete values that have their own token
        case 85:
        case 102:
        case 116:
        case 121:
        case 122:
        case 140:
        case 173:
        case 176:
        case 190:
        case 192:
        case 200:
        case 201:
        case 205:
        case 206: {
            // A miss returns -1 and falls through to the plain attribute token.
            int newIndex = attributeValueIndexes.get(name + value);
            if (newIndex != -1)
            {
                return newIndex;
            }
            break;
        }
        default:
        {
        }
        }

        // The value tokens returned above are all below this limit, so only plain tokens need the
        // check.
        if (this._deviceVersion < 16011 && index >= EXTENDED_ATTRIBUTE_START)
        {
            // new attributes unsupported on old devices
            return 4;
        }
        return index;
    }
}
