/*
 * Encodes and decodes a tagged binary record protocol on a DataBuffer. Each writeRecord method
 * calls beginRecord to emit a record id and a three-byte length slot, writes its arguments as
 * tag-prefixed fields in ascending tag order, and calls endRecord to fill in the length. Incoming
 * bytes go through verifyIntegrity, readRecord and dispatchRecord, which reads each record's
 * fields in a fixed tag order and passes them to the abstract on-handlers a subclass implements.
 * Nested objects reuse the same framing with their field tag as the id, and subclasses supply the
 * entry objects and arrays that the nested readers fill. The buffer position is the only shared
 * state, so every reader must leave it just past what it consumed.
 */
package net.rim.device.im.packet;

import java.io.EOFException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.device.api.util.server.DataBuffer;

public abstract class ProtocolCodec
{
    private final int baseIndex = 0;
    protected int defaultIndex = -1;
    /**
     * Codes for subclasses and callers. The codec treats every int field as an opaque value, so
     * neither encoding nor decoding checks any of these constants.
     */
    public final static int RESULT_0 = 0;
    public final static int RESULT_200 = 200;
    public final static int RESULT_100 = 100;
    public final static int RESULT_101 = 101;
    public final static int RESULT_102 = 102;
    public final static int RESULT_103 = 103;
    public final static int RESULT_104 = 104;
    public final static int RESULT_105 = 105;
    public final static int RESULT_106 = 106;
    public final static int RESULT_107 = 107;
    public final static int RESULT_110 = 110;
    public final static int RESULT_111 = 111;
    public final static int RESULT_112 = 112;
    public final static int RESULT_113 = 113;
    public final static int RESULT_120 = 120;
    public final static int RESULT_121 = 121;
    public final static int RESULT_122 = 122;
    public final static int RESULT_123 = 123;
    public final static int RESULT_124 = 124;
    public final static int RESULT_125 = 125;
    public final static int RESULT_126 = 126;
    public final static int RESULT_127 = 127;
    /**
     * The width writeInt picks depends on the value. RESULT_200 is written as tag, size 1 and one
     * byte, which is 3 bytes in all. RESULT_300 exceeds 0xff, so it is written as tag, size 2 and
     * a short, which is 4 bytes.
     */
    public final static int RESULT_300 = 300;
    public final static int RESULT_301 = 301;
    public final static int RESULT_302 = 302;
    public final static int RESULT_303 = 303;
    public final static int RESULT_304 = 304;
    public final static int RESULT_305 = 305;
    public final static int RESULT_306 = 306;
    public final static int RESULT_312 = 312;
    public final static int RESULT_313 = 313;
    public final static int RESULT_314 = 314;
    public final static int RESULT_315 = 315;
    public final static int RESULT_316 = 316;
    public final static int RESULT_317 = 317;
    public final static int RESULT_318 = 318;
    public final static int RESULT_350 = 350;
    public final static int RESULT_351 = 351;
    public final static int RESULT_352 = 352;
    public final static int RESULT_353 = 353;
    public final static int RESULT_354 = 354;
    public final static int RESULT_355 = 355;
    public final static int RESULT_356 = 356;
    public final static int RESULT_357 = 357;
    public final static int RESULT_358 = 358;
    public final static int RESULT_359 = 359;
    public final static int RESULT_360 = 360;
    public final static int RESULT_361 = 361;
    public final static int RESULT_362 = 362;
    public final static int RESULT_363 = 363;
    public final static int RESULT_364 = 364;
    public final static int RESULT_365 = 365;
    public final static int RESULT_366 = 366;
    public final static int RESULT_367 = 367;
    public final static int RESULT_368 = 368;
    public final static int RESULT_369 = 369;
    public final static int RESULT_370 = 370;
    public final static int LEVEL_0 = 0;
    public final static int LEVEL_1 = 1;
    public final static int LEVEL_2 = 2;
    public final static int LEVEL_3 = 3;
    public final static int TYPE_0 = 0;
    public final static int TYPE_1 = 1;
    public final static int TYPE_2 = 2;
    public final static int TYPE_3 = 3;
    public final static int TYPE_4 = 4;
    /**
     * TYPE_6_ALT and TYPE_6 both equal 6, so one switch statement cannot use both as case labels.
     */
    public final static int TYPE_6_ALT = 6;
    public final static int TYPE_5 = 5;
    public final static int TYPE_6 = 6;
    public final static int TYPE_7 = 7;
    public final static int TYPE_8 = 8;
    public final static int TYPE_9 = 9;
    /**
     * Shared Integer instances. Because they are Integer, writeHashtable encodes them as keys or
     * values of type 1 with a compressed-int body.
     */
    public final static Integer BOXED_1 = new Integer(1);
    public final static Integer BOXED_2 = new Integer(2);
    public final static Integer BOXED_3 = new Integer(3);
    public final static Integer BOXED_4 = new Integer(4);
    public final static Integer BOXED_5 = new Integer(5);
    public final static Integer BOXED_6 = new Integer(6);
    public final static Integer BOXED_7 = new Integer(7);
    public final static Integer BOXED_8 = new Integer(8);
    public final static Integer BOXED_9 = new Integer(9);
    public final static Integer BOXED_10 = new Integer(10);
    public final static Integer BOXED_11 = new Integer(11);
    public final static Integer BOXED_12 = new Integer(12);
    public final static Integer BOXED_13 = new Integer(13);
    public final static Integer BOXED_14 = new Integer(14);
    public final static Integer BOXED_15 = new Integer(15);
    public final static Integer BOXED_16 = new Integer(16);
    public final static Integer BOXED_17 = new Integer(17);
    public final static Integer BOXED_18 = new Integer(18);
    public final static Integer BOXED_19 = new Integer(19);
    public final static Integer BOXED_20 = new Integer(20);
    public final static Integer BOXED_21 = new Integer(21);
    public final static Integer BOXED_22 = new Integer(22);

    // Keys of the attribute table that content messages and content requests carry.
    public final static Integer CONTENT_TYPE = BOXED_1;
    /**
     * readHashtable rebuilds keys as new Integer objects. A decoded key therefore equals these
     * constants but is not the same object, so compare with equals, as Hashtable lookup already
     * does, never with ==.
     */
    public final static Integer MAX_FILE_SIZE = BOXED_2;
    public final static Integer FILE_ID = BOXED_3;
    public final static Integer ALGORITHM = BOXED_4;
    public final static Integer KEY = BOXED_5;
    public final static Integer TEXT = BOXED_6;
    public final static Integer RECIPIENT = BOXED_7;
    public final static Integer FIRST_INT_ATTRIBUTE = BOXED_8;
    public final static Integer SECOND_INT_ATTRIBUTE = BOXED_9;
    public final static Integer UCS_META = BOXED_10;

    /**
     * The OPTION_, FILTER_, ACCESS_ and CAPABILITY_ values are distinct powers of two, so several
     * can be ORed into one int field. For example, OPTION_16 | OPTION_1 = 17, which writeInt still
     * writes in one byte.
     */
    public final static int OPTION_1 = 1;
    public final static int OPTION_2 = 2;
    public final static int OPTION_4 = 4;
    public final static int OPTION_8 = 8;
    public final static int OPTION_16 = 16;
    public final static int MODE_1 = 1;
    public final static int MODE_2 = 2;
    public final static int FILTER_1 = 1;
    public final static int FILTER_2 = 2;
    public final static int FILTER_4 = 4;
    public final static int FILTER_8 = 8;
    public final static int FILTER_16 = 16;
    /**
     * FEATURE_BIT_n equals 1 << n. A mask containing FEATURE_BIT_8 (256) or higher no longer fits
     * writeInt's one-byte form. Any mask with FEATURE_BIT_16 (65536) or above exceeds 0xffff and
     * takes the four-byte form.
     */
    public final static int FEATURE_BIT_0 = 1;
    public final static int FEATURE_BIT_1 = 2;
    public final static int FEATURE_BIT_2 = 4;
    public final static int FEATURE_BIT_3 = 8;
    public final static int FEATURE_BIT_4 = 16;
    public final static int FEATURE_BIT_5 = 32;
    public final static int FEATURE_BIT_6 = 64;
    public final static int FEATURE_BIT_7 = 128;
    public final static int FEATURE_BIT_8 = 256;
    public final static int FEATURE_BIT_9 = 512;
    public final static int FEATURE_BIT_10 = 1024;
    public final static int FEATURE_BIT_11 = 2048;
    public final static int FEATURE_BIT_12 = 4096;
    public final static int FEATURE_BIT_13 = 8192;
    public final static int FEATURE_BIT_14 = 16384;
    public final static int FEATURE_BIT_15 = 32768;
    public final static int FEATURE_BIT_16 = 65536;
    public final static int FEATURE_BIT_17 = 131072;
    public final static int FEATURE_BIT_18 = 262144;
    public final static int FEATURE_BIT_19 = 524288;
    public final static int FEATURE_BIT_20 = 1048576;
    public final static int ACCESS_1 = 1;
    public final static int ACCESS_2 = 2;
    public final static int ACCESS_4 = 4;
    public final static int CAPABILITY_1 = 1;
    public final static int CAPABILITY_2 = 2;
    public final static int CAPABILITY_4 = 4;
    public final static int CAPABILITY_8 = 8;
    public final static int CAPABILITY_16 = 16;
    public final static int CAPABILITY_32 = 32;
    public final static int COMMAND_0 = 0;
    public final static int COMMAND_1 = 1;
    public final static int COMMAND_2 = 2;
    public final static int COMMAND_3 = 3;
    public final static int COMMAND_4 = 4;
    public final static int COMMAND_5 = 5;
    public final static int COMMAND_6 = 6;
    public final static int COMMAND_7 = 7;
    public final static int COMMAND_8 = 8;
    public final static int COMMAND_9 = 9;
    public final static int COMMAND_10 = 10;
    public final static int COMMAND_11 = 11;
    public final static int COMMAND_12 = 12;
    public final static int COMMAND_13 = 13;
    public final static int TIER_1 = 1;
    public final static int TIER_100 = 100;
    public final static int TIER_200 = 200;
    public final static int TIER_300 = 300;
    public final static int TIER_400 = 400;
    public final static int INDEX_0 = 0;
    public final static int INDEX_1 = 1;
    public final static int INDEX_2 = 2;
    public final static int INDEX_3 = 3;
    public final static int INDEX_4 = 4;
    public final static int INDEX_5 = 5;
    public final static int INDEX_6 = 6;
    public final static int INDEX_7 = 7;
    public final static int INDEX_8 = 8;
    public final static int INDEX_9 = 9;
    public final static int INDEX_10 = 10;
    public final static int INDEX_11 = 11;
    public final static int INDEX_12 = 12;
    public final static int INDEX_13 = 13;
    public final static int INDEX_14 = 14;
    public final static int INDEX_15 = 15;
    public final static int INDEX_16 = 16;
    public final static int INDEX_17 = 17;
    public final static int INDEX_18 = 18;
    public final static int INDEX_19 = 19;
    public final static int INDEX_20 = 20;
    public final static int INDEX_21 = 21;
    public final static int INDEX_22 = 22;
    public final static int INDEX_23 = 23;
    public final static int ACTION_1 = 1;
    public final static int ACTION_2 = 2;
    public final static int ACTION_3 = 3;
    public final static int ACTION_4 = 4;
    public final static int ACTION_5 = 5;
    public final static int ACTION_6 = 6;
    public final static int ACTION_7 = 7;
    public final static int DIRECTION_0 = 0;
    public final static int DIRECTION_1 = 1;
    public final static int DIRECTION_2 = 2;
    public final static int ROLE_1 = 1;
    public final static int ROLE_2 = 2;
    public final static int ROLE_3 = 3;
    public final static int ROLE_4 = 4;
    public final static int CATEGORY_1 = 1;
    public final static int CATEGORY_2 = 2;
    public final static int CATEGORY_3 = 3;
    public final static int CATEGORY_4 = 4;
    public final static int CATEGORY_5 = 5;
    public final static int CATEGORY_6 = 6;
    public final static int CATEGORY_7 = 7;
    public final static int CATEGORY_8 = 8;
    public final static int CATEGORY_9 = 9;
    public final static int TOGGLE_0 = 0;
    public final static int TOGGLE_1 = 1;
    public final static int ATTRIBUTE_0 = 0;
    public final static int ATTRIBUTE_1 = 1;
    public final static int ATTRIBUTE_2 = 2;
    public final static int ATTRIBUTE_3 = 3;
    public final static int ATTRIBUTE_4 = 4;
    public final static int ATTRIBUTE_5 = 5;
    public final static int ATTRIBUTE_6 = 6;
    public final static int ATTRIBUTE_7 = 7;
    public final static int ATTRIBUTE_8 = 8;
    public final static int ATTRIBUTE_9 = 9;
    public final static int ATTRIBUTE_10 = 10;
    public final static int ATTRIBUTE_11 = 11;
    public final static int ATTRIBUTE_12 = 12;
    public final static int ATTRIBUTE_13 = 13;
    public final static int ATTRIBUTE_14 = 14;
    public final static int ATTRIBUTE_15 = 15;
    public final static int PHASE_0 = 0;
    public final static int PHASE_1 = 1;
    public final static int PHASE_2 = 2;
    public final static int PHASE_3 = 3;
    public final static int PHASE_4 = 4;
    public final static int REASON_1 = 1;
    public final static int REASON_2 = 2;
    public final static int REASON_3 = 3;
    public final static int REASON_4 = 4;
    public final static int REASON_5 = 5;
    public final static int MARKER_1 = 1;
    public final static int ENTRY_1 = 1;
    public final static int ENTRY_2 = 2;
    public final static int ENTRY_3 = 3;
    public final static int ENTRY_4 = 4;
    public final static int ENTRY_5 = 5;
    public final static int ENTRY_6 = 6;
    public final static int ENTRY_7 = 7;
    public final static int ENTRY_8 = 8;
    public final static int ENTRY_9 = 9;
    public final static int SIDE_1 = 1;
    public final static int SIDE_2 = 2;

