/*
 * Converts XML carried in HTTP requests and responses into WBXML, optionally running an XSL
 * stylesheet first and turning DTD or XSD schemas into encoded code books. A device request is
 * first seen by transcodeDevice, which fetches and caches the stylesheet named in x-rim-xsl-url
 * and may widen the Accept line. Then transcodeServer records that request and runs
 * transcodeTransmission on it and on the matching response. Every step reads headers from the
 * stored deviceRequest, so it must be set, by transcodeServer(HttpRequest) or setDeviceRequest,
 * before any transmission is processed. The code book table is static and shared by all instances.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.xml;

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
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.vnd.rim.xml.log.XmlTranscoderLogger;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.xml.jaxp.CoCodeBook;
import net.rim.utility.xml.jaxp.CodeBook;
import net.rim.utility.xml.jaxp.CodeBookProvider;
import net.rim.utility.xml.jaxp.CodebookBuilder;
import net.rim.utility.xml.jaxp.SiCodeBook;
import net.rim.utility.xml.jaxp.SlCodeBook;
import net.rim.utility.xml.jaxp.WBXMLBuilder;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.web.utilities.base64.Base64;
import net.rim.shared.service.log.LogService;

/**
 * Acts as the code book source for the WBXML builder: transcodeTransmission hands this instance to
 * the builder, which can then call getCodeBook by MIME type, type pair or doc type.
 */
public class WbxmlContentTranscoder extends HttpContentTranscoder implements CodeBookProvider
{
    private static final String textXmlType = "text/xml";
    private static final String applicationXmlType = "application/xml";
    private static final String wbxmlType = "application/vnd.wap.wbxml";
    private static final String xmlDtdType = "application/xml-dtd";
    private static final String codeBookType = "application/vnd.rim.wbxml-cb";
    private static final String textXmlDefault = "text/xml";
    /**
     * Name of the stylesheet output property read after compiling a stylesheet; its value becomes
     * the new Content-Type of transformed content.
     */
    private static final String outputMediaTypeProperty = "media-type";
    /**
     * Request header: a value beginning with "true" (any case) turns on code book use, and a value
     * that also contains "embed" asks for the code book to be returned in the codeBookHeader.
     */
    private static final String useCodeBookHeader = "X-Rim-UseCodeBook";
    /**
     * Response header that carries the Base64 text of the WBXML-encoded code book produced during
     * encoding.
     */
    private static final String codeBookHeader = "X-RIM-Codebook";
    private static final String codeBookHashHeader = "X-RIM-CodeBookHash";
    private static final String codeBookUrlHeader = "X-RIM-CodeBookURL";
    /**
     * Request header read as a boolean; when true, any content goes down the schema-to-code-book
     * path instead of plain WBXML encoding.
     */
    private static final String convertXsdHeader = "X-Rim-ConvertXSD";

    /**
     * Maps an output MIME type to the input type or comma-separated types that can be converted
     * into it, for example wbxmlType to "text/xml,application/xml".
     */
    private static HashMap outputToAcceptMap = new HashMap();
    /**
     * Each code book is stored under three keys (from type, "from->to" pair and doc type), so a
     * key collision between books lets the later registration win.
     */
    private static Hashtable codeBooks;

    private URL _url;
    /**
     * Source of all request headers and of the URL passed to the builders; it is dereferenced
     * without a null check in transcodeTransmission and fetchResource.
     */
    private HttpRequest deviceRequest;
    private PrintStream console = System.out;
    /**
     * Stylesheet cache filled by transcodeDevice and reused by applyXslTransform only while the
     * requested URL equals xslUrl.
     */
    private byte xslBytes[];
    private String xslUrl;

    /**
     * Registers the accept lines for the wbxml output types and the
     * built-in code books, keyed by their from MIME type, their
     * from->to MIME type pair and their doc type.
     */
    static
    {
        outputToAcceptMap.put(wbxmlType, textXmlType + "," + applicationXmlType);
        outputToAcceptMap.put(codeBookType, xmlDtdType+","+textXmlType);
        codeBooks = new Hashtable();
        // Each registration also overwrites the outputToAcceptMap entry for the book's output type
        // with its single input type.
        registerCodeBook(new SiCodeBook());
        registerCodeBook(new SlCodeBook());
        registerCodeBook(new CoCodeBook());
    }

