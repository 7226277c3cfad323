/*
 * Base for device-facing transcoders: it gathers the device context (request, device ID, URL) and
 * offers helpers built on it. setDeviceRequest parses the request's Accept header into ordered
 * media ranges and keeps those already keyed in _acceptMapping as _preferredOutput, so subclasses
 * must fill _acceptMapping before the request is set. The device ID comes from the x-rim-deviceid
 * header, read in setDeviceRequest or, for request-only server calls, in transcodeServer.
 * addDocumentToBSMPendingCache needs the request, device ID and URL set first. The device version
 * is read from per-device storage and cached.
 */
package net.rim.protocol.http.content.transcoder;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.rim.protocol.http.content.transcoder.utility.ImageConverter;
import net.rim.protocol.http.content.transcoder.utility.RawContentEncoding;
import net.rim.protocol.http.content.transcoder.utility.URIEncoderUtil;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaType;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.MediaTypesOrderedList;
import net.rim.protocol.iplayer.connection.handler.device.bsm.PendingDocument;
import net.rim.protocol.iplayer.connection.handler.device.bsm.TransactionSummary;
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

public abstract class RIMHttpContentTranscoder extends HttpContentTranscoder implements ProtocolConstants {

    /**
     * Part selectors for getDeviceVersion(int), not version numbers; each picks one slice of the
     * packed _deviceVersion.
     */
    protected static final int MAJOR_VERSION   = 1;
    protected static final int MINOR_VERSION   = 2;
    protected static final int SUB_VERSION     = 3;
    
    /**
     * Packed version as major*1000000 + minor*1000 + sub; -1 means not yet found or unknown.
     */
    protected int _deviceVersion = -1;

    protected HttpRequest _deviceRequest;
    protected String _deviceId = null;
    protected URL _url;

    /**
     * Empty here; subclasses put their output media range strings as keys, and setDeviceRequest
     * matches Accept entries against those keys.
     */
    protected HashMap _acceptMapping = new HashMap();
    /**
     * Matching media ranges, appended in the Accept header's preference order on each
     * setDeviceRequest call.
     */
    protected ArrayList _preferredOutput = new ArrayList();

    /**
     * Constructor
     */
    public RIMHttpContentTranscoder()
    {
    }
    
    /**
     * @see HttpContentTranscoder#getMapOfOutputToAcceptLine
     */
    public HashMap getMapOfOutputToAcceptLine()
    {
        return _acceptMapping;
    }

    /**
     * @see HttpContentTranscoder#setParameter(String)
     */
    public void setParameter(String param) {
    }
    
    /**
     * Return true if a Transcoder can handle particular mime type.
     * @param mimeType 
     * @return true, default.  Transcoders should override this to filter certain mime-type.
     */
    public boolean canHandle(String mimeType) {
        return true;
    }
    
    /**
     * @see HttpContentTranscoder#setDeviceRequest(HttpRequest)
     */
    public void setDeviceRequest(HttpRequest deviceRequest) 
    {
        _deviceRequest = deviceRequest;
        // A null request only clears _deviceRequest; the device ID and preferred outputs from
        // earlier calls are kept.
        if (_deviceRequest != null) {
            HttpHeader acceptHeader = _deviceRequest.getHeader("Accept");
            if (acceptHeader != null) {
                String acceptHeaderValue = acceptHeader.getValue();
                MediaTypesOrderedList ml = new MediaTypesOrderedList();
                ml.add(acceptHeaderValue);
                List orderedList = ml.getOrderedList();
                Iterator iterator = orderedList.iterator();
                while(iterator.hasNext()) {
                    MediaType mm = (MediaType)iterator.next();
                    // The media range's string form must equal an _acceptMapping key exactly to
                    // count as preferred.
                    String mtKey = mm.getMediaRange().toString();
                    if (_acceptMapping.containsKey(mtKey)) {
                        _preferredOutput.add(mtKey);
                    }
                }
            }
            HttpHeader deviceIdHeader = _deviceRequest.getHeader("x-rim-deviceid");
            if(deviceIdHeader != null)
            {
                _deviceId = deviceIdHeader.getValue();
            }
        }
    }  

    /**
     * @see HttpContentTranscoder#setURL(URL)
     */
    public void setURL(URL url)
    {
        _url = url;
    }

