package net.rim.ippp.inline.html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.proxy.service.handler.http.content.html.parser.FetchMode;
import net.rim.ippp.proxy.service.util.debug.HexDumper;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpTransmission;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

/**
 * One resource referenced by the page. Each instance is validated once and registered in the
 * owner's map under its resolved, encoded URL. embed later writes it as a length-prefixed field
 * block plus optional content.
 */
public class PendingResource
{
    /** Maximum length of an encoded resource URL. */
    private static final int MAX_EMBED_SIZE = 1024;

    /** The resource loading state. */
    private ResourceState state;

    /** The resource URL. */
    private String url;

    /** The resource URL as bytes. */
    private byte[] urlBytes;

    /** Any content (status line, headers and body). */
    private byte[] content;

    /** A reference to the owning resource list. */
    public final InlineResources owner;

    /**
     * @param img a reference to the owning resource list
     */
    private PendingResource(InlineResources img)
    {
        owner = img;

        state = ResourceState.NONE;
    }

    /**
     * The checks run in this order: fresh state, fetch mode allowed, non-empty URL, encoded length
     * within MAX_EMBED_SIZE, not already in the owner's map, URL allowed. On success url and
     * urlBytes hold the encoded form, and neither the map nor the policy has been touched yet.
     */
    private boolean validate(String url, FetchMode mode)
    {
        // Validate that this is a valid attempt if it's the first one.
        if (state != ResourceState.NONE) return false;

        // Ensure policy allows - if denied skip it.
        if (false == InlineResources.getPolicy(owner).isAllowed(mode)) return false;

        // Resolve the URL against the base and encode it.
        if (url == null || url.length() == 0) return false;
        // Resolve first, then encode non-ASCII characters, then apply the general URI encoding.
        // The result is the map key, so two references that resolve and encode to the same string
        // share one entry.
        String combined = InlineResources.getFetcher(owner).getResolvedUrl(url);
        String permutated = URIEncoderUtil.encodeNonUSASCII(combined);
        permutated = URIEncoderUtil.encode(permutated);

        // Convert to bytes.
        urlBytes = permutated.getBytes();

        // If this one is too long to transmit, skip it.
        if (urlBytes == null || urlBytes.length > MAX_EMBED_SIZE)
        {
            // Reset the URL.
            this.url = null;
            // Both fields are cleared so a rejected URL leaves no partial state.
            urlBytes = null;
            return false;
        }

        // Save it.
        this.url = permutated;

        // If we've already seen it, skip it.
        if (InlineResources.getResources(owner).containsKey(this.url))
        {
            // The first instance for a URL keeps its entry; this one is never registered.
            return false;
        }

        // Ensure policy allows - if denied skip it.
        if (!InlineResources.getPolicy(owner).isUrlAllowed(this.url)) return false;

        return true;
    }

    /**
     * Load a text-based resource and prepare it for immediate embedding.
     * It will be completely downloaded at the time this method returns,
     * and its content is included.
     *
     * @param url the relative (to the page) URL of a resource
     * @param mode as hint for policy
     * @return {@code false} if the resource was not loaded, else {@code true}
     */
    public boolean load(String url, FetchMode mode)
    {
        // Do validation.
        if (false == validate(url, mode)) return false;
        // Set before registering; onResponse below then moves it to RECEIVED or FAILED.
        state = ResourceState.ENQUEUED;

        // If so mark as pending.
        InlineResources.getResources(owner).put(this.url, this);

        // Notify the policy.
        InlineResources.getPolicy(owner).recordFetch(mode);

        // Fetch the content.
        Object[] resourceResponse =
            InlineResources.getFetcher(owner).loadTextualUrl(this.url);

        // Defaults for a missing or malformed fetch result. With no status line, onResponse always
        // marks the resource FAILED.
        int resourceStatus = 400;
        String statusLine = null;
        HeaderGroup headers = null;
        byte[] data = null;

        // The fetcher's result is read as {status Integer, HeaderGroup, body String, status line
        // String}. Any slot of the wrong type keeps its default.
        if (resourceResponse != null
            && resourceResponse.length == 4)
        {
            if (resourceResponse[0] != null
                && resourceResponse[0] instanceof Integer)
            {
                resourceStatus = ((Integer)resourceResponse[0]).intValue();
            }
            if (resourceResponse[3] != null
                && resourceResponse[3] instanceof String)
            {
                statusLine = (String)resourceResponse[3];
            }
            if (resourceResponse[1] != null
                && resourceResponse[1] instanceof HeaderGroup)
            {
                headers = (HeaderGroup)resourceResponse[1];
            }
            if (resourceResponse[2] != null
                && resourceResponse[2] instanceof String)
            {
                // The body string is encoded with the platform default charset.
                data = ((String)resourceResponse[2]).getBytes();
            }
        }

        onResponse(resourceStatus, statusLine, headers, data);

        // True once registered, even if the fetch failed; the entry is then embedded with a
        // MISSING field.
        return true;
    }

