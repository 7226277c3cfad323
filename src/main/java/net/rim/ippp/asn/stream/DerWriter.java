/*
 * Encodes ASN.1 values in DER as tag-length-value bytes, written straight to an output stream that
 * is by default an in-memory buffer. Each value type has three overloads: one for the universal
 * tag, one for a context-specific tag and one for a caller-chosen tag class. The tagging mode
 * chooses the universal tag, an implicit replacement tag, or an explicit constructed wrapper whose
 * length is worked out before the inner value is written. Sizes come from the same encoding
 * routines run in quiet mode, so counted and written bytes agree. Constructed values are built by
 * filling a child writer first and passing it in; its buffered bytes become the contents.
 */
package net.rim.ippp.asn.stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DerWriter
{
    /**
     * Every byte goes to this stream in call order through writeByte or writeBytes, with nothing
     * held back here, so a failing write can leave a partial encoding in it.
     */
    private OutputStream out;

    /**
     * Buffering in memory is what lets getBytes return the encoding, and writeSequence, writeSet
     * and writeImplicit need that from a child writer.
     */
    public DerWriter()
    {
        out = new ByteArrayOutputStream();
    }

    /**
     * With any stream other than a ByteArrayOutputStream, getBytes returns null, so such a writer
     * cannot be passed in as the contents of another writer.
     */
    public DerWriter(OutputStream out)
    {
        this.out = out;
    }

    /**
     * Returns a snapshot of everything written so far when backed by a ByteArrayOutputStream, and
     * null otherwise.
     */
    public byte[] getBytes()
    {   
        if (out instanceof ByteArrayOutputStream)
            return (((ByteArrayOutputStream)out).toByteArray());
        else 
          return null;          
    }

    /**
     * Overloads without a tag write the universal type tag; the three-argument forms default the
     * class to context-specific.
     */
    public void writeBoolean(boolean data) throws IOException
    {
        writeBoolean(data, UNTAGGED, TAG_BOOLEAN, TAG_UNIVERSAL);
    }

    public void writeBoolean(boolean data, int explicit, int tag) throws IOException
    {
        writeBoolean(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * The pattern shared by every four-argument writer: mask the tag number to its low five bits
     * and the class to its top two bits, optionally emit an explicit wrapper, then emit the inner
     * TLV.
     */
    public void writeBoolean(boolean data, int explicit, int tag, int tagClass) throws IOException
    {
        tag &= 0x1f;
        tagClass &= 0xC0;

        // An explicit wrapper adds a constructed tag whose length covers the whole inner TLV; tag
        // 0 in the context-specific class gives A0 03 01 01 FF for true.
        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);
            
            int len = 0x01;
            int lenLen = sizeOfLength(len);
            
            writeLength(1 + lenLen + len);
        }

        // IMPLICIT swaps the universal tag for tag | tagClass without the constructed bit;
        // EXPLICIT and every other mode keep the universal tag here.
        writeByte((explicit == IMPLICIT) ? (tag | tagClass) : TAG_BOOLEAN);
        writeLength(1);
        // DER writes true as a single content byte with all bits set.
        writeByte(data ? 0xFF : 0x00);
    }

    public void writeNull() throws IOException
    {
        writeEmpty(UNTAGGED, TAG_NULL, TAG_UNIVERSAL);
    }

    public void writeEmpty(int explicit, int tag) throws IOException
    {
        writeEmpty(explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * Writes a zero-length value; when explicitly tagged, the wrapper length is 2, covering the
     * inner tag byte and its zero length byte.
     */
    public void writeEmpty(int explicit, int tag, int tagClass) throws IOException
    {
        tag &= 0x1f;
        tagClass &= 0xC0;

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int lenLen = sizeOfLength(0x00);
            
            writeLength(1 + lenLen);
        }

        writeByte((explicit == IMPLICIT) ? (tag | tagClass) : TAG_NULL);
        writeLength(0x00);
    }

    public void writeInteger(int data) throws IOException
    {
        writeInteger(data, UNTAGGED, TAG_INTEGER, TAG_UNIVERSAL);
    }

    public void writeInteger(int data, int explicit, int tag) throws IOException
    {
        writeInteger(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    public void writeInteger(int data, int explicit, int tag, int tagClass) throws IOException
    {
        tag &= 0x1f;
        tagClass &= 0xC0;
        // The content size is counted once in quiet mode and reused for both the wrapper length
        // and the inner length, so both match the bytes writeIntegerBytes emits.
        int len = sizeOfInteger(data);

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int lenLen = sizeOfLength(len);

            writeLength(1 + lenLen + len);
        }

        writeByte((explicit == IMPLICIT) ? (tag | tagClass) : TAG_INTEGER);
        writeLength(len);
        writeIntegerBytes(data);
    }

    public void writeEnumerated(int data) throws IOException
    {
        writeEnumerated(data, UNTAGGED, TAG_INTEGER, TAG_UNIVERSAL);
    }

    public void writeEnumerated(int data, int explicit, int tag) throws IOException
    {
        writeEnumerated(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * Behaves like writeInteger, except that the untagged form uses the universal ENUMERATED tag;
     * the tag argument matters only for IMPLICIT or EXPLICIT.
     */
    public void writeEnumerated(int data, int explicit, int tag, int tagClass) throws IOException
    {
        tag &= 0x1f;
        tagClass &= 0xC0;
        int len = sizeOfInteger(data);

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int lenLen = sizeOfLength(len);

            writeLength(1 + lenLen + len);
        }

        writeByte((explicit == IMPLICIT) ? (tag | tagClass) : TAG_ENUMERATED);
        writeLength(len);
        writeIntegerBytes(data);
    }

    public void writeInteger(byte[] data) throws IOException
    {
        writeInteger(data, UNTAGGED, TAG_INTEGER, TAG_UNIVERSAL);
    }

    public void writeInteger(byte[] data, int explicit, int tag) throws IOException
    {
        writeInteger(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * Treats the array as a big-endian unsigned magnitude: a first byte with its top bit set gets
     * a 0x00 prefix so the value stays positive, so {0x80} becomes 02 02 00 80. Leading zero bytes
     * are kept, and an empty array gives 02 00.
     */
    public void writeInteger(byte[] data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        boolean leadingZero = false;

        tag &= 0x1f;
        tagClass &= 0xC0;

        // sizeOfBytes already counts the prefix byte, so a length that differs from data.length is
        // what signals the prefix.
        int len = sizeOfBytes(data);

        if (len != data.length) { leadingZero = true; }

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeByte((explicit == IMPLICIT) ? (tag | tagClass) : TAG_INTEGER);

        writeLength(len);

        if (leadingZero) { writeByte(0x00); }

        writeBytes(data);
    }

    public void writeSequence(DerWriter data) throws IOException
    {
        writeSequence(data, UNTAGGED, TAG_SEQUENCE, TAG_UNIVERSAL);
    }

    public void writeSequence(DerWriter data, int explicit, int tag) throws IOException
    {
        writeSequence(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * The child writer must be memory-backed and fully written before this call; its bytes become
     * the contents under a SEQUENCE or implicit tag.
     */
    public void writeSequence(DerWriter data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        tag &= 0x1f;
        tagClass &= 0xC0;

        byte[] derData = data.getBytes();

        if (derData == null) { throw new IllegalArgumentException(); }

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            // The inner TLV is one tag byte plus its length bytes plus the contents, so 5 content
            // bytes give an outer length of 7.
            int len = derData.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        // The constructed bit 0x20 stays even on implicit tags, because the contents are
        // themselves encoded elements.
        writeTlv((explicit == IMPLICIT)
            ? (tag | tagClass | 0x20)
            : (TAG_SEQUENCE | 0x20), derData);
    }

    public void writeSet(DerWriter data) throws IOException
    {
        writeSet(data, UNTAGGED, TAG_SET, TAG_UNIVERSAL);
    }

    public void writeSet(DerWriter data, int explicit, int tag) throws IOException
    {
        writeSet(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * The child's elements are written in the order they were written to it; nothing here sorts
     * them.
     */
    public void writeSet(DerWriter data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        tag &= 0x1f;
        tagClass &= 0xC0;

        byte[] derData = data.getBytes();

        if (derData == null) { throw new IllegalArgumentException(); }

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int len = derData.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeTlv((explicit == IMPLICIT)
            ? (tag | tagClass | 0x20)
            : (TAG_SET | 0x20), derData);
    }

    public void writePrintableString(String data) throws IOException
    {
        writePrintableString(data, UNTAGGED, TAG_PRINTABLE_STRING, TAG_UNIVERSAL);
    }

    public void writePrintableString(String data, int explicit, int tag) throws IOException
    {
        writePrintableString(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    public void writePrintableString(String data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        // String.getBytes() uses the platform default charset, so the bytes for non-ASCII
        // characters depend on the runtime setting.
        byte[] derData = data.getBytes();

        tag &= 0x1f;
        tagClass &= 0xC0;

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int len = derData.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeTlv((explicit == IMPLICIT)
            ? (tag | tagClass)
            : TAG_PRINTABLE_STRING, derData);
    }

    public void writeIA5String(String data) throws IOException
    {
        writeIA5String(data, UNTAGGED, TAG_IA5_STRING, TAG_UNIVERSAL);
    }

    public void writeIA5String(String data, int explicit, int tag) throws IOException
    {
        writeIA5String(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    public void writeIA5String(String data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        // Uses the platform default charset, as writePrintableString does.
        byte[] derData = data.getBytes();

        tag &= 0x1f;
        tagClass &= 0xC0;

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int len = derData.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeTlv((explicit == IMPLICIT)
            ? (tag | tagClass)
            : TAG_IA5_STRING, derData);
    }

    public void writeT61String(String data) throws IOException
    {
        writeT61String(data, UNTAGGED, TAG_T61_STRING, TAG_UNIVERSAL);
    }

    public void writeT61String(String data, int explicit, int tag) throws IOException
    {
        writeT61String(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    public void writeT61String(String data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        // Uses the platform default charset, as writePrintableString does.
        byte[] derData = data.getBytes();

        tag &= 0x1f;
        tagClass &= 0xC0;

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int len = derData.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeTlv((explicit == IMPLICIT)
            ? (tag | tagClass)
            : TAG_T61_STRING, derData);
    }

    public void writeUTF8String(String data) throws IOException
    {
        writeUTF8String(data, UNTAGGED, TAG_UTF8_STRING, TAG_UNIVERSAL);
    }

    public void writeUTF8String(String data, int explicit, int tag) throws IOException
    {
        writeUTF8String(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    public void writeUTF8String(String data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        // Always encodes as UTF-8, so the length counts bytes, not characters, and a non-ASCII
        // character takes more than one byte.
        byte[] derData = data.getBytes("UTF8");

        tag &= 0x1f;
        tagClass &= 0xC0;

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int len = derData.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeTlv((explicit == IMPLICIT)
            ? (tag | tagClass)
            : TAG_UTF8_STRING, derData);
    }

    public void writeBMPString(String data) throws IOException
    {
        writeBMPString(data, UNTAGGED, TAG_BMP_STRING, TAG_UNIVERSAL);
    }

    public void writeBMPString(String data, int explicit, int tag) throws IOException
    {
        writeBMPString(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    public void writeBMPString(String data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        char[] ac = new char[data.length()];
        data.getChars(0, data.length(), ac, 0);
        // Builds UTF-16BE by hand: each char becomes its high byte then its low byte, so 'A' gives
        // 00 41 and the content length is twice the char count.
        byte[] derData = new byte[ac.length * 2]; // UTF-16BE encoding.

        for (int i = 0; i < ac.length; i++)
        {
            derData[2 * i] = (byte)((ac[i] >> 8) & 0xFF);
            derData[2 * i + 1] = (byte)(ac[i] & 0xFF);
        }

        tag &= 0x1f;
        tagClass &= 0xC0;

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int len = derData.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeTlv((explicit == IMPLICIT)
            ? (tag | tagClass)
            : TAG_BMP_STRING, derData);
    }

    public void writeUTF8String2(String data) throws IOException
    {
        writeUTF8String2(data, UNTAGGED, TAG_UTF8_STRING, TAG_UNIVERSAL);
    }

    public void writeUTF8String2(String data, int explicit, int tag) throws IOException
    {
        writeUTF8String2(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * Produces exactly the same bytes as writeUTF8String.
     */
    public void writeUTF8String2(String data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        byte[] derData = data.getBytes("UTF8");

        tag &= 0x1f;
        tagClass &= 0xC0;

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int len = derData.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeTlv((explicit == IMPLICIT)
        ? (tag | tagClass)
        : TAG_UTF8_STRING, derData);        
    }

    public void writeOctetString(byte[] data) throws IOException
    {
        writeOctetString(data, UNTAGGED, TAG_OCTET_STRING, TAG_UNIVERSAL);
    }

    public void writeOctetString(byte[] data, int explicit, int tag) throws IOException
    {
        writeOctetString(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * Writes the array unchanged as the contents; an empty array gives a zero length.
     */
    public void writeOctetString(byte[] data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        tag &= 0x1f;
        tagClass &= 0xC0;
        
        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int len = data.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeTlv((explicit == IMPLICIT)
            ? (tag | tagClass)
            : TAG_OCTET_STRING, data);
    }

    public void writeUTCTime(Date date) throws IOException
    {
        writeUTCTime(date, UNTAGGED, TAG_UTC_TIME);
    }

    public void writeUTCTime(Date date, int explicit, int tag) throws IOException
    {
        writeUTCTime(date, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * The date is written in GMT as YYMMDDHHMMSSZ, which is 13 content bytes.
     */
    public void writeUTCTime(Date date, int explicit, int tag, int tagClass) throws IOException
    {
        if (date == null) { throw new IllegalArgumentException(); }

        tag &= 0x1f;
        tagClass &= 0xC0;
        byte[] derData = formatTime(date, true);

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int len = derData.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeTlv((explicit == IMPLICIT)
            ? (tag | tagClass)
            : TAG_UTC_TIME, derData);
    }

    public void writeGeneralizedTime(Date date) throws IOException
    {
        writeGeneralizedTime(date, UNTAGGED, TAG_GENERALIZED_TIME);
    }

    public void writeGeneralizedTime(Date date, int explicit, int tag) throws IOException
    {
        writeGeneralizedTime(date, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * Same as writeUTCTime but with a four-digit year, YYYYMMDDHHMMSSZ, which is 15 content bytes.
     */
    public void writeGeneralizedTime(Date date, int explicit, int tag, int tagClass) throws IOException
    {
        if (date == null) { throw new IllegalArgumentException(); }

        tag &= 0x1f;
        tagClass &= 0xC0;
        byte[] derData = formatTime(date, false);

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int len = derData.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeTlv((explicit == IMPLICIT)
            ? (tag | tagClass)
            : TAG_GENERALIZED_TIME, derData);
    }

    /**
     * Each field becomes ASCII digits by adding 0x30 to each decimal digit, filled left to right
     * through offset.
     */
    private byte[] formatTime(Date date, boolean isUtcTime)
    {
        Calendar cdo = null;
        int offset = 0;

        // GMT keeps the trailing Z true to the stored fields whatever the local time zone is.
        cdo = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cdo.setTime(date);

        int len = (isUtcTime) ? 13 : 15;

        byte[] value = new byte[len];
        // The last byte is ASCII 'Z', and the digit fields fill every byte before it.
        value[len - 1] = (byte)0x5A;
        
        int year = cdo.get(Calendar.YEAR);

        if (isUtcTime)
        {
            // UTCTime keeps only the last two digits of the year, so the century is not recorded.
            value[offset++] = (byte)(0x30 + ((year / 10) % 10));
            value[offset++] = (byte)(0x30 + (year % 10));
        }
        else
        {
            value[offset++] = (byte)(0x30 + ((year / 1000) % 10));
            value[offset++] = (byte)(0x30 + ((year / 100) % 10));
            value[offset++] = (byte)(0x30 + ((year / 10) % 10));
            value[offset++] = (byte)(0x30 + (year % 10));
        }

        // Calendar months count from zero, hence the +1; month index 0 is written as the digits 0
        // and 1.
        int month = cdo.get(Calendar.MONTH) + 1;
        value[offset++] = (byte)(0x30 + ((month / 10) % 10));
        value[offset++] = (byte)(0x30 + (month % 10));
        int day = cdo.get(Calendar.DAY_OF_MONTH);
        value[offset++] = (byte)(0x30 + ((day / 10) % 10));
        value[offset++] = (byte)(0x30 + (day % 10));
        // HOUR_OF_DAY is the 24-hour clock, so seven in the evening is written as 1 and 9.
        int hour = cdo.get(Calendar.HOUR_OF_DAY);
        value[offset++] = (byte)(0x30 + ((hour / 10) % 10));
        value[offset++] = (byte)(0x30 + (hour % 10));
        int minute = cdo.get(Calendar.MINUTE);
        value[offset++] = (byte)(0x30 + ((minute / 10) % 10));
        value[offset++] = (byte)(0x30 + (minute % 10));
        // Seconds are the last field, and any milliseconds in the date are dropped.
        int seconds = cdo.get(Calendar.SECOND);
        value[offset++] = (byte)(0x30 + ((seconds / 10) % 10));
        value[offset++] = (byte)(0x30 + (seconds % 10));

        return (value);
    }

    public void writeOid(ObjectIdentifier oid) throws IOException
    {
        if (oid == null) { throw new IllegalArgumentException(); }

        writeOid(oid, UNTAGGED, TAG_OBJECT_IDENTIFIER);
    }

    public void writeOid(ObjectIdentifier oid, int explicit, int tag) throws IOException
    {
        writeOid(oid, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    public void writeOid(ObjectIdentifier oid, int explicit, int tag, int tagClass) throws IOException
    {
        if (oid == null) { throw new IllegalArgumentException(); }
        
        tag &= 0x1f;
        tagClass &= 0xC0;

        // getEncoded returns the identifier's content octets already in base-128 form, so only the
        // tag and length are added here.
        byte[] derData = oid.getEncoded();

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int len = derData.length;
            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeTlv((explicit == IMPLICIT)
            ? (tag | tagClass)
            : TAG_OBJECT_IDENTIFIER, derData);
    }

    public void writeBitString(BitString data) throws IOException
    {
        writeBitString(data, UNTAGGED, TAG_BIT_STRING, TAG_UNIVERSAL);
    }

    public void writeBitString(BitString data, int explicit, int tag) throws IOException
    {
        writeBitString(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * A BIT STRING's contents begin with one byte giving the number of unused trailing bits, which
     * is why the length is raw.length + 1.
     */
    public void writeBitString(BitString data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        byte[] raw = data.toBytes();

        if (raw == null) { throw new IllegalArgumentException(); }

        tag &= 0x1f;
        tagClass &= 0xC0;

        int len = raw.length + 1;

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeByte((explicit == IMPLICIT) ? (tag | tagClass) : TAG_BIT_STRING);
        writeLength(len);
        // For example, 10 significant bits in 2 raw bytes leave 6 unused bits, and that count is
        // written before the raw bytes.
        int unusedBitsLen = (raw.length * 8) - data.getBitLength();
        writeByte((byte)unusedBitsLen);
        writeBytes(raw);
    }

    public void writeBitString(byte[] data) throws IOException
    {
        writeBitString(data, UNTAGGED, TAG_BIT_STRING, TAG_UNIVERSAL);
    }

    public void writeBitString(byte[] data, int explicit, int tag) throws IOException
    {
        writeBitString(data, explicit, tag, TAG_CONTEXT_SPECIFIC);
    }

    /**
     * This form treats every bit as significant, so the unused-bits byte is always 0.
     */
    public void writeBitString(byte[] data, int explicit, int tag, int tagClass) throws IOException
    {
        if (data == null) { throw new IllegalArgumentException(); }

        tag &= 0x1f;
        tagClass &= 0xC0;
        int len = data.length + 1;

        if (explicit == EXPLICIT)
        {
            writeByte(tag | tagClass | 0x20);

            int lenLen = sizeOfLength(len);
            writeLength(1 + lenLen + len);
        }

        writeByte((explicit == IMPLICIT) ? (tag | tagClass) : TAG_BIT_STRING);
        writeLength(len);
        int unusedBitsLen = 0;
        writeByte((byte)unusedBitsLen);
        writeBytes(data);
    }

    /**
     * Counts the bytes a length field would take by running encodeLength without writing.
     */
    private int sizeOfLength(int length) throws IOException
    {
        return (encodeLength(length, true));
    }

    private void writeLength(int length) throws IOException
    {
        encodeLength(length, false);
    }

    /**
     * Lengths up to 127 use one byte. Longer lengths use a count byte 0x80 | n followed by n
     * big-endian bytes, with leading zero bytes dropped. With quiet set, only the size is
     * returned.
     */
    private int encodeLength(int length, boolean quiet) throws IOException
    {
        int resultLen = 0;

        if (length <= 0x7F)
        {
            resultLen++;

            if (!quiet) { writeByte(length); }
        }
        // Definite long form encoding.
        else
        {
            // Scans from the most significant byte: 300 (0x012C) skips two zero bytes, then writes
            // 82 01 2C and returns 3.
            int mask = 0xFF000000;
            int shift = 24;
            int k = 4;
            boolean firstOctet = true;

            for (int i = 0; i < 4; i++)
            {
                // The first nonzero byte fixes how many length bytes follow, k = 4 - i.
                if (firstOctet && ((length & mask) != 0x00))
                {
                    k = (4 - i);
                    resultLen++;

                    if (!quiet) { writeByte(0x80 | k); }

                    firstOctet = false;
                }

                if (!firstOctet)
                {
                    resultLen++;

                    if (!quiet) { writeByte((length & mask) >> shift); }

                    // Once the first byte is out, every lower byte follows, zeros included, and
                    // then the scan stops.
                    for (int j = i + 1; j < 4; j++)
                    {
                        mask >>>= 8;
                        shift -= 8;
                        resultLen++;

                        if (!quiet) { writeByte((length & mask) >> shift); }
                    }

                    break;
                }

                mask >>>= 8;
                shift -= 8;
            }
        }

        return (resultLen);
    }

    private void writeIntegerBytes(int data) throws IOException
    {
        encodeInteger(data, false);
    }

    private void writeSignedBytes(byte[] data) throws IOException
    {
        if ((data.length > 0) && (data[0] < 0)) { writeByte(0x00); }

        writeBytes(data);
    }

    /**
     * Returns the minimal two's-complement content size, 1 to 4 bytes, matching what
     * writeIntegerBytes writes.
     */
    private int sizeOfInteger(int data) throws IOException
    {
        return (encodeInteger(data, true));
    }

    /**
     * Counts one extra byte when the first byte has its top bit set, matching the 0x00 prefix that
     * writeInteger(byte[]) adds.
     */
    private int sizeOfBytes(byte[] data) throws IOException
    {
        int len = data.length;

        if ((data.length > 0) && (data[0] < 0)) { len++; }

        return (len);
    }

    /**
     * Emits the shortest big-endian two's-complement form: leading bytes that only repeat the sign
     * are skipped, and a pad byte is added when the first kept byte would otherwise show the wrong
     * sign.
     */
    private int encodeInteger(int data, boolean quiet) throws IOException
    {
        int mask = 0xFF000000;
        int shift = 24;
        int bytesWritten = 0;

        if (data < 0)
        {
            for (int i = 0; i < 4; i++)
            {
                // For negatives the skipped bytes are 0xFF: -129 (0xFFFFFF7F) keeps 7F, whose top
                // bit is clear, so FF 7F is written, while -128 writes just 80.
                if ((bytesWritten == 0) && ((data & mask) != mask))
                {
                    /*
                     * If the first byte of a negative integer has the most
                     * significant bit clear, a 0xff pad byte is written first.
                     */
                    if ((byte)(data >>> shift) >= 0)
                    {
                        if (!quiet) { writeByte(0xff); }

                        bytesWritten++;
                    }

                    if (!quiet) { writeByte((byte)(data >> shift)); }

                    bytesWritten++;
                }
                else
                if (bytesWritten > 0)
                {
                    if (!quiet) { writeByte((byte)(data >> shift)); }

                    bytesWritten++;
                }
                else
                if (i == 3)
                {
                    // All four bytes were 0xFF, meaning -1, which encodes as the single byte FF.
                    if (!quiet) { writeByte(0xff); }

                    bytesWritten++;
                }

                mask >>>= 8;
                shift -= 8;
            }
        }
        else
        {
            for (int i = 0; i < 4; i++)
            {
                // 128 (0x80) needs a 00 pad and gives 00 80, while 127 writes just 7F.
                if ((bytesWritten == 0) && ((data & mask) != 0x00))
                {
                    /*
                     * If the first byte of an integer has the most significant bit
                     * set, a pad byte is written first.
                     */
                    if ((byte)(data >>> shift) < 0)
                    {
                        if (!quiet) { writeByte(0x00); }

                        bytesWritten++;
                    }

                    if (!quiet) { writeByte((byte)(data >> shift)); }

                    bytesWritten++;
                }
                else
                if (bytesWritten > 0)
                {
                    if (!quiet) { writeByte((byte)(data >> shift)); }

                    bytesWritten++;
                }
                else
                if (i == 3) // Only write a zero when all other bytes were zero.
                {
                    if (!quiet) { writeByte(0x00); }

                    bytesWritten++;
                }

                mask >>>= 8;
                shift -= 8;
            }
        }

        return (bytesWritten);
    }

    private void writeByte(int data) throws IOException
    {
        out.write(data);
    }

    /**
     * Public, so callers can append raw pre-encoded bytes with no tag or length added.
     */
    public void writeBytes(byte[] data) throws IOException
    {
        out.write(data);
    }

    /**
     * Writes one tag byte, then the DER length of the contents, then the contents.
     */
    private void writeTlv(int tag, byte[] data) throws IOException
    {
        writeByte(tag);
        writeLength(data.length);
        writeBytes(data);
    }

    /**
     * Wraps a child writer's whole output in a single tag. EXPLICIT and IMPLICIT both give the
     * same context-specific constructed tag. Any other mode writes only the masked tag number,
     * with the universal class and no constructed bit.
     */
    public void writeImplicit(DerWriter value, int explicit, int tag) throws IOException
    {
        // A child that is not memory-backed yields null here and is rejected.
        byte[] valueData = value.getBytes();
        
        if (valueData == null) { throw new IllegalArgumentException(); }

        tag &= 0x1f;

        if ((explicit == EXPLICIT) || (explicit == IMPLICIT))
        {
            tag |= TAG_CONTEXT_SPECIFIC | 0x20;
        }

        writeTlv(tag, valueData);
    }

    // Tagging modes; any other value writes the universal tag only.
    private static final int EXPLICIT = 1;
    private static final int IMPLICIT = 2;
    /**
     * Passed by the overloads without a tag; since it is neither EXPLICIT nor IMPLICIT, it leaves
     * the universal tag in place.
     */
    private static final int UNTAGGED = 3;
    /**
     * With the 0xC0 mask, the universal class adds no bits to the tag byte.
     */
    private static final int TAG_UNIVERSAL = 0;
    /**
     * The class sits in the top two bits of the tag byte, which is why tag classes are masked with
     * 0xC0.
     */
    private static final int TAG_CONTEXT_SPECIFIC = 0x80;

    private static final int TAG_BOOLEAN = 0x01; 
    private static final int TAG_INTEGER = 0x02; 
    private static final int TAG_BIT_STRING = 0x03; 
    private static final int TAG_OCTET_STRING = 0x04; 
    private static final int TAG_OBJECT_IDENTIFIER = 0x06; 
    private static final int TAG_NULL = 0x05; 
    private static final int TAG_ENUMERATED = 0x0A; 
    /**
     * SEQUENCE and SET are always written with the constructed bit, giving tag bytes 0x30 and
     * 0x31.
     */
    private static final int TAG_SEQUENCE = 0x10;
    private static final int TAG_SET = 0x11;
    private static final int TAG_PRINTABLE_STRING = 0x13; 
    private static final int TAG_T61_STRING = 0x14; 
    private static final int TAG_IA5_STRING = 0x16; 
    private static final int TAG_UTF8_STRING = 0x0C; 
    private static final int TAG_BMP_STRING = 0x1E; 
    private static final int TAG_UTC_TIME = 0x17; 
    private static final int TAG_GENERALIZED_TIME = 0x18; 
}