    /**
     * Example: a book with from type "a/x", to type "b/y" and doc type "D" is stored under "a/x",
     * "a/x->b/y" and "D", and outputToAcceptMap gains "b/y" -> "a/x".
     */
    private static void registerCodeBook(CodeBook codeBook)
    {
        String fromMIME = codeBook.getFromMIME();
        String toMIME = codeBook.getToMIME();
        String docType = codeBook.getDocType();
        codeBooks.put(fromMIME,codeBook);
        codeBooks.put(fromMIME+"->"+toMIME,codeBook);
        codeBooks.put(docType,codeBook);
        outputToAcceptMap.put(toMIME, fromMIME);
    }

    /**
     * Returns null when no book is registered under the key; Hashtable rejects a null key with a
     * NullPointerException.
     */
    public CodeBook getCodeBook(String key)
    {
        Object object = codeBooks.get(key);
        CodeBook codeBook = null;
        if (object != null)
        {
            codeBook = (CodeBook)object;
        }
        return codeBook;
    }


     /**
      * Returns the map of output MIME types to the accept lines they are produced from.
      */
     public HashMap getMapOfOutputToAcceptLine()
     {
         // Returns the static map itself, so a caller's changes are seen by every instance.
         return outputToAcceptMap;
     }


     public void setURL(URL url)
     {
         _url = url;
     }



    /**
     * Do transformations on the Accept line and other headers, so that subsequent
     * server-side transformation of response content can be performed.
     * @param deviceRequest
     */
    public void transcodeDevice(HttpRequest deviceRequest)
    {
        // do transformation of the Accept line based on evidence of an x-rim-xsl-url header
        HttpHeader xslUrlHeader = deviceRequest.getHeader("x-rim-xsl-url");
        if(xslUrlHeader != null)
        {
            String xslUrl = xslUrlHeader.getValueAsString();
            if(xslUrl!= null && xslUrl.length()> 0)
            {
                try
                {
                    // fetchResource reads the device id and forwards headers from
                    // this.deviceRequest, so the incoming request is swapped in for the fetch and
                    // the previous one put back afterwards.
                    HttpRequest previousDeviceRequest = this.deviceRequest;
                    this.deviceRequest = deviceRequest;
                    // If the fetch throws, neither xslBytes nor xslUrl changes, so the cache keeps
                    // whatever stylesheet it held before.
                    xslBytes = fetchResource(xslUrl, textXmlDefault); // cache the xsl for later
                    this.deviceRequest = previousDeviceRequest;
                    this.xslUrl = xslUrl;
                    // The stylesheet is compiled here only to read its declared output media type;
                    // no content is transformed yet.
                    TransformerFactory tFactory = newTransformerFactory();
                    ByteArrayInputStream xslIS = new ByteArrayInputStream(xslBytes);
                    StreamSource xslSS= new StreamSource(xslIS,xslUrl);
                    Transformer transformer = tFactory.newTransformer(xslSS);
                    String mediaType = transformer.getOutputProperty(outputMediaTypeProperty);
                    // Outputs of text/xml or application/xml need no Accept change, since the
                    // origin server would already be asked for XML.
                    if (mediaType != null && !mediaType.equals(textXmlDefault) && !mediaType.equals("application/xml"))
                    {
                        // if the Accept line lists the stylesheet's output type, also
                        // accept text/xml so the untransformed content can be fetched
                        HttpHeader acceptHeader = deviceRequest.getHeader("Accept");
                        if(acceptHeader!= null)
                        {
                            String acceptLine = acceptHeader.getValue();
                            MediaTypesOrderedList acceptList = new MediaTypesOrderedList();
                            acceptList.add(acceptLine);
                            Iterator acceptListIter = acceptList.getOrderedList().iterator();
                            // The first Accept entry whose media range equals the stylesheet's
                            // output type triggers the change. The break matters because the list
                            // being iterated has just been modified.
                            for (; acceptListIter.hasNext();)
                            {
                                MediaType mediaType2 = (MediaType) acceptListIter.next();
                                if (mediaType2.getMediaRange().toString().equals(mediaType))
                                {
                                    acceptList.add(textXmlDefault);
                                    acceptHeader.setValue(acceptList.toString());
                                    break;
                                }
                            }
                        }
                    }
                }
                catch(IOException ioe)
                {
                    XmlTranscoderLogger.log(LogService.LEVEL_DEBUG,
                            XmlTranscoderLogger.getResource("XSL_STYLESHEET_NOT_FOUND")
                            +" "+xslUrl +": "+ ioe.getMessage());
                }
                catch(TransformerException te2)
                {
                    XmlTranscoderLogger.log(LogService.LEVEL_DEBUG,
                            XmlTranscoderLogger.getResource("INVALID_XSL_STYLESHEET")
                            +" "+xslUrl +": "+ te2.getMessage());
                }
            }
        }
    }


