package net.rim.utility;

import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import net.rim.utility.buffer.Buffers;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * Utility for converting 16 byte GUIDs to and from human friendly format. Unless specifically noted otherwise, the
 * methods assume the default Big Endian byte ordering.
 */
public class GuidUtil {
    /**
     * 32 hex digits plus four dashes.
     */
    private static final byte GUID_STRING_LENGTH = 36;
    private static final byte GUID_BYTE_LENGTH = 16;
    private static final char SEPARATOR = '-';
    /**
     * Dash positions for the 8-4-4-4-12 layout. Each group starts one past the previous dash.
     */
    private static final byte FIRST_DASH_POS = 8;
    private static final byte SECOND_DASH_POS = 13;
    private static final byte THIRD_DASH_POS = 18;
    private static final byte FOURTH_DASH_POS = 23;
    private static final byte DIGEST_FOLD_LENGTH = 16;
    private static final String DIGEST_ALGORITHM = "SHA-256";

    /**
     * Creates a 16-byte (128-bit) hash of the provided array by applying the SHA-256 algorithm to the data
     * and XOR-folding the bytes beyond the first 16 onto the first 16.
     *
     * @param b the array to digest.
     * @return the first 16 bytes of the folded SHA-256 digest.
     */
    public static byte[] sha256Fold(byte[] b) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance(DIGEST_ALGORITHM);
        } catch (NoSuchAlgorithmException e) {
            // Should never happen.
            throw new IllegalArgumentException("The digest algorithm is not supported: " + DIGEST_ALGORITHM);
        }

        md.update(b);
        byte[] digest = md.digest();
        // SHA-256 yields 32 bytes, so this XORs byte 16 into byte 0, 17 into 1, and so on up to 31
        // into 15. The bounds also handle any digest length above 16.
        for (int i = DIGEST_FOLD_LENGTH, length = digest.length; i < length; ) {
            for (int j = 0; j < DIGEST_FOLD_LENGTH && i < length; j++, i++) {
                digest[j] ^= digest[i];
            }
        }

        // Only the 16 folded bytes are returned.
        return Arrays.copyOfRange(digest, 0, DIGEST_FOLD_LENGTH);
    }

    /**
     * Creates a 16-byte hash of the provided array with {@link #sha256Fold(byte[])} and formats it as a GUID.
     *
     * @param hostdb the array to hash.
     * @return the string representation after formatting the hash into the <code>8-4-4-4-12</code> format with the
     * original byte order of the digest.  For example, "da11d064-9d71-88c9-d34b-841136e784ed"
     * @see #formatGuid(byte[])
     */
    public static String hashToString(byte[] hostdb) {
        return formatGuid(sha256Fold(hostdb));
    }

    /**
     * Parses the GUID into a byte array. The GUID should consist of hex numbers interspersed with "-".
     *
     * @param guid the GUID
     * @return a byte array consisting of 16 bytes representing the GUID in the supplied string.
     * @throws IllegalArgumentException if the supplied string is not formatted correctly for a GUID.
     */
    public static byte[] parseGuid(String guid) {
        return parseGuidWithOrder(guid, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Parses the GUID into a byte array using the specified byte order.
     *
     * @param str the GUID, including the '-' separator.  For example "da11d064-9d71-88c9-d34b-841136e784ed"
     * @param byteOrder the byte order of the array.
     * @return a byte array consisting of 16 bytes representing the GUID with the supplied string in the specified order
     * of bytes.
     * @throws IllegalArgumentException if the supplied string is not formatted correctly for a GUID.
     */
    public static byte[] parseGuidWithOrder(String str, ByteOrder byteOrder) {
        // Length and dash positions are checked first. Bad hex in the first three groups throws
        // NumberFormatException, which is an IllegalArgumentException.
        if (str == null || str.length() != GUID_STRING_LENGTH) {
            throw new IllegalArgumentException("Malformed GUID - null or invalid length: " + str);
        }

        if (str.charAt(FIRST_DASH_POS) != SEPARATOR ||
            str.charAt(SECOND_DASH_POS) != SEPARATOR || str.charAt(
                THIRD_DASH_POS) != SEPARATOR || str.charAt(FOURTH_DASH_POS) != SEPARATOR) {
            throw new IllegalArgumentException("Malformed GUID - invalid format: " + str);
        }

        // Eight hex digits, up to ffffffff, fit in a long without sign issues.
        long longValue = Long.parseLong(str.substring(0, FIRST_DASH_POS), 16);
        int integerValue1 = Integer.parseInt(str.substring(FIRST_DASH_POS + 1, SECOND_DASH_POS), 16);
        int integerValue2 = Integer.parseInt(str.substring(SECOND_DASH_POS + 1, THIRD_DASH_POS), 16);
        String remainingHex = str.substring(THIRD_DASH_POS + 1, FOURTH_DASH_POS) +
            str.substring(FOURTH_DASH_POS + 1);
        ExpandableBuffer output = new ExpandableBuffer(GUID_BYTE_LENGTH);
        output.setOrder(byteOrder);
        output.writeLong(longValue);
        output.writeInt(integerValue1);
        output.writeInt(integerValue2);
        for (int i = 0; i < remainingHex.length(); i += 2) {
            // Character.digit returns -1 for a non-hex character, which the check below rejects.
            int j = Character.digit(remainingHex.charAt(i), 16);
            int k = Character.digit(remainingHex.charAt(i + 1), 16);
            if (j < 0 || k < 0) {
                throw new IllegalArgumentException("Malformed GUID - invalid format: " + str);
            }
            short shortValue = 0;
            // Division binds tighter than the shift, so the high digit moves left by 4.
            shortValue |= (j & 0xf) << 8 / 2; // high order bits
            shortValue |= k & 0xf; // lower order bits.
            output.writeShort(shortValue);
        }

        byte[] result = output.array();
        // Any size other than 16 bytes is reported as malformed.
        if (result.length != GUID_BYTE_LENGTH) {
            throw new IllegalArgumentException("Malformed GUID - invalid format: " + str);
        } else {
            return result;
        }
    }

    /**
     * Prints the GUID in the format with Big Endian byte ordering.
     *
     * @param guid Byte array.
     * @return the string representation after formatting the 16-byte guid into the <code>8-4-4-4-12</code> format
     * with the original byte order. For example, "da11d064-9d71-88c9-d34b-841136e784ed"
     * @see #formatGuidWithOrder(byte[], ByteOrder)
     */
    public static String formatGuid(byte[] guid) {
        return formatGuidWithOrder(guid, ByteOrder.BIG_ENDIAN);
    }

    /**
     * Prints the GUID in the format with any byte ordering.
     *
     * @param guid Byte array.
     * @param byteOrder the byte order "endianness".
     * @return the string representation after formatting the 16-byte guid into the <code>8-4-4-4-12</code> format
     * with the original byte order. For example, "da11d064-9d71-88c9-d34b-841136e784ed"
     * @throws IllegalArgumentException if the guid is not exactly 16 bytes in length.
     */
    public static String formatGuidWithOrder(byte[] guid, ByteOrder byteOrder) {
        // Only the length is checked, so any 16 bytes can be formatted.
        if (guid == null || guid.length != GUID_BYTE_LENGTH) {
            throw new IllegalArgumentException("Malformed GUID - null or invalid length: " + guid);
        }
        StringBuilder buf = new StringBuilder();

        MarkableByteSource src = Buffers.wrap(guid);
        src.setOrder(byteOrder);
        // Byte order applies only to the first 4-, 2- and 2-byte fields. The last 8 bytes are read
        // one at a time and always print in array order.
        long longValue = src.readUnsignedInt();
        int integerValue1 = src.readUnsignedShort();
        int integerValue2 = src.readUnsignedShort();

        appendLong(longValue, buf);
        buf.append(SEPARATOR);
        appendInt(integerValue1, buf);
        buf.append(SEPARATOR);
        appendInt(integerValue2, buf);
        buf.append(SEPARATOR);

        int remainingBytesCount = 2; // 2 bytes before the last separator
        // 16 - 8 - 2 = 6 bytes for the last group, which prints as 12 digits.
        int remainingBytesCount2 = GUID_BYTE_LENGTH - 8 - remainingBytesCount; // 6 remaining bytes
        for (int i = 0; i < remainingBytesCount; i++) {
            short b = src.readUnsignedByte();
            appendShort(b, buf);
        }

        buf.append(SEPARATOR);
        for (int i = 0; i < remainingBytesCount2; i++) {
            short b = src.readUnsignedByte();
            appendShort(b, buf);
        }

        return buf.toString();
    }

    private static void appendLong(long v, StringBuilder buf) {
        String s = Long.toHexString(v);
        // An unsigned 32-bit value prints as at most 8 hex digits, so padding only adds leading
        // zeros and never truncates.
        appendPadded(s, buf, 8);
    }

    private static void appendInt(int v, StringBuilder buf) {
        String s = Integer.toHexString(v);
        appendPadded(s, buf, 4);
    }

    private static void appendShort(short v, StringBuilder buf) {
        String s = Integer.toHexString(v);
        appendPadded(s, buf, 2);
    }

    /**
     * Strings already at or past the target length are appended unchanged.
     */
    private static void appendPadded(String s, StringBuilder buf, int paddedLength) {
        int padsRequired = paddedLength - s.length();
        if (padsRequired > 0) {
            for (int i = 0; i < padsRequired; i++) {
                buf.append('0');
            }
        }
        buf.append(s);
    }
}
