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
import net.rim.ippp.util.HexDump;
import net.rim.ippp.impl.core.http.filter.ProxyConstants;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.utilities.attributes.AttributeNotFoundException;
import net.rim.web.utilities.attributes.Attributes;

/**
 * Base class for all HTTP transmissions (requests and responses)
 * Responsible to manage
 * - Transmission attributes
 * - Headers
 * - Transmission sending / receiving through streams
 * - Parameters managements
 * - Content management
 * - Various HTTP utility functions
 */

public abstract class HttpTransmission implements ProxyConstants, ProtocolConstants, Serializable
{

	private static final String CRLF = "\r\n";

	// Various transmission attributes property names
	public static final String versionAttributeName = "TranVersion";
	public static final String methodAttributeName = "TranMethod";
	public static final String requestUriAttributeName = "TranRequestURI";
	public static final String requestQueryAttributeName = "TranRequestQueryString";
	public static final String statusAttributeName = "TranStatus";
	public static final String statusPhraseAttributeName = "TranStatusPhrase";
	public static final String contentAttributeName = "TranContent";

	public static final String requestAttributeName = "TranRequest";

	public Attributes headers;
	public Attributes transmissionAttributes;
	public Vector parameters;

	public boolean compression = false;
	public int compressionVersion = 16;
	public boolean transcoded = false;

	public static RimPublicProperties publicProperties = RimPublicProperties.getInstance();

	private static final String debugLoggingProperty = "application.handler.https.logging.header.rimdebug";

	/** US ASCII character decoder */

