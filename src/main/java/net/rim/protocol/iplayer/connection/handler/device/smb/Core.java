/*
 * Serves one device request for a remote file. It reads tagged parameters from the device stream,
 * logs on as the supplied Windows user, checks the file against the request's Accept value, and
 * answers with a WBXML description of the file, followed by the file bytes when the path is not a
 * directory. initialize() must run first to store the connection, and start() then does the whole
 * exchange and ends with cleanup(), which stop() also calls. Request values are kept in instance
 * fields between parsing and the reply. getFileTranscoder() picks an optional transcoder from the
 * parsed parameters.
 */
package net.rim.protocol.iplayer.connection.handler.device.smb;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import net.rim.protocol.file.RemoteFile;
import net.rim.protocol.file.content.transcoder.FileContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.secutil.WindowsLogon;

public class Core implements ConnectionHandler
{
    /**
     * Shared by all instances and handed to the connection's setTimeOut in initialize(); the unit
     * is whatever that method expects.
     */
    private static long STREAM_TIMEOUT    = 50;

    private DeviceConnectionInterface deviceConnection;
    protected DataInputStream deviceInputStream;
    protected DataOutputStream deviceOutputStream;
    /**
     * Created on the first request that reaches the logon step; cleanup() reverts the
     * impersonation and logs out before clearing it.
     */
    private WindowsLogon logonSession;
    /**
     * Gates the parameter loop: start() sets it true, and every error path and cleanup() set it
     * false, so a stop() during parsing ends the loop at its next check.
     */
    private boolean shouldContinue = false;

    /**
     * Tag byte at the head of each request field. Tags 1 to 6 are each followed by a readUTF
     * string (two-byte length, then modified UTF-8). Any other tag is followed by an unsigned
     * short length and that many bytes, which are skipped. PARAM_WBXML tags the reply instead.
     */
    private static final byte PARAM_DOMAIN = 0x01;
    private static final byte PARAM_USERNAME = 0x02;
    private static final byte PARAM_PASSWORD = 0x03;
    private static final byte PARAM_SERVER = 0x04;
    private static final byte PARAM_FILE_PATH = 0x05;
    private static final byte PARAM_PARAM = 0x06;
    private static final byte PARAM_WBXML = 0x60;

    /**
     * Filled by start(). Domain, username and password must all be present before a new logon, and
     * server and filepath are joined without a separator into path.
     */
    private String domain = null;
    private String username = null;
    private String password = null;
    private String filepath = null;
    private String server = null;
    private String path = null;
    /**
     * Maps names to values from the PARAM_PARAM fields, plus x-rim-deviceid; read for Accept and
     * by getFileTranscoder().
     */
    private Hashtable parameters = null;

    /**
     * Only stores the connection and sets its timeout; the protocol connection argument is not
     * kept, and the streams are fetched later in start().
     */
    public void initialize(
        DeviceConnectionInterface deviceConnection, ProtocolConnection protocolConnection)
    {
        this.deviceConnection = deviceConnection;
        this.deviceConnection.setTimeOut(STREAM_TIMEOUT);
    }

