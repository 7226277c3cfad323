/*
 * Serves one file or directory request from a device connection. run reads tagged fields from the
 * attached transport's input: credentials, a path prefix and suffix, and headers. It then
 * impersonates the given account through WindowsLogon and writes back an OK tag, the length of a
 * WBXML-encoded XML description of the path, that description, and, for anything that is not a
 * directory, the raw content. attach must come before run, because run takes its streams and
 * device name from the transport. The per-request header table drives both the accept check and
 * the transcoder lookup, and a few headers are also copied into the device's storage. Every run
 * ends in close, which reverts the impersonation and closes both streams.
 */
package net.rim.ippp.a.b.g.m.r.s.t.bI.filehandler;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import net.rim.ippp.attachment.FileTransferHandler;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.push.protocol.ProtocolHandler;
import net.rim.ippp.connection.Connection2;
import net.rim.protocol.file.RemoteFile;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.iplayer.connection.handler.common.http.utility.HttpContentTranscodersList;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.secutil.WindowsLogon;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FileRequestHandler implements ProtocolHandler
{
    /**
     * Shared by all instances and handed to every transport passed to attach.
     */
    private static long timeout = 50L;

    /**
     * Set only by attach; run dereferences it immediately, so calling run first fails.
     */
    private Connection2 transport;

    // external variables
    public DataInputStream input;
    public DataOutputStream output;

    // private variables
    private boolean   running = false;
    /**
     * Once set, later passes skip the credential check and the logon; close reverts the
     * impersonation and clears it.
     */
    private WindowsLogon logon;   //Login Impersonate
    // TAGS
    private static final byte TAG_USER = (byte) 0x01;
    private static final byte TAG_DOMAIN = (byte) 0x02;
    private static final byte TAG_PASSWORD = (byte) 0x03;
    private static final byte TAG_PREFIX = (byte) 0x04;
    private static final byte TAG_SUFFIX = (byte) 0x05;
    private static final byte TAG_HEADER = (byte) 0x06;
    /**
     * First byte of a successful reply, followed by a four-byte length and then the encoded
     * description.
     */
    private static final byte TAG_RESPONSE_OK = (byte) 0x60;

    // transaction variables ( set by handler )
    private String user = null;
    private String domain = null;
    private String password = null;

    private String suffix = null;
    private String prefix = null;
    private String filePath = null;
    /**
     * Keys are header names exactly as sent, so case-sensitive lookups such as "Accept" match only
     * that spelling.
     */
    private Hashtable headers = null;

    public FileRequestHandler()
    {
    };

    /**
     * The resource argument is not used; only the transport and its timeout are kept.
     */
    public void attach(Connection2 transport, ProtocolElement resource)
    {
        this.transport = transport;
        this.transport.setTimeOut2(timeout);
    }

    /**
     * Reads the request tags from the device, logs on with the given account
     * and sends back the description of the requested file or directory.
     */
    public void run() throws IOException
    {
        input = transport.getInputStream();
        output = transport.getOutputStream();

        running = true;

        headers = new Hashtable();

        // Seeding the device id here means it travels with the other headers when a transcoder's
        // sendFile is given this table.
        headers.put("x-rim-deviceid", transport.getName());

        // May be null; every storage update below checks for that first.
        DeviceStorage deviceStorage = DeviceStorage.getDeviceStorageFor(transport.getName());

        if ( running )
        {
            try
            {
                // Reading TAGS
                while ( (input.available() > 0) && running )
                {
                    // Each field is a one-byte tag followed by a UTF string; the loop ends as soon
                    // as available() reports no buffered bytes, so fields still in transit at that
                    // moment are not read.
                    switch ( input.readByte() )
                    {
                        case TAG_USER:
                            user = input.readUTF();
                            break;
                        case TAG_DOMAIN:
                            domain = input.readUTF();
                            break;
                        case TAG_PASSWORD:
                            password = input.readUTF();
                            break;
                        case TAG_PREFIX:
                            prefix = input.readUTF();
                            break;
                        case TAG_SUFFIX:
                            suffix = input.readUTF();
                            break;
                        case TAG_HEADER:
                            try
                            {
                                // An IOException while reading a header is swallowed and the loop
                                // carries on with the next tag.
                                String header = input.readUTF();

                                if ( headers == null )
                                    headers = new Hashtable();

                                // The split is at the first '=': "Accept=text/html" gives name
                                // "Accept" and value "text/html", and "a=b=c" gives "a" and "b=c";
                                // a header with no '=' is stored with an empty value.
                                int delimIndex  = header.indexOf('=');
                                if (delimIndex != -1) {
                                    String headerName = header.substring ( 0, delimIndex );
                                    String headerValue = header.substring (delimIndex+1);
                                    // Names are matched without regard to case; the storage record
                                    // is rewritten only when it is missing or holds a different
                                    // value.
                                    if ("x-rim-gw-properties".equalsIgnoreCase(headerName))
                                    {
                                        if (deviceStorage != null)
                                        {
                                            DeviceStorageRecord record = deviceStorage.get("GWProperties");
                                            if (record == null || !((String)record.getData()).equals(headerValue))
                                            {
                                                deviceStorage.add(new DeviceStorageRecord("GWProperties", headerValue));
                                            }
                                        }
                                    } else if (deviceStorage != null && "profile".equalsIgnoreCase(headerName))
                                    {
                                        DeviceStorageRecord record = deviceStorage.get("DeviceProfile");
                                        if (record == null || !((String)record.getData()).equals(headerValue))
                                        {
                                            deviceStorage.add(new DeviceStorageRecord("DeviceProfile", headerValue));
                                        }
                                    } else if (deviceStorage != null && "User-Agent".equalsIgnoreCase(headerName))
                                    {
                                        DeviceStorageRecord record = deviceStorage.get("UserAgent");
                                        if (record == null || !((String)record.getData()).equals(headerValue))
                                        {
                                            deviceStorage.add(new DeviceStorageRecord("UserAgent", headerValue));
                                        }
                                    }
                                    // Every split header lands in the table, including the three
                                    // that were also copied to storage.
                                    headers.put(header.substring ( 0, delimIndex ),header.substring (delimIndex+1));
                                }
                                else
                                    headers.put(header,"");

                            }
                            catch ( IOException e )
                            {
                            }
                            break;
                        default:
                            // Unknown tag: skip its length-prefixed value
                            int length = input.readUnsignedShort();
                            input.skip(length);
                            break;
                    } // Switch
                } // While
                // The two parts are joined with nothing between them, so any separator must come
                // with one of them: "C:\docs\" and "a.txt" give "C:\docs\a.txt".
                filePath= prefix + suffix;

                if(logon == null)
                {
                    // Credentials are checked only when no logon is held; if any of the three is
                    // missing, the request fails before any file is touched.
                    if(user == null || domain == null || password == null)
                    {
                        throw new IOException("Invalid LOGON information");
                    }

                    logon = new WindowsLogon(user,domain,password);

                    // Any non-zero status is treated as failure and reported with its code.
                    int status = logon.impersonateLoggedOnUser();
                    if ( status != 0 )
                    {
                        throw new IOException("Error impersonateLoggedOnUser: " + status);
                    }

                }
                if (  filePath!= null )
                {
                    // File queries from here on run under the impersonated identity.
                    RemoteFile file= new RemoteFile( filePath );

                    boolean isDirectory = false, isFile = false;

                    Object wb=null, doc=null;

                    //Getting file information
                    String absPath  = file.getAbsolutePath();
                    isDirectory     = file.isDirectory();
                    isFile          = file.isFile();

                    // Checking that the device accepts the content type of the file, directly or transcoded
                    if ( isFile && file.exists() )
                    {
                        // The accept check applies only to an existing plain file; directories and
                        // missing paths skip it.
                        String contentType = file.getMimeType();
                        String contentAccept= (String)headers.get("Accept");
                        boolean transcoded= false;

                        if(contentAccept==null)
                            throw new IOException( LogHelper.getResource("HTTP_STATUS_406") );
                        if(contentType==null)
                            throw new IOException( LogHelper.getResource("HTTP_STATUS_406") );

                        // The match is on substrings: Accept "text/html, text/plain" passes a file
                        // of type "text/plain".
                        if( contentAccept.equals("*/*") || contentAccept.indexOf( contentType )!=-1)
                            transcoded= true;

                        FileTransferHandler transcoder = findTranscoder(contentType);
                        if (transcoder != null)
                        {
                            // The transcoder's output type is checked against Accept in the same
                            // way; on a match, sendFile runs before the reply below is written.
                            String accept = transcoder.getHeader(contentType);
                            if(accept != null && (contentAccept.equals("*/*") || contentAccept.indexOf( accept ) != -1) )
                            {
                                transcoded = true;
                                transcoder.sendFile(headers, file);
                            }
                        }

                        // If the content type is not accepted the server must return an status Code 406.
                        if ( !transcoded )
                        {
                            // This carries the 406 resource text; the Throwable handler below
                            // wraps it again with the same message.
                            throw new IOException( LogHelper.getResource("HTTP_STATUS_406") );
                        }
                    }// End isFile


                    // Building the XML description of the file
                    Document document;
                    Element fileObjectTag;
                    try
                    {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        document = builder.newDocument();

                        // The root element always has absolutePath and exists; the remaining
                        // attributes are added only when the path exists.
                        fileObjectTag= document.createElement("fileObject");
                        fileObjectTag.setAttribute( "absolutePath", absPath );
                        //Set other attributes
                        boolean exists= file.exists();
                        fileObjectTag.setAttribute( "exists", Boolean.toString(exists) );
                        if( exists)
                        {
                            fileObjectTag.setAttribute( "isHidden", Boolean.toString(file.isHidden()) );
                            fileObjectTag.setAttribute( "canRead", Boolean.toString(file.canRead()) );
                            fileObjectTag.setAttribute( "canWrite", Boolean.toString(file.canWrite()) );
                            fileObjectTag.setAttribute( "isFile", Boolean.toString(file.isFile()) );
                            fileObjectTag.setAttribute( "isDirectory", Boolean.toString(file.isDirectory()) );
                            // Numeric attributes are written as decimal strings.
                            fileObjectTag.setAttribute( "length", Long.toString(file.length()) );
                            fileObjectTag.setAttribute( "lastModified", Long.toString(file.lastModified()) );
                            if( isFile )
                            {
                                String typeFile = file.getMimeType();
                                if(typeFile != null)
                                    fileObjectTag.setAttribute( "contentType",typeFile );
                            }
                        }
                        // End set other attributes

                        document.appendChild(fileObjectTag);
                    }
                    catch (FactoryConfigurationError e )
                    {
                        throw new IOException( e.getMessage () );
                    }
                    catch (ParserConfigurationException e )
                    {
                        throw new IOException( e.getMessage () );
                    }

                    // Encoding the document through the WBXML builder, which is loaded by name
                    ByteArrayOutputStream dataOutputStream= new ByteArrayOutputStream();
                    byte[] buffersResult= null;
                    Class klass= null;

                    // The builder is loaded by name, so a missing class or method surfaces through
                    // the Throwable handler as an IOException carrying its message.
                    klass= Class.forName( "net.rim.protocol.http.content.transcoder.vnd.rim.xml.WBXMLBuilder" );
                    wb= klass.newInstance();

                    Method method = klass.getMethod("documentParse", new Class[] {Class.forName("org.w3c.dom.Document"), Class.forName("java.io.OutputStream")} );

                    if( isDirectory )
                    {
                        // For a directory, the entries are added under the same root before
                        // encoding, and no file content follows the description.
                        file.directoryToXML(document, fileObjectTag, 1);
                        method.invoke( wb, new Object[] {document, dataOutputStream} );
                        output.write(FileRequestHandler.TAG_RESPONSE_OK);
                        // DataOutputStream writes the int as four big-endian bytes, giving the
                        // device the exact length of the description that follows.
                        output.writeInt(dataOutputStream.size());
                        dataOutputStream.writeTo(output);
                    }
                    else
                    {
                        method.invoke( wb, new Object[] {document, dataOutputStream} );
                        output.write(FileRequestHandler.TAG_RESPONSE_OK);
                        output.writeInt(dataOutputStream.size());
                        dataOutputStream.writeTo(output);
                        // The content follows the description with no length of its own.
                        byte[] content= file.getContent();
                        output.write(content);
                    }
                    output.flush();
                    // Cleared after the reply so the path is not carried into another pass.
                    filePath = null;
                }

            }
            catch ( InterruptedIOException e ) {
            }
            catch ( SecurityException securityException )
            {
                // Denied access becomes a plain "ACCESS DENIED" IOException; an interrupted read
                // above is swallowed, and run then returns normally after close.
                running = false;
                throw new IOException("ACCESS DENIED");
            }
            catch ( EOFException e )
            {
                // End of stream while reading a tag or string ends the request here.
                running = false;
                throw new IOException( e.getMessage());
            }
            catch ( Throwable e )
            {
                // Covers every other failure, including the IOExceptions thrown above, and
                // rethrows each as an IOException with the same message.
                running = false;
                throw new IOException( e.getMessage());
            }
            finally
            {
                // Runs on every exit path, so the impersonation is reverted and the streams are
                // closed even after success.
                close ();
            }
        }// Terminate handler
    }


    /**
     * Ends the impersonation and closes the streams.
     */
    private void close() throws IOException
    {
        // Closing process...
        running = false;

        try
        {
            if(logon != null)
            {
                // The impersonation is reverted before logging off.
                logon.revertToSelf();
                logon.logoff();
                logon = null;
            }
            if( output != null )
            {
                // Each stream is closed in its own try, so a failure closing the output still lets
                // the input close.
                try
                {
                    output.close();
                }
                catch ( Throwable t )
                {
                    LogHelper.logStackTraceOfThrowable(4,t);
                }
                output = null;
            }
            if( input != null)
            {
                try
                {
                    input.close();
                }
                catch ( Throwable t )
                {
                    LogHelper.logStackTraceOfThrowable(4,t);
                }
                input = null;
            }
        }
        catch(Throwable t)
        {
            LogHelper.logStackTraceOfThrowable(4,t);
        }
    }


    /**
     * Stops this handler.
     *
     * @exception IOException
     */
    public synchronized void stop() throws IOException
    {
        // Uses the same cleanup as the end of run; close nulls each field it releases, so a second
        // call only clears the running flag.
        close();
    }


    // Returns a transcoder for the content type when the request asks for it to be transcoded.
    private FileTransferHandler findTranscoder(String contentType)
    {
        FileTransferHandler transcoder = null;
        // Local to this lookup and unrelated to the flag of the same name in run.
        boolean transcoded = false;

        if(headers == null)
        {
            return null;
        }

        if(contentType == null)
        {
            return null;
        }

        if(headers.containsKey("x-rim-transcode-content"))
        {
            String contentTypesHeader = (String)headers.get("x-rim-transcode-content");
            if(contentTypesHeader.indexOf("*/*") != -1)
            {
                transcoded = true;
            }
            else if(contentTypesHeader.indexOf(contentType) != -1)
            {
                transcoded = true;
            }
        }

        if(transcoded)
        {
            // Get the transcoder canonical name from the CT -> CanonicalName mapping
        	String canonicalName = HttpContentTranscodersList.getContentTranscoder(transport.getName(), contentType);
            if(canonicalName != null )
            {
                HttpContentTranscoder object = HttpContentTranscodersList.create(canonicalName);
                // A created transcoder is returned only if it also implements FileTransferHandler;
                // otherwise the result is null.
                if (object != null && object instanceof FileTransferHandler)
                	transcoder = (FileTransferHandler) object;
            }
        }
        return transcoder;
    }
}
