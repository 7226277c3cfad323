package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Mac;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.compress.YKOutputStream;
import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.http.content.transcoder.html.HtmlUtils;
import net.rim.protocol.http.content.transcoder.utility.ImageResult;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderGroup;

final class MarkupBinaryWriter extends net.rim.device.api.util.server.DataBuffer
{
    private OutputStream output;
    private boolean flushing;

    /**
     * The compressInlineData variable controls whether this encoder sends
     * compressed inline data.
     */
    private boolean compressInlineData;
    private boolean compressStrings;
    private OutputStream compressor;

    /**
     * Passthrough sections of the buffer are recorded as (start, end) pairs, i.e. the first
     * pair is start/end of the first passthrough section and the second pair is start/end
     * of a second passthrough section.
     */
    private int[] passthroughBounds;

    /** A static counter that is incremented for every instance of this class */
    private static int _count;

    /** we assign a unique ID to each instance of this class */
    private int _id;

    /** a sequence for debug dumping */
    private int debugSequence;

    /**
     * If true the original messages are written to diagnostic files.
     * This can be changed via the net.rim.protocol.http.content.transcoder.vnd.rim.html.MarkupBinaryWriter.DEBUG_YK
     * system property.
     */
    private static boolean debugDump;

    static
    {
        debugDump = false;
        // The property is read once at class load. Any letter case of "true" enables the dumps.
        if (System.getProperty("net.rim.protocol.http.content.transcoder.vnd.rim.html.MarkupBinaryWriter.DEBUG_YK", "false").compareToIgnoreCase("true") == 0)
        {
            debugDump = true;
        }
    }

    /**
     * Constructs a MarkupBinaryWriter with no output stream.
     */
    public MarkupBinaryWriter()
    {
        // Without headers, full URLs stay on and compression and bit planes stay off.
        this( null, null );
    }

    /**
     * Constructs a MarkupBinaryWriter with an output stream configured using the
     * provided HTTP headers.
     * @param httpResponseHeaders - all the HTTP headers from the server
     */
    public MarkupBinaryWriter(Hashtable httpResponseHeaders)
    {
        this(httpResponseHeaders, null);
    }

    /**
     * Constructs a MarkupBinaryWriter with an output stream configured using the
     * provided HTTP headers.
     * @param httpResponseHeaders - all the HTTP headers from the server
     * @param out OutputStream
     */
    public MarkupBinaryWriter(Hashtable httpResponseHeaders, OutputStream out)
    {
        if ( httpResponseHeaders != null )
        {
            // The header must be "major.minor" with integer parts. Without a dot, substring throws
            // StringIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
            String serverVersion = (String)httpResponseHeaders.get("x-rim-gw-properties");
            if ( serverVersion != null )
            {
                int dotPosition = serverVersion.indexOf('.');
                int major = Integer.parseInt(serverVersion.substring(0,dotPosition));
                int minor = Integer.parseInt(serverVersion.substring(dotPosition + 1));
                // 16.2 onwards does not need full urls
                if ( major > 16 || (major == 16 && minor >= 2) )
                {
                    useFullUrls = false;
                }
                // 16.5 onwards supports compressed content
                if ( major > 16 || (major == 16 && minor >= 5) )
                {
                    // System properties control whether to provide compressed data.
                    // Both are overridden below when writing to a YK stream.
                    RimPublicProperties props = RimPublicProperties.getInstance();
                    compressInlineData = props.getBooleanProperty("application.handler.html.compression.CompressInlineData", true);
                    compressStrings = props.getBooleanProperty("application.handler.html.compression.CompressStrings", false);
                    // The compressor writes back into this buffer, so compressed string bytes land
                    // in line. It exists only on this branch, which is also the only place
                    // compressStrings can become true.
                    compressor = new LzssOutputStream(this);
                }
                // 16.10 onwards supports bit-planes
                if ( major > 16 || (major == 16 && minor >= 10) )
                {
                    supportsBitPlanes = true;
                }
            }
        }
        this.output = out;

        // _count is static, so the increment is locked on the class to keep ids unique across
        // threads.
        synchronized (MarkupBinaryWriter.class)
        {
            this._id = _count++;
        }

        // if using YK compression we do not need to compress further
        if (out instanceof YKOutputStream)
        {
            compressInlineData = false;
            compressStrings = false;
        }
    }

