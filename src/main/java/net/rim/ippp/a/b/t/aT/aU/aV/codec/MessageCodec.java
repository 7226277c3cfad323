/*
 * Encodes outbound messages into tagged, length-prefixed records and decodes inbound records into
 * typed handler callbacks. A record is a type byte, a three-byte size and a run of fields. Each
 * field is a tag byte followed by its size and value, or a nested record of the same shape. A
 * writer must call writeHeader first, append fields with the write helpers, and then call
 * writeLength to patch in the size. On input, processBuffer walks the records through readRecord,
 * which reads the fields in wire order and passes them to an abstract handleRecordN that
 * subclasses implement. Fields missing from a record arrive as null, 0, false or an empty array.
 */
package net.rim.ippp.a.b.t.aT.aU.aV.codec;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import net.rim.device.api.util.server.DataBuffer;
import net.rim.ippp.a.b.g.w.messaging.Attribute2;

public abstract class MessageCodec extends Packet {
    public int nextId = -1;
    /**
     * Tag that the leading number of each inbound record must carry. At 0 it matches SLOT_0, while
     * the writers here put cmdId under SLOT_1.
     */
    private int schema = 0;

    /**
     * Writes an int whose high byte is the record type and whose low three bytes are zero,
     * reserving those bytes for the size. Returns the offset just past them; pass that offset to
     * writeLength once the body is written.
     */
    public int writeHeader(DataBuffer buf, byte code) {
        buf.writeInt(code << 24);
        return buf.getPosition();
    }

    /**
     * Back-patches the size of everything written since pos0 into the three reserved bytes, then
     * restores the position to the end. The size is written 7 bits per byte, with the high bit set
     * on the first two bytes: a 300-byte body gives 0x80, 0x82, 0x2C. Only the low 21 bits are
     * kept, so a body must stay under 2,097,152 bytes. Nested records each keep their own pos0, so
     * an inner patch does not disturb the outer one.
     */
    public void writeLength(DataBuffer buf, int pos0) {
        int pos1 = buf.getPosition();
        int len = pos1 - pos0;

        buf.setPosition(pos0 - 3);

        // write 21-bit length
        buf.writeByte((len >> 14) & 0x07F | 0x080);
        buf.writeByte((len >> 7) & 0x07F | 0x080);
        buf.writeByte(len & 0x07F);

        buf.setPosition(pos1);
    }

    public void writeString(DataBuffer buf, int id, String value) {
        // A null value writes nothing, not even the tag; this is how an absent field is sent, and
        // the reader yields null for that slot.
        if (value == null) {
            return;
        }

        try {
            buf.writeByte(id);
            byte[] utf8 = value.getBytes("UTF-8");
            // The count written is of UTF-8 bytes, not chars, because readString uses it to bound
            // a byte range.
            buf.writeCompressedInt(utf8.length);
            buf.write(utf8);
        } catch (UnsupportedEncodingException e) {
            return;
        }
    }

    /**
     * Writes each element under the same tag, one after another, and readStrings gathers such a
     * run back into an array. Null elements are skipped, and an empty array writes nothing.
     */
    public void writeStrings(DataBuffer buf, int id, String[] value) {
        if (value == null) {
            return;
        }

        for (int ix = 0; ix < value.length; ix++) {
            writeString(buf, id, value[ix]);
        }
    }

    /**
     * Writes the tag, a width byte, and then the value in the smallest of 1, 2 or 4 bytes: 200
     * takes 1, 300 takes 2 and 70000 takes 4. A negative value passes the first test and is
     * written as its low byte, and readNumber masks one-byte values to 0..255. Only non-negative
     * numbers therefore read back unchanged.
     */
    public void writeNumber(DataBuffer buf, int id, int value) {
        buf.writeByte(id);

        if (value <= 0x000FF) {
            buf.writeByte(1);
            buf.writeByte(value);
        } else if (value <= 0x0FFFF) {
            buf.writeByte(2);
            buf.writeShort(value);
        } else {
            buf.writeByte(4);
            buf.writeInt(value);
        }
    }

    /**
     * The flag is always written, even when false, in the same tag, width, value shape as
     * writeNumber, which readBoolean reads back.
     */
    public void writeFlag(DataBuffer buf, int id, boolean value) {
        buf.writeByte(id);
        buf.writeByte(1);
        buf.writeByte(value ? 1 : 0);
    }

