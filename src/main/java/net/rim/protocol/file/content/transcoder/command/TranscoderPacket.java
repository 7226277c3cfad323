/*
 * Frames one message on the transcoder link: a 4-byte length, one code byte and the content, where
 * length counts the code byte plus the content. Outgoing packets are filled from a command's XML
 * by setFromCommand or from raw bytes by setData, both with code 3; incoming ones come from
 * readFromStream. On little-endian hosts the length goes through reverseEndian, so it travels in
 * the host's byte order rather than DataInput/DataOutput's big-endian order. describeCode turns a
 * code into its constant name.
 */
package net.rim.protocol.file.content.transcoder.command;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteOrder;

public class TranscoderPacket {
    /**
     * Values of the code byte; describeCode returns each one's name.
     */
    public static final int SERVER_CMD_UNKNOWN = 0;

    public static final int SERVER_CMD_CONVERSION_PROCESS_INIT_RESULT = 1;

    public static final int SERVER_CMD_CONVERSION = 2;

    public static final int SERVER_CMD_CONVERSION_XML_DATA = 3;

    public static final int SERVER_CMD_CONVERSION_INDICATOR = 4;

    public static final int SERVER_CMD_CONVERSION_FILE_INDICATOR = 5;

    public static final int SERVER_CMD_CONVERSION_FILE_CONTENTS = 6;

    public static final int SERVER_CMD_CONVERSION_QUERY = 7;

    public static final int SERVER_CMD_CONVERSION_QUERY_FORCE = 8;

    public static final int SERVER_CMD_CONVERSION_QUERY_RESULT = 9;

    public static final int SERVER_CONVERSION_RESULT_INDICATOR = 10;

    public static final int SERVER_CONVERSION_RESULT = 11;

    public static final int SERVER_CONVERSION_RESULT_ECHO = 12;

    public static final int SERVER_CMD_DELAYED_CONVERSION_RESULT_QUERY = 13;

    public static final int SERVER_CMD_DELAYED_CONVERSION_RESULT_QUERY_NUMBER = 14;

    public static final int SERVER_CMD_DELAYED_CONVERSION_RESULT_KEY = 15;

    public static final int SERVER_CMD_DELAYED_CONVERSION_RESULT_VALUE = 16;

    public static final int SERVER_CMD_SHUTDOWN_RECYCLE = 254;

    public static final int SERVER_CMD_SHUTDOWN = 255;

    public TranscoderPacket() {
        length = 0;
        code = 0;
        content = null;
    }

    public void setFromCommand(TranscoderCommand cmd)
            throws IOException {
        // 3 is SERVER_CMD_CONVERSION_XML_DATA.
        code = 3;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        cmd.writeToStream(bos);
        content = bos.toByteArray();
        // One extra for the code byte: a 120-byte document gives length 121.
        length = content.length + 1;
    }

    public void setData(byte contents[]) {
        code = 3;
        // The array is kept by reference, and a null array fails on content.length.
        content = contents;
        length = content.length + 1;
    }

    public int getLength() {
        return length;
    }

    public int getCode() {
        return code;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Differs from getLength by the code byte: 10 content bytes give 10 here and 11 there. Returns
     * 0 before any content is set.
     */
    public int getContentLength() {
        if (content != null) {
            return content.length;
        } else {
            return 0;
        }
    }

    /**
     * Same length rule as setData, but the code is left as it was.
     */
    public void setContent(byte bytes[]) {
        content = bytes;
        length = content.length + 1;
    }

    public void setCode(int c) {
        code = c;
    }

    /**
     * Swaps the four bytes: 0x11223344 becomes 0x44332211. Applying it twice gives back the input,
     * so it serves both reading and writing.
     */
    private static int reverseEndian(int i) {
        return i >>> 24 | ((i >>> 16) & 255) << 8 | ((i >>> 8) & 255) << 16 | (i & 255) << 24;
    }

    // The length travels in the host's native byte order
    public void readFromStream(DataInputStream dis)
            throws IOException {
        // readInt assembles the bytes big-endian; on a little-endian host bytes 05 00 00 00 read
        // as 0x05000000 and the swap below turns that into 5.
        length = dis.readInt();
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            length = reverseEndian(length);
        }
        // At least the code byte must follow; zero and the negative values a mis-ordered length
        // can produce are rejected.
        if (length < 1) {
            throw new IOException("Invalid packet length: " + length);
        }
        code = dis.readUnsignedByte();
        // A length of 1 yields an empty content array.
        content = readContent(dis, length - 1);
    }