    /**
     * Writes a string into the markup.
     *
     * @param s - the string to write
     * @param charset - the character encoding of the data to write
     * @param precedingAttributes - if non-null, contains encoded attributes written after the string
     * @param startMultipartAfter - if true, the attributes (or an empty length) are written after the string
     * @param knownBits - value handed back to the caller
     * @return the knownBits value passed in.
     */
    public int writeString(String s, String charset, byte[] precedingAttributes, boolean startMultipartAfter, int knownBits)
    {
        // If the charset is unsupported, the id stays the one returned for null while the bytes
        // come from ISO8859_1 or the platform default.
        int charsetId = HtmlUtils.getCharsetId(null);
        byte[] savedChars = null;
        writeByte(0x01); // Text tag

        byte[] stringBytes;
        try
        {
            stringBytes = s.getBytes(charset);
            charsetId = HtmlUtils.getCharsetId(charset);
        }
        catch (UnsupportedEncodingException e)
        {
            try
            {
                stringBytes = s.getBytes("ISO8859_1");
            }
            catch (UnsupportedEncodingException e1)
            {
                // fall back to the platform default encoding
                stringBytes = s.getBytes();
            }
        }

        // write the charset
        this.writeCompressedInt(charsetId);

        // and the char's
        if (this.compressStrings)
        {
            try
            {
                // The length written is that of the uncompressed bytes; the compressor output
                // follows it.
                this.writeCompressedInt(stringBytes.length);
                this.compressor.write(stringBytes);
            }
            catch (IOException ioe)
            {
                // ignored
            }
        }
        else
        {
            this.writeByteArray(stringBytes);
        }

        // When false, nothing follows the text.
        if (startMultipartAfter)
        {
            // if extra attributes are being passed write those, otherwise a zero-length string
            if (null != precedingAttributes)
            {
                this.writeByteArray(precedingAttributes);
            }
            else
            {
                this.writeCompressedInt(0); // no extras attributes following
            }
        }

        return knownBits;
    }

    /**
     * Writes a char array into the markup.
     *
     * @param chars the characters to write
     * @param charset the character encoding of the data to write
     * @param precedingAttributes if non-null, contains encoded attributes written after the characters
     * @param startMultipartAfter if true, the attributes (or an empty length) are written after the characters
     * @param knownBits value handed back to the caller
     * @return the knownBits value passed in
     */
    public int writeChars(char[] chars, String charset, byte[] precedingAttributes, boolean startMultipartAfter, int knownBits)
    {
        HtmlUtils.getCharsetId(null);
        byte[] charBuffer = null;
        this.writeByte(0x01); // Text tag

        if ( !charset.equals( "ISO8859_1" ) )
        {
            try
            {
                // use String.getBytes to convert the characters to the correct
                // character set.
                charBuffer = new String(chars).getBytes(charset);
            }
            catch (UnsupportedEncodingException e)
            {
                // probably a bad character set. use ISO8859_1
                charset = "ISO8859_1";
            }
        }

        // write the charset
        this.writeCompressedInt(HtmlUtils.getCharsetId(charset));

        // and the char's
        if (charBuffer != null)
        {
            if (this.compressStrings)
            {
                try
                {
                    this.writeCompressedInt(charBuffer.length);
                    this.compressor.write(charBuffer);
                    // Flushing makes the compressor emit all pending bytes before the next field
                    // is written directly to the buffer.
                    this.compressor.flush(); // flush the compressor for next use
                }
                catch (IOException ioe)
                {
                    // ignored
                }
            }
            else
            {
                this.writeByteArray(charBuffer);
            }
        }
        else
        {
            this.writeCompressedInt(chars.length);
            if (this.compressStrings)
            {
                byte[] compressedChars = new byte[chars.length];
                for (int i=0; i<chars.length; i++)
                {
                    compressedChars[i] = (byte)chars[i];
                }
                try
                {
                    // Empty input is not passed to the compressor, but the flush below still runs.
                    if (compressedChars.length > 0)
                    {
                        this.compressor.write(compressedChars);
                    }
                }
                catch (IOException ioe)
                {
                    // ignored
                }
            }
            else
            {
                for (int i=0; i<chars.length; i++)
                {
                    this.writeByte(chars[i] & 0xff);
                }
            }
            if (this.compressStrings)
            {
                try
                {
                    this.compressor.flush();
                }
                catch (IOException ioe)
                {
                    // ignored
                }
            }
        }

        if (startMultipartAfter)
        {
            // if extra attributes are being passed write those, otherwise a zero-length string
            if (null != precedingAttributes)
            {
                this.writeByteArray(precedingAttributes);
            }
            else
            {
                this.writeCompressedInt(0); // no extras attributes following
            }
        }

        return knownBits;
    }

    /**
     * Reserves a 5-byte place-holder for a size in the stream
     *
     * @return the position after the place-holder
     */
    public int reserveSlot()
    {
        // Ensure there is capacity so that we do not get a flush in the middle
        // of writing our place holder.
        this.ensureCapacity(6);

        // Five bytes of seven bits each cover any 32-bit size, matching the five bytes patchSlot
        // always writes. The returned position must be passed back unchanged.
        this.skipBytes(5);
        return this.getPosition();
    }

    /**
     * Patches the slot reserved by {@link #reserveSlot()} with the length passed in
     *
     * @param size the value to write into the slot
     * @param slotPosition the position returned by {@link #reserveSlot()}
     */
    public void patchSlot(int slotPosition, int size)
    {
        // save the current position in the stream
        int curPos = this.getPosition();
        long tempLong = 0;
        // seek back to the start of the 5-byte slot
        this.setPosition(slotPosition - 5);
        // write with high bit set
        for (int shift = 28; shift > 0; shift -= 7)
        {
            // The slot is always filled with exactly five bytes: four with the high bit set for
            // shifts 28, 21, 14 and 7, then the low seven bits. For example, size 300 gives 80 80
            // 80 82 2C, so leading groups become 0x80 padding and the width never changes.
            byte shifted = (byte)((size >> shift) | 0x80);
            writeByte(shifted != (byte)0x80 ? shifted : (byte)0x80);
        }
        // clear high bit to end the value
        writeByte((byte) (size & 0xFF) & 0x7F);
        // Restore the position in the stream
        this.setPosition(curPos);
    }

