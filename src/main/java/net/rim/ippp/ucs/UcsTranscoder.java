/*
 * Runs an HTTP body through a UCS exchange and replaces it with the exchange result, typed as the
 * UCS MIME type. Device-side request calls only remember the request, server-side request calls
 * remember and transcode it, and response calls transcode using whichever request was remembered
 * last. If no request was set first, the device ID and parameter headers are skipped. Failures
 * other than device I/O errors turn a response into a 500 plain-text error and are logged.
 */
package net.rim.ippp.ucs;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import net.rim.ippp.server.proxy.content.document.conversion.exchange.ucs.UcsExchange;
import net.rim.ippp.ucs.logging.UcsTranscoderLogger;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderDeviceIOException;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;

public class UcsTranscoder extends HttpContentTranscoder {
    /**
     * Maps an output MIME type to an accept-line string, and the static block gives it one entry,
     * for the UCS type. It is static and handed out by reference, so a change made through the
     * getter affects every instance.
     */
    private static HashMap ACCEPT_LINE_BY_OUTPUT;
    private static final String UCS_MIME_TYPE = "application/vnd.rim.ucs";
    private static final String DEFAULT_ACCEPT_LIST = "application/msword, application/mspowerpoint, application/vnd.ms-powerpoint, application/x-excel, application/vnd.ms-excel, application/pdf, application/vnd.wordperfect, application/wordperfect5.1";
    private static final String REQUEST_COMMAND_HEADER = "x-rim-as-reqcmd";
    private static final String REQUEST_PARAM_PREFIX = "x-rim-as-reqparam-";
    private static final String RESPONSE_PARAM_PREFIX = "x-rim-as-rspparam-";

    /**
     * Source of the device ID and parameter headers in transcodeUcs. It stays null until a request
     * setter runs.
     */
    private HttpRequest deviceRequest;

    public HashMap getMapOfOutputToAcceptLine() {
        return ACCEPT_LINE_BY_OUTPUT;
    }

    /**
     * Only records the request so that a later response transcode can read its headers.
     */
    public void transcodeDevice(HttpRequest request) throws HttpContentTranscoderException {
        deviceRequest = request;
    }

    public void transcodeDevice(HttpResponse response) throws HttpContentTranscoderException {
        transcodeUcs(response);
    }

    public void transcodeServer(HttpRequest request) throws HttpContentTranscoderException {
        deviceRequest = request;
        transcodeUcs(request);
    }

    public void transcodeServer(HttpResponse response) throws HttpContentTranscoderException {
        transcodeUcs(response);
    }

    public void setDeviceRequest(HttpRequest request) {
        deviceRequest = request;
    }

    static {
        ACCEPT_LINE_BY_OUTPUT = new HashMap();
        ACCEPT_LINE_BY_OUTPUT.put(UCS_MIME_TYPE, DEFAULT_ACCEPT_LIST);
    }