     public void transcodeDevice(HttpResponse deviceResponse)
     {
         // device responses are passed through unchanged
     }

    /**
     * Storing the request first lets the later response call, and this call, read the device's
     * headers.
     */
    public void transcodeServer(HttpRequest serverRequest)
    {
        deviceRequest = serverRequest;
        transcodeTransmission(serverRequest);
    }

    /**
     * Uses whatever deviceRequest was stored by the matching request call or by setDeviceRequest.
     */
    public void transcodeServer(HttpResponse serverResponse)
    {
        transcodeTransmission(serverResponse);
    }




    /**
     * Builds a code book from the schema, using the DTD parser for application/xml-dtd and the XSD
     * parser for every other type. It then WBXML-encodes the code book with code book use off,
     * replaces the body, and marks it as codeBookType.
     */
    private void convertSchemaToWbxml(HttpTransmission transmission, String contentType, byte[] content)
    {
         try
         {
            ByteArrayInputStream schemaStream = new ByteArrayInputStream(content);
            ByteArrayOutputStream codeBookStream = new ByteArrayOutputStream();
            CodebookBuilder codeBookBuilder = new CodebookBuilder();
            if(contentType.equals(xmlDtdType))
            {
               // The request URL is handed to the code book builder together with the schema
               // stream.
               codeBookBuilder.buildFromDTD(deviceRequest.getURL().toExternalForm(), schemaStream);
            }
            else
            {
               codeBookBuilder.buildFromXSD(deviceRequest.getURL().toExternalForm(), schemaStream);
            }
            codeBookBuilder.outputCodeBook(codeBookStream);
            WBXMLBuilder builder = new WBXMLBuilder();
            ByteArrayInputStream is = new ByteArrayInputStream(codeBookStream.toByteArray());
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            builder.setURL(deviceRequest.getURL());
            builder.parse(is, os, false, false, null, null);
            byte[] byteArray = os.toByteArray();
            // now transform the result into a wbxml codebook
            transmission.setContent(byteArray);
            transmission.setContentLength(byteArray.length);
            HttpHeader contentLength = transmission.getHeader("Content-Type");
            if (contentLength != null)
            {
                contentLength.setValue(Integer.toString(os.size()));
            }
            HttpHeader contentTypeHeader = transmission.getHeader("Content-Type");
            if (contentTypeHeader != null)
            {
                contentTypeHeader.setValue(codeBookType);
            }
            else
            {
                transmission.putHeader(new HttpHeader("Content-Type", codeBookType));
            }

            // Add code book URL and hash headers if a code book hash exists.
            String codeBookHash = builder.getCodeBookHash();
            // URL and hash headers are added only when encoding produced a hash.
            if (codeBookHash != null )
            {
                transmission.putHeader(new HttpHeader(codeBookUrlHeader, builder.getCodebookURL()));
                transmission.putHeader(new HttpHeader(codeBookHashHeader, codeBookHash));
            }

        }
        catch (Throwable e)
        {
            XmlTranscoderLogger.logStackTraceOfThrowable(e);
            if (transmission instanceof HttpResponse)
            {
                transmission.resetState();
                ((HttpResponse)transmission).setStatus(500);
                transmission.setContentType("text/plain");
                byte[] exceptionBytes =ThrowableStackTrace.toString(e).getBytes();
                transmission.setContentLength(exceptionBytes.length);
                transmission.setContent(exceptionBytes);
            }
        }
    }




