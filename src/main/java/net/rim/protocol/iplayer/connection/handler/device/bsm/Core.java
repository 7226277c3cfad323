/*
 * Reads one BSM request from a device connection: a request line, a Content-Length header, more
 * header lines up to a blank line, then exactly that many content bytes. The first letter of the
 * request line picks connect, update or disconnect. parseData hands the buffered content to a
 * SAX-based BSMHandler or to BSMParser1_0, depending on the version taken from the request line.
 * start then writes a BSM status reply of 200 or 500, logs the outcome, and closes both the output
 * and the input. initialize must run before start, and readLine depends on the lineInput field
 * that start sets up.
 */
package net.rim.protocol.iplayer.connection.handler.device.bsm;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PushbackInputStream;

import net.rim.protocol.iplayer.connection.handler.ConnectionHandler;
import net.rim.protocol.iplayer.connection.handler.logging.HandlerLogger;
import net.rim.protocol.iplayer.device.DeviceConnectionInterface;
import net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.IntHashtable;
import net.rim.utility.xml.jaxp.SAXParserImpl;

import org.xml.sax.SAXException;

public class Core implements ConnectionHandler, BSMConstants {
    private static final String HANDLER_NAME = "BSM";

    private static final String CONTENT_LENGTH_STRING = "Content-Length:";

    /**
     * Set by initialize and read at the top of start, so start needs initialize to have run first.
     */
    private DeviceConnectionInterface _deviceConnection;

    /**
     * Chosen in start: false only for a version beginning "1.0", which makes parseData use
     * BSMParser1_0.
     */
    private boolean _useSaxParser;

    /**
     * Echoed back in the reply line; a version that does not start with "1.0", or a request line
     * without one, is replaced by "1.1".
     */
    private String _deviceBsmVersion;

    private String _deviceId;

    /**
     * Pushback stream beneath the request input, so readLine can return a byte to it.
     */
    private PushbackInputStream lineInput;

    /**
     * @see net.rim.protocol.iplayer.connection.handler.ConnectionHandler#initialize(net.rim.protocol.iplayer.device.DeviceConnectionInterface, net.rim.protocol.iplayer.packet.protocolconnection.ProtocolConnection)
     */
    public void initialize(DeviceConnectionInterface deviceConnection, ProtocolConnection protocolConnection)
                                                                                                             throws IOException {
        _deviceConnection = deviceConnection;

    }

