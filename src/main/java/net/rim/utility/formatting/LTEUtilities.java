/*
 * Writes length-first fields to a DataOutputStream: a length field whose width is chosen by ls,
 * then a one-byte tag, then the value. writeByteArray puts the array's byte count in the length
 * field. writeCompactValue puts the byte count of an int value there, either the fixed vs or a
 * count picked from the value's magnitude. For an ls other than 1, 2 or 4, the length field is the
 * byte array returned by MoreEncoding.getCompressedInt. writeDataField and writeIntegerField
 * forward their arguments unchanged, and main writes sample encodings into in-memory streams.
 */
package net.rim.utility.formatting;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Length Tag Encoding
 * 
 * <strong>[Length] [Tag] [Value]</strong>
 * 
 * For compactness we need to make things smaller where possible. This includes things like the lengths of
 * length fields. Two examples would be when we think we are going to keep the size of the object under
 * 128 bytes or under 65536 bytes. For these cases it would make sense to have some other indicator other
 * than the ASCII encoded value of the length.
 * 
 */
public class LTEUtilities {
    public static void writeByteArray(DataOutputStream o, int tag, byte[] value, int ls) throws IOException {
      {
          // A null or empty array writes nothing, not even the tag, so a reader sees no field at
          // all for it.
          if (value != null)
          {
              int n = value.length;

              if (n > 0)
              {
                  switch(ls)
                  {
                  // n is capped to what the length field can hold, and the same n limits the bytes
                  // written below. A 300-byte array with ls 1 becomes length 0xFF, the tag and
                  // only the first 255 bytes; the other 45 are not written.
                  case 1:
                      n = Math.min(0xff, n);
                      o.writeByte(n);
                      break;

                  case 2:
                      n = Math.min(0xffff, n);
                      o.writeShort(n);
                      break;

                  // ls 4 takes the full length without capping, because an int holds any array
                  // length.
                  case 4:
                      o.writeInt(n);
                      break;

                  // Any other ls, including 0, writes the length in the variable-length form from
                  // MoreEncoding.getCompressedInt.
                  default:
                      o.write(MoreEncoding.getCompressedInt(n));
                      break;
                  }
                  // writeByte keeps only the low 8 bits of tag.
                  o.writeByte(tag);
                  o.write(value, 0, n);
              }
          }
      }
    }

