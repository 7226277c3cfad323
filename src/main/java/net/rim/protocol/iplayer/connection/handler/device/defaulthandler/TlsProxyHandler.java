/*
 * Opens an HTTP CONNECT tunnel through the first proxy listed in
 * application.handler.tcp.connection.proxy to the server's host and port, then relays bytes
 * between the device streams and the tunnel socket until either side ends or fails. handle drives
 * the sequence: it parses the proxy list, calls connectThroughProxy, wraps the socket in buffered
 * data streams, runs the alternating relay loop and finally calls closeStreams. The socket and its
 * streams are fields shared by those methods, so an instance serves one tunnel at a time. The
 * device streams are left open for the caller to close.
 */
package net.rim.protocol.iplayer.connection.handler.device.defaulthandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.HttpAuthHandler;
import net.rim.protocol.iplayer.connection.handler.HttpConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.device.https.HttpsError;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.connection2.errors.IPLayerException;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.protocol.iplayer.response.HttpResponseException;
import net.rim.utility.ProxyUtil;
import net.rim.utility.formatting.ExceptionFormatter;
import net.rim.web.httpproxy.AuthenticatedProxy;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.shared.service.log.LogService;

public class TlsProxyHandler extends HttpAuthHandler implements HttpConnectionHandler, ProtocolConstants {

	private List proxyAddresses;
	private AuthenticatedProxy proxy = null;
	private Socket socket;
    private DataOutputStream socketOut;
    private DataInputStream socketIn;
    