    /** Applies XSL Transformations and manages the content
     */
    public void transcodeTransmission(HttpTransmission transmission)
    {


        // Non-200 responses pass through untouched; requests are always processed.
        if(transmission instanceof HttpResponse)  // only transcode 200's...
        {
            if(((HttpResponse)transmission).getStatusAsInt()!= 200)
            {
               return;
            }
        }
        byte[] contentBytes = transmission.getContent();
        // A transmission without a body has nothing to encode.
        if (contentBytes == null)
        {
            return;
        }

        HttpHeader xslUrlHeader = deviceRequest.getHeader("x-rim-xsl-url");
        if(xslUrlHeader != null)
        {
            String xslUrl = xslUrlHeader.getValueAsString();
            if(xslUrl!= null && xslUrl.length()> 0)
            {
                try
                {
                    // apply the xsl transform to the content of the transmission
                    applyXslTransform(xslUrl,transmission);
                    HttpHeader header = transmission.getHeader("Content-Type");
                    if(header != null)
                    {
                        String type = header.getValueAsString();
                        if (type != null)
                        {
                            // now check to see if this was a compressible MIME Type
                            boolean compressibleType = textXmlType.equals(type)
                                                    || applicationXmlType.equals(type)
                                                    || xmlDtdType.equals(type);
                            // Example: a stylesheet producing text/html ends processing here,
                            // while text/xml output carries on into WBXML encoding. A missing
                            // Content-Type header or value also carries on.
                            if (!compressibleType)
                            {
                                // if the content was not compressible, return instead
                                // of continuing into wbxml compression
                                return;
                            }
                        }
                    }
                    // Re-read because the transform replaced the body.
                    contentBytes = transmission.getContent();
                }
                catch(TransformerException tex)
                {
                    XmlTranscoderLogger.log(LogService.LEVEL_DEBUG,
                       XmlTranscoderLogger.getResource("XSL_TRANSFORMATION_FAILED")+" "+tex.getMessage());

                }
            }
        }


        HttpHeader convertXsdField = deviceRequest.getHeader(convertXsdHeader);
        boolean convertXsd = false;
        if (convertXsdField != null)
        {
            convertXsd = convertXsdField.getValueAsBoolean();
        }
        // Used when the transmission has no Content-Type header, so an untyped body is treated as
        // text/xml and output as WBXML.
        String contentType = textXmlDefault;             // default for the incoming content type
        String transcodedContentType = wbxmlType;       // default for the outgoing content type

        HttpHeader mimeTypeHeader = transmission.getHeader("Content-Type");
        if (mimeTypeHeader != null)
        {
            contentType = mimeTypeHeader.getValueAsString();        // this is the mime type from the origin server
            int semiColonIndex;
            // Parameters are cut off so lookups match the bare type, for example "text/xml;
            // charset=utf-8" becomes "text/xml".
            if ((semiColonIndex = contentType.indexOf(';')) != -1)  // remove ending tags, parameters
            {
                   contentType = contentType.substring(0, semiColonIndex);
            }
        }

       boolean isCodeBook = false;
       // A code book registered for the incoming type switches the output type to the book's
       // to-type and tells the builder the content is code book input.
       CodeBook codeBook = (CodeBook)codeBooks.get(contentType);
       if (codeBook != null)
       {
           transcodedContentType = codeBook.getToMIME(); //Check for differing codeBook content output type
           isCodeBook = true;
       }

        // Schema content, or any content when ConvertXSD is true, is converted to a code book and
        // returned without the plain WBXML pass below.
        if (contentType.equals(xmlDtdType)
                || convertXsd)
        {
            convertSchemaToWbxml(transmission, contentType, contentBytes);
            return;

        }

        HttpHeader useCodeBookHdr = deviceRequest.getHeader(useCodeBookHeader);
        HttpHeader codeBookUrlField = deviceRequest.getHeader(codeBookUrlHeader);
        Object result = null;
        String codeBookURL = null;
        ByteArrayOutputStream codeBookStream = null;
        boolean useCodeBook = false;
        if (useCodeBookHdr != null)
        {
            String headerValue = useCodeBookHdr.getValueAsString();
            // Example: "TRUE;embed" turns on code book use and creates codeBookStream, while
            // "true" alone turns it on without embedding.
            if (headerValue.toLowerCase().startsWith("true"))
            {
                useCodeBook = true;
                if (codeBookUrlField != null)
                {
                    codeBookURL = codeBookUrlField.getValueAsString();
                    if (!codeBookURL.startsWith("http://"))
                    {
                        if (transmission instanceof HttpResponse)
                        {
                            HttpResponse response = (HttpResponse) transmission;
                            response.resetState();
                            response.setStatus(500);
                            response.setContentType("text/plain");
                            byte[] exceptionBytes = "Error getting codebook".getBytes();
                            response.setContentLength(exceptionBytes.length);
                            response.setContent(exceptionBytes);
                        }
                        return;
                    }
                }

                int embedIndex;
                // Only the presence of "embed" matters; its position is not used.
                if ((embedIndex = headerValue.toLowerCase().indexOf("embed")) != -1)
                {
                    codeBookStream = new ByteArrayOutputStream();
                }
            }
        }

        try
        {
            ByteArrayInputStream is = new ByteArrayInputStream(contentBytes);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            WBXMLBuilder builder = new WBXMLBuilder();
            builder.setURL(deviceRequest.getURL());
            builder.setCodeBookProvider(this);
            if (codeBookURL != null && codeBookURL.startsWith("http://"))
            {
                 builder.setCodebookURL(codeBookURL);
            }
            // codeBookStream is null unless embedding was requested; the builder writes the code
            // book into it while encoding.
            builder.parse(is, os, useCodeBook, isCodeBook, codeBookStream, null);
            transmission.setContent(os.toByteArray());
            // Content-Length is updated only if the header already exists; no new header is added
            // here.
            HttpHeader contentLength = transmission.getHeader("Content-Length");
            if (contentLength != null)
            {
                contentLength.setValue(Integer.toString(os.size()));
            }
            HttpHeader contentTypeHeader = transmission.getHeader("Content-Type");
            if (contentTypeHeader != null)
            {
                contentTypeHeader.setValue(transcodedContentType);
            }
            else
            {
                transmission.putHeader(new HttpHeader("Content-Type", transcodedContentType));
            }

            // The collected code book is WBXML-encoded and then Base64-encoded into a header. An
            // empty stream adds no header.
            if (codeBookStream != null && codeBookStream.size() > 0)
            {
                WBXMLBuilder codeBookBuilder = new WBXMLBuilder();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                codeBookBuilder.parse(new ByteArrayInputStream(codeBookStream.toByteArray()), output, false, false, null, null);
                char[] encodedCodeBook = Base64.encode(output.toByteArray());
                transmission.putHeader(new HttpHeader(codeBookHeader, new String(encodedCodeBook)));
            }

            // Add code book URL and hash headers if a code book hash exists.
             if (builder.getCodeBookHash() != null)
             {
                 transmission.putHeader(new HttpHeader(codeBookUrlHeader, builder.getCodebookURL()));
                 transmission.putHeader(new HttpHeader(codeBookHashHeader, builder.getCodeBookHash()));

             }
        }
        catch (Throwable e)
        {
            XmlTranscoderLogger.logStackTraceOfThrowable(e);
            if (transmission instanceof HttpResponse)
            {
                HttpResponse response = (HttpResponse) transmission;
                response.resetState();
                response.setStatus(500);
                response.setContentType("text/plain");
                byte[] exceptionBytes = ThrowableStackTrace.toString(e).getBytes();
                response.setContentLength(exceptionBytes.length);
                response.setContent(exceptionBytes);
            }
        }
    }


