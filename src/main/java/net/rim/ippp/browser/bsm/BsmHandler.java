/*
 * Serves one session-management request per connection. run reads a request line and a header
 * block, then reads a body of exactly Content-Length bytes and dispatches on the request line's
 * first character to Connect, Update or Disconnect, each of which parseBody parses with a command
 * code. The reply is a single status line, 200 or 500, that echoes the negotiated protocol
 * version, and on failure the body bytes are logged as decimals. readLine works byte by byte over
 * a pushback stream, so a lone CR can end a line without consuming the byte that follows it.
 */
package net.rim.ippp.browser.bsm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

import net.rim.ippp.transport2.ProtocolElement;
import net.rim.ippp.logging6.PaneLogger;
import net.rim.ippp.push.protocol.ProtocolHandler;
import net.rim.ippp.connection.Connection2;
import net.rim.ippp.util.IntObjectMap;
import net.rim.ippp.a.b.v.l.aX.BsmSaxParser;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;

import org.xml.sax.SAXException;

public class BsmHandler implements ProtocolHandler, BsmConstants {

	// Log tag
	private static final String TAG = "BSM";

	/**
	 * Matched anywhere in the second request line, and the text after it is parsed as the body
	 * length.
	 */
	private static final String CONTENT_LENGTH_HEADER = "Content-Length:";

	/*
	 * ************************************************************************************************************* Instance
	 * Variables
	 * *************************************************************************************************************
	 */

	private Connection2 connection;
	/**
	 * False only when the request line names version 1.0. It selects which body parser parseBody
	 * uses.
	 */
	private boolean protocol11;
	private String protocolVersion;
	private String devicePin;
	/** Pushback stream beneath the request input, so readLine can return a byte to it. */
	private PushbackInputStream lineInput;

	/**
	 * Only stores the connection, which run reads later, so attach must come before run.
	 */
	public void attach(final Connection2 connection, final ProtocolElement protoelem) throws IOException {
		this.connection = connection;
	}

