package torbeto.mirrim.gateway;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * class for writing out data in protocol format
 */

public class AsnOutputStream extends ByteArrayOutputStream implements MailConstants {

    /**
     * write 64 bit integer: length followed by the bytes without leading zero bytes
     * @param value long; 64 bit int
     */
    public void writeLong(long value) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            boolean first = true;
            int i;
            // Bytes go most significant first, dropping zero bytes before the first nonzero one:
            // 0x0102 writes length 2 then 01 02; 0 writes length 0 and no data; any negative value
            // takes all 8 bytes.
            for (i=0; i<8; i++) {
                // consume a byte in the int
                byte b = (byte) (value >>> (56-(i*8)) & 0xff);
                if (b != 0 || !first) {
                    first = false;
                    baos.write(b);
                }
            }
            // Writing to an in-memory stream does not fail, so the IOException catch is left
            // empty.
            try {
                // write length bytes
                writeVarInt(baos.size());
                // write out the data
                write(baos.toByteArray());
            } catch (IOException ex) {
                // well, this should not happen!
            }
        } catch (IndexOutOfBoundsException ex) {
            throw ex; // rethrow
        } catch (IllegalArgumentException ex) {
            throw ex; // rethrow
        }
    }

    /**
     * writes out a 32 bit integer, high byte first.
     * @param value 32 bit int
     * @exception IOException
     */
    public void writeInt(int value) throws IOException {
        try {
            // Big-endian: 0x01020304 gives 01 02 03 04, and -2 gives FF FF FF FE.
            write((value >> 24) & 0xff);
            write((value >> 16) & 0xff);
            write((value >> 8) & 0xff);
            write(value & 0xff);
        } catch (IndexOutOfBoundsException ex) {
            throw ex; // rethrow
        }
    }

    /**
     * writes out short (16-bit) integer
     */
    public void writeShort(int value) throws IOException {
        try {
            // Only the low 16 bits go out; 0x12345 writes 23 45.
            write((value >> 8) & 0xff);
            write(value & 0xff);
        } catch (IndexOutOfBoundsException ex) {
            throw ex; // rethrow
        }
    }

    /**
     * variable length 32 bit int 
     * @param value is int
     * @exception IOException
     *
     * Writes 7 bits per byte, high groups first; every byte but the last
     * carries the 0x80 flag. Leading 0x80 bytes are skipped.
     */
    public void writeVarInt(int value) throws IOException {
        byte	b;
        boolean first = true;
        try {
            // Five groups: 4 bits, then three of 7 bits, then the last 7 bits without the flag.
            // 300 writes 82 2C; -1 writes 8F FF FF FF 7F.
            for (int i=0; i<5; i++) {
                // consume a byte in the int; write out leading bytes
                // where each leading byte is prefixed with 0x80 flag
                if (i > 0 && i < 4) {
                    b = (byte)((value >>> (28-(i*7))) | 0x80);
                } else if (i == 0) {
                    b = (byte)(((value >>> 28) & 0xf) | 0x80);
                } else {
                    b = (byte)(value & 0x7f);
                }
                // The last byte never equals 0x80, so at least one byte is written; 0 encodes as
                // 00.
                if (b != (byte)(0x80) || !first) {
                    // skip leading 0x80 bytes
                    first = false;
                    write(b);
                }
            }
        } catch (IndexOutOfBoundsException ex) {
            throw ex; // rethrow
        } catch (NullPointerException ex) {
            throw ex; // rethrow
        }
    }
    
    /**
     * Writes each element of a comma-delimited list with writeOid.
     * @param tag tag byte written before each element
     * @param s comma-delimited string list
     * @exception IOException
     */
    public void writeOids(String s, byte tag) throws IOException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int idx = 0;
            // Splits on every comma; an empty element, between commas or at either end, still
            // writes a tag and a zero length.
            int e = s.indexOf(",");
            while (e != -1) {
                writeOid(s.substring(idx, e), tag);
                idx = e + 1;
                e = s.indexOf(",", idx);
            }
            // The text after the last comma, or the whole string when there is none; a null s
            // throws NullPointerException.
            writeOid(s.substring(idx), tag);
        } catch (IndexOutOfBoundsException ex) {
            throw ex; // rethrow
        } catch (NullPointerException ex) {
            throw ex; // rethrow
        }
        return;
    }

    /**
     * Write string with tag and length.
     * @param s leaf string
     * @param tag the tag byte
     * @exception IOException
     */
    public void writeOid(String s, byte tag) throws IOException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int idx = s.indexOf("<");
            // write tag byte
            write(tag);
            // Plain form: tag, length in bytes, then the bytes. With '<', "Name <addr>" becomes
            // "addr", a nul, then "Name", length 9.
            if (idx == -1) {
                // write size of serialized data
                writeVarInt(s.getBytes().length);
                write(s.getBytes());
            } else {
                // text between '<' and the last char, a nul byte, then the text before '<' minus its last char
                baos.write(s.substring(idx+1,s.length()-1).getBytes());
                baos.write(0);
                // idx-1 drops the character before '<', such as the separating space; a string
                // starting with '<' writes only the inner part and the nul. A '<' as the last
                // character throws IndexOutOfBoundsException.
                if (idx != 0) {
                    baos.write(s.substring(0,idx-1).getBytes());
                }
                // write size of serialized data
                writeVarInt(baos.size());
                // write out data
                write(baos.toByteArray());
            }
        } catch (IndexOutOfBoundsException ex) {
            throw ex; // rethrow
        } catch (NullPointerException ex) {
            throw ex; // rethrow
        }
        return;
    }

    /**
     * Writes a fixed header followed by the given text
     * @param err text to write
     * @param maxSize max text length
     * @exception IOException
     */
    public void writeHeader(String err, int maxSize) throws IOException {
        try {
            write(1);
            writeVarInt(2);
            write(2);
            write(1);
            // write(int) keeps the low 8 bits, so -15 goes out as 0xF1 and -16 as 0xF0.
            write(-15);
            writeVarInt(4);
            writeInt(-2);
            write(-16);
            writeVarInt(2);
            // Byte length of the untruncated text, so it can differ from the length written below.
            writeShort(err.getBytes().length);
            write(0x0);	// leading nul byte
            // Cuts to maxSize - 1 characters: maxSize 10 with 15 characters keeps 9; maxSize 0
            // with non-empty text throws.
            if (err.length() > maxSize) {
                err = err.substring(0, maxSize - 1);
            }
            writeVarInt(err.getBytes().length);
            write(err.getBytes());
        } catch (IndexOutOfBoundsException ex) {
            throw ex; // rethrow
        } catch (NullPointerException ex) {
            throw ex; // rethrow
        }
        return;
    }
}
