/*
 * Takes one HTTP request that arrives on a protocol connection, can run it through a chain of
 * server-side content transcoders, and writes it to a device connection. initialize must be called
 * first, because it stores both connections and the device output stream that start uses. start
 * then connects, obtains the request, decodes chunked transfer encoding and picks a transcoder
 * from the headers. It then loops through transcoders, sends the result and finishes in cleanUp.
 * The thread running start is kept in theThread so that stop, called from another thread, can
 * interrupt it. The transcoder loop and the send step both check that interrupt flag before doing
 * work.
 */
package net.rim.protocol.iplayer.connection.handler.server.http;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.ChunkedInputStream;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogConstants;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpHandlerLogger;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.device.exception.DeviceIOException;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.HTTPTCPConnection;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.formatting.ThrowableStackTrace;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;

/**
 * The <code>Core</code> class implements the interface HttpConnectionHandler
 * for the http protocol server
 * 
 * @see HttpConnectionHandler
 */
public class Core implements HttpConnectionHandler {
    // this feature is disabled
    private boolean tomcatTranscoding = false;
    /**
     * Applied to both connections in initialize; start later raises the protocol connection's
     * timeout to 2000 before connecting.
     */
    private static long STREAM_TIMEOUT = 50;

    // these variables could not be static becuase many threads will be using it
    private DataOutputStream deviceOutputStream;
    /**
     * Keeps the connection passed to initialize; start uses it for the device id, the connection
     * id and error reports.
     */
    private DeviceConnectionInterface deviceConnection;
    /**
     * Set in initialize, connected in start, and disconnected and nulled in cleanUp.
     */
    private ProtocolConnection protocolConnection;
    /**
     * Guarded by this object's lock: start sets it, cleanUp clears it, and stop reads it to
     * interrupt the running transfer.
     */
    private Thread theThread;

    /**
     * Shared by all instances; an encoding's index here picks the case in
     * processTransfareEncodingFor, so "chunked" must stay at index 0.
     */
    private static Vector listOfTransfareEncodings;

    /**
     * The constructor.
     */
    public Core() {
        // Each construction replaces the shared vector with a new one holding only "chunked".
        listOfTransfareEncodings = new Vector();
        listOfTransfareEncodings.addElement( "chunked" ); //$NON-NLS-1$
    }

    /**
     * Get protocol and device connection streams
     */
    public void initialize( final DeviceConnectionInterface deviceConnection, final ProtocolConnection protocolConnection ) {
        // The protocol connection is stored before its timeout is set, since setTimeOut is called
        // through the field.
        this.protocolConnection = protocolConnection;
        this.protocolConnection.setTimeOut( STREAM_TIMEOUT );
        this.deviceConnection = deviceConnection;
        this.deviceConnection.setTimeOut( STREAM_TIMEOUT );

        // get a refe to the data output stream for the device
        this.deviceOutputStream = this.deviceConnection.getDataOutputStream();

        // The handler logging flag is read again on every initialize and is false when the
        // property is absent.
        HttpHandlerLogger.setLogging( RimPublicProperties.getInstance().getBooleanProperty( "application.handler.http.logging", false ) ); //$NON-NLS-1$
    }

    /**
     * Scans the list of accepted content types given in the
     * x-rim-transcode-content header value. Accepted content types are
     * delimited by a comma. e.g., text/css,text/html,image/jpeg,image/gif
     */
    private HashSet parseXRimTranscodeContent( final String xRimTranscodeContent ) {
        // Use HashSet initial capacity 4 since set is relatively small.
        HashSet contentTypes = new HashSet( 4 );

        // Splitting, trimming and dropping empty pieces turns " text/html, ,image/gif" into the
        // set {text/html, image/gif}; repeated types collapse into one entry.
        String[] contentTypesArray = xRimTranscodeContent.split( "," ); //$NON-NLS-1$

        for ( int i = 0; i < contentTypesArray.length; ++i ) {
            String contentType = contentTypesArray[i].trim();

            if ( contentType.length() > 0 ) {
                contentTypes.add( contentType );
            }
        }

        return contentTypes;
    }

