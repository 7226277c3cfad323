/*
 * Splits a buffer of one or more concatenated SIP text messages into GmePacket entries, each keyed
 * by the value of its x-rim-bbsip-uid header. For each message, parseStream marks the stream and
 * calls readPin, which scans the header lines and stores the message's total byte length in
 * messageLength. It then resets to the mark and reads exactly that many bytes. The list keeps
 * growing across calls until clear, and getMessage and removeMessage take 1-based positions.
 * Static helpers write a packet's bytes to a stream and classify a message as a request or a
 * response by where SIP/2.0 appears.
 */
package net.rim.ippp.a.b.g.sip;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import net.rim.ippp.a.b.g.sip.message.GmePacket;
import net.rim.protocol.bbsip.packet.BBSIP2Packet;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.utility.formatting.MoreEncoding;

public class SipMessageBuffer implements SipConstants {
    /**
     * Entries added by the parse methods are GmePacket objects inserted through a raw-type cast;
     * getMessage casts them back.
     */
    public ArrayList<BBSIP2Packet> messages;
    /**
     * Byte count from the latest readPin call; each parse loop reads it right after that call and
     * before the next iteration resets it.
     */
    public int messageLength;

    public SipMessageBuffer() {
        messages = new ArrayList<>();
    }

    public void write(OutputStream out, byte[] data) throws IOException {
        out.write(data);
    }

    /**
     * Reads a length in MoreEncoding's number format, then exactly that many bytes; a negative
     * length throws, a length of 0 returns an empty array, and an early end of stream throws
     * EOFException.
     */
    private static byte[] readPrefixedBytes(DataInputStream in) throws IOException {
        int length = MoreEncoding.readMoreEncodedNumber(in);
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        // The initial capacity and the chunk size are capped at 8192, so a large declared length
        // is not allocated up front; the buffer grows only as bytes actually arrive.
        ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while (remaining > 0) {
            // A read may return fewer bytes than requested, so the loop runs until remaining
            // reaches zero; a return of -1 means the stream ended early.
            int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            data.write(chunk, 0, n);
            remaining -= n;
        }
        return data.toByteArray();
    }

    /**
     * Writes the packet's stored bytes unchanged. A null pin or null data ends in an IOException
     * with no message, and nothing is written in either case.
     */
    public static void sendMessage(OutputStream out, GmePacket packet, boolean routedToSipServer) throws IOException {
        String uid = packet.getPin();
        if (uid != null) {
            SharedLogger.log(LogService.LEVEL_ERROR, "Send sip message for pin:" + uid);
            byte[] sipMsg = packet.getData();

            if (sipMsg != null) {
                out.write(sipMsg);
            } else {
                throw new IOException();
            }

        } else {
            SharedLogger.log(LogService.LEVEL_ERROR, "BBSIP packet has no pin");
            throw new IOException();
        }
    }

    /**
     * Reads header lines up to the first empty line and returns the text after the uid prefix, or
     * null if no line contains it. Each header line counts as its length plus two terminator
     * bytes, matching CRLF endings. The blank line adds two more bytes plus the Content-Length
     * value. Example: header lines of 20, 21 (x-rim-bbsip-uid: 1234) and 17 (Content-Length: 5)
     * characters give 22 + 23 + 19 + 2 + 5 = 71 and return 1234. The BufferedReader reads ahead
     * past the message, so callers must reset the stream afterwards.
     */
    public String readPin(DataInputStream in) throws IOException {
        String uid = null;
        String header = null;
        int usePort = 0;
        int lineLen = 0;
        boolean endHeader = true;
        BufferedReader textreader = new BufferedReader(new InputStreamReader(in));
        int length = 0;
        messageLength = 0;
        while (endHeader) {
            header = textreader.readLine();

            if (header != null) {
                if (header.length() == 0) {
                    // Rejects a body length that would push the total past Integer.MAX_VALUE
                    // before it is added.
                    if (usePort > Integer.MAX_VALUE - 2 - length) {
                        throw new IOException("Invalid Content-Length: " + usePort);
                    }
                    length += 2 + usePort;
                    endHeader = false;
                } else {
                    length += header.length() + 2;
                }
            }

            // If input ends before a blank line, the scan stops and length covers only the header
            // lines read, with no body.
            if (header == null) {
                endHeader = false;
            } else {
                int uidIndex;
                if ((uidIndex = header.indexOf(UID_HEADER)) != -1) {
                    lineLen = header.length();
                    // Takes everything after the prefix length counted from the line's start, so
                    // the uid is right only when the header begins the line; a later uid line
                    // replaces an earlier one.
                    uid = header.substring(UID_HEADER.length(), lineLen);
                } else {
                    int lengthIndex;
                    if ((lengthIndex = header.indexOf(CONTENT_LENGTH_HEADER)) != -1) {
                        lineLen = header.length();
                        String lenStr = header.substring(CONTENT_LENGTH_HEADER.length(), lineLen).trim();
                        try {
                            // Non-numeric or negative values throw, and the last Content-Length
                            // line seen wins.
                            usePort = Integer.parseInt(lenStr);
                        } catch (NumberFormatException e) {
                            throw new IOException("Invalid Content-Length: " + lenStr);
                        }
                        if (usePort < 0) {
                            throw new IOException("Invalid Content-Length: " + lenStr);
                        }
                    }
                }
            }

        }

        SharedLogger.log(LogService.LEVEL_INFO, "SIP Connector- parsing sip message - total lenght:" + length + "Body len:" + usePort);
        if (uid == null) SharedLogger.log(LogService.LEVEL_ERROR, "SIP msg does not have a pin number");

        messageLength = length;
        return uid;
    }

