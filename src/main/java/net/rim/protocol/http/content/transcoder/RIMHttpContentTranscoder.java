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
import net.rim.protocol.iplayer.connection.handler.device.browsersession.CacheEntry;
import net.rim.protocol.iplayer.connection.handler.device.browsersession.BrowserState;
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
 * An extension of HttpContentTranscoder. This adds the ability to determine
 * the characteristics of the device.
 */
public abstract class RIMHttpContentTranscoder extends HttpContentTranscoder implements ProtocolConstants
{
    /*
     * Version components accepted by getDeviceVersion(int)
     */
    protected static final int MINOR_VERSION = 2;
    protected static final int SUB_VERSION = 3;
    /**
     * These are selectors for getDeviceVersion(int), not version numbers themselves.
     */
    protected static final int MAJOR_VERSION = 1;

    /**
     * No accept line to image type mapping required by default.
     */
    public HashMap _acceptMapping = new HashMap();

    /**
     * Device request.
     */
    public HttpRequest _deviceRequest;

    /**
     * URL.
     */
    public URL _url;

    /**
    * Device version.
    */
    public int _deviceVersion = -1;

    /**
    * Device id taken from the x-rim-deviceid header.
    */
    public String _deviceId = null;

    /**
     * Media ranges from the device request's Accept header, in priority order,
     * that have an entry in _acceptMapping.
     */
    public ArrayList _preferredOutput = new ArrayList();

    /*
     * No parameters required by default.
     * @param  param  String
     */
    @Override
    public void setParameter( String param )
    {
        // NOP
    }

    /**
     * Accepts every input, including null.
     */
    public boolean canHandle( String s )
    {
        return true;
    }

    /**
     * Sets the device request from the browser.
     */
    @Override
    public void setDeviceRequest( HttpRequest deviceRequest )
    {
        _deviceRequest = deviceRequest;
        // A null request keeps any earlier _deviceId and preferred output.
        if( _deviceRequest != null )
        {
            // Set preferred output
            HttpHeader acceptHeader = _deviceRequest.getHeader( "Accept" );
            if( acceptHeader != null )
            {
                // Walk the accept header in priority order
                String acceptValue = acceptHeader.getValue();
                MediaTypesOrderedList list = new MediaTypesOrderedList();
                list.add( acceptValue );
                List orderedList = list.getOrderedList();
                Iterator i = orderedList.iterator();
                while( i.hasNext() )
                {
                    MediaType m = (MediaType)i.next();
                    String range = m.getMediaRange().toString();
                    // Only ranges already in _acceptMapping are kept, so the mapping must be
                    // filled first. The default map is empty, which leaves _preferredOutput empty.
                    // Each call appends without clearing, so repeated calls add the ranges again.
                    if( _acceptMapping.containsKey( range ) )
                    {
                        _preferredOutput.add( range );
                    }
                }
            }
            HttpHeader deviceHeader = _deviceRequest.getHeader( "x-rim-deviceid" );
            if( deviceHeader != null )
            {
                // When the header is missing, the previous _deviceId stays.
                _deviceId = deviceHeader.getValue();
            }
        }
    }

    /**
     * Returns a map of mime types accepted as input mapped to key words in the accept header.
     */
    @Override
    public HashMap getMapOfOutputToAcceptLine()
    {
        // Returns the field itself, so caller changes affect later filtering in setDeviceRequest.
        return _acceptMapping;
    }

    /**
     * Sets the URL details from the server.
     * @param url A URL.
     */
    @Override
    public void setURL( URL url )
    {
        _url = url;
    }

    /**
     * Picks up the device id from the request when no response is given.
     * @param request Http Request
     * @param response Http Response
     */
    @Override
    public void transcodeServer( HttpRequest request, HttpResponse response ) throws HttpContentTranscoderException
    {
        // The device id is taken from the request only when there is no response yet. The super
        // call below runs in every case.
        if( request != null && response == null )
        {
            HttpHeader deviceHeader = request.getHeader( "x-rim-deviceid" );
            if( deviceHeader != null )
            {
                _deviceId = deviceHeader.getValue();
            }
        }
        super.transcodeServer( request, response );
    }

