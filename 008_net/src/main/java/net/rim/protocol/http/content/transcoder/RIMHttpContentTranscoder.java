package net.rim.protocol.http.content.transcoder;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.imageio.ImageIO;

import net.rim.ippp.browser.bsm.BrowserSession;
import net.rim.ippp.browser.bsm.CacheEntry;
import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.http.content.transcoder.utility.RawContentEncoding;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

/**
 * This class extends HttpContentTranscoder with RIM-specific functionality.
 * 
 * Please refer to {@link HttpContentTranscoder} for the super class of this
 * class.
 */
public abstract class RIMHttpContentTranscoder extends HttpContentTranscoder
        implements ProtocolConstants {

    public static final int MAJOR_VERSION = 1;

    public static final int MINOR_VERSION = 2;

    public static final int SUB_VERSION = 3;

    public HttpRequest _deviceRequest;

    public URL _url;

    /**
     * -1 means unknown. Only getDeviceVersion() replaces it, and only when a stored DeviceVersion
     * record is found.
     */
    public int _deviceVersion = -1;

    /**
     * This is the CUID, unique for each device.
     */
    public String _deviceId = null;

    /**
     * A mapping of output media-type ranges to accept-action values for a
     * transcoder.
     */
    public HashMap _acceptMapping = new HashMap();

    /**
     * An ordered list of the media-type ranges that a transcoder can generate
     * that also appear in the Accept header field of the device request.
     */
    public ArrayList _preferredOutput = new ArrayList();

    /**
     * @see HttpContentTranscoder#getMapOfOutputToAcceptLine()
     */
    @Override
    public HashMap getMapOfOutputToAcceptLine() {
        // Returns the live map, not a copy; its keys decide which Accept ranges setDeviceRequest
        // keeps.
        return _acceptMapping;
    }

    /**
     * @see HttpContentTranscoder#setParameter(String)
     */
    @Override
    public void setParameter(String param) {
        // the param string is not used by default
        return;
    }

    /**
     * @see HttpContentTranscoder#canHandle(String)
     */
    public boolean canHandle(String contentType) {
        // Accepts every content type unless overridden.
        return true;
    }

    /**
     * @see HttpContentTranscoder#setDeviceRequest(HttpRequest)
     */
    @Override
    public void setDeviceRequest(HttpRequest request) {
        // _acceptMapping must be filled before this call, or no media range is kept. A second call
        // appends to _preferredOutput without clearing it. A null request leaves _deviceId and
        // _preferredOutput as they were.
        _deviceRequest = request;
        if (_deviceRequest != null) {
            // Add the valid Accept: header fields that the device identified
            HttpHeader preferredOutputHeader = _deviceRequest
                    .getHeader("Accept");
            if (preferredOutputHeader != null) {
                String preferredOrder = preferredOutputHeader.getValue();
                // Put it into a list
                MediaTypesOrderedList wrapper = new MediaTypesOrderedList();
                wrapper.add(preferredOrder);
                ArrayList list = (ArrayList) wrapper.getOrderedList();

                Iterator iter = list.iterator();
                while (iter.hasNext()) {
                    MediaType mt = (MediaType) iter.next();
                    String mediarange = mt.getMediaRange().toString();
                    // The match is on the exact media-range string against the map keys. Ranges
                    // the transcoder cannot output are dropped, and the kept ones stay in the
                    // ordered list's order.
                    if (_acceptMapping.containsKey(mediarange)) {
                        // we care only about media range that we can output
                        _preferredOutput.add(mediarange);
                    }
                }
            }

            HttpHeader cuidHeader = _deviceRequest
                    .getHeader("x-rim-deviceid");
            if (cuidHeader != null) {
                _deviceId = cuidHeader.getValue();
            }
        }

    }

    /**
     * @see HttpContentTranscoder#setURL(URL)
     */
    @Override
    public void setURL(URL url) {
        _url = url;
    }

    /**
     * @see HttpContentTranscoder#transcodeServer(HttpRequest, HttpResponse)
     */
    @Override
    public void transcodeServer(HttpRequest request, HttpResponse response)
            throws HttpContentTranscoderException {
        // get the cuid, for transcoders that need to output device-specific
        // content
        if (request != null && response == null) {
            // Runs only in the call with a request and no response. A request without the header
            // keeps any earlier _deviceId.
            HttpHeader cuidHeader = request
                    .getHeader("x-rim-deviceid");
            if (cuidHeader != null) {
                _deviceId = cuidHeader.getValue();
            }
        }

        super.transcodeServer(request, response);
    }

    /**
     * Returns the version of the current device, encoded as
     * 
     * MAJOR*1000000 + MINOR*1000 + SUB
     * 
     * @return the version of the current device, or -1 if it is not known.
     */
    public int getDeviceVersion() {
        // Storage is consulted on every call while a request is set. Without a DeviceVersion
        // record, the last cached value is returned, possibly -1. The stored data must be an
        // Integer.
        if (_deviceRequest != null) {
            HttpHeader cuidHeader = _deviceRequest
                    .getHeader("x-rim-deviceid");
            if (cuidHeader != null) {
                String cuid = cuidHeader.getValue();
                if (cuid != null) {
                    DeviceStorage ds = DeviceStorage.getDeviceStorageFor(cuid);
                    if (ds != null) {
                        DeviceStorageRecord record = ds.get("DeviceVersion");
                        if (record != null)
                            _deviceVersion = ((Integer) (record.getData()))
                                    .intValue();
                    }
                }
            }
        }
        return _deviceVersion;
    }

    /**
     * Returns the device version in the specified part, examples: 4.2.0 ->
     * part(1)=4,part(2)=2,part(3)=0; or 3.6.0 -> part(1)=3,part(2)=6,part(3)=0
     * 
     * @param partNum,
     *            part=1 for major, 2 for minor, 3 for sub
     * @return The device version in the specified part, or -1 if the version
     *         is unknown or the part is not valid.
     */
    public int getDeviceVersion(int partNum) {
        // A cached version skips the storage lookup; otherwise the lookup both fills
        // _deviceVersion and decides the -1 return.
        if (_deviceVersion == -1 && getDeviceVersion() == -1) {
            return -1;
        } else {
            // major*1,000,000 + minor*1,000 + sub
            switch (partNum) {
            // Example: 4002000 gives part 1 = 4, part 2 = 2, part 3 = 0; 3006001 gives 3, 6 and 1.
            case 1:
                return (_deviceVersion / 1000000);
            case 2:
                return ((_deviceVersion % 1000000) / 1000);
            case 3:
                // The chained modulos reduce to _deviceVersion % 1000.
                return (((_deviceVersion % 1000000) % 100000) % 1000);
            default:
                return -1;
            }
        }
    }

    /**
     * Set a HTTP header in a HTTP transmission object (either a request or a
     * response). If <code>add</code> is <code>false</code>, then nothing will
     * be added.
     * 
     * @param name
     *            The name of the header field to set.
     * @param value
     *            The value of the header field to add.
     * @param transmission
     *            The transmission object containing the above header field.
     * @param add
     *            If <code>true</code>, the header will be created if it cannot
     *            be found in <code>transmission</code>.
     */
    public void setHttpHeaderValue(String name, String value,
            HttpTransmission transmission, boolean add) {
        // transmission must not be null. An existing header is overwritten whatever add is; add
        // only governs creating a missing one.
        HttpHeader header = transmission.getHeader(name);
        if (header != null) {
            header.setValue(value);
        } else {
            if (header == null && add) {
                transmission.putHeader(new HttpHeader(name, value));
            }
        }
    }

    /**
     * Adds the document to the pending cache
     * 
     * @param expiryAge
     *            the age of a cache entry
     */
    public void addDocumentToBSMPendingCache(int expiryAge) {
        // Used by transcoders to retrieve the browser session and add a page
        // to the pending cache if applicable
        if (null != _deviceRequest && null != _deviceId && null != _url) {
            // A missing request, device id, URL, x-rim-bsm-id header or session makes this return
            // silently with nothing cached.
            HttpHeader WorkingDirHeader = _deviceRequest
                    .getHeader("x-rim-bsm-id");
            if (null == WorkingDirHeader) {
                return;
            }
            BrowserSession session = BrowserSession.findSession(_deviceId,
                    WorkingDirHeader.getValue());
            if (null == session) {
                return;
            }
            HeaderGroup headerGroup = new HeaderGroup();

            // Every device request header is copied into the entry, in enumeration order.
            for (Enumeration headers = _deviceRequest.getHeaders(); headers.hasMoreElements();) {
                HttpHeader header = (HttpHeader) headers.nextElement();
                Header hdr = new Header(header.getName(), header.getValue());

                headerGroup.addHeader(hdr);
            }

            // Non-US-ASCII characters are encoded first and that result is encoded again; the
            // twice-encoded string is what the entry stores.
            String escapedURL = URIEncoderUtil.encodeNonUSASCII(_url
                    .toString());
            escapedURL = URIEncoderUtil.encode(escapedURL);
            // The entry carries the session's timestamp, not the current time.
            CacheEntry entry = new CacheEntry(escapedURL, expiryAge,
                    session.getTimestamp(), headerGroup);

            session.addPendingEntry(entry);
        }
    }

    /**
     * Determines the charset to use for transcoded content. The following
     * x-rim-* headers from the response head are taken into account:
     * 
     * <table cellpadding=0 border=1 cellspacing=0>
     * <tr bgcolor=gray>
     * <td>Header Name</b></td>
     * <td>Header Value</b></td>
     * </tr>
     * <tr>
     * <td>x-rim-force-charset</td>
     * <td>Force transcoder to use this specified value as the charset. This
     * header field takes priority over the Content-Type charset and over
     * guessing.</td>
     * </tr>
     * <tr>
     * <td>x-rim-default-charset</td>
     * <td>The specified charset is passed as default when the charset has to
     * be guessed.</td>
     * </tr>
     * </table>
     * 
     * @param transmission
     *            The transmission containing the transcoded content;used to
     *            search for the charset.
     * @param headers
     *            The response headers received from the server.
     * 
     * @return The string representing the guesstimated charset
     */
    public String getPreferredContentEncoding(
            HttpTransmission transmission, Map headers) {
        // headers must not be null. Priority: x-rim-force-charset, then the charset of the
        // transmission's Content-Type, then a guess from the content.
        String charset = null;

        // the transcoders will force the encoding (priority 1)
        charset = (String) headers.get("x-rim-force-charset");

        if (charset == null) {
            HttpHeader ctype = transmission
                    .getHeader("Content-Type");
            if (ctype != null) {
                charset = ctype.getValue();
                // If this yields null, guessing follows.
                charset = ProtocolUtilities.getCharsetValue(charset);
            }
        }

        // we try to guess
        if (charset == null) {
            // x-rim-default-charset is only a hint passed to the guess and may be absent.
            String defaultCharset = (String) headers
                    .get("x-rim-default-charset");
            charset = RawContentEncoding.guessEncoding(transmission
                    .getContent(), defaultCharset);
        }

        return charset;
    }

    /**
     * Return the image AcceptMimeType string that the RIMTranscoder can handle.
     */
    public static String getImageTranscoderAcceptHeaderValue() {
        // Registration comes before the ImageIO query so any readers it adds are listed.
        ImageConverter.register();

        StringBuffer buffer = new StringBuffer();

        String mimeTypes[] = ImageIO.getReaderMIMETypes();

        boolean jpeg = false;

        boolean jpg = false;

        boolean jpeg2000 = false;

        boolean _jp2 = false;

        for (int i = 0; i < mimeTypes.length; i++) {
            String mimeType = mimeTypes[i];
            // Null or empty types are skipped and add no separator.
            if (mimeType != null && mimeType.length() > 0) {
                if (buffer.length() > 0) { // not the first one
                    buffer.append(", ");
                }
                if (mimeType.equalsIgnoreCase("image/jpeg")) {
                    jpeg = true;
                } else if (mimeType.equalsIgnoreCase("image/jpg")) {
                    jpg = true;
                } else if (mimeType.equalsIgnoreCase("image/jpeg2000")) {
                    jpeg2000 = true;
                } else if (mimeType.equalsIgnoreCase("image/jp2")) {
                    _jp2 = true;
                }
                buffer.append(mimeType);
            }
        }

        // A missing alias is appended at the end. Example: readers image/jpeg and image/png yield
        // "image/jpeg, image/png, image/jpg".
        if (jpeg) {
            // Jpeg found now, make sure jpg is also accepted.
            if (!jpg) {
                buffer.append(", ");
                buffer.append("image/jpg");
            }
        }

        if (jpg) {
            // jpg found now, make sure jpeg is also accepted.
            if (!jpeg) {
                buffer.append(", ");
                buffer.append("image/jpeg");
            }
        }

        // Only jpeg2000 pulls in jp2; image/jp2 alone adds no alias.
        if (jpeg2000) {
            // jpeg2000 found now, make sure jp2 is also accepted.
            if (!_jp2) {
                buffer.append(", ");
                buffer.append("image/jp2");
            }
        }

        // Empty when no reader type is registered.
        return buffer.toString();
    }

}
