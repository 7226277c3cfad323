/*
 * Converts XML passing through an HTTP proxy into WBXML for a device, optionally running an XSL
 * stylesheet first. A static registry maps MIME types and public ids to WapDocumentType code
 * tables. transcodeDevice(HttpRequest) pre-fetches the stylesheet named in the device's
 * x-rim-xsl-url header, caches it and widens the Accept header. transcodeServer then transforms
 * the body, picks an output type and encodes it, either with a codebook built from the document or
 * with WBXMLBuilder plus optional codebook headers. Every server-side path reads deviceRequest, so
 * it must be set before a response is transcoded.
 */
package net.rim.ippp.wap.wbxml.tokens;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.rim.ippp.transcoder.logging.RimXmlLogger;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.vnd.rim.xml.CodebookBuilder;
import net.rim.protocol.http.content.transcoder.vnd.rim.xml.WBXMLBuilder;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.http.HttpDeviceHandler;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

/**
 * An HTTP content transcoder for WBXML.
 */
public class WapContentTranscoder extends HttpContentTranscoder {
    private static final String XML_MEDIA_TYPE = "text/xml";
    private static final String WBXML_MEDIA_TYPE = "application/vnd.wap.wbxml";
    private static final String XML_DTD_MEDIA_TYPE = "application/xml-dtd";
    private static final String CODEBOOK_WBXML_MEDIA_TYPE = "application/vnd.rim.wbxml-cb";
    private static final String PLAIN_XML_MEDIA_TYPE = "text/xml";

    /**
     * Standard JAXP output property that holds the stylesheet's xsl:output media type.
     */
    private static final String mediaTypeParam = "media-type";

    private PrintStream logStream = System.out;
    private URL baseUrl;
    private HttpRequest deviceRequest;
    /**
     * Stylesheet cache filled by transcodeDevice; applyXslTransform reuses these bytes only when
     * its URL equals stylesheetUrl.
     */
    private byte[] stylesheetBytes;
    private String stylesheetUrl;

    /**
     * Header names read from deviceRequest or written to the transcoded transmission.
     */
    private static final String useCodebookHeader = "X-Rim-UseCodeBook";
    private static final String codebookHeader = "X-RIM-Codebook";
    private static final String codebookHashHeader = "X-RIM-CodeBookHash";
    private static final String codebookUrlHeader = "X-RIM-CodeBookURL";
    private static final String convertXsdHeader = "X-Rim-ConvertXSD";

    /**
     * Tokens which refer to code table names.
     */
    private static final String codebookTokenNames[] = {
        "attrStart",
        "attrValue",
        "tag",
        "mdscodebook",
        "page"
    };

    /**
     * Field names associated with the codebooks which are
     * needed by the transcoder.
     */
    private static final String codebookFieldNames[] = {
        "name",
        "value",
        "hash"};

    /**
     * Maps each WBXML output type to the Accept value to send upstream, e.g.
     * application/vnd.wap.slc to text/vnd.wap.sl. The map is static and handed out by
     * getMapOfOutputToAcceptLine, so all instances share it.
     */
    private static HashMap outputToAcceptLine;
    static
    {
        outputToAcceptLine = new HashMap();
        outputToAcceptLine.put(WBXML_MEDIA_TYPE, XML_MEDIA_TYPE);
        // A codebook-aware output can be built from either a DTD or a plain XML document, so both
        // are accepted.
        outputToAcceptLine.put(CODEBOOK_WBXML_MEDIA_TYPE, XML_DTD_MEDIA_TYPE + "," + XML_MEDIA_TYPE);
    }

    /**
     * Keys are MIME types, "mime->wbxmlMime" strings and public ids, all mapping to the same
     * WapDocumentType instance.
     */
    private static Hashtable codebooksByName;

    static {
        // Static initializers run in source order, so outputToAcceptLine already exists when
        // registerDocumentType adds to it here.
        codebooksByName = new Hashtable();
        registerDocumentType(new SlDocumentType());
        registerDocumentType(new SiDocumentType());
        registerDocumentType(new CacheOperationTokenSet());
    }

