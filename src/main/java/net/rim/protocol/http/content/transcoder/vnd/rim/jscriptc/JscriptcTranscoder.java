/*
 * Compiles JavaScript carried by a transmission into the "application/vnd.rim.jscriptc" format,
 * but only when the device's Accept header advertises a version of that format the compiler can
 * serve. The device request is stored through setDeviceRequest, and transcode reads the Accept,
 * default-charset and id headers from it; without one no Accept value exists and nothing is
 * compiled. Both transcodeServer overloads funnel into transcode, which parses the version, checks
 * it against the compiler, decodes and compiles the script, reports the compiled size, then swaps
 * content and headers. The device-side hooks and setURL do nothing.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.jscriptc;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ecmascript.compiler.CompileError;
import net.rim.protocol.http.content.transcoder.HttpContentTranscoder;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.iplayer.connection.handler.device.bsm.c;
import net.rim.protocol.iplayer.connection.handler.device.bsm.f;
import net.rim.web.retrieval.protocol.HttpHeader;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.retrieval.protocol.HttpResponse;
import net.rim.web.retrieval.protocol.HttpTransmission;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

abstract class JscriptcTranscoder extends HttpContentTranscoder
{	
	private static String contentType = "application/vnd.rim.jscriptc";	
	
	private static String acceptLine = "application/javascript, application/x-javascript, application/ecmascript, text/javascript, text/ecmascript";
	
	/**
	 * Its only entry maps the compiled type to the script types in acceptLine;
	 * getMapOfOutputToAcceptLine hands out this same map object.
	 */
	private HashMap _acceptMapping = new HashMap(); // content type to accept line
	/**
	 * Kept in the instance until the next setDeviceRequest call, so every later transcode reads
	 * its headers from the most recently stored request.
	 */
	private HttpRequest deviceRequest;
	
	// constructor (not static)
	public JscriptcTranscoder()
	{
		_acceptMapping.put(contentType, acceptLine);
	}
	
	/** (non-Javadoc)
	 * @see net.rim.protocol.http.content.transcoder.HttpContentTranscoder#getMapOfOutputToAcceptLine()
	 */
	public HashMap getMapOfOutputToAcceptLine()
	{
		return _acceptMapping;
	}

    /** (non-Javadoc)
     * @see net.rim.protocol.http.content.transcoder.HttpContentTranscoder#setURL(java.net.URL)
     */
    public void setURL(URL url)
    {
    	// does nothing.
    }
    
    /** (non-Javadoc)
     * @see net.rim.protocol.http.content.transcoder.HttpContentTranscoder#transcodeDevice(net.rim.web.retrieval.protocol.HttpRequest)
     */
    public void transcodeDevice(HttpRequest request)
    {
		// Does nothing.
    }
    
    /** (non-Javadoc)
     * @see net.rim.protocol.http.content.transcoder.HttpContentTranscoder#setDeviceRequest(net.rim.web.retrieval.protocol.HttpRequest)
     */
    public void setDeviceRequest(HttpRequest request)
    {
    	deviceRequest = request;
    }
    
    /** (non-Javadoc)
     * @see net.rim.protocol.http.content.transcoder.HttpContentTranscoder#transcodeDevice(net.rim.web.retrieval.protocol.HttpResponse)
     */
	public void transcodeDevice(HttpResponse response)
	{
		// Does nothing.
	}

	/**
	 * Transcode a request.
	 * @param request	The HTTP request.
	 */
	public void transcodeServer(HttpRequest request)
	{
		transcode(request);
	}

	/**
	 * Transcode a response.
	 * @param response	The HTTP response.
	 */
	public void transcodeServer(HttpResponse response)
	{
		transcode(response);
	}

	/**
	 * Transcode an HTTP transmission.  This can be a request or a response.
	 * The script content is compiled when the device accepts a compatible compiled format.
	 * @param transmission	The HTTP transmission.
	 */
	public void transcode(HttpTransmission transmission)
	{
		byte[] content = transmission.getContent();

		RimPublicProperties prop = RimPublicProperties.getInstance();
		
		// Null or empty content is left untouched.
		if (content == null || content.length == 0)
			return;
		
		// Any failure is logged rather than propagated.
		try
		{
			String charset, delimiter;
			String accept = null;
			HttpHeader httpHeader;
			byte[] returnBytes = null;
			int deviceVersion = -1;
	    	int deviceVersionFlags = 0;

			httpHeader = transmission.getHeader("Content-Type");
			// The charset comes from the server's Content-Type parameter; when that has none, the
			// device's x-rim-default-charset header is used instead.
			charset = ProtocolUtilities.getCharsetValue(httpHeader.getValue());

			if (deviceRequest != null)
	      	{
				// pick up what the device says it will accept (contrast with content type which is what
				// the server says it's sending)
				httpHeader = deviceRequest.getHeader("Accept");
				if (httpHeader != null)	
					accept = httpHeader.getValue();

				if (charset == null)
				{			
					// Fall back to the device's default charset
					HttpHeader defaultCharsetHttp = deviceRequest.getHeader("x-rim-default-charset");
					if (defaultCharsetHttp != null)
						charset = defaultCharsetHttp.getValue();
				}
	      	}	                    
			
			// version is given as "application/vnd.rim.jscriptc;v=major-minor-flags"
			int ofPosition = accept == null ? -1 : accept.indexOf(contentType + ";v=");
			if (ofPosition != -1)
			{
				int versionStart = ofPosition + 31;
				delimiter = "-";
				int one = accept.indexOf(delimiter, versionStart);
				int two = accept.indexOf(delimiter, one+1);

				int three = accept.indexOf(",", two + 1);
				// The flags field runs to the next comma, or to the end of the header when the
				// version is the last entry.
				if (three<0) three = accept.length();

				String one_str = accept.substring(versionStart, one).trim();
				String two_str = accept.substring(one + 1, two).trim();
				String three_str = accept.substring(two + 1, three).trim();

				// major and minor values combined, flags separately
				deviceVersion = Integer.parseInt(one_str) * 1000 + Integer.parseInt(two_str);
				deviceVersionFlags = Integer.parseInt(three_str);
			}
			
    		// No advertised version means the device cannot take compiled content, so the
    		// transmission is left as it is.
    		if (deviceVersion != -1)
    		{
    			// A non-zero major version must match the compiler's major version;
    			// for major version 0 the minor versions must match as well.
    			int interfaceMajor = deviceVersion / 1000;
    			int interfaceMinor = deviceVersion % 1000;
    			
    			// Compilation continues in two cases only: the majors match and are non-zero, or
    			// both majors are 0 and the minors match. Device 2-7 against a compiler at 2.3
    			// continues; device 0-7 against a compiler at 0.3 returns.
    			if ((interfaceMajor != net.rim.ecmascript.compiler.Compiler.getMajorVersion() || interfaceMajor == 0) &&
    				(interfaceMajor != 0 || interfaceMinor != net.rim.ecmascript.compiler.Compiler.getMinorVersion() ||
    						net.rim.ecmascript.compiler.Compiler.getMajorVersion() != 0))
    				return;
    		}
    		else
    			return;

    		// The property defaults to true, so compilation stays on unless it is configured off.
    		if (! prop.getBooleanProperty("application.handler.html.javascript.UseCompiler", true))
    			return;
    		
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The buffered stream is closed before toByteArray so its buffered bytes reach baos.
			BufferedOutputStream out = new BufferedOutputStream(baos);
			try
			{
		    	String script = null;
		    	// An unknown charset name, or no charset at all, falls back to the platform
		    	// default decoding.
		    	if (charset != null)
		    		try {
						script = new String(content, charset);
					} catch (UnsupportedEncodingException e) {
					}
		    	if (script == null)
		    		script = new String(content);
		    	
		        // The flags parsed from the Accept header go to the compiler, and its messages go
		        // to System.err.
		        new net.rim.ecmascript.compiler.Compiler(script, 0, System.err, deviceVersionFlags).compile().serialize(out);
			    out.close();
			    returnBytes = baos.toByteArray();
			}
			catch (CompileError ex)
			{
			   	// On a compile error the original script content and headers stay in place.
			   	return;
			}

			if (returnBytes == null || returnBytes.length == 0)
				return;
			
			// Reporting runs before the swap, so it sees the transmission's current headers
			// together with the compiled size.
			reportToBsm(transmission, returnBytes);

			transmission.setContent(returnBytes);		
			// Content-Type is created if missing, while Content-Length is only updated when the
			// transmission already has one.
			setHttpHeaderValue("Content-Type", contentType, transmission, true);
			setHttpHeaderValue("Content-Length", Integer.toString(returnBytes.length), transmission, false);
		}
		catch (Exception e)
		{
			// Other failures, such as a NumberFormatException from non-numeric version fields, are
			// logged under "jscript".
			TranscoderLogger.log("jscript", e.toString());
		}
	}

	private void reportToBsm(HttpTransmission transmission, byte[] dataBytes)
	{
        try
        {
        	String pin = null;
        	String bsmId = null;
        	// A missing id header leaves its value null, and it is passed on as null.
        	HttpHeader pinHeader = deviceRequest.getHeader("x-rim-deviceid");        	
        	if (pinHeader != null)
        		pin = pinHeader.getValue();
        	HttpHeader bsmIdHeader = deviceRequest.getHeader("x-rim-bsm-id");        	
        	if (bsmIdHeader != null)
        		bsmId = bsmIdHeader.getValue();
        	URL url = deviceRequest.getURL();        	
        	HeaderGroup headers = new HeaderGroup();

        	// Every header of the transmission is copied into a commons-httpclient HeaderGroup for
        	// the report.
        	Enumeration en = transmission.getHeaders();
        	HttpHeader h;
        	while (en.hasMoreElements())
        	{
        		h = (HttpHeader) en.nextElement();
        		headers.addHeader(new Header(h.getName(), h.getValue()));
        	}
        	
            f bsm = f.bm(pin, bsmId);
            // A report is sent only when f.bm returns non-null; it carries the request URL, the
            // compiled byte count, bsm.Xb() and the copied headers.
            if (bsm != null)
            {
            	bsm.b(new c(url.toString(), dataBytes.length, bsm.Xb(), headers));
            }
        }
        catch (IOException e)
        {
            // Reporting is best effort; errors are ignored.
        }		
	}
	
	/**
	 * A header that exists is always overwritten; an absent one is added only when create is true.
	 */
	private void setHttpHeaderValue(String name, String value, HttpTransmission transmission, boolean create)
	{
		HttpHeader oldHeader = transmission.getHeader(name);
		
		if (oldHeader != null)
			oldHeader.setValue(value);
		else if (oldHeader == null && create)
		{
			oldHeader = new HttpHeader(name, value);
			transmission.putHeader(oldHeader);
		}
	}	
}