    // Writes the record id followed by a three-byte placeholder for the record length.
    protected int beginRecord(DataBuffer buffer, byte id)
    {
        // The id occupies the top byte of the int, and the three lower bytes are zero. The
        // returned position lies just past all four bytes; it is the first body byte, and
        // endRecord must receive it as start so it can step back three bytes to the slot.
        buffer.writeInt(id << 24);
        return buffer.getPosition();
    }


    // Fills the three-byte length placeholder reserved by beginRecord.
    protected void endRecord(DataBuffer buffer, int start)
    {
        // The length counts only body bytes, not the id or the slot itself. It is split into three
        // 7-bit groups, high group first. The first two groups carry the 0x80 continuation bit,
        // and readRecord and the nested-array readers parse the result with readCompressedInt. A
        // 300-byte body gives 0x80, 0x82, 0x2C, and an empty body gives 0x80, 0x80, 0x00. Three
        // groups carry 21 bits, that is, lengths up to 2097151.
        int end = buffer.getPosition();
        int length = end - start;
        buffer.setPosition(start - 3);
        buffer.writeByte(((length >> 14) & 0x7F) | 0x80);
        buffer.writeByte(((length >> 7) & 0x7F) | 0x80);
        buffer.writeByte(length & 0x7F);
        // Returns to the end of the body so later writes append after it instead of overwriting
        // the bytes just patched.
        buffer.setPosition(end);
    }


    /**
     * Layout is tag, compressed byte count, UTF-8 bytes. The count is in bytes, not characters, so
     * "é" counts 2. A null value writes nothing, not even the tag, so readString finds a different
     * byte and returns null.
     */
    protected void writeString(DataBuffer buffer, int tag, String value)
    {
        if (value != null)
        {
            try
            {
                buffer.writeByte(tag);
                byte[] utf8 = value.getBytes("UTF-8");
                buffer.writeCompressedInt(utf8.length);
                buffer.write(utf8);
            }
            catch (UnsupportedEncodingException ex)
            {
            }
        }
    }


    /**
     * Repeats the tag once per element instead of writing a count; readStrings collects
     * consecutive matching tags. Null elements write nothing and disappear, so {"a", null, "b"}
     * reads back as {"a", "b"}. A null or empty array reads back as an empty array, never null.
     */
    protected void writeStrings(DataBuffer buffer, int tag, String[] list)
    {
        if (list != null)
        {
            for (int i = 0; i < list.length; i++)
                writeString(buffer, tag, list[i]);
        }
    }


    /**
     * The array follows the tag in writeByteArray's own framing, and readBytes reverses it with
     * readByteArray, so those two calls must stay paired. A null array writes nothing and reads
     * back as null.
     */
    protected void writeBytes(DataBuffer buffer, int tag, byte[] value)
    {
        if (value != null)
        {
            buffer.writeByte(tag);
            buffer.writeByteArray(value);
        }
    }


    /**
     * Layout is tag, one size byte, then the value in the narrowest of 1, 2 or 4 bytes. Both
     * narrow branches require value >= 0, so negatives always take four bytes: 255 gets size 1,
     * 256 gets size 2, and 65536 or -1 get size 4. readInt masks the narrow forms as unsigned, so
     * the sign survives. The field is always written, even for zero.
     */
    protected void writeInt(DataBuffer buffer, int tag, int value)
    {
        buffer.writeByte(tag);
        if (value >= 0 && value <= 0xff)
        {
            buffer.writeByte(1);
            buffer.writeByte(value);
        }
        else if (value >= 0 && value <= 0xffff)
        {
            buffer.writeByte(2);
            buffer.writeShort(value);
        }
        else
        {
            buffer.writeByte(4);
            buffer.writeInt(value);
        }
    }


    /**
     * Unlike writeInt, a null writes nothing. readInteger then returns null, so the receiver can
     * tell an absent value from 0, which readInt cannot.
     */
    protected void writeInteger(DataBuffer buffer, int tag, Integer value)
    {
        if (value != null)
            writeInt(buffer, tag, value.intValue());
    }


    /**
     * Uses writeInt's tag, size and value shape with the size fixed at 1. readBoolean skips the
     * size and treats any nonzero byte as true.
     */
    protected void writeBoolean(DataBuffer buffer, int tag, boolean value)
    {
        buffer.writeByte(tag);
        buffer.writeByte(1);
        buffer.writeByte(value ? 1 : 0);
    }


    /**
     * A null writes nothing. readBooleanObject then returns null, while readBoolean on the same
     * bytes returns false.
     */
    protected void writeBooleanObject(DataBuffer buffer, int tag, Boolean value)
    {
        if (value != null)
            writeBoolean(buffer, tag, value.booleanValue());
    }


    /**
     * Unlike writeStrings, one tag covers the whole array: a four-byte element count follows it,
     * then each element as a compressed int. A null array writes nothing, and readInts returns
     * null both for that and for a written count of 0.
     */
    protected void writeInts(DataBuffer buffer, int tag, int[] list)
    {
        if (list != null)
        {
            buffer.writeByte(tag);
            // Reserves the count slot before the elements, since the count is written afterwards,
            // the same backfill pattern that beginRecord and endRecord use for record lengths.
            buffer.ensureCapacity(4);
            buffer.skipBytes(4);
            int start = buffer.getPosition();
            for (int i = 0; i < list.length; i++)
                buffer.writeCompressedInt(list[i]);
            int end = buffer.getPosition();
            // start - 4 is the reserved slot. The count written there is the array length, so
            // readInts knows how many compressed ints to read.
            buffer.setPosition(start - 4);
            buffer.writeInt(list.length);
            buffer.setPosition(end);
        }
    }


    /**
     * Always written, even for 0. Unlike writeInt there is no size byte, only the compressed long,
     * which readLong reads straight after the tag.
     */
    protected void writeLong(DataBuffer buffer, int tag, long value)
    {
        buffer.writeByte(tag);
        buffer.writeCompressedLong(value);
    }


    /**
     * Counterpart of writeInts for longs: one tag, a backfilled four-byte count, then compressed
     * longs, as readLongs expects.
     */
    protected void writeLongs(DataBuffer buffer, int tag, long[] list)
    {
        if (list != null)
        {
            buffer.writeByte(tag);
            buffer.ensureCapacity(4);
            buffer.skipBytes(4);
            int start = buffer.getPosition();
            for (int i = 0; i < list.length; i++)
                buffer.writeCompressedLong(list[i]);
            int end = buffer.getPosition();
            buffer.setPosition(start - 4);
            buffer.writeInt(list.length);
            buffer.setPosition(end);
        }
    }


