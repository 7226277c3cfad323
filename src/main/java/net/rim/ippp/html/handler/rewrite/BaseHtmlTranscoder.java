/*
 * Converts HTML and XHTML bodies passing through the proxy into the type held in
 * outputContentType, by handing the body, its charset, a table of lower-cased client headers and
 * the document URL to ContentTranscoder.transcode. Callers set the device request and URL first,
 * then call transcodeServer for a request or response; the device-direction methods do nothing. On
 * success the body is replaced and Content-Length and Content-Type are rewritten through
 * setOrAddHeader. For responses the result can instead be streamed straight to the device, with
 * this object passed as the Finishable whose finish() later rewrites and sends the headers using
 * the saved response field.
 */
package net.rim.ippp.html.handler.rewrite;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.utility.streaming.TeeOutputStream;
import net.rim.ippp.impl.core.util.io.TranscodeAbortException;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.BrowserState;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

abstract public class BaseHtmlTranscoder extends HttpContentTranscoder implements Finishable {
    /**
     * Written into Content-Type after every successful transcode, and used as the only key of the
     * accept-line map.
     */
    private static String outputContentType = "application/vnd.rim.html";

    private static String acceptLine = "text/html, text/plain, application/xhtml+xml, application/vnd.wap.xhtml+xml";

    private HttpRequest deviceRequest;

    /**
     * Holds one entry, added by the constructor, pairing the output type with the input types this
     * transcoder accepts.
     */
    private HashMap outputToAcceptLine = new HashMap();

    private URL url;

    /**
     * Set only on the streaming path of transcodeServer(HttpResponse); finish() reads it, so
     * finish() is only meaningful after that path has run.
     */
    private HttpResponse response;

    public BaseHtmlTranscoder() {
        super();
        outputToAcceptLine.put(outputContentType, acceptLine);
    }

    public HashMap getMapOfOutputToAcceptLine() {
        return outputToAcceptLine;
    }

    public void setDeviceRequest(HttpRequest dr) {
        deviceRequest = dr;
    }

    public void setURL(URL u) {
        url = u;
    }

    /**
     * Device-bound traffic is left unchanged by this transcoder.
     */
    public void transcodeDevice(HttpRequest request) throws HttpContentTranscoderException {
    }

    public void transcodeDevice(HttpResponse response) throws HttpContentTranscoderException {
    }