    /**
     * Writes the attribute as a nested record whose type byte is id, with key in tag 1, value in
     * tag 2 and each setting as a tag-3 nested record. Neither value nor its asSettings result is
     * checked, so both must be non-null.
     */
    public void writeAttribute(DataBuffer buf, int id, Attribute2 value) {
        int pos = writeHeader(buf, (byte) id);
        writeString(buf, 1, value.getKey());
        writeString(buf, 2, value.getValue());
        writeSettings(buf, 3, value.asSettings());
        writeLength(buf, pos);
    }

    public void writeAttributes(DataBuffer buf, int id, Attribute2[] items) {
        // items must be non-null, and each element becomes its own nested record under the same
        // id.
        for (int ix = 0; ix < items.length; ix++) {
            writeAttribute(buf, id, items[ix]);
        }
    }

    /**
     * Nested record under id: name in tag 1, value in tag 2, then the hidden and enabled flags in
     * tags 3 and 4, which are written even when false.
     */
    public void writeSetting(DataBuffer buf, int id, Setting item) {
        int pos = writeHeader(buf, (byte) id);
        writeString(buf, 1, item.getName());
        writeString(buf, 2, item.getValue());
        writeFlag(buf, 3, item.isHidden());
        writeFlag(buf, 4, item.isEnabled());
        writeLength(buf, pos);
    }

    @Override
    public void writeLoginResponse(DataBuffer buf, int cmdId, String sn, String pi, String ji) {
        // Every writer below follows this shape: a header with the record type, fields in
        // ascending tag order, then writeLength. Tags above 5 appear as plain numbers because
        // Slots goes only up to SLOT_5.
        int pos = writeHeader(buf, (byte) 2);
        writeNumber(buf, Slots.SLOT_1, cmdId);
        writeString(buf, Slots.SLOT_2, sn);
        writeString(buf, Slots.SLOT_3, pi);
        writeString(buf, Slots.SLOT_4, ji);
        writeLength(buf, pos);
    }

    @Override
    public void writeLogout(DataBuffer buf, int cmdId, String sn) {
        int pos = writeHeader(buf, (byte) 3);
        writeNumber(buf, Slots.SLOT_1, cmdId);
        writeString(buf, Slots.SLOT_2, sn);
        writeLength(buf, pos);
    }

    @Override
    public void writeKeepAlive(DataBuffer buf) {
        // With an empty body, writeLength patches a size of 0, so the record is only the type byte
        // and the three size bytes.
        int pos = writeHeader(buf, (byte) 4);
        writeLength(buf, pos);
    }

    @Override
    public void writeContactList(DataBuffer buf, String sn, Attribute2[] contacts) {
        int pos = writeHeader(buf, (byte) 6);
        writeString(buf, Slots.SLOT_1, sn);
        // contacts must be non-null; each contact becomes a nested record under SLOT_2 that
        // carries its own settings.
        writeAttributes(buf, Slots.SLOT_2, contacts);
        writeLength(buf, pos);
    }

    @Override
    public void writeAddGroupResponse(DataBuffer buf, int cmdId, String sn, String groupId, String errorCode,
            String errorMessage) {
        int pos = writeHeader(buf, (byte) 8);
        writeNumber(buf, Slots.SLOT_1, cmdId);
        writeString(buf, Slots.SLOT_2, sn);
        writeString(buf, Slots.SLOT_3, groupId);
        writeString(buf, Slots.SLOT_4, errorCode);
        writeString(buf, Slots.SLOT_5, errorMessage);
        writeLength(buf, pos);
    }

    @Override
    public void writeRemoveGroupResponse(DataBuffer buf, int cmdId, String sn, String groupId, String errorCode,
            String errorMessage) {
        int pos = writeHeader(buf, (byte) 10);
        writeNumber(buf, Slots.SLOT_1, cmdId);
        writeString(buf, Slots.SLOT_2, sn);
        writeString(buf, Slots.SLOT_3, groupId);
        writeString(buf, Slots.SLOT_4, errorCode);
        writeString(buf, Slots.SLOT_5, errorMessage);
        writeLength(buf, pos);
    }

    @Override
    public void writeInviteParticipantResponse(DataBuffer buf, int cmdId, String sn, String conv, String roster,
            String errorCode, String errorMessage) {
        int pos = writeHeader(buf, (byte) 12);
        writeNumber(buf, Slots.SLOT_1, cmdId);
        writeString(buf, Slots.SLOT_2, sn);
        writeString(buf, Slots.SLOT_3, conv);
        writeString(buf, Slots.SLOT_4, roster);
        writeString(buf, Slots.SLOT_5, errorCode);
        writeString(buf, 6, errorMessage);
        writeLength(buf, pos);
    }