    /**
     * Transcodes the given server request or response.
     * 
     * @param h
     * @param r
     */
    public void transcodeServer(HttpRequest h, HttpResponse r) {
        // Obtain the device ID from request.
        if(h != null && r == null)
        {
        	// Only the request-only path needs this, because the base dispatch then calls
        	// transcodeServer(h) without setDeviceRequest, which is where the ID is otherwise
        	// read.
        	HttpHeader deviceIdHeader = h.getHeader("x-rim-deviceid");
        	if(deviceIdHeader != null)
        	{
        		_deviceId = deviceIdHeader.getValue();
        	}
        }
        // With r null the base calls transcodeServer(h); otherwise it calls setDeviceRequest(h)
        // when h is non-null, then transcodeServer(r).
        super.transcodeServer(h, r);
    }

    /**
     * Obtains the version component from single build ID.
     * Returns -1 if device version cannot be obtained.
     */
    protected int getDeviceVersion()
    {
        // Each lookup path can fall through; any missing header, storage or record leaves the
        // cached value unchanged, -1 on first use.
        if(_deviceRequest != null)
        {
            HttpHeader deviceIdHeader = _deviceRequest.getHeader("x-rim-deviceid");

            if(deviceIdHeader != null)
            {
                String deviceId = deviceIdHeader.getValue();
    
                if (deviceId != null)
                {
                    DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(deviceId);

                    if (deviceStorage != null)
                    {
                        DeviceStorageRecord versionRecord = deviceStorage.get("DeviceVersion");
                        if (versionRecord != null)
                        {
                            // The stored record data must be an Integer, or the cast throws
                            // ClassCastException.
                            Integer ver = (Integer)versionRecord.getData();
                            _deviceVersion = ver.intValue();
                        }
                    }
                }
            }
        }
        return _deviceVersion;
    }
    /**
     * Get the device version of specified component.
     * @param part One of MAJOR_VERSION, MINOR_VERSION or SUB_VERSION
     * @return the requested component, or -1 if unknown
     */
    protected int getDeviceVersion(int part)
    {
        // Storage is read only while the cache is -1, so a found version is not looked up again.
        if(_deviceVersion == -1)
        {
            if(getDeviceVersion() == -1)
                return -1;
        }
                
        switch(part)
        {
            case MAJOR_VERSION:
                // Example 4005012: major is 4005012 / 1000000 = 4.
                return _deviceVersion / 1000000;
            case MINOR_VERSION:
                // Example 4005012: 4005012 % 1000000 = 5012, then / 1000 = 5.
                return (_deviceVersion % 1000000) / 1000;
            case SUB_VERSION:
                // Example 4005012: 4005012 % 100000 = 5012, then % 1000 = 12; the first step does
                // not change the result, since 100000 is a multiple of 1000.
                return (_deviceVersion % 100000) % 1000;
            default:
                return -1;
            
        }
    }

    protected void setHttpHeaderValue(String headerName, String headerValue, HttpTransmission httpTrans, boolean addIfNotExist)
    {
        // Replaces the value of an existing header; the header is created only when addIfNotExist
        // is true, otherwise nothing changes.
        HttpHeader header = httpTrans.getHeader(headerName);
        if (header != null) {
            header.setValue(headerValue);
        }
        else if (header == null && addIfNotExist)
        {
            header = new HttpHeader(headerName, headerValue);
            httpTrans.putHeader(header);
        }
    }

    /**
     * Adds the http response doc info in the BSM pending cache (which is used to compute BSM session mem-requirements).
     * @param contentLength length of the content body
     * @param httpTrans the HTTP response
     */
    protected void addDocumentToBSMPendingCache(int contentLength, HttpTransmission httpTrans)
    {
        // Without the request, device ID or URL there is no key for the pending document, so the
        // call does nothing.
        if(_deviceRequest == null || _deviceId == null || _url == null) {
            return;
        }

        HttpHeader transIdHeader = _deviceRequest.getHeader("x-rim-bsm-id");
        if (transIdHeader == null) {
            return;
        }
        String transId = transIdHeader.getValue();
        // The transaction is looked up by device ID plus the x-rim-bsm-id value.
        TransactionSummary transactionSummary = TransactionSummary.lookup(_deviceId, transId);
        
        // No known transaction marks the response with x-rim-bsm-session: none, adding the header
        // if it is absent.
        if (transactionSummary == null)
            setHttpHeaderValue("x-rim-bsm-session", "none", httpTrans, true);
        else
        {            
            // The device request's headers are copied one by one into a commons-httpclient
            // HeaderGroup, the form PendingDocument takes.
            HeaderGroup httpRequestHeaders = new HeaderGroup();
            Enumeration headers = _deviceRequest.getHeaders();
            while(headers.hasMoreElements())
            {
                HttpHeader header = (HttpHeader)headers.nextElement();
                Header temp = new Header(header.getName(), header.getValue());
                httpRequestHeaders.addHeader(temp);
            }
            // Non-US-ASCII characters are encoded first, then the whole URL is encoded once more.
            String encodedUrl = URIEncoderUtil.encode(URIEncoderUtil.encodeNonUSASCII(_url.toString()));
            PendingDocument newPendingDoc = new PendingDocument(encodedUrl, contentLength, transactionSummary.getSessionKey(), httpRequestHeaders);
            transactionSummary.addPendingDocument(newPendingDoc);
        }
    } 
        