    /**
     * Reads the packed device version from the DeviceStorage.
     * @return the packed device version, or -1 if unknown
     */
    protected int getDeviceVersion()
    {
        if( _deviceRequest != null )
        {
            HttpHeader deviceHeader = _deviceRequest.getHeader( "x-rim-deviceid" );
            if( deviceHeader != null )
            {
                String deviceString = deviceHeader.getValue();

                // Read the DeviceStorage database for the given deviceId.
                if( deviceString != null )
                {
                    DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor( deviceString );
                    if( deviceStorage != null )
                    {
                        DeviceStorageRecord versionRecord = deviceStorage.get( "DeviceVersion" );
                        if( versionRecord != null )
                        {
                            // The stored data must be an Integer, or the cast throws. If no record
                            // is found, the cached value is returned unchanged.
                            _deviceVersion = ((Integer)versionRecord.getData()).intValue();
                        }
                    }
                }
            }
        }
        return _deviceVersion;
    }

    /**
     * Get the device version with the component.
     * @param component version component, ie. major, minor, or subversion
     * @return the requested component, or -1 if unknown
     */
    protected int getDeviceVersion( int component )
    {
        // The short-circuit means storage is read only while no version has been cached.
        if( _deviceVersion == -1 && ( getDeviceVersion() == -1 ) )
        {
            return -1;
        }
        switch( component )
        {
            case MAJOR_VERSION:
                // The version is packed as major*1000000 + minor*1000 + sub. For example, 4005012
                // gives major 4, minor 5 and sub 12.
                return _deviceVersion / 1000000;
            case MINOR_VERSION:
                return _deviceVersion % 1000000 / 1000;
            case SUB_VERSION:
                // Because 1000 divides 100000, this equals _deviceVersion % 1000.
                return _deviceVersion % 100000 % 1000;
            default:
                return -1;
        }
    }

    /**
     * Sets the content of an existing or a new HttpHeader.
     */
    protected void setHttpHeaderValue( String name, String value, HttpTransmission response, boolean addNew )
    {
        HttpHeader outputHeader = response.getHeader( name );

        // An existing header is always overwritten. A missing one is created only when addNew is
        // set, otherwise nothing happens.
        if( outputHeader != null )
        {
            outputHeader.setValue( value );
        }
        else if( outputHeader == null && addNew )
        {
            outputHeader = new HttpHeader( name, value );
            response.putHeader( outputHeader );
        }
    }

    /**
     * Push this document into the session's pending cache, without marking a result.
     */
    protected void addDocumentToBSMPendingCache( int contentType )
    {
        addDocumentToBSMPendingCache( contentType, null );
    }

    /**
     * Push this document into the session's pending cache
     */
    protected void addDocumentToBSMPendingCache( int contentType, HttpTransmission result )
    {
        // Without a request, a device id and a URL, nothing is cached and result is untouched.
        if( null != _deviceRequest && null != _deviceId && null != _url )
        {
            HttpHeader idHeader = _deviceRequest.getHeader( "x-rim-bsm-id" );

            if( null == idHeader )
            {
                return;
            }

            BrowserState state = BrowserState.lookupSession( _deviceId, idHeader.getValue() );

            if( null == state )
            {
                // Marks the result so the device can tell that no session matched its bsm id.
                if( null != result )
                {
                    setHttpHeaderValue( "x-rim-bsm-session", "none", result, true );
                }
                return;
            }

            // Copy the device request headers into a Commons HttpClient header group
            HeaderGroup contentRequestHeaders = new HeaderGroup();

            // CacheEntry takes a Commons HttpClient HeaderGroup, so every device header is copied
            // across.
            for( Enumeration e = _deviceRequest.getHeaders(); e.hasMoreElements(); )
            {
                HttpHeader h = (HttpHeader)e.nextElement();
                contentRequestHeaders.addHeader( new Header( h.getName(), h.getValue() ) );
            }

            // Non-US-ASCII characters are encoded before the general pass. The entry stores this
            // escaped form, not _url as given.
            String escapedURL = URIEncoderUtil.encode( URIEncoderUtil.encodeNonUSASCII( _url.toString() ) );

            CacheEntry entry = new CacheEntry( escapedURL, contentType, state.getDefaultExpiry(),
                contentRequestHeaders );

            state.addPendingEntry( entry );
        }
    }

