package net.rim.web.retrieval.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.impl.base.http.filter.FilterProtocolConstants;
import net.rim.ippp.app.common.util.format.HexDumper;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.utilities.attributes.AttributeNotFoundException;
import net.rim.web.utilities.attributes.Attributes;

public abstract class HttpTransmission implements FilterProtocolConstants, ProtocolConstants, Serializable
{
	/** The line terminator used in transmissions. */  
	private static final String CRLF = "\r\n";

	/** Strings used for the storage and retrieval of Http transmission attributes. */
	public static final String TRAN_VERSION_KEY = "TranVersion";
	public static final String TRAN_METHOD_KEY = "TranMethod";
	public static final String TRAN_REQUEST_URI_KEY = "TranRequestURI";
	public static final String TRAN_REQUEST_QUERY_STRING_KEY = "TranRequestQueryString";
	public static final String TRAN_STATUS_KEY = "TranStatus";
	public static final String TRAN_STATUS_PHRASE_KEY = "TranStatusPhrase";
	public static final String TRAN_CONTENT_KEY = "TranContent";
	public static final String TRAN_REQUEST_KEY = "TranRequest";

	/** The headers of a transmission. */
	public Attributes headers;

	/** The attributes for a transmission. */
	public Attributes attributes;

	/** The vector of parameters for a transmission. */
	public Vector parameters;

	/** True if response compression is enabled, false otherwise. */  
  public boolean compressionEnabled = false;
  
	/** The compression version used, the default is 16 */
  public int compressionVersion = 16;
   
  // Indicates if the response has already been download and transcoded
  public boolean transcoded = false;   

