/*
 * Writes tag-first fields ([tag][length][value]) to a DataOutputStream and reads parts of them
 * back from a DataInputStream. writeTaggedBytes and writeTaggedValue lay out the same fields as
 * the LTEUtilities writers, with the tag moved ahead of the length. copyTaggedBytes and
 * writePrefixedBytes build a byte array and hand it to writeTaggedBytes, and encodedSize predicts
 * how many bytes such a field takes. readSizedInt decodes fixed-width lengths, readCompressedInt
 * decodes the 7-bit form, and readBytes and readString read the payload. The stream does not
 * record which width a length uses, so a reader must use the same ls as the writer.
 */
package net.rim.utility.formatting;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Tag Length Encoding
 * 
 * <strong>[Tag] [Length] [Value]</strong>
 * 
 * For compactness we need to make things smaller where possible. This includes things like the lengths of
 * length fields. Two examples would be when we think we are going to keep the size of the object under
 * 128 bytes or under 65536 bytes. For these cases it would make sense to have some other indicator other
 * than the ASCII encoded value of the length.
 * 
 */
public class TLEUtilities
{
    public static void writeTaggedBytes(DataOutputStream o, int tag, byte[] value, int ls) throws IOException
    {
        // A null or empty array writes nothing, the tag included.
        if (value != null)
        {
            int n = value.length;

            if (n > 0)
            {
                o.writeByte(tag);
                switch(ls)
                {
                // n is capped to fit the length field and also limits the bytes written. With ls
                // 1, a 300-byte array yields the tag, 0xFF and its first 255 bytes.
                case 1:
                    n = Math.min(0xff, n);
                    o.writeByte(n);
                    break;

                case 2:
                    n = Math.min(0xffff, n);
                    o.writeShort(n);
                    break;

                case 4:
                    o.writeInt(n);
                    break;

                // Any other ls, 0 included, writes the length as MoreEncoding.getCompressedInt
                // bytes.
                default:
                    o.write(MoreEncoding.getCompressedInt(n));
                    break;
                }
                o.write(value, 0, n);
            }
        }
    }

    public static void writeTaggedValue(DataOutputStream o, int tag, int value, int ls, int vs) throws IOException {
        // The tag always comes first, in its low 8 bits. The size field that follows, at width ls,
        // holds the value's byte count, not the value itself.
        o.writeByte(tag);
        switch(ls)
        {
            case 1:
                // A fixed vs writes that many bytes whatever the value, keeping only the low 8 or
                // 16 bits for vs 1 or 2, so 300 with vs 1 becomes 0x2C.
                switch (vs) {
                case 1:
                    o.writeByte(vs);
                    o.writeByte(value);
                    break;
                case 2:
                    o.writeByte(vs);
                    o.writeShort(value);
                    break;
                case 4:
                    o.writeByte(vs);
                    o.writeInt(value);
                    break;
                // Automatic size: 255 gives tag, 01, FF; 256 gives tag, 02, 01 00 because bit 8 is
                // set; 65536 or any negative value gives tag, 04 and four bytes.
                default:
                    if (0 != (value & 0xFFFF0000)) {
                        o.writeByte(4);
                        o.writeInt(value);
                    }
                    else if (0 != (value & 0xFF00)) {
                        o.writeByte(2);
                        o.writeShort(value);
                    }
                    else {
                        o.writeByte(1);
                        o.writeByte(value);
                    }
                    break;
                }
                break;
            
            case 2:
                switch (vs) {
                case 1:
                    o.writeShort(vs);
                    o.writeByte(value);
                    break;
                case 2:
                    o.writeShort(vs);
                    o.writeShort(value);
                    break;
                case 4:
                    o.writeShort(vs);
                    o.writeInt(value);
                    break;
                default:
                    if (0 != (value & 0xFFFF0000)) {
                        o.writeShort(4);
                        o.writeInt(value);
                    }
                    else if (0 != (value & 0xFF00)) {
                        o.writeShort(2);
                        o.writeShort(value);
                    }
                    else {
                        o.writeShort(1);
                        o.writeByte(value);
                    }
                    break;
                }
                break;

            case 4:
                switch (vs) {
                case 1:
                    o.writeInt(vs);
                    o.writeByte(value);
                    break;
                case 2:
                    o.writeInt(vs);
                    o.writeShort(value);
                    break;
                case 4:
                    o.writeInt(vs);
                    o.writeInt(value);
                    break;
                default:
                    if (0 != (value & 0xFFFF0000)) {
                        o.writeInt(4);
                        o.writeInt(value);
                    }
                    else if (0 != (value & 0xFF00)) {
                        o.writeInt(2);
                        o.writeShort(value);
                    }
                    else {
                        o.writeInt(1);
                        o.writeByte(value);
                    }
                    break;
                }
                break;

            // Other ls values write the size through MoreEncoding.getCompressedInt.
            default:
                switch (vs) {
                case 1:
                    o.write(MoreEncoding.getCompressedInt(1));
                    o.writeByte(value);
                    break;
                case 2:
                    o.write(MoreEncoding.getCompressedInt(2));
                    o.writeShort(value);
                    break;
                case 4:
                    o.write(MoreEncoding.getCompressedInt(4));
                    o.writeInt(value);
                    break;
                default:
                    if (0 != (value & 0xFFFF0000)) {
                        o.write(MoreEncoding.getCompressedInt(4));
                        o.writeInt(value);
                    }
                    else if (0 != (value & 0xFF00)) {
                        o.write(MoreEncoding.getCompressedInt(2));
                        o.writeShort(value);
                    }
                    else {
                        o.write(MoreEncoding.getCompressedInt(1));
                        o.writeByte(value);
                    }
                    break;
                }
                break;
        }        
    }

