/*
 * Compiles WML text in an HTTP request or response body into binary WMLC and rewrites the message
 * headers to match. Both transcodeServer methods pick a charset in this order: a forced header,
 * then the Content-Type charset parameter, then a guess from the bytes. They then run
 * WmlTranscoder2 up to three times, switching charset whenever it throws WmlEncodingException, and
 * finally store the output and update the encoding, length and type headers. The response path
 * first validates the WML with Checker and turns every failure into a 500 plain-text response,
 * while the request path wraps any failure in HttpContentTranscoderException. The response path
 * reads its charset headers from deviceRequest, so setDeviceRequest and setURL are expected to run
 * before it.
 */
package net.rim.protocol.http.content.transcoder.vnd.wap.wml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.HashMap;

import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.utility.RawContentEncoding;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.xml.Checker;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

import torbeto.mirrim.mirrimwml.WmlLogger;

public class WmlContentTranscoder extends HttpContentTranscoder {
    private static final String           WML_MIME_TYPE            = "text/vnd.wap.wml";
    private static final String           WMLC_MIME_TYPE           = "application/vnd.wap.wmlc";
    /**
     * This header is added only when absent, so a value set earlier is kept; PROXY_ENCODING_HEADER
     * is put on every successful compile.
     */
    private static final String           ORIGINAL_ENCODING_HEADER = "x-rim-original-encoding";
    private static final String           PROXY_ENCODING_HEADER    = "x-rim-proxy-encoding";

    /**
     * Charset of the current compile; each transcodeServer call assigns it before compiling and
     * then writes it into both encoding headers.
     */
    private String                        charset                  = "iso-8859-1";
    /**
     * The device's request; it supplies the force and default charset headers when a response is
     * compiled, and it drives isNoProfileHeader.
     */
    private HttpRequest                   deviceRequest;
    /**
     * Passed to WmlTranscoder2 as the base URL; it stays null until setURL is called.
     */
    private URL                           baseUrl;
    /**
     * Maps an output MIME type to the input type it is produced from, here WMLC from WML; it is
     * static, so every instance shares one map.
     */
    private static HashMap                outputToAcceptLineMap    = new HashMap();
    static {
        // initialize the output to accepted line map
        outputToAcceptLineMap.put(WMLC_MIME_TYPE, WML_MIME_TYPE);
    } // static

    /**
     * Returns the shared static map itself, so a caller that changes it changes it for every
     * instance.
     */
    public HashMap getMapOfOutputToAcceptLine() {
        return outputToAcceptLineMap;
    } // getMapOfOutputToAcceptLine

    public void setURL(URL baseUrl) {
        this.baseUrl = baseUrl;
    } // setURL

    /**
     * Device-direction transcoding does nothing, so requests and responses travelling that way
     * pass through unchanged.
     */
    public void transcodeDevice(HttpRequest request)
            throws HttpContentTranscoderException {
    } // transcodeDevice

    public void transcodeDevice(HttpResponse response)
            throws HttpContentTranscoderException {
    } // transcodeDevice

