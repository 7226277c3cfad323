package net.rim.utility.formatting;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * This class contains utilities to write various length-tagged encoded
 * data types. If you have to write a tagged encoded data object,
 * look here, and add those utilities if they don't already exist.
 */
public class LTEUtilities {

    /**
     * This writes a length-tagged encoded field of a byte array
     * to the output stream. The length of the array is first
     * written using lengthSize bytes of length (any other size
     * writes a compressed length), then the tag, specified by "tag".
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
    public static void writeBytesField(DataOutputStream ds, int tag, byte[] data,
        int lengthSize) throws IOException {
        // Null or empty data writes nothing, not even the tag.
        if (data != null) {
            int length = data.length;
            if (length > 0) {
                int len;
                switch (lengthSize) {
                    case 1:
                        // Longer data is cut to 255 bytes. The length written always matches the
                        // bytes written, so a reader stays in step but the tail is lost.
                        len = Math.min(0xFF, length);
                        ds.writeByte(len);
                        break;
                    case 2:
                        // Capped at 1023 (0x3FF), though a 2-byte field could hold up to 65535.
                        len = Math.min(0x3FF, length);
                        ds.writeShort(len);
                        break;
                    case 4:
                        // The same 1023 cap applies with a 4-byte field.
                        len = Math.min(0x3FF, length);
                        ds.writeInt(len);
                        break;
                    default:
                        len = length;
                        // The compressed length is not capped, so the whole array follows it.
                        ds.write(MoreEncoding.getCompressedInt(len));
                        break;
                }
                // In this format the length comes before the tag; TLEUtilities writes them the
                // other way round.
                ds.writeByte(tag);
                ds.write(data, 0, len); // assume 1:1 byte mapping
            }
        }
    }

    /**
     * This writes a length-tagged encoded number to the output stream:
     * first the size of the value, using lengthLength bytes (any other
     * size writes a compressed length), then the tag, then the value
     * using valueLength bytes. If valueLength is not 1, 2 or 4, the
     * smallest of these sizes that holds the value is used.
     * <p>
     * @param ds the output stream to write to
     * @param tag the tag of the field
     * @param value the value for the field
     * @param lengthLength the size of the length field
     * @param valueLength the size of the value field
     * @exception IOException if there is an error with the output stream
     */
    public static void writeNumberField(DataOutputStream ds, int tag, int value,
        int lengthLength, int valueLength)
        throws IOException {
        // The outer switch picks the width of the length field and the inner one picks the width
        // of the value. The length field holds the value's width in bytes (1, 2 or 4), never the
        // value itself.
        switch (lengthLength) {
            case 1:
                switch (valueLength) {
                    // Byte.SIZE / 8 is 1, Short.SIZE / 8 is 2 and Integer.SIZE / 8 is 4.
                    case Byte.SIZE / 8:
                        ds.writeByte(valueLength);
                        ds.writeByte(tag);
                        // writeByte and writeShort keep only the low 8 or 16 bits, so a value
                        // wider than the chosen size is cut without notice.
                        ds.writeByte(value);
                        break;
                    case Short.SIZE / 8:
                        ds.writeByte(valueLength);
                        ds.writeByte(tag);
                        ds.writeShort(value);
                        break;
                    case Integer.SIZE / 8:
                        ds.writeByte(valueLength);
                        ds.writeByte(tag);
                        ds.writeInt(value);
                        break;
                    default:
                        // The long mask makes value sign-extend, so any negative int takes the
                        // 4-byte branch. For example, 255 gives 1 byte, 256 and 65535 give 2, and
                        // 65536 and -1 give 4.
                        if ((value & 0xFFFFFFFFFFFF0000L) != 0) {
                            ds.writeByte(Integer.SIZE / 8);
                            ds.writeByte(tag);
                            ds.writeInt(value);
                        } else if ((value & 0xFF00) != 0) {
                            ds.writeByte(Short.SIZE / 8);
                            ds.writeByte(tag);
                            ds.writeShort(value);
                        } else {
                            ds.writeByte(Byte.SIZE / 8);
                            ds.writeByte(tag);
                            ds.writeByte(value);
                        }
                        break;
                }
                break;
            // This is the same layout with a 2-byte big-endian length field.
            case 2:
                switch (valueLength) {
                    case Byte.SIZE / 8:
                        ds.writeShort(valueLength);
                        ds.writeByte(tag);
                        ds.writeByte(value);
                        break;
                    case Short.SIZE / 8:
                        ds.writeShort(valueLength);
                        ds.writeByte(tag);
                        ds.writeShort(value);
                        break;
                    case Integer.SIZE / 8:
                        ds.writeShort(valueLength);
                        ds.writeByte(tag);
                        ds.writeInt(value);
                        break;
                    default:
                        if ((value & 0xFFFFFFFFFFFF0000L) != 0) {
                            ds.writeShort(Integer.SIZE / 8);
                            ds.writeByte(tag);
                            ds.writeInt(value);
                        } else if ((value & 0xFF00) != 0) {
                            ds.writeShort(Short.SIZE / 8);
                            ds.writeByte(tag);
                            ds.writeShort(value);
                        } else {
                            ds.writeShort(Byte.SIZE / 8);
                            ds.writeByte(tag);
                            ds.writeByte(value);
                        }
                        break;
                }
                break;
            // This is the same layout with a 4-byte length field.
            case 4:
                switch (valueLength) {
                    case Byte.SIZE / 8:
                        ds.writeInt(valueLength);
                        ds.writeByte(tag);
                        ds.writeByte(value);
                        break;
                    case Short.SIZE / 8:
                        ds.writeInt(valueLength);
                        ds.writeByte(tag);
                        ds.writeShort(value);
                        break;
                    case Integer.SIZE / 8:
                        ds.writeInt(valueLength);
                        ds.writeByte(tag);
                        ds.writeInt(value);
                        break;
                    default:
                        if ((value & 0xFFFFFFFFFFFF0000L) != 0) {
                            ds.writeInt(Integer.SIZE / 8);
                            ds.writeByte(tag);
                            ds.writeInt(value);
                        } else if ((value & 0xFF00) != 0) {
                            ds.writeInt(Short.SIZE / 8);
                            ds.writeByte(tag);
                            ds.writeShort(value);
                        } else {
                            ds.writeInt(Byte.SIZE / 8);
                            ds.writeByte(tag);
                            ds.writeByte(value);
                        }
                        break;
                }
                break;
            // For widths 1, 2 and 4 the compressed length is a single byte equal to the width, so
            // these bytes match the 1-byte length case.
            default:
                switch (valueLength) {
                    case Byte.SIZE / 8:
                        ds.write(MoreEncoding.getCompressedInt(Byte.SIZE / 8));
                        ds.writeByte(tag);
                        ds.writeByte(value);
                        break;
                    case Short.SIZE / 8:
                        ds.write(MoreEncoding.getCompressedInt(Short.SIZE / 8));
                        ds.writeByte(tag);
                        ds.writeShort(value);
                        break;
                    case Integer.SIZE / 8:
                        ds.write(MoreEncoding.getCompressedInt(Integer.SIZE / 8));
                        ds.writeByte(tag);
                        ds.writeInt(value);
                        break;
                    default:
                        if ((value & 0xFFFFFFFFFFFF0000L) != 0) {
                            ds.write(MoreEncoding.getCompressedInt(Integer.SIZE / 8));
                            ds.writeByte(tag);
                            ds.writeInt(value);
                        } else if ((value & 0xFF00) != 0) {
                            ds.write(MoreEncoding.getCompressedInt(Short.SIZE / 8));
                            ds.writeByte(tag);
                            ds.writeShort(value);
                        } else {
                            ds.write(MoreEncoding.getCompressedInt(Byte.SIZE / 8));
                            ds.writeByte(tag);
                            ds.writeByte(value);
                        }
                        break;
                }
                break;
        } // switch (lengthLength)
    } // writeNumberField()