    /**
     * Precedence is the forced charset parameter, then the Content-Type charset, then a guess from
     * the content. parameters must not be null.
     */
    protected String getPreferredContentEncoding( HttpTransmission result, Map parameters )
    {
        String advancedCharset = null;

        // Process advanced character-encoding options from the device
        advancedCharset = (String)parameters.get( "x-rim-force-charset" );

        if( advancedCharset == null )
        {
            HttpHeader contentTypeHeader = result.getHeader( "Content-Type" );

            if( contentTypeHeader != null )
            {
                advancedCharset = ProtocolUtilities.getCharsetValue( contentTypeHeader.getValue() );
            }
        }

        if( advancedCharset == null )
        {
            String defaultCharset = (String)parameters.get( "x-rim-default-charset" );
            advancedCharset = RawContentEncoding.guessEncoding( result.getContent(), defaultCharset );
        }

        return advancedCharset;
    }

    /**
     * Returns a value that can be used in an HTTP 'Accept' header that
     * contains all image types that can be transcoded.
     *
     * @return Formatted Accept Type String
     */
    public static String getImageTranscoderAcceptHeaderValue()
    {
        // Ensure we're registered
        ImageConverter.register();

        StringBuilder buf = new StringBuilder();
        String[] types = ImageIO.getReaderMIMETypes();
        boolean gotJpeg, gotJpg, gotJpeg2, gotJp2, gotBmp, gotMsBmp;
        gotJpeg = gotJpg = gotJpeg2 = gotJp2 = gotBmp = gotMsBmp = false;

        for( int i = 0; i < types.length; i++ )
        {
            String mimetype = types[i];

            if( ( mimetype == null ) || ( mimetype.length() <= 0 ) )
            {
                continue;
            }
            // The separator is written only after a non-empty type has been accepted, so the list
            // never starts with a comma.
            if( buf.length() > 0 )
            {
                buf.append( ", " );
            }

            // Note the types that have aliases
            if( mimetype.equalsIgnoreCase( "image/jpeg" ) )
            {
                gotJpeg = true;
            }
            else if( mimetype.equalsIgnoreCase( "image/jpg" ) )
            {
                gotJpg = true;
            }
            else if( mimetype.equalsIgnoreCase( "image/jpeg2000" ) )
            {
                gotJpeg2 = true;
            }
            else if( mimetype.equalsIgnoreCase( "image/jp2" ) )
            {
                gotJp2 = true;
            }
            else if( mimetype.equalsIgnoreCase( "image/bmp" ) )
            {
                gotBmp = true;
            }
            else if( mimetype.equalsIgnoreCase( "image/x-ms-bmp" ) )
            {
                gotMsBmp = true;
            }

            buf.append( mimetype );
        }

        // Handle JPEG aliases
        if( gotJpeg && !gotJpg )
        {
            // A got flag is set only after a type was appended, so the buffer is non-empty here.
            buf.append( ", " );
            buf.append( "image/jpg" );
        }

        if( gotJpg && !gotJpeg )
        {
            buf.append( ", " );
            buf.append( "image/jpeg" );
        }

        // Handle JPEG2 aliases
        if( gotJpeg2 && !gotJp2 )
        {
            buf.append( ", " );
            buf.append( "image/jp2" );
        }

        // Handle MS bitmap aliases
        if( gotBmp && !gotMsBmp )
        {
            buf.append( ", " );
            buf.append( "image/x-ms-bmp" );
        }

        return buf.toString();
    }
}