    public void transcodeServer(HttpRequest request)
            throws HttpContentTranscoderException {
        // Becomes false only when the charset is forced; it is handed to WmlTranscoder2 as its
        // last argument.
        boolean guessCharset = true;

        try {
            byte[] content = request.getContent();

            // Check request header for force charset, guess charset header
            HttpHeader forceCharsetHeader = request
                    .getHeader("x-rim-force-charset");
            HttpHeader guessCharsetHeader = request
                    .getHeader("x-rim-default-charset");
            HttpHeader contentTypeHeader = request.getHeader("Content-Type");

            // A forced charset wins over both the Content-Type parameter and guessing.
            if (forceCharsetHeader != null) {
                charset = forceCharsetHeader.getValue();
                guessCharset = false;
            }

            else
            {
                String guessCharsetValue = null;
                if (guessCharsetHeader != null) {
                    guessCharsetValue = guessCharsetHeader.getValue();
                }

                String contentType = "";
                if (contentTypeHeader != null) {
                    contentType = contentTypeHeader.getValue();
                }
                // The match is case-sensitive: for "text/vnd.wap.wml; charset=\"UTF-8\"" the
                // remainder "\"UTF-8\"" becomes UTF-8, but "Charset=" is not found and the code
                // falls back to guessing.
                int index = contentType.indexOf("charset=");

                if (index != -1) {
                  charset = charsetValue(contentType.substring(index + "charset=".length()));
                }
                else
                {
                    // The guess uses the raw bytes, with the default charset header value as a
                    // hint, or null when that header is absent.
                    charset = RawContentEncoding.guessEncoding(content, guessCharsetValue);
                }
            }

            int retry;
            int retryCount = 3;
            // One output buffer is created outside the loop and used by every attempt.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // Compile the WML content
            for (retry = 0; retry < retryCount; ++retry) {
                try {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(
                            content);
                    InputStreamReader reader = new InputStreamReader(
                            inputStream, charset);
                    DataOutputStream dataOutputStream = new DataOutputStream(
                            outputStream);
                    WmlTranscoder2 generator = new WmlTranscoder2(reader,
                            dataOutputStream, baseUrl, charset,
                            isNoProfileHeader(), guessCharset);

                    // If the compiler finds the text needs another encoding, it throws
                    // WmlEncodingException naming that encoding, and the loop retries with it.
                    generator.transcode();

                    // Closing the DataOutputStream flushes it into the buffer before toByteArray
                    // reads the bytes.
                    dataOutputStream.close();
                    reader.close();

                    request.setContent(outputStream.toByteArray());

                    break;
                } catch (WmlEncodingException e) {
                    // The next attempt decodes the same bytes with the charset the compiler
                    // reported.
                    charset = e.getEncoding();
                } // try..catch
            }
            // The loop ends without break only when all three attempts threw; retry is then 3, and
            // the compile counts as failed.
            if (retry == retryCount) {
                throw new IOException();
            }

            // Add headers that denote original charset
            if (request.getHeader(ORIGINAL_ENCODING_HEADER) == null) {
                request.putHeader(new HttpHeader(ORIGINAL_ENCODING_HEADER,
                        charset));
            }

            // Add headers that denote proxy compiles
            request.putHeader(new HttpHeader(PROXY_ENCODING_HEADER, charset));

            // Update the content length and the content type with WML mime type
            HttpHeader contentLength = request.getHeader("Content-Length");
            // Content-Length is updated only if the header exists; its new value is the compiled
            // byte count.
            if (contentLength != null) {
                contentLength.setValue(String.valueOf(outputStream.size()));
            }
            // The existing Content-Type header is changed in place, which also drops any charset
            // parameter it carried.
            if (contentTypeHeader != null) {
                contentTypeHeader.setValue(WMLC_MIME_TYPE);
            } else {
                request.putHeader(new HttpHeader("Content-Type", WMLC_MIME_TYPE));
            }

        } catch (Throwable t) {
            // Every failure, including the IOException after failed retries, becomes an
            // HttpContentTranscoderException whose message is CRLF followed by the stack trace.
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("\r\n").append(ThrowableStackTrace.toString(t));
            throw new HttpContentTranscoderException(errorMessage.toString());
        }
    } // transcodeServer

