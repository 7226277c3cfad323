package net.rim.utility.formatting;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.ippp.util.HexUtil;

/**
 * This class contains utilities to write various tag-length encoded
 * data types. If you have to write a tagged encoded data object,
 * look here, and add those utilities if they don't already exist.
 */
public class TLEUtilities {

    /**
     * This writes a tagged, length encoded field of a byte array
     * to the output stream. The tag, specified by "tag", is first
     * written to the output stream, then the length of the array
     * using lengthSize bytes of length (any other size writes a
     * compressed length).
     * Finally, the elements of the data array are copied to the
     * write stream, up to 255 bytes for 1 byte lengths and 1023 bytes
     * for 2 or 4 byte lengths; a compressed length writes the whole array.
     * <p>
     * Nothing is written for a null or empty array.
     * <p>
     * @param ds the stream to write to
     * @param tag the tag to set
     * @param data the array to write
     * @param lengthSize the size of the length field
     * @throws IOException if there is an error writing to the stream
     */
    public static void writeTaggedBytes(DataOutputStream ds, int tag,
        byte[] data,
        int lengthSize) throws IOException {
        // Null or empty data writes nothing, not even the tag.
        if (data != null) {
            int length = data.length;
            if (length > 0) {
                int len;
                // In this format the tag goes first; LTEUtilities writes the length first.
                // writeByte keeps only the low 8 bits of tag.
                ds.writeByte(tag);
                switch (lengthSize) {
                    case 1:
                        // Longer data is cut to 255 bytes. The length written matches the bytes
                        // written, so a reader stays in step but loses the tail.
                        len = Math.min(0xFF, length);
                        ds.writeByte(len);
                        break;
                    case 2:
                        // Capped at 1023 (0x3FF), though a 2-byte field could hold up to 65535;
                        // the 4-byte case uses the same cap.
                        len = Math.min(0x3FF, length);
                        ds.writeShort(len);
                        break;
                    case 4:
                        len = Math.min(0x3FF, length);
                        ds.writeInt(len);
                        break;
                    default:
                        len = length;
                        // The compressed length is not capped, so the whole array follows it.
                        ds.write(MoreEncoding.getCompressedInt(len));
                        break;
                }
                ds.write(data, 0, len); // assume 1:1 byte mapping
            }
        }
    }