    /**
     * Inserts a pre-constructed Payload into the outgoing stream.
     *
     * @param insertPoint position at which the payload is inserted
     * @param payload the payload to insert
     * @return the number of bytes inserted
     */
    public int insertPayload(int insertPoint, EncodedPayload payload)
    {
        // save the current position in the stream
        int oldSize = this.getLength();
        // The position is restored shifted by tagLen, which assumes the write position was at or
        // after insertPoint.
        int curPos = this.getPosition();
        int payloadLen = payload.data.length;
        // A payload tag is its bytes, plus the prefix and tag bytes, plus its length prefix. For
        // example, a 200-byte payload with a 2-byte prefix takes 204 bytes.
        int tagLen = payloadLen + 2 + getCompressedIntSize( payloadLen );
        // extend length of existing data
        this.ensureLength(oldSize + tagLen);
        // The array is fetched only after ensureLength, which may grow it. System.arraycopy
        // handles the overlapping shift correctly.
        byte[] existingData = this.getArray();
        // create a gap to insert the payload by copying old content
        System.arraycopy(existingData,insertPoint,existingData,insertPoint+tagLen,oldSize-insertPoint);
        // now write the payload into the gap
        this.setPosition( insertPoint );
        writeByte(0xFF); // TAG_PREFIX
        writeByte(0x02); // payload tag

        // write the length of the payload header and payload
        this.writeByteArray(payload.data);

        // save passthrough boundaries
        int dataStart = insertPoint + 2 + getCompressedIntSize( payload.data.length );
        adjustPassthrough( dataStart + payload.offset, dataStart + payload.length, this.getLength() - oldSize );

        // Restore the position in the stream
        this.setPosition(curPos + tagLen);

        return tagLen;
    }

    /**
     * Builds a payload and splices it into the stream at specified offset.
     * @param insertPoint position at which the record is inserted
     * @param url URL (key) for record.
     * @param contentType mime-type string.
     * @param data data for this record.
     * @param responseHeaders HTTP headers
     * @param mac to hash the record, null for plaintext.
     * @param statusCode original server response code
     * @param forGateway if true, no passthrough boundaries are recorded for an uncompressed record.
     * @return the number of bytes inserted
     */
    public int insertRecord(int insertPoint, String url, String contentType, byte[] data, HeaderGroup responseHeaders, Mac mac, int statusCode, boolean forGateway)
    {
        // save the current position in the stream
        int oldSize = this.getLength();
        int curPos = this.getPosition();
        // build record
        Object[] rressult = buildRecord(url, contentType, data, responseHeaders, true, mac, statusCode, -1);
        int payloadLen = ((byte[])rressult[0]).length;
        int termSize = 2 + getCompressedIntSize( payloadLen ); // TAG_PREFIX + tag + length
        // Compression is used only when it saves more than 1024 bytes. A 5000-byte record that
        // gzips to 3900 qualifies (4924 < 5000), but one that gzips to 4000 does not.
        int margin = 1024; // compression is only used if it saves more than this
        int tagLen = payloadLen + termSize;
        boolean didYk = false;

        if ( compressInlineData )
        {
            byte[] compressedData = null;
            // compress the data
            try
            {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                GZIPOutputStream zo = new GZIPOutputStream(bo);
                zo.write((byte[])rressult[0]);
                zo.close();

                compressedData = bo.toByteArray();
            }
            catch (IOException ioe)
            {
            }

            if (compressedData != null && compressedData.length + margin < ((byte[])rressult[0]).length)
            {
                // The payload is one type byte, the raw length, the compressed length prefix from
                // writeByteArray, and the gzip bytes.
                payloadLen = compressedData.length + this.getCompressedIntSize(((byte[])rressult[0]).length) + this.getCompressedIntSize(compressedData.length) + 1;
                tagLen = payloadLen + 2 + getCompressedIntSize( payloadLen );

                // extend length of existing data
                this.ensureLength(oldSize + tagLen);
                byte[] existingData = this.getArray();
                // create a gap to put payload by copying old content
                System.arraycopy(existingData,insertPoint,existingData,insertPoint+tagLen,oldSize-insertPoint);
                // now write the payload into the gap
                this.setPosition(insertPoint);
                this.writeByte(0xFF); // TAG_PREFIX
                this.writeByte(0x07); // TAG_YKN
                this.writeCompressedInt(payloadLen);
                this.writeByte(1); // type 1 compression
                this.writeCompressedInt(((byte[])rressult[0]).length);
                this.writeByteArray(compressedData);
                // No passthrough bounds are recorded for the gzip form.
                didYk = true;
            }
        }

        // This plain record path is taken when inline compression is off, gzip failed, or the
        // saving was under the margin.
        if (!didYk)
        {
            // extend length of existing data
            this.ensureLength(oldSize + tagLen);
            byte[] existingData = this.getArray();
            // create a gap to insert the DEF_REC by copying old content
            System.arraycopy(existingData,insertPoint,existingData,insertPoint+tagLen,oldSize-insertPoint);
            // now write DEF_REC into the gap
            this.setPosition( insertPoint );
            writeByte(0xFF); // TAG_PREFIX
            writeByte(0x02); // payload tag

            // write the length of the payload header and payload
            this.writeByteArray(((byte[])rressult[0]));
            // save passthrough boundaries
            if (!forGateway)
            {
                // The passthrough range runs from the first data byte to the first header byte
                // inside the record.
                int dataStart = insertPoint + 2 + getCompressedIntSize( ((byte[])rressult[0]).length );
                adjustPassthrough( dataStart + ((Integer)rressult[1]).intValue(), dataStart + ((Integer)rressult[2]).intValue(), this.getLength() - oldSize );
            }
        }

        // Restore the position in the stream
        this.setPosition(curPos + tagLen);

        return tagLen;
    }