    /**
     * Every catch below except InterruptedIOException rethrows an IOException, so the cleanup()
     * call at the end runs only after a reply is sent or after an InterruptedIOException.
     */
    public void start() throws IOException
    {
        deviceInputStream = deviceConnection.getDataInputStream();
        deviceOutputStream = deviceConnection.getDataOutputStream();

        shouldContinue = true;

        //
        // Parse the request and get all of the parameters so we can handle the request
        //
        parameters = new Hashtable();
        // The device id goes in first, so a PARAM_PARAM field named x-rim-deviceid replaces it,
        // because Hashtable.put keeps the last value.
        parameters.put( "x-rim-deviceid", deviceConnection.getDeviceIdentificationString() );

        /*
         * Get the shared device storage
         */
        DeviceStorage storage = DeviceStorage.getDeviceStorageFor(deviceConnection.getDeviceIdentificationString());

        if( shouldContinue )
        {
            try
            {
                // Reads only while bytes are already buffered: the loop stops the first time
                // available() is zero, without waiting for fields still in transit.
                while( deviceInputStream.available() > 0 && shouldContinue )
                {
                    byte param = deviceInputStream.readByte();
                    switch( param )
                    {
                    case PARAM_DOMAIN:
                        domain = deviceInputStream.readUTF();
                        break;

                    case PARAM_USERNAME:
                        username = deviceInputStream.readUTF();
                        break;

                    case PARAM_PASSWORD:
                        password = deviceInputStream.readUTF();
                        break;

                    case PARAM_SERVER:
                        server = deviceInputStream.readUTF();
                        break;

                    case PARAM_FILE_PATH:
                        filepath = deviceInputStream.readUTF();
                        break;

                    case PARAM_PARAM:
                        try
                        {
                            // A failing readUTF here is swallowed and the loop goes on to the next
                            // tag, so a bad parameter is dropped rather than ending the request.
                            String header = deviceInputStream.readUTF();

                            //
                            // Check for null parameter array
                            //
                            if( parameters == null )
                            {
                                parameters = new Hashtable();
                            }

                            //
                            // Add parameters to iPlayer file manager
                            //
                            int index = header.indexOf('=');
                            if( index != -1 )
                            {
                                String name = header.substring(0, index);
                                String value = header.substring(index + 1);

                                /*
                                 * If device properties were sent through, add them to shared
                                 * device storage
                                 */
                                if ("x-rim-gw-properties".equalsIgnoreCase(name))
                                {
                                    if (storage != null)
                                    {
                                        DeviceStorageRecord gwProperties = storage.get ("GWProperties");

                                        if (gwProperties == null || !((String)gwProperties.getData()).equals (value))
                                        {
                                            storage.add(new DeviceStorageRecord("GWProperties", value));
                                        }
                                    }
                                }
                                else if ("profile".equalsIgnoreCase(name))
                                {
                                    if (storage != null)
                                    {
                                        DeviceStorageRecord deviceProfile = storage.get("DeviceProfile");

                                        if (deviceProfile == null || !((String)deviceProfile.getData()).equals(value))
                                        {
                                            storage.add(new DeviceStorageRecord("DeviceProfile", value));
                                        }
                                    }
                                }
                                else if ("User-Agent".equalsIgnoreCase(name))
                                {
                                    if (storage != null)
                                    {
                                        DeviceStorageRecord userAgent = storage.get("UserAgent");

                                        if (userAgent == null || !((String)userAgent.getData()).equals(value))
                                        {
                                            storage.add(new DeviceStorageRecord("UserAgent", value));
                                        }
                                    }
                                }

                                // Stored under the name exactly as sent, so later lookups such as
                                // "Accept" are case-sensitive, even though the storage checks
                                // above ignore case.
                                parameters.put( header.substring(0, index), header.substring(index + 1));
                            }
                            else
                            {
                                parameters.put( header, "");
                            }
                        }
                        catch( IOException e )
                        {
                            //Do nothing, this is acceptable
                        }

                        break;

                    default:
                        // Unknown tags carry a two-byte length, so a device can send fields this
                        // code does not handle and they are stepped over.
                        int size = deviceInputStream.readUnsignedShort();
                        deviceInputStream.skip(size);
                    }

                }

                // Plain concatenation: server "//host/share" and filepath "/docs/a.txt" give
                // "//host/share/docs/a.txt". No separator is inserted, and a piece that was never
                // sent becomes the text "null".
                path = (server + filepath);

                // Logs on only when no session exists yet. impersonateLoggedOnUser must return 0;
                // any other code becomes the IOException message.
                if (logonSession == null)
                {
                    if (domain == null || username == null || password == null)
                    {
                        throw new IOException ("Invalid LOGON information");
                    }

                    logonSession = new WindowsLogon (domain, username, password);
                    int impResult = logonSession.impersonateLoggedOnUser();

                    if (impResult != 0)
                    {
                        throw new IOException ("Error impersonateLoggedOnUser: " + impResult);
                    }
                }

                if (path != null)
                {
                    RemoteFile f = new RemoteFile(path);

                    // Path and type flags are read once here and reused below, while the XML
                    // attributes query the file again.
                    String absolutePathString = f.getAbsolutePath();
                    boolean isDirectory = f.isDirectory();
                    boolean isFile = f.isFile();

                    // The content check applies only to existing files; directories and missing
                    // paths go straight to the XML reply.
                    if( isFile && f.exists() )
                    {
                        String contentType = f.getMimeType();
                        // Both the Accept value and the file's MIME type must exist, otherwise the
                        // request fails with the HTTP_STATUS_406 resource text.
                        String acceptType = ( String )parameters.get( "Accept" );

                        if (acceptType == null)
                        	throw new IOException( IPLayerLogger.getResource( "HTTP_STATUS_406" ) );
                        if (contentType == null)
                        	throw new IOException( IPLayerLogger.getResource( "HTTP_STATUS_406" ) );

                        boolean validContentType = ( acceptType.equals( "*/*" ) || acceptType.indexOf( contentType ) != -1 );
                        FileContentTranscoder contentTranscoder = getFileTranscoder (contentType);

                        // A transcoder can rescue a mismatch. With Accept "text/html", a file of
                        // type "application/msword" and a transcoder whose output type is
                        // "text/html", transcodeContent runs on the parameters and file, and
                        // validContentType becomes true.
                        if (contentTranscoder != null)
                        {
                            String transcodeContentType = contentTranscoder.getOutputMimeType(contentType);
                            if (transcodeContentType != null && (acceptType.equals("*/*") || acceptType.indexOf(transcodeContentType) != -1))
                            {
                                // Transcode the file content
                                contentTranscoder.transcodeContent(parameters, f);
                                validContentType = true;
                            }
                        }

                        if (validContentType != true)
                        {
                            throw new IOException( IPLayerLogger.getResource( "HTTP_STATUS_406" ) );
                        }
                    }

                    // Create an XML document from this file object
                    javax.xml.parsers.DocumentBuilder documentBuilder = null;
                    org.w3c.dom.Document document = null;
                    org.w3c.dom.Element rootElement = null;

                    try
                    {
                        javax.xml.parsers.DocumentBuilderFactory documentBuilderFactory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
                        documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        document = documentBuilder.newDocument();
                        rootElement = document.createElement( "fileObject" );

                        // Set the absolute path attribute
                        rootElement.setAttribute( "absolutePath", absolutePathString );

                        // Set the exists attribute
                        boolean exists = f.exists();
                        rootElement.setAttribute( "exists", Boolean.toString( exists ) );

                        // Set the isHidden, canRead, canWrite, isFile, isDirectory, length and lastModified attributes
                        if( exists )
                        {
                            rootElement.setAttribute( "isHidden", Boolean.toString( f.isHidden() ) );
                            rootElement.setAttribute( "canRead", Boolean.toString( f.canRead() ) );
                            rootElement.setAttribute( "canWrite", Boolean.toString( f.canWrite() ) );
                            rootElement.setAttribute( "isFile", Boolean.toString( f.isFile() ) );
                            rootElement.setAttribute( "isDirectory", Boolean.toString( f.isDirectory() ) );
                            rootElement.setAttribute( "length", Long.toString( f.length() ) );
                            rootElement.setAttribute( "lastModified", Long.toString( f.lastModified() ) );

                            if ( isFile )
                            {
                                String fileMimeType = f.getMimeType();

                                if ( fileMimeType != null )
                                {
                                    rootElement.setAttribute( "contentType", fileMimeType );
                                }
                            }
                        }

                        document.appendChild( rootElement );
                    }
                    catch ( javax.xml.parsers.FactoryConfigurationError fce )
                    {
                        // XML setup failures become IOException here and are then rewrapped by the
                        // Throwable catch below with the same message.
                        throw new IOException( fce.getMessage() );
                    }
                    catch ( javax.xml.parsers.ParserConfigurationException pce )
                    {
                        throw new IOException( pce.getMessage() );
                    }

                    ByteArrayOutputStream documentOutputStream = new ByteArrayOutputStream();
                    Method m = null;
                    Class clazz = null;
                    // The WBXML builder is loaded by reflection
                    clazz = Class.forName("net.rim.protocol.http.content.transcoder.vnd.rim.xml.WBXMLBuilder");
                    Object o = clazz.newInstance();
                    Class params[] = new Class[2];
                    params[0] = Class.forName("org.w3c.dom.Document");
                    params[1] = Class.forName("java.io.OutputStream");
                    m = clazz.getMethod("documentParse", params);


                    // Reply frame: the PARAM_WBXML byte, a four-byte big-endian length from
                    // writeInt, then the WBXML bytes. A 300-byte document gives 0x60, then 00 00
                    // 01 2C, then 300 bytes. For a directory, directoryToXML is first called with
                    // 1 as its last argument to add the listing to the document.
                    if( isDirectory )
                    {
                        f.directoryToXML( document, rootElement, 1 );
                        m.invoke(o, new Object[]{document, documentOutputStream});
                        deviceOutputStream.write( PARAM_WBXML );
                        deviceOutputStream.writeInt( documentOutputStream.size() );
                        documentOutputStream.writeTo( deviceOutputStream );
                    } // if( isDirectory )
                    else
                    {
                        // For a file, the raw content follows the WBXML block with no length
                        // prefix of its own; on this path cleanup() then closes the output stream
                        // after it.
                        m.invoke(o, new Object[]{document, documentOutputStream});
                        deviceOutputStream.write( PARAM_WBXML );
                        deviceOutputStream.writeInt( documentOutputStream.size() );
                        documentOutputStream.writeTo( deviceOutputStream );
                        deviceOutputStream.write( f.getContent() );
                    }

                    deviceOutputStream.flush();
                    path = null;
                }
            }
            catch( InterruptedIOException e )
            {
                //Do nothing
            }
            catch( SecurityException e )
            {
                // A SecurityException from file access or logon reaches the device only as the
                // fixed message "ACCESS DENIED".
                shouldContinue = false;
                throw new IOException("ACCESS DENIED");
            }
            catch( EOFException e )
            {
                shouldContinue = false;
                throw new IOException(e.getMessage());
            }
            catch( Throwable e )
            {
                // Also catches the 406 IOExceptions and reflection errors from above, rewrapping
                // each with its message only, so the original type and stack trace are not passed
                // on.
                shouldContinue = false;
                throw new IOException(e.getMessage());
            }
        }

        // Reached only when no exception left the try block.
        cleanup();
    }