    public static void writeCompactValue(DataOutputStream o, int tag, int value, int ls, int vs) throws IOException {
        // In every branch the length field carries the value's byte count (1, 2 or 4) at width ls,
        // followed by the tag and the value. writeByte and writeShort keep only the low 8 or 16
        // bits, so with vs 1 a value of 300 is written as 0x2C.
        switch(ls)
        {
            case 1:
            switch (vs) {
            case 1:
                o.writeByte(vs);
                o.writeByte(tag);
                o.writeByte(value);
                break;
            case 2:
                o.writeByte(vs);
                o.writeByte(tag);
                o.writeShort(value);
                break;
            case 4:
                o.writeByte(vs);
                o.writeByte(tag);
                o.writeInt(value);
                break;
            // For a vs other than 1, 2 or 4, the size comes from the value. Any of the top 16 bits
            // set gives 4 bytes, otherwise any of bits 8 to 15 gives 2, otherwise 1. So 255 gives
            // 01, tag, FF; 256 gives 02, tag, 01 00; 65536 and every negative value give 04 and
            // four bytes.
            default:
                if (0 != (value & 0xFFFF0000)) {
                    o.writeByte(4);
                    o.writeByte(tag);
                    o.writeInt(value);
                }
                else if (0 != (value & 0xFF00)) {
                    o.writeByte(2);
                    o.writeByte(tag);
                    o.writeShort(value);
                }
                else {
                    o.writeByte(1);
                    o.writeByte(tag);
                    o.writeByte(value);
                }
                break;
            }
            break;
            
            case 2:
                switch (vs) {
                case 1:
                    o.writeShort(vs);
                    o.writeByte(tag);
                    o.writeByte(value);
                    break;
                case 2:
                    o.writeShort(vs);
                    o.writeByte(tag);
                    o.writeShort(value);
                    break;
                case 4:
                    o.writeShort(vs);
                    o.writeByte(tag);
                    o.writeInt(value);
                    break;
                default:
                    if (0 != (value & 0xFFFF0000)) {
                        o.writeShort(4);
                        o.writeByte(tag);
                        o.writeInt(value);
                    }
                    else if (0 != (value & 0xFF00)) {
                        o.writeShort(2);
                        o.writeByte(tag);
                        o.writeShort(value);
                    }
                    else {
                        o.writeShort(1);
                        o.writeByte(tag);
                        o.writeByte(value);
                    }
                    break;
                }
                break;

            case 4:
                switch (vs) {
                case 1:
                    o.writeInt(vs);
                    o.writeByte(tag);
                    o.writeByte(value);
                    break;
                case 2:
                    o.writeInt(vs);
                    o.writeByte(tag);
                    o.writeShort(value);
                    break;
                case 4:
                    o.writeInt(vs);
                    o.writeByte(tag);
                    o.writeInt(value);
                    break;
                default:
                    if (0 != (value & 0xFFFF0000)) {
                        o.writeInt(4);
                        o.writeByte(tag);
                        o.writeInt(value);
                    }
                    else if (0 != (value & 0xFF00)) {
                        o.writeInt(2);
                        o.writeByte(tag);
                        o.writeShort(value);
                    }
                    else {
                        o.writeInt(1);
                        o.writeByte(tag);
                        o.writeByte(value);
                    }
                    break;
                }
                break;

            // Any other ls writes the size through MoreEncoding.getCompressedInt, as
            // writeByteArray does for its length.
            default:
                switch (vs) {
                case 1:
                    o.write(MoreEncoding.getCompressedInt(1));
                    o.writeByte(tag);
                    o.writeByte(value);
                    break;
                case 2:
                    o.write(MoreEncoding.getCompressedInt(2));
                    o.writeByte(tag);
                    o.writeShort(value);
                    break;
                case 4:
                    o.write(MoreEncoding.getCompressedInt(4));
                    o.writeByte(tag);
                    o.writeInt(value);
                    break;
                default:
                    if (0 != (value & 0xFFFF0000)) {
                        o.write(MoreEncoding.getCompressedInt(4));
                        o.writeByte(tag);
                        o.writeInt(value);
                    }
                    else if (0 != (value & 0xFF00)) {
                        o.write(MoreEncoding.getCompressedInt(2));
                        o.writeByte(tag);
                        o.writeShort(value);
                    }
                    else {
                        o.write(MoreEncoding.getCompressedInt(1));
                        o.writeByte(tag);
                        o.writeByte(value);
                    }
                    break;
                }
                break;
        }        
    }
    
    public static void main(String[] args) {
        // With these settings only the byte-array samples run. Turning verifyEncoding on prints
        // every pairing of length sizes 0, 1, 2, 4 with value sizes 0, 1, 2, 4.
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
            // 6746 bytes exceeds the 255 cap of ls 1 but fits the 65535 cap of ls 2. With ls 1 the
            // final byte 8 is not written; with 2, 4 and the default form, all 6746 bytes are
            // written.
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
            
            // The long is cast to int, so 0xffffffffL arrives as -1 and takes the four-byte path
            // when vs is automatic.
            writeCompactValue(dos, 99, (int)value, ls, vs);
            
            byte[] buf = out.toByteArray();
            System.out.print("length size = ");
            System.out.print(ls);
            System.out.print(" value size = ");
            System.out.print(vs);
            System.out.print(" : ");
            for(int i=0;i<buf.length;i++) {
                // buf[i] is sign-extended to int, so a byte 0xFF prints as ffffffff, and 0x01
                // prints as 1 without padding.
                System.out.print(Integer.toHexString(buf[i]));
                System.out.print(' ');
            }
            System.out.println();
        } catch(IOException e) {
            e.printStackTrace();
        }
    }
    
    private static void dumpSizes(int ls, int vs) {
        // These values sit on either side of 255 and 65535, where the automatic size switches
        // between 1, 2 and 4 bytes.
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
            // The encoding goes into an in-memory buffer; only an IOException produces printed
            // output.
            writeByteArray(dos, 99, value, ls);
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

    /** The service-book push handlers' name for writeByteArray: writes [length][tag][value]. */
    public static void writeDataField(DataOutputStream o, int tag, byte[] value, int ls) throws IOException {
        writeByteArray(o, tag, value, ls);
    }

    /** The service-book push handlers' name for writeCompactValue. */
    public static void writeIntegerField(DataOutputStream o, int tag, int value, int ls, int vs) throws IOException {
        writeCompactValue(o, tag, value, ls, vs);
    }
}
