package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.html;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Hashtable;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.http.content.transcoder.BBCHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.html.ContentThreshold;
import net.rim.protocol.http.content.transcoder.html.EncodingNameException;
import net.rim.protocol.http.content.transcoder.html.EntityDecoder;
import net.rim.protocol.http.content.transcoder.html.HtmlCharsetReader;
import net.rim.protocol.http.content.transcoder.html.HtmlParser;
import net.rim.protocol.http.content.transcoder.html.HtmlStateMachine;
import net.rim.protocol.http.content.transcoder.html.MarkupContentHandler;
import net.rim.protocol.http.content.transcoder.html.MarkupUtil;
import net.rim.protocol.http.content.transcoder.html.TranscodeBudget;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.utility.IntObjectHashMap;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

/**
 * Abstract class for implementing conversion from general HTML to an enhanced
 * BBConnect version of HTML which has resources embedded within it
 */
abstract class AbstractHtmlTranscoder extends BBCHttpContentTranscoder implements MarkupContentHandler {
    /**
     * Type for outgoing BBConnect version of content
     */
    private static final String BBCONNECT_HTML_TYPE = "application/vnd.rim.bbconnect.html";

    /**
     * Accept types for incoming BBConnect content. We accept text/html as well
     * as XHTML types.
     */
    private static final String ACCEPT_TYPES = "text/html, application/xhtml+xml, application/vnd.wap.xhtml+xml";

    /**
     * The keyword for the rel attribute of link tags for CSS stylesheet links.
     */
    private static final String STYLESHEET_REL = "stylesheet";

    /**
     * The mime type assigned to CSS stylesheets.
     */
    private static final String CSS_TYPE = "text/css";

    /**
     * Strings defining the acceptable script mime types.
     */
    private static final String JAVASCRIPT_TYPES = "application/x-javascript, text/javascript";

    /**
     * The MIME types which this transcoder will accept for embedded images.
     */
    private String imageAcceptTypes;

    /**
     * The current encoding
     */
    private String _encoding;

    /**
     * Determines if the current encoding has been confirmed as correct
     */
    private boolean encodingConfirmed;

    /**
     * Current tag id for processing
     */
    private int tagId;

    /**
     * Local tag type for tags with stricter requirements
     */
    private LocalTagType localTagType;

    /**
     * Name of the current attribute being processed
     */
    private String attrName;

    /**
     * Map of attribute values by attribute id
     */
    private IntObjectHashMap attributes = new IntObjectHashMap();

    /**
     * Object holding page class information
     */
    private TranscodeBudget pageInfo;

    /**
     * Loader for resources to be embedded in the current page
     */
    private PageResourceLoader resourceLoader;

    /**
     * Tokenizer for processing HTML attribute values
     */
    protected final EntityDecoder htmlTokenizer = new EntityDecoder();

    /**
     * Whether tags nested inside ignored elements are skipped
     */
    private boolean skipInsideIgnored;

    /**
     * Nesting depth of the ignored elements currently open
     */
    private int ignoreDepth;

    /**
     * Indicates whether or not we are currently in a script tag.
     */
    private boolean inScript;

    /**
     * Indicates whether or not we are currently in a noscript tag.
     */
    private boolean inNoscript;

    /**
     * Flag indicating whether or not to download external stylesheets linked to
     * via untyped link tags.
     */
    private boolean defaultStyleAllowed = true;

    /**
     * Flag indicating whether or not to download scripts linked to via untyped
     * script tags.
     */
    private boolean defaultScriptAllowed = true;


    /**
     * Creates a new transcoder object
     */
    public AbstractHtmlTranscoder() {
        super();
        // Maps the outgoing BBConnect type to the HTML and XHTML types it can be built from.
        this._acceptMapping.put(BBCONNECT_HTML_TYPE, ACCEPT_TYPES);
        this.skipInsideIgnored = false;
        this.ignoreDepth = 0;
    }