    @Override
    public void writeAddContactResponse(DataBuffer buf, int cmdId, String sn, String contact, String groupId,
            String errorCode, String errorMessage, String nickname, String contactId) {
        int pos = writeHeader(buf, (byte) 14);
        writeNumber(buf, Slots.SLOT_1, cmdId);
        writeString(buf, Slots.SLOT_2, sn);
        writeString(buf, Slots.SLOT_3, contact);
        writeString(buf, Slots.SLOT_4, groupId);
        writeString(buf, Slots.SLOT_5, errorCode);
        writeString(buf, 6, errorMessage);
        writeString(buf, 7, nickname);
        writeString(buf, 8, contactId);
        writeLength(buf, pos);
    }

    @Override
    public void writeAcceptContactRequest(DataBuffer buf, String sn, String contact) {
        int pos = writeHeader(buf, (byte) 15);
        writeString(buf, Slots.SLOT_1, sn);
        writeString(buf, Slots.SLOT_2, contact);
        writeLength(buf, pos);
    }

    @Override
    public void writeRemoveContactResponse(DataBuffer buf, int cmdId, String sn, String oldGroupId, String contact,
            String errorCode, String errorMessage) {
        int pos = writeHeader(buf, (byte) 18);
        writeNumber(buf, Slots.SLOT_1, cmdId);
        writeString(buf, Slots.SLOT_2, sn);
        writeString(buf, Slots.SLOT_3, oldGroupId);
        writeString(buf, Slots.SLOT_4, contact);
        writeString(buf, Slots.SLOT_5, errorCode);
        writeString(buf, 6, errorMessage);
        writeLength(buf, pos);
    }

    @Override
    public void writeRenameContactResponse(DataBuffer buf, int cmdId, String sn, String contact, String nickname) {
        int pos = writeHeader(buf, (byte) 20);
        writeNumber(buf, Slots.SLOT_1, cmdId);
        writeString(buf, Slots.SLOT_2, sn);
        writeString(buf, Slots.SLOT_3, contact);
        writeString(buf, Slots.SLOT_4, nickname);
        writeLength(buf, pos);
    }

    @Override
    public void writeMoveContact(DataBuffer buf, int cmdId, String sn, String contact, String oldGroupId,
            String errorCode, String errorMessage, String newGroupId, String prevGroupId) {
        int pos = writeHeader(buf, (byte) 33);
        writeNumber(buf, Slots.SLOT_1, cmdId);
        writeString(buf, Slots.SLOT_2, sn);
        writeString(buf, Slots.SLOT_3, contact);
        writeString(buf, Slots.SLOT_4, oldGroupId);
        writeString(buf, Slots.SLOT_5, errorCode);
        writeString(buf, 6, errorMessage);
        writeString(buf, 7, newGroupId);
        writeString(buf, 8, prevGroupId);
        writeLength(buf, pos);
    }

    @Override
    public void writeBlockContactResponse(DataBuffer buf, int cmdId, String sn, String contact, String errorCode,
            boolean blocked) {
        int pos = writeHeader(buf, (byte) 22);
        writeNumber(buf, Slots.SLOT_1, cmdId);
        writeString(buf, Slots.SLOT_2, sn);
        writeString(buf, Slots.SLOT_3, contact);
        writeString(buf, Slots.SLOT_4, errorCode);
        // The flag is written even when false, so the blocked state always reaches the reader.
        writeFlag(buf, Slots.SLOT_5, blocked);
        writeLength(buf, pos);
    }

    @Override
    public void writePresenceUpdate(DataBuffer buf, String sn, boolean mobile, boolean challenge, int level, String ji) {
        int pos = writeHeader(buf, (byte) 24);
        writeString(buf, Slots.SLOT_1, sn);
        writeFlag(buf, Slots.SLOT_2, mobile);
        writeFlag(buf, Slots.SLOT_3, challenge);
        // level goes through writeNumber, so it takes 1, 2 or 4 bytes depending on its size.
        writeNumber(buf, Slots.SLOT_4, level);
        writeString(buf, Slots.SLOT_5, ji);
        writeLength(buf, pos);
    }

