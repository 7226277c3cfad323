/*
 * Turns a byte stream into decoded messages. Partial state is kept in instance fields between
 * calls, so a message may arrive split across buffers, and each stream needs its own instance.
 * Every message starts with four header bytes. If they spell HTTP, the text up to a blank line is
 * kept as raw text and the bytes after it are parsed by NmAttribute.readAttributes into a
 * NamedChildren. Otherwise the four bytes form a little-endian event code, whose field layout is
 * filled byte by byte by GWDataType readers into a ConferenceEntry. The MINA entry point drains
 * each buffer through the java.nio decode, which returns null whenever it runs out of bytes before
 * a message completes.
 */
package net.rim.ippp.groupwise.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import net.rim.ippp.ssl.nio.Decoder;

import org.apache.mina.common.ByteBuffer;
import org.apache.mina.common.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class EventDecoder implements Decoder, ProtocolDecoder
{
    /**
     * Holds the first four bytes of the current message. headerLength counts how many of them have
     * arrived, and zero means a new message starts with the next byte.
     */
    private byte[] headerBytes = new byte[4];
    private int headerLength = 0;
    /**
     * Bytes of the HTTP header, including the four header bytes and the closing CR LF CR LF; null
     * between HTTP messages.
     */
    private java.io.ByteArrayOutputStream rawStream = null;
    /**
     * Everything received after the blank line of an HTTP message, kept until it parses as a
     * complete attribute list.
     */
    private java.io.ByteArrayOutputStream payloadStream = null;
    /**
     * Progress through the CR LF CR LF sequence: each matching byte moves it one step, and 4 means
     * the header has ended.
     */
    private int crlfState = 0;
    /**
     * Field readers for the event being decoded, in wire order; null or empty when no event is in
     * progress.
     */
    private Vector pendingFields = null;
    private int protocolVersion = 2;
    /**
     * Event code of the last event finished through the field loop. It is reported in the error
     * raised for an out-of-range code.
     */
    private int lastEventCode = 0;

    /**
     * protocolVersion changes only the field layouts of events 103, 106 and 117 below.
     */
    public EventDecoder(int protocolVersion)
    {
        this.protocolVersion = protocolVersion;
    }

    /**
     * Reader for one fixed-format field. It is fed one byte per accept call until isComplete turns
     * true.
     */
    private interface GWDataType
    {
        public boolean isComplete();

        public void accept(byte data) throws IOException;
    }

    private static class UByte implements GWDataType
    {
        public int value = 0;
        public int byteCount = 0;

        public boolean isComplete()
        {
            return byteCount == 1;
        }

        public void accept(byte data) throws IOException
        {
            // Assigning the byte sign-extends it, so the mask is needed: byte -1 becomes 255, not
            // -1.
            value = data;
            value &= 0xFF;
            byteCount++;
        }

        public String toString()
        {
            return Integer.toString(value);
        }

        public int hashCode()
        {
            return value;
        }
    }

    private static class Int16LE implements GWDataType
    {
        public int value = 0;
        public int byteCount = 0;

        public boolean isComplete()
        {
            return byteCount == 2;
        }

        public void accept(byte data) throws IOException
        {
            // Little-endian: the n-th byte lands at bit 8n, so bytes 0x34 then 0x12 give 0x1234.
            value |= (data & 0xFF) << (byteCount * 8);
            byteCount++;
        }

        public String toString()
        {
            int ret = value;

            // value holds the unsigned 16-bit number, and values above 32767 are widened to
            // negative ints, so bytes 0xFE 0xFF print as -2 instead of 65534.
            if (ret > 32767)
            {
                ret |= 0xFFFF0000;
            }
            return Integer.toString(ret);
        }

        public int hashCode()
        {
            return value;
        }
    }

    private static class IntLE implements GWDataType
    {
        public int value = 0;
        public int byteCount = 0;

        public boolean isComplete()
        {
            return byteCount == 4;
        }

        public void accept(byte data) throws IOException
        {
            // Same little-endian order over four bytes: bytes 101, 0, 0, 0 give 101, and a set top
            // bit yields a negative int.
            value |= (data & 0xFF) << (byteCount * 8);
            byteCount++;
        }

        public String toString()
        {
            return Integer.toString(value);
        }

        public int hashCode()
        {
            return value;
        }
    }

    /**
     * String field sent as a four-byte little-endian length followed by that many bytes, which may
     * end in a zero byte.
     */
    private static class SizeSZString implements GWDataType
    {
        public int headerBytesRead = 0;
        public int expectedSize = 0;
        public ByteArrayOutputStream buffer;

        public boolean isComplete()
        {
            // The buffer exists only after the length is read, so the header check must come
            // first. A zero length is complete as soon as the four length bytes are in.
            return (headerBytesRead == 4) && buffer.size() == expectedSize;
        }

        public void accept(byte data) throws IOException
        {
            if (headerBytesRead < 4)
            {
                expectedSize |= (data & 0xFF) << (headerBytesRead * 8);
                headerBytesRead++;
                // Once the length is known, the initial capacity is capped at MAX_VALUE_LENGTH so
                // a large declared length does not reserve memory up front; the buffer still grows
                // to the full length as bytes arrive.
                if (headerBytesRead == 4)
                {
                    // A length with the top bit set comes out negative and is rejected as a
                    // protocol error.
                    if (expectedSize < 0)
                    {
                        throw new IOException("NMERR_PROTOCOL");
                    }
                    // Size header complete; allocate the content buffer.
                    buffer = new ByteArrayOutputStream(Math.min(expectedSize, NmAttribute.MAX_VALUE_LENGTH));
                }
                return;
            }

            // Bytes beyond the declared length are refused. The decoder only ever feeds fields
            // that are not yet complete.
            if (buffer.size() < expectedSize)
            {
                buffer.write(data);
            }
            else
            {
                throw new IOException("Too many bytes written");
            }
        }

        public String toString()
        {
            byte[] content = buffer.toByteArray();
            int contentLength = content.length;

            // Drops one trailing zero terminator, if present, before decoding as UTF-8, so the
            // bytes 'a', 'b', 0 become "ab".
            if (contentLength > 0 && content[contentLength - 1] == 0)
            {
                contentLength--;
            }
            try
            {
                return new String(content, 0, contentLength, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
            }
            return "";
        }

        public int hashCode()
        {
            // Hashes the decoded text, so two fields with the same text hash alike.
            return this.toString().hashCode();
        }
    }

    /* (non-Javadoc)
      * @see org.apache.mina.filter.codec.ProtocolDecoder#decode(org.apache.mina.common.IoSession, org.apache.mina.common.ByteBuffer, org.apache.mina.filter.codec.ProtocolDecoderOutput)
      */
    public void decode(IoSession session, ByteBuffer in, ProtocolDecoderOutput out) throws Exception
    {
        // Drains the whole buffer. Each non-null result is one finished message, so a buffer
        // holding several messages yields several writes, while the bytes of an unfinished one
        // stay in this decoder's fields.
        java.nio.ByteBuffer buf = in.buf();

        while (buf.hasRemaining())
        {
            Object valueOut = decode(buf);

            if (valueOut != null)
            {
                out.write(valueOut);
            }
        }
    }

    /* (non-Javadoc)
      * @see org.apache.mina.filter.codec.ProtocolDecoder#dispose(org.apache.mina.common.IoSession)
      */
    public void dispose(IoSession session) throws Exception
    {
        // Sets the header count back to zero so the next bytes start a new header.
        headerLength = 0;
    }

    /* (non-Javadoc)
      * @see net.rim.ippp.ssl.nio.Decoder#decode(java.nio.ByteBuffer)
      */
    public Object decode(java.nio.ByteBuffer buf) throws IOException
    {
        // Consumes bytes until a message completes and is returned, or until the buffer is empty
        // and null is returned. The first four bytes of each message are always taken one at a
        // time into headerBytes.
        while (buf.hasRemaining())
        {
            if (headerLength < 4)
            {
                headerBytes[headerLength] = buf.get();
                headerLength++;
                continue;
            }

            // A header of the ASCII letters H T T P selects the text-header path; any other four
            // bytes are read as an event code below.
            if (headerBytes[0] == 'H' && headerBytes[1] == 'T' && headerBytes[2] == 'T' && headerBytes[3] == 'P')
            {
                // Allocate a buffer for the overall raw data
                if (rawStream == null)
                {
                    rawStream = new ByteArrayOutputStream();
                    rawStream.write(headerBytes);
                }

                State:
                {
                    // Until the blank line has been seen, bytes are taken one per loop pass and
                    // copied to rawStream.
                    if (crlfState != 4)
                    {
                        byte b = buf.get();

                        Octet:
                        {
                            // The state counts matched bytes of CR LF CR LF: a CR is accepted in
                            // states 0 and 2, an LF in states 1 and 3, and any other byte returns
                            // the state to 0, so only a full blank line reaches 4.
                            switch (b)
                            {
                                case '\r':
                                {
                                    if (crlfState == 0 || crlfState == 2)
                                    {
                                        crlfState++;
                                    }
                                    else
                                    {
                                        crlfState = 0;
                                    }
                                    break;
                                }

                                case '\n':
                                {
                                    if (crlfState == 1 || crlfState == 3)
                                    {
                                        crlfState++;
                                    }
                                    else
                                    {
                                        crlfState = 0;
                                    }
                                    break;
                                }

                                default:
                                {
                                    crlfState = 0;
                                }

                            }

                            rawStream.write(b);
                            // Goes back to the outer loop, which ends when the buffer runs dry;
                            // the header state is kept for the next call.
                            continue;

                        } // Octet
                    }

                    // Allocate a buffer for the payload data
                    if (payloadStream == null)
                    {
                        payloadStream = new ByteArrayOutputStream();
                    }

                    // Read all available data into the payload stream
                    byte[] work = new byte[buf.remaining()];

                    // All remaining bytes go to the payload, including bytes that may belong to
                    // the next message; those are handed back after parsing.
                    buf.get(work);
                    payloadStream.write(work);

                    // Figure out whether enough bytes have been written to the payload stream to parse the attributes
                    DataInputStream payloadIn = new DataInputStream(new ByteArrayInputStream(payloadStream.toByteArray()));
                    Vector attributes;

                    try
                    {
                        // The whole payload is parsed again from its start on every call, and -1
                        // means read entries until a type 0 terminator. When parsing throws, the
                        // payload is kept and retried once more bytes are appended.
                        attributes = NmAttribute.readAttributes(payloadIn, -1);

                        // Reposition the overall buffer to the end of the last field
                        int remaining = payloadIn.available();

                        // available() is the count of payload bytes after the terminator. For a
                        // 50-byte payload whose list ends at byte 42, the buffer moves back 8 so
                        // those bytes start the next message.
                        buf.position(buf.position() - remaining);

                        // Deserialisation has succeeded
                        NamedChildren result = new NamedChildren(rawStream.toString("UTF-8"), attributes);

                        // Clears every piece of HTTP state so that the next call begins with a
                        // fresh four-byte header.
                        rawStream = null;
                        crlfState = 0;
                        payloadStream = null;
                        headerLength = 0;
                        return result;
                    }
                    catch (IOException e)
                    {
                        // Not enough data to deserialize all the attributes.
                        break State;
                    }

                } // State
            }
            else
            {
                // The header bytes are read as a little-endian int, so bytes 103, 0, 0, 0 give
                // event 103.
                int newEvent = (headerBytes[3] << 24) | (headerBytes[2] << 16) | (headerBytes[1] << 8) | (headerBytes[0] & 0xff);

                // Only codes 101 to 133 are accepted; anything else ends decoding with an
                // IOException naming the previous event.
                if (newEvent < 101 || newEvent > 133)
                    throw new IOException("NMERR_PROTOCOL" + " - Last ProcessedEvent: " + lastEventCode + " newEvent: " + newEvent);

                if (pendingFields == null)
                {
                    pendingFields = new Vector(4);
                }

                GWDataType dataType = null;

                // An empty list means this is the first byte after the header, so the field layout
                // for the event is built now. Every event starts with one length-prefixed string,
                // and codes that are within range but not listed carry only that string.
                if (pendingFields.size() == 0)
                {
                    pendingFields.add(new SizeSZString());

                    switch (newEvent)
                    {
                        case 102:
                            pendingFields.add(new SizeSZString());
                            break;
                        case 103:
                            pendingFields.add(new Int16LE());
                            pendingFields.add(new SizeSZString());
                            // Higher protocol versions append extra fields to some events, so the
                            // same event code can have a different length depending on the version
                            // passed to the constructor.
                            if (protocolVersion >= 7)
                            {
                                pendingFields.add(new IntLE());
                            }
                            break;
                        case 108:
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new IntLE());
                            pendingFields.add(new SizeSZString());
                            break;
                        // For 128 the fields are two strings, a count byte at index 2 and a
                        // closing int; the per-entry fields go in between the count and that int.
                        case 128:
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new UByte());
                            // Repeated entries are inserted once the count byte has been read.
                            pendingFields.add(new IntLE());
                            break;
                        case 129:
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new SizeSZString());
                            break;
                        case 130:
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new SizeSZString());
                            break;
                        // For 131 the count byte at index 2 is the last fixed field, so a count of
                        // zero ends the event right after it.
                        case 131:
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new UByte());
                            // Repeated entries are inserted once the count byte has been read.
                            break;
                        case 105:
                            pendingFields.add(new SizeSZString());
                            break;
                        case 117:
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new SizeSZString());
                            if (protocolVersion > 2)
                            {
                                pendingFields.add(new IntLE());
                            }
                            break;
                        case 106:
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new IntLE());
                            if (protocolVersion > 2)
                            {
                                pendingFields.add(new UByte());
                            }
                            break;
                        case 107:
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new IntLE());
                            break;
                        case 112:
                            pendingFields.add(new SizeSZString());
                            break;
                        case 132:
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new IntLE());
                            pendingFields.add(new SizeSZString());
                            break;
                        case 121:
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new IntLE());
                            pendingFields.add(new SizeSZString());
                            break;
                        case 133:
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new SizeSZString());
                            pendingFields.add(new IntLE());
                            break;
                        case 113:
                            pendingFields.add(new SizeSZString());
                            break;
                        case 118:
                            pendingFields.add(new SizeSZString());
                            break;
                        case 119:
                            pendingFields.add(new SizeSZString());
                            break;
                        case 122:
                            pendingFields.add(new SizeSZString());
                            break;
                        case 123:
                            pendingFields.add(new SizeSZString());
                            break;
                        default:
                            ;
                    }

                    // Set the first field's value with the first byte of data.
                    ((GWDataType) pendingFields.elementAt(0)).accept(buf.get());

                    if (pendingFields.size() == 1
                            && ((GWDataType) pendingFields.elementAt(0)).isComplete())
                    {
                        ConferenceEntry out = new ConferenceEntry(newEvent, pendingFields);

                        pendingFields = null;
                        headerLength = 0;
                        return out;
                    }
                    continue;
                }

                // Feeds exactly one byte to the first field that is not yet complete, then breaks
                // back to the outer loop for the next byte.
                for (int i = 0; i < pendingFields.size(); i++)
                {
                    dataType = (GWDataType) pendingFields.elementAt(i);
                    if (!dataType.isComplete())
                    {
                        dataType.accept(buf.get());
                        // The count check is tied to index 2, where both 128 and 131 place their
                        // count byte.
                        if (dataType.isComplete() && i == 2 && (newEvent == 128 || newEvent == 131))
                        {
                            // Each counted entry inserts its fields right after the count. For 131
                            // with count 2 the list grows from 3 to 7 fields, and for 128 with
                            // count 2 it grows from 4 to 10, with the closing int kept last.
                            int count = ((UByte) dataType).value;
                            int at = i + 1;

                            for (int j = 0; j < count; j++)
                            {
                                if (newEvent == 128)
                                {
                                    pendingFields.insertElementAt(new UByte(), at++);
                                    pendingFields.insertElementAt(new UByte(), at++);
                                    pendingFields.insertElementAt(new SizeSZString(), at++);
                                }
                                else
                                {
                                    pendingFields.insertElementAt(new SizeSZString(), at++);
                                    pendingFields.insertElementAt(new UByte(), at++);
                                }
                            }
                        }
                        // The event is finished only when the field just completed is the last in
                        // the list, which after insertion includes the repeated entries. The
                        // header count is reset so the next bytes start a new message.
                        if (dataType.isComplete() && i == pendingFields.size() - 1)
                        {
                            ConferenceEntry out = new ConferenceEntry(newEvent, pendingFields);

                            pendingFields = null;
                            headerLength = 0;
                            lastEventCode = newEvent;
                            return out;
                        }
                        break;
                    }
                }
            }
        }
        // Reached only when the buffer is exhausted mid-message; the partial state stays in the
        // fields.
        return null;
    }

    /* (non-Javadoc)
      * @see org.apache.mina.filter.codec.ProtocolDecoder#finishDecode(org.apache.mina.common.IoSession, org.apache.mina.filter.codec.ProtocolDecoderOutput)
      */
    public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception
    {
    }
}