    public void transcodeUcs(HttpTransmission httpTransmission) throws HttpContentTranscoderDeviceIOException {
        //Dont process if response is not OK
        if (httpTransmission instanceof HttpResponse && ((HttpResponse) httpTransmission).getStatusAsInt() != 200) {
            return;
        }

        UcsExchange ucsExchange;

        //Check command header to know how to perform this transcoding
        HttpHeader reqCmdHeader = httpTransmission.getHeader(REQUEST_COMMAND_HEADER);
        if (reqCmdHeader != null) {
            String command = reqCmdHeader.getValue();
            ucsExchange = new UcsExchange(command);
        } else {
            ucsExchange = new UcsExchange();
        }

        //Try to get the content-type headers to retrieve the size quota of the content
        //If size quota found, set it within the exchange
        HttpHeader contentTypeHeader = httpTransmission.getHeader("Content-Type");
        if (contentTypeHeader != null) {
            // The quota is in kilobytes, so 64 becomes 65536 bytes. A zero or negative product
            // skips setMaxResponseSize.
            int maxKBytes = IPLayerSharedData.getMaxKBytes(contentTypeHeader.getValue());
            int bytes = maxKBytes * 1024;
            if (bytes > 0) {
                ucsExchange.setMaxResponseSize(bytes);
            }
        }

        //Set the Device ID header into the exchange
        HttpHeader deviceIdHeader = deviceRequest != null ? deviceRequest.getHeader("x-rim-deviceid") : null;
        // The device ID is read from the remembered request, not from the transmission, so a
        // response carries the ID of its earlier request.
        if (deviceIdHeader != null) {
            String deviceId = deviceIdHeader.getValue();
            ucsExchange.setDeviceId(deviceId);
        }

        byte[] content = httpTransmission.getContent();
        // With missing or empty content the transmission is left untouched and the exchange built
        // so far is dropped.
        if (content == null || content.length == 0) {
            return;
        }

        //Set all custom parameter headers into the exchange
        if (deviceRequest != null) {
            for (Enumeration headers = deviceRequest.getHeaders(); headers.hasMoreElements(); ) {
                HttpHeader header = (HttpHeader) headers.nextElement();
                String name = header.getName();
                String value = header.getValue();
                // The prefix is matched case-insensitively, but the remainder keeps its case, so
                // X-RIM-AS-REQPARAM-Quality becomes parameter Quality.
                if (name.toLowerCase().startsWith(REQUEST_PARAM_PREFIX)) {
                    name = name.substring(REQUEST_PARAM_PREFIX.length());
                    ucsExchange.setParameter(name, value);
                }
            }
        }

        try {
            //Transcode
            ucsExchange.process(content);

            //Set the status code
            HttpTransmission transmissionToManipulate = httpTransmission;
            if (transmissionToManipulate instanceof HttpResponse) {
                ((HttpResponse) transmissionToManipulate).setStatus(200);
            }

            // Each of these headers is added only when the exchange produced a value, as
            // x-rim-as-rspparam-MD5 and x-rim-as-rspparam-TransID.
            String md5Hash = ucsExchange.getMd5Hash();
            if (md5Hash != null) {
                transmissionToManipulate.setHeader(new HttpHeader(RESPONSE_PARAM_PREFIX + "MD5", md5Hash));
            }

            String transId = ucsExchange.getTransactionId();
            if (transId != null) {
                transmissionToManipulate.setHeader(new HttpHeader(RESPONSE_PARAM_PREFIX + "TransID", transId));
            }

            //Set the content and mime type
            transmissionToManipulate.setContentType(UCS_MIME_TYPE);
            byte[] result = ucsExchange.getResult();
            transmissionToManipulate.setContentLength(result.length);
            transmissionToManipulate.setContent(result);
        } catch (HttpContentTranscoderDeviceIOException iot) {
            // Device I/O failures are rethrown unchanged for the caller to handle. Failures caught
            // below are absorbed into the transmission and the log instead.
            throw iot;
        } catch (IOException ioe) {
            // Only a response is rewritten: its state is reset, it gets status 500 and the message
            // becomes a text body. A request is only logged. A null message leaves the body as the
            // reset left it.
            if (httpTransmission instanceof HttpResponse) {
                httpTransmission.resetState();
                ((HttpResponse) httpTransmission).setStatus(500);
                httpTransmission.setContentType("text/plain");
                String errMsg = ioe.getMessage();
                if (errMsg != null) {
                    byte[] errBytes = errMsg.getBytes();
                    httpTransmission.setContentLength(errBytes.length);
                    httpTransmission.setContent(errBytes);
                }
            }

            // The text and the stack trace are logged whether or not the transmission was
            // rewritten.
            UcsTranscoderLogger.log(1, ioe.toString());
            UcsTranscoderLogger.logStackTraceOfThrowable(1, ioe);
        } catch (Throwable t) {
            // Applies the same error rewrite to any other throwable, including runtime errors from
            // the exchange.
            if (httpTransmission instanceof HttpResponse) {
                httpTransmission.resetState();
                ((HttpResponse) httpTransmission).setStatus(500);
                httpTransmission.setContentType("text/plain");
                String errMsg = t.getMessage();
                if (errMsg != null) {
                    byte[] errBytes = errMsg.getBytes();
                    httpTransmission.setContentLength(errBytes.length);
                    httpTransmission.setContent(errBytes);
                }
            }

            UcsTranscoderLogger.log(1, t.toString());
            UcsTranscoderLogger.logStackTraceOfThrowable(1, t);
        }
    }

}
