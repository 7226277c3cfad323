/*
 * Serves one BSM request from a device over a stream connection. accept stores the connection and
 * sets its read timeout. start then reads a request line, a Content-Length line and any further
 * headers up to a blank line, reads exactly the declared number of body bytes, and hands them to a
 * parser chosen by the protocol version; the request line's first character selects connect,
 * update or disconnect. A single status line (200 or 500) is written back and the output closed,
 * and on failure the body bytes are logged. start uses the connection stored by accept, and
 * readLine shares the pushback stream field that start creates.
 */
package net.rim.protocol.iplayer.connection.handler.device.browsersession;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.AbstractConnection;
import net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLog;
import net.rim.protocol.iplayer.connection2.Connection2;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.packet.tcp.PacketProtocol;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.IntObjectHashMap;
import net.rim.utility.xml.jaxp.SAXParserImpl;

import org.xml.sax.SAXException;
import net.rim.shared.service.log.LogService;

/**
 * BSM connection handler.
 */
public class BsmConnectionHandler extends AbstractConnectionHandler implements WbxmlTokens {
    /**
     * Handler name constant.
     */
    private static final String HANDLER_NAME = "BSM";

    /**
     * "Content-Length:" string constant.
     */
    private static final String CONTENT_LENGTH_HEADER = "Content-Length:";

    /**
     * Stream connection.
     */
    private StreamConnection connection;

    /**
     * Wbxml encoding flag.
     */
    private boolean xmlMode;

    /**
     * Protocol version
     */
    private String protocolVersion;

    /**
     * Device identification string of the connection; it is passed to the parser, which uses it to
     * look up the device's storage.
     */
    private String _deviceId;

    /**
     * PIN mapped from the device id; used here only to prefix log messages.
     */
    private String devicePin;

    /**
     * Pushback stream beneath the request input, so readLine can return a byte to it.
     */
    private PushbackInputStream lineInput;

    /**
     * Read once when the class loads; together with the "httpm" and "httpcm" features it decides
     * whether the reply advertises "MDS-Cap: mg".
     */
    private static boolean httpChannelEnabled = RimPublicProperties.getInstance().getBooleanProperty(
            "application.handler.httphandler.channel", true);

    /**
     * @see net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler#accept(net.rim.protocol.iplayer.connection2.Connection2,
     *      net.rim.protocol.iplayer.packet.tcp.PacketProtocol,
     *      net.rim.protocol.iplayer.connection.AbstractConnection)
     */
    @Override
    public void accept(Connection2 connection, PacketProtocol packetProtocol,
            AbstractConnection abstractConnection) {
        // The handler assumes a StreamConnection; any other Connection2 type fails with a
        // ClassCastException here.
        this.connection = (StreamConnection) connection;
        // Timeout in milliseconds from the property, defaulting to 60 * 1000 = 60000.
        this.connection.setTimeOut(RimPublicProperties.getInstance().getIntProperty(
                "application.handler.bsm.device.connection.timeout", 60 * 1000));
    }