    /**
     * Builds record
     * @param url URL (key) for record.
     * @param contentType mime-type string.
     * @param data data for this record.
     * @param responseHeaders HTTP headers
     * @param full true = the URL is written into the record.
     * @param mac to hash the record, null for plaintext.
     * @param statusCode original server response code, e.g. 304 or 404.
     * @param bpImageId image id written first, or -1 for none
     * @return the record bytes, the data position and the header position
     */
    private Object[] buildRecord(String url, String contentType, byte[] data, HeaderGroup responseHeaders, boolean full, Mac mac, int statusCode, int bpImageId)
    {
        // sub-buffer
        net.rim.device.api.util.server.DataBuffer subBuffer = new net.rim.device.api.util.server.DataBuffer();

        // The image id is written only when one is given, and always first.
        if ( bpImageId != -1 )
        {
            subBuffer.writeCompressedInt(bpImageId);
        }

        net.rim.device.api.util.server.DataBuffer headerBytesBuffer = new net.rim.device.api.util.server.DataBuffer();
        // round up all the Headers
        if ( responseHeaders != null )
        {
            Header[] headers = responseHeaders.getAllHeaders();
            if (headers != null)
            {
                for (int i=0; i<headers.length; i++)
                {
                    Header h = headers[i];
                    String key = h.getName();
                    String value = h.getValue();
                    // Each header is two length-prefixed arrays, name then value, in the platform
                    // default encoding. A null value is written as empty.
                    headerBytesBuffer.writeByteArray(key.getBytes());
                    headerBytesBuffer.writeByteArray((value == null) ? "".getBytes() : value.getBytes());
                }
            }
        }
        byte[] headerBytes = headerBytesBuffer.toArray();
        byte[] urlBytes = url.getBytes();

        if ( full ) // preload image data
        {
            subBuffer.writeByteArray( urlBytes );
        }

        // write the contentType (if present)
        // into the sub-buffer
        if (useFullUrls)
        {
            // The content type is written only while useFullUrls is true, which holds unless the
            // server reported 16.2 or later. Otherwise a zero length stands in.
            subBuffer.writeByteArray(contentType.getBytes());
        }
        else
        {
            subBuffer.writeCompressedInt(0);
        }

        // dataPos points at the first data byte, past the length prefix writeByteArray writes.
        int dataLen = getCompressedIntSize( data.length );
        int dataPos = subBuffer.getPosition() + dataLen;

        // write the data and the headers incl. statuscode
        subBuffer.writeByteArray(data);
        int headerPos = subBuffer.getPosition();
        subBuffer.writeByteArray(headerBytes);
        subBuffer.writeCompressedInt(statusCode);

        // write the mac
        subBuffer.writeCompressedInt(mac != null ? mac.getMacLength() : 0); // is MAC present?
        // The MAC covers the URL bytes first, even when the URL is not in the record. It then
        // covers the record so far, including the MAC length field, and the digest is appended
        // after.
        if ( mac != null )
        {
            mac.reset();
            mac.update(urlBytes);
            mac.update(subBuffer.toArray());
            subBuffer.write(mac.doFinal());
        }

        Object[] result = new Object[3];
        result[0] = subBuffer.toArray();
        result[1] = new Integer(dataPos);
        result[2] = new Integer(headerPos);

        return result;
    }

