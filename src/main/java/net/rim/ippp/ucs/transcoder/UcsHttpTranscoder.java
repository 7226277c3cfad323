package net.rim.ippp.ucs.transcoder;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;

import net.rim.ippp.ucs.logging.UcsTranscoderLogger;
import net.rim.protocol.file.content.transcoder.ucs.Convert;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderDeviceIOException;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoderException;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.shared.service.log.LogService;

/**
 * Keeps the last stored request per instance so the response pass can read its headers; one
 * instance therefore serves one request/response exchange at a time.
 */
public class UcsHttpTranscoder extends HttpContentTranscoder
{
	/**
	 * Constant string value of the mime content type for ucs transport
	 * message.
	 */
	private static final String UCS_CONTENT_TYPE = "application/vnd.rim.ucs";
	
	/**
	 * Constant string value representing the header name for a ucs transport
	 * message request header.
	 */
	private static final String REQ_CMD_HEADER = "x-rim-as-reqcmd";
	
	/*
	 * Constant string value representing the prefix of header names that are
	 * used to communicate request parameters in a ucs http request.
	 */
	private static final String REQ_PARAM_HEADER_PREFIX = "x-rim-as-reqparam-";

	/**
	 * Constant string value representing the prefix of header names that are
	 * used to communicate response parameters in a ucs http response.
	 */
	private static final String RSP_PARAM_HEADER_PREFIX = "x-rim-as-rspparam-";
	
	/**
	 * Static HashMap, with content type string keys and content type string values. This map
	 * specifies the content types to accept in the Accept header based on the configured output
	 * content type.
	 */
	private static HashMap outputToAcceptLine = new HashMap();
	/**
	 * The map is static, so every instance shares the same single entry.
	 */
	static
	{
		outputToAcceptLine.put(
			UCS_CONTENT_TYPE, 
			"application/msword, application/mspowerpoint, " +
			"application/vnd.ms-powerpoint, application/x-excel, application/vnd.ms-excel, " +
			"application/pdf, application/vnd.wordperfect, application/wordperfect5.1");
	}
		
	/**
	 * The stored request whose headers are used during the translation of a response.
	 */
	private HttpRequest deviceRequest;
	

	/**
	 * @return Returns a HashMap with target content types as keys and accepted content types
	 * as values.
	 */
	public HashMap getMapOfOutputToAcceptLine()
	{
		// Returns the shared static map itself, so a change made by a caller is seen by all
		// instances.
		return outputToAcceptLine;
	}
	
	/**
	 * Stores the incoming request from the device.
	 * 
	 * @param deviceRequest The incoming request from the device.
	 * @throws HttpContentTranscoderException If the transcoding fails
	 */
	public void transcodeDevice(HttpRequest deviceRequest) throws HttpContentTranscoderException
	{
		// Both request hooks write the same field; whichever ran last supplies the headers used
		// for the response.
		this.deviceRequest = deviceRequest;
	}

	/**
	 * Transcodes the response going to the device.
	 * 
	 * @param deviceResponse The response going to the device
	 * @throws HttpContentTranscoderException If the transcoding fails
	 */
	public void transcodeDevice(HttpResponse deviceResponse) throws HttpContentTranscoderException
	{
		// Device and server responses get the same transcoding.
		transcodeTransmission(deviceResponse);
	}
	
	/**
	 * Stores the request that will go out to the server.
	 * (transcodeServer(HttpResponse) is where we perform the interesting work)
	 * 
	 * @param serverRequest The request that will go out to the server
	 * @throws HttpContentTranscoderException If the transcoding fails
	 */
	public void transcodeServer(HttpRequest serverRequest) throws HttpContentTranscoderException 
	{
		this.deviceRequest = serverRequest;
	}
	
	/**
	 * Transcodes the response coming back from the server.
	 * 
	 * @param serverResponse The response coming back from the server
	 * @throws HttpContentTranscoderException If the transcoding fails
	 */
	public void transcodeServer(HttpResponse serverResponse) throws HttpContentTranscoderException 
	{
		transcodeTransmission(serverResponse);
	}

	/**
	 * Allows the device request stored in this object to be 
	 * overwritten.
	 * 
	 * @param deviceRequest the new request to store.
	 */
	public void setDeviceRequest(HttpRequest deviceRequest)
	{
		this.deviceRequest = deviceRequest;
	}
	