	public void run() throws IOException {
		String request;
		boolean commandSuccess = true;
		String commandString = "";

		// lineInput must be set before any readLine call, because readLine pushes bytes back into
		// it.
		lineInput = new PushbackInputStream(connection.getInputStream());
		final DataInputStream in = new DataInputStream(lineInput);
		DataOutputStream out;

		// The connection's name serves as the device PIN in logs and as the storage key when a
		// Connect fails.
		devicePin = connection.getName();

		try {
			// Read first line of request
			request = readLine(in);
			if (request == null || request.length() == 0) {
				final String errorMsg = "BSM Handler error receiving request line";
				PaneLogger.log(1, TAG, errorMsg);
				throw new IOException(errorMsg);
			}

			// get the supported protocol version
			int index = request.indexOf("BSM/");

			// Everything after the first "BSM/" is the version, so "C BSM/1.0" gives "1.0". A
			// request line without that marker leaves protocolVersion null.
			if (index != -1) {
				protocolVersion = request.substring(index + 4).trim();
			}

			// check version number
			if (protocolVersion != null && protocolVersion.startsWith("1.0")) {
				protocol11 = false;
			} else {
				// Any version other than 1.0, including a missing one, is treated as 1.1 and
				// echoed back as 1.1 in the reply.
				protocol11 = true;
				protocolVersion = "1.1";
			}

			// parse content length
			String contentLength = readLine(in);
			if (contentLength == null || contentLength.length() == 0) {
				final String errorMsg = "BSM Handler error receiving content length header";
				PaneLogger.log(1, TAG, errorMsg);
				throw new IOException(errorMsg);
			}

			// skip the remaining header lines
			String line = readLine(in);
			// Header lines after the second one are read and ignored until a blank line or the end
			// of the stream.
			while ((line != null) && (line.length() != 0)) {
				line = readLine(in);
			}

			// Without a Content-Length token in the second line the body is taken as empty, so no
			// body bytes are read.
			int contentLen = 0;

			index = contentLength.indexOf(CONTENT_LENGTH_HEADER);

			if (index != -1) {
				try {
					contentLen = Integer.parseInt(contentLength.substring(index + CONTENT_LENGTH_HEADER.length()).trim());
				} catch (Exception e) {
					// We were expecting an integer value here after the "Content-Length:" token.
					final String errorMsg = "BSM Handler error parsing content length";
					PaneLogger.log(1, TAG, errorMsg);
					throw new IOException(errorMsg);
				}
			}

			// parseInt accepts a leading minus sign, so a negative length gets through parsing and
			// has to be rejected here.
			if (contentLen < 0) {
				final String errorMsg = "BSM Handler error parsing content length";
				PaneLogger.log(1, TAG, errorMsg);
				throw new IOException(errorMsg);
			}

			// Buffers are capped at 8192 bytes, so a large declared length is never allocated up
			// front. For example, a length of 20000 takes at least three reads, the last asking
			// for at most 3616 bytes. A length of 0 makes empty buffers and skips the loop.
			final ByteArrayOutputStream received = new ByteArrayOutputStream(Math.min(contentLen, 8192));
			final byte chunk[] = new byte[Math.min(contentLen, 8192)];

			int left = contentLen;
			int read;
			while (left > 0) {
				read = in.read(chunk, 0, Math.min(left, chunk.length));
				// If the stream ends before the declared length, the whole request fails rather
				// than processing a short body.
				if (read == -1) {
					final String errorMsg = "BSM Handler error recieving BSM content data";
					PaneLogger.log(1, TAG, errorMsg);
					throw new IOException(errorMsg);
				}
				received.write(chunk, 0, read);
				left -= read;
			}

			final byte content[] = received.toByteArray();

			// process the commands
			final ByteArrayInputStream bais = new ByteArrayInputStream(content);
			final DataInputStream dis = new DataInputStream(bais);
			// request is non-empty here, so charAt(0) exists. Only the first character picks the
			// command, so any line that starts with C is a Connect.
			switch (request.charAt(0)) {
				case 'D':
					commandString = "Disconnect";
					/*
					 * if trouble parsing the Disconnect command, the disconnect could fail.
					 */
					try {
						// Command codes passed to parseBody are 0 for Connect, 1 for Update and 2
						// for Disconnect.
						parseBody(dis, devicePin, 2);
					} catch (Exception e) {
						commandSuccess = false;
					}
					break;

				case 'C':
					commandString = "Connect";
					try {
						parseBody(dis, devicePin, 0);
					} catch (Exception e) {
						// could not save the browser push session data to the
						// device
						// workaround: destroy the session in the device storage
						final DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(connection.getName());
						final DeviceStorageRecord dsr = storage.get("BrowserSession");
						if (dsr != null) {
							storage.remove(dsr);
						}
						commandSuccess = false;
					}
					break;

				case 'U':
					commandString = "Update";
					try {
						parseBody(dis, devicePin, 1);
					} catch (Exception e) {
						commandSuccess = false;
					}
					break;

				default:
					// should not be here
					PaneLogger.log(1, TAG, "DEVICEPIN = " + devicePin + ", Unknown BSM command - " + request);
					// An unknown command throws before any reply is written, and the outer finally
					// still closes the input.
					throw new IOException("BSM: Unknown command");
			}

			out = connection.getOutputStream();
			try {
				if (commandSuccess) {
					// writeUTF puts a two-byte length in front of the text, so the reply is
					// length-prefixed modified UTF-8, not raw text.
					out.writeUTF("BSM/" + protocolVersion + " 200\r\n\r\n");
					PaneLogger.log(4, TAG, "DEVICEPIN = " + devicePin + ", Successful " + commandString);
				} else {
					out.writeUTF("BSM/" + protocolVersion + " 500\r\n\r\n");
					PaneLogger.log(4, TAG, "DEVICEPIN = " + devicePin + ", " + commandString + " failed");
				}
			} catch (IOException e) {
				// the stream is broken. There is nothing left to do.
			} finally {
				// out is closed whether or not the write failed, and errors from close are ignored
				// too.
				try {
					out.close();
				} catch (IOException ex) {
				}
			}

			// A failed body is logged as signed decimal byte values separated by spaces, so the
			// bytes 0x03 and 0xFF log as "3 -1 ".
			if (!commandSuccess) {
				final StringBuffer buf = new StringBuffer();
				for (int i = 0; i < content.length; ++i) {
					buf.append(Byte.toString(content[i]));
					buf.append(' ');
				}
				PaneLogger.log(4, TAG, "DEVICEPIN = " + devicePin + ' ' + buf.toString());
			}
		} finally {
			// Closing in finally releases the input on every path, including each IOException
			// thrown above.
			in.close();
		}
	}