    /**
    * Builds a pre-constructed Payload for an image.
    * @param url URL (key) for record
    * @param result the image to encode
    * @param mac to hash the record, null for plaintext
    * @param bpImageId image id written first, or -1 for a full record
    * @return the encoded payload
    */
    public EncodedPayload buildImagePayload( String url, ImageResult result, Mac mac, int bpImageId)
    {
        boolean full = (bpImageId == -1);

        // sub-buffer
        net.rim.device.api.util.server.DataBuffer subBuffer = new net.rim.device.api.util.server.DataBuffer();

        if ( bpImageId != -1 )
        {
            subBuffer.writeCompressedInt(bpImageId);
        }

        byte[] data = result.getData();
        int[] bitPlaneOffsets = result.getBitPlaneOffsets();
        boolean isBitPlane = false;
        if ( supportsBitPlanes )
        {
            // Bit planes need more than two offsets. With offsets {0, 400, 600, 900}, bytes 0..400
            // are the base image and there are two planes, 400..600 and 600..900.
            isBitPlane = (bitPlaneOffsets != null && bitPlaneOffsets.length > 2);
        }

        net.rim.device.api.util.server.DataBuffer headerBytesBuffer = new net.rim.device.api.util.server.DataBuffer();
        // round up all the Headers
        HeaderGroup responseHeaders = result.getResponseHeaders();
        if ( responseHeaders != null )
        {
            Header[] headers = responseHeaders.getAllHeaders();
            if (headers != null)
            {
                for (int i=0; i<headers.length; i++)
                {
                    Header h = headers[i];
                    String key = h.getName();
                    String value = h.getValue();
                    headerBytesBuffer.writeByteArray(key.getBytes());
                    headerBytesBuffer.writeByteArray(value.getBytes());
                }
            }
        }
        byte[] headerBytes = headerBytesBuffer.toArray();
        byte[] urlBytes = url.getBytes();

        if ( full ) // preload image data
        {
            subBuffer.writeByteArray( urlBytes );
        }

        // write the contentType (if present)
        // into the sub-buffer
        String contentType = result.getContentType();
        if (useFullUrls)
        {
            subBuffer.writeByteArray(contentType.getBytes());
        }
        else
        {
            subBuffer.writeCompressedInt(0);
        }

        // With bit planes, only the base image up to offsets[1] goes into the record. The planes
        // are written separately through appendBitPlane.
        int dataLen = isBitPlane ? bitPlaneOffsets[1] : data.length;
        int dataPos = subBuffer.getPosition() + getCompressedIntSize( dataLen );

        // write the data and the headers incl. statuscode
        subBuffer.writeByteArray( data, 0, dataLen );
        int headerPos = subBuffer.getPosition();
        subBuffer.writeByteArray( headerBytes );
        subBuffer.writeCompressedInt( result.getStatusCode() );

        // write the mac length _only_ if we are not using bit-planes
        // when using bit planes the bit plane parameters are written here instead
        subBuffer.writeCompressedInt((!isBitPlane && mac != null) ? mac.getMacLength() : 0); // is MAC present? (only for plain text)

        int bitPlaneId = 0;
        // write bit plane data
        if ( isBitPlane )
        {
            // write parent image id
            this.bitPlaneCounter++;
            // Plane parent ids start at 1 and count per writer instance. 0 means no bit planes.
            bitPlaneId = bitPlaneCounter;
            subBuffer.writeCompressedInt( bitPlaneId );
            subBuffer.writeCompressedInt( bitPlaneOffsets.length-2 );
        }

        byte[] reference = null;
        if ( mac != null )
        {
            mac.reset();
            mac.update(urlBytes);
            mac.update(subBuffer.toArray());
            // With planes, the record carries no MAC of its own. Its digest is kept as the
            // reference, which appendBitPlane XORs in place with each plane's digest, and only the
            // last plane carries the result.
            if ( isBitPlane )
            {
                // if bit planes... then keep the ref hash so it is included in all subsequent planes
                reference = mac.doFinal();
            }
            else
            {
                subBuffer.write(mac.doFinal());
            }
        }

        if ( isBitPlane )
        {
            int nBitplanes = bitPlaneOffsets.length - 2;
            // existing vector is the initial full image
            for (int pixIdx = 1; pixIdx <= nBitplanes; pixIdx++)
            {
                // the sequence index of the planes counts from 0 while pixIdx counts from 1
                appendBitPlane( pixIdx, bitPlaneId, (pixIdx-1), nBitplanes,
                        data,
                        bitPlaneOffsets[pixIdx],
                        bitPlaneOffsets[pixIdx+1] - bitPlaneOffsets[pixIdx],
                        reference, mac );
            }
        }

        // offset is where the raw data begins and length is where the headers begin, both relative
        // to the sub-buffer. Callers add the tag header size and mark that range as passthrough,
        // so the headers, status and MAC stay compressed.
        return new EncodedPayload( subBuffer.toArray(), dataPos, headerPos );
    }

    /**
     * Inserts a name record into the markup and appends the payload at the end of the stream.
     * @param insertPoint position at which the name record is inserted
     * @param url URL of the record
     * @param payload the payload to append
     * @param remoteIndex index for lookup
     * @return the number of bytes inserted at insertPoint
     */
    public int insertEntry( int insertPoint, String url, EncodedPayload payload, int remoteIndex )
    {
        // The name record goes in at insertPoint before the payload is appended at the end. Only
        // the bytes inserted at insertPoint are returned.
        int adjustedInsertPoint = insertNameRecord(insertPoint,url,remoteIndex);
        appendPayload(remoteIndex,payload);
        return adjustedInsertPoint;
    }