    /**
     * Transcodes a request body; any exception is logged and the request keeps whatever state it
     * reached, so a failure before setContent leaves the original body.
     */
    public void transcodeServer(HttpRequest request) throws HttpContentTranscoderException {

        byte[] previousContent = request.getContent();
        // Empty or absent content returns early with headers untouched.
        if (previousContent == null || previousContent.length == 0)
            return; // Cannot transcode. return

        try {
            // 1. Get the current charset of the document
            HttpHeader hh = request.getHeader("Content-Type");
            // A missing Content-Type header makes getValue throw; the catch below only logs it.
            String cs = hh.getValue();
            String contentType = ProtocolUtilities.getContentType(cs);
            String charset = ProtocolUtilities.getCharsetValue(cs);

            // 2. Get the various headers from the client request
            Hashtable headers = new Hashtable();
            // Keys are lower-cased so later lookups such as "x-rim-image-threshold" match whatever
            // case the client sent; when a name repeats, the last value wins.
            if (deviceRequest != null) {
                Enumeration enum1 = deviceRequest.getHeaders();
                while (enum1.hasMoreElements()) {
                    HttpHeader hdr = (HttpHeader) enum1.nextElement();
                    headers.put(hdr.getName().toLowerCase(), hdr.getValue());
                }
            } else {
                // Without a device request the request's own headers are used, and missing device
                // data is filled in below.
                Enumeration enum1 = request.getHeaders();
                while (enum1.hasMoreElements()) {
                    HttpHeader hdr = (HttpHeader) enum1.nextElement();
                    headers.put(hdr.getName().toLowerCase(), hdr.getValue());
                }
                if (headers.get("x-rim-image-threshold") == null) {
                    // An absent threshold defaults to Integer.MAX_VALUE, the largest value the
                    // header can hold.
                    headers.put("x-rim-image-threshold", Integer.toString(Integer.MAX_VALUE));
                }
                HttpHeader deviceIdHeader = request.getHeader("x-rim-deviceid");
                if (deviceIdHeader != null) {
                    String deviceId = deviceIdHeader.getValue();
                    if (deviceId != null) {
                        // Stored device records, when present, are added under the same keys the
                        // device request would carry: "profile" and "x-rim-gw-properties".
                        DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(deviceId);
                        if (dsi != null) {
                            DeviceStorageRecord dsr = dsi.get("DeviceProfile");
                            if (dsr != null) {
                                headers.put("profile", dsr.getData());
                            }
                            dsr = dsi.get("GWProperties");
                            if (dsr != null) {
                                headers.put("x-rim-gw-properties", dsr.getData());
                            }
                        }
                    }
                }
            }

            // 3. Get the document url
            URL documentURL = url;
            // A URL from setURL takes priority; otherwise Content-Location is parsed, and a
            // malformed value throws into the logging catch.
            if (documentURL == null) {
                hh = request.getHeader("content-location");
                if (hh != null) {
                    documentURL = new URL(hh.getValue());
                }
            }

            // 4. Perform the transcoding.
            byte[] newContent = ContentTranscoder.transcode(contentType, charset, previousContent, headers,
                    documentURL);

            // 5. Set the change back into the request.
            request.setContent(newContent);

            // 6. Set up the content length
            setOrAddHeader("Content-Length", Integer.toString(newContent.length), request, false);

            // 7. Adjust the content type header
            setOrAddHeader("Content-Type", outputContentType, request, true);
        } catch (Exception e) {
            // All failures, including header parsing, are logged under "http" and not rethrown, so
            // the caller sees no error.
            TranscoderLogger.log("http", ExceptionFormatter.format(e));
        }
    }