    /**
     * Queue an image for embedding in the page at a later time.  If the URL
     * has already been seen then the image is not added.  After this call
     * {@code this.url} is set to the canonical URL of the image.
     *
     * @param url the relative (to the page) URL of an image resource
     * @param mode the loading policy to apply
     * @return a {@code true} if the resource was recorded
     */
    public boolean enqueue(String url, FetchMode mode)
    {
        // Do validation.
        if (false == validate(url, mode)) return false;

        // If we can, mark as pending.
        if (InlineResources.getImageFetcher(owner).queue(this.url))
        {
            // If it was accepted, mark it as pending.
            state = ResourceState.ENQUEUED;
            // Only images the fetcher accepted count as pending, so embedResources waits only for
            // those.
            InlineResources.incrementPending(owner);
        }

        // If it was not acceptable, consider it a failure.
        else
        {
            // A refused image is still registered below, so it is reported as missing rather than
            // dropped.
            state = ResourceState.FAILED;
        }

        // Note by the time you reach here, validation happened so this will
        // not replace an existing entry.
        InlineResources.getResources(owner).put(this.url, this);

        // Notify the policy.
        InlineResources.getPolicy(owner).recordFetch(mode);

        return true;
    }

    /**
     * Writes the status line and headers to an OutputStream using ASCII,
     * followed by the content.
     *
     * @param os the OutputStream to write to
     * @param statusLine the HTTP status line
     * @param headers the HTTP headers
     * @param content the content, if any
     */
    private void writeHeaders(OutputStream os, String statusLine, HeaderGroup
        headers, byte[] content) throws IOException
    {
        // The block is the status line, each header, then a blank line, all ending in CRLF,
        // followed by the raw body. statusLine must not be null; onResponse ensures this.
        StringBuffer hdrs = new StringBuffer();

        // Append the status line.
        hdrs.append(statusLine.trim());
        hdrs.append("\r\n");

        // Append headers.
        if (headers != null)
        {
            Header[] arr = headers.getAllHeaders();

            for (int v = 0; v < arr.length; v++)
            {
                // HttpClient's toExternalForm already ends each header with CRLF.
                hdrs.append(arr[v].toExternalForm());
            }
        }

        // This blank line ends the header block.
        hdrs.append("\r\n");

        try
        {
            os.write(hdrs.toString().getBytes("US-ASCII"));
        }

        catch (UnsupportedEncodingException e)
        {
            // The Java platform always supports US-ASCII, so this branch is not normally reached.
            os.write(hdrs.toString().getBytes());
        }

        // Write the content.
        if (content != null)
        {
            os.write(content);
        }
    }

    /**
     * Ingest a response.  Only codes in the accepted codes are kept.
     *
     * @param code the HTTP response code
     * @param statusLine the HTTP status line
     * @param headers the HTTP response headers
     * @param data the response data
     */
    public void onResponse(int code, String statusLine, HeaderGroup headers,
        byte[] data)
    {
        // Content is kept only when there is a status line and the code is accepted; otherwise it
        // is dropped and the resource is FAILED.
        if (statusLine != null && InlineResources.getAcceptedCodes(owner).get(code))
        {
            // The buffer is sized 2048 bytes beyond the body to leave room for the status line and
            // headers. For example, a 10000-byte body starts with 12048 bytes.
            try
            {
                // Load.
                ByteArrayOutputStream bos = new ByteArrayOutputStream
                    (2048 + ((data != null) ? data.length : 0));

                writeHeaders(bos, statusLine, headers, data);

                content = bos.toByteArray();
            }

            catch (IOException e)
            {
                // Nothing partial is kept after a write failure, so the state below becomes
                // FAILED.
                content = null;
            }

            // Mark success or failure based on content load.
            state = (content != null) ? ResourceState.RECEIVED
                : ResourceState.FAILED;
        }

        // If the code was not acceptable, consider it a failure.
        else
        {
            state = ResourceState.FAILED;
            content = null;
        }
    }