    /**
     * For the SL type this adds the keys "text/vnd.wap.sl",
     * "text/vnd.wap.sl->application/vnd.wap.slc" and its public id, plus the accept mapping from
     * application/vnd.wap.slc to text/vnd.wap.sl. A later type with the same key replaces the
     * earlier one. A null MIME type or public id makes Hashtable.put throw NullPointerException.
     */
    private static void registerDocumentType(WapDocumentType docType) {
        String mimeType = docType.getMimeType();
        String wbxmlMimeType = docType.getWbxmlMimeType();
        String publicId = docType.getPublicId();
        codebooksByName.put(mimeType, docType);
        // Also register the document type under a special mime type
        // name which indicated that only codebook conversion should
        // be done.
        codebooksByName.put(mimeType + "->" + wbxmlMimeType, docType);
        codebooksByName.put(publicId, docType);
        outputToAcceptLine.put(wbxmlMimeType, mimeType);
    }


    /**
     * Exact, case-sensitive lookup over all three key forms. Parameters such as ";charset" aren't
     * stripped here, and an unknown key gives null.
     */
    public static WapDocumentType findDocumentType(String mimeType) {
        Object docType = codebooksByName.get(mimeType);
        return docType != null ? (WapDocumentType)docType : null;
    }

    public WapContentTranscoder() {
    }

    public HashMap getMapOfOutputToAcceptLine() {
        return outputToAcceptLine;
    }

    /**
     * Sets the base url after construction
     */
    public void setURL(URL url) {
        baseUrl = url;
    }

    /**
     * Runs on the device's outgoing request before it is forwarded. Without an x-rim-xsl-url
     * header, or with an empty value, the request is left untouched.
     */
    public void transcodeDevice(HttpRequest request) throws HttpContentTranscoderException {
// Modify the Accept header on the request so that the server
// sends XML to which the XSL stylesheet can be applied
        // Determine if we need to transform
        HttpHeader xslUriHeader = request.getHeader("x-rim-xsl-url");
        if (xslUriHeader == null) {
            return;
        }

        String xslUri = xslUriHeader.getValueAsString();
        if (xslUri == null || xslUri.length() <= 0) {
            return;
        }

        try {
            // fetchResource reads deviceRequest, so it points at this request during the fetch and
            // is put back afterward. If the fetch throws, the restore is skipped and deviceRequest
            // keeps this request.
            HttpRequest previousDeviceRequest = deviceRequest;
            // The fetchResource routine needs a deviceRequest request to work
            deviceRequest = request;
            stylesheetBytes = fetchResource(xslUri, XML_MEDIA_TYPE);
            deviceRequest = previousDeviceRequest;

            // Compile the stylesheet to read its output media type
            stylesheetUrl = xslUri;
            TransformerFactory factory = newTransformerFactory();
            ByteArrayInputStream xslStream = new ByteArrayInputStream(stylesheetBytes);
            Transformer xslTransform = factory.newTransformer(new StreamSource(xslStream, xslUri));
            // The stylesheet is compiled here only to learn its output type; no transform happens.
            String mediaType = xslTransform.getOutputProperty(mediaTypeParam);

            // If stylesheet produces a non XML mime type then we need
            // to modify the browser's Accept header
            if (mediaType != null && !mediaType.equals(XML_MEDIA_TYPE)) {
                HttpHeader acceptHeader = request.getHeader("Accept");
                if (acceptHeader != null) {
                    // When the Accept list contains the stylesheet's output
                    // type, append XML to the list.
                    String acceptValue = acceptHeader.getValue();
                    MediaTypesOrderedList mediaTypesList = new MediaTypesOrderedList();
                    mediaTypesList.add(acceptValue);
                    Iterator listMediaTypes = mediaTypesList.getOrderedList().iterator();
                    boolean listed = false;
                    while (!listed && listMediaTypes.hasNext()) {
                        listed = ((MediaType)listMediaTypes.next()).getMediaRange().toString().equals(mediaType);
                    }
                    if (!listed) {
                        return;
                    }
                    mediaTypesList.add(XML_MEDIA_TYPE);
                    acceptHeader.setValue(mediaTypesList.toString());
                }
            }
        } catch (IOException e) {
            // Fetch and compile failures are only logged; the request goes on unchanged, and the
            // response side still calls applyXslTransform with the same URL.
            RimXmlLogger.log(LogService.LEVEL_DEBUG, RimXmlLogger.getResource("XSL_STYLESHEET_NOT_FOUND") + " " + xslUri + ": " + e.getMessage());
        } catch (TransformerException e) {
            RimXmlLogger.log(LogService.LEVEL_DEBUG, RimXmlLogger.getResource("INVALID_XSL_STYLESHEET") + " " + xslUri + ": " + e.getMessage());
        }
    }