    public int size() {
        return messages.size();
    }


    public GmePacket getMessage(int index) {
        // Positions are 1-based: getMessage(1) returns the first entry, and 0 throws
        // IndexOutOfBoundsException.
        return (GmePacket) ((ArrayList) messages).get(--index);
    }


    public void removeMessage(int index) {
        // Uses the same 1-based position as getMessage.
        messages.remove(--index);
    }

    public void clear() {
        messages.clear();
    }


    /**
     * Example: a 111-byte buffer holding messages of 71 and 40 bytes reads 71 (currentCount 71),
     * then 40 (currentCount 111). On the next pass readPin finds no lines and returns null, which
     * ends the loop. A trailing message longer than the remaining bytes stops the loop and stays
     * unparsed. A message without a pin also stops the loop, so any messages after it are not
     * added.
     */
    public void parseStream(ByteArrayOutputStream buff) throws IOException {
        String uid = null;
        int currentCount = 0;
        boolean doneReading = false;
        byte[] messageBytes = null;

        ByteArrayInputStream bbStream = new ByteArrayInputStream(buff.toByteArray());
        DataInputStream is = new DataInputStream(bbStream);
        int rawLen = bbStream.available();

        do {
            messageLength = 0;
            // Mark and reset return the stream to the message start, undoing the read-ahead of
            // readPin's BufferedReader, so readFully begins at the first header byte.
            bbStream.mark(0);
            uid = readPin(is);
            bbStream.reset();
            if (uid != null) {

                // A single message that exactly fills the buffer is stored from a fresh copy of
                // the whole buffer, without reading the stream.
                if (currentCount == 0 && messageLength == rawLen) {
                    doneReading = true;
                    GmePacket ipsPacket = new GmePacket(uid, buff.toByteArray());
                    ((ArrayList) messages).add(ipsPacket);
                } else if (messageLength <= rawLen - currentCount) {
                    SharedLogger.log(LogService.LEVEL_INFO, "SIP Connector- stream size:" + rawLen + "msg lenght:" + messageLength);
                    messageBytes = new byte[messageLength];
                    is.readFully(messageBytes, 0, messageLength);
                    GmePacket ipsPacket = new GmePacket(uid, messageBytes);
                    ((ArrayList) messages).add(ipsPacket);
                    currentCount += messageLength;
                } else {
                    SharedLogger.log(LogService.LEVEL_INFO, "SIP Connector-parseRawStreamFromSIPServer- msglen:" + messageLength + "Stream lenght:" + rawLen);
                    doneReading = true;
                }
            } else {
                // Nothing more can be parsed without a pin
                doneReading = true;
            }
        } while (!doneReading);
    }


    /**
     * Splits the buffer exactly as parseStream does, with the same steps and the same stopping
     * cases.
     */
    public void parseRawStream(ByteArrayOutputStream buff) throws IOException {
        String uid = null;
        int currentCount = 0;
        boolean doneReading = false;
        byte[] messageBytes = null;

        ByteArrayInputStream bbStream = new ByteArrayInputStream(buff.toByteArray());
        DataInputStream is = new DataInputStream(bbStream);
        int rawLen = bbStream.available();

        do {
            messageLength = 0;
            bbStream.mark(0);
            uid = readPin(is);
            bbStream.reset();
            if (uid != null) {

                if (currentCount == 0 && messageLength == rawLen) {
                    doneReading = true;
                    GmePacket ipsPacket = new GmePacket(uid, buff.toByteArray());
                    ((ArrayList) messages).add(ipsPacket);
                } else if (messageLength <= rawLen - currentCount) {
                    SharedLogger.log(LogService.LEVEL_INFO, "SIP Connector- stream size:" + rawLen + "msg lenght:" + messageLength);
                    messageBytes = new byte[messageLength];
                    is.readFully(messageBytes, 0, messageLength);
                    GmePacket ipsPacket = new GmePacket(uid, messageBytes);
                    ((ArrayList) messages).add(ipsPacket);
                    currentCount += messageLength;
                } else {
                    SharedLogger.log(LogService.LEVEL_INFO, "SIP Connector-parseRawStreamFromSIPServer- msglen:" + messageLength + "Stream lenght:" + rawLen);
                    doneReading = true;
                }
            } else {
                // Nothing more can be parsed without a pin
                doneReading = true;
            }
        } while (!doneReading);
    }


    /**
     * Decides on the first line containing SIP/2.0. A line starting with it, as in SIP/2.0 200 OK,
     * gives TYPE_RESPONSE. A line with it later, as in INVITE sip:a SIP/2.0, gives TYPE_REQUEST.
     * With no such line, the TYPE_OPTIONS default stays.
     */
    public static int messageType(byte[] data) {
        boolean endOfLines = true;
        String line = null;
        BufferedReader reader = new BufferedReader(new InputStreamReader(new DataInputStream(new ByteArrayInputStream(data))));
        int messageType = TYPE_OPTIONS;

        try {
            while ((endOfLines == true)) {
                line = reader.readLine();
                if (null != line) {
                    endOfLines = true;
                    int isResponse = line.indexOf(SIP_VERSION);
                    if (0 == isResponse) {
                        messageType = TYPE_RESPONSE;
                        endOfLines = false;
                    } else if (isResponse > 0) {
                        messageType = TYPE_REQUEST;
                        endOfLines = false;
                    }
                } else {
                    endOfLines = false;
                }
            }
        } catch (IOException e) {
            // A read failure is logged and the type decided so far is returned.
            SharedLogger.log(LogService.LEVEL_ERROR, "parseSIPMessageType- Exception:" + e.getMessage());
        }

        return messageType;
    }
}