    /**
     * Decodes the request body in place when its Transfer-Encoding header lists only allowed
     * encodings that this class can handle. Values are checked from last to first. The first value
     * not found in the allowed string makes the method return silently. "chunked" is decoded, and
     * any other allowed value throws IOException. The allowed check is a substring search: with
     * allowed "chunked", the value "chunk" passes that check, then is missing from the vector and
     * throws. With no header, an empty value or no content, the request is left unchanged.
     */
    private void processTransfareEncodingFor( final HttpRequest httpMessage, final String listOfAllowedTranfareEncodings ) throws IOException {
        // get the header
        HttpHeader transferEncodingHeader = httpMessage.getHeader( "Transfer-Encoding" );
        // if exist then go and process otherwise return

        if ( transferEncodingHeader != null ) {
            // All values of the header are combined, so "gzip" and "chunked" sent on separate
            // header lines are handled like "gzip, chunked".
            String value = transferEncodingHeader.getCombinedValues();

            if ( value != null ) {
                // extract the values from the header
                StringTokenizer tokenizedValue = new StringTokenizer( value, "," ); //$NON-NLS-1$
                // Keeps the trimmed tokens in header order, so the last applied encoding is at the
                // end.
                ArrayList listOfExtractedValues = new ArrayList();

                while ( tokenizedValue.hasMoreTokens() ) {
                    String temporaryString = tokenizedValue.nextToken().trim();
                    listOfExtractedValues.add( temporaryString );
                }

                // if there are extracted value(s) then go and check them
                int size = listOfExtractedValues.size();

                if ( size > 0 ) {
                    // Starting at size makes previous() walk backwards; for "gzip, chunked",
                    // "chunked" is decoded first, then "gzip" is not in "chunked" and the method
                    // returns.
                    ListIterator listIteration = listOfExtractedValues.listIterator( size );

                    // the encodings are processed from the last one applied
                    while ( listIteration.hasPrevious() ) {
                        String currentValue = (String)listIteration.previous();

                        // if not present in the allowed list then we canot go
                        // beyond and proess - so return
                        if ( listOfAllowedTranfareEncodings.indexOf( currentValue ) == -1 ) {
                            // Returning here leaves the remaining encodings undecoded and the
                            // header in place.
                            return;
                        }

                        // decide what to do
                        switch ( listOfTransfareEncodings.indexOf( currentValue ) ) {
                            // Index 0 is "chunked" in the shared vector.
                            case 0: // decode chunked
                                if ( httpMessage.hasContent() ) {
                                    ByteArrayInputStream internalByteArrayInputStream = new ByteArrayInputStream( httpMessage.getContent() );

                                    ChunkedInputStream internalChunkedInputStream = new ChunkedInputStream( internalByteArrayInputStream );

                                    DataInputStream dataStream = new DataInputStream( internalChunkedInputStream );

                                    // The buffer is sized from available() on the decoding stream;
                                    // readFully throws EOFException if fewer bytes than that can
                                    // be read.
                                    byte[] tempContentTransferChunked = new byte[dataStream.available()];
                                    dataStream.readFully( tempContentTransferChunked );
                                    // The body, its length and the header are replaced together,
                                    // so later steps see a plain body of matching length; the
                                    // header is removed only when there was content.
                                    httpMessage.setContent( tempContentTransferChunked );
                                    // set the content length also
                                    httpMessage.setContentLength( tempContentTransferChunked.length );
                                    // also remove the the header
                                    httpMessage.removeHeader( transferEncodingHeader );
                                }

                                break;
                            // Reached for an allowed encoding that has no entry in the vector,
                            // because indexOf then returns -1.
                            default: // should throw the exception that mds is not
                                // able to handle
                                throw new IOException( " " + IPLayerLogger.getResource( "MDS_DOES_NOT_SUPPORT" ) + " " + currentValue ); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }
                }
            }
        }
    }

    /**
     * Get the information from the 'protocolInputStream' and write the
     * information through 'deviceOutputStream'
     */
    public void start() throws IOException {
        // The longer timeout applies from connect onwards, replacing the value set in initialize.
        protocolConnection.setTimeOut( 2000 );
        protocolConnection.connect();
        DataInputStream protocolInputStream = protocolConnection.getDataInputStream();
        // Recorded under the same lock that stop uses, so stop sees either null or this thread.
        synchronized ( this ) {
            theThread = Thread.currentThread();
        }

        try {
            HttpRequest incomingHttpRequest;

            // An HTTPTCPConnection already holds a parsed request; other connections are parsed
            // from the stream into the object made by the createHttpRequest factory.
            if ( protocolConnection instanceof HTTPTCPConnection ) {
                incomingHttpRequest = ( (HTTPTCPConnection)protocolConnection ).getHttpRequest();
            } else {
                incomingHttpRequest = createHttpRequest();
                incomingHttpRequest.readFromStream( protocolInputStream );
            }

            // The device id header is added only when absent, so a value already supplied is kept.
            if ( incomingHttpRequest.getHeader( "x-rim-deviceid" ) == null ) //$NON-NLS-1$
            {
                incomingHttpRequest.setHeader( new HttpHeader( "x-rim-deviceid", deviceConnection.getDeviceIdentificationString() ) ); //$NON-NLS-1$
            }

            boolean sendToDevice = true;

            // Transcoder requested in request from device (if any)
            String requestedContentTranscoder = null;
            // Only "chunked" is allowed here. Decoding happens before logging and transcoding so
            // both see the decoded body, and an unsupported encoding becomes an IOException caught
            // below.
            processTransfareEncodingFor( incomingHttpRequest, "chunked" ); //$NON-NLS-1$
            HttpHandlerLogger.log( 4, HttpHandlerLogConstants.Value_ReceivedFromServer, incomingHttpRequest, deviceConnection
                    .getDeviceIdentificationString(), deviceConnection.getDeviceConnectionId() );

            // Iterate through transcoders
            if ( !tomcatTranscoding ) {
                // check if requested content transcoder package is specified
                HttpHeader contentTranscoderHeader = incomingHttpRequest.getHeader( "Content-Transcoder" ); //$NON-NLS-1$

                // An explicit Content-Transcoder header takes priority, and the Content-Type
                // lookup below is skipped.
                if ( contentTranscoderHeader != null ) {
                    requestedContentTranscoder = contentTranscoderHeader.getValue();
                }

                if ( requestedContentTranscoder == null ) {
                    HttpHeader contentTypeHeader = incomingHttpRequest.getHeader( "Content-Type" ); //$NON-NLS-1$

                    if ( contentTypeHeader != null ) {
                        // extract the content type
                        String contentTypeHeaderValue = contentTypeHeader.getValue();

                        if ( contentTypeHeaderValue != null ) {
                            // contentType should just contain the media type
                            // e.g.: application/xhtml+xml
                            int semicolonPos = contentTypeHeaderValue.indexOf( ';' );

                            // Parameters are stripped, so "text/html; charset=UTF-8" becomes
                            // "text/html".
                            if ( semicolonPos != -1 ) {
                                contentTypeHeaderValue = contentTypeHeaderValue.substring( 0, semicolonPos ).trim();
                            }

                            HttpHeader xRimTranscodeContent = incomingHttpRequest.getHeader( "x-rim-transcode-content" ); //$NON-NLS-1$

                            if ( xRimTranscodeContent != null ) {
                                // extract the value for the xRimTranscodeContent
                                String contentTypesStr = xRimTranscodeContent.getValue().trim();

                                // Obtain set of content types
                                HashSet contentTypes = parseXRimTranscodeContent( contentTypesStr );

                                if ( ( contentTypesStr.equals( "*/*" ) ) || contentTypes.contains( contentTypeHeaderValue ) ) { //$NON-NLS-1$
                                    // Find first transcoders correspongind to
                                    // request.
                                    requestedContentTranscoder = HttpContentTranscodersList.getContentTranscoder( deviceConnection.getDeviceIdentificationString(),
                                                                                                                  contentTypeHeaderValue );
                                }
                            }
                        }
                    }
                }

                // Called even when no transcoder was chosen; null is passed through to the loop.
                loopTranscoder( incomingHttpRequest, requestedContentTranscoder );
            }

            // The body is sent only if stop has not interrupted the thread, for example during
            // transcoding.
            if ( sendToDevice ) {
                if ( !theThread.isInterrupted() ) {
                    // Transmission of contents
                    int len = 0;

                    if ( incomingHttpRequest.getContent() != null ) {
                        len = incomingHttpRequest.getContent().length;
                    }

                    // Content length is set to the actual body length, or 0 with no body, because
                    // decoding or transcoding may have changed the body.
                    incomingHttpRequest.setContentLength( len );
                    incomingHttpRequest.sendTransmission( deviceOutputStream );
                    HttpHandlerLogger.log( 4, HttpHandlerLogConstants.Value_SentToDevice, incomingHttpRequest, deviceConnection
                            .getDeviceIdentificationString(), deviceConnection.getDeviceConnectionId() );
                }
            }
        } catch ( InterruptedIOException e ) {
        } catch ( Throwable t ) {
            // Any failure other than an interrupted read is logged here and then reported to the
            // device.
            IPLayerLogger.logStackTraceOfThrowable( 4, t );

            // notify device of IO errors to allow it to tell this to the user
            try {
                // The device receives the full stack trace text; if sending it fails, that failure
                // is only logged.
                DeviceIOException deviceIOException = new DeviceIOException( (byte)127, ThrowableStackTrace.toString( t ) );
                deviceConnection.sendIOException( deviceIOException );
            } catch ( IOException e ) {
                IPLayerLogger.logStackTraceOfThrowable( 4, e );
            }
        }

        // Runs after both success and caught failures. Exceptions from connect or
        // getDataInputStream above happen before the try, so they reach the caller without this
        // call.
        cleanUp();
    }

    /**
     * Applies the given transcoder, then follows the chain from getNextTranscoder. Each applied
     * name is recorded, so a chain such as A to B to A stops after B. The loop ends when the
     * request has no Content-Type, there is no next name, or the next name was already applied. If
     * the thread is interrupted or create returns null, nothing is applied, but the chain still
     * advances. An exception from transcode leaves the loop and reaches start's catch.
     */
    private void loopTranscoder( final HttpRequest httpRequest, final String transcoder ) throws HttpContentTranscoderException {
        String nextTranscoder = transcoder;
        List excludedTranscoders = new ArrayList();

        do {
            if ( nextTranscoder != null ) {
                if ( !theThread.isInterrupted() ) {
                    HttpContentTranscoder tempHttpContentTranscoder = HttpContentTranscodersList.create( nextTranscoder );

                    if ( tempHttpContentTranscoder != null ) {
                        // With logging on, transcoding is wrapped in Started and Stopped entries;
                        // the pin and user lookups run only for a non-empty device id.
                        if ( HttpHandlerLogger.isLogging() ) {
                            String pinNumber = null;
                            String userId = null;
                            String deviceId = deviceConnection.getDeviceIdentificationString();

                            if ( deviceId != null && deviceId.length() > 0 ) {
                                DeviceMappings deviceMappings = DeviceMappings.getInstance();
                                pinNumber = deviceMappings.getPin( deviceId, false );
                                userId = deviceMappings.getUserId( deviceId, false );
                            }

                            PaneLogAttribute logAttribute = new PaneLogAttribute();
                            logAttribute.append( HttpHandlerLogConstants.Attribute_TRANSCODER, nextTranscoder );
                            logAttribute.append( HttpHandlerLogConstants.Attribute_EVENT, HttpHandlerLogConstants.Value_Started );
                            if ( pinNumber != null ) {
                                logAttribute.append( HttpHandlerLogConstants.Attribute_DEVICEPIN, pinNumber );
                            }
                            if ( userId != null ) {
                                logAttribute.append( HttpHandlerLogConstants.Attribute_USERID, userId );
                            }
                            // Only the Started entry falls back to the raw device id under the
                            // DEVICEPIN label when neither mapping is found; the Stopped entry has
                            // no fallback.
                            if ( pinNumber == null && userId == null && deviceId != null ) {
                                logAttribute.append( HttpHandlerLogConstants.Attribute_DEVICEPIN, deviceId );
                            }
                            logAttribute.append( HttpHandlerLogConstants.Attribute_CONNECTIONID, deviceConnection.getDeviceConnectionId() );
                            HttpHandlerLogger.log( 4, logAttribute );

                            transcode( httpRequest, tempHttpContentTranscoder );

                            // The same attribute object is reset and refilled for the Stopped
                            // entry.
                            logAttribute.reset();
                            logAttribute.append( HttpHandlerLogConstants.Attribute_TRANSCODER, nextTranscoder );
                            logAttribute.append( HttpHandlerLogConstants.Attribute_EVENT, HttpHandlerLogConstants.Value_Stopped );
                            if ( pinNumber != null ) {
                                logAttribute.append( HttpHandlerLogConstants.Attribute_DEVICEPIN, pinNumber );
                            }
                            if ( userId != null ) {
                                logAttribute.append( HttpHandlerLogConstants.Attribute_USERID, userId );
                            }
                            logAttribute.append( HttpHandlerLogConstants.Attribute_CONNECTIONID, deviceConnection.getDeviceConnectionId() );
                            HttpHandlerLogger.log( 4, logAttribute );
                        } else {
                            transcode( httpRequest, tempHttpContentTranscoder );
                        }

                        // Names are recorded only after transcode returns, since an exception
                        // skips this line.
                        excludedTranscoders.add( nextTranscoder );
                    }
                }
            }

            nextTranscoder = HttpContentTranscodersList.getNextTranscoder( nextTranscoder );

            // The header is read again after transcoding, which may have removed or changed it.
            HttpHeader contentTypeHdr = httpRequest.getHeader( "Content-Type" );

            // Loop back if there is a next transcoder that has not been
            // applied yet
            if ( contentTypeHdr != null && nextTranscoder != null && !excludedTranscoders.contains( nextTranscoder ) ) {
                continue;
            }

            break;
        } while ( true );
    }

    private void transcode( final HttpRequest httpRequest, final HttpContentTranscoder httpContentTranscoder ) throws HttpContentTranscoderException {
        // The request's monitor is held across removing Accept, transcoding and setting the flag.
        synchronized ( httpRequest ) {
            // Remove the accept from the request.
            httpRequest.removeHeader( "Accept" ); //$NON-NLS-1$
            httpContentTranscoder.transcodeServer( httpRequest, null );
            // Set only when transcodeServer returns without throwing.
            httpRequest.setTranscoded( true );
        }
    }

    /**
     * This is protocol specific implementation provided and used by caller. The
     * implementation used to create protocol specific HttpRequest while keeping
     * the base implementation of ConnectionHandler
     */
    public HttpRequest createHttpRequest() {
        // start uses this factory when the connection does not supply a parsed request.
        return new HttpRequest();
    }

    /**
     * This is protocol specific implementation provided and used by caller. The
     * implementation used to create protocol specific HttpResponse while
     * keeping the base implementation of ConnectionHandler
     */
    public HttpResponse createHttpResponse() {
        return new HttpResponse();
    }

    /**
     * clean Up
     */
    private void cleanUp() {
        // clean up
        synchronized ( this ) {
            // The lock is held while theThread is cleared, so a concurrent stop either interrupts
            // this thread first or sees null.
            Thread ref = theThread;
            // This clears the current thread's interrupt status; cleanUp runs on the start thread,
            // so an interrupt from stop does not stay set after start returns.
            Thread.interrupted(); // we don't need to do anything with the
            // return result of this
            theThread = null;
        }

        // The output stream is closed before the protocol connection is disconnected; if close
        // throws, disconnect is skipped and the error is only logged.
        try {
            if ( deviceOutputStream != null ) {
                deviceOutputStream.close();
                deviceOutputStream = null;
            }

            if ( protocolConnection != null ) {
                protocolConnection.disconnect();
                protocolConnection = null;
            }
        } catch ( Throwable t ) {
            IPLayerLogger.logStackTraceOfThrowable( 4, t );
        }
    }

    /**
     * stop
     */
    public synchronized void stop() throws IOException {
        // Does nothing before start or after cleanUp, when theThread is null; otherwise it sets
        // the flag that start and loopTranscoder check, and an InterruptedIOException in start is
        // caught silently.
        if ( theThread != null ) {
            theThread.interrupt();
        }
    }
}