    /**
     * @see BBCHttpContentTranscoder#transcodeServerInternal(HttpTransmission,
     *      Hashtable)
     */
    protected void transcodeServerInternal(HttpTransmission transmission, Hashtable props) {
        byte[] content = transmission.getContent();
        // Null or empty content leaves the transmission untouched.
        if (null == content || 0 == content.length) {
            return;
        }

        // This transcoder only deals with 200 responses, there's nothing to do
        // for any other status.
        if (transmission instanceof HttpResponse && 200 != ((HttpResponse) transmission).getStatusAsInt()) {
            return;
        }

        try {
            // Bit 0 set disables untyped stylesheet links, and bit 1 set disables untyped scripts.
            // For example, "3" turns both off and "2" turns off only scripts.
            defaultStyleAllowed = true;
            defaultScriptAllowed = true;
            String extraInfo = (String) props.get("x-rim-bbc-properties".toLowerCase());
            if (extraInfo != null) {
                long info = Long.parseLong(extraInfo.trim());

                defaultStyleAllowed = 0 == (info & 1L);
                defaultScriptAllowed = 0 == (info & 2L);
            }
        } catch (NumberFormatException e) {
            // Ignore
        }

        try {

            try {
                // Content-Location is used only when no URL is set yet. A malformed value throws
                // MalformedURLException, which the outer catch logs before any header is changed.
                if (this._url == null) {
                    String contentLocationHeaderValue = (String) props.get("Content-Location".toLowerCase());
                    if (contentLocationHeaderValue != null) {
                        this._url = new URL(contentLocationHeaderValue);
                    }
                }

                // Start the real processing from a clean state
                inScript = false;
                inNoscript = false;
                ignoreDepth = 0;
                resetState();

                this.pageInfo = new TranscodeBudget(props);
                // When the page accepts scripts, tags nested inside elements with id 63 are
                // skipped in onDirective.
                this.skipInsideIgnored = this.pageInfo.hasQuota(ContentThreshold.SCRIPT);

                if (false == this.pageInfo.hasDevice()) { // need to explicitly turn off session collection
                    this.setHttpHeaderValue("x-rim-bsm-session", "none", transmission, true);
                }

                // Adds the appropriate headers to the response
                this.addBBCContentEncoding(transmission, props);

                // Original HTML content data and content length
                byte[] originalContent = transmission.getContent();
                transmission.setContentLength(originalContent.length);

                // Original content type data
                HttpHeader tempHeader = transmission.getHeader("Content-Type");
                // Falls back to text/html when the transmission has no Content-Type header.
                String originalContentType = (tempHeader != null) ? tempHeader.getValue() : "text/html";
                this.setHttpHeaderValue("x-rim-original-content-type", originalContentType, transmission,
                        true);


                // Must exist before parsing, because the tag handlers call into it during the
                // parse.
                this.resourceLoader = new PageResourceLoader(props, this._url, this.pageInfo);

                try {
                    // encodingConfirmed true allows one restart when a meta tag names a different
                    // charset.
                    this._encoding = this.getPreferredContentEncoding(transmission, props);
                    this.encodingConfirmed = true;

                    new HtmlParser(this).parse(HtmlCharsetReader.decodeToReader(content, this._encoding));
                } catch (EncodingNameException e) {
                    // The second pass runs with encodingConfirmed false, so checkMetaCharset
                    // returns at once and cannot throw again. The same resourceLoader is kept, so
                    // requests made before the restart are not dropped here.
                    this._encoding = e.getEncoding();
                    this.encodingConfirmed = false;

                    new HtmlParser(this).parse(HtmlCharsetReader.decodeToReader(content, this._encoding));
                }


                DataBuffer dbuf = new DataBuffer();
                dbuf.ensureCapacity(originalContent.length);
                // The page bytes go first and unchanged, and the loader appends the resources
                // after them.
                dbuf.write(originalContent);

                // Record the original content length
                pageInfo.consumeBytes(originalContent.length);

                // Write the embedded content and headers
                this.resourceLoader.writeResults(transmission, dbuf);
                dbuf.trim();

                // Update the object's data
                byte[] completeContent = dbuf.getArray();
                transmission.setContent(completeContent);
                // there is no need to set the original content length because
                // we don't remove any data

                // Content type data
                transmission.setContentType(BBCONNECT_HTML_TYPE);
                // Returns the handler to its starting state for the next transmission. This runs
                // only when every step above succeeded.
                resetState();
                resetEncoding();


            } finally {
                // The loader is null when the failure happened before it was created. Shutdown
                // runs after both success and failure.
                if (this.resourceLoader != null) {
                    resourceLoader.shutdown();
                }
            }

        } catch (Exception e) {
            // Every exception is logged and swallowed. Headers set before the failure stay on the
            // transmission.
            TranscoderLogger.log("bbconnect.html", ExceptionFormatter.format(e));
            // Object does not become an ERROR object, if we fail for some
            // reason we just send along the encoded object
        }
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.html.MarkupContentHandler#startDocument()
     */
    public void startDocument() {
        // Do nothing
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.html.MarkupContentHandler#endDocument()
     */
    public void endDocument() {
        // Do nothing
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.html.MarkupContentHandler#getOutput()
     */
    public Object getOutput() {
        return null;
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.html.MarkupContentHandler#onStartElement(char[])
     */
    public void onStartElement(char[] tag) {
        // Kept for onDirective, which dispatches on it once the attributes are in.
        tagId = MarkupUtil.getTagId(tag);

        // 4 is also the id resetState assigns. Only for this id is localTagType worked out.
        if (tagId == 4) {
            String tagName = new String(tag);
            localTagType = LocalTagType.LOCAL_UNKNOWN;

            // All three names checked here are longer than one character, so one-character names
            // cannot match.
            if (tagName.length() > 1) {
                // we only check multi-char tag names, so dispatch on the first
                // char
                switch (tagName.charAt(0)) {
                case 'b':
                case 'B':
                    if (tagName.equalsIgnoreCase("bgsound")) {
                        localTagType = LocalTagType.LOCAL_T_BGSOUND;
                    }
                    break;

                case 'e':
                case 'E':
                    if (tagName.equalsIgnoreCase("embed")) {
                        localTagType = LocalTagType.LOCAL_T_EMBED;
                    }
                    break;

                case 'x':
                case 'X':
                    if (tagName.equalsIgnoreCase("xml")) {
                        localTagType = LocalTagType.LOCAL_T_XML;
                    }
                    break;

                default :
                    break;
                }
            }
        }
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.html.MarkupContentHandler#onEndElement(char[])
     */
    public void onEndElement(char[] tag) {
        int code = MarkupUtil.getTagId(tag);

        // ignoreDepth never goes below zero. One script or noscript end tag clears its flag no
        // matter how many were opened.
        if (code == 63 && ignoreDepth > 0) {
            ignoreDepth--;
        } else if (code == 75) {
            inScript = false;
        } else if (code == 81) {
            inNoscript = false;
        }
    }

	/**
     * @see net.rim.protocol.http.content.transcoder.html.MarkupContentHandler#onDirective(HtmlStateMachine,
     *      Reader, boolean)
     */
	public void onDirective(HtmlStateMachine tag, Reader in, boolean previousIsGt) {
        // Inside ignored elements the tag is dropped only when skipInsideIgnored is set. The
        // attributes are still cleared for the next tag.
        if (this.skipInsideIgnored && ignoreDepth > 0) {
            resetState();
            return;
        }

        // No tag inside a script or noscript element is handled.
        if (inScript || inNoscript) {
            resetState();
            return;
        }


        switch (tagId) {
        case 64:
            handleImage();
            break;

        case 75:
            // Set even when the script has no src, so tags in inline script bodies are skipped
            // too. The parser passes false for a self-closing tag ("/>"), which has no body.
            inScript = previousIsGt;
            handleScript();
            break;

        case 61:
            checkMetaCharset();
            break;

        case 63:
            if (previousIsGt)
                ++ignoreDepth;
            break;

        case 81:
            inNoscript = previousIsGt;
            break;


        case 17:
        case 50:
        case 84:
        case 86:
        case 89:
        case 92:
            // All of these elements take a single resource link
            handleResourceTag();
            break;


        case 58:
            handleStylesheetLink();
            break;

        case 12:
            handleBase();
            break;

        case 4:
            if (localTagType == LocalTagType.LOCAL_T_EMBED) {
                // we ignore these
                handleEmbed();
            } else if (localTagType == LocalTagType.LOCAL_T_BGSOUND) {
                handleBgsound();
            } else if (localTagType == LocalTagType.LOCAL_T_XML) {
                handleXml();
            }
            break;

        default :
            break;
        }

        // Clears attributes so they do not leak into the next tag. It is skipped when
        // checkMetaCharset throws.
        resetState();
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.html.MarkupContentHandler#onText(char[], int, int)
     */
    public void onText(char[] c, int offset, int len) {
        attrName = new String(c, offset, len);
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.html.MarkupContentHandler#onSkippedText(char[], int, int)
     */
    public void onSkippedText(char[] c, int offset, int len) {
        try {
            htmlTokenizer.decode(c, offset, offset + len);
        } catch (IOException e) {
            // ignored
        }

        String attrVal = htmlTokenizer.getText();

        int attrId = MarkupUtil.getAttributeId(attrName, attrVal);
        // Attributes with id 4 are not stored. The others are stored trimmed, keyed by id.
        if (attrId != 4) {
            attributes.put(attrId, attrVal.trim());
        }

        // clear so we don't get access to it if we mess up tag recognition
        // somewhere
        attrName = null;
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.html.MarkupContentHandler#onDeclaration(char[])
     */
    public void onDeclaration(char[] comment) {
        // ignored
    }

    /**
     * @see net.rim.protocol.http.content.transcoder.html.MarkupContentHandler#characters(char[], int, int)
     */
    public void characters(char[] c, int offset, int len) {
        // do nothing
    }

    /**
     * Handles any tag with a single resource link which we try to inline into
     * the object.
     */
    private void handleResourceTag() {
        String url;
        // Tag 50 reads its link from attribute 181 and the others from attribute 90. Every one of
        // them is queued as an image.
        if (tagId == 50) {
            url = (String) attributes.get(181);
        } else {
            url = (String) attributes.get(90);
        }

        if (null == url || 0 == url.length()) {
            // Shouldn't happen, but we'll live
            return;
        }

        this.resourceLoader.loadImage(url); // it doesn't hurt to try
    }

    /**
     * Handles a link tag, trying to inline the URL at the stylesheet.
     */
    private void handleStylesheetLink() {
        String href = (String) attributes.get(125);

        if (null == href || 0 == href.length()) {
            // shouldn't happen, but we'll live.
            return;
        }

        String rel = (String) attributes.get(169);

        if (null == rel || -1 == STYLESHEET_REL.indexOf(rel.toLowerCase())) {
            // Not a stylesheet, we ignore it
            return;
        }

        String type = (String) attributes.get(190);
        // A typed link must match text/css. An untyped link loads only while defaultStyleAllowed
        // holds.
        if (type != null && -1 != CSS_TYPE.indexOf(type.toLowerCase())) {
            this.resourceLoader.loadStylesheet(href);
        } else if (this.defaultStyleAllowed && type == null) {
            this.resourceLoader.loadStylesheet(href);
        } else {
            this.resourceLoader.ignoreUrl(href);
        }
    }

    /**
     * Handles a script tag, trying to inline the URL as a script.
     */
    private void handleScript() {
        String src = (String) attributes.get(181);

        if (null == src || 0 == src.length()) {
            // Inline script opening, but we ignore it since it's not
            // interesting.
            return;
        }

        String type = (String) attributes.get(190);
        String language = (String) attributes.get(133);

        // A typed script must match a JavaScript type. An untyped script also needs a language
        // starting with "javascript", for example "JavaScript1.2".
        if (type != null && -1 != JAVASCRIPT_TYPES.indexOf(type.toLowerCase().trim())) {
            this.resourceLoader.loadScript(src);
        } else if (this.defaultScriptAllowed && type == null && language != null &&
                language.toLowerCase().trim().startsWith("javascript")) {
            this.resourceLoader.loadScript(src);
        } else {
            this.resourceLoader.ignoreUrl(src);
        }
    }

    /**
     * Handles an image tag, trying to inline the referenced image.
     */
    private void handleImage() {
        String src = (String) attributes.get(112);

        if (null == src || 0 == src.length()) {
            // Shouldn't happen, but we'll live.
            return;
        }

        // Filled once per transcoder and lower-cased, then reused for later pages.
        if (null == imageAcceptTypes) {
            // Initialize the image accept types if necessary.
            imageAcceptTypes = getImageTranscoderAcceptHeaderValue().toLowerCase();
        }

        String type = (String) attributes.get(190);

        // An image without a type attribute is always ignored.
        if (type != null && -1 != imageAcceptTypes.indexOf(type.toLowerCase())) {
            this.resourceLoader.loadImage(src);
        } else {
            this.resourceLoader.ignoreUrl(src);
        }
    }

    /**
     * Handles the embed tag. These are not inlined; the URL is only marked as
     * ignored.
     */
    private void handleEmbed() {
        String src = (String) attributes.get(181);

        if (null == src || 0 == src.length()) {
            // Shouldn't happen, but we'll live.
            return;
        }
        this.resourceLoader.ignoreUrl(src);
    }

    /**
     * Handles the bgsound tag. These are not inlined; the URL is only marked as
     * ignored.
     */
    private void handleBgsound() {
        String src = (String) attributes.get(181);

        if (null == src || 0 == src.length()) {
            // Shouldn't happen, but we'll live.
            return;
        }
        this.resourceLoader.ignoreUrl(src);
    }

    /**
     * Handles the xml tag. These are not inlined; the URL is only marked as
     * ignored.
     */
    private void handleXml() {
        String src = (String) attributes.get(181);

        if (null == src || 0 == src.length()) {
            // Shouldn't happen, but we'll live.
            return;
        }
        this.resourceLoader.ignoreUrl(src);
    }

    /**
     * Checks whether a meta tag has indicated an encoding which disagrees with
     * the current one and, if so, restart the parsing of the document.
     */
    private void checkMetaCharset() {
        // After a restart the charset is not checked again.
        if (!this.encodingConfirmed) {
            return;
        }

        String httpEquiv = (String) attributes.get(128);
        // Only http-equiv Content-Type is checked. The throw aborts this parse so the caller can
        // reparse in the new charset.
        if (httpEquiv != null && httpEquiv.equalsIgnoreCase("Content-Type")) {
            String charset = MarkupUtil.getCharset((String) attributes.get(110), (String) attributes.get(97));
            if (charset != null && !this._encoding.equals(charset)) {
                throw new EncodingNameException(charset);
            }
        }
    }

    /**
     * Handles a base tag, trying to set the current client base url from the
     * HREF contained within.
     */
    private void handleBase() {
        String href = (String) attributes.get(125);
        if (null == href || 0 == href.length()) {
            // this isn't supposed to happen, but we'll carry on...
            return;
        }
        // Only resources requested after this tag resolve against the new base.
        this.resourceLoader.setBaseFromTag(href);
    }

    /**
     * Re-initializes the internal encoding and encoding flag to their
     * beginning-of-parse state.
     */
    private void resetEncoding() {
        this._encoding = null;
        this.encodingConfirmed = true;
    }

    /**
     * Initializes or resets the state of the transcoder. This should be called
     * after every tag completes to prepare for the next tag.
     */
    private void resetState() {
        // reset to target no-op tag
        tagId = 4;
        // Tag id 4 together with LOCAL_UNKNOWN makes the next onDirective do nothing until
        // onStartElement sets them.
        localTagType = LocalTagType.LOCAL_UNKNOWN;
        attrName = null;
        attributes.clear();
    }
}