	public static CharsetDecoder asciiDecoder = Charset.forName("US-ASCII").newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT);

	/**
	 * HttpTransmission constructor
	 */
	public HttpTransmission()
	{
		// Resetting here means headers, parameters and attributes are never null after
		// construction.
		resetState();

	} // HttpTransmission

	/**
	 * Decodes all (x-www-form-urlencoded) parameters in the parameterString
	 * parameter
	 * 
	 * @param parameterString
	 *           A set of parameters, separated with "&"
	 */
	@SuppressWarnings({ "unchecked" })
	public void decodeParameters(String parameterString)
	{
		// StringTokenizer skips empty tokens, so "a=1&&b=2" yields two parameters. Tokens
		// HttpParameter rejects are dropped without notice.
		HttpParameter parameter = null;

		// Tokenize the string, using '&' as the separator
		StringTokenizer tokenizer = new StringTokenizer(parameterString, "&");
		while(tokenizer.hasMoreElements())
		{
			try
			{
				parameter = new HttpParameter((String) tokenizer.nextToken());
				parameters.addElement(parameter);
			}
			catch(HttpParameterException e)
			{
				// Bad parameter, ignored
			}
		} // while

	} // decodeParameters

	/**
	 * Attribute getter. Get transmission content
	 * 
	 * @return transmission content
	 */
	public byte[] getContent()
	{
		byte[] content = null;

		try
		{
			content = transmissionAttributes.getAttributeAsByteArray(contentAttributeName);
		}
		catch(AttributeNotFoundException anfe)
		{
			// A missing content attribute is returned as null. hasContent is therefore true for an
			// empty array but false for null.
			content = null;
		}

		return content;

	} // getContent

	/**
	 * Helper method to get the content-length as an integer
	 * 
	 * @return the content-length, as an integer
	 */
	public int getContentLength()
	{
		// Retrieve the content length header
		HttpHeader contentLengthHeader = getHeader("Content-Length");
		// -1 marks an absent header and can be told apart from a declared length of 0.
		if(contentLengthHeader == null)
		{
			// No such header, return -1
			return -1;
		} // if

		// Convert the content length to an integer and return it
		return contentLengthHeader.getValueAsInt();

	} // getContentLength

	/**
	 * HTTP headers getter
	 * 
	 * @param headerName
	 *           name of the HTTP header to get
	 * @return HTTP header object corresponding to the header name
	 */
	@SuppressWarnings( { "unchecked" })
	public HttpHeader getHeader(String headerName)
	{
		Object headerList = null;

		HttpHeader header;
		try
		{
			// Header names are stored lowercased, so lookups are case-insensitive. Only the first
			// value of a repeated header is returned; the others hang off getNextHeader.
			header = (HttpHeader) headers.getAttributeAsObject(headerName.toLowerCase());
		}
		catch(ClassCastException e)
		{
			// A stored attribute that is not an HttpHeader is reported as absent rather than
			// thrown.
			header = null;
		}
		catch(AttributeNotFoundException e)
		{
			header = null;
		}

		return header;

	} // getHeader

	/**
	 * HTTP headers getter
	 * 
	 * @return enumeration of all HTTP headers of the HTTP transmission
	 */
	@SuppressWarnings("unchecked")
	public Enumeration getHeaders()
	{
		Vector headerList = new Vector();
		HttpHeader header = null;

		// Get the enumeration of the header names
		Enumeration names = headers.getAttributeNames();
		while(names.hasMoreElements())
		{
			try
			{
				header = (HttpHeader) headers.getAttributeAsObject(names.nextElement());
				headerList.addElement(header);
			}
			catch(AttributeNotFoundException anfe)
			{
				// Skipped
			}
		}

		return headerList.elements();

	} // getHeaders

	/**
	 * Query for a parameter
	 * 
	 * @param name
	 *           parameter name
	 * @return parameter value or null if not found
	 */
	@SuppressWarnings("unchecked")
	public String getParameter(String name)
	{
		String value = null;
		HttpParameter parameter = null;

		// Query all parameters to find a matching one, if any
		for(int i = 0; i < parameters.size(); i++)
		{
			// The first parameter with a matching name wins; getParameterValues returns all of
			// them.
			parameter = (HttpParameter) parameters.elementAt(i);
			if(parameter.isNamed(name))
			{
				// Found it, return it
				value = parameter.getValue();
				break;

			} // if
		} // for

		return value;

	} // getParameter

	/**
	 * Query for a parameter as an int
	 * 
	 * @param name
	 *           parameter name
	 * @return parameter value or 0 if not found
	 */
	public int getParameterAsInt(String name)
	{
		// A missing parameter gives 0. A present but non-numeric value throws
		// NumberFormatException.
		int value = 0;

		// Query for the parameter
		String valueString = getParameter(name);
		if(valueString != null)
		{
			// Found it, get the int value from it
			value = Integer.parseInt(valueString);
		}

		return value;

	} // getParameterAsInt

	/**
	 * Query for the parameter names
	 * 
	 * @return enumeration of all parameter names
	 */
	@SuppressWarnings("unchecked")
	public Enumeration getParameterNames()
	{
		Vector names = new Vector();
		HttpParameter parameter = null;

		// Collect the names of all parameters
		for(int i = 0; i < parameters.size(); i++)
		{
			parameter = (HttpParameter) parameters.elementAt(i);
			names.addElement(parameter.getName());

		} // for

		return names.elements();

	} // getParameterNames

	/**
	 * Query for the parameter values
	 * 
	 * @param name
	 *           parameter name
	 * @return parameter value array
	 */
	@SuppressWarnings("unchecked")
	public String[] getParameterValues(String name)
	{
		Vector parameterValues = new Vector();
		HttpParameter parameter = null;

		// Query all parameters for ones with the same name and add their values
		// to the vector
		for(int i = 0; i < parameters.size(); i++)
		{
			parameter = (HttpParameter) parameters.elementAt(i);
			if(parameter.isNamed(name))
			{
				parameterValues.addElement(parameter.getValue());

			} // if
		} // for

		// Place the values in a string array
		String[] values = new String[parameterValues.size()];
		// With no match, the result is an empty array, not null.
		parameterValues.copyInto(values);

		return values;

	} // getParameterValues

	/**
	 * Remove a specific parameter
	 * 
	 * @param name
	 *           parameter name
	 */
	@SuppressWarnings( { "unchecked", "unused" })
	public void removeParameter(String name)
	{
		HttpParameter parameter = null;
		HttpParameter oldParameter = null;

		// Query all parameters to find matching ones, if any
		Iterator parameterIterator = parameters.iterator();
		while(parameterIterator.hasNext())
		{
			parameter = (HttpParameter) parameterIterator.next();
			if(parameter.isNamed(name))
			{
				// Removing through the iterator lets every parameter with that name be deleted in
				// one pass without breaking the iteration.
				parameterIterator.remove();

			} // if
		} // while

	} // removeParameter

	/**
	 * Get TransmissionLine. This method is implemented depending on the type of
	 * HTTP transmission (request/response)
	 * 
	 * @return transmission line
	 */
	public abstract String getTransmissionLine();

	/**
	 * Get a transmission line string from its parts
	 * 
	 * @param part1
	 *           First part of the transmission line
	 * @param part2
	 *           Second part of the transmission line
	 * @param part3
	 *           Third part of the transmission line
	 * @return the transmission line string
	 */
	public String getTransmissionLine(String part1, String part2, String part3)
	{
		// For example, "GET", "/a", "HTTP/1.1" give "GET /a HTTP/1.1\r\n". A null part is appended
		// as "null".
		StringBuffer transmissionLine = new StringBuffer();

		// Build up the transmission line
		transmissionLine.append(part1);
		transmissionLine.append(" ");
		transmissionLine.append(part2);
		transmissionLine.append(" ");
		transmissionLine.append(part3);
		transmissionLine.append(CRLF);

		// Return the result as a string
		return (transmissionLine.toString());

	} // getTransmissionLine

	/**
	 * Get transmission version
	 * 
	 * @return version attribute from HTTP transmission
	 */
	public String getVersion()
	{
		try
		{
			return transmissionAttributes.getAttributeAsString(versionAttributeName);
		}
		catch(AttributeNotFoundException anfe)
		{
			return null;
		}

	} // getVersion

	/**
	 * Determines whether the transmission has content
	 * 
	 * @return whether there the HTTP transmission contains content
	 */
	public boolean hasContent()
	{
		return ((getContent() != null));

	} // hasContent

	/**
	 * Query whether the HTTP transmission contains a certain header
	 * 
	 * @param headerName
	 *           name of the header to get
	 * @return whether the HTTP transmission headers list contain the header
	 */
	public boolean hasHeader(String headerName)
	{
		return (getHeader(headerName) != null);

	} // hasHeader

	/**
	 * HttpTransmission initialization.
	 * 
	 * @param transmissionStream
	 *           stream from which the HTTP transmission is received
	 * @throws IOException
	 *            Thrown on I/O error
	 */
	public void initialize(InputStream transmissionStream) throws IOException
	{
		// Clear the HTTP transmission state
		resetState();

		// Receive the transmission from the stream
		receiveTransmission(transmissionStream);

	} // initialize

	/**
	 * Verify the validity of this HTTP transmission object
	 * 
	 * @return true if the HTTP transmission is valid
	 */
	public abstract boolean isValid();

	/**
	 * HTTP headers setter
	 * 
	 * @param header
	 *           new value of the header
	 */
	@SuppressWarnings( { "unchecked", "unused" })
	public void putHeader(HttpHeader header)
	{
		// Null arg, ignore it
		if(header == null)
			return;

		// Get the current header value, if any
		HttpHeader currentHeader = null;
		// The store happens only when no header is found or its value differs. The header is
		// stored under its lowercased name and replaces whatever was there, including any values
		// chained to it.
		try
		{
			currentHeader = (HttpHeader) headers.getAttributeAsObject(header.getName());
		}
		catch(AttributeNotFoundException a)
		{
			// No current heasder, not a problem
			currentHeader = null;
		}

		// Check whether actually this is a new header's value
		if((currentHeader == null) || (!currentHeader.getValue().equals(header.getValue())))
		{
			// Yes, let's set in the new value
			headers.setAttribute(header.getName().toLowerCase(), header);

		} // if

	} // putHeader

	/**
	 * Generic reading of an HTTP transmission
	 * 
	 * @param transmissionStream
	 *           stream from which the HTTP transmission is received
	 * @throws IOException
	 *            Thrown on I/O error
	 */
	public void receiveTransmission(InputStream transmissionStream) throws IOException
	{
		// Receive the transmission, including content by default
		receiveTransmission(transmissionStream, true);

	} // receiveTransmission

	/**
	 * Generic reading of an HTTP transmission
	 * 
	 * @param transmissionStream
	 *           stream from which the HTTP transmission is received
	 * @param readContent
	 *           Whether the content (if any) shold be read or not
	 * @throws IOException
	 *            Thrown on I/O error
	 */
	public void receiveTransmission(InputStream transmissionStream, boolean readContent) throws IOException
	{
		// Receive the transmission line
		setTransmissionLine(receiveTransmissionLine(transmissionStream));

		// Verify transmission line validity
		if(isValid())
		{
			// Receive the transmission headers
			receiveTransmissionHeaders(transmissionStream);

			// If requested, receive the transmission content
			if(readContent)
			{
				// Receive the transmission content
				receiveContent(transmissionStream);

			} // if
		} // if

	} // receiveTransmission

	/**
	 * Read HttpTransmission content from the stream
	 * 
	 * @param transmissionStream
	 *           stream from which content is read
	 * @throws IOException
	 *            Thrown on I/O error
	 */
	public void receiveContent(InputStream transmissionStream) throws IOException
	{
		// Framing depends on the headers, and for responses on the status, so the transmission
		// line and headers must already have been received. A request without any of the three
		// content headers gets no content set, so getContent stays null after a reset.
		if(shouldHaveContent())
		{
			// Check for transfer encoding
			HttpHeader transferEncodingHeader = null;
			// After dechunking, the stored bytes are plain content, so Transfer-Encoding is
			// dropped. A resend then does not announce chunk framing the stored bytes no longer
			// have.
			if(((transferEncodingHeader = getHeader("Transfer-Encoding")) != null) && ("chunked".equalsIgnoreCase(transferEncodingHeader.getValueAsString())))
			{
				// Chunked encoding, receive the content using the chunked
				// encoding mechanism
				setContent(ProtocolUtilities.receiveBytes(transmissionStream, true));

				// Remove this header from the list (it does not make sense to
				// have it anymore)
				removeHeader("Transfer-Encoding");

			}
			else
			{
				// No chunked encoding, check if content has a length
				HttpHeader contentLengthHeader = null;
				if((contentLengthHeader = getHeader("Content-Length")) != null)
				{
					// Content has a length, get it and receive the content
					int contentLength = contentLengthHeader.getValueAsInt();
					// A length of 0 reads nothing and stores an empty array. A negative length is
					// treated like a missing header: the stream is read until it ends.
					if(contentLength >= 0)
					{
						// Positive or 0 content length, only read that many
						// bytes
						setContent(ProtocolUtilities.receiveContentLengthBytes(transmissionStream, contentLength));
					}
					else
					{
						// Negative content length, read without a length
						setContent(ProtocolUtilities.receiveBytes(transmissionStream, false));
					}
				}
				else
				{
					// No chunked encoding, no content-length, read without a
					// length
					setContent(ProtocolUtilities.receiveBytes(transmissionStream, false));
				}
			}
		}
		else
		{
			// The transmission should not have any content, try to read a little
			// nonetheless (if it is a response)
			if(this instanceof HttpResponse)
			{
				// Only responses get here. For 1xx, 204 and 304 shouldHaveContent is always false,
				// so those statuses always take this path and end with an empty, non-null body.
				// Any other response without Transfer-Encoding, Content-Length or Content-Type is
				// read until the stream ends.
				int receivedStatus = ((HttpResponse) this).getStatusAsInt();

				// 1xx, 204 and 304 responses carry no content: drop the
				// "Content-Type" header and set an empty body
				if(receivedStatus >= 100 && receivedStatus < 200 || receivedStatus == 204 || receivedStatus == 304)
				{
					removeHeader("Content-Type");
					setContent(new byte[0]);
					return;
				}
				else
				{
					// Otherwise read whatever content is there
					setContent(ProtocolUtilities.receiveBytes(transmissionStream, false));
				} // if
			} // if
		}

	} // receiveContent

	/**
	 * Read HttpTransmission content from the stream
	 * 
	 * @param transmissionStream
	 *           stream from which content is read
	 * @param maxBytesToRead
	 *           the maximum number of bytes to read (if <0, behavior as
	 *           receiveContent(InputStream)
	 * @throws IOException
	 *            Thrown on I/O error
	 */
	public void receiveContent(InputStream transmissionStream, int maxBytesToRead) throws IOException
	{
		// If all requested, do not limit read size
		if(maxBytesToRead < 0)
		{
			// A negative limit means no limit; the full framing rules apply.
			receiveContent(transmissionStream);
		}
		else
		{
			// Check if content has a length
			HttpHeader contentLengthHeader = null;
			// This bounded path frames only by Content-Length. Transfer-Encoding and the status
			// rules of shouldHaveContent are not consulted here.
			if((contentLengthHeader = getHeader("Content-Length")) != null)
			{
				// Content has a length, get it and receive the content
				int contentLength = contentLengthHeader.getValueAsInt();
				setContent(ProtocolUtilities.receiveContentLengthBytes(transmissionStream, contentLength, maxBytesToRead));
			}
			else
			{
				// No content-length, read up to maxBytesToRead from the stream
				setContent(ProtocolUtilities.receiveBytes(transmissionStream, maxBytesToRead));
			} // if
		} // if

	} // receiveContent

	/**
	 * Read HTTP transmission headers from a stream and store in the Headers
	 * object
	 * 
	 * @param transmissionStream
	 *           stream from which headers are read
	 * @throws IOException
	 *            Thrown on I/O error
	 */
	public void receiveTransmissionHeaders(InputStream transmissionStream) throws IOException
	{
		HttpHeader header = null;

		// Receive all headers until we hit the empty header, signaling the end
		// of the transmission's headers
		// For multi-line headers, we use the following rules:
		// 1. If the first character of the line is a space or a tab, the
		// trimmed line is appended to the current header, separated by a
		// single space
		// 2. If the first character of the line is not a space or tab, it is a
		// completely
		// new header, so we should add in the current header and start a new one
		String headerLine = null;
		StringBuffer accumulatedHeader = null;
		// Headers end at the first empty line. A line starting with a space or tab continues the
		// previous header and is joined with one space, e.g. "X-A: one" + "\ttwo" gives "X-A: one
		// two". A continuation line that comes before any header has nothing to join, so it starts
		// a header of its own.
		while(((headerLine = ProtocolUtilities.receiveLineNoTrim(transmissionStream)).length() > 0))
		{
			// ditch the continuation char
			if((headerLine.charAt(0) == ' ' || headerLine.charAt(0) == '\t') && accumulatedHeader != null)
			{
				accumulatedHeader.append(' ').append(headerLine.trim());
			}
			else
			{
				// flush the header we have if any before storing what we read
				if(accumulatedHeader != null)
				{
					// The previous header is stored only once a non-continuation line shows it is
					// complete.
					this.addHeader(accumulatedHeader.toString().trim());
				}
				accumulatedHeader = new StringBuffer(headerLine.trim());
			}
		}
		// flush the last header
		if(accumulatedHeader != null)
		{
			// The loop never stores the last accumulated header, so it is flushed here.
			this.addHeader(accumulatedHeader.toString().trim());
			accumulatedHeader = null;
		}

	} // receiveTransmissionHeaders

	/**
	 * add a HTTP header to the current set of headers - handles multiple header
	 * values of the same name
	 * 
	 * @param newHeader
	 *           the HTTP header
	 */
	public void addHeader(HttpHeader newHeader)
	{
		// Headers that fail isValid are dropped silently. For a repeated name, the new header is
		// appended at the end of the existing chain, so the values keep their arrival order.
		if(newHeader.isValid())
		{
			String name = newHeader.getName();

			// if there is multiple header values, make a list
			if(this.hasHeader(name))
			{
				// The first header of a name is the head of a linked list of values for that name;
				// this loop walks to the tail.
				HttpHeader firstHeader = this.getHeader(name);
				HttpHeader previous = firstHeader;
				HttpHeader next = firstHeader;

				do
				{
					next = previous.getNextHeader();
					if(next != null)
					{
						previous = next;
					}
				}
				while(next != null);

				// set this header to be the next in the linked list.
				previous.setNextHeader(newHeader);
			}
			else
			{
				this.putHeader(newHeader);
			}
		}
	}

	/**
	 * add a HTTP header to the current set of headers - convenience method that
	 * creates an HttpHeader from the string
	 * 
	 * @param newHeaderString
	 *           the HTTP header string
	 */
	public void addHeader(String newHeaderString)
	{
		// An empty line yields no header.
		if(newHeaderString.length() > 0)
		{
			HttpHeader newHeader = new HttpHeader(newHeaderString);
			this.addHeader(newHeader);
		}
	}

	/**
	 * Read HTTP transmission headers from a servlet request and store in the
	 * Headers object
	 * 
	 * @param request
	 *           request from which headers are read
	 * @throws IOException
	 *            Thrown on I/O error
	 */
	public void receiveTransmissionHeaders(HttpServletRequest request) throws IOException
	{
		// Copy all headers of the request

		Enumeration names = request.getHeaderNames();

		while(names.hasMoreElements())
		{
			String name = ((String) names.nextElement());
			// getHeader on a servlet request returns only the first value of that name. Repeated
			// names in the enumeration are chained like parsed headers.
			String value = request.getHeader(name);

			HttpHeader newHeader = new HttpHeader(name, value);

			if(this.hasHeader(name))
			{
				// if there is multiple header values, make a list

				HttpHeader firstHeader = this.getHeader(name);
				HttpHeader previous = firstHeader;
				HttpHeader next = firstHeader;

				do
				{
					next = previous.getNextHeader();
					if(next != null)
					{
						previous = next;
					}
				}
				while(next != null);

				// set this header to be the next in the linked list.
				previous.setNextHeader(newHeader);
			}
			else
			{
				this.putHeader(newHeader);
			}

		}

	} // receiveTransmissionHeaders

	/**
	 * receive the HTTP transmission line
	 * 
	 * @param transmissionStream
	 *           input stream containing the HTTP traffic
	 * 
	 * @return array of string parts from the HTTP transmission line
	 * 
	 * @throws IOException
	 *            Thrown on I/O error
	 */
	public abstract String[] receiveTransmissionLine(InputStream transmissionStream) throws IOException;

	/**
	 * HTTP headers remover
	 * 
	 * @param headerName
	 *           the name of the header to remove
	 */
	public void removeHeader(String headerName)
	{
		try
		{
			// The name is lowercased and trimmed to match the key under which headers are stored.
			String tmp = headerName.toLowerCase().trim();
			headers.removeAttribute(tmp);
		}
		catch(ClassCastException e)
		{
			// the object wasnt a header or null
		}
	}

	/**
	 * HTTP headers remover
	 * 
	 * @param header
	 *           the header to remove
	 */
	public void removeHeader(HttpHeader header)
	{
		if(header != null)
		{
			headers.removeAttribute(header.getName().toLowerCase());
		}
	}

	/**
	 * Clear transmission state. Reset transmission attributes and headers
	 */
	public void resetState()
	{
		// The attributes object must exist before setVersion writes into it. A transmission whose
		// line carries no version therefore reports HTTP/1.0.
		resetHeaders();

		// Reset parameters
		parameters = new Vector();

		// Reset various transmission attributes
		transmissionAttributes = new Attributes();

		// Set the version to "HTTP 1.0" so that if we don't get a version, we'll
		// know that
		// we're talking to an HTTP 1.0 service.
		setVersion("HTTP/1.0");

	} // resetState

	/**
	 * Clear transmission state. Reset headers
	 */
	public void resetHeaders()
	{
		// Reset HTTP headers
		headers = new Attributes();

	} // resetHeaders

	/**
	 * send a HTTP transmission
	 * 
	 * @param transmissionStream
	 *           stream on which the HTTP transmission should be sent
	 * 
	 * @throws IOException
	 *            Thrown on I/O error
	 */
	public abstract void sendTransmission(DataOutputStream transmissionStream) throws IOException;

	/**
	 * Send HTTP transmission onto the specified stream
	 * 
	 * @param transmissionStream
	 *           stream on which the HTTP transmission should be sent
	 * 
	 * @throws IOException
	 *            Thrown on I/O error
	 */
	public void sendTransmission(OutputStream transmissionStream) throws IOException
	{
		// Wrap the stream in a data output stream
		DataOutputStream dataOutputStream = new DataOutputStream(transmissionStream);

		// Send the transmission
		sendTransmission(dataOutputStream);

	} // sendTransmission

	/**
	 * HTTP transmission content setter
	 * 
	 * @param newContent
	 *           new HTTP transmission content
	 */
	public void setContent(byte[] newContent)
	{
		// Store in the new content
		transmissionAttributes.setAttribute(contentAttributeName, newContent);

	} // setContent

	/**
	 * Convenience function for setting content-length header
	 * 
	 * @param length
	 *           new content-length value
	 */
	public void setContentLength(int length)
	{
		// putHeader leaves the header unchanged when the value is the same.
		putHeader(new HttpHeader("Content-Length", Integer.toString(length)));

	} // setContentLength

	/**
	 * Convenience function for setting the content-type header
	 * 
	 * @param contentType
	 *           new content-type value
	 */
	public void setContentType(String contentType)
	{
		putHeader(new HttpHeader("Content-Type", contentType));

	} // setContentType

	/**
	 * HTTP header setter.
	 * 
	 * @param newHeader
	 *           HTTP header, which will be added to the transmission headers
	 */
	public void setHeader(HttpHeader newHeader)
	{
		// Setup the header.
		headers.setAttribute(newHeader.getName().toLowerCase(), newHeader);

	} // setHeader

	/**
	 * Copy headers from another transmission.
	 * 
	 * @param from
	 *           transmission whose headers are copied
	 * @param overwrite
	 *           whether existing headers are overwritten
	 */
	@SuppressWarnings( { "unchecked", "unused" })
	public void copyHeadersFrom(HttpTransmission from, boolean overwrite)
	{
		HttpHeader header = null;
		HttpHeader copiedHeader = null;

		// Copy all headers from transmission
		Enumeration fromHeaders = from.getHeaders();
		while(fromHeaders.hasMoreElements())
		{
			header = (HttpHeader) fromHeaders.nextElement();
			if(header != null)
			{
				// Copy headers that do not exist (or overwrite if requested)
				if((!headers.hasAttribute(header.getName().toLowerCase())) || (overwrite))
				{
					// The copy is built from name and value only, so values chained to the source
					// header are not carried over. With overwrite, an existing chain for that name
					// is replaced.
					copiedHeader = new HttpHeader(header.getName(), header.getValue());
					setHeader(copiedHeader);

				} // if
			} // if
		} // while

	} // copyHeadersFrom

	/**
	 * Convenience function for setting/changing a parameter
	 * 
	 * @param name
	 *           name of the parameter
	 * @param value
	 *           new parameter value
	 */
	public void setParameter(String name, int value)
	{
		setParameter(name, String.valueOf(value));

	} // setParameter

	/**
	 * Convenience function for setting/changing a parameter
	 * 
	 * @param name
	 *           name of the parameter
	 * @param value
	 *           new parameter value
	 */
	public void setParameter(String name, String value)
	{
		// Appends rather than replaces. An earlier parameter of the same name stays first, so
		// getParameter keeps returning the older value.
		HttpParameter parameter = null;
		try
		{
			parameter = new HttpParameter(name, value);
			parameters.addElement(parameter);
		}
		catch(HttpParameterException e)
		{
			// Bad parameter, ignored
		}

	} // setParameter

	/**
	 * Convenience function for setting/changing a parameter
	 * 
	 * @param newParameter
	 *           HTTP parameter to add to the parameters list
	 */
	public void setParameter(HttpParameter newParameter)
	{
		if(newParameter != null)
		{
			parameters.addElement(newParameter);
		}

	} // setParameter

	/**
	 * Sets the transmission line
	 * 
	 * @param transmissionLineParts
	 *           Transmission line parts
	 */
	public abstract void setTransmissionLine(String[] transmissionLineParts);

	/**
	 * HTTP transmission version setter
	 * 
	 * @param version
	 *           new transmission HTTP version
	 */
	public void setVersion(String version)
	{
		transmissionAttributes.setAttribute(versionAttributeName, version);

	} // setVersion

	/**
	 * Called to allow transmission to self determine whether or not it should
	 * have content or not. By default it checks to see if normal content
	 * headers are present. If the HttpTransmission is an HttpResponse, it will
	 * check the status code to see if it has no content. If it has no content,
	 * but there are headers, then it is deemed these headers are meaningless so
	 * it will return false.
	 * 
	 * <pre>
	 *       If any of the following conditions are true
	 *       						1. "Content-Type" header is present
	 *       						OR
	 *       						2. "Content-Length" header is present
	 *       						OR
	 *       						3. "Transfer-Encoding" header
	 *                							is present
	 *       
	 *       Then the response should have content. Otherwise the response
	 *       is assumed to have an empty entity
	 * </pre>
	 * 
	 * @return true if this HttpTransmission should have content, otherwise false
	 */
	public boolean shouldHaveContent()
	{
		boolean result;

		// check status code for 1xx, 204, 304
		if(this instanceof HttpResponse)
		{
			int status = ((HttpResponse) this).getStatusAsInt();
			// These statuses never carry a body, whatever headers they have. Otherwise, any one of
			// the three headers is enough to expect content.
			if(status >= 100 && status < 200 || status == 204 || status == 304)
			{
				return false;
			}
		}

		// Content-Type alone counts, so a response with only that header is read until the stream
		// ends.
		result = this.hasHeader("Transfer-Encoding") || this.hasHeader("Content-Length") || this.hasHeader("Content-Type");

		return result;
	}

	/**
	 * Dumps out the details of the http transmission object using the data and
	 * information only available to the object itself.
	 * 
	 * @param omitSensitiveInfo
	 *           whether headers, parameters and content are left out
	 * @return the transmission dump
	 */
	@SuppressWarnings("unchecked")
	public StringBuilder toStringBuilder(boolean omitSensitiveInfo)
	{
		StringBuilder output = new StringBuilder();
		HttpHeader header = null;
		byte content[] = getContent();

		// Get the transmission start line
		output.append(CRLF).append("[Transmission Line Section]: ").append(CRLF);
		String transmissionLine = getTransmissionLine();
		output.append((transmissionLine != null) ? transmissionLine : "Invalid\r\n");

		// Now get each of the headers on a line by themselves
		output.append("[Headers Section]: ");
		Enumeration headers = getHeaders();
		if(headers.hasMoreElements())
		{
			// This is the number of distinct header names. Extra values chained under one name are
			// printed but not counted.
			output.append(this.headers.getAttributeCount());
			output.append(" headers").append(CRLF);
		}
		else
		{
			output.append("0 headers").append(CRLF);
		} // if

		// Headers from the HTTP transmission. If sensitive information is
		// omitted
		// and application.handler.https.logging.header.rimdebug is not set, don't
		// show the
		// headers.
		if(omitSensitiveInfo == false || publicProperties.getBooleanProperty(debugLoggingProperty, false))
		{
			while(headers.hasMoreElements())
			{
				header = (HttpHeader) headers.nextElement();
				do
				{
					// Even when headers are shown, authorization values are replaced by their
					// length so the credentials never reach the dump.
					if(header.getName().equalsIgnoreCase("authorization") || header.getName().equalsIgnoreCase("proxy-authorization"))
					{
						output.append(header.getName()).append(':').append("[value length = ").append(header.getValue().length()).append("]");
					}
					else
					{
						output.append(header.toString());
					}
					output.append(CRLF);
					header = header.getNextHeader();
				}
				while(header != null);
			}
		}

		// Parameter for the HTTP Transmission
		output.append("[Parameters Section]: ");
		output.append(parameters.size());
		output.append(" parameters").append(CRLF);
		if(omitSensitiveInfo == false || publicProperties.getBooleanProperty(debugLoggingProperty, false))
		{
			HttpParameter parameter = null;
			for(int i = 0; i < parameters.size(); i++)
			{
				parameter = (HttpParameter) parameters.elementAt(i);
				output.append(parameter.getName());
				output.append('=');
				output.append(parameter.getValue());
				output.append(CRLF);

			} // for
		}

		// Content for the HTTP Transmission
		output.append("[Entity Content Section]: ");
		// Null and zero-length content both print as 0 bytes.
		if(content != null && content.length > 0)
		{
			output.append(content.length);
		}
		else
		{
			output.append('0');

		} // if
		output.append(" bytes");

		// Content for the HTTP Transmission if enabled
		if(omitSensitiveInfo == false && publicProperties.getBooleanProperty("application.handler.http.logging.verbose", false) && content != null)
		{
			// Content is printed only when sensitive data is allowed and the verbose property is
			// on. Textual types are decoded; other types are hex-dumped only if the super-verbose
			// property is also on.
			header = getHeader("content-type");
			if(header != null && (header.getValue().toLowerCase().startsWith("text") || header.getValue().toLowerCase().startsWith("multipart") || header.getValue().toLowerCase().startsWith("application/xhtml+xml") || header.getValue().toLowerCase().startsWith("application/rdf+xml")))
			{
				output.append(CRLF).append("---------- Content -------------").append(CRLF);
				// The decoder is one static instance shared by every transmission and holds
				// decoding state, so it is locked and reset before each use. Because it reports
				// malformed or unmappable input, any byte outside US-ASCII throws, and the content
				// is hex-dumped instead.
				synchronized(asciiDecoder)
				{
					asciiDecoder.reset();
					ByteBuffer bytes = ByteBuffer.wrap(content);
					try
					{
						output.append(asciiDecoder.decode(bytes));
					}
					catch(Throwable bce)
					{
						// The HexDump constructor appends the dump to output; the local variable
						// is never read.
						HexDump hd = new HexDump(content, output);
					}
				}
			}
			else if(publicProperties.getBooleanProperty("application.handler.http.logging.verbose.super", false))
			{
				output.append(CRLF).append("---------- Content -------------").append(CRLF);
				HexDump hd = new HexDump(content, output);
			}
		}

		return output;

	} // toStringBuilder

	@Override
	public boolean equals(Object object)
	{
		if(!(object instanceof HttpTransmission))
			return false;

		HttpTransmission other = (HttpTransmission) object;
		String line = this.getTransmissionLine();

		if(line == null ? other.getTransmissionLine() != null : !line.equals(other.getTransmissionLine()))
			return false;

		Enumeration thisEnum = this.getHeaders();
		Enumeration otherEnum = other.getHeaders();
		HttpHeader thisHeader, otherHeader;
		while(thisEnum.hasMoreElements())
		{
			thisHeader = (HttpHeader) thisEnum.nextElement();
			if(!otherEnum.hasMoreElements())
				return false;

			// The other header is taken only to keep the two enumerations in step, so a differing
			// number of names is detected. Values are matched by name, so the enumeration order
			// does not matter.
			otherHeader = (HttpHeader) otherEnum.nextElement();
			if(!thisHeader.equals(other.getHeader(thisHeader.getName())))
				return false;
		}

		if(otherEnum.hasMoreElements())
			return false;

		byte[] thisContent = this.getContent();
		byte[] otherContent = other.getContent();

		// Null content equals only null content. Two arrays are equal when their bytes match.
		if(thisContent == null)
		{
			if(otherContent != null)
				return false;

		}
		else if(otherContent == null)
			return false;

		if(!Arrays.equals(thisContent, otherContent))
			return false;

		return true;

	}

	public void setCompression(boolean supportCompression)
	{
		this.compression = supportCompression;
	}

	public void setCompressionVersion(int version)
	{
		this.compressionVersion = version;
	}

	public boolean isCompression()
	{
		return this.compression;
	}

	public int getCompressionVersion()
	{
		return this.compressionVersion;
	}

	public void setTranscoded(boolean b)
	{
		this.transcoded = b;
	}

	public boolean isTranscoded()
	{
		return this.transcoded;
	}
}