    /**
     * @see net.rim.protocol.iplayer.connection.handler.ConnectionHandler#start()
     */
    public void start() throws IOException {
        // The pushback layer must sit directly under the DataInputStream, so that a byte readLine
        // unreads is the next one read through in.
        lineInput = new PushbackInputStream(_deviceConnection.getDataInputStream());
        DataInputStream in = new DataInputStream(lineInput);
        _deviceId = _deviceConnection.getDeviceIdentificationString();
        try {
            //Read in the first line, should confirm to BSM requirements.
            String commandLine = readLine(in);

            // Null means the stream ended before any byte arrived; an empty string means the first
            // line was blank.
            if (commandLine == null || commandLine.length() == 0) {
                String errorMsg = "BSM Handler error receiving request line";
                HandlerLogger.log(1, HANDLER_NAME, errorMsg);
                throw new IOException(errorMsg);
            }

            //Extract the version that follows "BSM/" in the request line

            int index = commandLine.indexOf("BSM/");

            // Example: a request line "C BSM/1.0 " gives "1.0" after the trim.
            if (index != -1) {
                this._deviceBsmVersion = commandLine.substring(index + 4).trim();
            }

            // Only the prefix is compared, so "1.0.5" also selects the 1.0 parser.
            if (this._deviceBsmVersion != null && this._deviceBsmVersion.startsWith("1.0")) {
                _useSaxParser = false;
            } else {
                _useSaxParser = true;
                _deviceBsmVersion = "1.1";
            }

            //Read in the content length line
            String contentLengthLine = readLine(in);

            // The second line is taken as the length header whatever it says; later header lines
            // are skipped unread.
            if (contentLengthLine == null || contentLengthLine.length() == 0) {
                String errorMsg = "BSM Handler error receiving content length header";
                HandlerLogger.log(1, HANDLER_NAME, errorMsg);
                throw new IOException(errorMsg);
            }

            String currentLine = readLine(in);

            // End of stream also ends this loop, after which the content read fails unless the
            // length is zero.
            while (currentLine != null && currentLine.length() != 0) {
                //read until you get to the blank line
                currentLine = readLine(in);
            }

            int contentLength = 0;
            // If the second line lacks "Content-Length:", the length stays 0 and no content is
            // read. Example: "Content-Length: 42" gives 42.
            int contentLengthIndex = contentLengthLine.indexOf(CONTENT_LENGTH_STRING);

            if (contentLengthIndex != -1) {
                try {
                    contentLength = Integer.parseInt(contentLengthLine.substring(contentLengthIndex
                            + CONTENT_LENGTH_STRING.length()).trim());
                } catch (Exception e) {
                    String errorMsg = "BSM Handler error parsing content length";
                    HandlerLogger.log(1, HANDLER_NAME, errorMsg);
                    throw new IOException(errorMsg);
                }
            }

            // parseInt accepts a leading minus, so "-5" parses and must be rejected here.
            if (contentLength < 0) {
                String errorMsg = "BSM Handler error parsing content length";
                HandlerLogger.log(1, HANDLER_NAME, errorMsg);
                throw new IOException(errorMsg);
            }

            ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
            // Capped at 4096 bytes; with a length of zero the array is empty and the loop below
            // never runs.
            byte[] chunk = new byte[Math.min(contentLength, 4096)];

            int totalbytesRead = contentLength;
            int bytesRead;
            while (totalbytesRead > 0) {
                // read may return fewer bytes than asked, so the loop repeats; 10000 bytes need at
                // least three reads of up to 4096.
                bytesRead = in.read(chunk, 0, Math.min(totalbytesRead, chunk.length));

                // The stream ended before the declared length arrived.
                if (bytesRead == -1) {
                    String errorMsg = "BSM Handler error recieving BSM content data";
                    HandlerLogger.log(1, HANDLER_NAME, errorMsg);
                    throw new IOException(errorMsg);
                }
                contentStream.write(chunk, 0, bytesRead);
                totalbytesRead -= bytesRead;
            }

            byte[] contentBuffer = contentStream.toByteArray();

            ByteArrayInputStream byteStream = new ByteArrayInputStream(contentBuffer);
            DataInputStream dataStream = new DataInputStream(byteStream);

            boolean successful = false;
            String bsmType = null;

            // Only the first character is tested, so any line starting with 'C' is a connect.
            // Parse errors are caught in each case, so they produce a 500 reply rather than an
            // exception.
            switch (commandLine.charAt(0)) {
                case 'D':
                    bsmType = "Disconnect";
                    try {
                        parseData(dataStream, _deviceId, 2);
                        successful = true;
                    } catch (Exception e) {
                    }
                    break;
                case 'C':
                    bsmType = "Connect";
                    try {
                        parseData(dataStream, _deviceId, 0);
                        successful = true;
                    } catch (Exception e) {
                        //Flush BrowserSession field:
                        DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(_deviceConnection.getDeviceIdentificationString());
                        DeviceStorageRecord record = storage.get("BrowserSession");
                        if (record != null) {
                            storage.remove(record);
                        }
                        successful = false;
                    }

                    break;
                case 'U':
                    bsmType = "Update";
                    try {
                        parseData(dataStream, _deviceId, 1);
                        successful = true;
                    } catch (Exception e) {
                    }
                    break;
                default:
                    // An unknown command throws before any reply is written; the outer finally
                    // still closes the input.
                    String errorMsg = "DEVICEPIN = " + _deviceId + ", Unknown BSM command - " + commandLine;
                    HandlerLogger.log(1, HANDLER_NAME, errorMsg);
                    throw new IOException("BSM: Unknown command");
            }

            DataOutputStream out = _deviceConnection.getDataOutputStream();
            try {
                // writeUTF puts a two-byte length before the text, so the device receives, for
                // example, "BSM/1.1 200\r\n\r\n" preceded by its length rather than as raw text.
                out.writeUTF(successful ? "BSM/" + this._deviceBsmVersion + " 200\r\n\r\n" : "BSM/"
                        + this._deviceBsmVersion + " 500\r\n\r\n");
                StringBuffer textMsg = new StringBuffer();
                textMsg.append("DEVICEPIN = ");
                textMsg.append(_deviceId);
                textMsg.append(", ");
                textMsg.append((successful ? "Successful " + bsmType : bsmType + " failed"));
                HandlerLogger.log(4, HANDLER_NAME, textMsg.toString());
            } catch (IOException e) {
                //Do nothing
            } finally {
                try {
                    // The output is closed even when writing or logging fails, and write errors
                    // are dropped.
                    out.close();
                } catch (IOException ioe) {
                    //Do Nothing
                }
            }

            //Log the content bytes as decimal values when the command failed.
            if (!successful) {
                StringBuffer byteData = new StringBuffer();
                for (int i = 0; i < contentBuffer.length; i++) {
                    // Byte.toString gives signed values, so byte values above 127 appear as
                    // negative numbers.
                    byteData.append(Byte.toString(contentBuffer[i]));
                    byteData.append(' ');
                }
                HandlerLogger.log(4, HANDLER_NAME, "DEVICEPIN = " + _deviceId + ' '
                        + byteData.toString());
            }
        } finally {
            // Closing in also closes lineInput and the device input stream beneath it.
            in.close();
        }

    }