	public void stop() throws IOException {
	}

	/**
	 * Parses the command body, with the SAX parser for protocol 1.1 and with the 1.0 parser otherwise.
	 *
	 * @param devicePin
	 *            the device pin
	 * @param command
	 *            the command code
	 */
	private void parseBody(DataInputStream s, String devicePin, int command) throws IOException {
		// Both branches turn any parser failure into an IOException with no message, and run
		// catches that and reports it as a 500.
		if (protocol11) {
			try {
				final BsmSaxParser parser = new BsmSaxParser();
				final BsmSaxHandler bsmHandler = new BsmSaxHandler(devicePin, command);
				// The SAX parser gets the BSM code table as the start map and the attribute code
				// table as the end map, each under key 0.
				final IntObjectMap startMap = new IntObjectMap();
				startMap.put(0, BsmSaxHandler.getBsmCodes());
				final IntObjectMap endMap = new IntObjectMap();
				endMap.put(0, BsmSaxHandler.getAttributeCodes());
				parser.parse(s, bsmHandler, startMap, endMap, null);
			} catch (SAXException se) {
				PaneLogger.log(1, TAG, "DEVICEPIN = " + devicePin + " SAX parsing exception - "
						+ se.getMessage());
				throw new IOException();
			}
		} else {
			try {
				final BsmParser parser = new BsmParser();
				parser.parse(s, devicePin, command);
			} catch (Exception e) {
				PaneLogger.log(1, TAG, "DEVICEPIN = " + devicePin + "BSMParser1_0 parsing exception - "
						+ e.getMessage());
				throw new IOException();
			}
		}
	}

	/**
	 * Reads bytes up to LF, CR, CRLF or the end of the stream and returns them without the
	 * terminator, each byte widened to a char. When a CR is followed by any other byte, that byte
	 * is pushed back into lineInput so it starts the next line. Returns null only at the end of
	 * the stream with nothing read, and an empty line returns "".
	 */
	private final String readLine(final DataInputStream s) throws IOException {
		InputStream in = s;

		char buf[] = null;

		if (buf == null) {
			buf = new char[128];
		}

		int size = buf.length;
		int i = 0;
		int ch;

		loop: for (;;) {
			switch (ch = in.read()) {
				case -1:
				case '\n':
					break loop;
				case '\r':
					final int res = in.read();
					if (res != '\n' && res != -1) {
						lineInput.unread(res);
					}
					break loop;
				default:
					// size counts free slots. When it goes negative the buffer grows by 128 and
					// size is reset. For example, at i=128 the new buffer holds 256 chars and
					// leaves 127 free after this one.
					if (--size < 0) {
						char newBuf[] = new char[i + 128];
						size = newBuf.length - i - 1;
						System.arraycopy(buf, 0, newBuf, 0, i);
						buf = newBuf;
					}
					buf[i++] = (char) ch;
			}
		}
		if (ch == -1 && i == 0) {
			return null;
		}

		return String.copyValueOf(buf, 0, i);
	}
}