    /**
     * Releases resources in a fixed order: the impersonation is reverted before logout, then both
     * streams are closed. Each resource is nulled after release, so a second call, as from stop()
     * after start(), finds nothing left to do.
     */
    private void cleanup()throws IOException
    {
        shouldContinue = false;

        try
        {
            if( logonSession != null )
            {
                logonSession.revertToSelf();

                logonSession.logout();

                logonSession = null;
            }

            if( deviceOutputStream != null )
            {
                try
                {
                    deviceOutputStream.close();
                }
                catch( Throwable t )
                {
                    // A close failure is only logged, so the input stream below still gets closed.
                    IPLayerLogger.logStackTraceOfThrowable(4, t);
                }

                deviceOutputStream = null;
            }

            if( deviceInputStream != null )
            {
                try
                {
                    deviceInputStream.close();
                }
                catch( Throwable t )
                {
                    IPLayerLogger.logStackTraceOfThrowable(4, t);
                }

                deviceInputStream = null;
            }
        }
        catch( Throwable t )
        {
            // The outer catch logs any failure from the logon calls, so cleanup() itself returns
            // normally.
            IPLayerLogger.logStackTraceOfThrowable(4, t);
        }
    }

    /**
     * Stops the handler and releases its resources.
     */
    public synchronized void stop() throws IOException
    {
        cleanup();
    }

