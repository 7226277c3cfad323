/*
 * Parses an HTTP response byte by byte across calls. Headers and body go into one buffer, and an
 * HttpResponse over all of it is returned once the body is complete; null is returned while more
 * bytes are needed. Only the Content-Length header is parsed.
 */
package net.rim.protocol.im.service.ocwa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import net.rim.utility.transport.ssl.io.ProtocolDecoder;
import net.rim.web.retrieval.protocol.HttpResponse;

public class OCWAProtocolDecoder implements ProtocolDecoder {
	private ByteArrayOutputStream content;

	private int contentLength;

	private int contentBytesRead;

	/**
	 * Counts progress through "\r\n\r\n", from 0 to 4; the value 4 means the parser is reading the
	 * body.
	 */
	private int nlnlState;

	private StringBuffer headerName;

	private StringBuffer headerValue;

	public OCWAProtocolDecoder() {
		init();
	}

	private void init() {
		content = null;
		contentLength = 0;
		// Set to -1 so the first decode does not match contentLength 0 and parsing starts.
		contentBytesRead = -1;
		nlnlState = 0;
		headerName = new StringBuffer();
		headerValue = null;
	}

	/**
	 * After a response is returned, the next call finds the counts equal, resets, and returns null
	 * without consuming anything from buf.
	 */
	public Object decode(ByteBuffer buf) throws IOException {
		if (contentBytesRead == contentLength) {
			// previous response is complete; reset and wait for the next call
			init();
		} else {
			while (buf.hasRemaining()) {
				if (content == null) {
					content = new ByteArrayOutputStream();
				}
				byte oneByte = buf.get();
				if (nlnlState == 4) {
					// In Body
					content.write(oneByte);
					contentBytesRead++;
					if (contentBytesRead == contentLength) {
						return new HttpResponse(new ByteArrayInputStream(content.toByteArray()));
					}
				} else {
					if (headerValue != null) {
						headerValue.append((char) oneByte);
					}
					if (nlnlState == 2) {
						if (headerValue != null) {
							// Runs on the first byte after a CR LF. For "Content-Length: 12\r\n"
							// followed by X, headerValue holds " 12\r\nX"; cutting two characters
							// leaves " 12\r", and trim gives 12.
							headerValue.setLength(headerValue.length() - 2);
							contentLength = Integer.parseInt(headerValue.toString().trim());
							headerValue = null;
							if (contentLength < 0) {
								throw new IOException("Invalid Content-Length: " + contentLength);
							}
						}
						// The byte after a CR LF starts the next header name. The status line is
						// never collected, because headerName starts out empty.
						headerName.append((char) oneByte);
					} else if (headerName.length() > 0) {
						// The header name ends at the colon and is compared case-insensitively.
						if (':' == oneByte) {
							if (headerName.toString().equalsIgnoreCase("content-length")) {
								headerValue = new StringBuffer();
							}
							headerName.setLength(0);
						} else {
							headerName.append((char) oneByte);
						}
					}
					// In Header
					switch (oneByte) {
					case '\r':
						if (( 0 == nlnlState ) || ( 2 == nlnlState )) {
							nlnlState++;
						} else {
							nlnlState = 0;
						}
						break;
					case '\n':
						if (( 1 == nlnlState ) || ( 3 == nlnlState )) {
							nlnlState++;
						} else {
							nlnlState = 0;
						}
						break;
					default:
						nlnlState = 0;
						break;
					}
					// Header bytes are kept as well, so the HttpResponse receives the status line,
					// the headers and the body.
					content.write(oneByte);
					// The headers have ended. A Content-Length of zero, or no Content-Length at
					// all, returns at once with no body.
					if (nlnlState == 4) {
						contentBytesRead = 0;
						if (contentLength == 0) {
							return new HttpResponse(new ByteArrayInputStream(content.toByteArray()));
						}
					}
				}
			}
		}
		return null;
	}
}