    @Override
    public void writeTyping(DataBuffer buf, String sn, boolean typing, String data) {
        int pos = writeHeader(buf, (byte) 25);
        writeString(buf, Slots.SLOT_1, sn);
        writeFlag(buf, Slots.SLOT_2, typing);
        writeString(buf, Slots.SLOT_3, data);
        writeLength(buf, pos);
    }

    @Override
    public void writeMessage(DataBuffer buf, String sn, String sender, String channelId, String timestamp,
            String message) {
        int pos = writeHeader(buf, (byte) 26);
        writeString(buf, Slots.SLOT_1, sn);
        writeString(buf, Slots.SLOT_2, sender);
        writeString(buf, Slots.SLOT_3, channelId);
        writeString(buf, Slots.SLOT_4, timestamp);
        writeString(buf, Slots.SLOT_5, message);
        writeLength(buf, pos);
    }

    @Override
    public void writeMultiMessage(DataBuffer buf, String sn, String sender, String[] roster, String channelId,
            String message) {
        int pos = writeHeader(buf, (byte) 36);
        writeString(buf, Slots.SLOT_1, sn);
        writeString(buf, Slots.SLOT_2, sender);
        // Each roster entry becomes its own SLOT_3 field, and a null roster adds nothing.
        writeStrings(buf, Slots.SLOT_3, roster);
        writeString(buf, Slots.SLOT_4, channelId);
        writeString(buf, Slots.SLOT_5, message);
        writeLength(buf, pos);
    }

    @Override
    public void writeInviteParticipantBroadcast(DataBuffer buf, String sn, String sender, String roster, String channelId,
            String message) {
        int pos = writeHeader(buf, (byte) 34);
        writeString(buf, Slots.SLOT_1, sn);
        writeString(buf, Slots.SLOT_2, sender);
        writeString(buf, Slots.SLOT_3, roster);
        writeString(buf, Slots.SLOT_4, channelId);
        writeString(buf, Slots.SLOT_5, message);
        writeLength(buf, pos);
    }

    @Override
    public void writeRecord28(DataBuffer buf, int cmdId, String sn, String channelId, String errorCode,
            String errorMessage) {
        int pos = writeHeader(buf, (byte) 28);
        writeNumber(buf, Slots.SLOT_1, cmdId);
        writeString(buf, Slots.SLOT_2, sn);
        writeString(buf, Slots.SLOT_3, channelId);
        writeString(buf, Slots.SLOT_4, errorCode);
        writeString(buf, Slots.SLOT_5, errorMessage);
        writeLength(buf, pos);
    }

    @Override
    public void writeAcceptInvitationRequest(DataBuffer buf, String[] sn, String[] roster, String conv, String topic,
            String welcome, String channelId) {
        int pos = writeHeader(buf, (byte) 29);
        // Both arrays are written as runs of repeated tags, SLOT_1 first and then SLOT_2.
        writeStrings(buf, Slots.SLOT_1, sn);
        writeStrings(buf, Slots.SLOT_2, roster);
        writeString(buf, Slots.SLOT_3, conv);
        writeString(buf, Slots.SLOT_4, topic);
        writeString(buf, Slots.SLOT_5, welcome);
        writeString(buf, 6, channelId);
        writeLength(buf, pos);
    }

    @Override
    public void writeLeaveConversationBroadcast(DataBuffer buf, String sn, String channelId) {
        int pos = writeHeader(buf, (byte) 35);
        writeString(buf, Slots.SLOT_1, sn);
        writeString(buf, Slots.SLOT_2, channelId);
        writeLength(buf, pos);
    }

    /**
     * Consumes the tag byte only on a match; on a mismatch it steps back one byte so the next read
     * can test the same byte against another tag. Once the position reaches expected, the end of
     * the current record, it returns false without reading, so reads never run into the next
     * record. A missing field is found only through a mismatch at the current position, so fields
     * must be read in the order they were written.
     */
    public boolean expectTag(DataBuffer buf, int expected, int id) throws EOFException {
        if (buf.getPosition() >= expected) {
            return false;
        }

        if (buf.readByte() == id) {
            return true;
        } else {
            buf.setPosition(buf.getPosition() - 1);
            return false;
        }
    }

    /**
     * Returns 0 when the tag is absent or the width is not 1, 2 or 4. One- and two-byte values are
     * masked to unsigned, so a stored 0xFF reads as 255, not -1.
     */
    public int readNumber(DataBuffer buf, int expected, int id) throws EOFException {
        if (expectTag(buf, expected, id)) {
            switch (buf.readCompressedInt()) {
            case 1:
                return buf.readByte() & 0x0FF;
            case 2:
                return buf.readShort() & 0x0FFFF;
            case 4:
                return buf.readInt();
            }
        }

        return 0;
    }