    /**
     * @see net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler#start()
     */
    @Override
    public void start() throws IOException {
        // Get inputStream to read HTTP request line.
        lineInput = new PushbackInputStream(connection.getDataInput());
        // Reading through the pushback stream lets a byte that readLine pushes back after a lone
        // '\r' be seen again by later reads, including the body read.
        DataInputStream in = new DataInputStream(lineInput);
        // cache connection device id
        _deviceId = connection.getDeviceIdentificationString();
        devicePin = DeviceMappings.getInstance().getPin(_deviceId);
        try {
            // First line is BSM request line..
            String requestLine = readLine(in);
            // End of stream before any byte gives null, and an empty first line gives ""; both
            // abort before any parsing or reply.
            if (requestLine == null || requestLine.length() == 0) {
                String err = "BSM Handler error receiving request line";
                HandlerLog.log(LogService.LEVEL_ERROR, HANDLER_NAME, err);
                throw new IOException(err);
            }

            // Example: for a request line ending in "BSM/1.0", the text after the four-character
            // marker is "1.0".
            int protocolIndex = requestLine.indexOf("BSM/");
            if (protocolIndex != -1) {
                protocolVersion = requestLine.substring(protocolIndex + 4).trim();
            }

            // Any version not starting with "1.0", including a missing "BSM/" marker, selects the
            // WBXML parser and forces the reply version to "1.1". "1.0" or "1.0.2" keeps the
            // version as sent and selects BrowserSessionParser.
            if (protocolVersion == null || !protocolVersion.startsWith("1.0")) {
                xmlMode = true;
                protocolVersion = "1.1";
            } else {
                xmlMode = false;
            }

            // Then we have a Content-Length header..
            String contentLengthHeader = readLine(in);
            // The second line is taken as the Content-Length header without checking its name
            // here; the name is only searched for further down.
            if (contentLengthHeader == null || contentLengthHeader.length() == 0) {
                String err = "BSM Handler error receiving content length header";
                HandlerLog.log(LogService.LEVEL_ERROR, HANDLER_NAME, err);
                throw new IOException(err);
            }

            // Read in the rest of the headers..
            String header = readLine(in);

            // Remaining headers are skipped up to a blank line or end of stream, and their
            // contents are ignored.
            while (header != null && header.length() != 0) {
                header = readLine(in);
            }

            // Parse content length header value..
            int length = 0;
            // If the second line lacks "Content-Length:", length stays 0, no body is read, and the
            // parser gets an empty stream.
            int index = contentLengthHeader.indexOf(CONTENT_LENGTH_HEADER);
            if (index != -1) {
                try {
                    // Example: "Content-Length: 120" yields 120. Non-numeric text throws and is
                    // reported as an IOException.
                    length = Integer.parseInt(contentLengthHeader
                            .substring(index + CONTENT_LENGTH_HEADER.length()).trim());
                } catch (Exception e) {
                    String err = "BSM Handler error parsing content length";
                    HandlerLog.log(LogService.LEVEL_ERROR, HANDLER_NAME, err);
                    throw new IOException(err);
                }
            }

            // A negative number parses without error, so it is rejected separately.
            if (length < 0) {
                String err = "BSM Handler error parsing content length";
                HandlerLog.log(LogService.LEVEL_ERROR, HANDLER_NAME, err);
                throw new IOException(err);
            }

            // Read the content..
            ByteArrayOutputStream contentBuffer = new ByteArrayOutputStream(Math.min(length, 4096));
            // Reading in 4096-byte chunks, with the buffer's initial size capped at min(length,
            // 4096), avoids allocating the full declared length before any data arrives.
            byte[] chunk = new byte[4096];
            for (int toRead = length; toRead > 0;) {
                // Example: for length 10000, full reads take 4096, 4096 and then 1808 bytes. Short
                // reads just loop with a smaller remainder.
                int read = in.read(chunk, 0, Math.min(toRead, chunk.length));
                // If the stream ends before the declared length, the request fails without a
                // reply.
                if (read == -1) {
                    String err = "BSM Handler error recieving BSM content data";
                    HandlerLog.log(LogService.LEVEL_ERROR, HANDLER_NAME, err);
                    throw new IOException(err);
                }
                contentBuffer.write(chunk, 0, read);
                toRead -= read;
            }
            byte[] content = contentBuffer.toByteArray();

            // Create input stream to read content data.
            // Parse the content for browser session information..
            ByteArrayInputStream bin = new ByteArrayInputStream(content);
            DataInputStream din = new DataInputStream(bin);
            // Becomes false when the chosen parser throws; it selects a 500 reply and the debug
            // dump below.
            boolean status = true;
            String connectionMode = null;

            // Only the first character is examined, and it is present because an empty request
            // line was rejected above. An unknown character throws before any reply is written.
            switch (requestLine.charAt(0)) {
            case 'C':
                connectionMode = "Connect";
                // If a connect fails, the "BrowserSession" record is removed. The WBXML handler
                // stores its new session as soon as the bsm element is parsed, so a partly built
                // session would otherwise remain.
                try {
                    parseRequestBody(din, _deviceId, BsmHandler.MODE_CONNECT);
                } catch (Exception e) {
                    // error encountered while processing connect
                    // for keeping consistency, remove the browser session record.
                    DeviceStorageInterface dsi = DeviceStorage
                            .getDeviceStorageFor(connection.getDeviceIdentificationString());
                    DeviceStorageRecord dsr = dsi.get("BrowserSession");
                    if (dsr != null) {
                        dsi.remove(dsr);
                    }
                    status = false;
                }
                break;
            case 'U':
                connectionMode = "Update";
                try {
                    // Update and disconnect failures only mark the status; stored state stays as
                    // far as the parser got.
                    parseRequestBody(din, _deviceId, BsmHandler.MODE_UPDATE);
                } catch (Exception e) {
                    status = false;
                }
                break;
            case 'D':
                connectionMode = "Disconnect";
                try {
                    parseRequestBody(din, _deviceId, BsmHandler.MODE_DISCONNECT);
                } catch (Exception e) {
                    status = false;
                }
                break;
            default:
                HandlerLog.log(LogService.LEVEL_ERROR, HANDLER_NAME, " DEVICEPIN = " + devicePin
                        + ", Unknown BSM command - " + requestLine);
                throw new IOException("BSM: Unknown command");
            }

            DataOutputStream out = connection.getDataOutput();
            try {
                StringBuilder sb = new StringBuilder();
                // Example reply: "BSM/1.1 200" followed by CRLF, an optional capability header,
                // then a blank line.
                sb.append("BSM/").append(protocolVersion).append(' ').append(status ? 200 : 500).append("\r\n");

                if (Features.hasFeature("httpm") && Features.hasFeature("httpcm") && httpChannelEnabled) {
                    sb.append("MDS-Cap: mg\r\n");
                }

                sb.append("\r\n");

                // writeUTF writes a two-byte length prefix before the modified UTF-8 text, so the
                // device receives a length-prefixed string rather than raw header lines.
                out.writeUTF(sb.toString());

                String preamble = " DEVICEPIN = " + devicePin + ", ";
                HandlerLog.log(LogService.LEVEL_DEBUG, HANDLER_NAME, preamble
                        + (status ? "Successful " + connectionMode : connectionMode + " failed"));
            } catch (IOException io) {
                // ignore this exception as we are at the end of the processing.
            } finally {
                // The output is closed whether or not the write succeeded; close errors are
                // ignored.
                try {
                    out.close();
                } catch (IOException io2) {
                }
            }

            if (!status) {
                // If failed, write out the buffer content for debugging.
                StringBuilder sb = new StringBuilder();
                // Each body byte is logged as a signed decimal followed by a space, e.g. bytes
                // 0x05 0xC3 give "5 -61 ".
                for (int i = 0; i < content.length; i++) {
                    byte b = content[i];
                    sb.append(Byte.toString(b)).append(' ');
                }

                HandlerLog.log(LogService.LEVEL_DEBUG, HANDLER_NAME, " DEVICEPIN = " + devicePin + ' ' + sb.toString());
            }
        } finally {
            // Closing the data stream closes the pushback stream and the connection input beneath
            // it, on success and on every exception path.
            in.close();
        }
    }