    /**
     * Embeds a resource.
     *
     * @param transmission the HTTP transmission to embed the resources in
     * @param dbImpl the databuffer to embed the resources in
     * @return true if the resource was successfully embedded, else false
     */
    public boolean embed(HttpTransmission transmission, DataBuffer dbImpl)
    {
        // If it was not a valid attempt to embed this, or if it is already
        // embedded, then it cannot be embedded again.
        if (state == ResourceState.NONE ||
            state == ResourceState.EMBEDDED) return false;

        // Add it to the inlined URL list.
        HttpHeader hdr = transmission.getHeader("x-rim-inlined-urls");

        // Escape any commas.
        String inlUrl = url;
        // A URL containing a comma is wrapped in angle brackets so it cannot be split when the
        // comma-separated header list is read.
        if (inlUrl != null && inlUrl.indexOf(',') >= 0)
        {
            StringBuffer sb = new StringBuffer();
            sb.append('<');
            sb.append(inlUrl);
            sb.append('>');

            inlUrl = sb.toString();
        }

        // If there is not a list yet then just set it to the single value.
        if (hdr == null)
        {
            transmission.putHeader(new HttpHeader
                ("x-rim-inlined-urls", inlUrl));
        }

        // Otherwise append to the list.
        else
        {
            // Get the list.
            String lst = hdr.getValue();

            // It may be empty.
            if (lst == null || lst.length() == 0)
            {
                hdr.setValue(inlUrl);
            }

            else
            {
                // String together.
                StringBuffer sb = new StringBuffer();
                sb.append(lst);
                sb.append(',');
                sb.append(inlUrl);

                // Set.
                hdr.setValue(sb.toString());
            }
        }

        // Make the field bytes.
        DataBuffer fields = new DataBuffer();

        // The URI field is always added.
        EmbedField.URI.writeBytes(fields, this.urlBytes);

        // Add either the HMAC and LENGTH fields or the MISSING field.
        if (state == ResourceState.RECEIVED)
        {
            // The signature covers both the encoded URL and the whole content block: status line,
            // headers and body.
            EmbedField.HMAC.writeBytes(fields, InlineResources.getPolicy(owner).sign(this.urlBytes,
                this.content));
            // LENGTH gives the number of content bytes that follow the fields.
            EmbedField.LENGTH.writeInt(fields, this.content.length);
        }

        else
        {
            // A resource that was not received carries its URI and an empty MISSING field, but no
            // content.
            EmbedField.MISSING.writeBytes(fields, null);
        }

        // Add the length of the fields and the content length unless the
        // content is null.
        fields.trim();
        // The total charged to the budget is the compressed fieldlen prefix, the fields and the
        // content. For example, 40 field bytes and 3000 content bytes give 3040 plus the size of
        // the compressed 40.
        int fieldlen = fields.getLength();
        int embedlen = DataBuffer.getCompressedIntSize(fieldlen) +
            fieldlen + ((content != null) ? content.length : 0);

        // Check the size policy to ensure we can add this resource.
        if (false == InlineResources.getPolicy(owner).hasRoom(embedlen))
        {
            TranscoderLogger.log(4,
                "Ignoring inlined document, too long: " + this.url);
            // The state is left unchanged, so the resource is not marked EMBEDDED.
            return false;
        }

        logEmbed(fields.getArray(), embedlen);

        // Write the length and the fields data.
        dbImpl.writeCompressedInt(fieldlen);
        // Output record: compressed fieldlen, the field bytes, then the content bytes, whose count
        // matches the LENGTH field.
        dbImpl.write(fields.getArray());

        // Embed the content, if we have any.
        if (content != null)
        {
            dbImpl.write(this.content);
        }

        // Notify the policy.
        InlineResources.getPolicy(owner).consume(embedlen);

        // Notify this resource really has been successfully embedded.
        state = ResourceState.EMBEDDED;

        return true;
    }

    /**
     * Log embedded resource.
     *
     * @param fieldData byte array of fields data
     * @param embedLength total length of embedding overhead + content
     */
    private void logEmbed(byte[] fieldData, int embedLength)
    {
        // Logging embedded resources.
        StringBuffer logData = new StringBuffer();
        logData.append("Begin Embeddable: " + url);
        logData.append("\nTotal Length: " + embedLength);
        logData.append("\nFields Length: " + fieldData.length);

        // Log field data optionally.
        if (RimPublicProperties.getInstance().getBooleanProperty
            ("application.handler.http.logging.verbose", false))
        {
            logData.append("\nFields:\n");
            logData.append(new HexDumper(fieldData).dump());

            // Log content if there is any.
            if (content != null)
            {
                logData.append("\nContent:\n");
                logData.append(new HexDumper(content).dump());
            }
        }

        logData.append("\nEnd Embeddable: " + url);

        // Log the embedded resource.
        TranscoderLogger.log(4, logData.toString());
    }

    /**
     * @param img a reference to the owning resource list
     * @param tag unused marker
     */
    public PendingResource(InlineResources img, ConstructorTag tag)
    {
        // The tag only tells this public constructor apart from the private one and is not stored.
        this(img);
    }
}
