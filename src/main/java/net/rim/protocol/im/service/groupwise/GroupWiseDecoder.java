/*
 * Splits an incoming byte stream into messages, returning at most one per decode call and keeping
 * partial progress in fields so that one message can span many buffers. Every message starts with
 * four header bytes. If they read HTTP in ASCII, the rest of the header is gathered up to a blank
 * line, and the body is parsed with GroupwiseField.parse into a HeaderedList. Otherwise the bytes
 * form a little-endian event type, and an ordered list of field parsers chosen by that type is
 * filled byte by byte until the last one completes, yielding an IndexedVector. Resetting
 * headerIndex to 0 after each message is what starts the next one.
 */
package net.rim.protocol.im.service.groupwise;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import net.rim.ippp.ssl.nio.Decoder;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class GroupWiseDecoder implements Decoder, ProtocolDecoder {

    public GroupWiseDecoder(int protocolVersion) {
        headerBytes = new byte[4];
        headerIndex = 0;
        httpBuffer = null;
        bodyBuffer = null;
        crlfState = 0;
        pendingFields = null;
        this.protocolVersion = 2;
        lastEventType = 0;
        this.protocolVersion = protocolVersion;
    }

    /**
     * Each inner call consumes bytes until one message completes or the buffer runs out. A null
     * result comes only after the buffer is drained, including the failed HTTP body parse, which
     * has already read every remaining byte, so the loop cannot spin.
     */
    public void decode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out) {
        java.nio.ByteBuffer buf = in.buf();
        while(buf.hasRemaining()) {
            Object message = decode(buf);
            if(message != null)
                out.write(message);
        }
    }

    /**
     * Only the header position is cleared; partial HTTP, body and field-parser state stay in the
     * other fields.
     */
    public void dispose(IoSession session) {
        headerIndex = 0;
    }

    @Override
    public Object decode(java.nio.ByteBuffer byteData) {
        try {
            while(byteData.hasRemaining())  {
                // The first four bytes of every message go into headerBytes, one per loop pass,
                // before anything else is interpreted.
                if(headerIndex < 4) {
                    headerBytes[headerIndex] = byteData.get();
                    headerIndex++;
                    continue;
                }
                // Header bytes 72, 84, 84, 80 are ASCII "HTTP", which selects the text-header
                // path.
                if(headerBytes[0] == 72 && headerBytes[1] == 84 && headerBytes[2] == 84 && headerBytes[3] == 80) {
                    // A null httpBuffer marks the start of a new HTTP message. The four header
                    // bytes are copied in first so that the stored header text begins with them.
                    if(httpBuffer == null) {
                        httpBuffer = new ByteArrayOutputStream();
                        httpBuffer.write(headerBytes);
                    }
                    // Collect the HTTP header until CR LF CR LF has been seen
                    if(crlfState != 4) {
                        byte b = byteData.get();
                        // CR moves crlfState from 0 to 1 and from 2 to 3, LF moves it from 1 to 2
                        // and from 3 to 4, and any other byte, or a CR or LF out of order, drops
                        // it to 0. For example, \r\n\r\n steps through 1, 2, 3, 4, while \r\r ends
                        // at 0.
                        switch(b) {
                            case 10: // '\n'
                                if(crlfState == 1 || crlfState == 3)
                                    crlfState++;
                                else
                                    crlfState = 0;
                                httpBuffer.write(b);
                                continue;

                            case 13: // '\r'
                                if(crlfState == 0 || crlfState == 2)
                                    crlfState++;
                                else
                                    crlfState = 0;
                                httpBuffer.write(b);
                                continue;

                            default:
                                crlfState = 0;
                                httpBuffer.write(b);
                                continue;
                        }
                    }
                    // From here on every remaining byte is body. bodyBuffer persists across calls,
                    // so a body split over several buffers is accumulated before each parse
                    // attempt.
                    if(bodyBuffer == null)
                        bodyBuffer = new ByteArrayOutputStream();
                    byte tmp[] = new byte[byteData.remaining()];
                    byteData.get(tmp);
                    bodyBuffer.write(tmp);
                    // The whole accumulated body is parsed again from its start on every attempt.
                    DataInputStream stringStream = new DataInputStream(new ByteArrayInputStream(bodyBuffer.toByteArray()));
                    try {
                        Vector fields = GroupwiseField.parse(stringStream, -1);
                        // Hand back the bytes that were not part of the parsed body
                        byteData.position(byteData.position() - stringStream.available());
                        // The header text is decoded as UTF-8. All HTTP state is reset along with
                        // headerIndex, so the next byte begins a new header.
                        HeaderedList result = new HeaderedList(httpBuffer.toString("UTF-8"), fields);
                        httpBuffer = null;
                        crlfState = 0;
                        fields = null;
                        bodyBuffer = null;
                        headerIndex = 0;
                        return result;
                    } catch (IOException ioe) {
                        // On IOException the buffers and crlfState are kept, so the next call
                        // appends its bytes to bodyBuffer and parses the whole body again.
                        return null;
                    }
                } else {
                    // The header is read little-endian: bytes 105, 0, 0, 0 give event type 105.
                    int eventType = headerBytes[3] << 24 | headerBytes[2] << 16 | headerBytes[1] << 8 | headerBytes[0] & 0xff;
                    // Only types 101 to 133 are accepted. Anything else raises IOException, which
                    // the catch below rethrows unchecked; the message includes lastEventType.
                    if(eventType < 101 || eventType > 133)
                        throw new IOException("NMERR_PROTOCOL - Last ProcessedEvent: " + lastEventType + " newEvent: " + eventType);
                    // pendingFields stays null or empty until the first byte after the header, and
                    // is set back to null when an event completes.
                    if(pendingFields == null)
                        pendingFields = new Vector(4);
                    // An empty list means this is the first body byte. The parser list for the
                    // event is built here, always starting with one LengthPrefixedBytes, followed
                    // by the type's extra parsers. Event 103 adds a trailing int from protocol
                    // version 7 on, and events 106 and 117 add a trailing parser above version 2.
                    if(pendingFields.size() == 0) {
                        pendingFields.add(new LengthPrefixedBytes());
                        switch(eventType) {
                            case 129: // '\201'
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 105: // 'i'
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 122: // 'z'
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 107: // 'k'
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LittleEndianInt());
                                break;

                            case 103: // 'g'
                                pendingFields.add(new LittleEndianShort());
                                pendingFields.add(new LengthPrefixedBytes());
                                if(protocolVersion >= 7)
                                    pendingFields.add(new LittleEndianInt());
                                break;

                            case 106: // 'j'
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LittleEndianInt());
                                if(protocolVersion > 2)
                                    pendingFields.add(new ByteReader());
                                break;

                            case 117: // 'u'
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LengthPrefixedBytes());
                                if(protocolVersion > 2)
                                    pendingFields.add(new LittleEndianInt());
                                break;

                            case 118: // 'v'
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 102: // 'f'
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 119: // 'w'
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 113: // 'q'
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 112: // 'p'
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 108: // 'l'
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LittleEndianInt());
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 121: // 'y'
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LittleEndianInt());
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 123: // '{'
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            // The list is LengthPrefixedBytes, LengthPrefixedBytes, the count
                            // ByteReader at index 2, and a trailing int that later insertions push
                            // to the end.
                            case 128: // '\200'
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new ByteReader());
                                // Repeated entries are inserted once the count byte has been read.
                                pendingFields.add(new LittleEndianInt());
                                break;

                            case 131: // '\203'
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new ByteReader());
                                // Repeated entries are inserted once the count byte has been read.
                                break;

                            case 130: // '\202'
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 132: // '\204'
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LittleEndianShort());
                                pendingFields.add(new LengthPrefixedBytes());
                                break;

                            case 133: // '\205'
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LengthPrefixedBytes());
                                pendingFields.add(new LittleEndianInt());
                                break;

                            // In-range types with no case, such as 101, get only the leading
                            // LengthPrefixedBytes.
                            default:
                                break;
                        }
                        // The first body byte is fed here, in the same pass that builds the list.
                        byte b = byteData.get();
                        ((FieldParser)pendingFields.elementAt(0)).addByte(b);
                        // Only an event with a single parser can finish on this first byte, and
                        // only if that parser reports complete after one byte; lastEventType is
                        // not updated on this path.
                        if(pendingFields.size() == 1 && ((FieldParser)pendingFields.elementAt(0)).isComplete()) {
                            IndexedVector temp = new IndexedVector(eventType, pendingFields);
                            pendingFields = null;
                            headerIndex = 0;
                            return temp;
                        }
                    } else {
                        // Finds the first incomplete parser, gives it exactly one byte, then
                        // breaks. Each outer loop pass therefore consumes one byte, and parsers
                        // fill strictly in list order.
                        for(int i = 0; i < pendingFields.size(); i++) {
                            FieldParser last = (FieldParser)pendingFields.elementAt(i);
                            if(last.isComplete()) continue;
                            byte b = byteData.get();
                            last.addByte(b);
                            // When the count ByteReader at index 2 of a 128 or 131 event
                            // completes, its value sets how many repeated groups are inserted
                            // right after it: three parsers per entry for 128, two for 131. For
                            // 131 with count 2, four parsers go in at indexes 3 to 6 and the list
                            // grows to 7. For 128 with count 2, six go in and the trailing int
                            // moves to index 9.
                            if(last.isComplete() && i == 2 && (eventType == 128 || eventType == 131)) {
                                int at = i + 1;
                                for(int j = 0; j < ((ByteReader)last).value; j++) {
                                    if(eventType == 128) {
                                        pendingFields.insertElementAt(new ByteReader(), at++);
                                        pendingFields.insertElementAt(new ByteReader(), at++);
                                        pendingFields.insertElementAt(new LengthPrefixedBytes(), at++);
                                    } else {
                                        pendingFields.insertElementAt(new LengthPrefixedBytes(), at++);
                                        pendingFields.insertElementAt(new ByteReader(), at++);
                                    }
                                }
                            }
                            // The event finishes when the parser just completed is the last one;
                            // because parsers fill in order, all earlier ones are complete too.
                            // For 131 with a count of 0 nothing is inserted, so the count byte
                            // itself ends the event.
                            if(last.isComplete() && i == pendingFields.size() - 1) {
                                IndexedVector temp = new IndexedVector(eventType, pendingFields);
                                pendingFields = null;
                                headerIndex = 0;
                                lastEventType = eventType;
                                return temp;
                            }
                            break;
                        }
                    }
                }
            }
            // Reached only when the buffer runs out mid-message; all progress stays in the fields
            // for the next call.
            return null;
        } catch (IOException e) {
            // sneakyThrow always throws. The throw in front only tells the compiler that the catch
            // does not fall through.
            throw sneakyThrow(e);
        }
    }

    /**
     * Does nothing, so a message still incomplete when the session ends is neither emitted nor
     * cleared.
     */
    public void finishDecode(IoSession ioSession, ProtocolDecoderOutput protocolDecoderOutput) {
    	
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * The four header bytes of the current message: either the start of an HTTP header or a
     * little-endian event type.
     */
    private byte headerBytes[];
    /**
     * Number of header bytes read so far, from 0 to 4. A value of 4 means the header is complete,
     * and setting it to 0 starts the next message.
     */
    private int headerIndex;
    private ByteArrayOutputStream httpBuffer;
    private ByteArrayOutputStream bodyBuffer;
    /**
     * Progress through CR LF CR LF, from 0 to 4. A value of 4 means the HTTP header is complete
     * and the bytes that follow are body.
     */
    private int crlfState;
    /**
     * Ordered FieldParser list for the binary event in progress; null between events.
     */
    private Vector pendingFields;
    /**
     * Decides the optional trailing fields of events 103, 106 and 117.
     */
    private int protocolVersion;
    /**
     * Last event type finished through the multi-parser path; used only in the error message.
     */
    private int lastEventType;
}
