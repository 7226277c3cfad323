/*
 * Fetches a resource referenced from a page and packs it as a serialized HTTP response into a
 * binary block that is appended to an HTTP transmission. prepare validates the URI, checks the
 * owner's quota and skips duplicates. load then fetches synchronously and feeds the result to
 * receive, while queue hands the URI to imageFetcher and leaves content empty until receive is
 * called. receive serializes the status line, headers and body (possibly compressed) into content.
 * embedInto writes a length-prefixed field block plus that content, lists the URI in
 * x-rim-inlined-urls and charges the page's byte budget.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.bbconnect.html;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.http.content.transcoder.html.ContentThreshold;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.utility.formatting.HexDumper;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpHeaderUtilities;
import net.rim.web.retrieval.protocol.HttpTransmission;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;
import net.rim.shared.service.log.LogService;

class InlineResource {
    /**
     * Limits only the byte length of the encoded URI; fetched content is not checked against it.
     */
    private static final int MAX_INLINE_SIZE = 1024;
    private byte[] content;
    /**
     * prepare proceeds only from NONE, so each instance handles at most one URI.
     */
    private FetchState state = FetchState.NONE;
    /**
     * Default-charset bytes of the encoded URI; written as the URI field and signed together with
     * content.
     */
    private byte[] uriBytes;
    private String _uri;
    final PageResourceLoader owner;

    InlineResource(PageResourceLoader manager) {
        this.owner = manager;
    }

    private boolean prepare(String absoluteUri, ContentThreshold parent) {
        if (this.state != FetchState.NONE) {
            return false;
        }
        if (false == this.owner.pageInfo.hasQuota(parent)) {
            return false;
        }
        String uriString = absoluteUri;
        if (uriString == null || uriString.length() == 0) {
            return false;
        }
        // The resolved URL is encoded for non-US-ASCII characters first and then passed through
        // the general encoder.
        String encodedUri = URIEncoderUtil.encode(URIEncoderUtil.encodeNonUSASCII(this.owner.fetcher.getResolvedUrl(uriString)));
        if (!encodedUri.toLowerCase().startsWith("http://")) {
            return false;
        }
        this.uriBytes = encodedUri.getBytes();
        if (this.uriBytes == null || this.uriBytes.length > MAX_INLINE_SIZE) {
            this._uri = null;
            this.uriBytes = null;
            return false;
        }
        this._uri = encodedUri;
        // A URI already registered by another instance is not fetched twice.
        if (this.owner.pendingRequests.containsKey(this._uri)) {
            return false;
        }
        if (!this.owner.pageInfo.needsFetch(this._uri)) {
            return false;
        }
        return true;
    }

    boolean load(String absoluteUri, ContentThreshold parent) {
        if (false == prepare(absoluteUri, parent)) {
            return false;
        }
        // Registering before the fetch makes any later prepare for the same URI return false.
        this.state = FetchState.ENQUEUED;
        this.owner.pendingRequests.put(this._uri, this);
        this.owner.pageInfo.consume(parent);
        // Expected layout: [0] Integer status, [1] HeaderGroup, [2] String body, [3] String status
        // line. A missing or mistyped slot keeps its default, and a null status line makes receive
        // mark the fetch FAILED.
        Object[] agentResponse = this.owner.fetcher.loadTextualUrl(this._uri, true, null);
        int responseCode = 400;
        String responseMsg = null;
        HeaderGroup headers = null;
        byte[] rawData = null;
        if (agentResponse != null && agentResponse.length == 4) {
            if (!(agentResponse[0] == null || !(agentResponse[0] instanceof Integer))) {
                responseCode = ((Integer) agentResponse[0]).intValue();
            }
            if (!(agentResponse[3] == null || !(agentResponse[3] instanceof String))) {
                responseMsg = (String) agentResponse[3];
            }
            if (!(agentResponse[1] == null || !(agentResponse[1] instanceof HeaderGroup))) {
                headers = (HeaderGroup) agentResponse[1];
            }
            if (!(agentResponse[2] == null || !(agentResponse[2] instanceof String))) {
                // The body string is turned back into bytes with the platform default charset.
                rawData = ((String) agentResponse[2]).getBytes();
            }
        }
        receive(responseCode, responseMsg, headers, rawData);
        // Returns true even when the fetch failed; the outcome is held in state.
        return true;
    }

    /**
     * Unlike load, nothing is fetched here. If imageFetcher refuses the URI, the instance is still
     * registered and quota is still consumed, so embedInto later emits it with a MISSING field.
     */
    boolean queue(String uriString, ContentThreshold parent) {
        if (false == prepare(uriString, parent)) {
            return false;
        }
        if (this.owner.imageFetcher.queueUrl(this._uri)) {
            this.state = FetchState.ENQUEUED;
            // Counts only URIs that imageFetcher accepted.
            this.owner.pendingImageCount++;
        } else {
            this.state = FetchState.FAILED;
        }
        this.owner.pendingRequests.put(this._uri, this);
        this.owner.pageInfo.consume(parent);
        return true;
    }

    /**
     * Writes the trimmed status line, the headers, a blank line and the body. responseMsg must be
     * non-null, which receive guarantees.
     */
    private void writeResponse(OutputStream out, String responseMsg, HeaderGroup headers, byte[] data) throws IOException {
        boolean allowCompress = true;
        StringBuilder responseMsgBuf = new StringBuilder();
        responseMsgBuf.append(responseMsg.trim());
        responseMsgBuf.append("\r\n");
        if (headers != null) {
            Header contentType = headers.getFirstHeader("Content-Type");
            if (contentType != null) {
                String actualType = contentType.getValue();
                if (actualType != null) {
                    actualType = actualType.toLowerCase();
                }
                // images are already compressed
                if (actualType != null && actualType.startsWith("image/")) {
                    allowCompress = false;
                }
            }
        }
        if (!(data == null || !allowCompress)) {
            ByteArrayOutputStream scratchStream = new ByteArrayOutputStream(data.length);
            // The value of this header is read after writing and used as the Content-Encoding of
            // the result.
            HttpHeader chosenEncoding = new HttpHeader("x-rim-bbc-content-encoding", null);
            if (chosenEncoding != null) {
                OutputStream compressedStream = HttpHeaderUtilities.addContentEncoding(scratchStream, this.owner.acceptEncodingHeader, chosenEncoding);
                if (compressedStream != null) {
                    compressedStream.write(data);
                    // Closing flushes the encoder's remaining output before the bytes are
                    // collected.
                    compressedStream.close();
                    byte[] compressedData = scratchStream.toByteArray();
                    String encoding = chosenEncoding.getValue();
                    // only keep the encoded form if it is actually smaller
                    if (!(compressedData == null || compressedData.length >= data.length || encoding == null || encoding.length() <= 0)) {
                        Header contentEncoding = new Header("Content-Encoding", encoding);
                        if (headers == null) {
                            headers = new HeaderGroup();
                        }
                        // Every prior Content-Length is removed so only the compressed size
                        // remains; this changes the caller's HeaderGroup in place.
                        Header[] lengthHeaders = headers.getHeaders("Content-Length");
                        if (lengthHeaders != null) {
                            for (Object removeHeader : lengthHeaders) {
                                headers.removeHeader((Header) removeHeader);
                            }
                        }
                        headers.addHeader(new Header("Content-Length", String.valueOf(compressedData.length)));
                        headers.addHeader(contentEncoding);
                        data = compressedData;
                    }
                }
            }
        }
        if (headers != null) {
            Header[] allHeaders = headers.getAllHeaders();
            for (int i = 0; i < allHeaders.length; i++) {
                // Each external form ends its own line, so the CRLF appended next forms the blank
                // line closing the header block.
                responseMsgBuf.append(allHeaders[i].toExternalForm());
            }
        }
        responseMsgBuf.append("\r\n");
        try {
            // Header text is sent as US-ASCII, falling back to the default charset if that
            // encoding is unavailable.
            out.write(responseMsgBuf.toString().getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException e) {
            out.write(responseMsgBuf.toString().getBytes());
        }
        if (data != null) {
            out.write(data);
        }
    }

    /**
     * Accepts a response only when the status line is non-null and the status code is set in
     * acceptedStatusCodes. Otherwise, or if serializing fails, state becomes FAILED with no
     * content.
     */
    void receive(int statusCode, String responseMsg, HeaderGroup headers, byte[] data) {
        if (responseMsg == null || !this.owner.acceptedStatusCodes.get(statusCode)) {
            this.state = FetchState.FAILED;
            this.content = null;
            return;
        }
        try {
            // 2048 bytes of headroom for the status line and headers on top of the body size.
            ByteArrayOutputStream out = new ByteArrayOutputStream(2048 + (data != null ? data.length : 0));
            writeResponse(out, responseMsg, headers, data);
            this.content = out.toByteArray();
        } catch (IOException e) {
            this.content = null;
        }
        FetchState fetchState;
        if (this.content != null) {
            fetchState = FetchState.RECEIVED;
        } else {
            fetchState = FetchState.FAILED;
        }
        this.state = fetchState;
    }

    /**
     * Returns false for NONE or EMBEDDED, so a resource is embedded at most once. ENQUEUED or
     * FAILED entries are still emitted, carrying a MISSING field instead of HMAC and length.
     */
    boolean embedInto(HttpTransmission resp, DataBuffer output) {
        String resource;
        String str;
        if (this.state == FetchState.NONE || this.state == FetchState.EMBEDDED) {
            return false;
        }
        // URIs containing commas are bracketed so the comma-separated header stays parseable
        if (this._uri != null && this._uri.indexOf(44) >= 0) {
            StringBuilder buf = new StringBuilder();
            buf.append('<');
            buf.append(this._uri);
            buf.append('>');
            str = buf.toString();
        } else {
            str = this._uri;
        }
        // Header text plus one byte for the comma that joins it to earlier entries.
        int embeddedBodySize = str.length() + 1;
        DataBuffer embedded = new DataBuffer();
        // Field order is URI, then either HMAC and LENGTH, or MISSING.
        FieldType.URI.writeValue(embedded, this.uriBytes);
        if (this.state == FetchState.RECEIVED) {
            FieldType.HMAC.writeValue(embedded, this.owner.pageInfo.sign(this.uriBytes, this.content));
            FieldType.LENGTH.writeIntValue(embedded, this.content.length);
        } else {
            FieldType.MISSING.writeValue(embedded, null);
        }
        // Trimming makes getArray, written whole below, hold exactly the field bytes.
        embedded.trim();
        int embeddedFieldsLength = embedded.getLength();
        // For example, 40 field bytes, a compressed-int prefix of size p and 300 content bytes
        // give 340 + p.
        int embeddedContentSize = (embeddedFieldsLength + DataBuffer.getCompressedIntSize(embeddedFieldsLength)) + (this.content != null ? this.content.length : 0);
        // An oversized entry is skipped without changing state, so nothing is written or charged.
        if (false == this.owner.pageInfo.hasBytesAvailable(embeddedBodySize + embeddedContentSize)) {
            TranscoderLogger.log(LogService.LEVEL_DEBUG, "Ignoring inlined document, too long: " + this._uri);
            return false;
        }
        HttpHeader inlinedUrls = resp.getHeader("x-rim-inlined-urls");
        if (inlinedUrls == null) {
            resp.putHeader(new HttpHeader("x-rim-inlined-urls", str));
        } else {
            resource = inlinedUrls.getValue();
            if (resource == null || resource.length() == 0) {
                inlinedUrls.setValue(str);
            } else {
                StringBuilder buf2 = new StringBuilder();
                buf2.append(resource);
                buf2.append(',');
                buf2.append(str);
                inlinedUrls.setValue(buf2.toString());
            }
        }
        logEmbedded(embedded.getArray(), embeddedContentSize);
        // Output layout: compressed-int field length, the field bytes, then the serialized
        // response.
        output.writeCompressedInt(embeddedFieldsLength);
        output.write(embedded.getArray());
        if (this.content != null) {
            output.write(this.content);
        }
        // The budget is charged only after the bytes have been written.
        this.owner.pageInfo.consumeBytes(embeddedBodySize + embeddedContentSize);
        this.state = FetchState.EMBEDDED;
        return true;
    }

    /**
     * Logs only when the logging property is on; the verbose property adds hex dumps of the fields
     * and content.
     */
    private void logEmbedded(byte[] header, int totalSize) {
        if (RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.logging", false)) {
            StringBuilder out = new StringBuilder();
            out.append("Begin Embeddable: " + this._uri);
            out.append("\nTotal Length: " + totalSize);
            out.append("\nFields Length: " + header.length);
            if (RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.logging.verbose", false)) {
                out.append("\nFields:\n");
                out.append(HexDumper.dump(header));
                if (this.content != null) {
                    out.append("\nContent:\n");
                    out.append(HexDumper.dump(this.content));
                }
            }
            out.append("\nEnd Embeddable: " + this._uri);
            TranscoderLogger.log(LogService.LEVEL_DEBUG, out.toString());
        }
    }
}