    private FileContentTranscoder getFileTranscoder(String mimeTypeToTranscodeFrom)
    {
        if( ( parameters == null ) || ( mimeTypeToTranscodeFrom == null ) )
        {
            return( null );
        }

        FileContentTranscoder transcoder = null;
        boolean needToTranscode = false;

        if( parameters.containsKey( "x-rim-transcode-content" ) )
        {
            String mimeTypes = (String)parameters.get( "x-rim-transcode-content" );

            if( mimeTypes.indexOf( "*/*" ) != -1 )
            {
                needToTranscode = true;
            }
            else if( mimeTypes.indexOf( mimeTypeToTranscodeFrom ) != -1 )
            {
                needToTranscode = true;
            }
        }

        if( needToTranscode )
        {
            // The lookup is keyed by device id and source type, so different devices can get
            // different transcoders for the same type.
            String transcoderName = HttpContentTranscodersList.getContentTranscoder(deviceConnection.getDeviceIdentificationString(), mimeTypeToTranscodeFrom );

            if( transcoderName != null )
            {
                HttpContentTranscoder tp = HttpContentTranscodersList.create( transcoderName );

                if( tp != null && tp instanceof FileContentTranscoder )
                {
                    transcoder = (FileContentTranscoder)tp;
                }
            }
        }

        return( transcoder );
    }
}