    public static void main(String[] ss) {

    }

    /**
     * Writes with tag 99 and prints the bytes in hex. A byte above 0x7F is sign-extended before
     * Integer.toHexString and prints as eight digits, e.g. "ffffff80".
     */
    private static void dumpNumber(long value, int lengthlength,
        int valueLength) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            LTEUtilities.writeNumberField(new DataOutputStream(bos), 99,
                (int) value, lengthlength, valueLength);
            byte[] b = bos.toByteArray();
            System.out.print("length size = ");
            System.out.print(lengthlength);
            System.out.print(" value size = ");
            System.out.print(valueLength);
            System.out.print(" : ");
            for (int i = 0; i < b.length; i++) {
                System.out.print(Integer.toHexString(b[i]));
                System.out.print(' ');
            }
            System.out.println();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

    }

    /**
     * The values sit either side of the automatic size limits: 255/256 cross from 1 to 2 bytes,
     * and 65535/65536 cross from 2 to 4.
     */
    private static void runSizeTests(int lengthSize, int valueSize) {
        dumpNumber(0, lengthSize, valueSize);
        dumpNumber(255, lengthSize, valueSize);
        dumpNumber(256, lengthSize, valueSize);
        dumpNumber(65535, lengthSize, valueSize);
        dumpNumber(65536, lengthSize, valueSize);
        dumpNumber(0xFFFFFFFFL, lengthSize, valueSize);

    }
}