    /**
     * Lets a caller supply the device request when only a response is being transcoded.
     */
    public void setDeviceRequest(HttpRequest deviceRequest)
    {
        this.deviceRequest = deviceRequest;
    }


    /**
     * Secure processing is switched on and the external-DTD access attribute is set. An
     * implementation that rejects the attribute throws IllegalArgumentException, which is ignored
     * so a factory is still returned.
     */
    private static TransformerFactory newTransformerFactory() throws TransformerConfigurationException
    {
        TransformerFactory factory = TransformerFactory.newInstance();
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        try
        {
            factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        }
        catch (IllegalArgumentException e)
        {
            // attribute not supported by this implementation
        }
        return factory;
    }


    /**
     * Fetches a URL through a device handler configured with the device id from x-rim-deviceid, or
     * "" when the header or its value is missing. Only a 200 status returns the body; any other
     * status throws IOException, and so does a malformed URL.
     */
    private byte[] fetchResource(String resourceUrl, String defaultMimeType) throws IOException
    {
        HttpHeader devIdHeader = deviceRequest.getHeader("x-rim-deviceid");
        String devId;
        if ((devIdHeader == null) || ((devId = devIdHeader.getValue()) == null))
        {
            devId = "";
        }
        net.rim.protocol.iplayer.connection.handler.device.http.HttpDeviceHandler fetcher = new net.rim.protocol.iplayer.connection.handler.device.http.HttpDeviceHandler("XML");
        fetcher.configure(devId,0);
        HttpResponse response = fetcher.fetch(new URL(resourceUrl),defaultMimeType, deviceRequest);
        if (response.getStatusAsInt() == 200)
        {
            return response.getContent();
        } else
        {
            throw new IOException(XmlTranscoderLogger.getResource("RESOURCE_NOT_FOUND"));
        }
    }