    protected void writeHashtable(DataBuffer buffer, Hashtable table)
    {
        // The entry count comes first, before any entry, and readHashtable loops exactly that many
        // times.
        buffer.writeCompressedInt(table.size());
        // Entries follow the Hashtable's enumeration order, which is unrelated to insertion order.
        // The reader rebuilds a Hashtable, so the byte order of entries does not matter.
        Enumeration keys = table.keys();
        while (keys.hasMoreElements())
        {
            Object key = keys.nextElement();
            Object value = table.get(key);

            if (value != null)
            {
                // Keys and values share one shape: a type byte (1 for Integer, 2 for String), a
                // two-byte body length backfilled after the body, then the body. readHashtable
                // parses types 1 and 2 directly and uses the length only to skip types it does not
                // recognise.
                if (key instanceof Integer)
                {
                    buffer.writeByte(1);
                    buffer.ensureCapacity(2);
                    buffer.skipBytes(2);
                    int start = buffer.getPosition();
                    buffer.writeCompressedInt(((Integer) key).intValue());
                    int end = buffer.getPosition();
                    buffer.setPosition(start - 2);
                    buffer.writeShort(end - start);
                    buffer.setPosition(end);
                }
                else if (key instanceof String)
                {
                    buffer.writeByte(2);
                    buffer.ensureCapacity(2);
                    buffer.skipBytes(2);
                    int start = buffer.getPosition();
                    try
                    {
                        byte[] utf8 = ((String) key).getBytes("UTF-8");
                        buffer.writeCompressedInt(utf8.length);
                        buffer.write(utf8);
                        int end = buffer.getPosition();
                        buffer.setPosition(start - 2);
                        buffer.writeShort(end - start);
                        buffer.setPosition(end);
                    }
                    catch (UnsupportedEncodingException ex)
                    {
                    }
                }
                else
                {
                    // Any other key type throws only after the count and earlier entries are
                    // already in the buffer, so a failed call leaves a partly written table
                    // behind.
                    throw new RuntimeException("Unsupported key type " + key.getClass().getName() + " in Hashtable");
                }

                if (value instanceof Integer)
                {
                    buffer.writeByte(1);
                    buffer.ensureCapacity(2);
                    buffer.skipBytes(2);
                    int start = buffer.getPosition();
                    buffer.writeCompressedInt(((Integer) value).intValue());
                    int end = buffer.getPosition();
                    buffer.setPosition(start - 2);
                    buffer.writeShort(end - start);
                    buffer.setPosition(end);
                }
                else if (value instanceof String)
                {
                    buffer.writeByte(2);
                    buffer.ensureCapacity(2);
                    buffer.skipBytes(2);
                    int start = buffer.getPosition();
                    try
                    {
                        byte[] utf8 = ((String) value).getBytes("UTF-8");
                        buffer.writeCompressedInt(utf8.length);
                        buffer.write(utf8);
                        int end = buffer.getPosition();
                        buffer.setPosition(start - 2);
                        buffer.writeShort(2 + end - start);
                        buffer.setPosition(end);
                    }
                    catch (UnsupportedEncodingException ex)
                    {
                    }
                }
                else
                {
                    throw new RuntimeException("Unsupported value type " + value.getClass().getName() + " in Hashtable");
                }
            }
        }
    }


    protected void writeHashtableField(DataBuffer buffer, int tag, Hashtable table)
    {
        // A null or empty table writes nothing, not even the tag, so readHashtableField returns
        // null rather than an empty table.
        if (table != null && table.size() != 0)
        {
            buffer.writeByte(tag);
            writeHashtable(buffer, table);
        }
    }


    /**
     * Writes a sparse array under one tag. A four-byte header is reserved and later filled with
     * two shorts, the array length and the number of non-null slots. Each non-null slot is written
     * as its index followed by the table. For {t0, null, t2} the header is 3 and 2, followed by
     * index 0 with t0 and index 2 with t2. readHashtables reallocates the full length and puts
     * each table back at its index.
     */
    protected void writeHashtables(DataBuffer buffer, int tag, Hashtable[] table)
    {
        if (table != null)
        {
            buffer.writeByte(tag);
            buffer.ensureCapacity(4);
            buffer.skipBytes(4);
            int start = buffer.getPosition();
            int count = 0;
            for (int i = 0; i < table.length; i++)
            {
                if (table[i] != null)
                {
                    buffer.writeCompressedInt(i);
                    writeHashtable(buffer, table[i]);
                    count++;
                }
            }
            int end = buffer.getPosition();
            buffer.setPosition(start - 4);
            buffer.writeShort(table.length);
            buffer.writeShort(count);
            buffer.setPosition(end);
        }
    }


    /**
     * Every writeRecord method frames one record with its id and writes its arguments under tags
     * 1, 2, 3 and onward. The ascending order is part of the format, because a reader only ever
     * tests the next byte for the tag it expects next. Here field1 = 5 adds the bytes tag 1, size
     * 1, 5, and a null field4 adds nothing.
     */
    void writeRecord0(DataBuffer buffer, int field1, int field2, int field3, byte[] field4)
    {
        int __offset = beginRecord(buffer, (byte) 0);
        writeInt(buffer, 1, field1);
        writeInt(buffer, 2, field2);
        writeInt(buffer, 3, field3);
        writeBytes(buffer, 4, field4);
        endRecord(buffer, __offset);
    }