    public String readString(DataBuffer buf, int expected, int id) throws EOFException {
        if (expectTag(buf, expected, id)) {
            int len = buf.readCompressedInt();
            // A negative size, or one that runs past the record end, moves the position to the end
            // and throws. readRecord then drops the record without calling its handler; for
            // example, a size of 40 with 10 bytes left triggers this.
            if (len < 0 || len > expected - buf.getPosition()) {
                buf.setPosition(expected);
                throw new EOFException();
            }
            String value;
            try {
                // Decodes directly from the backing array at the current position and then skips
                // those bytes, because building the String does not move the position.
                value = new String(buf.getArray(), buf.getPosition(), len, "UTF-8");
                buf.skipBytes(len);
            } catch (UnsupportedEncodingException e) {
                value = null;
            }
            return value;
        }

        // An absent tag yields null, the same result as a null passed to writeString.
        return null;
    }

    /**
     * Skips the width written by writeFlag and treats any non-zero value byte as true; an absent
     * tag yields false.
     */
    public boolean readBoolean(DataBuffer buf, int expected, int id) throws EOFException {
        if (expectTag(buf, expected, id)) {
            buf.readCompressedInt();
            return buf.readByte() != 0;
        }

        return false;
    }

    public String[] readStrings(DataBuffer buf, int expected, int id) throws EOFException {
        Vector sns = new Vector();

        while (expectTag(buf, expected, id)) {
            // expectTag has consumed the tag, so step back one byte and let readString match it
            // again. The loop stops at the first different tag, leaving it unread, or at the
            // record end. Tags 1,"a",1,"b",2 give {"a","b"} and leave the position on tag 2, and
            // with no matching tag the result is empty.
            buf.setPosition(buf.getPosition() - 1);
            sns.addElement(readString(buf, expected, id));
        }

        return (String[]) (String[]) sns.toArray(new String[sns.size()]);
    }

    /**
     * Process a receive buffer as a sequence of records.
     * 
     * @param buf
     *            The received message buffer
     */
    @Override
    public void processBuffer(DataBuffer buf) {
        // Each pass handles one record. A bad size in readRecord skips all remaining bytes, which
        // ends the loop.
        while (buf.available() > 0) {
            readRecord(buf);
        }
    }