    /**
     * Responses headed to the device pass through unchanged.
     */
    public void transcodeDevice(HttpResponse response) throws HttpContentTranscoderException {
    }

    /**
     * Server-bound request bodies are encoded too, with the request itself serving as
     * deviceRequest for the header checks.
     */
    public void transcodeServer(HttpRequest request) throws HttpContentTranscoderException {
        this.deviceRequest = request;
        transcodeResponseBody(request);
    }

    /**
     * Uses the deviceRequest left by an earlier call; if none was set, transcodeResponseBody
     * throws NullPointerException at its first deviceRequest lookup.
     */
    public void transcodeServer(HttpResponse response) throws HttpContentTranscoderException {
        transcodeResponseBody(response);
    }

    /**
     * Builds a codebook from the content, parsing it as a DTD grammar or as an XML document
     * depending on outputContentType. It then encodes the codebook output with WBXMLBuilder and
     * replaces the body with the result, labelled application/vnd.rim.wbxml-cb. The device
     * request's URL serves as the source identifier and the builder's base URL, so deviceRequest
     * must be set.
     */
    private void encodeWithCodebook(HttpTransmission httpTransmission, String outputContentType, byte[] content) {
        try {
            // First we compile a codebook from the document
            ByteArrayInputStream inputStream = new ByteArrayInputStream(content);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            String codebookHash = null;

            // Use WBXML codebook builder to make the codebook
            CodebookBuilder codebookBuilder = new CodebookBuilder();

            // Determine if codebook is for a DTD or XML.
            if (outputContentType.equals(XML_DTD_MEDIA_TYPE)) {
                codebookBuilder.parseGrammarStream(deviceRequest.getURL().toExternalForm(), inputStream);
            }
            else {
                codebookBuilder.parseDocument(deviceRequest.getURL().toExternalForm(), inputStream);
            }

            // Write the codebook out.
            codebookBuilder.writeCodebook(outputStream);

            WBXMLBuilder wbxmlBuilder = new WBXMLBuilder();
            ByteArrayInputStream wbxmlInputStream = new ByteArrayInputStream(outputStream.toByteArray());
            ByteArrayOutputStream wbxmlOutputStream = new ByteArrayOutputStream();
            wbxmlBuilder.setBaseUrl(deviceRequest.getURL());
            // Flags off and null streams: no codebook reference, no registered code tables and no
            // embedded-codebook capture.
            wbxmlBuilder.encodeStream(wbxmlInputStream, wbxmlOutputStream, false, false, null, null);

            httpTransmission.setContent(wbxmlOutputStream.toByteArray());

            HttpHeader h = null;

            h = httpTransmission.getHeader("Content-Length");
            if (h != null) {
                // Content-Length is corrected only when the header is present; none is added
                // otherwise.
                h.setValue(Integer.toString(wbxmlOutputStream.size()));
            }

            // Replace content of httpResponse with the compiled wbxml.
            httpTransmission.setContent(wbxmlOutputStream.toByteArray());

            // Modify content type to indicate that we are sending a codebook aware wbxml document
            h = httpTransmission.getHeader("Content-Type");
            if (h != null) {
                h.setValue(CODEBOOK_WBXML_MEDIA_TYPE);
            }
            else {
                HttpHeader ch = new HttpHeader("Content-Type", CODEBOOK_WBXML_MEDIA_TYPE);
                httpTransmission.putHeader(ch);
            }

            // Add the codebook url and hash to the response
            if (codebookHash != null) {
                HttpHeader ch = new HttpHeader(codebookUrlHeader, deviceRequest.getURL().toExternalForm());
                httpTransmission.putHeader(ch);
                ch = new HttpHeader(codebookHashHeader, codebookHash);
                httpTransmission.putHeader(ch);
            }
        }
        catch (Throwable t) {
            // Any failure turns a response into a 500 text/plain body holding the stack trace; a
            // request is left in whatever state it reached.
            RimXmlLogger.logStackTraceOfThrowable(t);
            if (httpTransmission instanceof HttpResponse) {
                httpTransmission.resetState();
                ((HttpResponse)httpTransmission).setStatus(500);
                httpTransmission.setContentType("text/plain");
                byte[] errorContent = ThrowableStackTrace.toString(t).getBytes();
                httpTransmission.setContentLength(errorContent.length);
                httpTransmission.setContent(errorContent);
            }
        }
    }
    /**
     * Transcodes the body of an HTTP transmission.
     */
    public void transcodeResponseBody(HttpTransmission httpTransmission) throws HttpContentTranscoderException {
        // First check if we have received an error from the server.

        if (httpTransmission instanceof HttpResponse) {
            HttpResponse httpResponse = (HttpResponse)httpTransmission;
            // Non-200 responses pass through untouched, while requests always continue.
            if (!(httpResponse.getStatusAsInt() == 200)) {
                return;
            }
        }
        byte[] responseBody = httpTransmission.getContent();
        // A transmission with no body is left as is.
        if (responseBody == null) {
            return;
        }
        // Determine if we need to transform
        HttpHeader xslUriHeader = deviceRequest.getHeader("x-rim-xsl-url");
        if (xslUriHeader != null) {
            String xslUri = xslUriHeader.getValueAsString();
            if (xslUri != null && xslUri.length() > 0) {
                try {
                    // Finally, apply the xsl transform
                    applyXslTransform(xslUri, httpTransmission);
                    // Get the new body of the data and re-transcode
                    HttpHeader contentTypeHeader = httpTransmission.getHeader("Content-Type");
                    // After the transform, only bodies still typed text/xml or application/xml-dtd
                    // go on to encoding. The comparison is exact, so a value with parameters such
                    // as "text/xml; charset=UTF-8" also stops here. A missing header or value lets
                    // encoding continue.
                    if (contentTypeHeader != null) {
                        String contentType = contentTypeHeader.getValueAsString();
                        if (contentType != null)
                        if (!XML_MEDIA_TYPE.equals(contentType) && !XML_DTD_MEDIA_TYPE.equals(contentType)) {
                            // Data no longer XML - no need to continue
                            return;
                        }
                    }
                    responseBody = httpTransmission.getContent();
                }
                catch (TransformerException e) {
                    // applyXslTransform replaces the content only after the transform completes,
                    // so a failure here leaves the original body to be encoded.
                    RimXmlLogger.log(LogService.LEVEL_DEBUG, RimXmlLogger.getResource("XSL_TRANSFORMATION_FAILED") + " " + e.getMessage());
                }
            }
        }
        // Assume that our input is XML and convert it to WBXML

        HttpHeader xslDtdHeader = deviceRequest.getHeader(convertXsdHeader);
        boolean convertXsd = false;
        if (xslDtdHeader != null) {
            // X-Rim-ConvertXSD is read as a boolean; true forces the codebook path below.
            convertXsd = xslDtdHeader.getValueAsBoolean();
        }
        // Default to WBXML
        String outputContentType = WBXML_MEDIA_TYPE;

        // Obtain the documenttype by looking at the "Content-Type" header.
        String contentType = XML_MEDIA_TYPE;
        HttpHeader contentTypeHeader = httpTransmission.getHeader("Content-Type");
        if (contentTypeHeader != null) {
            contentType = contentTypeHeader.getValueAsString();
            int index;
            // Drop any parameters after the ";".
            if ((index = contentType.indexOf(';')) != -1) {
                // Example: "text/vnd.wap.si; charset=utf-8" becomes "text/vnd.wap.si"; surrounding
                // spaces aren't trimmed.
                contentType = contentType.substring(0, index);
            }
        }

        // Obtain codebook associated with the documenttype.
        boolean codeTablesFound = false;
        // A registered type switches the output to its WBXML type (text/vnd.wap.si gives
        // application/vnd.wap.sic) and tells the builder that code tables exist. Otherwise the
        // output stays application/vnd.wap.wbxml.
        WapDocumentType documentType = (WapDocumentType)codebooksByName.get(contentType);
        if (documentType != null) {
            outputContentType = documentType.getWbxmlMimeType();
            codeTablesFound = true;
        }
        // A DTD body, or any body when ConvertXSD is true, takes the codebook path and returns,
        // and the document type found above is then ignored.
        if (contentType.equals(XML_DTD_MEDIA_TYPE) || convertXsd) {
            // Make a codebook including the dictionary
            encodeWithCodebook(httpTransmission, contentType, responseBody);
            return;
        }

        // Check header to determine if we should use a codebook.
        // Assume we should not.
        HttpHeader rimUseCodeBookHeader = deviceRequest.getHeader(useCodebookHeader);
        HttpHeader rimCodeBookUrlHeader = deviceRequest.getHeader(codebookUrlHeader);
        String codebookHash = null;
        ByteArrayOutputStream codebookStream = null;
        boolean useCodebook = false;
        if (rimUseCodeBookHeader != null) {
            String useCodebookValue = rimUseCodeBookHeader.getValueAsString();
            // Matching is a case-insensitive prefix test: "TRUE" and "true-embed" enable
            // codebooks, while "embed" alone does not.
            String codebookHeaderLC = useCodebookValue.toLowerCase();
            // Just in case they send True instead of true or something else.
            if (codebookHeaderLC.startsWith("true")) {
                useCodebook = true;
                if (rimCodeBookUrlHeader != null) {
                    codebookHash = rimCodeBookUrlHeader.getValueAsString();
                    if (!codebookHash.startsWith("http://")) {
                        if (httpTransmission instanceof HttpResponse) {
                            HttpResponse errorResponse = (HttpResponse)httpTransmission;
                            errorResponse.resetState();
                            errorResponse.setStatus(500);
                            errorResponse.setContentType("text/plain");
                            byte[] errorContent = "Error getting codebook".getBytes();
                            errorResponse.setContentLength(errorContent.length);
                            errorResponse.setContent(errorContent);
                        }
                        return;
                    }
                }
                // Collect the codebook when it is to be embedded.
                if (codebookHeaderLC.indexOf("embed") != -1) {
                    codebookStream = new ByteArrayOutputStream();
                }
            }

        }

        // Convert the response body to wbxml and update the response with this new body.
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(responseBody);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            WBXMLBuilder wbxmlBuilder = new WBXMLBuilder();

            // Remember the document's url.
            wbxmlBuilder.setBaseUrl(deviceRequest.getURL());
            if (codebookHash != null && codebookHash.startsWith("http://")) {
                wbxmlBuilder.setCodebookUri(codebookHash);
            }

            // Convert document to wbxml, using codebook token if available.
            wbxmlBuilder.encodeStream(inputStream, outputStream, useCodebook, codeTablesFound, codebookStream, null);

            // Replace content of httpResponse with the wbxml.
            httpTransmission.setContent(outputStream.toByteArray());

            HttpHeader h = null;

            h = httpTransmission.getHeader("Content-Length");
            if (h != null) {
                h.setValue(Integer.toString(outputStream.size()));
            }

            // Modify content type so it indicates the mime type associated with the pageid of document.
            h = httpTransmission.getHeader("Content-Type");
            if (h != null) {
                // The Content-Type now names the output chosen earlier, e.g.
                // application/vnd.wap.slc for an SL document.
                h.setValue(outputContentType);
            }
            else {
                HttpHeader ch = new HttpHeader("Content-Type", outputContentType);
                httpTransmission.putHeader(ch);
            }
            // Embed the codebook if we have one.
            HttpHeader ch = null;

            // Encode the codebook as WBXML and send it Base64-encoded
            // in a header.
            if (codebookStream != null && codebookStream.size() > 0) {
                WBXMLBuilder codebookBuilder = new WBXMLBuilder();
                ByteArrayOutputStream replayCodebookStream = new ByteArrayOutputStream();
                codebookBuilder.encodeStream(new ByteArrayInputStream(codebookStream.toByteArray()), replayCodebookStream, false, false, null, null);
                String codeBookHeaderString = new String(Base64.encode(replayCodebookStream.toByteArray()));
                ch = new HttpHeader(codebookHeader, codeBookHeaderString);
                httpTransmission.putHeader(ch);
            }
            // When the builder reports a codebook name, its URI and name are sent as
            // X-RIM-CodeBookURL and X-RIM-CodeBookHash.
            if (wbxmlBuilder.getCodebookName() != null) {
                ch = new HttpHeader(codebookUrlHeader, wbxmlBuilder.getCodebookUri());
                httpTransmission.putHeader(ch);
                ch = new HttpHeader(codebookHashHeader, wbxmlBuilder.getCodebookName());
                httpTransmission.putHeader(ch);
            }
        }
        catch (Throwable t) {
            // Same failure handling as encodeWithCodebook: responses become a 500 with the stack
            // trace, and requests are left as they stand.
            RimXmlLogger.logStackTraceOfThrowable(t);
            if (httpTransmission instanceof HttpResponse) {
                HttpResponse errorResponse = (HttpResponse)httpTransmission;
                errorResponse.resetState();
                errorResponse.setStatus(500);
                errorResponse.setContentType("text/plain");
                byte[] errorContent = ThrowableStackTrace.toString(t).getBytes();
                errorResponse.setContentLength(errorContent.length);
                errorResponse.setContent(errorContent);
            }
        }
    }

    /**
     * Lets a caller supply the device request before transcodeServer(HttpResponse), which needs
     * it.
     */
    public void setDeviceRequest(HttpRequest request) {
        deviceRequest = request;
    }

    /**
     * Runs the stylesheet at xslUri over the body, then replaces the body and its length. It also
     * sets the content type when the stylesheet names one. The cached stylesheet from
     * transcodeDevice is used when the URL matches; otherwise it is fetched again without updating
     * the cache. An IOException from fetching is rethrown as TransformerException, so callers
     * handle both failures alike.
     */
    private void applyXslTransform(String xslUri, HttpTransmission httpTransmission) throws TransformerException {
        try {
            byte[] responseBody = httpTransmission.getContent();
            // Grab the stylesheet, if we don't already have it
            byte[] stylesheetBytes = null;
            if (!xslUri.equals(stylesheetUrl) || this.stylesheetBytes == null) {
                stylesheetBytes = fetchResource(xslUri, XML_MEDIA_TYPE);
            }
            else
            {
                stylesheetBytes = this.stylesheetBytes;
            }
    // Finally, apply the xsl transform
            ByteArrayInputStream xslStream = new ByteArrayInputStream(stylesheetBytes);
            ByteArrayInputStream xmlStream = new ByteArrayInputStream(responseBody);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            StreamSource xslSource = new StreamSource(xslStream, xslUri);
            StreamSource xmlSource = new StreamSource(xmlStream);
            StreamResult transformStream = new StreamResult(outStream);

            // The stylesheet is compiled on every call; only its bytes are cached.
            Transformer xslTransform = newTransformerFactory().newTransformer(xslSource);
            xslTransform.transform(xmlSource, transformStream);

            String mediaType = xslTransform.getOutputProperty(mediaTypeParam);
            if (mediaType != null) {
                httpTransmission.setContentType(mediaType);
            }
            byte[] transformedContent = outStream.toByteArray();
            httpTransmission.setContent(transformedContent);
            httpTransmission.setContentLength(transformedContent.length);
            xslStream.close();
            xmlStream.close();
            xslStream = null;
            xmlStream = null;
        } catch (IOException e) {
            throw new TransformerException(e.getMessage());
        }
    }

    /**
     * Every factory used here enables JAXP secure processing. If a factory lacks that feature,
     * setFeature throws TransformerConfigurationException, a TransformerException subtype, which
     * callers already handle.
     */
    private static TransformerFactory newTransformerFactory() throws TransformerException {
        TransformerFactory factory = TransformerFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        return factory;
    }

    /**
     * Fetches a resource on the device's behalf through HttpDeviceHandler, passing the accept
     * value and deviceRequest. Any status other than 200 becomes an IOException, so only a 200
     * body is ever returned.
     */
    private byte[] fetchResource(String resourceUrl, String accept) throws IOException {
    // Fetch the resource over HTTP on behalf of the device
        HttpHeader imeiHeader = deviceRequest.getHeader("x-rim-deviceid");
        String imei = "";
        // imei stays empty when the x-rim-deviceid header is missing or has no value.
        if (imeiHeader != null && (imei = imeiHeader.getValue()) == null) {
            imei = "";
        }
        HttpDeviceHandler retriever = new HttpDeviceHandler("XML");
        retriever.configure(imei, 0);
        URL url = new URL(resourceUrl);
        HttpResponse stylesheetResponse = retriever.fetch(url, accept, deviceRequest);
        if (stylesheetResponse.getStatusAsInt() == 200) {
            return stylesheetResponse.getContent();
        } else {
            throw new IOException(RimXmlLogger.getResource("RESOURCE_NOT_FOUND"));
        }
    }
}
