/*
 * Encodes ASN.1 values in DER, writing each as tag, length and contents bytes straight to an
 * output stream. Each ASN.1 type has a plain form (universal tag), a tagged form (context-specific
 * class 128) and a WithClass form taking any class. The tagging argument picks the layout: 1 adds
 * an outer constructed tag around the normal encoding, 2 replaces the universal tag, and any other
 * value keeps it. Outer lengths are found beforehand by running the length and integer encoders in
 * count-only mode. Nested structures are built in a separate in-memory instance, whose bytes
 * writeSequence, writeSet or writeTaggedRaw copy in.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DerOutputStream {
    /**
     * Destination of every byte written. Only when it is a ByteArrayOutputStream can toByteArray
     * hand the encoded bytes back, and nesting depends on that.
     */
    private OutputStream out;

    /**
     * In-memory form, the one to use for a structure that will later be nested with writeSequence,
     * writeSet or writeTaggedRaw.
     */
    public DerOutputStream() {
        this.out = new ByteArrayOutputStream();
    }

    public DerOutputStream(OutputStream output) {
        this.out = output;
    }

    /**
     * Returns everything written so far, or null when the stream is not a ByteArrayOutputStream;
     * the nesting writers turn that null into IllegalArgumentException.
     */
    public byte[] toByteArray() {
        if (this.out instanceof ByteArrayOutputStream) {
            return ((ByteArrayOutputStream) this.out).toByteArray();
        }
        return null;
    }

    public void writeBoolean(boolean value) throws IOException {
        // Plain form: tagging 3 matches neither 1 nor 2, so the universal tag 1 is written, giving
        // 01 01 FF or 01 01 00.
        writeBooleanWithClass(value, 3, 1, 0);
    }

    public void writeTaggedBoolean(boolean value, int tagging, int tag) throws IOException {
        writeBooleanWithClass(value, tagging, tag, 128);
    }

    /**
     * Only the low five bits of tag (the tag number) and bits 0xC0 of tagClass (the class) are
     * kept, so higher bits are dropped; for example, tag 33 becomes 1. With tagging 1, value true,
     * tag 0 and class 128, the output is A0 03 01 01 FF.
     */
    public void writeBooleanWithClass(boolean value, int tagging, int tag, int tagClass) throws IOException {
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            // The outer length counts the inner tag byte, the single length octet for a length of
            // 1, and the content byte, for a total of 3.
            writeLength(1 + lengthSize(1) + 1);
        }
        writeByte(tagging == 2 ? encodedTag | encodedClass : 1);
        writeLength(1);
        // DER requires TRUE to be all ones (0xFF) and FALSE to be zero.
        writeByte(value ? 255 : 0);
    }

    public void writeNull() throws IOException {
        writeNullWithClass(3, 5, 0);
    }

    public void writeTaggedNull(int tagging, int tag) throws IOException {
        writeNullWithClass(tagging, tag, 128);
    }

    /**
     * NULL has no contents, so the inner element is two bytes and an explicit wrapper declares
     * length 2; for example, tag 1 with class 128 gives A1 02 05 00.
     */
    public void writeNullWithClass(int tagging, int tag, int tagClass) throws IOException {
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength(1 + lengthSize(0));
        }
        writeByte(tagging == 2 ? encodedTag | encodedClass : 5);
        writeLength(0);
    }

    public void writeInt(int value) throws IOException {
        writeIntOrEnumerated(value, 3, 2, 0, 2);
    }

    public void writeTaggedInt(int value, int tagging, int tag) throws IOException {
        writeIntOrEnumerated(value, tagging, tag, 128, 2);
    }

    public void writeIntWithClass(int value, int tagging, int tag, int tagClass) throws IOException {
        writeIntOrEnumerated(value, tagging, tag, tagClass, 2);
    }

    /**
     * Shared by INTEGER (universal tag 2) and ENUMERATED (10). The body length is counted first by
     * the same encoder that later writes it, so the declared lengths match the bytes. Example: 300
     * has body 01 2C, and with tagging 1, tag 0 and class 128 the output is A0 04 02 02 01 2C.
     */
    private void writeIntOrEnumerated(int value, int tagging, int tag, int tagClass, int universalTag) throws IOException {
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        int bodySize = integerBodySize(value);
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(bodySize)) + bodySize);
        }
        writeByte(tagging == 2 ? encodedTag | encodedClass : universalTag);
        writeLength(bodySize);
        writeIntegerBody(value);
    }

    public void writeEnumerated(int value) throws IOException {
        writeIntOrEnumerated(value, 3, 2, 0, 10);
    }

    public void writeTaggedEnumerated(int value, int tagging, int tag) throws IOException {
        writeIntOrEnumerated(value, tagging, tag, 128, 10);
    }

    public void writeEnumeratedWithClass(int value, int tagging, int tag, int tagClass) throws IOException {
        writeIntOrEnumerated(value, tagging, tag, tagClass, 10);
    }

    public void writeIntegerBytes(byte[] value) throws IOException {
        writeIntegerBytesWithClass(value, 3, 2, 0);
    }

    public void writeTaggedIntegerBytes(byte[] value, int tagging, int tag) throws IOException {
        writeIntegerBytesWithClass(value, tagging, tag, 128);
    }

    /**
     * value is written as an unsigned big-endian magnitude. When its first byte has the top bit
     * set, a 0x00 is inserted so DER reads it as positive; for example, {0x80} gives 02 02 00 80,
     * and an empty array gives 02 00.
     */
    public void writeIntegerBytesWithClass(byte[] value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        int contentLength = positiveIntegerLength(value);
        // padded is true exactly when positiveIntegerLength counted the extra 0x00, which keeps
        // the declared length and the written bytes in step.
        boolean padded = contentLength != value.length;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contentLength)) + contentLength);
        }
        writeByte(tagging == 2 ? encodedTag | encodedClass : 2);
        writeLength(contentLength);
        if (padded) {
            writeByte(0);
        }
        writeBytes(value);
    }

    public void writeSequence(DerOutputStream value) throws IOException {
        writeSequenceWithClass(value, 3, 16, 0);
    }

    public void writeTaggedSequence(DerOutputStream value, int tagging, int tag) throws IOException {
        writeSequenceWithClass(value, tagging, tag, 128);
    }

    /**
     * The nested stream's bytes become the contents, so that stream must be in-memory; otherwise
     * null comes back and IllegalArgumentException is thrown. The constructed bit (32) is ORed
     * into the inner tag in every mode. An implicit tag 2 with class 128 therefore gives A2, and
     * an empty nested stream in plain form gives 30 00.
     */
    public void writeSequenceWithClass(DerOutputStream value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        byte[] contents = value.toByteArray();
        if (contents == null) {
            throw new IllegalArgumentException();
        }
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contents.length)) + contents.length);
        }
        writeTlv((tagging == 2 ? encodedTag | encodedClass : 16) | 32, contents);
    }

    public void writeSet(DerOutputStream value) throws IOException {
        writeSetWithClass(value, 3, 17, 0);
    }

    public void writeTaggedSet(DerOutputStream value, int tagging, int tag) throws IOException {
        writeSetWithClass(value, tagging, tag, 128);
    }

    /**
     * Same as writeSequenceWithClass but with universal tag 17 (first byte 0x31); elements stay in
     * the order they were written into the nested stream.
     */
    public void writeSetWithClass(DerOutputStream value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        byte[] contents = value.toByteArray();
        if (contents == null) {
            throw new IllegalArgumentException();
        }
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contents.length)) + contents.length);
        }
        writeTlv((tagging == 2 ? encodedTag | encodedClass : 17) | 32, contents);
    }

    public void writePrintableString(String value) throws IOException {
        writePrintableStringWithClass(value, 3, 19, 0);
    }

    public void writeTaggedPrintableString(String value, int tagging, int tag) throws IOException {
        writePrintableStringWithClass(value, tagging, tag, 128);
    }

    /**
     * Characters become bytes through String.getBytes() with the platform default charset, and the
     * length is the byte count, not the character count.
     */
    public void writePrintableStringWithClass(String value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        byte[] contents = value.getBytes();
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contents.length)) + contents.length);
        }
        writeTlv(tagging == 2 ? encodedTag | encodedClass : 19, contents);
    }

    public void writeIA5String(String value) throws IOException {
        writeIA5StringWithClass(value, 3, 22, 0);
    }

    public void writeTaggedIA5String(String value, int tagging, int tag) throws IOException {
        writeIA5StringWithClass(value, tagging, tag, 128);
    }

    /**
     * Same layout as the PrintableString writer, with universal tag 22.
     */
    public void writeIA5StringWithClass(String value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        byte[] contents = value.getBytes();
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contents.length)) + contents.length);
        }
        writeTlv(tagging == 2 ? encodedTag | encodedClass : 22, contents);
    }

    public void writeT61String(String value) throws IOException {
        writeT61StringWithClass(value, 3, 20, 0);
    }

    public void writeTaggedT61String(String value, int tagging, int tag) throws IOException {
        writeT61StringWithClass(value, tagging, tag, 128);
    }

    /**
     * Same layout with universal tag 20, and bytes again come from the platform default charset.
     */
    public void writeT61StringWithClass(String value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        byte[] contents = value.getBytes();
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contents.length)) + contents.length);
        }
        writeTlv(tagging == 2 ? encodedTag | encodedClass : 20, contents);
    }

    public void writeUTF8String(String value) throws IOException {
        writeUTF8StringWithClass(value, 3, 12, 0);
    }

    public void writeTaggedUTF8String(String value, int tagging, int tag) throws IOException {
        writeUTF8StringWithClass(value, tagging, tag, 128);
    }

    /**
     * Contents are UTF-8 bytes, so the length counts bytes: "é" is one character but two content
     * bytes, giving 0C 02 C3 A9.
     */
    public void writeUTF8StringWithClass(String value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        byte[] contents = value.getBytes("UTF8");
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contents.length)) + contents.length);
        }
        writeTlv(tagging == 2 ? encodedTag | encodedClass : 12, contents);
    }

    public void writeBMPString(String value) throws IOException {
        writeBMPStringWithClass(value, 3, 30, 0);
    }

    public void writeTaggedBMPString(String value, int tagging, int tag) throws IOException {
        writeBMPStringWithClass(value, tagging, tag, 128);
    }

    /**
     * Each UTF-16 char becomes two bytes, high byte first, so "A" gives 1E 02 00 41. A character
     * outside the basic plane arrives as two surrogate chars and so takes four bytes.
     */
    public void writeBMPStringWithClass(String value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        char[] chars = new char[value.length()];
        value.getChars(0, value.length(), chars, 0);
        byte[] contents = new byte[(chars.length * 2)];
        for (int i = 0; i < chars.length; i++) {
            contents[i * 2] = (byte) ((chars[i] >> 8) & 255);
            contents[(i * 2) + 1] = (byte) (chars[i] & 255);
        }
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contents.length)) + contents.length);
        }
        writeTlv(tagging == 2 ? encodedTag | encodedClass : 30, contents);
    }

    public void writeString(String value) throws IOException {
        writeStringWithClass(value, 3, 12, 0);
    }

    public void writeTaggedString(String value, int tagging, int tag) throws IOException {
        writeStringWithClass(value, tagging, tag, 128);
    }

    /**
     * Encodes exactly like writeUTF8StringWithClass, with universal tag 12.
     */
    public void writeStringWithClass(String value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        byte[] contents = value.getBytes("UTF8");
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contents.length)) + contents.length);
        }
        writeTlv(tagging == 2 ? encodedTag | encodedClass : 12, contents);
    }

    public void writeOctetString(byte[] value) throws IOException {
        writeOctetStringWithClass(value, 3, 4, 0);
    }

    public void writeTaggedOctetString(byte[] value, int tagging, int tag) throws IOException {
        writeOctetStringWithClass(value, tagging, tag, 128);
    }

    /**
     * Bytes are written unchanged as the contents; null is rejected, but an empty array gives 04
     * 00.
     */
    public void writeOctetStringWithClass(byte[] value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(value.length)) + value.length);
        }
        writeTlv(tagging == 2 ? encodedTag | encodedClass : 4, value);
    }

    public void writeUTCTime(Date value) throws IOException {
        writeTaggedUTCTime(value, 23, 3);
    }

    public void writeTaggedUTCTime(Date value, int tagging, int tag) throws IOException {
        writeUTCTimeWithClass(value, tagging, tag, 128);
    }

    /**
     * Contents are the 13 ASCII bytes YYMMDDHHMMSSZ produced by encodeTime, always in GMT.
     */
    public void writeUTCTimeWithClass(Date value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        byte[] contents = encodeTime(value, true);
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contents.length)) + contents.length);
        }
        writeTlv(tagging == 2 ? encodedTag | encodedClass : 23, contents);
    }

    public void writeGeneralizedTime(Date value) throws IOException {
        writeTaggedGeneralizedTime(value, 24, 3);
    }

    public void writeTaggedGeneralizedTime(Date value, int tagging, int tag) throws IOException {
        writeGeneralizedTimeWithClass(value, tagging, tag, 128);
    }

    /**
     * Same as the UTCTime writer, but uses the 15-byte form with a four-digit year and universal
     * tag 24.
     */
    public void writeGeneralizedTimeWithClass(Date value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        byte[] contents = encodeTime(value, false);
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contents.length)) + contents.length);
        }
        writeTlv(tagging == 2 ? encodedTag | encodedClass : 24, contents);
    }

    /**
     * Builds the time text in GMT as ASCII digits, splitting each field into tens and units and
     * adding 48 ('0'); fractions of a second are not written. shortForm keeps two year digits for
     * 13 bytes, otherwise four digits for 15 bytes, and the last byte is always 'Z' (90).
     */
    private byte[] encodeTime(Date date, boolean shortForm) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(date);
        int length = shortForm ? 13 : 15;
        byte[] timeOctets = new byte[length];
        timeOctets[length - 1] = 90;
        int pos = 0;
        // Calendar field 1 is YEAR; for year 2031 the short form writes '3','1' and the long form
        // writes '2','0','3','1'.
        int field = cal.get(1);
        if (shortForm) {
            timeOctets[0] = (byte) (((field / 10) % 10) + 48);
            timeOctets[1] = (byte) ((field % 10) + 48);
            pos = 0 + 2;
        } else {
            timeOctets[0] = (byte) (((field / 1000) % 10) + 48);
            timeOctets[1] = (byte) (((field / 100) % 10) + 48);
            timeOctets[2] = (byte) (((field / 10) % 10) + 48);
            timeOctets[3] = (byte) ((field % 10) + 48);
            pos = 0 + 4;
        }
        // Calendar MONTH (field 2) counts from 0, so 1 is added to get 01 to 12.
        int field2 = cal.get(2) + 1;
        int pos2 = pos + 1;
        timeOctets[pos] = (byte) (((field2 / 10) % 10) + 48);
        int pos3 = pos2 + 1;
        timeOctets[pos2] = (byte) ((field2 % 10) + 48);
        // Fields 5, 11, 12 and 13 are day of month, hour of day (0 to 23), minute and second, each
        // written as two digits.
        int field3 = cal.get(5);
        int pos4 = pos3 + 1;
        timeOctets[pos3] = (byte) (((field3 / 10) % 10) + 48);
        int pos5 = pos4 + 1;
        timeOctets[pos4] = (byte) ((field3 % 10) + 48);
        int field4 = cal.get(11);
        int pos6 = pos5 + 1;
        timeOctets[pos5] = (byte) (((field4 / 10) % 10) + 48);
        int pos7 = pos6 + 1;
        timeOctets[pos6] = (byte) ((field4 % 10) + 48);
        int field5 = cal.get(12);
        int pos8 = pos7 + 1;
        timeOctets[pos7] = (byte) (((field5 / 10) % 10) + 48);
        int pos9 = pos8 + 1;
        timeOctets[pos8] = (byte) ((field5 % 10) + 48);
        int field6 = cal.get(13);
        timeOctets[pos9] = (byte) (((field6 / 10) % 10) + 48);
        timeOctets[pos9 + 1] = (byte) ((field6 % 10) + 48);
        return timeOctets;
    }

    public void writeObjectIdentifier(ObjectIdentifier value) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        writeTaggedObjectIdentifier(value, 6, 3);
    }

    public void writeTaggedObjectIdentifier(ObjectIdentifier value, int tagging, int tag) throws IOException {
        writeObjectIdentifierWithClass(value, tagging, tag, 128);
    }

    /**
     * Contents are whatever ObjectIdentifier.toByteArray returns, written after tag 6 (or the
     * chosen tag) and its length.
     */
    public void writeObjectIdentifierWithClass(ObjectIdentifier value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        byte[] contents = value.toByteArray();
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contents.length)) + contents.length);
        }
        writeTlv(tagging == 2 ? encodedTag | encodedClass : 6, contents);
    }

    public void writeBitString(BitString value) throws IOException {
        writeBitStringWithClass(value, 3, 3, 0);
    }

    public void writeTaggedBitString(BitString value, int tagging, int tag) throws IOException {
        writeBitStringWithClass(value, tagging, tag, 128);
    }

    /**
     * The content length is the BitString's bytes plus one leading octet that holds the count of
     * unused bits in the last byte.
     */
    public void writeBitStringWithClass(BitString value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        byte[] contents = value.toByteArray();
        if (contents == null) {
            throw new IllegalArgumentException();
        }
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        int contentLength = contents.length + 1;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contentLength)) + contentLength);
        }
        writeByte(tagging == 2 ? encodedTag | encodedClass : 3);
        writeLength(contentLength);
        // Unused bits are bytes times 8 minus value.getLength(); for example, 2 content bytes with
        // getLength() 12 give 4, so the output starts 03 03 04.
        writeByte((contents.length * 8) - value.getLength());
        writeBytes(contents);
    }

    public void writeBitStringBytes(byte[] value) throws IOException {
        writeBitStringBytesWithClass(value, 3, 3, 0);
    }

    public void writeTaggedBitStringBytes(byte[] value, int tagging, int tag) throws IOException {
        writeBitStringBytesWithClass(value, tagging, tag, 128);
    }

    /**
     * All bytes are taken whole, so the unused-bits octet is always 0; {0xFF} gives 03 02 00 FF.
     */
    public void writeBitStringBytesWithClass(byte[] value, int tagging, int tag, int tagClass) throws IOException {
        if (value == null) {
            throw new IllegalArgumentException();
        }
        int encodedTag = tag & 31;
        int encodedClass = tagClass & 192;
        int contentLength = value.length + 1;
        if (tagging == 1) {
            writeByte(32 | encodedTag | encodedClass);
            writeLength((1 + lengthSize(contentLength)) + contentLength);
        }
        writeByte(tagging == 2 ? encodedTag | encodedClass : 3);
        writeLength(contentLength);
        writeByte(0);
        writeBytes(value);
    }

    /**
     * Returns the number of length octets encodeLength would write for len, without writing any;
     * the wrappers use it to size the outer length.
     */
    private int lengthSize(int len) throws IOException {
        return encodeLength(len, true);
    }

    private void writeLength(int len) throws IOException {
        encodeLength(len, false);
    }

    // Writes the DER length octets, or only counts them when computeOnly is set.
    private int encodeLength(int len, boolean computeOnly) throws IOException {
        // Lengths up to 127 take one byte. Longer ones take 0x80 plus the count of following
        // bytes, then the big-endian length with leading zero bytes dropped. Example: 300 (0x012C)
        // skips two zero bytes, writes 82, then 01 and 2C, and returns 3.
        int size = 0;
        if (len > 127) {
            int mask = -16777216;
            int bytesNeeded = 24;
            boolean counting = false;
            for (int i = 0; i < 4; i++) {
                // The first nonzero byte from the top decides how many bytes follow (4 - i) and
                // triggers the prefix octet.
                if (!counting && (len & mask) != 0) {
                    counting = true;
                    size++;
                    if (!computeOnly) {
                        writeByte((4 - i) | 128);
                    }
                }
                if (counting) {
                    size++;
                    if (!computeOnly) {
                        writeByte((len & mask) >> bytesNeeded);
                    }
                    // After the first nonzero byte, every lower byte is written, zeros included,
                    // so 256 gives 82 01 00.
                    for (int j = i + 1; j < 4; j++) {
                        mask >>>= 8;
                        bytesNeeded -= 8;
                        size++;
                        if (!computeOnly) {
                            writeByte((len & mask) >> bytesNeeded);
                        }
                    }
                    return size;
                }
                mask >>>= 8;
                bytesNeeded -= 8;
            }
            return size;
        }
        // Short form: the length itself is the single octet, so 5 gives 05.
        int size2 = size + 1;
        if (!computeOnly) {
            writeByte(len);
        }
        return size2;
    }

    private void writeIntegerBody(int v) throws IOException {
        encodeIntegerBody(v, false);
    }

    /**
     * Writes b as an unsigned magnitude, adding a 0x00 first when the top bit of b[0] is set;
     * positiveIntegerLength counts by the same rule.
     */
    private void writePositiveInteger(byte[] b) throws IOException {
        if (b.length > 0 && b[0] < 0) {
            writeByte(0);
        }
        writeBytes(b);
    }

    private int integerBodySize(int v) throws IOException {
        return encodeIntegerBody(v, true);
    }

    /**
     * Byte count of b once the sign-guard 0x00 is added; an empty array gives 0.
     */
    private int positiveIntegerLength(byte[] b) {
        int size = b.length;
        if (b.length > 0 && b[0] < 0) {
            return size + 1;
        }
        return size;
    }

    // Writes the minimal two's-complement octets of v, or only counts them when computeOnly is set.
    private int encodeIntegerBody(int v, boolean computeOnly) throws IOException {
        // Walks the four bytes of v from most to least significant, with mask selecting the byte
        // and bytesNeeded giving the shift that brings it down. Leading bytes that only repeat the
        // sign (0xFF for negative, 0x00 otherwise) are skipped. One sign byte is kept when the
        // first remaining byte's top bit would otherwise show the wrong sign.
        int mask = -16777216;
        int bytesNeeded = 24;
        int size = 0;
        // Negative: -129 (FFFFFF7F) skips three 0xFF bytes, then writes FF 7F, because 7F alone
        // would read as positive; -128 gives just 80.
        if (v < 0) {
            for (int i = 0; i < 4; i++) {
                if (size == 0 && (v & mask) != mask || size > 0) {
                    if (size == 0 && ((byte) (v >> bytesNeeded)) >= 0) {
                        if (!computeOnly) {
                            writeByte(255);
                        }
                        size++;
                    }
                    if (!computeOnly) {
                        writeByte((byte) (v >> bytesNeeded));
                    }
                    size++;
                } else if (i == 3) {
                    if (!computeOnly) {
                        writeByte(255);
                    }
                    size++;
                }
                mask >>>= 8;
                bytesNeeded -= 8;
            }
        } else {
            // Non-negative: 128 (00000080) writes 00 80 so it is not read as negative, while 127
            // writes just 7F.
            for (int i2 = 0; i2 < 4; i2++) {
                if (size == 0 && (v & mask) != 0) {
                    if (((byte) (v >>> bytesNeeded)) < 0) {
                        if (!computeOnly) {
                            writeByte(0);
                        }
                        size++;
                    }
                    if (!computeOnly) {
                        writeByte((byte) (v >> bytesNeeded));
                    }
                    size++;
                } else if (size > 0) {
                    if (!computeOnly) {
                        writeByte((byte) (v >> bytesNeeded));
                    }
                    size++;
                } else if (i2 == 3) {
                    if (!computeOnly) {
                        writeByte(0);
                    }
                    size++;
                }
                mask >>>= 8;
                bytesNeeded -= 8;
            }
        }
        return size;
    }

    /**
     * OutputStream.write(int) keeps only the low 8 bits, so callers may pass 255 or a negative
     * byte value alike.
     */
    private void writeByte(int b) throws IOException {
        this.out.write(b);
    }

    /**
     * Writes bytes with no tag or length, so callers can append elements that are already
     * DER-encoded.
     */
    public void writeBytes(byte[] value) throws IOException {
        this.out.write(value);
    }

    /**
     * Writes one tag byte, the length octets for value.length, then value itself.
     */
    private void writeTlv(int tag, byte[] value) throws IOException {
        writeByte(tag);
        writeLength(value.length);
        writeBytes(value);
    }

    /**
     * Wraps another in-memory stream's bytes under a single tag with no inner tag, so tagging 1
     * and 2 produce the same bytes: 0xA0 (context-specific, constructed) ORed with the tag number.
     * For example, tag 0 around 02 01 05 gives A0 03 02 01 05. Other tagging values leave the
     * class and constructed bits clear.
     */
    public void writeTaggedRaw(DerOutputStream stream, int tagging, int tag) throws IOException {
        byte[] bytes = stream.toByteArray();
        if (bytes != null) {
            int encoded_tag = tag & 31;
            if (tagging == 1 || tagging == 2) {
                encoded_tag |= 128 | 32;
            }
            writeTlv(encoded_tag, bytes);
            return;
        }
        throw new IllegalArgumentException();
    }
}