    /**
     * This inserts a name record into the stream for later use.
     * @param insertPoint position at which the record is inserted
     * @param url URL of the record
     * @param remoteIndex index for lookup
     * @return the number of bytes inserted
     */
    public int insertNameRecord( int insertPoint, String url, int remoteIndex )
    {
        // save the current position in the stream
        int oldSize = this.getLength();
        byte[] urlBytes = url.getBytes();
        // The tag is the body plus two tag bytes plus the body length prefix. The body is the
        // index, the URL length and the URL. With remoteIndex 3 and a 20-byte URL, and one-byte
        // ints, the body is 22 and the tag is 25.
        int tagLen = getCompressedIntSize( remoteIndex ) + // image id
                     getCompressedIntSize( urlBytes.length ) + // url length
                     urlBytes.length + // url
                     2 + getCompressedIntSize( getCompressedIntSize( remoteIndex ) + getCompressedIntSize( urlBytes.length ) + urlBytes.length );
        // extend length of existing data
        this.ensureLength(oldSize + tagLen);
        byte[] existingData = this.getArray();
        // create a gap to insert the record by copying old content
        System.arraycopy(existingData,insertPoint,existingData,insertPoint+tagLen,oldSize-insertPoint);
        // now write the record into the gap
        this.setPosition( insertPoint );
        writeByte(0xFF); // TAG_PREFIX
        writeByte(0x05); // name record tag
        // This body length must match the tagLen computation above, or the gap and the written
        // bytes disagree.
        writeCompressedInt(getCompressedIntSize( remoteIndex ) + getCompressedIntSize( urlBytes.length ) + urlBytes.length);
        writeCompressedInt(remoteIndex);
        this.writeByteArray(urlBytes);
        // move existing passthrough bounds past the inserted record
        shiftPassthrough( insertPoint, tagLen );
        return tagLen;
    }


    /**
     * Appends a data block at the end of the stream.
     * @param remoteIndex index for lookup
     * @param payload the payload to append
     */
    public void appendPayload( int remoteIndex, EncodedPayload payload )
    {
        // jump to end of data
        this.setPosition( this.getLength() );
        int oldLength = this.getLength();
        byte[] data = payload.data;
        int ensureLen = oldLength + (data.length + 2 + getCompressedIntSize( data.length ));
        this.ensureLength( ensureLen );
        writeByte(0xFF); // TAG_PREFIX
        writeByte(0x06); // payload tag
        // write the length of the payload header and payload
        int dataStart = this.getPosition() + getCompressedIntSize( data.length );
        this.writeByteArray( data );
        adjustPassthrough( dataStart + payload.offset, dataStart + payload.length, this.getLength() - oldLength );
        // Once flush has run, every appended payload goes straight to the output.
        if ( flushing )
        {
            this.drainBuffer();
        }
    }


    /**
     * Records passthrough blocks.
     *
     * @param dataStart start of the new passthrough section
     * @param dataEnd end of the new passthrough section
     * @param delta amount by which existing bounds at or after dataStart are moved
     */
    private void adjustPassthrough( int dataStart, int dataEnd, int delta )
    {
        // Existing bounds at or after the new section are shifted by delta, because bytes were
        // inserted in front of them, then the new pair is added and all bounds are sorted, as
        // drainBuffer() requires. Sorting keeps pairs in start/end order only while sections do
        // not overlap.
        shiftPassthrough( dataStart, delta );
        if ( passthroughBounds == null )
        {
            passthroughBounds = new int[2];
        }
        else
        {
            int[] tmp = new int[passthroughBounds.length+2];
            System.arraycopy( passthroughBounds, 0, tmp, 0, passthroughBounds.length );
            passthroughBounds = tmp;
        }

        int outerBoundIdx = passthroughBounds.length-2;
        passthroughBounds[outerBoundIdx] = dataStart;
        passthroughBounds[outerBoundIdx+1] = dataEnd;

        Arrays.sort( passthroughBounds );
    }

    /**
     * Moves every recorded passthrough bound at or after from by delta.
     */
    private void shiftPassthrough( int from, int delta )
    {
        if ( passthroughBounds == null )
        {
            return;
        }
        for (int i = 0; i < passthroughBounds.length; ++i)
        {
            if ( passthroughBounds[i] >= from )
            {
                passthroughBounds[i] = passthroughBounds[i] + delta;
            }
        }
    }