    /**
     * Uses the cached stylesheet only when the URL matches the cache and bytes are present. A
     * freshly fetched stylesheet is not stored back into the cache.
     */
    private void applyXslTransform(String xslUrl, HttpTransmission transmission)
       throws TransformerException
    {
        try
        {
            byte[] contentBytes = transmission.getContent();
            byte[] xslBytes = null;
            if (!xslUrl.equals(this.xslUrl) || this.xslBytes == null)
            {
                xslBytes = fetchResource(xslUrl,textXmlDefault);
            }
            else
            {
                xslBytes = this.xslBytes;
            }
            ByteArrayInputStream bais = new ByteArrayInputStream(xslBytes);
            ByteArrayInputStream bais2 = new ByteArrayInputStream(contentBytes);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            StreamSource streamSource = new StreamSource(bais, xslUrl);
            StreamSource source = new StreamSource(bais2);
            StreamResult result = new StreamResult(baos);

            Transformer transformer = newTransformerFactory().newTransformer(
                    streamSource);
            // The body, its length and possibly its Content-Type are replaced only after this
            // succeeds, so a failing transform leaves the transmission as it was.
            transformer.transform(source, result);

            String mimeType = transformer.getOutputProperty(outputMediaTypeProperty);
            if (mimeType != null)
            {
                // now set the new content type based on the Mime type specified in the output transform
                transmission.setContentType(mimeType);
            }
            byte[] xformedBytes = baos.toByteArray();
            transmission.setContent(xformedBytes);
            transmission.setContentLength(xformedBytes.length);
            bais.close();
            bais2.close();
            baos = null;
        } catch (IOException e)
        {
            // Fetch and stream failures are rewrapped so callers handle a single exception type;
            // only the message is carried over.
            throw new TransformerException(e.getMessage());
        }
    }
	

    /**
     * Element names that may be in a code book.
     */
    private static final String[] codeBookElementNames =
    { "attrStart", "attrValue", "tag", "mdscodebook", "page" };

    /**
     * Attribute names that may be in a code book.
     */
    private static final String[] codeBookAttributeNames =
    { "name", "value", "hash" };

}
