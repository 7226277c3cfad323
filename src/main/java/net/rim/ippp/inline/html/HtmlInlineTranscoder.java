package net.rim.ippp.inline.html;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.ContentDecoder;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.EncodingMismatchException;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.FetchMode;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.HtmlParser;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.HtmlTags;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.HtmlToken;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.ParserCallback;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.ResourceBudget;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.TextAccumulator;
import net.rim.ippp.proxy.service.util.IntKeyMap;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

/**
 * Transcodes HTML to the BBConnect format, appending the inlined resources
 * referenced by the page.
 */
public abstract class HtmlInlineTranscoder extends RIMHttpContentTranscoder
    implements ParserCallback
{
    private static final String BBCONNECT_MIME
        = "application/vnd.rim.bbconnect.html";
    private static final String HTML_ACCEPT = "text/html, "
        + "application/xhtml+xml, application/vnd.wap.xhtml+xml";
    private static final String REL_STYLESHEET = "stylesheet";
    private static final String CSS_MIME = "text/css";
    private static final String JS_MIME = "application/x-javascript, "
        + "text/javascript";

    /** The currently-parsing tag (see {@link HtmlTags}). */
    private int currentTag;

    /** The tag kind. */
    private LocalTagKind localTag;

    /** Current attribute name. */
    private String text;

    /** Table for holding attribute values as they are parsed. */
    private IntKeyMap tagValues = new IntKeyMap();

    /** Holder for currently-accumulated text. */
    public final TextAccumulator textBuffer = new TextAccumulator();

    /** The lower-cased image accept header value, once fetched. */
    private String imageAcceptCache;

    /** Current preferred encoding. */
    private String preferredEncoding;

    /** Whether a meta Content-Type may still trigger a re-parse. */
    private boolean encodingKnown;

    /**
     * Used to determine when parsing within a PI, which must be skipped.
     */
    private int piDepth;

    /**
     * Whether the policy allows scripts; tags within a PI are then skipped.
     */
    private boolean skipping;

    /** The resource budget policy. */
    private ResourceBudget policy;

    /** Resolves resources for the page.  */
    private InlineResources inliner;

    /**
     * Constructor.
     */
    public HtmlInlineTranscoder()
    {
        // Add the acceptable MIME type for this BBC HTML device.
        _acceptMapping.put(BBCONNECT_MIME, HTML_ACCEPT);

        // Set defaults.
        skipping = false;
        piDepth = 0;
    }

    public void transcodeServer(HttpRequest request)
        throws HttpContentTranscoderException
    {
        // A null request is left untouched.
        if (null == request)
        {
            // Nothing to do.
            return;
        }

        // Build a headers hashtable out of the request, with the names in
        // lower case.
        Hashtable headers = new Hashtable();
        Enumeration headerEnum = request.getHeaders();
        while (headerEnum.hasMoreElements())
        {
            HttpHeader header = (HttpHeader)headerEnum.nextElement();
            // Names are lower-cased so that lookups such as "content-location" match in any case.
            // A repeated name keeps only the last value put.
            headers.put(header.getName().toLowerCase(), header.getValue());
        }

        // Process the HTTP request content.
        transcodeContent(request, headers);
    }

    public void transcodeServer(HttpResponse response)
        throws HttpContentTranscoderException
    {
        // A null response is left untouched.
        if (null == response)
        {
            // Nothing to do.
            return;
        }

        // Build a headers hashtable out of the device request, with the names
        // in lower case.
        Hashtable headers = new Hashtable();
        // The device's request headers, not the response's own, drive the policy and resource
        // loading. With no device request the table is empty.
        if (_deviceRequest != null)
        {
            Enumeration headerEnum = _deviceRequest.getHeaders();
            while (headerEnum.hasMoreElements())
            {
                HttpHeader header = (HttpHeader)headerEnum.nextElement();
                headers.put(header.getName().toLowerCase(),
                    header.getCombinedValues());
            }
        }

        // Process the HTTP response content.
        transcodeContent(response, headers);
    }

    /**
     * Process the content from a given HTTP transmission object.
     * @param transmission HTTP request or response
     * @param headers the request's headers
     */
    private void transcodeContent(final HttpTransmission transmission,
        Hashtable headers)
    {
        byte[] content = transmission.getContent();

        // Return only if there content is null or empty.
        if (null == content || content.length == 0)
        {
            return;
        }

        // Check if the content is success content if this a response.
        if (transmission instanceof HttpResponse && ((HttpResponse)transmission).getStatusAsInt() != 200)
        {
            // Only 200 responses are transcoded; any other status passes through unchanged.
            return;
        }

        try
        {
            try
            {
                // If the url is currently not set, set it from the
                // Content-Location header.
                if (_url == null)
                {
                    // A _url that is already set takes precedence. A malformed Content-Location
                    // throws, and the outer catch leaves the transmission untranscoded.
                    String statsUrl = (String)
                        headers.get("Content-Location".toLowerCase());

                    // Set the URL.
                    if (statsUrl != null)
                    {
                        _url = new URL(statsUrl);
                    }
                }

                // Do some teardown.
                resetState();

                // Fetch the policy object.
                policy = new ResourceBudget(headers);

                // Note whether scripts are allowed.
                skipping = policy.isAllowed(FetchMode.SCRIPT);

                // If BSM is not allowed, set a header that says so.
                if (false == policy.isBsmAllowed())
                {
                    setHttpHeaderValue("x-rim-bsm-session", "none",
                        transmission, true);
                }

                // Set the content length in the headers.
                transmission.setContentLength(content.length);

                // Keep the original content type, defaulting to text/html.
                HttpHeader ctHdr = transmission
                    .getHeader("Content-Type");
                // The original type is recorded before setContentType replaces it below.
                String contentType = (ctHdr != null) ? ctHdr.getValue() :
                    "text/html";
                setHttpHeaderValue("x-rim-original-content-type",
                    contentType, transmission, true);

                // Instantiate an InlineResources object to hold the status of
                // the resources referenced by the page.
                inliner = new InlineResources(headers, _url, policy);

                // Parse the source content.
                try
                {
                    // Get the preferred encoding.
                    preferredEncoding = getPreferredContentEncoding(transmission, headers);
                    // Lets one meta charset check abort this first parse with
                    // EncodingMismatchException.
                    encodingKnown = true;

                    // Do parsing.
                    new HtmlParser(this).parse(ContentDecoder.decode(content,
                        preferredEncoding));
                }

                // If there was an encoding mismatch at the meta level, the
                // only way to resolve it is to reparse with the new encoding.
                catch (EncodingMismatchException e)
                {
                    // Get the preferred encoding.
                    preferredEncoding = e.getEncoding();
                    // Turns off the meta check so the second parse cannot throw a mismatch again;
                    // any other failure reaches the outer catch. Resources found in the first pass
                    // stay in the inliner, and the duplicate check in PendingResource keeps them
                    // from being added twice.
                    encodingKnown = false;

                    // Do parsing.  One more try at it with the new encoding.
                    new HtmlParser(this).parse(ContentDecoder.decode(content,
                        preferredEncoding));
                }

                // Create a new DataBuffer for storing the transcoded content,
                // sized initially to the original content.
                DataBuffer transcoded = new DataBuffer();
                // The original bytes are written, not the decoded text, so the HTML keeps its
                // source encoding. The page is charged to the policy before resources are
                // embedded, so resources only get the room left after it.
                transcoded.ensureCapacity(content.length);

                // Write the HTML content to the new DataBuffer.
                transcoded.write(content);

                // Charge the main HTML to the policy.
                policy.consume(content.length);

                // Do final resource fetching and embedding.
                inliner.embedResources(transmission, transcoded);

                // Trim the DataBuffer, which either does nothing or decreases the
                // memory held by the instance.
                transcoded.trim();

                // Set the transcoded content.
                transmission.setContent(transcoded.getArray());

                // Set the new content type.
                transmission.setContentType(BBCONNECT_MIME);

                // Log the output.
                TranscoderLogger.log(4, transmission.toString());

                // Clears tag and encoding state so the instance can transcode the next
                // transmission.
                resetState();
                resetEncoding();
            }
            finally
            {
                // Runs on success and on failure alike.
                if (inliner != null)
                {
                    inliner.dispose();
                }
            }
        }

        // Exceptions leave the content untranscoded.
        catch (Exception e) { }
    }

    /****************************************************
     *                 ParserCallback methods           *
     ****************************************************/

    public void startDocument()
    {
        // No need to persist these.
    }

    public void endDocument() throws IOException
    {
        // No need to persist these.
    }

    public Object getResult()
    {
        return null;
    }

    /**
     * Records the tag id for endAttributes. Only tags with id 4 are then told apart by name into
     * localTag.
     */
    public void startTag(char[] buffer)
    {
        // Process the start tag.  Get the tag type.
        currentTag = HtmlTags.tagId(buffer);

        // If it's a processing instruction, note it.
        if (currentTag == 63)
        {
            piDepth++;
        }

        // Otherwise, deal with local tags.
        else if (currentTag == 4)
        {
            // For a local token, switch on the token string.
            String str = new String(buffer);

            // Reset.
            localTag = LocalTagKind.LOCAL_UNKNOWN;

            // Single-character names cannot match.
            if (str.length() > 1)
            {
                // Dispatches on the first letter, then compares the full name case-insensitively.
                // Unmatched names stay LOCAL_UNKNOWN.
                switch (str.charAt(0))
                {
                    case 'e':
                    case 'E':
                        if (str.equalsIgnoreCase("embed"))
                        {
                            localTag = LocalTagKind.LOCAL_T_EMBED;
                        }
                        break;

                    case 'b':
                    case 'B':
                        if (str.equalsIgnoreCase("bgsound"))
                        {
                            localTag = LocalTagKind.LOCAL_T_BGSOUND;
                        }
                        break;

                    case 'x':
                    case 'X':
                        if (str.equalsIgnoreCase("xml"))
                        {
                            localTag = LocalTagKind.LOCAL_T_XML;
                        }
                        break;
                }
            }
        }
    }

    public void endTag(char[] buffer)
    {
        // If it's the end of a processing instruction, note it.
        if (HtmlTags.tagId(buffer) == 63 && piDepth > 0)
        {
            // The depth never drops below zero, even for an unmatched end tag.
            piDepth--;
        }
    }

    /**
     * Called once per tag after its attributes; the handlers read the tagValues stored by
     * attributeValue.
     */
    public void endAttributes(HtmlToken token, Reader reader)
        throws EncodingMismatchException, IOException
    {
        // If scripts are allowed and we are inside a processing
        // instruction, skip it.
        if (skipping && piDepth > 0)
        {
            return;
        }

        // Handle specific tags.
        switch (currentTag)
        {
            // These tag ids share one handler, which picks the attribute by tag id.
            case 17:
            case 50:
            case 84:
            case 86:
            case 89:
            case 92:
                handleImgSrc();
                break;

            case 12:
                handleBaseTag();
                break;

            case 58:
                handleLinkTag();
                break;

            // May throw EncodingMismatchException, which aborts this parse so transcodeContent can
            // restart it.
            case 61:
                checkContentType();
                break;

            case 75:
                handleScriptTag();
                break;

            // Every tag with id 4 arrives here; only the three names recognised in startTag are
            // handled.
            case 4:
                if (localTag == LocalTagKind.LOCAL_T_EMBED)
                {
                    handleEmbedTag();
                }

                else if (localTag == LocalTagKind.LOCAL_T_BGSOUND)
                {
                    handleBgsoundTag();
                }

                else if (localTag == LocalTagKind.LOCAL_T_XML)
                {
                    handleXmlTag();
                }

                break;

            case 64:
                handleImageTag();
                break;
        }

        // Clean up state.
        resetState();
    }

    public void attributeName(char[] buffer, int index, int count)
    {
        // Save the attribute name.  This is processed with its value.
        text = new String(buffer, index, count);
    }

    public void attributeValue(char[] buffer, int index, int count)
    {
        // Accumulate the value text.
        try
        {
            textBuffer.append(buffer, index, count);
        }

        catch (IOException e) { }

        // Get the value.
        String value = textBuffer.getText();

        // Get the attribute index.
        int ai = HtmlTags.attributeId(text, value);

        // Store recognised attributes only.
        if (ai != 4)
        {
            // Values are trimmed before storing, so handlers never see surrounding whitespace.
            tagValues.put(ai, value.trim());
        }

        // Indicate the attribute text has been consumed and processed.
        text = null;
    }

    public void characters(char[] buffer, int index, int count)
    {
        // Text is not needed.
    }

    /**
     * Set the base URL.
     */
    private void handleBaseTag()
    {
        // A missing or empty href leaves the current base unchanged; the inliner ignores a
        // malformed one.
        String url = (String)tagValues.get(125);

        if (url == null || 0 == url.length())
        {
            return;
        }

        // Set the base for resolving resources.
        inliner.setBaseUrlFromString(url);
    }

    /**
     * Queue the image of an image-bearing tag.
     */
    private void handleImgSrc()
    {
        // Tag id 50 takes its URL from attribute 181, the others from attribute 90.
        String src = (currentTag == 50) ?
            (String)tagValues.get(181) :
            (String)tagValues.get(90);

        if (src == null || 0 == src.length())
        {
            return;
        }

        inliner.addImage(src);
    }

    /**
     * Process the link tag and adds a stylesheet as necessary.
     */
    private void handleLinkTag()
    {
        // Ensure the HREF is present.
        String href = (String)tagValues.get(125);
        if (href == null || 0 == href.length())
        {
            return;
        }

        // Check if the link refers to a stylesheet.
        String rel = (String)tagValues.get(169);
        // Only links that pass both this rel check and the type check below are inlined.
        if (rel == null || -1 == REL_STYLESHEET.indexOf(rel.toLowerCase()))
        {
            return;
        }

        // Check if the link has acceptable Content-Type value.
        String contentType = (String)tagValues.get(190);
        // A stylesheet link without a type attribute is not inlined; it is only noted as skipped.
        if (contentType == null || -1 == CSS_MIME.indexOf(contentType.toLowerCase()))
        {
            inliner.skipResource(href);
            return;
        }

        // Add a stylesheet link.
        inliner.addStylesheet(href);
    }

    /**
     * Process the javascript.
     */
    private void handleScriptTag()
    {
        // Ensure the source is present.
        String src = (String)tagValues.get(181);
        if (src == null || 0 == src.length())
        {
            return;
        }

        // Check if the script has acceptable Content-Type value.
        String contentType = (String)tagValues.get(190);
        // Likewise, a script without a type attribute, or with one not found in JS_MIME, is only
        // noted as skipped.
        if (contentType == null || -1 == JS_MIME.indexOf(contentType.toLowerCase()))
        {
            inliner.skipResource(src);
            return;
        }

        // Add the javascript.
        inliner.addScript(src);
    }

    /**
     * Queue an image if its type is accepted.
     */
    private void handleImageTag()
    {
        // Get the source.
        String src = (String)tagValues.get(112);
        if (src == null || 0 == src.length())
        {
            return;
        }

        // Initialize if not already done.
        if (null == imageAcceptCache)
        {
            // Fetched once per instance and lower-cased, so the type check below is
            // case-insensitive.
            imageAcceptCache = getImageTranscoderAcceptHeaderValue()
                .toLowerCase();
        }

        // Check if the link has acceptable Content-Type value.
        String contentType = (String)tagValues.get(190);
        // An image tag without a type attribute is not inlined.
        if (contentType == null || -1 == imageAcceptCache.indexOf
            (contentType.toLowerCase()))
        {
            inliner.skipResource(src);
            return;
        }

        // Add the image.
        inliner.addImage(src);
    }

    /**
     * Process the embed tag.
     */
    private void handleEmbedTag()
    {
        // Ensure the Src is present.
        String src = (String)tagValues.get(181);
        // Embed sources are never fetched; if a source is present it is only noted as skipped.
        if (src == null || 0 == src.length())
        {
            return;
        }

        // Add a non-inlined link for this.
        inliner.skipResource(src);
    }

    /**
     * Process the bgsound tag.
     */
    private void handleBgsoundTag()
    {
        // Ensure the Src is present.
        String src = (String)tagValues.get(181);
        // Bgsound sources are never fetched, only noted.
        if (src == null || 0 == src.length() )
        {
            return;
        }

        // Add a non-inlined link for this.
        inliner.skipResource(src);
    }

    /**
     * Process the embedded XML tag.
     */
    private void handleXmlTag()
    {
        // Ensure the Src is present.
        String src = (String)tagValues.get(181);
        // Xml sources are never fetched, only noted.
        if (src == null || 0 == src.length())
        {
            return;
        }

        // Add a non-inlined link for this.
        inliner.skipResource(src);
    }

    /**
     * Check the content type.
     * @throws EncodingMismatchException if the charset was different
     * and the document must be re-parsed.
     */
    private void checkContentType() throws EncodingMismatchException
    {
        // Checked only during the first parse; after a re-parse the encoding is not checked again.
        if (encodingKnown)
        {
            String current = (String)tagValues.get(128);

            // If there was nothing, still allow it.
            if (current == null) return;

            if (current.equalsIgnoreCase("Content-Type"))
            {
                String content = (String)tagValues.get(110);
                String charset = (String)tagValues.get(97);

                // Resolve the pair.
                charset = HtmlTags.resolveCharset(content, charset);

                // No resolvable charset means the current encoding stands.
                if (charset == null)
                {
                    return;
                }

                // If they are not equal then throw.
                if (!preferredEncoding.equals(charset))
                {
                    // Any difference from the encoding used for this parse restarts it in the
                    // declared charset.
                    throw new EncodingMismatchException(charset);
                }
            }
        }
    }

    /**
     * Reset the encoding state.
     */
    private void resetEncoding()
    {
        preferredEncoding = null;
        // Set back to true so the next document gets its meta check.
        encodingKnown = true;
    }


    /**
     * Clear the state of the current tag.
     */
    private void resetState()
    {
        // Clearing the values after each tag keeps one tag's attributes from reaching the next
        // tag's handler.
        currentTag = 4;
        localTag = LocalTagKind.LOCAL_UNKNOWN;
        text = null;
        tagValues.clear();
    }
}