    /**
     * Replaces an existing payload with the one provided. The old data is overwritten and
     * the stream closes the existing hole, making the stream reflect the delta change.
     *
     * @param insertPoint position of the payload to replace
     * @param removeLength length of the payload to replace
     * @param payload the new payload
     * @return the change in length of the stream
     */
    public int replacePayload(int insertPoint, int removeLength, EncodedPayload payload)
    {
        // save the current position in the stream
        int oldSize = this.getLength();
        int startPosition = this.getPosition();
        // update curpos to the insert point
        this.setPosition(insertPoint);

        int tagLen = payload.data.length + 2 + getCompressedIntSize( payload.data.length );

        // Resize stream to capture the change in new payload vs. old
        this.setLength(oldSize + tagLen - removeLength);
        byte[] existingData = this.getArray();
        // Copy data which comes after the deleted chunk
        System.arraycopy(existingData,insertPoint+removeLength,existingData,insertPoint+tagLen,oldSize-insertPoint-removeLength);

        // now write the payload in its new position
        this.setPosition( insertPoint );
        writeByte(0xFF); // TAG_PREFIX
        writeByte(0x02); // payload tag
        // write the length of the payload header and payload
        this.writeByteArray(payload.data);

        // drop the passthrough sections of the replaced payload
        if ( passthroughBounds != null )
        {
            int kept = 0;
            for (int i = 0; i + 1 < passthroughBounds.length; i += 2)
            {
                if ( passthroughBounds[i] < insertPoint || passthroughBounds[i] >= insertPoint + removeLength )
                {
                    passthroughBounds[kept++] = passthroughBounds[i];
                    passthroughBounds[kept++] = passthroughBounds[i+1];
                }
            }
            int[] tmp = new int[kept];
            System.arraycopy( passthroughBounds, 0, tmp, 0, kept );
            passthroughBounds = tmp;
        }

        // save passthrough boundaries
        int dataStart = insertPoint + 2 + getCompressedIntSize( payload.data.length );
        adjustPassthrough( dataStart + payload.offset, dataStart + payload.length, this.getLength() - oldSize );

        // Restore the position in the stream
        this.setPosition(startPosition + tagLen - removeLength);

        // Returns the size change, e.g. -20 when a 120-byte tag is replaced by a 100-byte one.
        return tagLen - removeLength;
    }

    //================================================================================================================
    /* ===============================================================================================================
     * Bit planes support
     */

    private boolean supportsBitPlanes;
    private boolean useFullUrls = true;
    private int bitPlaneCounter;

    // bit plane buffers, indexed by bit plane index
    private DataBuffer[] bitPlaneBuffers = new DataBuffer[5];


    private void appendBitPlane( int bitPlaneIndex,
            int bitPlaneParentId,
            int offset,
            int nPlanes,
            byte[] bitplanes, int bpOffset, int bpLength, byte[] MACREF, Mac mac )
    {
        // Plane indexes start at 1 and there are five slots, so at most four planes per image; a
        // fifth throws ArrayIndexOutOfBoundsException. Planes with the same index from different
        // images build up in one buffer until flushed.
        if ( bitPlaneBuffers[ bitPlaneIndex ] == null )
        {
            bitPlaneBuffers[ bitPlaneIndex ] = new DataBuffer();
        }
        DataBuffer bitPlaneStreams = bitPlaneBuffers[bitPlaneIndex];
        bitPlaneStreams.writeByte(0xFF); // tag_prefix
        bitPlaneStreams.writeByte(0x08); // tag_pixplane

        // we now write our plane as a pixplane sub-buffer
        // this is written as an individual tag so the stream
        // must contain 'index' and 'planecount'
        DataBuffer planeStream = new DataBuffer();
        // Only the plane at sequence position nPlanes-1 declares a MAC length. Every earlier plane
        // writes 0.
        if ( MACREF != null && offset+1 == nPlanes ) // only the last plane carries the MAC
        {
            planeStream.writeCompressedInt( MACREF.length ); // is MAC present?
        }
        else
        {
            planeStream.writeCompressedInt( 0 );
        }
        planeStream.writeCompressedInt( bitPlaneParentId ); // we write this pixplane's parent image id
        planeStream.writeCompressedInt( offset ); // position of this plane in the sequence
        planeStream.writeByteArray( bitplanes, bpOffset, bpLength ); // write the plane data
        // Each plane's digest covers its stream before any MAC bytes are added. MACREF is the same
        // array across the planes of one image, so the last plane carries the reference XORed with
        // every plane digest.
        if ( mac != null && MACREF != null )
        {
            mac.reset();
            mac.update(planeStream.toArray());
            byte[] authenticator = mac.doFinal();
            /* now 'xor' the MAC hash with the reference hash */
            for ( int i = 0; i < MACREF.length; i++ )
            {
                MACREF[i] = (byte) (MACREF[i] ^ authenticator[i]);
            }
        }
        // now the next with the 'mac'
        if ( MACREF != null && offset+1 == nPlanes )
        {
            planeStream.write( MACREF );
        }
        bitPlaneStreams.writeByteArray( planeStream.toArray() );
    }

    public void flushBitPlanes( boolean ignoreSequence )
    {
        int oldSize = this.getLength();
        boolean appended = false;

        // flush the bit plane buffers to the stream.
        // unless ignoreSequence is set only the first one is flushed
        for ( int i = 0; i < bitPlaneBuffers.length; i++ )
        {
            // Slot 0 is never filled by appendBitPlane. Without ignoreSequence only the lowest
            // filled index is written, so successive calls release the planes in index order.
            if ( bitPlaneBuffers[ i ] != null )
            {
                this.write( bitPlaneBuffers[ i ].toArray() );
                appended = true;
                // clean it out
                bitPlaneBuffers[ i ] = null;
                // if we are just doing a sequence we break now
                if ( !ignoreSequence )
                {
                    break;
                }
            }
        }

        // The appended planes are marked passthrough as a whole. Delta is 0 because nothing was
        // inserted in front of existing bounds.
        if ( appended )
        {
            // adjust pass-through boundaries
            adjustPassthrough( oldSize, this.getLength(), 0 );
            // we need to re-flush the buffer to get our changes
            this.drainBuffer();
        }
    }