    /**
     * Here the length field is the count of compressed bytes, written by
     * MoreEncoding.writeMoreEncodedNumber, and the compressed form of value follows it. A reader
     * decodes that length first and then the packed value.
     */
    public static void writeTaggedCompressed(DataOutputStream o, int tag, int value) throws IOException {
        o.writeByte(tag);
        byte[] packed = MoreEncoding.getCompressedInt(value);
        MoreEncoding.writeMoreEncodedNumber(o,packed.length);
        o.write(packed,0,packed.length);
    }
    
    /**
     * Reads length bytes from the input and writes them as a tagged value.
     * 
     * @param o the output stream
     * @param tag the tag
     * @param in the input stream to read from
     * @param length the number of bytes to read
     * @param lengthSize the size of the length field
     *
     * @throws IOException
     */
    public static void copyTaggedBytes(DataOutputStream o, int tag, DataInputStream in, int length, int lengthSize) throws IOException
    {
        // A negative length does nothing. A length of 0 reads nothing and passes an empty array to
        // writeTaggedBytes, which writes nothing. The input always advances by the full length,
        // even when ls 1 or 2 caps what is written.
        if (in != null && length >= 0)
        {
            byte[] binary = new byte[length];
            in.readFully(binary);
            writeTaggedBytes(o, tag, binary, lengthSize);
        }
    }

    public static void writePrefixedBytes(DataOutputStream o, int tag, byte[] b, byte prefix, int ls) throws IOException
    {
        if (b != null)
        {
            // The copy is one byte longer than b, with prefix at index 0, so even an empty b
            // produces a one-byte field; only a null b writes nothing.
            byte[] x = new byte[b.length + 1];
            System.arraycopy(new byte[]{prefix}, 0, x, 0, 1);
            System.arraycopy(b, 0, x, 1, b.length);
            writeTaggedBytes(o, tag, x, ls);
        }
    }

    /**
     * The size is one tag byte plus the length-field width plus size. For example, size 10 with ls
     * 2 gives 1 + 2 + 10 = 13, and a negative size gives 0.
     */
    public static int encodedSize(int size, int ls) {
        int encodedLen = 0;

        if (size >= 0)
        {
            encodedLen += 1;    // tag
            
            switch(ls) {
            case 1:
            case 2:
            case 4:
                encodedLen += ls;
                break;

            default:
                encodedLen += MoreEncoding.getCompressedInt(size).length;
                break;
            }
            // size is counted in full. writeTaggedBytes writes nothing for size 0 and caps the
            // length at 255 or 65535 for ls 1 or 2, so for those inputs the written field is
            // shorter than this count.
            encodedLen += size; // value
        }

        return encodedLen;
    }
    
    /**
     * Reads a compressed int of 7 bits per byte, the high bit marking a following byte.
     * 
     * @param in the input stream
     * @return the decoded value
     */
    public static int readCompressedInt(DataInputStream in) throws IOException
    {
        // Bytes arrive with the most significant group first. Each byte contributes its low 7
        // bits, and a set high bit means another byte follows. Bytes 0x81 0x00 give 1, shifted to
        // 128, then 128 | 0 = 128.
        int result = 0;
        int shift = 0;

        for(;;)
        {
            byte b = in.readByte();

            result |= (b & 0x7F);

            if ((b & 0x80) != 0)
            {
                // At most five bytes are accepted: a fifth continuation bit throws
                // NumberFormatException. Before the fifth byte, bits 25 to 27 must be clear,
                // because the 7-bit shift would push them past bit 31.
                if (++shift > 4 || (shift == 4 && (result & 0x0E000000) != 0))
                {
                    throw new NumberFormatException();
                }

                result <<= 7;
            }
            else
            {
                break;
            }
        }

        return result;
    }