    /**
     * Transcodes a response body, buffering the result or streaming it to the device output
     * stream.
     */
    public void transcodeServer(HttpResponse response2) throws HttpContentTranscoderException {

        byte[] previousContent = response2.getContent();
        if (previousContent == null || previousContent.length == 0)
            return; // Cannot transcode. return

        try {
            // 1. Get the current charset of the document
            HttpHeader hh = response2.getHeader("Content-Type");
            String cs = hh.getValue();
            String contentType = ProtocolUtilities.getContentType(cs);
            String charset = ProtocolUtilities.getCharsetValue(cs);

            // 2. Get the various headers from the client request
            Hashtable headers = new Hashtable();
            // Headers come only from the device request here, with no fallback; if it was never
            // set, the getHeader calls below throw and the exception is only logged.
            if (deviceRequest != null) {
                Enumeration enum1 = deviceRequest.getHeaders();
                while (enum1.hasMoreElements()) {
                    HttpHeader hdr = (HttpHeader) enum1.nextElement();
                    headers.put(hdr.getName().toLowerCase(), hdr.getValue());
                }
            }

            // 3. Check if we need to stream
            boolean doStreaming = false;
            // The value is read as "major.minor" and scored as 1000 × major + minor, e.g. "16.7"
            // gives 16007 ≥ 16003, so streaming is on, while "16.2" gives 16002. A value without a
            // dot makes substring throw into the logging catch.
            String gwp = (String) headers.get("x-rim-gw-properties");
            if (gwp != null) {
                int index = gwp.indexOf('.');
                doStreaming = 1000 * Integer.parseInt(gwp.substring(0, index)) + Integer.parseInt(gwp
                        .substring(index + 1)) >= 16003;
            }

            String deviceId = null;
            HttpHeader deviceIdHeader = deviceRequest.getHeader("x-rim-deviceid");
            if (deviceIdHeader != null) {
                deviceId = deviceIdHeader.getValue();
            }

            String bsmId = null;
            HttpHeader bsmIdHeader = deviceRequest.getHeader("x-rim-bsm-id");
            if (bsmIdHeader != null) {
                bsmId = bsmIdHeader.getValue();
            }
            // With no cached CSS session for this device and session id, the response is marked so
            // the device knows none exists.
            Object cssCacheSession = BrowserState.lookupSession(deviceId, bsmId);
            if (cssCacheSession == null) {
                // No CSS session is cached for this device
                setOrAddHeader("x-rim-bsm-session", "none", response2, true);
            }
            // 4. Perform the transcoding.
            byte[] newContent = null;
            OutputStream outputStream = null;
            TeeOutputStream tracingStream = null;
            OutputStream deviceStream = response2.getDeviceOutputStream();
            // Streaming needs all three: a high enough score, a device output stream, and the
            // streaming property, which defaults to true.
            if (doStreaming && deviceStream != null
                    && RimPublicProperties.getInstance().getBooleanProperty(
                            "application.handler.http.streaming", true)) {
                // Saved for finish(), which the streaming transcode calls back through this
                // object.
                response = response2;
                if (RimPublicProperties.getInstance().getBooleanProperty(
                        "application.handler.http.logging.verbose", false)) {
                    // With verbose logging the device stream is wrapped in a TeeOutputStream,
                    // which also captures the bytes written so their length can be recorded
                    // afterwards.
                    deviceStream = tracingStream = new TeeOutputStream(deviceStream);
                }
                outputStream = deviceStream;
                newContent = ContentTranscoder.transcode(contentType, charset, previousContent, headers, url,
                        deviceStream, this);
            } else {
                newContent = ContentTranscoder.transcode(contentType, charset, previousContent, headers, url);
            }

            // 5. Set the change back into the response.
            if (newContent != null) {
                // A non-null result means the transcode was buffered, so it replaces the body like
                // the request path.
                response2.setContent(newContent);

                // 6. Set up the content length
                setOrAddHeader("Content-Length", Integer.toString(newContent.length), response2, false);

                // 7. Adjust the content type header
                setOrAddHeader("Content-Type", outputContentType, response2, true);
            } else {
                // A null result means the bytes already went to the device stream, so the response
                // is marked as sent.
                response2.setContentSent(true);
                // Only when tracing captured a copy can the streamed body and its length be stored
                // back on the response.
                if (tracingStream != null && outputStream instanceof TeeOutputStream) {
                    // 8. Set up the content length from the buffered output
                    newContent = ((TeeOutputStream) outputStream).getCapturedBytes();
                    response2.setContent(newContent);
                    setOrAddHeader("Content-Length", Integer.toString(newContent.length), response2, false);
                }
            }
        } catch (TranscodeAbortException e) {
            // An aborted transcoding is not logged
        } catch (Exception e) {
            // Any other failure is logged and the response keeps its state at the point of
            // failure.
            TranscoderLogger.log("http", ExceptionFormatter.format(e));
        }
    }

    /**
     * Overwrites an existing header; a missing one is created only when add is true. So
     * Content-Length is only ever updated, while Content-Type is always left as the output type.
     */
    private void setOrAddHeader(String name, String newValue, HttpTransmission t, boolean add) {
        HttpHeader hh = t.getHeader(name);
        if (hh != null) {
            hh.setValue(newValue);
        } else {
            if (hh == null && add) {
                t.putHeader(new HttpHeader(name, newValue));
            }
        }
    }

    /**
     * Called back during streaming; it relies on response having been saved by transcodeServer.
     */
    public void finish() throws IOException {
        // The length of streamed content is not known here, so remove it
        response.removeHeader("Content-Length");
        setOrAddHeader("Content-Type", outputContentType, response, true);
        // Sends the rewritten headers to the device.
        response.sendHeaders();
    }
}