    /**
     * @see net.rim.protocol.iplayer.connection.handler.ConnectionHandler#stop()
     */
    public void stop() throws IOException {

    }

    /**
     * Attempt to parse a BSM command payload
     *
     * @param in The DataInputStream containing the BSM command payload
     * @param deviceId The device ID used to lookup / key records
     * @param operationType The BSM command being parsed
     *           (0 = connect, 1 = update, 2 = disconnect)
     */
    private void parseData(DataInputStream in, String deviceId, int operationType) throws IOException {
        // Both branches log the cause and turn a parse failure into an IOException with no
        // message.
        if (this._useSaxParser) {
            try {
                SAXParserImpl saxParser = new SAXParserImpl();
                BSMHandler handler = new BSMHandler(deviceId, operationType);

                IntHashtable tagTable = new IntHashtable();
                // Each table holds one entry at key 0, taken from BSMHandler.
                tagTable.put(0, BSMHandler.getTagTable());

                IntHashtable attributeTable = new IntHashtable();
                attributeTable.put(0, BSMHandler.getAttributeTable());
                saxParser.parse(in, handler, tagTable, attributeTable,null);
            } catch (SAXException e) {
                HandlerLogger.log(1, HANDLER_NAME, "DEVICEPIN = " + _deviceId
                        + " SAX parsing exception - " + e.getMessage());
                // Only SAXException is converted here; other exceptions from the parser propagate
                // unchanged, and start treats them the same way as a failure.
                throw new IOException();
            }
        } else {
            try {
                BSMParser1_0 parser = new BSMParser1_0();
                parser.parseData(in, deviceId, operationType);
            } catch (Exception e) {
                HandlerLogger.log(1, HANDLER_NAME, "DEVICEPIN = " + _deviceId
                        + "BSMParser1_0 parsing exception - " + e.getMessage());
                throw new IOException();
            }
        }
    }

    /**
     * Attempt to read a line of single-byte characters from an InputStream.
     * @param in the input stream
     * @return A string containing the next line in the stream or null
     *         if the stream has come to an end.
     *
     * @throws IOException
     */
    private final String readLine(final DataInputStream in) throws IOException {
        // buf is a local that is always null here, so each call starts with a fresh 128-char
        // buffer.
        char[] buf = null;

        if (buf == null) {
            buf = new char[128];
        }
        int room = buf.length;
        int offset = 0;
        int c;

        loop: while (true) {
            // Each byte value from 0 to 255 becomes the char with the same code; multi-byte text
            // is not decoded.
            switch (c = in.read()) {
                case -1:
                case '\n':
                    break loop;
                case '\r':
                    // A lone '\r' also ends the line. The byte after it is pushed back unless it
                    // is '\n' or end of stream, so "\r\n", "\n" and "\r" each end exactly one
                    // line.
                    int c2 = in.read();
                    if ((c2 != '\n') && (c2 != -1)) {
                        lineInput.unread(c2);
                    }
                    break loop;
                default:
                    // room counts free slots. When the buffer is full it grows by 128: at offset
                    // 128 the new array holds 256, and room becomes 127 after reserving the slot
                    // about to be filled.
                    if (--room < 0) {
                        char[] lineBuffer = buf;
                        buf = new char[offset + 128];
                        room = buf.length - offset - 1;
                        System.arraycopy(lineBuffer, 0, buf, 0, offset);
                    }
                buf[offset++] = (char) c;
                break;
            }
        }
        // A line cut off by end of stream is still returned; null comes back only when nothing at
        // all was read, and a blank line gives "".
        if ((c == -1) && (offset == 0)) {
            return null;
        }
        return String.copyValueOf(buf, 0, offset);
    }
}