    /**
     * @param in the input stream
     * @param length the number of bytes to read
     * @param encoding the character encoding, or null for the default
     * @return the string read, or null
     * @throws IOException 
     */
    public static String readString(DataInputStream in, int length, String encoding) throws IOException
    {
        String _string = null;

        // A null stream or a length of 0 or less returns null, not an empty string.
        if (in != null && length > 0)
        {
            byte[] _data = new byte[length];
            in.readFully(_data);
            if (encoding != null)
            {
                // An unknown encoding name throws UnsupportedEncodingException, which is an
                // IOException.
                _string = new String(_data, encoding);
            }
            else
            {
                // With no encoding given, the platform default charset decodes the bytes.
                _string = new String(_data);
            }
        }

        return _string;
    }

    /**
     * @param in the input stream
     * @param n the number of bytes to read
     * @return the bytes read, or null
     * @throws IOException 
     */
    public static byte[] readBytes(DataInputStream in, int n) throws IOException
    {
        // An n of 0 or less returns null rather than an empty array. readFully throws EOFException
        // if fewer than n bytes remain.
        if (in != null && n > 0)
        {
            byte[] b = new byte[n];
            in.readFully(b);
            return b;
        }

        return null;
    }

    public static int readSizedInt(DataInputStream in, int ls) throws IOException
    {
        // -1 is returned for a null stream, an ls of 0 or less, or any ls other than 1, 2 or 4.
        int i = -1;
        
        if (in != null && ls > 0) {
            switch(ls) {
            case 1:
                // read() gives 0 to 255, or -1 at end of stream, which the caller cannot tell
                // apart from the unsupported-ls result.
                i = in.read();
                break;
                
            case 2:
                // readShort is signed: a length of 40000 written by writeShort reads back as
                // -25536, and 65535 reads back as -1.
                i = in.readShort();
                break;
            
            case 4:
                i = in.readInt();
                break;

            default:
                break;
            }
        }
            
        return i;
    }

    public static void main(String[] args) {
        // With these settings only the byte-array samples run; verifyEncoding would print every
        // length size paired with every value size.
        boolean verifyEncoding = false;
        boolean verifyBytes = true;
        
        if (verifyEncoding) {
            dumpSizes(0, 0);
            dumpSizes(0, 1);
            dumpSizes(0, 2);
            dumpSizes(0, 4);
            dumpSizes(1, 0);
            dumpSizes(1, 1);
            dumpSizes(1, 2);
            dumpSizes(1, 4);
            dumpSizes(2, 0);
            dumpSizes(2, 1);
            dumpSizes(2, 2);
            dumpSizes(2, 4);
            dumpSizes(4, 0);
            dumpSizes(4, 1);
            dumpSizes(4, 2);
            dumpSizes(4, 4);
        }
        
        if (verifyBytes) {
            // 6746 bytes goes past the 255 cap of ls 1 but stays under the 65535 cap of ls 2.
            byte[] value = new byte[6746];
            Arrays.fill(value, (byte)0x07);
            value[value.length - 1] = 8;
            writeSamples(value);
        }
    }
    
    private static void dumpEncoding(long value, int ls, int vs) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(out);
            
            // The long is cast to int, so 0xffffffffL arrives as -1.
            writeTaggedValue(dos, 99, (int)value, ls, vs);
            
            byte[] buf = out.toByteArray();
            System.out.print("length size = ");
            System.out.print(ls);
            System.out.print(" value size = ");
            System.out.print(vs);
            System.out.print(" : ");
            for(int i=0;i<buf.length;i++) {
                // Each byte is sign-extended, so 0xFF prints as ffffffff.
                System.out.print(Integer.toHexString(buf[i]));
                System.out.print(' ');
            }
            System.out.println();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
    
    private static void dumpSizes(int ls, int vs) {
        dumpEncoding(0,          ls, vs);
        dumpEncoding(255,        ls, vs);
        dumpEncoding(256,        ls, vs);
        dumpEncoding(65535,      ls, vs);
        dumpEncoding(65536,      ls, vs);
        dumpEncoding(0xffffffffL, ls, vs);
    }

    private static void writeSample(byte[] value, int ls) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);

        
        try {
            // The samples go through LTEUtilities.writeByteArray, the length-first layout, not
            // writeTaggedBytes. The output stays in memory.
            LTEUtilities.writeByteArray(dos, 99, value, ls);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private static void writeSamples(byte[] value) {
        writeSample(value, 0);
        writeSample(value, 1);
        writeSample(value, 2);
        writeSample(value, 4);
    }

    /** The service-book push handlers' name for writeTaggedBytes: writes [tag][length][value]. */
    public static void writeDataField(DataOutputStream o, int tag, byte[] value, int ls) throws IOException {
        writeTaggedBytes(o, tag, value, ls);
    }

    /** The service-book push handlers' name for writeTaggedValue. */
    public static void writeIntegerField(DataOutputStream o, int tag, int value, int ls, int vs) throws IOException {
        writeTaggedValue(o, tag, value, ls, vs);
    }
}