    /**
     * Charset order: the x-rim-force-charset entry, then the Content-Type charset, then a guess
     * from the body using x-rim-default-charset as a hint. Map keys must be lower case to match.
     */
    protected String getPreferredContentEncoding(HttpTransmission httpTrans, Map httpRequest)
    {
        // Look for character set information in the HttpTransmission object or in the HttpRequest object
        String encoding = null;

        // Start by inspecting for forced charset encoding
        encoding = (String)httpRequest.get("x-rim-force-charset");
        
        // Now look for Content-Type char information from server
        if (encoding == null) {
            // Reached only when no charset was forced.
            HttpHeader contentTypeHeader = httpTrans.getHeader("Content-Type");
            if (contentTypeHeader != null) {
                encoding = ProtocolUtilities.getCharsetValue(contentTypeHeader.getValue());
            }
        }
        
        // If still null, look for a default character set encoding
        if (encoding == null) {
            // This may be null; guessEncoding receives it as is.
            String defaultEncoding = (String)httpRequest.get("x-rim-default-charset");
            // Guess from the content
            encoding = RawContentEncoding.guessEncoding(httpTrans.getContent(), defaultEncoding);
        }
        
        return encoding;
    }

    public static String getImageTranscoderAcceptHeaderValue() 
    {
        // Registers the converter's plugins so ImageIO reports every reader MIME type below.
        ImageConverter.register();  // make sure all the plugins are loaded
        StringBuffer acceptHeaderValue = new StringBuffer();
        boolean foundJPEG = false, foundJPG = false,
        foundJPEG2000 = false, foundJP2 = false,
        foundBMP = false, foundBMPMS = false;
        // The result is a comma-separated list of these types plus missing aliases. Example:
        // readers report image/jpeg and image/bmp, giving "image/jpeg, image/bmp, image/jpg,
        // image/x-ms-bmp".
        String imageMIMETypes[] = ImageIO.getReaderMIMETypes();
        
        for (int i = 0; i < imageMIMETypes.length; i++) {
            String mimetype = imageMIMETypes[i];
            if (mimetype != null && mimetype.length() > 0) {
                
                // A separator goes before every type but the first; null or empty entries are
                // skipped entirely.
                if (acceptHeaderValue.length() > 0)
                    acceptHeaderValue.append(", ");
                
                if (mimetype.equalsIgnoreCase("image/jpeg")) {
                    foundJPEG = true;
                }
                else if (mimetype.equalsIgnoreCase("image/jpg")) {
                    foundJPG = true;
                }
                else if (mimetype.equalsIgnoreCase("image/jpeg2000")) {
                    foundJPEG2000 = true;
                }
                else if (mimetype.equalsIgnoreCase("image/jp2")) {
                    foundJP2 = true;                    
                }                
                else if (mimetype.equalsIgnoreCase("image/bmp")) {
                    foundBMP = true;                    
                }
                else if (mimetype.equalsIgnoreCase("image/x-ms-bmp")) {
                    foundBMPMS = true;                    
                }
                
                acceptHeaderValue.append(mimetype);            
            }
        }
        
        // JPEG aliases are added in both directions, so either name alone yields both.
        if (foundJPEG && !foundJPG) {
            acceptHeaderValue.append(", ");
            acceptHeaderValue.append("image/jpg");               
        }
        
        if (foundJPG && !foundJPEG) {
            acceptHeaderValue.append(", ");
            acceptHeaderValue.append("image/jpeg");               
        }
        
        // JPEG 2000 and BMP get an alias in one direction only: image/jp2 or image/x-ms-bmp alone
        // adds nothing.
        if (foundJPEG2000 && !foundJP2) {
            acceptHeaderValue.append(", ");
            acceptHeaderValue.append("image/jp2");               
        }
        
        if (foundBMP && !foundBMPMS) {
            acceptHeaderValue.append(", ");
            acceptHeaderValue.append("image/x-ms-bmp");               
        }
        
        return acceptHeaderValue.toString();
    }
}