    /**
     * This writes a tagged TLE-encoded number to a stream. 
     * <p>
     * The tag of the field is first written to the stream, then the size
     * of the value using lengthLength bytes (any other size writes a
     * compressed length), then the value using valueLength bytes.
     * If valueLength is not 1, 2 or 4, the smallest of these sizes that
     * holds the value is used.
     * <p>
     * @param ds the output stream to write to
     * @param tag the tag of the field
     * @param value the value for the field
     * @param lengthLength the size of the length field
     * @param valueLength the size of the value field
     * @exception IOException if there is an error with the output stream
     */
    public static void writeTaggedNumber(DataOutputStream ds, int tag,
        int value,
        int lengthLength, int valueLength)
        throws IOException {
        // The tag is written once here, before any length, so every branch below starts after it.
        ds.writeByte(tag);
        // The outer switch picks the width of the length field and the inner one picks the value's
        // width. The length field holds that width (1, 2 or 4), not the value.
        switch (lengthLength) {
            case 1:
                switch (valueLength) {
                    case Byte.SIZE / 8:
                        ds.writeByte(valueLength);
                        // writeByte and writeShort keep only the low 8 or 16 bits, so a wider
                        // value is cut without notice.
                        ds.writeByte(value);
                        break;
                    case Short.SIZE / 8:
                        ds.writeByte(valueLength);
                        ds.writeShort(value);
                        break;
                    case Integer.SIZE / 8:
                        ds.writeByte(valueLength);
                        ds.writeInt(value);
                        break;
                    default:
                        // The long mask makes value sign-extend, so negative ints take the 4-byte
                        // branch. 255 gives 1 byte, 256 and 65535 give 2, and 65536 and -1 give 4.
                        if ((value & 0xFFFFFFFFFFFF0000L) != 0) {
                            ds.writeByte(Integer.SIZE / 8);
                            ds.writeInt(value);
                        } else if ((value & 0xFF00) != 0) {
                            ds.writeByte(Short.SIZE / 8);
                            ds.writeShort(value);
                        } else {
                            ds.writeByte(Byte.SIZE / 8);
                            ds.writeByte(value);
                        }
                        break;
                }
                break;
            case 2:
                switch (valueLength) {
                    case Byte.SIZE / 8:
                        ds.writeShort(valueLength);
                        ds.writeByte(value);
                        break;
                    case Short.SIZE / 8:
                        ds.writeShort(valueLength);
                        ds.writeShort(value);
                        break;
                    case Integer.SIZE / 8:
                        ds.writeShort(valueLength);
                        ds.writeInt(value);
                        break;
                    default:
                        if ((value & 0xFFFFFFFFFFFF0000L) != 0) {
                            ds.writeShort(Integer.SIZE / 8);
                            ds.writeInt(value);
                        } else if ((value & 0xFF00) != 0) {
                            ds.writeShort(Short.SIZE / 8);
                            ds.writeShort(value);
                        } else {
                            ds.writeShort(Byte.SIZE / 8);
                            ds.writeByte(value);
                        }
                        break;
                }
                break;
            case 4:
                switch (valueLength) {
                    case Byte.SIZE / 8:
                        ds.writeInt(valueLength);
                        ds.writeByte(value);
                        break;
                    case Short.SIZE / 8:
                        ds.writeInt(valueLength);
                        ds.writeShort(value);
                        break;
                    case Integer.SIZE / 8:
                        ds.writeInt(valueLength);
                        ds.writeInt(value);
                        break;
                    default:
                        if ((value & 0xFFFFFFFFFFFF0000L) != 0) {
                            ds.writeInt(Integer.SIZE / 8);
                            ds.writeInt(value);
                        } else if ((value & 0xFF00) != 0) {
                            ds.writeInt(Short.SIZE / 8);
                            ds.writeShort(value);
                        } else {
                            ds.writeInt(Byte.SIZE / 8);
                            ds.writeByte(value);
                        }
                        break;
                }
                break;
            // For widths 1, 2 and 4 the compressed length is one byte equal to the width, the same
            // bytes as the 1-byte length case.
            default:
                switch (valueLength) {
                    case Byte.SIZE / 8:
                        ds.write(MoreEncoding.getCompressedInt(Byte.SIZE / 8));
                        ds.writeByte(value);
                        break;
                    case Short.SIZE / 8:
                        ds.write(MoreEncoding.getCompressedInt(Short.SIZE / 8));
                        ds.writeShort(value);
                        break;
                    case Integer.SIZE / 8:
                        ds.write(MoreEncoding.getCompressedInt(Integer.SIZE / 8));
                        ds.writeInt(value);
                        break;
                    default:
                        if ((value & 0xFFFFFFFFFFFF0000L) != 0) {
                            ds.write(MoreEncoding.getCompressedInt(Integer.SIZE / 8));
                            ds.writeInt(value);
                        } else if ((value & 0xFF00) != 0) {
                            ds.write(MoreEncoding.getCompressedInt(Short.SIZE / 8));
                            ds.writeShort(value);
                        } else {
                            ds.write(MoreEncoding.getCompressedInt(Byte.SIZE / 8));
                            ds.writeByte(value);
                        }
                        break;
                }
                break;
        } // switch (lengthLength)
    } // writeTaggedNumber(DataOutputStream, int, int, int, int)

    public static void main(String[] ss) {
        // Size 0 takes both default branches, a compressed length and an automatic value width.
        // For example, 256 writes the bytes 0x63 0x02 0x01 0x00.
        runTaggedSizeTests(0, 0);
    }

    private static void dumpTaggedNumber(long value, int lengthlength,
        int valueLength) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The cast keeps the low 32 bits, so 0xFFFFFFFFL arrives as -1 and is written as 4
            // bytes.
            TLEUtilities.writeTaggedNumber(new DataOutputStream(bos), 99,
                (int) value, lengthlength, valueLength);
            byte[] b = bos.toByteArray();
            System.out.print("length size = ");
            System.out.print(lengthlength);
            System.out.print(", value size = ");
            System.out.print(valueLength);
            System.out.print(", value = ");
            System.out.print(value);
            System.out.print(" : ");
            System.out.println(HexUtil.toSpacedHexWrapped(b));
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

    }

    /**
     * The values sit either side of the automatic size limits: 255/256 cross from 1 to 2 bytes,
     * and 65535/65536 cross from 2 to 4.
     */
    private static void runTaggedSizeTests(int lengthSize, int valueSize) {
        dumpTaggedNumber(0, lengthSize, valueSize);
        dumpTaggedNumber(255, lengthSize, valueSize);
        dumpTaggedNumber(256, lengthSize, valueSize);
        dumpTaggedNumber(65535, lengthSize, valueSize);
        dumpTaggedNumber(65536, lengthSize, valueSize);
        dumpTaggedNumber(0xFFFFFFFFL, lengthSize, valueSize);

    }

}