    /**
     * Parse request body.
     * 
     * @param in
     * @param deviceId
     * @param mode
     * @throws IOException
     */
    private void parseRequestBody(DataInputStream in, String deviceId, int mode) throws IOException {
        // The mode is set by start's version check. In the WBXML path, BsmHandler changes device
        // storage during the parse, so its effects are not rolled back by a later parse error.
        if (xmlMode) {
            // Once we've read in all the header lines, we're ready to parse the XML body..
            try {
                // Create tokenizer for parsing..
                SAXParserImpl tokenizer = new SAXParserImpl();
                // connect the parsed document to a handler class so callbacks can be used..
                BsmHandler handler = new BsmHandler(deviceId, mode);

                IntObjectHashMap elementHashMap = new IntObjectHashMap();
                // The token-to-name maps are registered under code page 0 so the parser reports
                // element and attribute names that BsmHandler looks up.
                elementHashMap.put(0, BsmHandler.getElementNames());

                IntObjectHashMap attrsHashMap = new IntObjectHashMap();
                attrsHashMap.put(0, BsmHandler.getAttributeNames());

                tokenizer.parse(in, handler, elementHashMap, attrsHashMap, null);
            } catch (SAXException se) {
                HandlerLog.log(LogService.LEVEL_ERROR, HANDLER_NAME, " DEVICEPIN = " + devicePin
                        + " SAX parsing exception - " + se.getMessage());
                // The SAX error is logged with the PIN, then rethrown as an IOException without a
                // message; start turns any exception into a 500 status.
                throw new IOException();
            }
        } else {
            try {
                BrowserSessionParser parser = new BrowserSessionParser();
                // The "1.0" body is handled by BrowserSessionParser with the same device id and
                // mode.
                parser.parse(in, deviceId, mode);
            } catch (Exception xpe) {
                HandlerLog.log(LogService.LEVEL_ERROR, HANDLER_NAME, " DEVICEPIN = " + devicePin
                        + "BSMParser1_0 parsing exception - " + xpe.getMessage());

                throw new IOException();
            }
        }
    }

    /**
     * @see net.rim.protocol.iplayer.connection.handler.AbstractConnectionHandler#stop()
     */
    @Override
    public void stop() {
    }

    /**
     * Utility method to read characters from the input stream until the end of the line ("\n", "\r" or "\r\n") is
     * detected.
     */
    private final String readLine(DataInputStream in) throws IOException {
        // A fresh 128-char buffer is made on every call because the local is always null at this
        // point.
        char[] buf = null;
        if (buf == null) {
            buf = new char[128];
        }
        // room counts free slots left in buf. It goes negative on the character that would
        // overflow the buffer.
        int room = buf.length;
        int offset = 0;
        int c;

        loop: while (true) {
            switch (c = in.read()) {
            case -1:
                break loop;

            case '\n':
                break loop;

            case '\r':
                // After '\r' one more byte is read. "\r\n" is taken as a single terminator, and
                // any other byte is pushed back onto lineInput so it starts the next line. This
                // only works because in reads from lineInput.
                int c2 = in.read();
                if ((c2 != '\n') && (c2 != -1)) {
                    lineInput.unread(c2);
                }
                break loop;

            default:
                if (--room < 0) {
                    // Growth example: at the 129th character offset is 128, the new array holds
                    // 256, and room becomes 256 - 128 - 1 = 127 because the current character
                    // takes one slot.
                    char[] lineBuf = new char[offset + 128];
                    room = lineBuf.length - offset - 1;
                    System.arraycopy(buf, 0, lineBuf, 0, offset);
                    buf = lineBuf;
                }
                // Each byte becomes one char of the same value, with no charset decoding.
                buf[offset++] = (char) c;
                break;
            }
        }
        // null is returned only when the stream ended with no characters; an empty terminated line
        // returns "".
        if ((c == -1) && (offset == 0)) {
            return null;
        }
        return String.copyValueOf(buf, 0, offset);
    }
}
