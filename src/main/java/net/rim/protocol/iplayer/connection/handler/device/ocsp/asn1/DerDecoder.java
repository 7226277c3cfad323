/*
 * Reads ASN.1 DER values one element at a time from a byte stream. It returns Java values, child
 * decoders for SEQUENCE and SET, or streams over octet content. Every read moves the stream to the
 * end of the last accepted element, parses the next tag-length-value header and checks its tag for
 * the requested tagging mode. Only after that does it replace the remembered element, so a failed
 * or absent optional element leaves the decoder where it was. The public readers are thin wrappers
 * that choose a mode, a class and a default for one private core method per type. Child decoders
 * stop at the end offset of the enclosing element, while a top-level decoder finds its end by
 * trying to read one more byte, so calls must follow the element order of the encoding.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DerDecoder
{
    /**
     * The stream being decoded. Every reader sets the position explicitly before it parses, so the
     * position left between calls carries no meaning of its own.
     */
    private BoundedInputStream stream;
    /**
     * Header of the last accepted element. Its start offset plus its encoded length is where the
     * next read begins, so replacing it is what consumes an element.
     */
    private TlvHeader current;
    /**
     * For a child decoder, this is the header of the enclosing SEQUENCE or SET, and atEnd uses its
     * end offset as the boundary. For a top-level decoder it is null, and atEnd probes the stream
     * instead.
     */
    private TlvHeader limit = null;
    /**
     * Universal tag number of BMPString. Its primitive content is read as two bytes per character.
     */
    private static final int BMP_STRING_TAG = 0x1e;
    /**
     * Length argument given to TlvHeader when octet stream headers are parsed. The next two
     * constants play the same part for time headers and for integer-bytes, bit string and object
     * identifier headers.
     */
    private static final int MAX_STREAM_LENGTH = 8192;
    private static final int MAX_DATE_LENGTH = 64;
    private static final int MAX_PRIMITIVE_LENGTH = 1024;

    /**
     * Creates a decoder for an input stream.
     */
    public DerDecoder(InputStream inputStream)
    {
        // A null stream is rejected with IllegalArgumentException before any wrapping is tried.
        if (inputStream == null)
        {
            throw new IllegalArgumentException();
        }
        // The decoder depends on getPosition, setPosition, slice and peek. An existing
        // BoundedInputStream is used directly, and any other stream is first wrapped to gain them.
        if (inputStream instanceof BoundedInputStream)
        {
            stream = (BoundedInputStream) inputStream;
        }
        else
        {
            stream = BoundedInputStream.wrap(inputStream);
        }
        // Starts with a zero-length header at the stream's position, so start plus length equals
        // where the first element lies. A null limit makes atEnd test for a further byte.
        current = new TlvHeader(stream.getPosition(), 0);
        limit = null;
    }

    /**
     * Creates a decoder for an input stream together with a size limit. This
     * constructor is intended to be used for producing decoders for
     * constructed values.
     */
    DerDecoder(BoundedInputStream inputStream, TlvHeader valueLimit)
    {
        // Used by readExplicitSequence and readExplicitSet. The stream is the element's content
        // stream, and valueLimit is that element's header, whose end offset later bounds atEnd.
        if (inputStream == null)
            throw new IllegalArgumentException();

        // Here the stream is always passed through wrap, even though it is already a
        // BoundedInputStream.
        stream = BoundedInputStream.wrap(inputStream);
        current = new TlvHeader(stream.getPosition(), 0);
        limit = valueLimit;
    }

    /**
     * Creates a decoder for an array of bytes.
     */
    public DerDecoder(byte[] encoding)
    {
        this(new ByteArrayInputStream(encoding));
    }

    /**
     * Creates a decode for a subarray of bytes.
     */
    public DerDecoder(byte[] encoding, int offset, int numBytes)
    {
        // Only bytes from offset up to offset plus numBytes are decoded. ByteArrayInputStream
        // clamps that end to the array length.
        this(new ByteArrayInputStream(encoding, offset, numBytes));
    }

    /**
     * Peeks the tag class from the next type in the encoding.
     */
    public boolean isUniversal() throws IOException
    {
        // The class sits in the top two bits of the tag byte: 00 is universal, 40 application, 80
        // context-specific and C0 private. The constructed bit 0x20 and the number bits are masked
        // away.
        return (peekTag() & 0xc0) == 0x00;
    }

    /**
     * Peeks the tag class from the next type in the encoding.
     */
    public boolean isApplication() throws IOException
    {
        return (peekTag() & 0xc0) == 0x40;
    }

    /**
     * Peeks the tag class from the next type in the encoding.
     */
    public boolean isContextSpecific() throws IOException
    {
        return (peekTag() & 0xc0) == 0x80;
    }

    /**
     * Peeks the tag class from the next type in the encoding.
     */
    public boolean isPrivate() throws IOException
    {
        // At the end of the data, peekTag returns -1, whose low byte is FF. So at the end this
        // method returns true and the other three class tests return false; test atEnd first to
        // tell the cases apart.
        return (peekTag() & 0xc0) == 0xc0;
    }

    /**
     * Peeks the tag number from the next type in the encoding.
     */
    public int getTagNumber() throws IOException
    {
        // Only the low five bits are returned, so a context-specific tag A1 and a universal
        // BOOLEAN tag 01 both give 1. At the end of the data, -1 masks to 0x1F.
        return (peekTag() & 0x1f);
    }

    /**
     * Reads a BOOLEAN type (which is required to be universal).
     */
    public boolean readBoolean() throws IOException, AsnException
    {
        // Universal mode with BOOLEAN's number 1. The read is required, so any other element type
        // throws AsnException.
        return readBooleanCore(3, 0x1, 0x00, false, false);
    }

    /**
     * Reads a context specific BOOLEAN type.
     */
    public boolean readTaggedBoolean(int outerTagClass,
                                     int outerTagValue)
        throws IOException, AsnException
    {
        // outerTagClass picks explicit (1) or implicit (2) tagging. The class 0x80 is used only in
        // explicit mode, where it forms the expected outer tag; for example, number 0 gives A0.
        return readBooleanCore(outerTagClass, outerTagValue, 0x80, false,
                               false);
    }

    /**
     * Reads an optional context specific BOOLEAN type.
     */
    public boolean readTaggedBooleanOr(int outerTagClass,
                                       int outerTagValue,
                                       boolean dflt)
        throws IOException, AsnException
    {
        // In explicit mode, an absent outer tag returns dflt and nothing is consumed.
        return readBooleanCore(outerTagClass, outerTagValue, 0x80, true,
                               dflt);
    }

    /**
     * Reads an explicitly tagged BOOLEAN type.
     */
    public boolean readExplicitBoolean(int outerTagClass,
                                       int outerTagValue,
                                       int valueTagClass)
        throws IOException, AsnException
    {
        // valueTagClass supplies the class bits of the expected outer tag in explicit mode. For
        // example, class 0x80 with value 2 expects the tag byte A2.
        return readBooleanCore(outerTagClass, outerTagValue,
                               valueTagClass, false, false);
    }

    /**
     * Reads an optional explicitly tagged BOOLEAN type.
     */
    public boolean readExplicitBooleanOr(int outerTagClass,
                                         int outerTagValue,
                                         int valueTagClass,
                                         boolean dflt)
        throws IOException, AsnException
    {
        return readBooleanCore(outerTagClass, outerTagValue,
                               valueTagClass, true, dflt);
    }

    // Tagging modes used by the readers: 1 = explicitly tagged,
    // 2 = implicitly tagged, 3 = universal type.
    private boolean readBooleanCore(int outerTagClass,
                                    int outerTagValue,
                                    int valueTagClass,
                                    boolean optional,
                                    boolean dflt)
        throws IOException, AsnException
    {
        // Masking keeps the caller's number in five bits and the class in the top two bits, so an
        // out-of-range argument cannot spill into other fields of the tag byte.
        int tagValue = outerTagValue & 0x1f;
        int tagClass = valueTagClass & 0xc0;
        TlvHeader header;

        // In explicit mode, the next element must carry the constructed outer tag built from the
        // class and the number, and hasMatchedTag reports whether it does. On a miss, an optional
        // read returns dflt with current unchanged.
        if (outerTagClass == 1)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice(), -1,
                                   tagClass | tagValue |
                                   0x20);
            if (!header.hasMatchedTag())
            {
                if (optional)
                    return dflt;
                throw new AsnException();
            }
            // Once the outer tag has matched, the wrapped value must be universal BOOLEAN, number
            // 1.
            tagValue = 0x1;
        }
        else
        {
            stream.setPosition(current.getStartOffset()
                               + current.getEncodedLength());
            // Implicit and universal modes parse the next header as it stands and judge it by its
            // tag number alone.
            header = new TlvHeader(current, stream.slice());
        }

        // Only the tag number is compared; the class and the constructed bit are not checked. In
        // universal mode, an optional read returns dflt on a mismatch instead of throwing.
        if ((header.getTag() & 0x1f) != tagValue)
        {
            if (outerTagClass == 3 && optional)
                return dflt;
            throw new AsnException();
        }
        // current moves only after the tag checks, but the length check below can still throw
        // after the element has been taken.
        current = header;

        byte[] value = header.getByteArray();
        if (value.length != 1)
            throw new AsnException();
        // The content must be exactly one byte. Only FF reads as true, so any other byte,
        // including 01, gives false.
        return value[0] == (byte) 0xff;
    }

    /**
     * Reads a NULL type (which is required to be universal).
     */
    public boolean readNull()
        throws IOException, AsnException
    {
        // Universal NULL, number 5. The result is true when a NULL element was consumed.
        return readNullCore(3, 0x5, 0x00, false, false);
    }

    /**
     * Reads a context specific NULL type.
     */
    public boolean readTaggedNull(int outerTagClass,
                                  int outerTagValue)
        throws IOException, AsnException
    {
        // Context-specific NULL; outerTagClass chooses explicit or implicit tagging.
        return readNullCore(outerTagClass, outerTagValue, 0x80, false,
                            false);
    }

    /**
     * Reads an optional context specific NULL type.
     */
    public boolean readTaggedNullOr(int outerTagClass,
                                    int outerTagValue,
                                    boolean dflt)
        throws IOException, AsnException
    {
        return readNullCore(outerTagClass, outerTagValue, 0x80, true,
                            dflt);
    }

    /**
     * Reads an explicitly tagged NULL type.
     */
    public boolean readExplicitNull(int outerTagClass,
                                    int outerTagValue,
                                    int valueTagClass)
        throws IOException, AsnException
    {
        return readNullCore(outerTagClass, outerTagValue,
                            valueTagClass, false, false);
    }

    /**
     * Reads an optional explicitly tagged NULL type.
     */
    public boolean readExplicitNullOr(int outerTagClass,
                                      int outerTagValue,
                                      int valueTagClass,
                                      boolean dflt)
        throws IOException, AsnException
    {
        return readNullCore(outerTagClass, outerTagValue,
                            valueTagClass, true, dflt);
    }

    private boolean readNullCore(int outerTagClass,
                                 int outerTagValue,
                                 int valueTagClass,
                                 boolean optional,
                                 boolean dflt)
        throws IOException, AsnException
    {
        int tagValue = outerTagValue & 0x1f;
        int tagClass = valueTagClass & 0xc0;
        TlvHeader header;

        // In explicit mode, a missing outer tag returns false whether or not the read is optional,
        // and current is left unchanged.
        if (outerTagClass == 1)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice(), -1,
                                   tagClass | tagValue |
                                   0x20);
            if (!header.hasMatchedTag())
                return false;
            // Inside a matched explicit wrapper, the value must be universal NULL, number 5.
            tagValue = 0x5;
        }
        else
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice());
        }

        // In universal mode, a mismatch always returns false, which lets a caller test for an
        // optional NULL without an exception. In other modes, an optional read returns dflt and a
        // required one throws.
        if ((header.getTag() & 0x1f) != tagValue)
        {
            if (outerTagClass == 3)
                return false;
            if (optional)
                return dflt;
            throw new AsnException();
        }
        // A NULL must have empty content. The check comes before current moves, so a NULL with
        // content leaves the decoder before that element.
        if (header.getContentLength() != 0)
            throw new AsnException();
        current = header;

        // true means a NULL was consumed. The false and dflt paths all return before current is
        // replaced.
        return true;
    }

    /**
     * Reads an INTEGER type (which is required to be universal).
     */
    public int readInteger()
        throws IOException, AsnException
    {
        // Universal INTEGER, number 2. The value must fit in four content bytes, the limit set by
        // decodeUnsignedLong.
        return readIntegerCore(3, 0x2, 0x00, false, 0, 0x2);
    }

    /**
     * Reads a context specific INTEGER type.
     */
    public int readTaggedInteger(int outerTagClass,
                                 int outerTagValue)
        throws IOException, AsnException
    {
        // Context-specific INTEGER; outerTagClass chooses explicit or implicit tagging, and a
        // mismatch throws.
        return readIntegerCore(outerTagClass, outerTagValue, 0x80,
                               false, -1, 0x2);
    }

    /**
     * Reads an optional context specific INTEGER type.
     */
    public int readTaggedIntegerOr(int outerTagClass,
                                   int outerTagValue,
                                   int dflt)
        throws IOException, AsnException
    {
        return readIntegerCore(outerTagClass, outerTagValue, 0x80, true,
                               dflt, 0x2);
    }

    /**
     * Reads an optional explicitly tagged INTEGER type.
     */
    public int readExplicitInteger(int outerTagClass,
                                   int outerTagValue,
                                   int valueTagClass,
                                   int dflt)
        throws IOException, AsnException
    {
        // Always optional: valueTagClass gives the class bits of the outer tag in explicit mode,
        // and dflt comes back when that tag is absent.
        return readIntegerCore(outerTagClass, outerTagValue,
                               valueTagClass, true, dflt, 0x2);
    }

    /**
     * Reads an ENUMERATED type (which is required to be universal).
     */
    public int readEnumerated()
        throws IOException, AsnException
    {
        // ENUMERATED shares the INTEGER path, with universal number 10 (0xA) as the expected type.
        return readIntegerCore(3, 0xa, 0x00, false,
                               0, 0xa);
    }

    /**
     * Reads a context specific ENUMERATED type.
     */
    public int readTaggedEnumerated(int outerTagClass,
                                    int outerTagValue)
        throws IOException, AsnException
    {
        return readIntegerCore(outerTagClass, outerTagValue, 0x80,
                               false, -1, 0xa);
    }

    /**
     * Reads an optional context specific ENUMERATED type.
     */
    public int readTaggedEnumeratedOr(int outerTagClass,
                                      int outerTagValue,
                                      int dflt)
        throws IOException, AsnException
    {
        // The same as readTaggedIntegerOr, but the explicit wrapper must hold an ENUMERATED.
        return readIntegerCore(outerTagClass, outerTagValue, 0x80, true,
                               dflt, 0xa);
    }

    /**
     * Reads an optional explicitly tagged ENUMERATED type.
     */
    public int readExplicitEnumerated(int outerTagClass,
                                      int outerTagValue,
                                      int valueTagClass,
                                      int dflt)
        throws IOException, AsnException
    {
        return readIntegerCore(outerTagClass, outerTagValue,
                               valueTagClass, true, dflt, 0xa);
    }

    private int readIntegerCore(int outerTagClass,
                                int outerTagValue,
                                int valueTagClass,
                                boolean optional,
                                int dflt,
                                int tagValue)
        throws IOException, AsnException
    {
        // valueTag starts as the caller's number, which implicit mode uses as is. tagValue is the
        // universal number, 2 or 10, expected inside an explicit wrapper; in universal mode,
        // callers also pass it as outerTagValue.
        int valueTag = outerTagValue & 0x1f;
        int valueTagclass = valueTagClass & 0xc0;
        TlvHeader header;

        if (outerTagClass == 1)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice(), -1,
                                   valueTagclass | valueTag |
                                   0x20);
            if (!header.hasMatchedTag())
            {
                if (optional)
                    return dflt;
                throw new AsnException();
            }
            // After the outer tag matches, the wrapped value must carry the universal INTEGER or
            // ENUMERATED number.
            valueTag = tagValue;
        }
        else
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice());
        }

        // Only the tag number is compared. In universal mode, an optional read returns dflt on a
        // mismatch.
        if ((header.getTag() & 0x1f) != valueTag)
        {
            if (outerTagClass == 3 && optional)
                return dflt;
            throw new AsnException();
        }
        // The value is decoded before current moves, so an integer that is too long throws with
        // the decoder still before it. The long is narrowed to int: content 01 00 gives 256, and
        // 80 00 00 00 gives 2147483648, which narrows to -2147483648.
        int result = (int) decodeUnsignedLong(4, header);
        current = header;

        return result;
    }

    private long decodeUnsignedLong(int maxSize, TlvHeader header)
        throws IOException, AsnException
    {
        // Combines the content bytes big-endian, each taken as unsigned. Content longer than
        // maxSize throws AsnException, and empty content gives 0.
        int contLength = header.getContentLength();

        if (contLength > maxSize)
            throw new AsnException();

        long result = 0;
        byte[] encoding = header.getByteArray();

        for (int i = 0; i < contLength; ++i)
        {
            // Masking with 0xff stops a byte above 7F from sign-extending. Content 01 00 traces as
            // 1, then (1 << 8) | 0 = 256, and a single FF gives 255, not -1.
            result = (result << 8) | (encoding[i] & 0xff);
        }
        return result;
    }

    /**
     * Reads an INTEGER type as a byte array (which is required to
     * be universal).
     */
    public byte[] readIntegerBytes()
        throws IOException, AsnException
    {
        // Returns a universal INTEGER as its content bytes, which avoids the four-byte limit of
        // readInteger. A different element type throws.
        return readBytesCore(3, 0x2, 0x00, false, null);
    }

    /**
     * Reads a context specific INTEGER type as a byte array.
     */
    public byte[] readTaggedIntegerBytes(int outerTagClass,
                                         int outerTagValue)
        throws IOException, AsnException
    {
        return readBytesCore(outerTagClass, outerTagValue, 0x80, false,
                             null);
    }

    /**
     * Reads an optional context specific INTEGER type as a byte array.
     */
    public byte[] readTaggedIntegerBytesOr(int outerTagClass,
                                           int outerTagValue,
                                           byte[] dflt)
        throws IOException, AsnException
    {
        // Context-specific and optional: dflt is returned as is, without copying, whenever the tag
        // does not match.
        return readBytesCore(outerTagClass, outerTagValue, 0x80, true,
                             dflt);
    }

    /**
     * Reads an explicitly tagged INTEGER type as a byte array.
     */
    public byte[] readExplicitIntegerBytes(int outerTagClass,
                                           int outerTagValue,
                                           int valueTagClass)
        throws IOException, AsnException
    {
        return readBytesCore(outerTagClass, outerTagValue,
                             valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged INTEGER type as a byte array.
     */
    public byte[] readExplicitIntegerBytesOr(int outerTagClass,
                                             int outerTagValue,
                                             int valueTagClass,
                                             byte[] dflt)
        throws IOException, AsnException
    {
        return readBytesCore(outerTagClass, outerTagValue,
                             valueTagClass, true, dflt);
    }

    private byte[] readBytesCore(int outerTagClass,
                                 int outerTagValue,
                                 int valueTagClass,
                                 boolean optional,
                                 byte[] dflt)
        throws IOException, AsnException
    {
        int tagValue = outerTagValue & 0x1f;
        int tagClass = valueTagClass & 0xc0;
        TlvHeader header;

        if (outerTagClass == 1)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            // In explicit mode, the header is parsed with MAX_PRIMITIVE_LENGTH as TlvHeader's
            // length argument. On a miss, an optional read returns dflt and a required read
            // throws.
            header = new TlvHeader(current, stream.slice(),
                                   MAX_PRIMITIVE_LENGTH,
                                   tagClass | tagValue |
                                   0x20);
            if (!header.hasMatchedTag())
            {
                if (optional)
                    return dflt;
                throw new AsnException();
            }
            // The wrapped value must be universal INTEGER, number 2.
            tagValue = 0x2;
        }
        else if (outerTagClass == 3)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice(),
                                   MAX_PRIMITIVE_LENGTH);
            // In universal mode, the expected number is 2 combined with the class.
            // readIntegerBytes passes class 0, so this is exactly 2.
            tagValue = 0x2 | tagClass;
        }
        else
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            // Implicit mode keeps the caller's tag number and accepts whatever content follows.
            header = new TlvHeader(current, stream.slice(),
                                   MAX_PRIMITIVE_LENGTH);
        }

        // Unlike the integer and boolean readers, an optional read here returns dflt on any tag
        // mismatch, in every mode.
        if ((header.getTag() & 0x1f) != tagValue)
        {
            if (optional)
                return dflt;
            throw new AsnException();
        }

        int contLength = header.getContentLength(); 
        byte[] contents = header.getByteArray();
        byte[] result;

        // Any leading 00 of a content longer than one byte is removed, so 00 80 becomes {80}.
        // Content such as 7F, FF 80 or a lone 00 is returned unchanged, and empty content gives an
        // empty array.
        if (contLength > 0)
        {
            byte firstByte = contents[0];
            if (contLength > 1 && firstByte == 0)
            {
                // chop leading zero byte to retain only a non-negative number
                // contLength is minimum two here (required by canonical DER)
                // byte immediately after firstByte should have high bit on
                result = new byte[contLength - 1];
                System.arraycopy(contents, 1, result, 0, result.length);
            }
            else if (contLength > 1 && firstByte > 0)
            {
                // leading byte is positive, keep the contents as they are
                result = contents;
            }
            else if (firstByte < 0)
            {
                // keep leading bit to retain negative number
                result = contents;
            }
            else
            {
                // contLength is 1 and high bit is off
                result = contents;
            }
        }
        else
        {
            result = new byte[0];
        }
        // The element is consumed only once the copy or pass-through of its content has been
        // chosen.
        current = header;

        return result;
    }

    /**
     * Reads a SEQUENCE type (which is required to be universal).
     */
    public DerDecoder readSequence()
        throws IOException, AsnException
    {
        // Universal SEQUENCE: the expected tag byte is 0x30, which is number 0x10 plus the
        // constructed bit.
        return readExplicitSequence(3, 0x10, 0x00);
    }

    /**
     * Reads a context specific SEQUENCE type.
     */
    public DerDecoder readTaggedSequence(int outerTagClass,
                                         int outerTagValue)
        throws IOException, AsnException
    {
        // Context-specific SEQUENCE: in implicit mode, [1] must appear as the tag byte A1; in
        // explicit mode, A1 must wrap a 0x30.
        return readExplicitSequence(outerTagClass, outerTagValue, 0x80);
    }

    /**
     * Reads an explicitly tagged SEQUENCE type.
     */
    public DerDecoder readExplicitSequence(int outerTagClass,
                                           int outerTagValue,
                                           int valueTagClass)
        throws IOException, AsnException
    {
        int tagValue = outerTagValue & 0x1f;
        int tagClass = valueTagClass & 0xc0;
        TlvHeader header;

        // In explicit mode, after the outer tag matches, the class is reset to universal, so the
        // wrapped element must be exactly 0x30.
        if (outerTagClass == 1)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice(), -1,
                                   tagClass | tagValue |
                                   0x20);
            tagClass = 0x00;
            if (!header.hasMatchedTag())
                throw new AsnException();
        }
        else
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice());
        }

        // Every mode except implicit expects universal number 0x10. Implicit mode keeps the
        // caller's number and class.
        if (outerTagClass != 2)
            tagValue = 0x10;
        // Unlike the primitive readers, the whole tag byte is compared, so the class and the
        // constructed bit must match as well; implicit context-specific [0] must be A0. There is
        // no optional form, and a mismatch always throws.
        if (header.getTag() != (tagValue | tagClass | 0x20))
            throw new AsnException();
        // The parent's next read starts after the whole SEQUENCE, whether or not the child decoder
        // has read its contents.
        current = header;

        // The child decoder reads the content stream and takes this header as its limit, so its
        // atEnd stops at the SEQUENCE's end offset.
        return new DerDecoder((BoundedInputStream) header.getInputStream(),
                              header);
    }

    /**
     * Reads a SET type (which is required to be universal).
     */
    public DerDecoder readSet()
        throws IOException, AsnException
    {
        // Universal SET: the expected tag byte is 0x31.
        return readExplicitSet(3, 0x11, 0x00);
    }

    /**
     * Reads a context specific SET type.
     */
    public DerDecoder readTaggedSet(int outerTagClass,
                                    int outerTagValue)
        throws IOException, AsnException
    {
        return readExplicitSet(outerTagClass, outerTagValue, 0x80);
    }

    /**
     * Reads an explicitly tagged SET type.
     */
    public DerDecoder readExplicitSet(int outerTagClass,
                                      int outerTagValue,
                                      int valueTagClass)
        throws IOException, AsnException
    {
        int tagValue = outerTagValue & 0x1f;
        int tagClass = valueTagClass & 0xc0;
        TlvHeader header;

        if (outerTagClass == 1)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice(), -1,
                                   tagClass | tagValue |
                                   0x20);
            // As with SEQUENCE, after an explicit wrapper matches, the wrapped element must be a
            // universal constructed SET.
            tagClass = 0x00;
            if (!header.hasMatchedTag())
                throw new AsnException();
        }
        else
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice());
        }

        if (outerTagClass != 2)
            tagValue = 0x11;
        // The same full-byte comparison as readExplicitSequence, with number 0x11: a universal SET
        // is 0x31, and implicit context-specific [2] is A2.
        if (header.getTag() != (tagValue | tagClass | 0x20))
            throw new AsnException();
        current = header;

        // The child decoder is bounded by this SET's header, and the parent moves past the whole
        // element.
        return new DerDecoder((BoundedInputStream) header.getInputStream(),
                              header);
    }

    /**
     * Reads a String type (which is required to be a UTF8String).
     */
    public String readString()
        throws IOException, AsnException
    {
        // Goes through the optional path with a null default. If the next element is not a
        // UTF8String (universal 0x0C), this returns null and consumes nothing instead of throwing.
        return readTaggedStringOr(3, 0xc, null);
    }

    /**
     * Reads a context specific String type.
     */
    public String readTaggedString(int outerTagClass,
                                   int outerTagValue)
        throws IOException, AsnException
    {
        // Required context-specific string with UTF8String content; outerTagClass chooses explicit
        // or implicit tagging.
        return readStringCore(outerTagClass, outerTagValue, 0x80,
                              false, null);
    }

    /**
     * Reads an optional context specific String type.
     */
    public String readTaggedStringOr(int outerTagClass,
                                     int outerTagValue,
                                     String dflt)
        throws IOException, AsnException
    {
        return readStringCore(outerTagClass, outerTagValue, 0x80,
                              true, dflt);
    }

    /**
     * Reads an explicitly tagged String type.
     */
    public String readExplicitString(int outerTagClass,
                                     int outerTagValue,
                                     int valueTagClass)
        throws IOException, AsnException
    {
        return readStringCore(outerTagClass, outerTagValue,
                              valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged String type.
     */
    public String readExplicitStringOr(int outerTagClass,
                                       int outerTagValue,
                                       int valueTagClass,
                                       String dflt)
        throws IOException, AsnException
    {
        return readStringCore(outerTagClass, outerTagValue,
                              valueTagClass, true, dflt);
    }

    private String readStringCore(int outerTagClass,
                                  int outerTagValue,
                                  int valueTagClass,
                                  boolean optional,
                                  String dflt)
        throws IOException, AsnException
    {
        // Shares universal number 0x0C with readUTF8StringCore, so the String readers and the
        // UTF8String readers behave alike.
        return readStringWithTag(outerTagClass, outerTagValue, valueTagClass,
                                 optional, dflt, 0x0c);
    }

    /**
     * Reads a PrintableString type (which is required to be universal).
     */
    public String readPrintableString()
        throws IOException, AsnException
    {
        // Like readString, this returns null rather than throwing when the next element is not a
        // PrintableString (0x13).
        return readTaggedPrintableStringOr(3, 0x13, null);
    }

    /**
     * Reads a context specific PrintableString type.
     */
    public String readTaggedPrintableString(int outerTagClass,
                                            int outerTagValue)
        throws IOException, AsnException
    {
        return readPrintableStringCore(outerTagClass, outerTagValue, 0x80,
                                       false, null);
    }

    /**
     * Reads an optional context specific PrintableString type.
     */
    public String readTaggedPrintableStringOr(int outerTagClass,
                                              int outerTagValue,
                                              String dflt)
        throws IOException, AsnException
    {
        return readPrintableStringCore(outerTagClass, outerTagValue, 0x80,
                                       true, dflt);
    }

    /**
     * Reads an explicitly tagged PrintableString type.
     */
    public String readExplicitPrintableString(int outerTagClass,
                                              int outerTagValue,
                                              int valueTagClass)
        throws IOException, AsnException
    {
        return readPrintableStringCore(outerTagClass, outerTagValue,
                                       valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged PrintableString type.
     */
    public String readExplicitPrintableStringOr(int outerTagClass,
                                                int outerTagValue,
                                                int valueTagClass,
                                                String dflt)
        throws IOException, AsnException
    {
        return readPrintableStringCore(outerTagClass, outerTagValue,
                                       valueTagClass, true, dflt);
    }

    private String readPrintableStringCore(int outerTagClass,
                                           int outerTagValue,
                                           int valueTagClass,
                                           boolean optional,
                                           String dflt)
        throws IOException, AsnException
    {
        // PrintableString content is decoded with the platform default charset.
        return readStringWithTag(outerTagClass, outerTagValue, valueTagClass,
                                 optional, dflt, 0x13);
    }

    /**
     * Reads an IA5String type (which is required to be universal).
     */
    public String readIA5String()
        throws IOException, AsnException
    {
        // Returns null, without consuming, when the next element is not an IA5String (0x16). The
        // bytes are decoded with the platform default charset.
        return readTaggedIA5StringOr(3, 0x16, null);
    }

    /**
     * Reads a context specific IA5String type.
     */
    public String readTaggedIA5String(int outerTagClass,
                                      int outerTagValue)
        throws IOException, AsnException
    {
        return readIA5StringCore(outerTagClass, outerTagValue, 0x80,
                                 false, null);
    }

    /**
     * Reads an optional context specific IA5String type.
     */
    public String readTaggedIA5StringOr(int outerTagClass,
                                        int outerTagValue,
                                        String dflt)
        throws IOException, AsnException
    {
        return readIA5StringCore(outerTagClass, outerTagValue, 0x80,
                                 true, dflt);
    }

    /**
     * Reads an explicitly tagged IA5String type.
     */
    public String readExplicitIA5String(int outerTagClass,
                                        int outerTagValue,
                                        int valueTagClass)
        throws IOException, AsnException
    {
        return readIA5StringCore(outerTagClass, outerTagValue,
                                 valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged IA5String type.
     */
    public String readExplicitIA5StringOr(int outerTagClass,
                                          int outerTagValue,
                                          int valueTagClass,
                                          String dflt)
        throws IOException, AsnException
    {
        return readIA5StringCore(outerTagClass, outerTagValue,
                                 valueTagClass, true, dflt);
    }

    private String readIA5StringCore(int outerTagClass,
                                     int outerTagValue,
                                     int valueTagClass,
                                     boolean optional,
                                     String dflt)
        throws IOException, AsnException
    {
        return readStringWithTag(outerTagClass, outerTagValue, valueTagClass,
                                 optional, dflt, 0x16);
    }

    /**
     * Reads a T61String type (which is required to be universal).
     */
    public String readT61String()
        throws IOException, AsnException
    {
        // Returns null, without consuming, when the next element is not a T61String (0x14). The
        // bytes are decoded with the platform default charset.
        return readTaggedT61StringOr(3, 0x14, null);
    }

    /**
     * Reads a context specific T61String type.
     */
    public String readTaggedT61String(int outerTagClass,
                                      int outerTagValue)
        throws IOException, AsnException
    {
        return readT61StringCore(outerTagClass, outerTagValue, 0x80,
                                 false, null);
    }

    /**
     * Reads an optional context specific T61String type.
     */
    public String readTaggedT61StringOr(int outerTagClass,
                                        int outerTagValue,
                                        String dflt)
        throws IOException, AsnException
    {
        return readT61StringCore(outerTagClass, outerTagValue, 0x80,
                                 true, dflt);
    }

    /**
     * Reads an explicitly tagged T61String type.
     */
    public String readExplicitT61String(int outerTagClass,
                                        int outerTagValue,
                                        int valueTagClass)
        throws IOException, AsnException
    {
        return readT61StringCore(outerTagClass, outerTagValue,
                                 valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged T61String type.
     */
    public String readExplicitT61StringOr(int outerTagClass,
                                          int outerTagValue,
                                          int valueTagClass,
                                          String dflt)
        throws IOException, AsnException
    {
        return readT61StringCore(outerTagClass, outerTagValue,
                                 valueTagClass, true, dflt);
    }

    private String readT61StringCore(int outerTagClass,
                                     int outerTagValue,
                                     int valueTagClass,
                                     boolean optional,
                                     String dflt)
        throws IOException, AsnException
    {
        return readStringWithTag(outerTagClass, outerTagValue, valueTagClass,
                                 optional, dflt, 0x14);
    }

    /**
     * Reads a UTF8String type (which is required to be universal).
     */
    public String readUTF8String()
        throws IOException, AsnException
    {
        // Takes the same path with the same arguments as readString.
        return readTaggedUTF8StringOr(3, 0xc, null);
    }

    /**
     * Reads a context specific UTF8String type.
     */
    public String readTaggedUTF8String(int outerTagClass,
                                      int outerTagValue)
        throws IOException, AsnException
    {
        return readUTF8StringCore(outerTagClass, outerTagValue, 0x80,
                                  false, null);
    }

    /**
     * Reads an optional context specific UTF8String type.
     */
    public String readTaggedUTF8StringOr(int outerTagClass,
                                        int outerTagValue,
                                        String dflt)
        throws IOException, AsnException
    {
        return readUTF8StringCore(outerTagClass, outerTagValue, 0x80,
                                  true, dflt);
    }

    /**
     * Reads an explicitly tagged UTF8String type.
     */
    public String readExplicitUTF8String(int outerTagClass,
                                        int outerTagValue,
                                        int valueTagClass)
        throws IOException, AsnException
    {
        return readUTF8StringCore(outerTagClass, outerTagValue,
                                  valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged UTF8String type.
     */
    public String readExplicitUTF8StringOr(int outerTagClass,
                                          int outerTagValue,
                                          int valueTagClass,
                                          String dflt)
        throws IOException, AsnException
    {
        return readUTF8StringCore(outerTagClass, outerTagValue,
                                  valueTagClass, true, dflt);
    }

    private String readUTF8StringCore(int outerTagClass,
                                     int outerTagValue,
                                     int valueTagClass,
                                     boolean optional,
                                     String dflt)
        throws IOException, AsnException
    {
        return readStringWithTag(outerTagClass, outerTagValue, valueTagClass,
                                 optional, dflt, 0x0c);
    }

    /**
     * Reads a BMPString type (which is required to be universal).
     */
    public String readBMPString()
        throws IOException, AsnException
    {
        // Returns null, without consuming, when the next element is not a BMPString.
        return readTaggedBMPStringOr(3, BMP_STRING_TAG, null);
    }

    /**
     * Reads a context specific BMPString type.
     */
    public String readTaggedBMPString(int outerTagClass,
                                      int outerTagValue)
        throws IOException, AsnException
    {
        return readBMPStringCore(outerTagClass, outerTagValue, 0x80,
                                 false, null);
    }

    /**
     * Reads an optional context specific BMPString type.
     */
    public String readTaggedBMPStringOr(int outerTagClass,
                                        int outerTagValue,
                                        String dflt)
        throws IOException, AsnException
    {
        return readBMPStringCore(outerTagClass, outerTagValue, 0x80,
                                 true, dflt);
    }

    /**
     * Reads an explicitly tagged BMPString type.
     */
    public String readExplicitBMPString(int outerTagClass,
                                        int outerTagValue,
                                        int valueTagClass)
        throws IOException, AsnException
    {
        return readBMPStringCore(outerTagClass, outerTagValue,
                                 valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged BMPString type.
     */
    public String readExplicitBMPStringOr(int outerTagClass,
                                          int outerTagValue,
                                          int valueTagClass,
                                          String dflt)
        throws IOException, AsnException
    {
        return readBMPStringCore(outerTagClass, outerTagValue,
                                 valueTagClass, true, dflt);
    }

    private String readBMPStringCore(int outerTagClass,
                                     int outerTagValue,
                                     int valueTagClass,
                                     boolean optional,
                                     String dflt)
        throws IOException, AsnException
    {
        return readStringWithTag(outerTagClass, outerTagValue, valueTagClass,
                                 optional, dflt, BMP_STRING_TAG);
    }

    private String readStringWithTag(int outerTagClass,
                                     int outerTagValue,
                                     int valueTagClass,
                                     boolean optional,
                                     String dflt,
                                     int tagValue)
        throws IOException, AsnException
    {
        // valueTag starts as the caller's number; tagValue is the universal string type that the
        // content must be read as.
        int valueTag = outerTagValue & 0x1f;
        int valueTagclass = valueTagClass & 0xc0;
        TlvHeader header;

        if (outerTagClass == 1)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice(), -1,
                                   valueTagclass | valueTag |
                                   0x20);
            // In explicit mode, the constructed outer tag must match. On a miss, an optional read
            // returns dflt, and current stays unchanged.
            if (!header.hasMatchedTag())
            {
                if (optional)
                    return dflt;
                throw new AsnException();
            }
            // The wrapped element must then be of the string type itself.
            valueTag = tagValue;
        }
        else
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice());
        }

        // In implicit mode, the element must carry the caller's tag number, and its content is
        // then read as type tagValue. In universal and explicit modes, the element's own number
        // must equal tagValue.
        if (outerTagClass == 2)
        {
            if (valueTag != (header.getTag() & 0x1f))
            {
                if (optional)
                    return dflt;
                throw new AsnException();
            }
            valueTag = tagValue;
        }
        else
            valueTag = header.getTag() & 0x1f;
        // On a type mismatch, only a universal-mode optional read returns dflt. This is how
        // readString and its siblings return null.
        if (valueTag != tagValue)
        {
            if (outerTagClass == 3 && optional)
                return dflt;
            throw new AsnException();
        }
        byte[] valueBytes = header.getByteArray();
        String result;

        // A constructed string holds nested segments. A fresh decoder over the content reads each
        // segment as a universal string of the same type and appends it, so segments "ab" and "c"
        // give "abc". Constructed segments recurse the same way.
        if ((header.getTag() & 0x20) != 0)
        {
            result = new String("");
            DerDecoder subStrings = new DerDecoder(valueBytes);

            while (!subStrings.atEnd())
            {
                result += subStrings.readStringWithTag(
                               3,
                               tagValue,
                               0,
                               optional,
                               dflt,
                               tagValue);
            }
        }
        else 
        {
            if (tagValue == BMP_STRING_TAG)
            {
                // BMPString: each big-endian byte pair forms one char, so 00 41 gives 'A'. An odd
                // trailing byte is dropped by the halving, and the char cast discards the high
                // byte's sign extension, so 80 00 gives U+8000.
                char[] newValue = new char[valueBytes.length >> 1];

                for (int i = 0; i < newValue.length; ++i)
                {
                    newValue[i] =
                        (char) ((valueBytes[2*i] << 8) |
                                 (valueBytes[2*i + 1] & 0xff));
                }

                result = new String(newValue);
            }
            else if (tagValue == 0xc) 
            {
                // "UTF8" is an alias Java accepts for UTF-8.
                result = new String(valueBytes, "UTF8");
            }
            else
            {
                // Every other string type is decoded with the platform default charset.
                result = new String(valueBytes);
            }
        }
        // current moves only after every segment and the character decoding have succeeded.
        current = header;
        return result;
    }

    /**
     * Reads an OCTET STREAM type (which is required to be universal).
     */
    public InputStream readOctetStream()
        throws IOException, AsnException
    {
        // Universal OCTET STRING, number 4, returned as a stream over its content rather than as a
        // copied array.
        return readOctetStreamCore(3, 0x4, 0x00,
                                   false, null);
    }

    /**
     * Reads a context specific OCTET STREAM type.
     */
    public InputStream readTaggedOctetStream(int outerTagClass,
                                              int outerTagValue)
        throws IOException, AsnException
    {
        return readOctetStreamCore(outerTagClass, outerTagValue, 0x80,
                                   false, null);
    }

    /**
     * Reads an optional context specific OCTET STREAM type.
     */
    public InputStream readTaggedOctetStreamOr(int outerTagClass,
                                                int outerTagValue,
                                                byte[] dflt)
        throws IOException, AsnException
    {
        // When the element is absent, a non-null dflt is returned wrapped in a new
        // ByteArrayInputStream, and a null dflt gives null.
        return readOctetStreamCore(outerTagClass, outerTagValue, 0x80,
                                   true, dflt);
    }

    /**
     * Reads an explicitly tagged OCTET STREAM type.
     */
    public InputStream readExplicitOctetStream(int outerTagClass,
                                                int outerTagValue,
                                                int valueTagClass)
        throws IOException, AsnException
    {
        return readOctetStreamCore(outerTagClass, outerTagValue,
                                   valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged OCTET STREAM type.
     */
    public InputStream readExplicitOctetStreamOr(int outerTagClass,
                                                  int outerTagValue,
                                                  int valueTagClass,
                                                  byte[] dflt)
        throws IOException, AsnException
    {
        return readOctetStreamCore(outerTagClass, outerTagValue,
                                   valueTagClass, true, dflt);
    }

    private InputStream readOctetStreamCore(int outerTagClass,
                                            int outerTagValue,
                                            int valueTagClass,
                                            boolean optional,
                                            byte[] dflt)
        throws IOException, AsnException
    {
        int tagValue = outerTagValue & 0x1f;
        int tagClass = valueTagClass & 0xc0;
        TlvHeader header;

        if (outerTagClass == 1)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            // Explicit mode parses with MAX_STREAM_LENGTH as TlvHeader's length argument.
            header = new TlvHeader(current, stream.slice(),
                                   MAX_STREAM_LENGTH,
                                   tagClass | tagValue |
                                   0x20);
            if (!header.hasMatchedTag())
            {
                if (optional)
                    return dflt == null ? null :
                           new ByteArrayInputStream(dflt);
                // A missing outer tag on a required read throws IllegalArgumentException, not
                // AsnException, so a caller that catches only AsnException will not catch it.
                throw new IllegalArgumentException();
            }
            // The wrapped value must be universal OCTET STRING, number 4.
            tagValue = 0x4;
        }
        else
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice(),
                                   MAX_STREAM_LENGTH);
        }

        // Only the number is compared. An optional read returns the default stream on a mismatch
        // in any mode.
        if ((header.getTag() & 0x1f) != tagValue)
        {
            if (optional)
                return dflt == null ? null : new ByteArrayInputStream(dflt);
            throw new AsnException();
        }
        // current covers the whole element before the stream is handed out, so the next read on
        // this decoder starts after it however much of the stream the caller has read.
        current = header;

        // Constructed content is handed to ValueStream with the flag set and no length. Primitive
        // content is bounded by the header's content length.
        if ((header.getTag() & 0x20) != 0)
        {
            return new ValueStream(
                       (BoundedInputStream) header.getInputStream(),
                       true);
        }
        return new ValueStream(
                       (BoundedInputStream) header.getInputStream(),
                       header.getContentLength(),
                       false);
    }

    /**
     * Reads an OCTET STRING type (which is required to be universal).
     */
    public byte[] readOctetString()
        throws IOException, AsnException
    {
        return readOctetStringCore(3, 0x4, 0x00,
                                   false, null);
    }

    /**
     * Reads a context specific OCTET String type.
     */
    public byte[] readTaggedOctetString(int outerTagClass,
                                        int outerTagValue)
        throws IOException, AsnException
    {
        return readOctetStringCore(outerTagClass, outerTagValue, 0x80,
                                   false, null);
    }

    /**
     * Reads an optional context specific OCTET String type.
     */
    public byte[] readTaggedOctetStringOr(int outerTagClass,
                                          int outerTagValue,
                                          byte[] dflt)
        throws IOException, AsnException
    {
        return readOctetStringCore(outerTagClass, outerTagValue, 0x80,
                                   true, dflt);
    }

    /**
     * Reads an explicitly tagged OCTET String type.
     */
    public byte[] readExplicitOctetString(int outerTagClass,
                                          int outerTagValue,
                                          int valueTagClass)
        throws IOException, AsnException
    {
        return readOctetStringCore(outerTagClass, outerTagValue,
                                   valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged OCTET String type.
     */
    public byte[] readExplicitOctetStringOr(int outerTagClass,
                                            int outerTagValue,
                                            int valueTagClass,
                                            byte[] dflt)
        throws IOException, AsnException
    {
        return readOctetStringCore(outerTagClass, outerTagValue,
                                   valueTagClass, true, dflt);
    }

    private byte[] readOctetStringCore(int outerTagClass,
                                       int outerTagValue,
                                       int valueTagClass,
                                       boolean optional,
                                       byte[] dflt)
        throws IOException, AsnException
    {
        // Drains the stream that readOctetStreamCore returns into an array. A null stream, from an
        // absent optional element with a null default, gives null.
        InputStream in =
            readOctetStreamCore(outerTagClass, outerTagValue,
                                valueTagClass, optional, dflt);
        if (in == null)
            return null;
        // Reads in blocks of 100 and grows the buffer by 100 after each full block. For 250 bytes:
        // 100 are read and the buffer grows to 200, 100 more are read and it grows to 300, then 50
        // arrive and those 250 bytes are returned.
        byte[] result = new byte[100];
        int resultLen = 0;

        int numRead = StreamUtil.read(in, result,
                                      resultLen, 100);
        while (numRead != -1)
        {
            // A block shorter than 100 is taken as the last one, and only resultLen + numRead
            // bytes are kept.
            if (numRead < 100)
            {
                byte[] temp = new byte[resultLen + numRead];
                System.arraycopy(result, 0, temp, 0, resultLen + numRead);
                return temp;
            }
            result = ArrayCopy.copyPrefix(result, result.length + 100);
            resultLen += 100;

            numRead = StreamUtil.read(in, result,
                                      resultLen, 100);
        }
        // This is reached when a read reports -1 straight after a full block. For exactly 200
        // bytes, the 300-byte buffer is cut back to its first 200.
        return ArrayCopy.copyPrefix(result, resultLen);
    }

    /**
     * Reads a BIT STRING type (which is required to be universal).
     */
    public BitString readBitString()
        throws IOException, AsnException
    {
        // Universal BIT STRING, number 3.
        return readBitStringCore(3, 0x3, 0x00,
                                 false, null);
    }

    /**
     * Reads a context specific BIT STRING type.
     */
    public BitString readTaggedBitString(int outerTagClass,
                                          int outerTagValue)
        throws IOException, AsnException
    {
        return readBitStringCore(outerTagClass, outerTagValue, 0x80,
                                 false, null);
    }

    /**
     * Reads an optional context specific BIT STRING type.
     */
    public BitString readTaggedBitStringOr(int outerTagClass,
                                            int outerTagValue,
                                            byte[] dflt)
        throws IOException, AsnException
    {
        // When the element is absent, a non-null dflt becomes a BitString of all dflt.length × 8
        // bits.
        return readBitStringCore(outerTagClass, outerTagValue, 0x80,
                                 true, dflt);
    }

    /**
     * Reads an explicitly tagged BIT STRING type.
     */
    public BitString readExplicitBitString(int outerTagClass,
                                            int outerTagValue,
                                            int valueTagClass)
        throws IOException, AsnException
    {
        return readBitStringCore(outerTagClass, outerTagValue,
                                 valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged BIT STRING type.
     */
    public BitString readExplicitBitStringOr(int outerTagClass,
                                              int outerTagValue,
                                              int valueTagClass,
                                              byte[] dflt)
        throws IOException, AsnException
    {
        return readBitStringCore(outerTagClass, outerTagValue,
                                 valueTagClass, true, dflt);
    }

    private BitString readBitStringCore(int outerTagClass,
                                         int outerTagValue,
                                         int valueTagClass,
                                         boolean optional,
                                         byte[] dflt)
        throws IOException, AsnException
    {
        int tagValue = outerTagValue & 0x1f;
        int tagClass = valueTagClass & 0xc0;
        TlvHeader header;

        if (outerTagClass == 1)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            // Explicit mode parses with MAX_PRIMITIVE_LENGTH as TlvHeader's length argument.
            header = new TlvHeader(current, stream.slice(),
                                   MAX_PRIMITIVE_LENGTH,
                                   tagClass | tagValue |
                                   0x20);
            if (!header.hasMatchedTag())
            {
                if (optional)
                    return dflt == null ? null : 
                           new BitString(dflt, dflt.length << 3);
                // As with octet streams, a missing outer tag on a required read throws
                // IllegalArgumentException rather than AsnException.
                throw new IllegalArgumentException();
            }
            tagValue = 0x3;
        }
        else
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice(),
                                   MAX_PRIMITIVE_LENGTH);
        }

        // An optional read returns the default BitString on a number mismatch in any mode.
        if ((header.getTag() & 0x1f) != tagValue)
        {
            if (optional)
                return dflt == null ? null :
                       new BitString(dflt, dflt.length << 3);
            throw new AsnException();
        }
        current = header;

        // A constructed bit string is assembled segment by segment from the element's content
        // stream.
        if ((header.getTag() & 0x20) != 0)
        {
            return readConstructedBitString(
                       (BoundedInputStream) header.getInputStream());
        }

        // The first content byte gives the number of unused bits in the last byte. Content 06 40
        // yields the value {40} with 8 − 6 = 2 bits, and empty content lacks that byte and throws.
        byte[] encoding = header.getByteArray();
        if (encoding.length < 1)
            throw new AsnException();
        byte[] value = new byte[encoding.length - 1];

        System.arraycopy(encoding, 1, value, 0, value.length);
        return new BitString(value, (value.length << 3) - encoding[0]);
    }

    private BitString readConstructedBitString(BoundedInputStream stream)
        throws IOException, AsnException
    {
        TlvHeader header;
        // Starts from an empty BitString and appends each segment with BitString.concat, in
        // encoding order.
        BitString result = new BitString(new byte[0], 0);

        // The loop continues while the stream reports bytes available or a peek still finds one.
        while (stream.available() > 0 || stream.peek() != -1)
        {
            header = new TlvHeader(stream.getPosition(), stream, -1);
            // A zero tag byte is BER's end-of-contents marker for an indefinite length, and it
            // ends the segment list.
            if (header.getTag() == 0)
                break;
            if ((header.getTag() & 0x20) != 0)
            {
                // A nested constructed segment recurses on that segment's own source stream.
                result = BitString.concat(result,
                           readConstructedBitString(header.getSource()));
            }
            else
            {
                // A primitive segment uses the same unused-bits rule as a primitive BIT STRING.
                byte[] encoding = header.getByteArray();
                if (encoding.length < 1)
                    throw new AsnException();
                byte[] value = new byte[encoding.length - 1];
                System.arraycopy(encoding, 1, value, 0, value.length);
                result = BitString.concat(result,
                             new BitString(value, (value.length << 3) -
                                           encoding[0]));
            }
        }

        return result;
    }

    /**
     * Reads an OBJECT IDENTIFIER type (which is required to be universal).
     */
    public ObjectIdentifier readObjectIdentifier()
        throws IOException, AsnException
    {
        // Universal OBJECT IDENTIFIER, number 6.
        return readObjectIdentifierCore(3, 0x6, 0x00,
                                        false, null);
    }

    /**
     * Reads a context specific OBJECT IDENTIFIER type.
     */
    public ObjectIdentifier readTaggedObjectIdentifier(int outerTagClass,
                                                       int outerTagValue)
        throws IOException, AsnException
    {
        return readObjectIdentifierCore(outerTagClass, outerTagValue, 0x80,
                                        false, null);
    }

    /**
     * Reads an optional context specific OBJECT IDENTIFIER type.
     */
    public ObjectIdentifier readTaggedObjectIdentifierOr(
        int outerTagClass,
        int outerTagValue,
        ObjectIdentifier dflt)
        throws IOException, AsnException
    {
        return readObjectIdentifierCore(outerTagClass, outerTagValue, 0x80,
                                        true, dflt);
    }

    /**
     * Reads an explicitly tagged OBJECT IDENTIFIER type.
     */
    public ObjectIdentifier readExplicitObjectIdentifier(
        int outerTagClass,
        int outerTagValue,
        int valueTagClass)
        throws IOException, AsnException
    {
        return readObjectIdentifierCore(outerTagClass, outerTagValue,
                                        valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged OBJECT IDENTIFIER type.
     */
    public ObjectIdentifier readExplicitObjectIdentifierOr(
        int outerTagClass,
        int outerTagValue,
        int valueTagClass,
        ObjectIdentifier dflt)
        throws IOException, AsnException
    {
        return readObjectIdentifierCore(outerTagClass, outerTagValue,
                                        valueTagClass, true, dflt);
    }

    private ObjectIdentifier readObjectIdentifierCore(
        int outerTagClass,
        int outerTagValue,
        int valueTagClass,
        boolean optional,
        ObjectIdentifier dflt)
        throws IOException, AsnException
    {
        int tagValue = outerTagValue & 0x1f;
        int tagClass = valueTagClass & 0xc0;
        TlvHeader header;

        if (outerTagClass == 1)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            // In explicit mode, an absent outer tag returns dflt when the read is optional;
            // otherwise it throws AsnException.
            header = new TlvHeader(current, stream.slice(),
                                   MAX_PRIMITIVE_LENGTH,
                                   tagClass | tagValue |
                                   0x20);
            if (!header.hasMatchedTag())
            {
                if (optional)
                    return dflt == null ? null : dflt;
                throw new AsnException();
            }
            // The wrapped value must be universal OBJECT IDENTIFIER.
            tagValue = 0x6;
        }
        else
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice(),
                                   MAX_PRIMITIVE_LENGTH);
        }

        // In universal mode, an optional read returns dflt on a mismatch.
        if ((header.getTag() & 0x1f) != tagValue)
        {
            if (outerTagClass == 3 && optional)
                return dflt == null ? null : dflt;
            throw new AsnException();
        }
        current = header;

        // The raw content bytes are handed to ObjectIdentifier, and current has already moved past
        // the element.
        return new ObjectIdentifier(header.getByteArray());
    }

    /**
     * Reads a UTC TIME type (which is required to be universal).
     */
    public Date readUTCTime()
        throws IOException, AsnException
    {
        // Universal UTCTime, number 0x17. readTimeWithTag also accepts a GeneralizedTime in this
        // position and parses it by its own rules.
        return readUTCTimeCore(3, 0x17, 0x00,
                               false, null);
    }

    /**
     * Reads a context specific UTC TIME type.
     */
    public Date readTaggedUTCTime(int outerTagClass, int outerTagValue)
        throws IOException, AsnException
    {
        return readUTCTimeCore(outerTagClass, outerTagValue, 0x80,
                               false, null);
    }

    /**
     * Reads an optional context specific UTC TIME type.
     */
    public Date readTaggedUTCTimeOr(int outerTagClass,
                                    int outerTagValue,
                                    Date dflt)
        throws IOException, AsnException
    {
        return readUTCTimeCore(outerTagClass, outerTagValue, 0x80,
                               true, dflt);
    }

    /**
     * Reads an explicitly tagged UTC TIME type.
     */
    public Date readExplicitUTCTime(int outerTagClass,
                                    int outerTagValue,
                                    int valueTagClass)
        throws IOException, AsnException
    {
        return readUTCTimeCore(outerTagClass, outerTagValue,
                               valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged UTC TIME type.
     */
    public Date readExplicitUTCTimeOr(int outerTagClass,
                                      int outerTagValue,
                                      int valueTagClass,
                                      Date dflt)
        throws IOException, AsnException
    {
        return readUTCTimeCore(outerTagClass, outerTagValue,
                               valueTagClass, true, dflt);
    }

    private Date readUTCTimeCore(int outerTagClass,
                                 int outerTagValue,
                                 int valueTagClass,
                                 boolean optional,
                                 Date dflt)
        throws IOException, AsnException
    {
        return readTimeWithTag(outerTagClass, outerTagValue, valueTagClass,
                               optional, dflt, 0x17);
    }

    /**
     * Reads a GENERALIZED TIME type (which is required to be universal).
     */
    public Date readGeneralizedTime()
        throws IOException, AsnException
    {
        // Universal GeneralizedTime, number 0x18. A UTCTime in this position is also accepted and
        // parsed by its own rules.
        return readGeneralizedTimeCore(3, 0x18, 0x00,
                                       false, null);
    }

    /**
     * Reads a context specific GENERALIZED TIME type.
     */
    public Date readTaggedGeneralizedTime(int outerTagClass,
                                          int outerTagValue)
        throws IOException, AsnException
    {
        return readGeneralizedTimeCore(outerTagClass, outerTagValue, 0x80,
                                       false, null);
    }

    /**
     * Reads an optional context specific GENERALIZED TIME type.
     */
    public Date readTaggedGeneralizedTimeOr(int outerTagClass,
                                       int outerTagValue,
                                       Date dflt)
        throws IOException, AsnException
    {
        return readGeneralizedTimeCore(outerTagClass, outerTagValue, 0x80,
                                       true, dflt);
    }

    /**
     * Reads an explicitly tagged GENERALIZED TIME type.
     */
    public Date readExplicitGeneralizedTime(int outerTagClass,
                                            int outerTagValue,
                                            int valueTagClass)
        throws IOException, AsnException
    {
        return readGeneralizedTimeCore(outerTagClass, outerTagValue,
                                       valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged GENERALIZED TIME type.
     */
    public Date readExplicitGeneralizedTimeOr(int outerTagClass,
                                                 int outerTagValue,
                                                 int valueTagClass,
                                                 Date dflt)
        throws IOException, AsnException
    {
        return readGeneralizedTimeCore(outerTagClass, outerTagValue,
                                       valueTagClass, true, dflt);
    }

    private Date readGeneralizedTimeCore(int outerTagClass,
                                         int outerTagValue,
                                         int valueTagClass,
                                         boolean optional,
                                         Date dflt)
        throws IOException, AsnException
    {
        return readTimeWithTag(outerTagClass, outerTagValue, valueTagClass,
                               optional, dflt, 0x18);
    }

    /**
     * Reads a UTC TIME type (which is required to be universal).
     */
    public Date readUTCTimeDate()
        throws IOException, AsnException
    {
        // Takes the same path with the same arguments as readUTCTime, so both return the same
        // result.
        return readUTCTimeDateCore(3, 0x17, 0x00,
                                   false, null);
    }

    /**
     * Reads a context specific UTC TIME type.
     */
    public Date readTaggedUTCTimeDate(int outerTagClass, int outerTagValue)
        throws IOException, AsnException
    {
        return readUTCTimeDateCore(outerTagClass, outerTagValue, 0x80,
                                   false, null);
    }

    /**
     * Reads an optional context specific UTC TIME type.
     */
    public Date readTaggedUTCTimeDateOr(int outerTagClass,
                                        int outerTagValue,
                                        Date dflt)
        throws IOException, AsnException
    {
        return readUTCTimeDateCore(outerTagClass, outerTagValue, 0x80,
                                   true, dflt);
    }

    /**
     * Reads an explicitly tagged UTC TIME type.
     */
    public Date readExplicitUTCTimeDate(int outerTagClass,
                                        int outerTagValue,
                                        int valueTagClass)
        throws IOException, AsnException
    {
        return readUTCTimeDateCore(outerTagClass, outerTagValue,
                                   valueTagClass, false, null);
    }

    /**
     * Reads an optional explicitly tagged UTC TIME type.
     */
    public Date readExplicitUTCTimeDateOr(int outerTagClass,
                                          int outerTagValue,
                                          int valueTagClass,
                                          Date dflt)
        throws IOException, AsnException
    {
        return readUTCTimeDateCore(outerTagClass, outerTagValue,
                                   valueTagClass, true, dflt);
    }

    private Date readUTCTimeDateCore(int outerTagClass,
                                     int outerTagValue,
                                     int valueTagClass,
                                     boolean optional,
                                     Date dflt)
        throws IOException, AsnException
    {
        return readTimeWithTag(outerTagClass, outerTagValue, valueTagClass,
                               optional, dflt, 0x17);
    }

    private Date readTimeWithTag(int outerTagClass,
                                 int outerTagValue,
                                 int valueTagClass,
                                 boolean optional,
                                 Date dflt,
                                 int tagValue)
        throws IOException, AsnException
    {
        int valueTag = outerTagValue & 0x1f;
        int valueTagclass = valueTagClass & 0xc0;
        TlvHeader header;

        if (outerTagClass == 1)
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            // Explicit mode parses with MAX_DATE_LENGTH as TlvHeader's length argument. A missing
            // outer tag on a required read throws IllegalArgumentException.
            header = new TlvHeader(current, stream.slice(),
                                   MAX_DATE_LENGTH,
                                   valueTagclass | valueTag |
                                   0x20);
            if (!header.hasMatchedTag())
            {
                if (optional)
                    return dflt;
                throw new IllegalArgumentException();
            }
            // In explicit mode, the format is taken from the requested type.
            valueTag = tagValue;
        }
        else
        {
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
            header = new TlvHeader(current, stream.slice(),
                                   MAX_DATE_LENGTH);
        }

        // In implicit mode, the element must carry the caller's tag number, and its content is
        // parsed as tagValue. Otherwise the element's own number decides the format.
        if (outerTagClass == 2)
        {
            if (valueTag != (header.getTag() & 0x1f))
            {
                if (optional)
                    return dflt;
                throw new AsnException();
            }
            valueTag = tagValue;
        }
        else
            valueTag = header.getTag() & 0x1f;
        // Either time type passes this check whatever tagValue was requested. An optional read
        // returns dflt for any other type.
        if ((valueTag & 0x1f) != 0x17 &&
            (valueTag & 0x1f) != 0x18)
        {
            if (optional)
                return dflt;
            throw new AsnException();
        }
        byte[] value = header.getByteArray();
        Date result = null;

        if ((valueTag & 0x20) != 0)
        {
            if (optional)
                return dflt;
            throw new AsnException();
        }
        else
        {
            // The format follows valueTag: 0x17 is parsed as UTCTime and 0x18 as GeneralizedTime.
            // parseTimeBytes signals malformed text with null, which becomes AsnException here,
            // and it overwrites the digits of the array it is given.
            result = parseTimeBytes(value, (valueTag & 0x1f) == 0x17);
            if (result == null)
                throw new AsnException();
        }
        // current moves only once the text has parsed.
        current = header;
        return result;
    }

    private Date parseTimeBytes(byte[] value, boolean isUTCTIme)
    {
        // Parses YYMMDDhhmm[ss] (UTCTime) or YYYYMMDDhhmm[ss] (GeneralizedTime), followed by Z or
        // a ±hhmm offset, into a GMT Date. Any field out of range gives null rather than an
        // exception.
        int index = 0;
        int number;

        // 11 and 13 are the shortest forms, YYMMDDhhmmZ and YYYYMMDDhhmmZ, so every fixed field up
        // to the minutes can be indexed without further bounds checks.
        if (value.length < (isUTCTIme ? 11 : 13))
            return null;
        for (int i = 0; i < value.length; ++i)
        {
            // Digits become their numeric values in place. Z, + and - keep their character codes,
            // which no digit value from 0 to 9 can equal.
            if (value[i] >= '0' && value[i] <= '9')
                value[i] -= '0';
        }
        // Fields are set on a GMT calendar. Calendar.getInstance gives a lenient calendar, so a
        // day such as 31 in a 30-day month rolls into the next month instead of failing.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        // set year
        if (isUTCTIme)
        {
            number = value[index] * 10 + value[index + 1];
            index += 2;
            // A two-digit year below 50 maps to 20xx and any other to 19xx: 49 gives 2049, and 50
            // gives 1950.
            cal.set(cal.YEAR, number + (number < 50 ? 2000 : 1900));
        }
        else
        {
            number = value[index] * 1000 +
                           value[index + 1] * 100 +
                           value[index + 2] * 10 +
                           value[index + 3];
            index += 4;
            cal.set(cal.YEAR, number);
        }

        // set month
        number = value[index] * 10 + value[index + 1];
        index += 2;
        if (number > 12 || number <= 0)
            return null;
        // Months 1 to 12 index the Calendar constants, so 01 becomes JANUARY, whose value is 0.
        cal.set(cal.MONTH, new int[] { cal.JANUARY, cal.FEBRUARY,
                                       cal.MARCH, cal.APRIL, cal.MAY,
                                       cal.JUNE, cal.JULY, cal.AUGUST,
                                       cal.SEPTEMBER, cal.OCTOBER,
                                       cal.NOVEMBER, cal.DECEMBER }[number-1]);

        // set day of month
        number = value[index] * 10 + value[index + 1];
        index += 2;
        // The day must be between 1 and 31; it is not checked against the month's length.
        if (number > 31 || number <= 0)
            return null;
        cal.set(cal.DAY_OF_MONTH, number);

        // set hour of day
        number = value[index] * 10 + value[index + 1];
        index += 2;
        // The hour must be below 24 and the minutes below 60; negative values cannot arise from
        // digits.
        if (number >= 24)
            return null;
        cal.set(cal.HOUR_OF_DAY, number);

        // set minutes
        number = value[index] * 10 + value[index + 1];
        index += 2;
        if (number >= 60)
            return null;
        cal.set(cal.MINUTE, number);

        // set seconds
        if (value[index] == 'Z' || value[index] == '+' || value[index] == '-' ||
            index > value.length - 2)
        {
            // Seconds are optional. They default to 0 when the next byte is Z, + or -, or when
            // fewer than two bytes remain; otherwise two digits are read and must be below 60.
            cal.set(cal.SECOND, 0);
        }
        else
        {
            number = value[index] * 10 + value[index + 1];
            index += 2;
            if (number >= 60)
                return null;
            cal.set(cal.SECOND, number);
        }
        // Milliseconds are cleared, so no part of the current time that getInstance started from
        // survives. A fraction such as .5 after the seconds is neither Z, + nor -, so it is
        // rejected below.
        cal.set(cal.MILLISECOND, 0);
        // A zone designator is required, so text that ends after the minutes or the seconds
        // returns null.
        if (index >= value.length)
            return null;

        // set offset from GMT
        if (value[index] == '+')
        {
            // +hhmm needs five bytes from the sign. The offset is subtracted to reach GMT, so
            // 10:00 with +0100 becomes 09:00.
            if (index + 5 > value.length)
                return null;
            number = value[index + 1] * 10 + value[index + 2];
            index += 3;
            if (number >= 24)
                return null;
            cal.set(cal.HOUR, (cal.get(cal.HOUR) - number) % 24);
            number = value[index] * 10 + value[index + 1];
            if (number >= 60)
                return null;
            cal.set(cal.MINUTE, (cal.get(cal.MINUTE) - number) % 60);
        }
        else if (value[index] == '-')
        {
            // -hhmm needs five bytes as well, and the offset is added. For 10:00 with -0230, the
            // hour becomes 12 and the minutes 30, giving 12:30 GMT.
            if (index + 5 > value.length)
                return null;
            number = value[index + 1] * 10 + value[index + 2];
            index += 3;
            if (number >= 24)
                return null;
            cal.set(cal.HOUR, (cal.get(cal.HOUR) + number) % 24);
            number = value[index] * 10 + value[index + 1];
            if (number >= 60)
                return null;
            // the lenient calendar carries overflowing minutes into the hour
            cal.set(cal.MINUTE, cal.get(cal.MINUTE) + number);
        }
        else if (value[index] != 'Z')
            return null;

        // Any byte other than Z, + or - after the time has already returned null, so only valid
        // endings reach getTime.
        return cal.getTime();
    }

    /**
     * Returns true if there are no more type encodings to be read.
     */
    public boolean atEnd()
        throws IOException, AsnException
    {
        // For a top-level decoder, move to the end of the last element, try to read one byte, then
        // restore the previous position, so the probe leaves the stream where it was.
        if (limit == null)
        {
            int currentPos = stream.getPosition();
            stream.setPosition(current.getStartOffset() + current.getEncodedLength());
            boolean result = stream.read() == -1;
            stream.setPosition(currentPos);
            return result;
        }
        // For a child decoder, the end is reached once the last element read reaches or passes the
        // enclosing element's end offset, and the stream is not touched.
        int limitValue = limit.getEndOffset();

        return (current.getStartOffset() + current.getEncodedLength() >=
                limitValue);
    }

    /**
     * Peeks the tag of the next type in the encoding
     */
    private int peekTag()
        throws IOException
    {
        try
        {
            // Returns -1 at the end instead of peeking past the enclosing element. An AsnException
            // from atEnd is rethrown as a plain IOException.
            if (atEnd())
                return -1;
            stream.setPosition(current.getStartOffset() +
                               current.getEncodedLength());
        }
        catch (AsnException ex)
        {
            throw new IOException();
        }
        // The peek reads the tag byte of the next element without replacing current.
        return stream.peek();
    }

    /**
     * Reads the encoding of a type and returns the encoding as an octet
     * string.
     */
    public byte[] readRawEncoding()
        throws IOException, AsnException
    {
        // Accepts whatever element comes next, with no tag check, and returns its encoded bytes
        // from TlvHeader. The element is consumed.
        stream.setPosition(current.getStartOffset() +
                           current.getEncodedLength());
        current = new TlvHeader(current, stream.slice());
        return current.getEncodedBytes();
    }

    /**
     * Reads the next type in the encoding as context specific.
     */
    public InputStream readTaggedStream(int outerTagValue)
        throws IOException, AsnException
    {
        // Only the tag number of the next element is compared, so its class and constructed bit
        // are ignored. A mismatch throws, and nothing is consumed.
        int tagValue = outerTagValue & 0x1f;

        stream.setPosition(current.getStartOffset() +
                           current.getEncodedLength());
        TlvHeader header = new TlvHeader(current, stream.slice());

        if ((header.getTag() & 0x1f) != tagValue)
            throw new AsnException();
        current = header;

        // Returns the element's content stream after current has moved past the whole element.
        return header.getInputStream();
    }
}