    /**
     * Reads one record and passes its fields to the matching handler; records
     * of unknown type are skipped.
     */
    private void readRecord(DataBuffer buf) {
        try {
            byte type = buf.readByte();
            int len = buf.readCompressedInt();
            // A size that is negative or larger than the bytes left leaves no way to frame the
            // later records, so the rest of the buffer is discarded rather than misread.
            if (len < 0 || len > buf.available()) {
                buf.skipBytes(buf.available());
                return;
            }
            // End offset of this record, passed to every read helper as the limit.
            int expected = buf.getPosition() + len;

            switch (type) {
            case 1:
                // Java evaluates arguments left to right, so the fields are read in the listed
                // order, which must match the order written. The leading number is read under tag
                // schema. Type 1 carries a number in tag 6 and strings in tags 7 and 8 after slots
                // 1 to 5.
                handleRecord1(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2), readString(buf, expected, Slots.SLOT_3),
                        readString(buf, expected, Slots.SLOT_4), readString(buf, expected, Slots.SLOT_5),
                        readNumber(buf, expected, 6), readString(buf, expected, 7),
                        readString(buf, expected, 8));
                break;
            case 3:
                handleRecord3(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1));
                break;
            case 4:
                handleRecord4(readNumber(buf, expected, schema));
                break;
            case 7:
                handleRecord7(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1));
                break;
            case 9:
                handleRecord9(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2));
                break;
            case 11:
                handleRecord11(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2), readString(buf, expected, Slots.SLOT_3));
                break;
            case 13:
                handleRecord13(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2), readString(buf, expected, Slots.SLOT_3),
                        readString(buf, expected, Slots.SLOT_4));
                break;
            case 16:
                handleRecord16(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readBoolean(buf, expected, Slots.SLOT_2), readString(buf, expected, Slots.SLOT_3));
                break;
            case 17:
                handleRecord17(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2), readString(buf, expected, Slots.SLOT_3));
                break;
            case 19:
                handleRecord19(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2));
                break;
            case 21:
                handleRecord21(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readBoolean(buf, expected, Slots.SLOT_2));
                break;
            case 23:
                handleRecord23(readNumber(buf, expected, schema), readBoolean(buf, expected, Slots.SLOT_1),
                        readNumber(buf, expected, Slots.SLOT_2), readString(buf, expected, Slots.SLOT_3));
                break;
            case 25:
                handleRecord25(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readBoolean(buf, expected, Slots.SLOT_2), readString(buf, expected, Slots.SLOT_3));
                break;
            case 26:
                handleRecord26(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2), readString(buf, expected, Slots.SLOT_3),
                        readString(buf, expected, Slots.SLOT_4), readString(buf, expected, Slots.SLOT_5));
                break;
            case 27:
                handleRecord27(readNumber(buf, expected, schema), readStrings(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2), readString(buf, expected, Slots.SLOT_3),
                        readString(buf, expected, Slots.SLOT_4), readString(buf, expected, Slots.SLOT_5));
                break;
            case 30:
                handleRecord30(readNumber(buf, expected, schema), readStrings(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2), readBoolean(buf, expected, Slots.SLOT_3),
                        readString(buf, expected, Slots.SLOT_4));
                break;
            case 31:
                handleRecord31(readNumber(buf, expected, schema), readStrings(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2), readString(buf, expected, Slots.SLOT_3));
                break;
            case 32:
                handleRecord32(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2), readString(buf, expected, Slots.SLOT_3),
                        readString(buf, expected, Slots.SLOT_4), readString(buf, expected, Slots.SLOT_5));
                break;
            case 36:
                handleRecord36(readNumber(buf, expected, schema), readString(buf, expected, Slots.SLOT_1),
                        readString(buf, expected, Slots.SLOT_2), readStrings(buf, expected, Slots.SLOT_3),
                        readString(buf, expected, Slots.SLOT_4), readString(buf, expected, Slots.SLOT_5));
                break;
            // Unknown types are left unread; the position jump below skips their body.
            default:
                break;
            }

            // Moves to the record end whatever the handler path consumed, skipping unread fields
            // so the next record starts aligned.
            buf.setPosition(expected);
        } catch (EOFException e) {
        }
    }

    /**
     * items must be non-null, and each setting becomes a nested record under the same id;
     * writeAttribute calls this with tag 3.
     */
    public void writeSettings(DataBuffer buf, int id, Setting[] items) {
        for (int ix = 0; ix < items.length; ix++) {
            writeSetting(buf, id, items[ix]);
        }
    }

    /**
     * Called by readRecord, one per inbound type. Absent fields arrive as null, 0, false or an
     * empty array, so implementations must handle those values.
     */
    public abstract void handleRecord1(int cmdId, String field1, String field2, String field3,
            String field4, String field5, int field6, String field7, String field8);

    public abstract void handleRecord3(int cmdId, String field1);

    public abstract void handleRecord4(int cmdId);

    public abstract void handleRecord7(int cmdId, String field1);

    public abstract void handleRecord9(int cmdId, String field1, String field2);

    public abstract void handleRecord11(int cmdId, String field1, String field2, String field3);

    public abstract void handleRecord13(int cmdId, String field1, String field2, String field3,
            String field4);

    public abstract void handleRecord16(int cmdId, String field1, boolean field2, String field3);

    public abstract void handleRecord17(int cmdId, String field1, String field2, String field3);

    public abstract void handleRecord19(int cmdId, String field1, String field2);

    public abstract void handleRecord21(int cmdId, String field1, boolean field2);

    public abstract void handleRecord23(int cmdId, boolean field1, int field2, String field3);

    public abstract void handleRecord25(int cmdId, String field1, boolean field2, String field3);

    public abstract void handleRecord26(int cmdId, String field1, String field2, String field3,
            String field4, String field5);

    public abstract void handleRecord27(int cmdId, String[] field1, String field2,
            String field3, String field4, String field5);

    public abstract void handleRecord30(int cmdId, String[] field1, String field2,
            boolean field3, String field4);

    public abstract void handleRecord31(int cmdId, String[] field1, String field2,
            String field3);

    public abstract void handleRecord32(int cmdId, String field1, String field2, String field3,
            String field4, String field5);

    public abstract void handleRecord36(int cmdId, String field1, String field2,
            String[] field3, String field4, String field5);
}