    /**
     * Reads exactly size bytes in chunks of at most 8192, since read may return fewer than asked;
     * a stream that ends early raises EOFException. The buffer starts at no more than 8192 bytes,
     * so a large declared size is not allocated up front; 20000 bytes take at least three reads.
     */
    private static byte[] readContent(DataInputStream dis, int size)
            throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream(Math.min(size, 8192));
        byte buf[] = new byte[8192];
        int remaining = size;
        while (remaining > 0) {
            int n = dis.read(buf, 0, Math.min(remaining, buf.length));
            if (n < 0) {
                throw new EOFException();
            }
            bos.write(buf, 0, n);
            remaining -= n;
        }
        return bos.toByteArray();
    }

    public void writeToStream(DataOutputStream dos)
            throws IOException {
        // Content must be set first, since it is written as is; writeByte sends only the low 8
        // bits of code.
        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) {
            dos.writeInt(reverseEndian(length));
        } else {
            dos.writeInt(length);
        }
        dos.writeByte(code);
        dos.write(content);
    }

    public static String describeCode(int code) {
        switch (code) {
            case SERVER_CMD_UNKNOWN:
                return "SERVER_CMD_UNKNOWN";

            case SERVER_CMD_CONVERSION_PROCESS_INIT_RESULT:
                return "SERVER_CMD_CONVERSION_PROCESS_INIT_RESULT";

            case SERVER_CMD_CONVERSION:
                return "SERVER_CMD_CONVERSION";

            case SERVER_CMD_CONVERSION_XML_DATA:
                return "SERVER_CMD_CONVERSION_XML_DATA";

            case SERVER_CMD_CONVERSION_INDICATOR:
                return "SERVER_CMD_CONVERSION_INDICATOR";

            case SERVER_CMD_CONVERSION_FILE_INDICATOR:
                return "SERVER_CMD_CONVERSION_FILE_INDICATOR";

            case SERVER_CMD_CONVERSION_FILE_CONTENTS:
                return "SERVER_CMD_CONVERSION_FILE_CONTENTS";

            case SERVER_CMD_CONVERSION_QUERY:
                return "SERVER_CMD_CONVERSION_QUERY";

            case SERVER_CMD_CONVERSION_QUERY_FORCE:
                return "SERVER_CMD_CONVERSION_QUERY_FORCE";

            case SERVER_CMD_CONVERSION_QUERY_RESULT:
                return "SERVER_CMD_CONVERSION_QUERY_RESULT";

            case SERVER_CONVERSION_RESULT_INDICATOR:
                return "SERVER_CONVERSION_RESULT_INDICATOR";

            case SERVER_CONVERSION_RESULT:
                return "SERVER_CONVERSION_RESULT";

            case SERVER_CONVERSION_RESULT_ECHO:
                return "SERVER_CONVERSION_RESULT_ECHO";

            case SERVER_CMD_SHUTDOWN:
                return "SERVER_CMD_SHUTDOWN";

            case SERVER_CMD_SHUTDOWN_RECYCLE:
                return "SERVER_CMD_SHUTDOWN_RECYCLE";

            case SERVER_CMD_DELAYED_CONVERSION_RESULT_QUERY:
                return "SERVER_CMD_DELAYED_CONVERSION_RESULT_QUERY";

            case SERVER_CMD_DELAYED_CONVERSION_RESULT_QUERY_NUMBER:
                return "SERVER_CMD_DELAYED_CONVERSION_RESULT_QUERY_NUMBER";

            case SERVER_CMD_DELAYED_CONVERSION_RESULT_KEY:
                return "SERVER_CMD_DELAYED_CONVERSION_RESULT_KEY";

            case SERVER_CMD_DELAYED_CONVERSION_RESULT_VALUE:
                return "SERVER_CMD_DELAYED_CONVERSION_RESULT_VALUE";

            default:
                break;
        }
        // Codes without a name come back as decimal text, for example 42 gives "42".
        return Integer.toString(code);
    }

    int length;
    int code;
    byte content[];
}