    /**
     * Relays data between the device and a tunnel opened through the configured proxy.
     */
    public void handle(StreamConnection deviceConnection, InputStream deviceIn, OutputStream deviceOut,
      String clientId, PacketProtocol server, AbstractConnection data) throws IOException {

        // The proxy list is read from configuration on every call, so a changed property applies
        // to the next tunnel.
        proxyAddresses = ProxyUtil.parseProxyList(RimPublicProperties.getInstance().getProperty("application.handler.tcp.connection.proxy"));
    	proxy = ProxyUtil.firstProxy(proxyAddresses);
        socket=null;
    	try {
    	// The server connection only supplies the tunnel target and the socket timeout; no data
    	// passes through it here.
    	socket = connectThroughProxy(server.getHostAddress(), server.getPortNumber(), server.getTimeOut(), deviceConnection.getDeviceIdentificationString());}
    	catch (HttpsError e) {
    		LogHelper.log("Access Denied: Insecure SSL Request");
    	    // Only HttpsError is mapped to code 125. Other IOExceptions from the tunnel setup
    	    // propagate unchanged.
    	    throw new IPLayerException((byte) 125, "Access Denied: Insecure SSL Request");    		
    	}
        // With buffered output, each write in the loop needs its flush, or the bytes would wait in
        // the buffer.
        socketOut = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	    socketIn = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
	    // A local flag, so the loop ends only at end of stream or on an error.
	    boolean running=true;
	
		int deviceLength;
		byte[] buffer = new byte[16384];
		
		while(running){
			// read from device
			try{
				boolean pending_read;
				do{
					LogHelper.log(LogService.LEVEL_DEBUG,"read from device...");
					pending_read=false;
					// A timed-out device read lands in the InterruptedIOException catch, and the
					// loop moves on to the socket side.
					deviceLength=deviceIn.read(buffer);
					LogHelper.log(LogService.LEVEL_DEBUG,"read from device LEN:" + deviceLength);
					switch(deviceLength){
						case -1:
							running=false;
							break;
						case 0:
							break;
						default:
							socketOut.write(buffer,0,deviceLength);
							socketOut.flush();
							// Keeps draining while the device has more bytes ready, so a burst is
							// forwarded before the socket is read.
							if(deviceIn.available() > 0 && running)
								pending_read=true;
							break;
					}
				}while(pending_read);
			}catch(InterruptedIOException e){
				// Do nothing on timeout
			}catch(SecurityException e){
				running=false;
				{
					deviceConnection.handleError(new IOException(e.getMessage()));
				}
				continue;
			}catch(EOFException e){
				running=false;
				continue;
			}catch(IPLayerException ipException){
				LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,ipException);
				// A transient IPLayerException is only logged, and the loop continues to the
				// socket side.
				if(ipException.isPermanent()){
					running=false;
					continue;
				}
			}catch(Throwable e){
				LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,e);
				running=false;
				continue;
			}
			// read from connection
			int connectionLength;
			try{
				boolean pending_read;
				do{
					LogHelper.log(LogService.LEVEL_DEBUG,"read from connection...");
					pending_read=false;
					// Waits up to the timeout set after the 200 reply; a SocketTimeoutException is
					// an InterruptedIOException and is ignored, while a timeout of 0 makes this
					// read wait until data arrives or the socket closes.
					connectionLength=socketIn.read(buffer);
					LogHelper.log(LogService.LEVEL_DEBUG,"read from connection LEN:" + connectionLength);
					switch(connectionLength){
						case -1:
							// -1 means the proxy or target closed the tunnel.
							running=false;
							break;
						case 0:
							break;
						default:
							deviceOut.write(buffer,0,connectionLength);
							deviceOut.flush();
							if(socketIn.available() > 0 && running)
								pending_read=true;
							break;
					}
				}while(pending_read);
			}catch(InterruptedIOException e){
			}catch(EOFException e){
				running=false;
			}catch(Throwable e){
				running=false;
				LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,e);
				// Report unexpected read errors to the device.
				{
					deviceConnection.handleError(new IPLayerException((byte) 127,ExceptionFormatter.format(e)));
				}
			}
		}
		// Closes only the socket side, after the loop has ended by end of stream or error.
		closeStreams();
    }

  private Socket connectThroughProxy(String address, int connectionPort, long timeout, String deviceId) throws IOException, HttpsError {
  
    boolean connectionEstablished = false;
    Socket tunnel = null;
    // A 10 s read timeout for the proxy's reply to CONNECT, replaced by the server timeout once
    // the tunnel is up.
    int proxyTimeout = 10000;
    try {
      tunnel = new Socket(proxy.getHostname(), proxy.getPort());
      
      tunnel.setTcpNoDelay(false);
      tunnel.setSoTimeout(proxyTimeout);
      
      if(connectionPort <= 0) {
        // Example: a port of 0 or -1 makes the CONNECT request target port 443.
        connectionPort = 443;
      }
      
      // Ask the proxy to open a tunnel to the target host
      String connectRequest = ProxyUtil.buildConnectRequest(address, connectionPort, deviceId);
      OutputStream tunnelOut = new DataOutputStream(new BufferedOutputStream(tunnel.getOutputStream()));
      // getBytes encodes the request in the platform default charset.
      tunnelOut.write(connectRequest.getBytes());
      tunnelOut.flush();
      
      HttpResponse proxyResponse;
      try {
        // Parses the proxy's reply from the tunnel socket; any parse failure is logged and
        // rethrown as an IOException with the same message.
        proxyResponse = new HttpResponse(tunnel, false);
      } catch (Exception e) {
        LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,e);
        throw new IOException(e.getMessage());
      }
      int statusNumber = proxyResponse.getStatusAsInt();
      
      switch (statusNumber) {
        case 200 :
          // Set before returning, so the finally leaves the socket open for the caller.
          connectionEstablished=true;
          // The server timeout is cast to int milliseconds for the relay's socket reads.
          tunnel.setSoTimeout((int)timeout);
          
          return tunnel;
          
        default :
          // Any other status means the tunnel was refused.
          HttpResponseException hre = new HttpResponseException();
          hre.setResponseCode(statusNumber);
          LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,hre);
          throw hre;
      }
    }
    finally {
      // On every failure path, including exceptions from the Socket constructor or the reply
      // parser, the socket is closed if it was created.
      if (!connectionEstablished) {
        // didn't get the connection; shut down the socket.
        if(tunnel != null) {
        tunnel.close();
        }
      }
    }
  }         
	
	 private void closeStreams() {
	    	// Closes the input, the output and then the socket, each in its own try so one failure
	    	// does not skip the rest; nulling the fields makes a second call do nothing.
	    	if(socketIn != null) {
	        	try {
	        		socketIn.close();
	        	}
	        	catch(Throwable t) {
	        		LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,t);
	        	}
	        	
	        	socketIn = null;
	        } 
	    	if(socketOut != null) {
	        	try {
	        		socketOut.close();
	        	}
	        	catch(Throwable t) {
	        		LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,t);
	        	}
	        	
	        	socketOut = null;
	        } 
	        if (socket != null) {
	        	try {
	        		socket.close();
	        	}
	        	catch(Throwable t) {
	        		LogHelper.logStackTraceOfThrowable(LogService.LEVEL_DEBUG,t);
	        	}
	        	
	        	socket = null;
	        }
	    	
	    }

	    protected void readRequest(HttpRequest request, InputStream deviceIn_in) throws IOException {
	        request.readFromStream(deviceIn_in);
	    }
	 @Override
	    public HttpRequest getRequest() {
	        // Each call returns a new empty request.
	        return new HttpRequest();
	    }

	@Override
	public long getTimeout() {
		// The tunnel's socket timeouts are set in connectThroughProxy, not taken from this value.
		return 0;
	}

	@Override
	public HttpResponse getResponse() {
		return null;
	}
	

}
