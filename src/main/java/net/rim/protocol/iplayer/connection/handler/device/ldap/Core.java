package net.rim.protocol.iplayer.connection.handler.device.ldap;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;

/**
 * Class is a networking connection handler for LDAP requests from the device. Device requests
 * are packaged in the following format:
 * 
 * <URI><param><value>[<param><value>]*
 * 
 * The input ends when reading fails. The parameters are:
 * 
 * 0x01 : UserName 0x02 : Password 0x03 : search attributes
 */
public class Core implements ConnectionHandler
{

    /** Read timeout for the device connection. */ 
    private static long STREAM_TIMEOUT = 50;
    
    
    /** Connection to the device. */
    private DeviceConnectionInterface _deviceConnection;

    /** Thread current. */
    private Thread _thisThread;

    /** Param username. */
    private static final byte PARAM_USERNAME = 0x01;

    /** Param password. */
    private static final byte PARAM_PASSWORD = 0x02;

    /** Param attributes. */
    private static final byte PARAM_HASHED_ATTRIBUTE = 0x03;

    /**
     * Initialization for the handler.  Can be used to set unique timeout values.
     * @param deviceConnection The associated connection from the device
     * @param protocolConnection This is a back-reference to the protocol connection.
     */
    public void initialize(DeviceConnectionInterface deviceConnection, ProtocolConnection protocolConnection)
    {
        _deviceConnection = deviceConnection;
        // This is set before start() reads anything, so every read of the request uses it.
        _deviceConnection.setTimeOut(STREAM_TIMEOUT);
    }
    
    /**
     * Reads individual attributes from the bytestream arriving from the device and assembles them
     * for proxy use.
     * 
     * @throws IOException
     *             IO error
     */
    public void start() throws IOException
    {
        _thisThread = Thread.currentThread();

        DataInputStream dataInputStream = _deviceConnection.getDataInputStream();
        DataOutputStream dataOutputStream = _deviceConnection.getDataOutputStream();

        String uri;
        // the URI comes first, as a length-prefixed UTF string
        try
        {
            // readUTF expects a two-byte length followed by modified UTF-8. If it fails, the
            // handler returns with no LDAP request and no reply.
            uri = dataInputStream.readUTF();
        }
        catch (IOException ioe)
        {
            System.out.println("problems reading URI");
            return;
        }

        // These defaults apply when the device omits the username or password parameter.
        String username = "";
        String password = "";
        Vector attributes = new Vector();

        try
        {
            // The loop has no normal exit. The request is sent only after a read throws
            // IOException, normally EOFException at the end of input.
            while (true)
            {
                switch (dataInputStream.readByte())
                {
                    case PARAM_USERNAME:
                        username = dataInputStream.readUTF();
                        break;

                    case PARAM_PASSWORD:
                        password = dataInputStream.readUTF();
                        break;

                    case PARAM_HASHED_ATTRIBUTE:
                        // Attribute names are lower-cased. A repeated attribute is kept twice.
                        attributes.addElement(dataInputStream.readUTF().toLowerCase());
                        break;

                    default:
                        // unknown parameter, skip its value and continue
                        int bytesToSkip = dataInputStream.readUnsignedShort();
                        dataInputStream.skip(bytesToSkip);
                }

            }
        }
        catch (IOException ioe)
        {
            // end of input: process the request
            LDAPRequest.doRequest(uri, username, password, attributes, dataOutputStream);
            try
            {
                // The input is closed only after the request has written its reply.
                dataInputStream.close();
            }
            catch (Throwable t)
            {
                // A failure to close is only logged, so start() still returns normally.
                IPLayerLogger.logStackTraceOfThrowable(4, t);
            }
            return;
        }

    }

    /**
     * Shuts down threads associated with this session
     */
    public synchronized void stop() throws IOException
    {
    }

}