    /**
     * Compiles a WML response body. Its charset headers come from deviceRequest while Content-Type
     * comes from the response, and all errors are turned into a 500 response instead of being
     * thrown.
     */
    public void transcodeServer(HttpResponse response)
            throws HttpContentTranscoderException {

        boolean guessCharset = true;

        try {
            byte[] content = response.getContent();

            // Check request header for force charset, guess charset header
            HttpHeader forceCharsetHeader = deviceRequest
                    .getHeader("x-rim-force-charset");
            HttpHeader guessCharsetHeader = deviceRequest
                    .getHeader("x-rim-default-charset");
            HttpHeader contentTypeHeader = response.getHeader("Content-Type");

            if (forceCharsetHeader != null) {
                charset = forceCharsetHeader.getValue();
                guessCharset = false;
            }

            else
            {
                String guessCharsetValue = null;
                if (guessCharsetHeader != null) {
                    guessCharsetValue = guessCharsetHeader.getValue();
                }

                String contentType = "";
                if (contentTypeHeader != null) {
                    contentType = contentTypeHeader.getValue();
                }
                int index = contentType.indexOf("charset=");

                if (index != -1) {
                  charset = charsetValue(contentType.substring(index + "charset=".length()));
                }
                else
                {
                    charset = RawContentEncoding.guessEncoding(content, guessCharsetValue);
                }
            }

            // validate this WML content and see if it's well formed and valid;
            // if it is, proceed, otherwise, return an error response
            Checker wmlChecker = new Checker(false);
            // Invalid or malformed WML raises SAXParseException or SAXException here, so
            // compilation is skipped and a handler below builds the error response.
            wmlChecker.checkValid(content, charset);

            int retry;
            int retryCount = 3;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // Compile the WML content
            for (retry = 0; retry < retryCount; ++retry) {
                try {
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(
                            content);
                    InputStreamReader reader = new InputStreamReader(
                            inputStream, charset);
                    DataOutputStream dataOutputStream = new DataOutputStream(
                            outputStream);
                    WmlTranscoder2 generator = new WmlTranscoder2(reader,
                            dataOutputStream, baseUrl, charset,
                            isNoProfileHeader(), guessCharset);

                    generator.transcode();

                    dataOutputStream.close();
                    reader.close();

                    response.setContent(outputStream.toByteArray());

                    break;
                } catch (WmlEncodingException e) {
                    charset = e.getEncoding();
                } // try..catch
            }
            // After three failed attempts, the IOException falls through to the Throwable handler
            // and yields the generic 500 compile error.
            if (retry == retryCount) {
                throw new IOException();
            }

            // Add headers that denote original charset
            if (response.getHeader(ORIGINAL_ENCODING_HEADER) == null) {
                response.putHeader(new HttpHeader(ORIGINAL_ENCODING_HEADER,
                        charset));
            }

            // Add headers that denote proxy compiles
            response.putHeader(new HttpHeader(PROXY_ENCODING_HEADER, charset));

            // Update the content length and the content type with WML mime type
            HttpHeader contentLength = response.getHeader("Content-Length");
            if (contentLength != null) {
                contentLength.setValue(String.valueOf(outputStream.size()));
            }
            if (contentTypeHeader != null) {
                contentTypeHeader.setValue(WMLC_MIME_TYPE);
            } else {
                response.putHeader(new HttpHeader("Content-Type", WMLC_MIME_TYPE));
            }

        } catch (SAXParseException e) {
            // Parse errors report the public and system IDs when present, always report line and
            // column, and end with the parser message.
            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("wml ")
                    .append(WmlLogger.getResource("NOT_WELL_FORMED_OR_VALID"))
                    .append("\n");
            if (e.getPublicId() != null) {
                errorMessage.append("Public ID: ").append(e.getPublicId()).append("\n");
            }
            if (e.getSystemId() != null) {
                errorMessage.append("System ID: ").append(e.getSystemId()).append("\n");
            }
            errorMessage.append("Line: ").append(e.getLineNumber()).append("\n");
            errorMessage.append("Column: ").append(e.getColumnNumber()).append("\n");
            errorMessage.append(e.getMessage());
            String errorText = errorMessage.toString();
            WmlLogger.logText(errorText);
            // The response is rebuilt as a 500 plain-text message that carries the error text.
            response.resetState();
            response.setStatus(500);
            response.setContentType("text/plain");
            // getBytes uses the platform default charset, and the Content-Length is set from the
            // byte count of that encoding.
            byte[] errorByteArray = errorText.getBytes();
            response.setContentLength(errorByteArray.length);
            response.setContent(errorByteArray);
        } catch (SAXException e) {
            // A SAXException without location data gets only the resource text and its own
            // message.
            String errorText = new StringBuffer("wml ")
                    .append(WmlLogger.getResource("NOT_WELL_FORMED_OR_VALID"))
                    .append("\n").append(e.getMessage()).toString();
            WmlLogger.logText(errorText);
            response.resetState();
            response.setStatus(500);
            response.setContentType("text/plain");
            byte[] errorByteArray = errorText.getBytes();
            response.setContentLength(errorByteArray.length);
            response.setContent(errorByteArray);
        } catch (Throwable t) {

            // compiler exception returned as
            // text message with HTTP error 500

            // generate debug info
            WmlLogger.logThrowable(t);

            // initialize response
            response.resetState();
            // Only the full throwable goes to the log; the body holds just the COMPILE_ERROR
            // resource text and the WMLC type, with no exception details.
            response.setStatus(500);
            response.setContentType("text/plain");

            StringBuffer errorMessage = new StringBuffer();
            errorMessage.append("\r\n").append(
                    WmlLogger.getResource("COMPILE_ERROR")).append(" ").append(
                    WMLC_MIME_TYPE);
            byte[] errorByteArray = errorMessage.toString().getBytes();
            response.setContentLength(errorByteArray.length);
            response.setContent(errorByteArray);
        } // try..catch
    } // transcodeServer

    /** The charset parameter's value without a later parameter or the quotes around it. */
    static String charsetValue(String value) {
        // Example: " \"UTF-8\" ; q=1" is cut at ';' to " \"UTF-8\" ", trimmed to "\"UTF-8\"", then
        // unquoted to "UTF-8".
        int end = value.indexOf(';');
        if (end != -1) {
            value = value.substring(0, end);
        }
        value = value.trim();
        // The length check keeps a lone quote character from being unquoted, which would otherwise
        // ask for substring(1, 0) and throw.
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1).trim();
        }
        return value;
    }

    private boolean isNoProfileHeader() {

        // Reports no profile when there is no device request or when that request lacks a
        // "profile" header; the result is passed to WmlTranscoder2 as its fifth argument.
        if ((deviceRequest == null) || (deviceRequest.getHeader("profile") == null)) {
            return true;
        }
        return false;
    } // isNoProfileHeader

    /**
     * Needed before transcodeServer(HttpResponse), which reads the charset headers from this
     * request.
     */
    public void setDeviceRequest(HttpRequest deviceRequest) {
        this.deviceRequest = deviceRequest;
    } // setDeviceRequest
} // WmlContentTranscoder