	/** Set to US-ASCII and set to throw an exception if a bad input is received */
	public static CharsetDecoder asciiDecoder = Charset.forName("US-ASCII").newDecoder().
		onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);
 

	/** The instance of the RIM public properties that is configured for the 
		application. */
	public static RimPublicProperties publicProperties = RimPublicProperties.getInstance();


	/**
	 * Empty constructor for HttpTransmission.  
	 */
	public HttpTransmission()
	{
		// The constructor resets state so that headers, attributes and parameters are never null.
		resetState();
	}


	/**
	 * Decodes the given query string parameters and enters them individually 
	 * into the internal content of this transmission. 
	 * @param encodedParameters The encoded parameters from a URI query string.
	 */
	public void decodeParameters(String encodedParameters)
	{
		HttpParameter param = null;

		// StringTokenizer skips empty tokens, so "a=1&&b=2" yields two parameters. Tokens that
		// HttpParameter rejects are dropped without notice.
		StringTokenizer st = new StringTokenizer(encodedParameters, "&");

		while (st.hasMoreElements())
		{
			try
			{
				param = new HttpParameter((String)st.nextToken());
				parameters.addElement(param);
			}
			catch (HttpParameterException e)
			{
			}
		}
	}
	

	/**
	 * Gets the content of this transmission.
	 * @return The content of this HttpTransmission as a byte array, or null 
	 * if no content is set.
	 */
	public byte[] getContent()
	{
		try
		{
			return attributes.getAttributeAsByteArray(TRAN_CONTENT_KEY);
		}
		catch (AttributeNotFoundException e)
		{
		}

		return null;
	}
		

	/**
	 * Gets the length of the content of this transmission.
	 * @return The content length as specified by a content length header for 
	 * this transmission, or -1 if none is set.
	 */
	public int getContentLength()
	{
		HttpHeader header = getHeader("Content-Length");

		if (header == null)
		{
			return -1;
		}
		else
		{
			return header.getValueAsInt();
		}
	}


	/**
	 * Gets the header for the given name.
	 * @param name The name of the header to return.
	 * The header name is case-insensitive.
	 * @return The requested header or null if none is found.
	 */
	public HttpHeader getHeader(String name)
	{
		HttpHeader header;

		try
		{
			// The name is lower-cased here, so a null name fails with an exception instead of
			// returning null.
			header = (HttpHeader)headers.getAttributeAsObject(name.toLowerCase());
		}
		catch(ClassCastException cce)
		{
			// A stored value that is not an HttpHeader is reported as absent rather than thrown.
			return null;
		}
		catch(AttributeNotFoundException anfe)
		{
			return null;
		}


		return header;
	}


	/**
	 * Gets an enumeration containing the HTTP headers of the transmission.
	 * @return An enumeration containing the HTTP headers of the transmission.
	 */
	public Enumeration getHeaders()
	{
		// This returns a snapshot of the first header for each name. Chained repeats are reached
		// through getNextHeader.
		Vector headerList = new Vector();
		
		Enumeration headerEnum = headers.getAttributeNames();

		while (headerEnum.hasMoreElements())
		{
			try
			{
				headerList.addElement( (HttpHeader)headers.getAttributeAsObject(headerEnum.nextElement()));
			}
			catch(AttributeNotFoundException anfe)
			{
			}
		}
		return headerList.elements();
	}


	/**
	 * Gets the parameter value for the given parameter name.
	 * @param paramName The String name of the parameter whose value is to be returned.
	 * @return The String value of the requested parameter.
	 */
	public String getParameter(String paramName)
	{
		HttpParameter param = null;
		String retParamValue = null;

		// The first parameter with a matching name wins. The result is null when none matches.
		for(int i = 0; i < parameters.size(); i++)
		{
			param = (HttpParameter)parameters.elementAt(i);

			if(param.isNamed(paramName))
			{
				retParamValue = param.getValue();
				break;
			}
		}

		return retParamValue;	
	}


	/**
	 * Gets the integer parameter value for the given parameter name.
	 * @param paramName The String name of the parameter whose value is to be returned.
	 * @return The integer value of the requested parameter.
	 */
	public int getParameterAsInt(String paramName)
	{
		String parameterString;
		int paramValue = 0; 

		parameterString = getParameter(paramName);

		// A missing parameter gives 0. A non-numeric value throws NumberFormatException to the
		// caller.
		if(parameterString != null)
		{
			paramValue = Integer.parseInt(parameterString);
		}

		return paramValue;		
	}


	/**
	 * Gets the names of the parameters set in this transmission.
	 * @return An Enumeration consisting of Strings indicating each of the 
	 * parameter names.
	 */
	public Enumeration getParameterNames()
	{
		Vector names = new Vector();
		HttpParameter param = null;

		for(int i = 0; i < parameters.size(); i++)
		{
			param = (HttpParameter)parameters.elementAt(i);
			names.addElement(param.getName());
		}

		return names.elements();
	}


	/**
	 * Gets the values for the given parameter name.
	 * @param paramName The String name of the parameter whose value is to be returned.
	 * @return The String[] value of the requested parameter.
	 */
	public String[] getParameterValues(String paramName)
	{
		Vector valuesVector = new Vector();
		HttpParameter param = null;

		for(int i = 0; i < parameters.size(); i++)
		{
			param = (HttpParameter)parameters.elementAt(i);

			if(param.isNamed(paramName))
			{
				valuesVector.addElement(param.getValue());
			}
		}

		// The result is an empty array, not null, when no parameter matches.
		String[] values = new String[valuesVector.size()];
		valuesVector.copyInto(values);

		return values;	
	}


	/**
	 * Removes any parameters that have the given name.
	 * @param paramName The String name of the parameter to remove.
	 */
	public void removeParameter(String paramName)
	{
		HttpParameter param = null;

		// Removing through the iterator keeps the walk correct while elements shift, and it
		// removes every match, not just the first.
		for(Iterator it = parameters.iterator(); it.hasNext();)
		{
			param = (HttpParameter)it.next();
			
			if(param.isNamed(paramName))
			{
				it.remove();
			}
		}
	}


	/**
	 * Returns the transmission line that is set.
	 * @return The transmission line of this HttpRequest as a String.
	 */
	public abstract String getTransmissionLine();


	/**
	 * Returns a transmission line.  The <code>method</code> will typically be 
	 * an actual method, status code, or version.  Care should be take to ensure
	 * the method is actually valid.
	 * @param method The method to include in the returned transmission line.
	 * @param path The path to include in the returned transmission line.
	 * @param version The version to include in the returned transmission line.
	 * @return The transmission line of this HttpRequest as a String.
	 */
	public String getTransmissionLine(String method, String path, String version)
	{
		// For example, "GET", "/x" and "HTTP/1.1" give "GET /x HTTP/1.1\r\n". A null argument is
		// appended as the text "null".
		StringBuffer buf = new StringBuffer();

		buf.append(method);
		buf.append(" ");
		buf.append(path);
		buf.append(" ");
		buf.append(version);
		buf.append(CRLF);

		return buf.toString();
	}


	/**
	 * Gets the version of the transmission, such as HTTP/1.0.
	 * @return The version of the transmission, or null if none is set.
	 */
	public String getVersion()
	{
		try
		{
			return attributes.getAttributeAsString(TRAN_VERSION_KEY);
		}
		catch (AttributeNotFoundException e)
		{
		}

		return null;
	}


	/**
	 * Indicates whether content has been set.
	 */
	public boolean hasContent()
	{
		return (getContent() != null);
	}


	/**
	 * Indicates whether a header has been set for the given name.
	 */
	public boolean hasHeader(String name)
	{
		return (getHeader(name) != null);
	}


	/**
	 * Constructs an HttpTransmission from the given InputStream.
	 * @param in The InputStream to use to construct the HttpTransmission.
	 * @throws java.io.IOException
	 */
	public void initialize(InputStream in) throws IOException
	{
		resetState();
		receiveTransmission(in);
	}


	/**
	 *	Determines whether the transmission object has valid values assigned to 
	 * them.  Must be implemented in subclasses.
	 *	@return True if valid, false otherwise.
	 */
	public abstract boolean isValid();


	/**
	 * Sets the header for the given name.  If a header with the given name
	 * already exists, it will be replaced by the new header.  Null headers
	 * are not set.
	 * @param header The header to set.  Headers set in this manner cannot 
	 * consist of multiple values (ie. Header1: val1 ; Header1: val2 ; Header1:
	 * val3).
	 */
	public void putHeader(HttpHeader header)
	{
		if (header == null)
		{
			return;
		}

		// the current value of this header if one already exists
		HttpHeader currentHeader = null;

		// This lookup uses the header's name as given, while storage below uses the lower-cased
		// name.
		try
		{
			currentHeader = (HttpHeader)headers.getAttributeAsObject(header.getName());
		}
		catch(AttributeNotFoundException anfe)
		{
		}

		// if we already have it then only set it if the values are different		
		if (currentHeader == null || !currentHeader.getValue().equals(header.getValue()))
		{
			// Headers are keyed by lower-cased name, which is what lets getHeader and
			// removeHeader(String) find them case-insensitively. Replacing the stored header also
			// drops any values chained behind the old one; an equal value leaves the old header
			// and its chain in place.
			headers.setAttribute(header.getName().toLowerCase(), header);
		}
	}


	/** 
	 * Receives an HTTP transmission from the given input stream.
	 * @param in The stream from which to receive the transmission.
	 * @throws java.io.IOException Thrown if an error occurs reading from the
	 * stream.
	 * @see #receiveTransmission(InputStream, boolean)
	 */
	public void receiveTransmission(InputStream in) throws IOException
	{
		receiveTransmission(in, true);
	}


	/**
	 * Receives an HTTP transmission from the given input stream, receiving
	 * the content only if requested.
	 * @param in The stream from which to receive the transmission.
	 * @param receiveContent True to also receive the content.
	 * @throws java.io.IOException Thrown if an error occurs reading from the
	 * stream.
	 * @see #receiveTransmission(InputStream)
	 */
	public void receiveTransmission(InputStream in, boolean receiveContent) throws IOException
	{
		String transmissionLine[];

		transmissionLine = receiveTransmissionLine(in);
		setTransmissionLine(transmissionLine);

		// Headers and content are read only after a valid transmission line, because the body
		// framing depends on the headers. If the line is invalid, the rest of the stream is not
		// read.
		if (isValid())
		{
			receiveTransmissionHeaders(in);

			if(receiveContent)
 			{
				receiveContent(in);
 			}
		}
	}


	/**
	 * Receives the content of an HTTP transmission from the given input stream.
	 * @param in The stream from which to receive the transmission.
	 * @throws java.io.IOException Thrown if an error occurs reading from the
	 * stream.
	 * @see #receiveTransmission(InputStream)
	 */
	public void receiveContent(InputStream in) throws IOException
	{
		if (shouldHaveContent())
		{
			HttpHeader header = null;
			int contentLength;
			byte [] contentBuf = null;

			// Framing is chosen in this order: chunked Transfer-Encoding, then Content-Length,
			// then reading until the stream ends.
			if (((header = getHeader("Transfer-Encoding")) != null) && ("chunked".equalsIgnoreCase(header.getValueAsString())))
			{
				// The entity content is terminated by the chunking.
				contentBuf = ProtocolUtilities.receiveBytes(in, true);
				setContent(contentBuf);
				// remove the header because it's either already handled or intermediate
				removeHeader("Transfer-Encoding");
			}
			else if ((header = getHeader("Content-Length")) != null)
			{
				// There is a Content-Length header - use the length to get the entity content.
				contentLength = header.getValueAsInt();

				// A Content-Length of zero reads an exact empty body. A negative value falls back
				// to reading until the stream ends.
				if (contentLength >= 0)
				{
					contentBuf = ProtocolUtilities.receiveContentLengthBytes(in, contentLength);
					setContent(contentBuf);
				}
				else
				{
					// This looks like a bad Content-Length header, but go ahead and read the current stream.
					contentBuf = ProtocolUtilities.receiveBytes(in, false);
					setContent(contentBuf);
				}
			}
			else
			{
				// The message-body length is determined by the connection being closed or a series of chunks.
				// OR
				// The message has Content-Type headers only
				// The entity content is terminated by the socket being closed.
				contentBuf = ProtocolUtilities.receiveBytes(in, false);
				setContent(contentBuf);
			}
		}
		else if (this instanceof HttpResponse)
		{
			// 1xx, 204 and 304 responses carry no content.
			final int statusCode = ((HttpResponse)this).getStatusAsInt();
			if ( (statusCode >= 100 && statusCode < 200) ||
						statusCode == 204                   ||
						statusCode == 304 )
			{
				// Bodiless statuses end with an empty, non-null body, so hasContent is true and
				// the content length is zero.
				removeHeader("Content-Type"); // remove the Content-Type header.
				setContent(new byte[0]);           // and set content to zero.
				return;
			}
			contentBuf = ProtocolUtilities.receiveBytes(in, false);
			setContent(contentBuf);
		}
	}
	

  /**
	 * Receives the content of the transmission from the given input stream.
	 * @param in The stream from which to receive the transmission.
	 * @param contentLength The number of bytes to receive, or a negative value
	 * to determine the length from the headers.
	 * @throws java.io.IOException Thrown if an error occurs reading from the
	 * stream.
	 * @see #receiveTransmission(InputStream)
	 */
	public void receiveContent(InputStream in,int contentLength) throws IOException
	{
    // A negative limit ignores the argument and frames the body from the headers. Otherwise the
    // given count is used, together with the Content-Length value when that header is present.
    if (contentLength < 0) 
    {
      receiveContent(in);
    }
    else
    {
      byte [] contentBuf = null;

			HttpHeader header = getHeader("Content-Length");    
      
      if (header != null)
      {
        contentBuf = ProtocolUtilities.receiveContentLengthBytes(in, header.getValueAsInt(),contentLength);
			}
      else 
      {
				contentBuf = ProtocolUtilities.receiveBytes(in, contentLength);
      }
      setContent(contentBuf);
    }
	}


	/**
	 * Receives headers for a transmission from the given input stream.
	 * Lines starting with a space or tab continue the previous header.
	 * @param in The stream from which to receive the headers.
	 * @throws java.io.IOException Thrown if an error occurs reading from the
	 * stream.
	 */
	public void receiveTransmissionHeaders(InputStream in) throws IOException
	{
		String headerLine = null;

		StringBuffer bufferedHeader = null;
		// An empty line ends the header block. Lines starting with a space or tab are folded into
		// the previous header with a single space, so "X-A: one" followed by "\t two" becomes
		// "X-A: one two".
		while ((headerLine = ProtocolUtilities.receiveLineNoTrim(in)).length() > 0)
		{
			if ( (headerLine.charAt(0) == ' ' || headerLine.charAt(0) == '\t') && bufferedHeader != null)
			{
				bufferedHeader.append(' ').append(headerLine.trim());
				continue;
			}

			if (bufferedHeader != null)
			{
				addHeader(bufferedHeader.toString().trim());
			}

			bufferedHeader = new StringBuffer(headerLine.trim());
		}
		// The last header is only flushed here, because the loop adds a header only when the next
		// non-continuation line arrives.
		if (bufferedHeader != null)
		{
			addHeader(bufferedHeader.toString().trim());
			bufferedHeader = null;
		}
	}


	/**
	 * Adds header onto the list of headers.  If no header exists in the list 
	 * then it is simply added.  Otherwise it is added onto the previous header 
	 * in the list of headers.
	 * @param headerLine The header to add to the list of headers.
	 */
	public void addHeader(String headerLine)
	{
		if(headerLine.length() > 0)
		{

    	HttpHeader header = new HttpHeader(headerLine);			
			
			if(header.isValid())
			{
				String headerName = header.getName();

				if(hasHeader(headerName) == true)
				{
					HttpHeader topHeader = getHeader(headerName);
					HttpHeader nextHeader = topHeader;

					do
					{
						nextHeader = topHeader.getNextHeader();

						if(nextHeader != null)
						{
							topHeader = nextHeader;
						}						
					}
					while(nextHeader != null);

					// Repeated header names are kept as a chain hanging off the first header, in
					// arrival order. For example, "Accept: a" then "Accept: b" stores one entry
					// whose next header holds "b".
					topHeader.setNextHeader(header);
				}
				else
				{
					putHeader(header);
				}
			}
		}
	}

	/**
	 * Retrieves headers for a transmission from the HttpServletRequest.
	 * @param req The HttpServletRequest used for the transmission.
	 * @throws java.io.IOException Thrown if an error occurs reading from the
	 * request.
	 */
	public void receiveTransmissionHeaders(HttpServletRequest req) throws IOException
	{
		Enumeration headerEnum = req.getHeaderNames();
		String headerName;
		String headerValue;
		HttpHeader header;

		while (headerEnum.hasMoreElements())
		{
			headerName = (String)headerEnum.nextElement();
			// HttpServletRequest.getHeader returns only the first value of a repeated header, so
			// only that value is kept here.
			headerValue = req.getHeader(headerName);
			header = new HttpHeader(headerName, headerValue);

			if (hasHeader(headerName) == true)
			{
				HttpHeader topHeader = getHeader(headerName);
				HttpHeader nextHeader = topHeader;

				do
				{
					nextHeader = topHeader.getNextHeader();

					if(nextHeader != null)
					{
						topHeader = nextHeader;
					}						
				}
				while(nextHeader != null);

				topHeader.setNextHeader(header);
			}
			else
			{
				putHeader(header);
			}
		}
	}


	/**
	 * Receives a transmission line from the given input stream.  Returns the 
	 * transmission line.  Fields of the same transmission can be separated by 
	 * linear white space.
	 * @param in The stream from which to receive the transmission line.
	 * @return Returns the transmission line.  Fields of the same transmission 
	 * can be separated by linear white space.
	 * @throws java.io.IOException Thrown if an error occurs reading from the
	 * stream.
	 */
	public abstract String[] receiveTransmissionLine(InputStream in) throws IOException;


	/**
	 * Remove the given header (if it exists) from this transmission.
	 * Headers may have case insensitive names, so the case of the header name
	 * to remove is not important.
	 * @param name The name of the header to remove from the transmission.
	 */
	public void removeHeader(String name)
	{
		try
		{
			// The name is lower-cased and trimmed to match the stored key, so " Content-Type "
			// removes the Content-Type header.
			String headerName = name.toLowerCase().trim();
			headers.removeAttribute(headerName);
		}
		catch(ClassCastException cce)
		{
		}
	}


	/**
	 * Remove the given header (if it exists) from this transmission.
	 * @param header The header to remove from the transmission.  Its name is 
	 * matched ignoring case.
	 */
	public void removeHeader(HttpHeader header)
	{
		if (header != null)
		{
			headers.removeAttribute(header.getName().toLowerCase());
		}
	}


	/**
	 * Resets the transmission header and content information in this 
	 * HttpTransmission.
	 */
	public void resetState()
	{
		resetHeaders();

		parameters = new Vector();
		attributes = new Attributes();

		// Every reset starts the transmission at "HTTP/1.0" until setVersion or a received
		// transmission line changes it.
		setVersion("HTTP/1.0");
	}


	/**
	 * Resets the transmission header information in this HttpTransmission.
	 */
	public void resetHeaders()
	{
		headers = new Attributes();
	}


	/**
	 * Sends an HTTP transmission to the given output stream.
	 * @param out The stream to which to send the transmission.
	 * @throws java.io.IOException Thrown if an error occurs writing to the
	 * stream.
	 * @see #sendTransmission(OutputStream)
	 */
	public abstract void sendTransmission(DataOutputStream out) throws IOException;


	/**
	 * Sends an HTTP transmission to the given output stream.
	 * @param out The stream to which to send the transmission.
	 * @throws java.io.IOException Thrown if an error occurs writing to the
	 * stream.
	 * @see #sendTransmission(DataOutputStream)
	 */
	public void sendTransmission(OutputStream out) throws IOException
	{
		sendTransmission(new DataOutputStream(out));
	}


	/**
	 * Sets the content of this transmission.
	 * @param content The content to set.
	 */
	public void setContent(byte[] content)
	{
		attributes.setAttribute(TRAN_CONTENT_KEY, content);
	}


	/**
	 * Sets the content length of this transmission.
	 * @param contentLength The content length to set.
	 */
	public void setContentLength(int contentLength)
	{
		// For example, 42 is stored as the header "Content-Length: 42". An equal existing value is
		// left untouched.
		putHeader(new HttpHeader("Content-Length", Integer.toString(contentLength)));
	}


	/**
	 * Sets the content type of this transmission.
	 * @param contentType The content type to set.
	 */
	public void setContentType(String contentType)
	{
		putHeader(new HttpHeader("Content-Type", contentType));
	}


	/**
	 * Sets the header for the given name.  If a header with the given name
	 * already exists, it will be replaced by the new header.
	 * @param header The header to set.  Headers set in this manner cannot 
	 * consist of multiple values (ie. Header1: val1 ; Header1: val2 ; Header1:
	 * val3).
	 */
	public void setHeader(HttpHeader header)
	{
		// Unlike putHeader, this always replaces the existing header, and a null header throws.
		headers.setAttribute(header.getName().toLowerCase(), header);
	}

	
	/**
	 * Copy all headers from another transmission, but not the content, to this 
	 * one.
	 * @param tran The HttpTransmission to copy the headers from.
	 * @param overwrite Indicates if headers are overwritten or not.
	 */
	public void copyHeadersFrom(HttpTransmission tran, boolean overwrite)
	{
		HttpHeader header = null;
		Enumeration headersList = tran.getHeaders();

		while(headersList.hasMoreElements())
		{
			header = (HttpHeader)headersList.nextElement();

			if(header == null)
			{
				continue;
			}
			
			// The existence check uses the source header's name in lower case, matching the stored keys.
			if((headers.hasAttribute(header.getName().toLowerCase()) == false) || (overwrite == true))
			{
				// Only the name and value of the first header per name are copied, so chained
				// repeat values are not carried over.
				setHeader(new HttpHeader(header.getName(), header.getValue()));
			}
		}
	}	


	/**
	 * Sets the parameter name and value to add to the transcoding request.
	 * @param paramName The String of the parameter name.
	 * @param paramValue The int of the parameter value.
	 */
	public void setParameter(String paramName, int paramValue)
	{
		setParameter(paramName, String.valueOf(paramValue));
	}


	/**
	 * Sets the parameter name and value to add to the transcoding request.
	 * @param paramName The String of the parameter name.
	 * @param paramValue The String of the parameter value.
	 */
	public void setParameter(String paramName, String paramValue)
	{
		HttpParameter param;

		try
		{
			param = new HttpParameter(paramName, paramValue);
			parameters.addElement(param);
		}
		catch(HttpParameterException e)
		{
		}
	}


	/**
	 * Sets the parameter name and value to add to the transcoding request.
	 * @param param The HttpParamter to add to the transcoding request.
	 */
	public void setParameter(HttpParameter param)
	{
		if (param != null)
		{
			parameters.addElement(param);
		}
	}


	/**
	 * Sets the transmission line to set in this HttpTransmission.  Must be 
	 * implemented in subclasses.
	 * @param transmissionLine The transmission line to set.
	 */
	public abstract void setTransmissionLine(String[] transmissionLine);


	/**
	 * Sets the version, such as HTTP/1.0.
	 * @param version The version to set.
	 */
	public void setVersion(String version)
	{
		attributes.setAttribute(TRAN_VERSION_KEY, version);
	}


	/**
	 * Returns true if this transmission should have content.
	 * @return True if this transmission should have content, false otherwise.
	 */
	public boolean shouldHaveContent()
	{
    if (this instanceof HttpResponse)
    {
      // 1xx, 204 and 304 responses carry no content.
      final int statusCode = ((HttpResponse)this).getStatusAsInt();
      // This must stay in step with the status check in receiveContent, which relies on these
      // statuses returning false here.
      if ((statusCode >= 100 && statusCode < 200) ||
               statusCode == 204                  ||
               statusCode == 304)
      {
        return false;
      }
    } 
		
    // Content-Type alone is enough to treat the message as carrying a body, which then leads
    // receiveContent to read until the stream ends.
    return (hasHeader("Transfer-Encoding") ||
            hasHeader("Content-Length")    ||
            hasHeader("Content-Type"));
	}


	/**
	 * Returns a String representation of this transmission.
	 * @return The transmission represented as a String.
	 */
	@Override
	public String toString()
	{
		return toStringBuilder(true).toString();
	}

	public StringBuilder toStringBuilder(boolean showAuthorization)
	{
		StringBuilder bfDbg = new StringBuilder();
		byte[] content = this.getContent();

		bfDbg.append( "\r\n" ).append( "[Transmission Line Section]: " ).append( "\r\n" );
		String line = this.getTransmissionLine();
		bfDbg.append( line != null ? line: "Invalid\r\n" );

		// When a response reports its content as sent, the headers and parameters are skipped and
		// only the byte count is printed.
		if ((this instanceof HttpResponse) && ((HttpResponse)this).isContentSent())
		{
			bfDbg.append( "\r\n" ).append( "[Binary Content]: " );
		}
		else
		{
			bfDbg.append( "[Headers Section]: " );
			Enumeration headers = this.getHeaders();

			if (headers.hasMoreElements() == false)
			{
				bfDbg.append( "0 headers" ).append( "\r\n" );
			}
			else
			{
				// This counts distinct header names, not chained repeat values. The loop below
				// prints each chained value on its own line.
				bfDbg.append( this.headers.getAttributeCount() ).append( " headers" ).append( "\r\n" );
			}

			while (headers.hasMoreElements())
			{
				HttpHeader header = (HttpHeader)headers.nextElement();

				do
				{
					// Hide authorization values unless requested
					if(!showAuthorization && ((header.getName().equalsIgnoreCase("authorization"))
						||(header.getName().equalsIgnoreCase("proxy-authorization"))))
					{
						bfDbg.append(header.getName()).append(':');;
					}
					else
					{
						bfDbg.append(header.toString());	
					}						
					bfDbg.append("\r\n");
			
					header = header.getNextHeader();
				}
				while (header != null);
			}

			bfDbg.append( "[Parameters Section]: " ).append( parameters.size() ).append( " parameters" ).append( "\r\n" );
			HttpParameter param = null;
			 
			for (int i = 0; i < parameters.size(); i++)
			{
				param = (HttpParameter)parameters.elementAt(i);
				bfDbg.append( param.getName() ).append( '=' ).append( param.getValue() ).append( "\r\n" );
			}

			bfDbg.append( "[Entity Content Section]: " );
		}

		// A null body and an empty body both print as 0 bytes.
		if (content != null && content.length > 0 )
		{
			bfDbg.append( content.length );
		}
		else
		{
			bfDbg.append( '0' );
		}

		bfDbg.append( " bytes" );

		// If verbose logging is set, then print the content
		if( publicProperties.getBooleanProperty("application.handler.http.logging.verbose", false) )
		{
			if( content != null )
			{

				// The ASCII decoder can fail on strange characters.  Let's make sure we catch it so
				// the proxy can continue to run
				HttpHeader contentTypeHeader = getHeader("content-type");
				if( (contentTypeHeader!=null) &&
						(contentTypeHeader.getValue().toLowerCase().startsWith("text") ||
						 contentTypeHeader.getValue().toLowerCase().startsWith("multipart") ||
						 contentTypeHeader.getValue().toLowerCase().startsWith("application/xhtml+xml") ||
						 contentTypeHeader.getValue().toLowerCase().startsWith("application/rdf+xml") ) )
				{
					bfDbg.append("\r\n").append("---------- Content -------------").append("\r\n");
					// The decoder is a single static instance shared by all transmissions and is
					// stateful. It is locked and reset before each use, and each decode runs on a
					// freshly wrapped buffer.
					synchronized(asciiDecoder)
					{
						asciiDecoder.reset();
						ByteBuffer bfContent = ByteBuffer.wrap(content);
						try
						{					
							// Because the decoder reports malformed and unmappable input, any
							// non-ASCII byte throws here, and the content is hex-dumped instead.
							bfDbg.append(asciiDecoder.decode(bfContent));
						}
						catch(Throwable eTh)
						{
							// Use a hex dumper for the current transmission because of some binary content.
							new HexDumper(content,bfDbg);
						}
					}
				}
				else
				{
					// If on, dump in hex
					if( publicProperties.getBooleanProperty("application.handler.http.logging.verbose.super", false) )
					{
					  bfDbg.append("\r\n").append("---------- Content -------------").append("\r\n");
					  new HexDumper(content,bfDbg);
					}
				}
			}
		}

		return bfDbg;
	}

	/** Compare 2 transmissions for equality of transmission line, headers
	 *  and content.
	 */
	@Override
	public boolean equals(Object objTran )
	{
		if(!(objTran instanceof HttpTransmission))
			return false;

		HttpTransmission tran = (HttpTransmission)objTran;

		//If the Request Line differs then they aren't the same
		String line = this.getTransmissionLine();
		if(line == null ? tran.getTransmissionLine() != null : !line.equals(tran.getTransmissionLine()))
			return false;
			
		//Check individual Header Lines for equality
		Enumeration headers = this.getHeaders();
		Enumeration otherHeaders = tran.getHeaders();

		while(headers.hasMoreElements())
		{
			HttpHeader header = (HttpHeader)headers.nextElement();

			if(otherHeaders.hasMoreElements())
			{
				otherHeaders.nextElement();
			}
			else
				return false;

			// Headers are matched by name lookup in the other transmission, not by position, so
			// header order does not affect equality. Only the first header of each name is passed
			// to HttpHeader.equals.
			if(!(header.equals(tran.getHeader(header.getName()))))
				return false;

		}

		// Any extra header names on the other side make the transmissions unequal.
		if(otherHeaders.hasMoreElements())
		{
			return false;
		}
		
		byte[] content = getContent();
		byte[] otherContent = tran.getContent();
		if(content==null)
		{
			if (otherContent != null)
				return false;
		}
		else if(otherContent==null)
		{
			return false;
		}
		// we know that if we got here both content are either null or not null
		if(!Arrays.equals(content, otherContent))
		{
			return false;
		}
		return true;
	}

  /**
   * Compression enabled flag 
	 * @param enabled compression enabled flag
   */
	public void setCompression(boolean enabled)
	{	
		compressionEnabled = enabled;
	}
 
  /**
   * Compression version to be used 
	 * @param version compression version to be used
   */
  public void setCompressionVersion(int version)
  {
		compressionVersion = version;
	}
  
  /**
   * Compression enabled flag 
	 * @return compression enabled flag
   */
	public boolean isCompression()
	{	
		return compressionEnabled;
	}

  /**
   * Compression version to be used 
	 * @return compression version to be used
   */
  public int getCompressionVersion()
  {
		return compressionVersion;
	}
  
  /**
   * Sets the transcoded flag
   */
  public void setTranscoded(boolean transcoded)
  {
	  this.transcoded = transcoded;
  }
  
  /**
   * Returns the transcoded flag
   */
  public boolean isTranscoded()
  {
	  return this.transcoded;
  }

}