    //================================================================================================================
    /**
     * Sets the actual OutputStream to which we should write.
     *
     * @param os OutputStream
     */
    public void setOutput(OutputStream os)
    {
        // Until an output is set, all markup stays in the buffer and isBuffering returns true.
        this.output = os;
    }

    /**
     * Are we still buffering.
     *
     * @return boolean
     */
    public boolean isBuffering()
    {
        return (this.output == null);
    }

    /**
     * Flush.
     */
    public void flush()
    {
        try
        {
            // Without an output nothing is drained, and flushing stays false, so appended payloads
            // also stay buffered.
            if (output == null)
            {
                return;
            }

            // payloads appended from now on are drained immediately
            flushing = true;

            // write out the buffered markup
            this.drainBuffer();

            // also flush our underlying output stream
            output.flush();
        }
        catch (IOException ioe)
        {
            throw rethrow(ioe);
        }
    }

    /**
     * Drains the buffer to the underlying output.
     */
    private void drainBuffer()
    {
        try
        {
            byte[] buf = this.getArray();
            int startPos = this.getArrayStart();
            int endPos = this.getArrayPosition();
            // Passthrough splitting applies only to a YKOutputStream with recorded bounds. The
            // sorted bounds alternate compressed and passthrough ranges. For example, bounds {10,
            // 50} with endPos 80 send bytes 0..10 compressed, 10..50 in passthrough and 50..80
            // compressed.
            if ( output instanceof YKOutputStream && passthroughBounds != null )
            {
                YKOutputStream yk = (YKOutputStream)output;

                int start = 0;
                int length = 0;

                if (debugDump)
                {
                    String idStr = String.format("%04d", Integer.valueOf(this._id));
                    java.io.FileOutputStream myout = new FileOutputStream("C:\\temp\\"+idStr+"-orig",true);
                    myout.write(buf,startPos,endPos);
                    myout.close();
                }

                // Each iteration uses one (start, end) pair, because i is also advanced inside the
                // body, so the bounds array must hold an even count.
                for (int i = 0; i < this.passthroughBounds.length; i++)
                {
                    // we write out the compressed first block
                    yk.setPassthroughMode(false);
                    length = passthroughBounds[i] - start;
                    yk.write(buf, start, length);

                    if (debugDump)
                    {
                        String idStr = String.format("%04d-%03d", Integer.valueOf(this._id), Integer.valueOf(this.debugSequence++));
                        java.io.FileOutputStream myout = new FileOutputStream("C:\\temp\\"+idStr+"-Aorig-E",true);
                        myout.write(buf,start,length);
                        myout.close();
                    }

                    // then we adjust the start of our buffer past the 'hole'
                    start += length;
                    // move on to the end bound of the pair
                    i++;

                    // and we write the hole to our compressor in passthrough mode
                    yk.setPassthroughMode(true);
                    length = passthroughBounds[i] - start;
                    yk.write(buf, start, length);

                    if (debugDump)
                    {
                        String idStr = String.format("%04d-%03d", Integer.valueOf(this._id), Integer.valueOf(this.debugSequence++));
                        java.io.FileOutputStream myout = new FileOutputStream("C:\\temp\\"+idStr+"-Aorig-P",true);
                        myout.write(buf,start,length);
                        myout.close();
                    }

                    start += length;
                }

                // and finally write out the last block
                yk.setPassthroughMode(false);
                length = endPos - start;
                yk.write(buf, start, length);

                if (debugDump)
                {
                    String idStr = String.format("%04d-%03d", Integer.valueOf(this._id), Integer.valueOf(this.debugSequence++));
                    java.io.FileOutputStream myout = new FileOutputStream("C:\\temp\\"+idStr+"-Aorig-E",true);
                    myout.write(buf,start,length);
                    myout.close();
                }

                // now to be tidy we set the passthroughSections to null
                this.passthroughBounds = null;
            }
            else
            {
                if (debugDump)
                {
                    String idStr = String.format("%04d-%03d", Integer.valueOf(this._id), Integer.valueOf(this.debugSequence++));
                    java.io.FileOutputStream myout = new FileOutputStream("C:\\temp\\"+idStr+"-Aorig-E",true);
                    myout.write(buf,startPos,endPos);
                    myout.close();
                }

                this.output.write(buf,startPos,endPos);
            }
            // The buffer is reset after writing so drained bytes are never sent twice. The bounds
            // are cleared only on the YK path.
            this.reset();
        }
        catch (IOException ioe)
        {
            throw rethrow(ioe);
        }
    }

    /**
     * Returns the string compression flag (for use in the BinaryMarkup header).
     *
     * @return 2 if strings are compressed, otherwise -1
     */
    public int getCompressionFlag()
    {
        if (this.compressStrings)
        {
            return 0x02;
        }
        else
        {
            return -1;
        }
    }

    /**
    * True if the writer is flush the content from the buffer to the stream.
    */
    public boolean isFlushing()
    {
       return flushing;
    }

    /**
     * Throws the given exception unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The unchecked cast is erased, so the checked exception passes through methods that
        // declare none. The return type lets callers write "throw rethrow(e)" to end the path.
        throw (T) thrown;
    }

}