    void writeRecord2(DataBuffer buffer, int field1, String field2, String field3, String field4, String field5)
    {
        // Ints are always present, while null strings are simply missing from the body. A record
        // with all four strings null is just the id, the length and the tag-1 int.
        int __offset = beginRecord(buffer, (byte) 2);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    void writeRecord3(DataBuffer buffer, int field1, String field2)
    {
        int __offset = beginRecord(buffer, (byte) 3);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        endRecord(buffer, __offset);
    }


    /**
     * A record with no fields: the body is empty, so endRecord fills the slot with the encoding of
     * 0 and the record is four bytes long.
     */
    void writeRecord4(DataBuffer buffer)
    {
        int __offset = beginRecord(buffer, (byte) 4);
        endRecord(buffer, __offset);
    }


    /**
     * The items become nested records, each with id 2 and its own length, placed between the
     * string under tag 1 and the int under tag 3. Field5 is dropped when null, whereas field4 is
     * always written as 0 or 1.
     */
    void writeRecord6(DataBuffer buffer, String field1, Item[] field2, int field3, boolean field4, Integer field5)
    {
        int __offset = beginRecord(buffer, (byte) 6);
        writeString(buffer, 1, field1);
        writeItemArray(buffer, 2, field2);
        writeInt(buffer, 3, field3);
        writeBoolean(buffer, 4, field4);
        writeInteger(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    /**
     * Field6 is a Boolean, so null omits tag 6. Each AttributeInfo becomes a nested record with id
     * 7, and the trailing string goes under tag 8 after them.
     */
    void writeRecord8(DataBuffer buffer, int field1, String field2, String field3, String field4, String field5, Boolean field6, AttributeInfo[] field7, String field8)
    {
        int __offset = beginRecord(buffer, (byte) 8);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        writeBooleanObject(buffer, 6, field6);
        writeAttributeInfoArray(buffer, 7, field7);
        writeString(buffer, 8, field8);
        endRecord(buffer, __offset);
    }


    void writeRecord10(DataBuffer buffer, int field1, String field2, String field3, String field4, String field5)
    {
        int __offset = beginRecord(buffer, (byte) 10);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    void writeRecord12(DataBuffer buffer, int field1, String field2, String field3, String field4, String field5, String field6)
    {
        int __offset = beginRecord(buffer, (byte) 12);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        writeString(buffer, 6, field6);
        endRecord(buffer, __offset);
    }


    /**
     * The two string arrays follow back to back under tags 7 and 8, each element carrying its own
     * tag. A reader stops collecting tag-7 strings at the first tag-8 byte.
     */
    void writeRecord14(DataBuffer buffer, int field1, String field2, String field3, String field4, String field5, String field6, String[] field7, String[] field8, int field9, Integer field10)
    {
        int __offset = beginRecord(buffer, (byte) 14);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        writeString(buffer, 6, field6);
        writeStrings(buffer, 7, field7);
        writeStrings(buffer, 8, field8);
        writeInt(buffer, 9, field9);
        writeInteger(buffer, 10, field10);
        endRecord(buffer, __offset);
    }


    void writeRecord15(DataBuffer buffer, String field1, String field2, String field3, int field4)
    {
        int __offset = beginRecord(buffer, (byte) 15);
        writeString(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeInt(buffer, 4, field4);
        endRecord(buffer, __offset);
    }


    void writeRecord18(DataBuffer buffer, int field1, String field2, String field3, String field4, String[] field5, String[] field6)
    {
        int __offset = beginRecord(buffer, (byte) 18);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeStrings(buffer, 5, field5);
        writeStrings(buffer, 6, field6);
        endRecord(buffer, __offset);
    }


    /**
     * Tag 6 is always written. Tag 7 appears only for a non-null Integer, and tag 8 only for a
     * non-empty table, whose entries follow the tag in writeHashtable's layout.
     */
    void writeRecord20(DataBuffer buffer, int field1, String field2, String field3, String field4, String field5, int field6, Integer field7, Hashtable field8)
    {
        int __offset = beginRecord(buffer, (byte) 20);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        writeInt(buffer, 6, field6);
        writeInteger(buffer, 7, field7);
        writeHashtableField(buffer, 8, field8);
        endRecord(buffer, __offset);
    }


    void writeRecord33(DataBuffer buffer, int field1, String field2, String field3, String field4, String field5, String field6, String field7, String field8)
    {
        int __offset = beginRecord(buffer, (byte) 33);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        writeString(buffer, 6, field6);
        writeString(buffer, 7, field7);
        writeString(buffer, 8, field8);
        endRecord(buffer, __offset);
    }


    void writeRecord22(DataBuffer buffer, int field1, String field2, String field3, String field4, boolean field5)
    {
        int __offset = beginRecord(buffer, (byte) 22);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeBoolean(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    /**
     * Mixes three list encodings in one body: repeated-tag strings under tags 4 and 5, a counted
     * int list under tag 6, and repeated nested records under tag 7.
     */
    void writeRecord68(DataBuffer buffer, int field1, String field2, int field3, String[] field4, String[] field5, int[] field6, ItemDetailsInfo[] field7)
    {
        int __offset = beginRecord(buffer, (byte) 68);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeInt(buffer, 3, field3);
        writeStrings(buffer, 4, field4);
        writeStrings(buffer, 5, field5);
        writeInts(buffer, 6, field6);
        writeItemDetailsArray(buffer, 7, field7);
        endRecord(buffer, __offset);
    }


    void writeRecord60(DataBuffer buffer, String field1, int field2, int[] field3, String[] field4)
    {
        int __offset = beginRecord(buffer, (byte) 60);
        writeString(buffer, 1, field1);
        writeInt(buffer, 2, field2);
        writeInts(buffer, 3, field3);
        writeStrings(buffer, 4, field4);
        endRecord(buffer, __offset);
    }


    void writeRecord66(DataBuffer buffer, String field1)
    {
        int __offset = beginRecord(buffer, (byte) 66);
        writeString(buffer, 1, field1);
        endRecord(buffer, __offset);
    }


    void writeRecord61(DataBuffer buffer, int[] field1, String[] field2)
    {
        int __offset = beginRecord(buffer, (byte) 61);
        writeInts(buffer, 1, field1);
        writeStrings(buffer, 2, field2);
        endRecord(buffer, __offset);
    }


    void writeRecord38(DataBuffer buffer, int field1, String field2, String field3, int field4, byte[] field5)
    {
        int __offset = beginRecord(buffer, (byte) 38);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeInt(buffer, 4, field4);
        writeBytes(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    void writeRecord40(DataBuffer buffer, int field1, String field2, String field3, String field4)
    {
        int __offset = beginRecord(buffer, (byte) 40);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        endRecord(buffer, __offset);
    }


    void writeRecord83(DataBuffer buffer, int field1, String field2, int field3)
    {
        int __offset = beginRecord(buffer, (byte) 83);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeInt(buffer, 3, field3);
        endRecord(buffer, __offset);
    }


    void writeRecord55(DataBuffer buffer, int field1, String field2, int field3)
    {
        int __offset = beginRecord(buffer, (byte) 55);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeInt(buffer, 3, field3);
        endRecord(buffer, __offset);
    }


    void writeRecord24(DataBuffer buffer, String field1, boolean field2, boolean field3, int field4, String field5)
    {
        int __offset = beginRecord(buffer, (byte) 24);
        // Both booleans are always written, one byte each after their size byte, whatever their
        // value.
        writeString(buffer, 1, field1);
        writeBoolean(buffer, 2, field2);
        writeBoolean(buffer, 3, field3);
        writeInt(buffer, 4, field4);
        writeString(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    /**
     * Almost every field here is an object that is left out when null, so the shortest form of
     * this record is an empty body.
     */
    void writeRecord59(DataBuffer buffer, String field1, Boolean field2, Boolean field3, Integer field4, String field5, String field6, Integer field7, Integer field8, String field9, Hashtable field10, Integer field11, String field12)
    {
        int __offset = beginRecord(buffer, (byte) 59);
        writeString(buffer, 1, field1);
        writeBooleanObject(buffer, 2, field2);
        writeBooleanObject(buffer, 3, field3);
        writeInteger(buffer, 4, field4);
        writeString(buffer, 5, field5);
        writeString(buffer, 6, field6);
        writeInteger(buffer, 7, field7);
        writeInteger(buffer, 8, field8);
        writeString(buffer, 9, field9);
        writeHashtableField(buffer, 10, field10);
        writeInteger(buffer, 11, field11);
        writeString(buffer, 12, field12);
        endRecord(buffer, __offset);
    }


    /**
     * Tags jump from 4 to 6, so tag 5 never appears in this record. Readers that test for an
     * absent tag just get their default and go on.
     */
    void writeRecord49(DataBuffer buffer, String field1, String field2, int field3, String field4, byte[] field6)
    {
        int __offset = beginRecord(buffer, (byte) 49);
        writeString(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeInt(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeBytes(buffer, 6, field6);
        endRecord(buffer, __offset);
    }


    void writeRecord45(DataBuffer buffer, String field1, boolean field2)
    {
        int __offset = beginRecord(buffer, (byte) 45);
        writeString(buffer, 1, field1);
        writeBoolean(buffer, 2, field2);
        endRecord(buffer, __offset);
    }


    void writeRecord44(DataBuffer buffer, String field1, String field2, boolean field3)
    {
        int __offset = beginRecord(buffer, (byte) 44);
        writeString(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeBoolean(buffer, 3, field3);
        endRecord(buffer, __offset);
    }


    void writeRecord25(DataBuffer buffer, String field1, boolean field2, String field3)
    {
        int __offset = beginRecord(buffer, (byte) 25);
        writeString(buffer, 1, field1);
        writeBoolean(buffer, 2, field2);
        writeString(buffer, 3, field3);
        endRecord(buffer, __offset);
    }


    void writeRecord26(DataBuffer buffer, String field1, String field2, String field3, String field4, String field5, Integer field6)
    {
        int __offset = beginRecord(buffer, (byte) 26);
        writeString(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        writeInteger(buffer, 6, field6);
        endRecord(buffer, __offset);
    }


    /**
     * The long goes under tag 6 as a compressed long without a size byte, unlike the int-style
     * fields around it.
     */
    void writeRecord53(DataBuffer buffer, String field1, String field2, String field3, String field4, String field5, long field6, Integer field7)
    {
        int __offset = beginRecord(buffer, (byte) 53);
        writeString(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        writeLong(buffer, 6, field6);
        writeInteger(buffer, 7, field7);
        endRecord(buffer, __offset);
    }


    void writeRecord36(DataBuffer buffer, String field1, String field2, String[] field3, String field4, String field5, Boolean field6, Integer field7)
    {
        int __offset = beginRecord(buffer, (byte) 36);
        writeString(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeStrings(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        writeBooleanObject(buffer, 6, field6);
        writeInteger(buffer, 7, field7);
        endRecord(buffer, __offset);
    }


    void writeRecord41(DataBuffer buffer, int field1, String field2, String field3)
    {
        int __offset = beginRecord(buffer, (byte) 41);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        endRecord(buffer, __offset);
    }


    /**
     * Only tag 2 is written; tag 1 never appears in this record.
     */
    void writeRecord42(DataBuffer buffer, String field2)
    {
        int __offset = beginRecord(buffer, (byte) 42);
        writeString(buffer, 2, field2);
        endRecord(buffer, __offset);
    }


    void writeRecord74(DataBuffer buffer, String field1, String[] field2)
    {
        int __offset = beginRecord(buffer, (byte) 74);
        writeString(buffer, 1, field1);
        writeStrings(buffer, 2, field2);
        endRecord(buffer, __offset);
    }


    void writeRecord34(DataBuffer buffer, String field1, String field2, String field3, String field4, String field5)
    {
        int __offset = beginRecord(buffer, (byte) 34);
        writeString(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    void writeRecord28(DataBuffer buffer, int field1, String field2, String field3, String field4, String field5)
    {
        int __offset = beginRecord(buffer, (byte) 28);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    void writeRecord29(DataBuffer buffer, String[] field1, String[] field2, String field3, String field4, String field5, String field6)
    {
        int __offset = beginRecord(buffer, (byte) 29);
        writeStrings(buffer, 1, field1);
        writeStrings(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeString(buffer, 5, field5);
        writeString(buffer, 6, field6);
        endRecord(buffer, __offset);
    }


    void writeRecord35(DataBuffer buffer, String field1, String field2)
    {
        int __offset = beginRecord(buffer, (byte) 35);
        writeString(buffer, 1, field1);
        writeString(buffer, 2, field2);
        endRecord(buffer, __offset);
    }


    void writeRecord37(DataBuffer buffer, int field1, int field2)
    {
        int __offset = beginRecord(buffer, (byte) 37);
        writeInt(buffer, 1, field1);
        writeInt(buffer, 2, field2);
        endRecord(buffer, __offset);
    }


    /**
     * The byte arrays under tags 7 and 9 are each preceded by their tag and keep writeByteArray's
     * framing. The table under tag 13 is written only when non-empty.
     */
    void writeRecord46(DataBuffer buffer, String field1, String field2, String field3, int field4, int field5, int field6, byte[] field7, String field8, byte[] field9, int field10, String field11, Integer field12, Hashtable field13)
    {
        int __offset = beginRecord(buffer, (byte) 46);
        writeString(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeInt(buffer, 4, field4);
        writeInt(buffer, 5, field5);
        writeInt(buffer, 6, field6);
        writeBytes(buffer, 7, field7);
        writeString(buffer, 8, field8);
        writeBytes(buffer, 9, field9);
        writeInt(buffer, 10, field10);
        writeString(buffer, 11, field11);
        writeInteger(buffer, 12, field12);
        writeHashtableField(buffer, 13, field13);
        endRecord(buffer, __offset);
    }


    void writeRecord47(DataBuffer buffer, int field1, int field2, String field3, String field4, Integer field5, Hashtable field6, Integer field7)
    {
        int __offset = beginRecord(buffer, (byte) 47);
        writeInt(buffer, 1, field1);
        writeInt(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeInteger(buffer, 5, field5);
        writeHashtableField(buffer, 6, field6);
        writeInteger(buffer, 7, field7);
        endRecord(buffer, __offset);
    }


    /**
     * Tag 13 carries a sparse array of tables via writeHashtables, so null slots are preserved in
     * position. Tags 4 and 10 are counted int lists, and tags 3 and 11 are repeated-tag string
     * lists.
     */
    void writeRecord56(DataBuffer buffer, String field1, String field2, String[] field3, int[] field4, int field5, int field6, byte[] field7, String field8, byte[] field9, int[] field10, String[] field11, Integer field12, Hashtable[] field13)
    {
        int __offset = beginRecord(buffer, (byte) 56);
        writeString(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeStrings(buffer, 3, field3);
        writeInts(buffer, 4, field4);
        writeInt(buffer, 5, field5);
        writeInt(buffer, 6, field6);
        writeBytes(buffer, 7, field7);
        writeString(buffer, 8, field8);
        writeBytes(buffer, 9, field9);
        writeInts(buffer, 10, field10);
        writeStrings(buffer, 11, field11);
        writeInteger(buffer, 12, field12);
        writeHashtables(buffer, 13, field13);
        endRecord(buffer, __offset);
    }


    void writeRecord57(DataBuffer buffer, int[] field1, int field2, String[] field3, String field4, Integer field5)
    {
        int __offset = beginRecord(buffer, (byte) 57);
        writeInts(buffer, 1, field1);
        writeInt(buffer, 2, field2);
        writeStrings(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeInteger(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    void writeRecord58(DataBuffer buffer, int field1)
    {
        int __offset = beginRecord(buffer, (byte) 58);
        writeInt(buffer, 1, field1);
        endRecord(buffer, __offset);
    }


    void writeRecord63(DataBuffer buffer, int[] field1, String[] field2)
    {
        int __offset = beginRecord(buffer, (byte) 63);
        writeInts(buffer, 1, field1);
        writeStrings(buffer, 2, field2);
        endRecord(buffer, __offset);
    }


    void writeRecord65(DataBuffer buffer, int field1, String field2, Hashtable field3)
    {
        int __offset = beginRecord(buffer, (byte) 65);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeHashtableField(buffer, 3, field3);
        endRecord(buffer, __offset);
    }


    void writeRecord75(DataBuffer buffer, int field1, Integer field2)
    {
        int __offset = beginRecord(buffer, (byte) 75);
        writeInt(buffer, 1, field1);
        writeInteger(buffer, 2, field2);
        endRecord(buffer, __offset);
    }


    void writeRecord88(DataBuffer buffer, int[] field1, String field2, int field3, String field4, int field5)
    {
        int __offset = beginRecord(buffer, (byte) 88);
        writeInts(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeInt(buffer, 3, field3);
        writeString(buffer, 4, field4);
        writeInt(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    void writeRecord89(DataBuffer buffer, int field1, String field2, int field3, int field4, String field5)
    {
        int __offset = beginRecord(buffer, (byte) 89);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeInt(buffer, 3, field3);
        writeInt(buffer, 4, field4);
        writeString(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    /**
     * Each Positioned becomes a nested record whose id is 2.
     */
    void writeRecord90(DataBuffer buffer, int field1, Positioned[] field2)
    {
        int __offset = beginRecord(buffer, (byte) 90);
        writeInt(buffer, 1, field1);
        writePositionedArray(buffer, 2, field2);
        endRecord(buffer, __offset);
    }


    /**
     * Tags 2 and 3 are whole nested records inside this body. Each beginRecord/endRecord pair
     * keeps its offset in its own local variable, so the inner lengths are filled before the outer
     * one and the nesting stays consistent.
     */
    void writeRecord70(DataBuffer buffer, int field1, ItemDetailsInfo field2, AttributeInfo field3, String field4)
    {
        int __offset = beginRecord(buffer, (byte) 70);
        writeInt(buffer, 1, field1);
        writeItemDetailsInfo(buffer, 2, field2);
        writeAttributeInfo(buffer, 3, field3);
        writeString(buffer, 4, field4);
        endRecord(buffer, __offset);
    }


    void writeRecord72(DataBuffer buffer, int field1, int field2, String field3, String field4)
    {
        int __offset = beginRecord(buffer, (byte) 72);
        writeInt(buffer, 1, field1);
        writeInt(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeString(buffer, 4, field4);
        endRecord(buffer, __offset);
    }


    void writeRecord76(DataBuffer buffer, int field1, int field2, ItemDetailsInfo field3)
    {
        int __offset = beginRecord(buffer, (byte) 76);
        writeInt(buffer, 1, field1);
        writeInt(buffer, 2, field2);
        writeItemDetailsInfo(buffer, 3, field3);
        endRecord(buffer, __offset);
    }


    void writeRecord78(DataBuffer buffer, int field1, int field2, ItemDetailsInfo field3, AttributeRefInfo[] field4)
    {
        int __offset = beginRecord(buffer, (byte) 78);
        writeInt(buffer, 1, field1);
        writeInt(buffer, 2, field2);
        writeItemDetailsInfo(buffer, 3, field3);
        writeAttributeRefInfoArray(buffer, 4, field4);
        endRecord(buffer, __offset);
    }


    void writeRecord79(DataBuffer buffer, int field1, String field2, MetadataInfo[] field3, AttributeInfo[] field4, int[] field5)
    {
        int __offset = beginRecord(buffer, (byte) 79);
        writeInt(buffer, 1, field1);
        writeString(buffer, 2, field2);
        writeMetadataInfoArray(buffer, 3, field3);
        writeAttributeInfoArray(buffer, 4, field4);
        writeInts(buffer, 5, field5);
        endRecord(buffer, __offset);
    }


    /**
     * field1 is an Integer, so when it is null the body starts at tag 2. The BindingInfo follows
     * as a nested record with id 4.
     */
    void writeRecord81(DataBuffer buffer, Integer field1, int field2, String field3, BindingInfo field4)
    {
        int __offset = beginRecord(buffer, (byte) 81);
        writeInteger(buffer, 1, field1);
        writeInt(buffer, 2, field2);
        writeString(buffer, 3, field3);
        writeBindingInfo(buffer, 4, field4);
        endRecord(buffer, __offset);
    }


    // Consumes the tag byte only when it matches; never reads past the end of the record.
    protected boolean matchesTag(DataBuffer buffer, int end, int tag) throws EOFException
    {
        // Checking end first stops a reader from mistaking the next record's id, or a parent's
        // next field, for a tag when trailing fields are absent. On a mismatch the byte is pushed
        // back so the next reader can test it. For example, with only tags 1 and 3 present, a
        // tag-2 read sees 3, backs up and yields its default, and the tag-3 read then matches.
        if (buffer.getPosition() == end)
            return false;
        if (buffer.readByte() != tag)
        {
            buffer.setPosition(buffer.getPosition() - 1);
            return false;
        }
        return true;
    }


    protected int readInt(DataBuffer buffer, int end, int tag) throws EOFException
    {
        // An absent field yields 0, the same as a written 0. Use readInteger where the two must be
        // told apart.
        if (matchesTag(buffer, end, tag))
        {
            switch (buffer.readCompressedInt())
            {
                case 1: return buffer.readByte() & 0xff;
                case 2: return buffer.readShort() & 0xffff;
                case 4: return buffer.readInt();
            }
        }
        return 0;
    }


    /**
     * Same decoding as readInt, but an absent field yields null.
     */
    protected Integer readInteger(DataBuffer buffer, int end, int tag) throws EOFException
    {
        if (matchesTag(buffer, end, tag))
        {
            switch (buffer.readCompressedInt())
            {
                case 1: return new Integer(buffer.readByte() & 0xff);
                case 2: return new Integer(buffer.readShort() & 0xffff);
                case 4: return new Integer(buffer.readInt());
            }
        }
        return null;
    }


    private void checkLength(DataBuffer buffer, int length) throws EOFException
    {
        // The bytes that remain are the backing array length minus arrayStart and the position.
        // With a 100-byte array, arrayStart 10 and position 30, any length above 60, or any
        // negative length, throws EOFException before anything is allocated or decoded.
        if (length < 0 || length > buffer.getArray().length - buffer.getArrayStart() - buffer.getPosition())
            throw new EOFException();
    }


    protected String readString(DataBuffer buffer, int end, int tag) throws EOFException
    {
        if (matchesTag(buffer, end, tag))
        {
            int length = buffer.readCompressedInt();
            checkLength(buffer, length);
            try
            {
                // Decodes straight from the backing array, adding arrayStart because positions are
                // relative to it, then skips the same number of bytes to move past the string.
                String value = new String(buffer.getArray(),
                        buffer.getPosition() + buffer.getArrayStart(),
                        length, "UTF-8");
                buffer.skipBytes(length);
                return value;
            }
            catch (UnsupportedEncodingException ex)
            {
            }
        }
        return null;
    }


    protected boolean readBoolean(DataBuffer buffer, int end, int tag) throws EOFException
    {
        // The size byte is read and ignored; any nonzero value byte means true. An absent tag
        // yields false.
        if (matchesTag(buffer, end, tag))
        {
            buffer.readCompressedInt();
            return buffer.readByte() != 0;
        }
        return false;
    }


    protected Boolean readBooleanObject(DataBuffer buffer, int end, int tag) throws EOFException
    {
        // Three outcomes: null for an absent tag, otherwise true or false from the value byte.
        if (matchesTag(buffer, end, tag))
        {
            buffer.readCompressedInt();
            return new Boolean(buffer.readByte() != 0);
        }
        return null;
    }


    protected byte[] readBytes(DataBuffer buffer, int end, int tag) throws EOFException
    {
        if (matchesTag(buffer, end, tag))
        {
            // Any failure inside readByteArray is caught. It prints a message and yields null
            // instead of ending the record.
            try
            {
                return buffer.readByteArray();
            }
            catch (Exception ex)
            {
            	System.out.println("Error Reading Byte[] in ClientProxyProtocol.java");
            }
        }
        return null;
    }


    // Each occurrence of the tag carries one string.
    protected String[] readStrings(DataBuffer buffer, int end, int tag) throws EOFException
    {
        Vector list = new Vector();
        while (matchesTag(buffer, end, tag))
        {
            // matchesTag has consumed the tag, so stepping back one byte lets readString match the
            // same tag again and read the string. The loop ends at the first byte that is not this
            // tag, or at end.
            buffer.setPosition(buffer.getPosition() - 1);
            list.addElement(readString(buffer, end, tag));
        }
        // With no matching tag the result is an empty array, never null.
        return (String[]) list.toArray(new String[list.size()]);
    }


    protected int[] readInts(DataBuffer buffer, int end, int tag) throws EOFException
    {
        int[] list = null;
        if (matchesTag(buffer, end, tag))
        {
            // The count is the four-byte value that writeInts backfilled. A count of 0 or below
            // returns null without reading elements. A positive count is checked against the bytes
            // left before the array is allocated, so a corrupt count throws EOFException instead
            // of allocating a huge array.
            int length = buffer.readInt();
            if(length >0){
            	checkLength(buffer, length);
            	list = new int[length];
                for (int i = 0; i < list.length; i++)
                    list[i] = buffer.readCompressedInt();
            }
            
        }
        return list;
    }


    protected long[] readLongs(DataBuffer buffer, int end, int tag) throws EOFException
    {
    	long[] list = null;
    	if (matchesTag(buffer, end, tag))
        {
            // Same handling as readInts: a non-positive count gives null, and a positive one is
            // checked against the remaining bytes before allocation.
            int length = buffer.readInt();
    		if(length >0){
    			checkLength(buffer, length);
    			list = new long[length];
                for (int i = 0; i < list.length; i++)
                    list[i] = buffer.readCompressedLong();
    		}
        }
        return list;
    }

    /**
     * An absent tag yields 0, the same as a written 0.
     */
    protected long readLong(DataBuffer buffer, int end, int tag) throws EOFException
    {
        if (matchesTag(buffer, end, tag))
        {
            return buffer.readCompressedLong();
        }
        return 0;
    }

    /**
     * Takes no end argument and trusts the entry count it reads, so it must be positioned exactly
     * at the count that writeHashtable wrote.
     */
    public Hashtable readHashtable(DataBuffer buffer) throws EOFException
    {
        Hashtable map = new Hashtable();
        int entryCount = buffer.readCompressedInt();
        for (int count = 0; count < entryCount; count++)
        {
            byte keyType = buffer.readByte();
            // The two-byte length is needed only for unknown types. Types 1 and 2 are parsed from
            // their own compressed-int framing.
            short keyLength = buffer.readShort();
    
            Object key;
            switch (keyType)
            {
                case 1:
                {
                    int intValue = buffer.readCompressedInt();
                    key = new Integer(intValue);
                    break;
                }
    
                case 2:
                {
                    int length = buffer.readCompressedInt();
                    // Bounds the string length by the remaining bytes before decoding, the same
                    // guard readString uses.
                    checkLength(buffer, length);
                    try
                    {
                        key = new String(buffer.getArray(), buffer.getPosition() + buffer.getArrayStart(), length, "UTF-8");
                        buffer.skipBytes(length);
                    }
                    catch (UnsupportedEncodingException ex)
                    {
                        throw new RuntimeException("Unsupported string encoding in Hashtable");
                    }
                    break;
                }
    
                default:
                {
                    // An unknown type is skipped by its declared length and its entry is dropped,
                    // so the rest of the table stays readable.
                    buffer.skipBytes(keyLength);
                    key = null;
                    break;
                }
            }
    
            byte valueType = buffer.readByte();
            short valueLength = buffer.readShort();
    
            Object value;
            switch (valueType)
            {
                case 1:
                {
                    int intValue = buffer.readCompressedInt();
                    value = new Integer(intValue);
                    break;
                }
    
                case 2:
                {
                    int length = buffer.readCompressedInt();
                    checkLength(buffer, length);
                    try
                    {
                        value = new String(buffer.getArray(), buffer.getPosition() + buffer.getArrayStart(), length, "UTF-8");
                        buffer.skipBytes(length);
                    }
                    catch (UnsupportedEncodingException ex)
                    {
                        throw new RuntimeException("Unsupported string encoding in Hashtable");
                    }
                    break;
                }
    
                default:
                {
                    buffer.skipBytes(valueLength);
                    value = null;
                    break;
                }
            }

            // An entry is kept only when both key and value were recognised; an entry with an
            // unknown key or value type leaves no trace in the map.
            if (key != null && value != null)
            {
                map.put(key, value);
            }
        }
    
        return map;
    }


    protected Hashtable[] readHashtables(DataBuffer buffer, int end, int tag) throws EOFException
    {
        Hashtable[] tables = null;
        if (matchesTag(buffer, end, tag))
        {
            // Reads the two shorts that writeHashtables backfilled: the original array length,
            // then the number of stored slots. A length of 0 or less yields null.
            short length = buffer.readShort();
            short count = buffer.readShort();
            if(length > 0){
            	tables = new Hashtable[length];
                for (int i = 0; i < count; i++)
                {
                    int index = buffer.readCompressedInt();
                    Hashtable table = readHashtable(buffer);
                    // An index outside the array is still fully read, so the position stays right,
                    // but its table is dropped.
                    if (index >= 0 && index < tables.length)
                        tables[index] = table;
                }
            }
            
        }
        return tables;
    }


    protected Hashtable readHashtableField(DataBuffer buffer, int end, int tag) throws EOFException
    {
        // An absent tag yields null. writeHashtableField writes no tag for an empty table, so both
        // cases arrive as null.
        if (matchesTag(buffer, end, tag))
            return readHashtable(buffer);
        return null;
    }


    void verifyIntegrity(DataBuffer buffer, Object callback) throws IOException
    {
        // Reads records back to back until no bytes remain. Each readRecord call leaves the
        // position at the id byte of the next record.
        while (buffer.available() > 0)
            readRecord(buffer);
    }


    protected void readRecord(DataBuffer buffer)
    {
        try
        {
            byte id = buffer.readByte();
            // The length is the value that endRecord put into the three-byte slot. It counts body
            // bytes only, so the body ends at the current position plus that length.
            int length = buffer.readCompressedInt();
            int end = buffer.getPosition() + length;

            dispatchRecord(buffer, id, end);
            // Jumping to end skips any fields that dispatchRecord did not read, and the whole body
            // of an unknown id, so the next record always starts aligned.
            buffer.setPosition(end);
        }
        catch (EOFException ex)
        {
        }
    }


    protected void dispatchRecord(DataBuffer buffer, int id, int end) throws EOFException
    {
        // Java evaluates method arguments left to right, so the reads in each call happen in the
        // order written, and that order must match the ascending tags in the body. Every case
        // reads tag 0 first. An id with no case reads nothing and is skipped by readRecord.
        switch (id)
        {
            case 0:
            {
                onEmptyRequest(readInt(buffer, end, 0), readInt(buffer, end, 1), readInt(buffer, end, 2), readInt(buffer, end, 3),
                               readBytes(buffer, end, 4));
                break;
            }

            case 1:
            {
                // Twenty-one fields with tags 0 to 20. Tags 12 and 13 are repeated-tag string
                // lists, and tag 20 is a table that is null when absent.
                onLoginRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2), readString(buffer, end, 3),
                        readString(buffer, end, 4), readString(buffer, end, 5), readInt(buffer, end, 6), readString(buffer, end, 7),
                        readString(buffer, end, 8), readInt(buffer, end, 9), readString(buffer, end, 10), readString(buffer, end, 11),
                        readStrings(buffer, end, 12), readStrings(buffer, end, 13), readString(buffer, end, 14), readString(buffer, end, 15),
                        readString(buffer, end, 16), readString(buffer, end, 17), readString(buffer, end, 18), readString(buffer, end, 19),
                        readHashtableField(buffer, end, 20));
                break;
            }

            case 3:
            {
                onLogout(readInt(buffer, end, 0), readString(buffer, end, 1));
                break;
            }

            case 4:
            {
                onKeepAlive(readInt(buffer, end, 0));
                break;
            }

            case 6:
            {
                // Three string lists sit under consecutive tags 2, 3 and 4. Each list stops at the
                // first byte carrying the next tag, so an empty list just means that tag never
                // appears.
                onContactListUpdateRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readStrings(buffer, end, 2),
                        readStrings(buffer, end, 3), readStrings(buffer, end, 4), readInteger(buffer, end, 5));
                break;
            }

            case 7:
            {
                onAddGroupRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readBooleanObject(buffer, end, 2));
                break;
            }

            case 9:
            {
                onRemoveGroupRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2));
                break;
            }

            case 11:
            {
                onRenameGroupRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2), readString(buffer, end, 3));
                break;
            }

            case 13:
            {
                onAddContactRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readStrings(buffer, end, 2), readStrings(buffer, end, 3),
                        readString(buffer, end, 4), readInt(buffer, end, 5), readString(buffer, end, 6), readInteger(buffer, end, 7));
                break;
            }

            case 16:
            {
                // Tags 2 and 4 use readBoolean, so an absent flag reaches the handler as false.
                // The trailing readInteger gives null when tag 5 is missing.
                onAcceptContactResponse(readInt(buffer, end, 0), readString(buffer, end, 1), readBoolean(buffer, end, 2),
                        readString(buffer, end, 3), readBoolean(buffer, end, 4), readInteger(buffer, end, 5));
                break;
            }

            case 17:
            {
                onRemoveContactRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readStrings(buffer, end, 2),
                        readStrings(buffer, end, 3), readBoolean(buffer, end, 4));
                break;
            }

            case 19:
            {
                onUpdateContactRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2),
                        readInt(buffer, end, 3), readInteger(buffer, end, 4), readHashtableField(buffer, end, 5));
                break;
            }

            case 21:
            {
                onBlockContactRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readBoolean(buffer, end, 2),
                        readInt(buffer, end, 3));
                break;
            }

            case 23:
            {
                onSetPresence(readInt(buffer, end, 0), readBoolean(buffer, end, 1), readInt(buffer, end, 2), readString(buffer, end, 3),
                        readString(buffer, end, 4), readHashtableField(buffer, end, 5), readInteger(buffer, end, 6));
                break;
            }

            case 25:
            {
                onTyping(readInt(buffer, end, 0), readString(buffer, end, 1), readBoolean(buffer, end, 2), readString(buffer, end, 3));
                break;
            }

            case 26:
            {
                onMessage(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2), readString(buffer, end, 3),
                        readString(buffer, end, 4), readString(buffer, end, 5), readInteger(buffer, end, 6));
                break;
            }

            case 27:
            {
                onInviteParticipantRequest(readInt(buffer, end, 0), readStrings(buffer, end, 1), readString(buffer, end, 2),
                        readString(buffer, end, 3), readString(buffer, end, 4), readString(buffer, end, 5));
                break;
            }

            case 30:
            {
                onAcceptInvitationResponse(readInt(buffer, end, 0), readStrings(buffer, end, 1), readString(buffer, end, 2),
                        readBoolean(buffer, end, 3), readString(buffer, end, 4));
                break;
            }

            case 31:
            {
                onLeaveConversation(readInt(buffer, end, 0), readStrings(buffer, end, 1), readString(buffer, end, 2), readString(buffer, end, 3));
                break;
            }

            case 32:
            {
                onMoveContactRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2),
                        readString(buffer, end, 3), readString(buffer, end, 4), readString(buffer, end, 5));
                break;
            }

            case 36:
            {
                onMultiMessage(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2), readStrings(buffer, end, 3),
                        readString(buffer, end, 4), readString(buffer, end, 5), readBooleanObject(buffer, end, 6), readInteger(buffer, end, 7));
                break;
            }

            case 37:
            {
                onOriginIconRequest(readInt(buffer, end, 0), readInt(buffer, end, 1));
                break;
            }

            case 39:
            {
                onCancelInviteRequest(readInt(buffer, end, 0), readString(buffer, end, 1));
                break;
            }

            case 43:
            {
                onSetDormantMode(readInt(buffer, end, 0), readBoolean(buffer, end, 1));
                break;
            }

            case 44:
            {
                onOffTheRecord(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2), readBoolean(buffer, end, 3));
                break;
            }

            case 45:
            {
                onSetAlert(readInt(buffer, end, 0), readString(buffer, end, 1), readBoolean(buffer, end, 2));
                break;
            }

            case 46:
            {
                // Fourteen fields. The ints under tags 4, 5, 6 and 10 arrive as 0 when absent,
                // while the Integer under tag 12 and the table under tag 13 arrive as null.
                onContentMessage(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2), readString(buffer, end, 3),
                        readInt(buffer, end, 4), readInt(buffer, end, 5), readInt(buffer, end, 6), readBytes(buffer, end, 7),
                        readString(buffer, end, 8), readBytes(buffer, end, 9), readInt(buffer, end, 10), readString(buffer, end, 11),
                        readInteger(buffer, end, 12), readHashtableField(buffer, end, 13));
                break;
            }

            case 47:
            {
                onContentRequest(readInt(buffer, end, 0), readInt(buffer, end, 1), readInt(buffer, end, 2), readString(buffer, end, 3),
                        readString(buffer, end, 4), readInteger(buffer, end, 5), readHashtableField(buffer, end, 6), readInteger(buffer, end, 7));
                break;
            }

            case 48:
            {
                onDisplayImageRequest(readInt(buffer, end, 0), readStrings(buffer, end, 1), readStrings(buffer, end, 2),readInts(buffer, end, 3));
                break;
            }

            case 50:
            {
                onSetDisplayImage(readInt(buffer, end, 0), readInt(buffer, end, 1), readString(buffer, end, 2), readBytes(buffer, end, 3),
                        readString(buffer, end, 4));
                break;
            }

            case 53:
            {
                // Tag 6 is read as a compressed long, matching writeLong's layout of tag followed
                // directly by the value.
                onOfflineMessage(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2), readString(buffer, end, 3),
                        readString(buffer, end, 4), readString(buffer, end, 5), readLong(buffer, end, 6), readInteger(buffer, end, 7));
                break;
            }

            case 54:
            {
                onSetStealthModeRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readInt(buffer, end, 2), readInt(buffer, end, 3));
                break;
            }

            case 56:
            {
                // Tag 13 is decoded by readHashtables, which rebuilds the sparse array at its
                // original length with tables placed back at their indexes.
                onMultiContentMessage(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2), readStrings(buffer, end, 3),
                        readInts(buffer, end, 4), readInt(buffer, end, 5), readInt(buffer, end, 6), readBytes(buffer, end, 7),
                        readString(buffer, end, 8), readBytes(buffer, end, 9), readInts(buffer, end, 10), readStrings(buffer, end, 11),
                        readInteger(buffer, end, 12), readHashtables(buffer, end, 13));
                break;
            }

            case 57:
            {
                onMultiContentRequest(readInt(buffer, end, 0), readInts(buffer, end, 1), readInt(buffer, end, 2), readStrings(buffer, end, 3),
                        readString(buffer, end, 4), readInteger(buffer, end, 5));
                break;
            }

            case 60:
            {
                onAddressBookUpdate(readInt(buffer, end, 0), readString(buffer, end, 1), readInt(buffer, end, 2), readInts(buffer, end, 3),
                        readStrings(buffer, end, 4));
                break;
            }

            case 61:
            {
                onSetOptions(readInt(buffer, end, 0), readInts(buffer, end, 1), readStrings(buffer, end, 2));
                break;
            }

            case 62:
            {
                onSystemPropertiesRequest(readInt(buffer, end, 0));
                break;
            }

            case 64:
            {
                onContactPropertiesRequest(readInt(buffer, end, 0), readString(buffer, end, 1));
                break;
            }

            case 65:
            {
                onAddressBookRefreshRequest(readInt(buffer, end, 0), readStrings(buffer, end, 1));
                break;
            }

            case 67:
            {
                onLookupRequest(readInt(buffer, end, 0), readInts(buffer, end, 1), readInt(buffer, end, 2), readStrings(buffer, end, 3),
                        readInts(buffer, end, 4), readInt(buffer, end, 5), readInteger(buffer, end, 6));
                break;
            }

            case 69:
            {
                onJoinChatRequest(readInt(buffer, end, 0), readString(buffer, end, 1), readString(buffer, end, 2));
                break;
            }
            case 71:
            {
                onUpdateChatRoomParticipantRequest(readInt(buffer, end, 0), readInt(buffer, end, 1), readString(buffer, end, 2),
                        readString(buffer, end, 3));
                break;
            }


            case 73:
            {
                // Tag 2 is a nested record read in required mode. If it is missing, the reader
                // jumps to end and the handler gets null. It is the last field, so nothing else is
                // skipped.
                onChatRoomRequest(readInt(buffer, end, 0), readInt(buffer, end, 1), readItemDetailsInfo(buffer, end, 2, true));
                break;
            }

            case 77:
            {
                // Tag 3 holds zero or more nested records. Each is read up to its own length, so
                // unknown trailing fields inside an entry are skipped.
                onChatRoomAttributesRequest(readInt(buffer, end, 0), readInt(buffer, end, 1), readString(buffer, end, 2),
                        readMetadataInfoArray(buffer, end, 3));
                break;
            }

            case 80:
            {
                // Required-mode nested read, as in case 73. A missing tag 3 gives null and moves
                // the position to the record end.
                onUpdateAccessListRequest(readInt(buffer, end, 0), readInt(buffer, end, 1), readString(buffer, end, 2),
                        readBindingInfo(buffer, end, 3, true));
                break;
            }

            case 82:
            {
                onBalanceRequest(readInt(buffer, end, 0), readString(buffer, end, 1));
                break;
            }

            case 91:
            {
                onPlaceCall(readInt(buffer, end, 0), readInt(buffer, end, 1), readString(buffer, end, 2));
                break;
            }
            case 92:
            {
                onGetVoiceMails(readInt(buffer, end, 0), readInt(buffer, end, 1));
                break;
            }
            case 93:
            {
                onDeleteVoiceMail(readInt(buffer, end, 0), readInt(buffer, end, 1));
                break;
            }
            case 94:
            {
                onListenVoiceMail(readInt(buffer, end, 0), readInt(buffer, end, 1), readInt(buffer, end, 2));
                break;
            }
        }
    }


    /**
     * Written as a nested record whose id is the caller's tag, so the nested-array readers can
     * consume it with matchesTag and then readCompressedInt for the length. A null item writes
     * nothing. The modified flag is always written.
     */
    public void writeItem(DataBuffer buffer, int tag, Item item)
    {
        if (item != null)
        {
            int __offset = beginRecord(buffer, (byte) tag);
            writeString(buffer, 1, item.getName());
            writeString(buffer, 2, item.getGroup());
            writeAttributeInfoArray(buffer, 3, item.getAttributes());
            writeString(buffer, 4, item.getEtag());
            writeBoolean(buffer, 5, item.isModified());
            endRecord(buffer, __offset);
        }
    }


    /**
     * Each element carries the same tag as its own nested record, and null elements are skipped.
     */
    public void writeItemArray(DataBuffer buffer, int tag, Item[] items)
    {
        if (items != null)
        {
            for (int i = 0; i < items.length; i++)
                writeItem(buffer, tag, items[i]);
        }
    }


    /**
     * Eleven fields. The hidden and read-only flags and the data type are always written. Minimum,
     * maximum and default are Integers and left out when null. Indexes are a counted int list and
     * values are a repeated-tag string list.
     */
    public void writeAttributeInfo(DataBuffer buffer, int tag, AttributeInfo info)
    {
        if (info != null)
        {
            int __offset = beginRecord(buffer, (byte) tag);
            writeString(buffer, 1, info.getName());
            writeString(buffer, 2, info.getGroup());
            writeBoolean(buffer, 3, info.isHidden());
            writeBoolean(buffer, 4, info.isReadOnly());
            writeInt(buffer, 5, info.getDataType());
            writeString(buffer, 6, info.getTitle());
            writeInts(buffer, 7, info.getIndexes());
            writeStrings(buffer, 8, info.getValues());
            writeInteger(buffer, 9, info.getMinimum());
            writeInteger(buffer, 10, info.getMaximum());
            writeInteger(buffer, 11, info.getDefault());
            endRecord(buffer, __offset);
        }
    }


    public void writeAttributeInfoArray(DataBuffer buffer, int tag, AttributeInfo[] infos)
    {
        if (infos != null)
        {
            for (int i = 0; i < infos.length; i++)
                writeAttributeInfo(buffer, tag, infos[i]);
        }
    }


    /**
     * Both ints under tags 1 and 5 and 6 are always written. Tag 1 holds the object's own position
     * value, not a buffer offset.
     */
    public void writePositioned(DataBuffer buffer, int tag, Positioned positioned)
    {
        if (positioned != null)
        {
            int __offset = beginRecord(buffer, (byte) tag);
            writeInt(buffer, 1, positioned.getPosition());
            writeString(buffer, 2, positioned.getGroup());
            writeString(buffer, 3, positioned.getTitle());
            writeString(buffer, 4, positioned.getSubtitle());
            writeInt(buffer, 5, positioned.getStart());
            writeInt(buffer, 6, positioned.getEnd());
            endRecord(buffer, __offset);
        }
    }


    public void writePositionedArray(DataBuffer buffer, int tag, Positioned[] positioned)
    {
        if (positioned != null)
        {
            for (int i = 0; i < positioned.length; i++)
                writePositioned(buffer, tag, positioned[i]);
        }
    }


    /**
     * Tag 10 nests one record per binding inside this record's body. Inner lengths are filled
     * before the outer one because each writeBindingInfo call completes its own beginRecord and
     * endRecord first.
     */
    public void writeItemDetailsInfo(DataBuffer buffer, int tag, ItemDetailsInfo details)
    {
        if (details != null)
        {
            int __offset = beginRecord(buffer, (byte) tag);
            writeString(buffer, 1, details.getGroup());
            writeString(buffer, 2, details.getName());
            writeString(buffer, 3, details.getDescription());
            writeString(buffer, 4, details.getUrl());
            writeString(buffer, 5, details.getTag());
            writeInteger(buffer, 6, details.getOrder());
            writeInteger(buffer, 7, details.getSize());
            writeString(buffer, 8, details.getOwner());
            writeString(buffer, 9, details.getCategory());
            writeBindingInfoArray(buffer, 10, details.getBindings());
            endRecord(buffer, __offset);
        }
    }


    public void writeItemDetailsArray(DataBuffer buffer, int tag, ItemDetailsInfo[] details)
    {
        if (details != null)
        {
            for (int i = 0; i < details.length; i++)
                writeItemDetailsInfo(buffer, tag, details[i]);
        }
    }


    /**
     * Supplies the object that readItemDetailsInfo fills. Returning null makes the reader skip the
     * entry's bytes and return null.
     */
    abstract ItemDetailsInfo newListEntry();


    /**
     * Works in two modes. With required true it consumes the tag and length itself and narrows end
     * to the entry. With required false the caller has already consumed them and passes the
     * entry's end, and tag is ignored.
     */
    protected ItemDetailsInfo readItemDetailsInfo(DataBuffer buffer, int end, int tag, boolean required) throws EOFException
    {
        ItemDetailsInfo details = newListEntry();
        if (details != null)
        {
            if (required)
            {
                if (!matchesTag(buffer, end, tag))
                {
                    // A missing tag moves the position to the enclosing end. Any later fields of
                    // that record are not read, which is why dispatchRecord uses required mode
                    // only for a record's last field.
                    buffer.setPosition(end);
                    return null;
                }
                int length = buffer.readCompressedInt();
                end = buffer.getPosition() + length;
            }
            details.setGroup(readString(buffer, end, 1));
            details.setName(readString(buffer, end, 2));
            details.setDescription(readString(buffer, end, 3));
            details.setUrl(readString(buffer, end, 4));
            details.setTag(readString(buffer, end, 5));
            details.setOrder(readInteger(buffer, end, 6));
            details.setSize(readInteger(buffer, end, 7));
            details.setOwner(readString(buffer, end, 8));
            details.setCategory(readString(buffer, end, 9));
            details.setBindings(readBindingInfoArray(buffer, end, 10));
        }
        // Setting the position to end skips any fields in the entry that this method does not
        // read. It also skips the whole body when the factory gave null.
        buffer.setPosition(end);
        return details;
    }


    abstract ItemDetailsInfo[] newListEntryArray();


    protected ItemDetailsInfo[] readItemDetailsArray(DataBuffer buffer, int end, int tag) throws EOFException
    {
        Vector list = new Vector();
        while (matchesTag(buffer, end, tag))
        {
            int length = buffer.readCompressedInt();
            // The tag and length are consumed here, and the entry's end is computed from the
            // current position. The -1 tag is never tested because required is false.
            list.addElement(readItemDetailsInfo(buffer, buffer.getPosition() + length, -1, false));
        }
        // Vector.toArray fills the supplied array if it is large enough, otherwise it allocates a
        // new array of the same runtime type. A zero-length array from newListEntryArray therefore
        // works.
        return (ItemDetailsInfo[]) list.toArray(newListEntryArray());
    }


    public void writeBindingInfo(DataBuffer buffer, int tag, BindingInfo binding)
    {
        if (binding != null)
        {
            // Tag 3 is an Integer and left out when null. The record is nested with the caller's
            // tag as its id.
            int __offset = beginRecord(buffer, (byte) tag);
            writeString(buffer, 1, binding.getValue());
            writeString(buffer, 2, binding.getLabel());
            writeInteger(buffer, 3, binding.getIndex());
            endRecord(buffer, __offset);
        }
    }


    public void writeBindingInfoArray(DataBuffer buffer, int tag, BindingInfo[] bindings)
    {
        if (bindings != null)
        {
            for (int i = 0; i < bindings.length; i++)
                writeBindingInfo(buffer, tag, bindings[i]);
        }
    }


    abstract BindingInfo newAccessEntry();


    /**
     * Same two-mode scheme as readItemDetailsInfo. In required mode a missing tag jumps to the
     * enclosing end and returns null; otherwise the position ends at the entry's end whatever was
     * read.
     */
    protected BindingInfo readBindingInfo(DataBuffer buffer, int end, int tag, boolean required) throws EOFException
    {
        BindingInfo binding = newAccessEntry();
        if (binding != null)
        {
            if (required)
            {
                if (!matchesTag(buffer, end, tag))
                {
                    buffer.setPosition(end);
                    return null;
                }
                int length = buffer.readCompressedInt();
                end = buffer.getPosition() + length;
            }
            binding.setValue(readString(buffer, end, 1));
            binding.setLabel(readString(buffer, end, 2));
            binding.setIndex(readInteger(buffer, end, 3));
        }
        buffer.setPosition(end);
        return binding;
    }


    abstract BindingInfo[] newAccessEntryArray();


    /**
     * Collects consecutive nested binding records under one tag, each read up to its own length.
     * An empty result is a zero-length array built from newAccessEntryArray.
     */
    protected BindingInfo[] readBindingInfoArray(DataBuffer buffer, int end, int tag) throws EOFException
    {
        Vector list = new Vector();
        while (matchesTag(buffer, end, tag))
        {
            int length = buffer.readCompressedInt();
            list.addElement(readBindingInfo(buffer, buffer.getPosition() + length, -1, false));
        }
        return (BindingInfo[]) list.toArray(newAccessEntryArray());
    }


    public void writeMetadataInfo(DataBuffer buffer, int tag, MetadataInfo metadata)
    {
        if (metadata != null)
        {
            // Tag 1 is always written. Tags 3 and 4 are objects left out when null, and the
            // payload under tag 5 uses writeBytes framing.
            int __offset = beginRecord(buffer, (byte) tag);
            writeInt(buffer, 1, metadata.getId());
            writeString(buffer, 2, metadata.getTitle());
            writeInteger(buffer, 3, metadata.getCount());
            writeBooleanObject(buffer, 4, metadata.isActive());
            writeBytes(buffer, 5, metadata.getPayload());
            endRecord(buffer, __offset);
        }
    }


    public void writeMetadataInfoArray(DataBuffer buffer, int tag, MetadataInfo[] metadata)
    {
        if (metadata != null)
        {
            for (int i = 0; i < metadata.length; i++)
                writeMetadataInfo(buffer, tag, metadata[i]);
        }
    }


    abstract MetadataInfo newParticipantEntry();


    /**
     * Mirrors writeMetadataInfo field by field. Absent tag 1 gives id 0, and absent object fields
     * stay null.
     */
    protected MetadataInfo readMetadataInfo(DataBuffer buffer, int end, int tag, boolean required) throws EOFException
    {
        MetadataInfo metadata = newParticipantEntry();
        if (metadata != null)
        {
            if (required)
            {
                if (!matchesTag(buffer, end, tag))
                {
                    buffer.setPosition(end);
                    return null;
                }
                int length = buffer.readCompressedInt();
                end = buffer.getPosition() + length;
            }
            metadata.setId(readInt(buffer, end, 1));
            metadata.setTitle(readString(buffer, end, 2));
            metadata.setCount(readInteger(buffer, end, 3));
            metadata.setActive(readBooleanObject(buffer, end, 4));
            metadata.setPayload(readBytes(buffer, end, 5));
        }
        buffer.setPosition(end);
        return metadata;
    }


    abstract MetadataInfo[] newParticipantEntryArray();


    /**
     * Each matching tag introduces one nested metadata record whose length sets the end for that
     * entry.
     */
    protected MetadataInfo[] readMetadataInfoArray(DataBuffer buffer, int end, int tag) throws EOFException
    {
        Vector list = new Vector();
        while (matchesTag(buffer, end, tag))
        {
            int length = buffer.readCompressedInt();
            list.addElement(readMetadataInfo(buffer, buffer.getPosition() + length, -1, false));
        }
        return (MetadataInfo[]) list.toArray(newParticipantEntryArray());
    }


    public void writeAttributeRefInfo(DataBuffer buffer, int tag, AttributeRefInfo ref)
    {
        if (ref != null)
        {
            // A two-int record. Both fields are always written, so each entry holds at least two
            // tag-size-value triples.
            int __offset = beginRecord(buffer, (byte) tag);
            writeInt(buffer, 1, ref.getAttributeId());
            writeInt(buffer, 2, ref.getKind());
            endRecord(buffer, __offset);
        }
    }


    public void writeAttributeRefInfoArray(DataBuffer buffer, int tag, AttributeRefInfo[] refs)
    {
        if (refs != null)
        {
            for (int i = 0; i < refs.length; i++)
                writeAttributeRefInfo(buffer, tag, refs[i]);
        }
    }


    abstract AttributeRefInfo newPropertyEntry();


    /**
     * Both ints fall back to 0 when absent. In required mode a missing tag returns null and moves
     * to the enclosing end.
     */
    protected AttributeRefInfo readAttributeRefInfo(DataBuffer buffer, int end, int tag, boolean required) throws EOFException
    {
        AttributeRefInfo ref = newPropertyEntry();
        if (ref != null)
        {
            if (required)
            {
                if (!matchesTag(buffer, end, tag))
                {
                    buffer.setPosition(end);
                    return null;
                }
                int length = buffer.readCompressedInt();
                end = buffer.getPosition() + length;
            }
            ref.setAttributeId(readInt(buffer, end, 1));
            ref.setKind(readInt(buffer, end, 2));
        }
        buffer.setPosition(end);
        return ref;
    }


    abstract AttributeRefInfo[] newPropertyEntryArray();


    /**
     * Same collection loop as the other nested arrays: the tag is consumed, then the length, and
     * each entry is read up to its own end.
     */
    protected AttributeRefInfo[] readAttributeRefInfoArray(DataBuffer buffer, int end, int tag) throws EOFException
    {
        Vector list = new Vector();
        while (matchesTag(buffer, end, tag))
        {
            int length = buffer.readCompressedInt();
            list.addElement(readAttributeRefInfo(buffer, buffer.getPosition() + length, -1, false));
        }
        return (AttributeRefInfo[]) list.toArray(newPropertyEntryArray());
    }


    /**
     * Handlers that dispatchRecord calls with fields in tag order starting at 0. Absent ints and
     * longs arrive as 0, absent booleans as false, and absent Integer, Boolean, String, byte[] and
     * table fields as null. Absent string lists arrive as empty arrays, absent int lists as null.
     */
    abstract void onEmptyRequest(int field0, int field1, int field2, int field3, byte[] field4);


    /**
     * field12 and field13 are never null; they are empty arrays when no tag-12 or tag-13 strings
     * were present.
     */
    abstract void onLoginRequest(int field0, String field1, String field2, String field3, String field4, String field5, int field6, String field7, String field8,
                                 int field9, String field10, String field11, String[] field12, String[] field13, String field14, String field15, String field16,
                                 String field17, String field18, String field19, Hashtable field20);


    abstract void onLogout(int field0, String field1);


    abstract void onKeepAlive(int field0);


    abstract void onContactListUpdateRequest(int field0, String field1, String[] field2, String[] field3, String[] field4, Integer field5);


    abstract void onAddGroupRequest(int field0, String field1, Boolean field2);


    abstract void onRemoveGroupRequest(int field0, String field1, String field2);


    abstract void onRenameGroupRequest(int field0, String field1, String field2, String field3);


    abstract void onAddContactRequest(int field0, String field1, String[] field2, String[] field3, String field4, int field5, String field6, Integer field7);


    abstract void onAcceptContactResponse(int field0, String field1, boolean field2, String field3, boolean field4, Integer field5);


    abstract void onRemoveContactRequest(int field0, String field1, String[] field2, String[] field3, boolean field4);


    abstract void onUpdateContactRequest(int field0, String field1, String field2, int field3, Integer field4, Hashtable field5);


    abstract void onMoveContactRequest(int field0, String field1, String field2, String field3, String field4, String field5);


    abstract void onBlockContactRequest(int field0, String field1, boolean field2, int field3);


    abstract void onLookupRequest(int field0, int[] field1, int field2, String[] field3, int[] field4, int field5, Integer field6);


    abstract void onAddressBookUpdate(int field0, String field1, int field2, int[] field3, String[] field4);


    abstract void onAddressBookRefreshRequest(int field0, String[] field1);


    abstract void onSetOptions(int field0, int[] field1, String[] field2);


    abstract void onOriginIconRequest(int field0, int field1);


    abstract void onCancelInviteRequest(int field0, String field1);


    abstract void onBalanceRequest(int field0, String field1);


    /**
     * field1 comes from readBoolean, so an absent flag is false. field6 comes from readInteger and
     * is null when absent.
     */
    abstract void onSetPresence(int field0, boolean field1, int field2, String field3, String field4, Hashtable field5, Integer field6);

    abstract void onSetStealthModeRequest(int field0, String field1, int field2, int field3);

    abstract void onDisplayImageRequest(int field0,String[] field1, String[] field2,int[] field3);

    abstract void onSetDisplayImage(int field0,int field1,String field2,byte[] field3,String field4);

    abstract void onSetDormantMode(int field0, boolean field1);


    abstract void onSetAlert(int field0, String field1, boolean field2);


    abstract void onOffTheRecord(int field0, String field1, String field2, boolean field3);


    abstract void onTyping(int field0, String field1, boolean field2, String field3);


    abstract void onMessage(int field0, String field1, String field2, String field3, String field4, String field5, Integer field6);


    abstract void onOfflineMessage(int field0, String field1, String field2, String field3, String field4, String field5, long field6, Integer field7);


    abstract void onMultiMessage(int field0, String field1, String field2, String[] field3, String field4, String field5, Boolean field6, Integer field7);


    abstract void onInviteParticipantRequest(int field0, String[] field1, String field2, String field3, String field4, String field5);


    abstract void onAcceptInvitationResponse(int field0, String[] field1, String field2, boolean field3, String field4);


    abstract void onLeaveConversation(int field0, String[] field1, String field2, String field3);


    abstract void onContentMessage(int field0, String field1, String field2, String field3, int field4, int field5, int field6, byte[] field7, String field8,
                                   byte[] field9, int field10, String field11, Integer field12, Hashtable field13);


    abstract void onContentRequest(int field0, int field1, int field2, String field3, String field4, Integer field5, Hashtable field6, Integer field7);


    /**
     * field13 keeps the sparse layout of writeHashtables: null slots stay null at their indexes,
     * and the whole array is null when the tag is absent.
     */
    abstract void onMultiContentMessage(int field0, String field1, String field2, String[] field3, int[] field4, int field5, int field6, byte[] field7, String field8,
                                        byte[] field9, int[] field10, String[] field11, Integer field12, Hashtable[] field13);


    abstract void onMultiContentRequest(int field0, int[] field1, int field2, String[] field3, String field4, Integer field5);


    abstract void onSystemPropertiesRequest(int field0);


    abstract void onContactPropertiesRequest(int field0, String field1);

    abstract void onPlaceCall(int field0, int field1, String field2);


    abstract void onGetVoiceMails(int field0, int field1);


    abstract void onDeleteVoiceMail(int field0, int field1);


    abstract void onListenVoiceMail(int field0, int field1, int field2);


    abstract void onJoinChatRequest(int field0, String field1, String field2);


    abstract void onUpdateChatRoomParticipantRequest(int field0, int field1, String field2, String field3);


    /**
     * field2 is null when tag 2 was missing or when newListEntry returned null.
     */
    abstract void onChatRoomRequest(int field0, int field1, ItemDetailsInfo field2);


    abstract void onChatRoomAttributesRequest(int field0, int field1, String field2, MetadataInfo[] field3);


    /**
     * field3 is null when tag 3 was missing or when newAccessEntry returned null.
     */
    abstract void onUpdateAccessListRequest(int field0, int field1, String field2, BindingInfo field3);
}