	/**
	 * Perform ucs transport transcoding on an incoming or outgoing transmission.
	 * 
	 * @param transmission The incoming or outgoing transmission.
	 * @throws HttpContentTranscoderDeviceIOException Re-throws HttpContentTranscoderDeviceIOExceptions.
	 */
	public void transcodeTransmission(HttpTransmission transmission) 
	  throws HttpContentTranscoderDeviceIOException
	{
		// only act on proper responses (code == 200)
		if (transmission instanceof HttpResponse)
		  if (((HttpResponse)transmission).getStatusAsInt() != 200)
			return; 

		// Non-200 responses have already returned above and are left unchanged.
		Convert ucsMessage;
		// get the ucs request command from the request header
		HttpHeader reqHeader = transmission.getHeader(REQ_CMD_HEADER);

		// if we found it create a Convert with it, if not create an empty one
		if (reqHeader != null)
		{
			String reqCmd = reqHeader.getValue();
			ucsMessage = new Convert(reqCmd);
		}
		else
		{
			// With no command header the message is still built, so the device id and request
			// parameters are applied either way.
			ucsMessage = new Convert();
		}
		
		// pull out the X-RIM-DEVICEID header if present and set the deviceid
		// in the ucs message if present
		if (deviceRequest != null)
		{
		  HttpHeader deviceIdHeader = deviceRequest.getHeader("x-rim-deviceid");
		  if (deviceIdHeader != null)
		  {
		    String deviceIdValue = deviceIdHeader.getValue();
		    ucsMessage.setDevicePin(deviceIdValue);
		  }
		}
		
		// get the transmission content - there must be content
	    byte[] content = transmission.getContent();
	    // With no body the method returns before parsing, and the transmission is left as it came
	    // in.
	    if (content == null || content.length == 0)
		    return;
		
		if (deviceRequest != null)
	    {
	        // iterate through request headers, and add any headers that were
	        // x-rim-as-reqparam etc. back to the ucs content request as param,value pairs
			for (Enumeration e = deviceRequest.getHeaders(); e.hasMoreElements();)
			{
			    HttpHeader header = (HttpHeader) e.nextElement();
			    String key = header.getName();
			    String value = header.getValue();
			    
			    // The prefix is matched without regard to case, but the parameter name keeps its
			    // original case: "X-RIM-AS-ReqParam-Foo" drops its 18-character prefix and adds
			    // "Foo".
			    if (key.toLowerCase().startsWith(REQ_PARAM_HEADER_PREFIX))
			    		ucsMessage.setRequestParameters(key.substring(REQ_PARAM_HEADER_PREFIX.length()), value);
			}
	    }
        
	    // parse the ucs content into the message structure
	    try 
	    {
	    	ucsMessage.transcodeData(content);
	    	
	    	// Only a response reaches here, since requests are not rejected earlier; a request
	    	// fails this cast and goes to the Throwable handler, which for a request only logs.
	    	HttpResponse rsp = (HttpResponse)transmission;
	    	// set the status to ok
	    	rsp.setStatus(200);
	    	

	    	// add the MD5 header if present
	    	String md5 = ucsMessage.getMD5();
	    	if (md5 != null)
	    	{
	    		// The response header name becomes "x-rim-as-rspparam-MD5".
	    		HttpHeader md5Header = new HttpHeader(RSP_PARAM_HEADER_PREFIX + "MD5", md5);
	    		rsp.setHeader(md5Header);
	    	}
	    	
	    	// add the transaction id if present
	    	String txid = ucsMessage.getTransID();
	    	if (txid != null)
	    	{
	    		HttpHeader txidHeader = new HttpHeader(RSP_PARAM_HEADER_PREFIX + "TransID", txid);
	    		rsp.setHeader(txidHeader);
	    	}
	    	    	
	    	// set the mime type back to ucs and the content length and
	    	// set the content
	        rsp.setContentType(UCS_CONTENT_TYPE);
	        
	    	byte[] result = ucsMessage.getTranscodedData();
	        
	        // The length is the byte count of the rebuilt UCS body, not of the original content.
	        rsp.setContentLength(result.length);
	        rsp.setContent(result);
	    }
        catch (HttpContentTranscoderDeviceIOException e) 
        {
           // Placed before the broader handlers so this exception reaches the caller rather than
           // becoming a 500 response.
           throw e;
        } 
	    catch (IOException e) 
	    {
	      if (transmission instanceof HttpResponse) {
	        // Clears the partly rewritten response before the error status and text body are
	        // written.
	        transmission.resetState();
	        ((HttpResponse) transmission).setStatus(500);
	        transmission.setContentType("text/plain");
	        String message = e.getMessage();
	        // A null message leaves a 500 with no body.
	        if (message != null) {
	          transmission.setContentLength(message.length());
	          transmission.setContent(message.getBytes());
	        }
	      }
	      // Failures are logged at level 1 whether or not the transmission was a response.
	      UcsTranscoderLogger.log(LogService.LEVEL_ERROR, e.toString());
	      UcsTranscoderLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
	    } 
	    catch (Throwable e) 
	    {
	      if (transmission instanceof HttpResponse) {
	        transmission.resetState();
	        ((HttpResponse) transmission).setStatus(500);
	        transmission.setContentType("text/plain");
	        String message = e.getMessage();
	        if (message != null) {
	          transmission.setContentLength(message.length());
	          transmission.setContent(message.getBytes());
	        }
	      }
	      UcsTranscoderLogger.log(LogService.LEVEL_ERROR, e.toString());
	      UcsTranscoderLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
	    }
	}
}
