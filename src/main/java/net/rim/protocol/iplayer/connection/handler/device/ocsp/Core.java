package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.logging.OcspHandlerLogger;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;

public class Core implements ConnectionHandler {
    /**
     * The connection to the device
     */
    private DeviceConnectionInterface _deviceConnection;

    /**
     * The timeout for reading from the stream (milliseconds). Zero is an
     * infinite timeout, otherwise, it's the allowable number of milliseconds
     * it will wait before it times out and an exception is thrown.
     */
    private final static long STREAM_TIMEOUT = 60000;

    /**
     * The current version of the handler understood by this version of the proxy
     */
    private static final int PROXY_VERSION_1 = 1;

    /**
     * Proxy Response -- Error Codes
     */
    private static final int SUCCESSFUL          = 0;
    private static final int ERROR_INCORRECT_VERSION    = 1;
    private static final int ERROR_MALFORMED_REQUEST = 2;
    private static final int ERROR_NO_PROVIDERS = 3;
    private static final int ERROR_INTERNAL_PROVIDERS = 4;
    private static final int ERROR_INTERNAL_PROXY = 5;
    
    // So we don't have to allocate too much RAM, there is a maximum cap on the size of a device request.
    // This value must be able to fit into an int.
    private static final int MAX_REQUEST_SIZE = 8 * 1024;
         
    /**
     * The thread in which the handler is running.
     */
    private Thread _thisThread;

    /**
     * The default constructor, we do nothing.
     */
    public Core() {
    }

    /**
     * This is the initialization method for the handler, where it is presented
     * with the connection to the device and the protocol connection.
     *
     * @param deviceConnection
     *            the DeviceConnection corresponding to the device to which we
     *            are talking
     * @param accessJack
     *            the protocol connection
     */
    public void initialize(DeviceConnectionInterface deviceConnection,
            ProtocolConnection accessJack) {
        _deviceConnection = deviceConnection;
        // Set once per connection. A device that stops sending makes reads fail after 60000 ms
        // instead of holding the handler.
        _deviceConnection.setTimeOut(STREAM_TIMEOUT);
    }

    /**
     * This is the method that is called after the device has established a connection
     * to the status proxy.  It will read a single request from the device, parse it, and
     * return a response, then finish.
     *
     * @param inStream The stream from the device.
     * @param outStream The stream to the device.
     * @throws IOException If there is a problem reading or writing to the stream.
     */
    private void processRequest(DataInputStream inStream, DataOutputStream outStream) throws IOException {
    	// Handling -- Read the version code
    	byte version = inStream.readByte();
    	// Only version 1 is understood. Any other byte gets a two-byte error reply, and the rest
    	// of the request is never read.
    	if (version != PROXY_VERSION_1) {
    		OcspHandlerLogger.log(4,
    				IPLayerLogger.getResource("EV_VERSION_CODE") + " " +
    				"[" + version + "] " + IPLayerLogger.getResource("EV_NOT_SUPPORTED_2") );
    		sendErrorResponse(outStream,ERROR_INCORRECT_VERSION);
    		return;
    	}
    	
    	// Handling -- Read the length of the map.
    	int size = inStream.readInt();
    	// The length is a signed 4-byte int. Zero, negative values and anything over 8192 are
    	// refused before any buffer is allocated.
    	if (size <= 0 || size > MAX_REQUEST_SIZE) {
    		OcspHandlerLogger.log(4, IPLayerLogger.getResource("EV_REQUEST_LENGTH_INVALID" ) );
    		sendErrorResponse(outStream,ERROR_MALFORMED_REQUEST);
    		return;
    	}
    	OcspHandlerLogger.log(IPLayerLogger.getResource("EV_DEVICE_REQUEST_SIZE") + " " + size);
    	    	
    	// Handling -- Read the map into the status query.
    	CertificateStatusQuery query = new CertificateStatusQuery();

    	// Read one map file into a byte array for reading.
        byte[] mapData = new byte[size];
        // Blocks until exactly size bytes arrive. A short request ends in an exception or the
        // timeout, which start turns into ERROR_INTERNAL_PROXY.
        inStream.readFully(mapData);

        // Unserialize the map.
        if (!query.decodeRequest(new DataInputStream(new ByteArrayInputStream(mapData)))) {
        	OcspHandlerLogger.log(4, IPLayerLogger.getResource("EV_MALFORMED_REQUEST"));
    		sendErrorResponse(outStream,ERROR_MALFORMED_REQUEST);
    		return;
        }

        // Handling -- Perform the status query.
        if (!query.performStatusQuery()) {
        	// Couldn't find any providers to use.
        	OcspHandlerLogger.log(4, IPLayerLogger.getResource("EV_NO_PROVIDERS_CONFIGURED" ) );
            sendErrorResponse(outStream,ERROR_NO_PROVIDERS);
            return;
        }

        // Get the response from the query.
        ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
        // The response is encoded to memory first so its length can be written ahead of it. A
        // failure leaves only the error reply on the device stream.
        if (!query.encodeResponse(new DataOutputStream(outBytes))) {
        	OcspHandlerLogger.log(4, IPLayerLogger.getResource("EV_AVAILABLE_PROVIDERS_ERRORS"));
            sendErrorResponse(outStream,ERROR_INTERNAL_PROVIDERS);
            return;
        }

        // Prepare the map file by attaching an informational header.
        byte[] mapFile = outBytes.toByteArray();
        OcspHandlerLogger.log(IPLayerLogger.getResource("EV_PROXY_RESPONSE_SIZE" ) + ": "
        		+ mapFile.length);
        // Handling -- Write the version.
        outStream.writeByte(PROXY_VERSION_1);
        
        // Handling -- Write the status.
        outStream.writeByte(SUCCESSFUL);
        outStream.writeInt(mapFile.length);
        outStream.write(mapFile);
    }
    
    /**
     * This method will send an error response to the device and finish.
     * @param outStream The stream to the device.
     * @param errorCode The numerical error code associated with the error.
     * @throws IOException If there is an error writing to the stream.
     */
    private void sendErrorResponse(DataOutputStream outStream, int errorCode) throws IOException
    {
    	outStream.writeByte(PROXY_VERSION_1);
    	// Codes 1 to 5 fit one byte. An error reply carries no length or body.
    	outStream.writeByte( (byte) errorCode);
    }

    /**
     * This is the main entry point for the handler, it is called by the server
     * when the device establishes a connection to it.
     */
    public void start() throws IOException {
        // Store the current thread.
        _thisThread = Thread.currentThread();

        // Get the device input/output streams
        DataInputStream inStream = _deviceConnection.getDataInputStream();
        DataOutputStream outStream = _deviceConnection.getDataOutputStream();
        try
        {
        processRequest(inStream,outStream);
        }
        catch (Throwable t) // Here is where we will catch our main exceptions.
        {
          try // Try this block, for if an exception is thrown after letting the client knows somethings wrong.
          {
        	OcspHandlerLogger.logStackTraceOfThrowable(t);
            // If part of a success reply was already written, these error bytes follow it on the
            // same stream.
            sendErrorResponse(outStream, ERROR_INTERNAL_PROXY);
          }
          catch (Throwable t1)
          {
            OcspHandlerLogger.logStackTraceOfThrowable( t1);
          }
          return;
        }       
        finally // Disconnect either after an error, or the query
        {
          // Runs on every path, including the return above, so each connection carries exactly one
          // request.
          _deviceConnection.close();
        }
    }

    /**
     * Used to forcibly stop a running ConnectionHandler. Does nothing; the
     * connection ends through the stream timeout.
     */
    public synchronized void stop() throws IOException {
    }
}
