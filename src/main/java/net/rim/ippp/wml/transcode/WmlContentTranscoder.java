/*
 * Turns WML markup in HTTP request or response bodies into binary WMLC. Each transcodeServer
 * method first picks a charset: a forced-charset header wins, then the Content-Type charset
 * parameter, then a guess from the bytes with an optional default. It then runs a WmlConverter
 * over the body, retrying up to three times when the converter names another charset through
 * WmlCharsetException, and rewrites the encoding, Content-Length and Content-Type headers. Only
 * the response path validates first, at a level kept in a static field set by setParameter, and it
 * turns failures into a 500 plain-text response instead of throwing.
 */
package net.rim.ippp.wml.transcode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import net.rim.ippp.proxy.server.util.trace.StackTraceFormatter;
import net.rim.ippp.proxy.server.util.validation.WmlValidator;
import net.rim.ippp.proxy.server.http.content.transcoding.markup.wap.wml.transcode.logging.WmlLogger;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.RIMHttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.utility.RawContentEncoding;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class WmlContentTranscoder extends RIMHttpContentTranscoder {

    public WmlContentTranscoder() {
        // map from wmlc to wml
        _acceptMapping.put(WMLC_CONTENT_TYPE, WML_CONTENT_TYPE);
    }


    /**
     * Note: no need to implement
     */
    public void transcodeDevice(HttpRequest deviceRequest)
        throws HttpContentTranscoderException { }

    /**
     * Note: no need to implement
     */
    public void transcodeDevice(HttpResponse deviceResponse)
        throws HttpContentTranscoderException { }

    /**
     * Converts a request body in place, reading the charset headers from the request itself; any
     * failure, including running out of retries, is rethrown as HttpContentTranscoderException.
     */
    public void transcodeServer(HttpRequest serverRequest)
        throws HttpContentTranscoderException {

        try {

            byte[]     originalContent = serverRequest.getContent();
            HttpHeader forceHeader       = serverRequest.getHeader(FORCE_CHARSET_HEADER_KEY);
            HttpHeader defaultHeader     = serverRequest.getHeader(DEFAULT_CHARSET_HEADER_KEY);
            HttpHeader contentTypeHeader = serverRequest.getHeader("Content-Type");
            // Strict public-identifier checking stays on unless the charset is forced, and the
            // flag is passed to WmlConverter unchanged.
            boolean    strictPubIds      = true;

            if (forceHeader != null) {
                charset =  forceHeader.getValue();
                strictPubIds = false;
            } else {
                String defaultCs = null;
                if (defaultHeader != null) {
                    defaultCs = defaultHeader.getValue();
                }

                String contentType = contentTypeHeader != null ? contentTypeHeader.getValue() : null;
                int index = contentType != null ? contentType.indexOf("charset=") : -1;
                if (index != -1) {
                    // Takes the value after "charset=", for example "text/vnd.wap.wml;
                    // charset=utf-8" gives "utf-8". The match is case-sensitive.
                    charset = parseCharset(contentType.substring(index+8));
                } else {
                    // With no charset parameter, the charset is guessed from the raw bytes;
                    // defaultCs is null when the default-charset header is absent.
                    charset = RawContentEncoding.guessEncoding(originalContent, defaultCs);
                }
            }



            int i = 0;
            // Each WmlCharsetException swaps in the charset it carries and restarts; after three
            // such failures i equals convertLoops.
            int convertLoops = 3;
            ByteArrayOutputStream converted = new ByteArrayOutputStream();
            while (i < convertLoops) {
                try {
                    // A new stream over the original bytes is opened on each attempt, so a retry
                    // decodes from the first byte with the new charset.
                    ByteArrayInputStream bais = new ByteArrayInputStream(originalContent);
                    InputStreamReader reader = new InputStreamReader(bais, charset);
                    DataOutputStream  writer = new DataOutputStream(converted);

                    WmlConverter converter = new WmlConverter(reader, writer,
                                                              _url, charset,
                                                              hasSupportedProfile(), strictPubIds);
                    converter.convert();
                    writer.close();
                    reader.close();
                    serverRequest.setContent(converted.toByteArray());
                    break;
                } catch (WmlCharsetException charsetEx) {
                    charset = charsetEx.getCharset();
                    ++i;
                }
            }

            // Reached only when all three attempts threw WmlCharsetException; the bare IOException
            // is caught below and wrapped.
            if (i == convertLoops) {
                throw new IOException();
            }

            // update encoding headers
            if (serverRequest.getHeader(ORIGINAL_ENCODING_HEADER) == null) {
                // Set only when absent, so an earlier original-encoding value survives, while the
                // proxy-encoding header below always gets the charset that finally succeeded.
                serverRequest.putHeader(new HttpHeader(ORIGINAL_ENCODING_HEADER, charset));
            }
            serverRequest.putHeader(new HttpHeader(PROXY_ENCODING_HEADER, charset));
            HttpHeader contentLength = serverRequest.getHeader("Content-Length");
            // A missing Content-Length is not added; only an existing one is rewritten to the
            // converted size.
            if (contentLength != null) {
                    // update content-length
                    contentLength.setValue( String.valueOf( converted.size() ) );
            }

            if (contentTypeHeader != null) {
                // The Content-Type header fetched before conversion is edited in place, so any
                // charset parameter is replaced by the bare WMLC type.
                contentTypeHeader.setValue(WMLC_CONTENT_TYPE);
            } else {
                // no content type was sent, so add one
                serverRequest.putHeader( new HttpHeader("Content-Type", WMLC_CONTENT_TYPE));
            }
        } catch (Throwable ex) {
            // Every Throwable, errors included, ends here, and the message is a CRLF followed by
            // the formatted stack trace.
            StringBuffer sb = new StringBuffer();
            sb.append("\r\n");
            sb.append(StackTraceFormatter.format(ex));

            throw new HttpContentTranscoderException(sb.toString());
        }
    }

    /**
     * Same conversion for a response body, but the forced and default charset headers come from
     * the stored device request, and validation runs before conversion.
     */
    public void transcodeServer(HttpResponse serverResponse)
        throws HttpContentTranscoderException {

        try {

            byte[]     originalContent = serverResponse.getContent();
            HttpHeader forceHeader       = _deviceRequest.getHeader(FORCE_CHARSET_HEADER_KEY);
            HttpHeader defaultHeader     = _deviceRequest.getHeader(DEFAULT_CHARSET_HEADER_KEY);
            HttpHeader contentTypeHeader = serverResponse.getHeader("Content-Type");
            boolean    strictPubIds      = true;

            if (forceHeader != null) {
                charset =  forceHeader.getValue();
                strictPubIds = false;
            } else {
                String defaultCs = null;
                if (defaultHeader != null) {
                    defaultCs = defaultHeader.getValue();
                }

                String contentType = contentTypeHeader != null ? contentTypeHeader.getValue() : null;
                int index = contentType != null ? contentType.indexOf("charset=") : -1;
                if (index != -1) {
                    charset = parseCharset(contentType.substring(index+8));
                } else {
                    charset = RawContentEncoding.guessEncoding(originalContent, defaultCs);
                }
            }

            SAXException validationException = null;
            // VALIDATION_NONE, which the static field holds until setParameter runs, skips both
            // checks; each validator gets the raw bytes and the charset just chosen.
            switch (validationLevel) {
              case VALIDATION_WELLFORM:
                new WmlValidator(false).checkWellFormed(originalContent, charset);
                break;
              case VALIDATION_FULL:
                new WmlValidator(false).checkValid(originalContent, charset);
            }

            int i = 0;
            int convertLoops = 3;
            ByteArrayOutputStream converted = new ByteArrayOutputStream();
            while (i < convertLoops) {
                try {
                    ByteArrayInputStream bais = new ByteArrayInputStream(originalContent);
                    InputStreamReader reader = new InputStreamReader(bais, charset);
                    DataOutputStream  writer = new DataOutputStream(converted);

                    WmlConverter converter = new WmlConverter(reader, writer,
                                                              _url, charset,
                                                              hasSupportedProfile(), strictPubIds);
                    converter.convert();
                    writer.close();
                    reader.close();
                    serverResponse.setContent(converted.toByteArray());
                    break;
                } catch (WmlCharsetException charsetEx) {
                    charset = charsetEx.getCharset();
                    ++i;
                }
            }

            if (i == convertLoops) {
                throw new IOException();
            }


            // update encoding headers
            if (serverResponse.getHeader(ORIGINAL_ENCODING_HEADER) == null) {
                serverResponse.putHeader(new HttpHeader(ORIGINAL_ENCODING_HEADER, charset));
            }
            serverResponse.putHeader(new HttpHeader(PROXY_ENCODING_HEADER, charset));
            HttpHeader contentLength = serverResponse.getHeader("Content-Length");
            if (contentLength != null) {
                    // update content-length
                    contentLength.setValue( String.valueOf( converted.size() ) );
            }

            if (contentTypeHeader != null) {
                contentTypeHeader.setValue(WMLC_CONTENT_TYPE);
            } else {
                // no content type was sent, so add one
                serverResponse.putHeader( new HttpHeader("Content-Type", WMLC_CONTENT_TYPE));
            }
        } catch (SAXParseException ex) {
            StringBuffer exceptionBuf = new StringBuffer();

            exceptionBuf.append("wml ")
                .append(WmlLogger.getResource("NOT_WELL_FORMED_OR_VALID")).append("\n");
            if (ex.getPublicId() != null)
                exceptionBuf.append("Public ID: ").append(ex.getPublicId()).append("\n");
            if (ex.getSystemId() != null)
                exceptionBuf.append("System ID: ").append(ex.getSystemId()).append("\n");
            exceptionBuf.append("Line: ").append(ex.getLineNumber()).append("\n");
            exceptionBuf.append("Column: ").append(ex.getColumnNumber()).append("\n");
            exceptionBuf.append(ex.getMessage());

            String message = exceptionBuf.toString();

            WmlLogger.log(message);
            // The response is reset before the 500 status and the plain-text error body replace
            // the original content.
            serverResponse.resetState();
            serverResponse.setStatus(500);
            serverResponse.setContentType("text/plain");
            // getBytes() without a charset uses the platform default encoding, and Content-Length
            // is taken from that byte count.
            byte[] output = message.getBytes();
            serverResponse.setContentLength(output.length);
            serverResponse.setContent(output);

        } catch (SAXException ex) {
            // Other SAX failures carry no location, so the body holds only the resource text and
            // the exception message.
            StringBuffer exceptionBuf = new StringBuffer();
            exceptionBuf.append("wml ")
            .append(WmlLogger.getResource("NOT_WELL_FORMED_OR_VALID")).append("\n");
            exceptionBuf.append(ex.getMessage());

            String message = exceptionBuf.toString();

            WmlLogger.log(message);
            serverResponse.resetState();
            serverResponse.setStatus(500);
            serverResponse.setContentType("text/plain");
            byte[] output = message.getBytes();
            serverResponse.setContentLength(output.length);
            serverResponse.setContent(output);

        } catch (Throwable ex) {
            // The stack trace is only logged; the body is a CRLF, the compile-error resource text,
            // a space and application/vnd.wap.wmlc.
            WmlLogger.logStackTraceOfThrowable(ex);

            serverResponse.resetState();
            serverResponse.setStatus(500);
            serverResponse.setContentType("text/plain");

            StringBuilder ebuffer = new StringBuilder();
            ebuffer.append("\r\n");
            ebuffer.append(WmlLogger.getResource("COMPILE_ERROR"));
            ebuffer.append(" ");
            ebuffer.append(WMLC_CONTENT_TYPE);

            byte[] output = ebuffer.toString().getBytes();
            serverResponse.setContentLength(output.length);
            serverResponse.setContent(output);
        }
    }

    /**
     * Returns the charset value up to the next parameter, trimmed and without surrounding quotes.
     */
    private static String parseCharset(String value) {
        // Example: a value of "utf-8" ; x=1 (quotes included) is cut at the semicolon, trimmed,
        // and unquoted to utf-8.
        int end = value.indexOf(';');
        if (end != -1) {
            value = value.substring(0, end);
        }
        value = value.trim();
        // The length check stops a lone quote character, which both starts and ends with a quote,
        // from reaching substring(1, 0).
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1).trim();
        }
        return value;
    }

    /**
     * Passed to WmlConverter as its isLatin1 argument. It is true with no device request, no
     * profile header or a null value; otherwise the value must carry the fixed profile prefix and
     * end in /3.6.1.rdf, since && binds before ||.
     */
    private boolean hasSupportedProfile() {
        if (_deviceRequest == null) {
          return true;
        }
        HttpHeader profileHeader = _deviceRequest.getHeader("profile");
        if (profileHeader == null) {
          return true;
        }
        String value = profileHeader.getValue();
        return value == null || value.endsWith("/3.6.1.rdf") && value.startsWith("http://www.devices.example/go/mobile/profiles/uaprof/");

    }

    /**
     * Sets the static level shared by all instances. The first validation open and close tags are
     * stripped and the rest is compared ignoring case but untrimmed: WellForm gives
     * VALIDATION_WELLFORM, while " none " or anything unknown gives VALIDATION_FULL, as does a
     * null parameter through the catch.
     */
    public void setParameter(String parameter) {
        try {
            String validationDeclaration = parameter;
            validationDeclaration = validationDeclaration.replaceFirst("<validation>","");
            validationDeclaration = validationDeclaration.replaceFirst("</validation>","");
            if ("none".equalsIgnoreCase(validationDeclaration)) {
                validationLevel = VALIDATION_NONE;
            } else if ("wellform".equalsIgnoreCase(validationDeclaration)) {
                validationLevel = VALIDATION_WELLFORM;
            } else { //the default
                validationLevel = VALIDATION_FULL;
            }
        } catch (Exception e) {
            validationLevel = VALIDATION_FULL;
        }
    }

    /**
     * Header names that force or default the charset; the response path reads them from the device
     * request.
     */
    private static final String DEFAULT_CHARSET_HEADER_KEY = "x-rim-default-charset";
    private static final String FORCE_CHARSET_HEADER_KEY   = "x-rim-force-charset";
    private static final String WML_CONTENT_TYPE   = "text/vnd.wap.wml";
    private static final String WMLC_CONTENT_TYPE  = "application/vnd.wap.wmlc";
    private static final String ORIGINAL_ENCODING_HEADER = "x-rim-original-encoding";
    private static final String PROXY_ENCODING_HEADER    = "x-rim-proxy-encoding";

    /**
     * Static, so the last setParameter call on any instance decides validation for all of them.
     */
    private static int validationLevel;
    private static final int VALIDATION_NONE     = 0;
    private static final int VALIDATION_WELLFORM = 1;
    private static final int VALIDATION_FULL     = 2;

    /**
     * Every transcodeServer call assigns this before converting, and afterwards it holds the last
     * charset used.
     */
    private String charset = "iso-8859-1";

}
