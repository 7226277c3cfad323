/*
 * Encodes outgoing messages as typed records and decodes incoming records into calls on abstract
 * callbacks that a subclass implements. Each write method opens a record with beginRecord, appends
 * tagged fields through writeInt, writeString, writeBoolean, writeBytes or writeStrings, and
 * closes it with endRecord, which patches in the body length. Groups and contacts are written as
 * records nested inside a field of the enclosing record. On the receiving side, processBody hands
 * each record to readRecord, which bounds it and calls dispatchRecord; its read calls walk the
 * fields in tag order and then invoke the on* method for that record type. Fields a record lacks
 * decode as null, 0 or false.
 */
package net.rim.ippp.messaging.protocol;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import net.rim.device.api.util.server.DataBuffer;

/**
 * Writes and reads the record based protocol. Each record starts with a one
 * byte type followed by a three byte length. Inside a record every field is a
 * one byte tag, a length and the value. Repeated fields are written as the
 * same tag several times.
 */
public abstract class ClientProxyProtocol extends IMPacket2 {
	
	/**
	 * This is the tag of the leading int field in every dispatched record. At 0 it sits before the
	 * fields numbered from 1.
	 */
	private int defaultTag = 0;
	public int sessionId = -1;
	
	public static final int CODE_0 = 0;
	public static final int CODE_200 = 200;
	public static final int CODE_100 = 100;
	public static final int CODE_101 = 101;
	public static final int CODE_102 = 102;
	public static final int CODE_103 = 103;
	public static final int CODE_104 = 104;
	public static final int CODE_105 = 105;
	public static final int CODE_106 = 106;
	public static final int CODE_107 = 107;
	public static final int CODE_110 = 110;
	public static final int CODE_111 = 111;
	public static final int CODE_112 = 112;
	public static final int CODE_113 = 113;
	public static final int CODE_120 = 120;
	public static final int CODE_121 = 121;
	public static final int CODE_122 = 122;
	public static final int CODE_123 = 123;
	public static final int CODE_124 = 124;
	public static final int CODE_125 = 125;

	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
	
	public static final int CODE_300 = 300;
	public static final int CODE_301 = 301;
	public static final int CODE_302 = 302;
	public static final int CODE_303 = 303;
	public static final int CODE_304 = 304;
	public static final int CODE_305 = 305;
	public static final int CODE_312 = 312;
	public static final int CODE_313 = 313;
	public static final int CODE_314 = 314;
	public static final int CODE_315 = 315;
	public static final int CODE_316 = 316;
	public static final int CODE_317 = 317;
	public static final int CODE_350 = 350;
	public static final int CODE_351 = 351;
	public static final int CODE_352 = 352;
	public static final int CODE_353 = 353;

	/**
	 * Each flag is a distinct bit, so several can share one int. For example, FLAG_1 | FLAG_8 is
	 * 9, and (9 & FLAG_8) != 0 tests for the second.
	 */
	public static final int FLAG_1 = 1;
	public static final int FLAG_2 = 2;
	public static final int FLAG_4 = 4;
	public static final int FLAG_8 = 8;
	public static final int FLAG_16 = 16;
	public static final int FLAG_32 = 32;

	// Writes the record type and reserves three bytes for the record length
	public int beginRecord(DataBuffer dBuffer, byte type) {
		// Shifting the type into the top byte of an int writes the type followed by three zero
		// bytes. The returned position is just after them, where the body starts, and it must be
		// passed to the matching endRecord.
		dBuffer.writeInt(type << 24);
		return dBuffer.getPosition();
	}

	// Fills the reserved bytes with the record length in three 7-bit groups
	public void endRecord(DataBuffer dBuffer, int start) {
		int end = dBuffer.getPosition();
		// The body size counts everything written since beginRecord, including any nested records,
		// so inner records must be ended before their outer one.
		int size = end - start;
		dBuffer.setPosition(start - 3);
		// The first two bytes carry 0x80 as a continuation mark and the last does not. For
		// example, a 300-byte body gives 0x80, 0x82, 0x2C. The 21 bits limit a body to 2,097,151
		// bytes.
		dBuffer.writeByte(0x80 | (size >> 14) & 0x7f);
		dBuffer.writeByte(0x80 | (size >> 7) & 0x7f);
		dBuffer.writeByte(0x7f & size);
		// Returning to end lets writing carry on after the record, and lets an enclosing endRecord
		// measure past it.
		dBuffer.setPosition(end);
	}

	public void writeString(DataBuffer dBuffer, int type, String data) {
		// A null value writes nothing, not even the tag, so readString on the other side finds the
		// tag absent and yields null.
		if (data == null) {
			return;
		}
		byte[] dataArray;
		try {
			dBuffer.writeByte(type);
			// The length is the UTF-8 byte count, not the character count, so a string of one
			// two-byte character writes length 2.
			dataArray = data.getBytes("UTF-8");
			dBuffer.writeCompressedInt(dataArray.length);
			dBuffer.write(dataArray);
		} catch (UnsupportedEncodingException e) {
		}
	}

	public void writeStrings(DataBuffer dBuffer, int type, String[] strings) {
		if (strings == null) {
			return;
		}
		// Each element becomes its own field under the same tag, so readStrings can collect them
		// as a run. A null array writes nothing, and writeString drops null elements, which
		// shortens the list the reader sees.
		for (int i = 0; i < strings.length; i++) {
			writeString(dBuffer, type, strings[i]);
		}
	}

	public void writeBytes(DataBuffer dBuffer, int type, byte[] data) {
		// Framing of the byte array is left to DataBuffer.writeByteArray, which readBytes matches
		// with readByteArray.
		dBuffer.writeByte(type);
		dBuffer.writeByteArray(data);
	}

	public void writeInt(DataBuffer dBuffer, int type, int data) {
		dBuffer.writeByte(type);
		// Picks the narrowest width. 200 goes out as width 1 plus one byte, 300 as width 2 plus a
		// short, and 70000 or any negative number as width 4 plus an int, since the first two
		// branches require data >= 0.
		if (data >= 0 && data <= 0xff) {
			dBuffer.writeByte(1);
			dBuffer.writeByte(data);
		} else if (data >= 0 && data <= 0xffff) {
			dBuffer.writeByte(2);
			dBuffer.writeShort(data);
		} else {
			dBuffer.writeByte(4);
			dBuffer.writeInt(data);
		}
	}

	public void writeBoolean(DataBuffer dBuffer, int type, boolean data) {
		// Always width 1 with value 1 or 0, which readBoolean turns back into true or false.
		dBuffer.writeByte(type);
		dBuffer.writeByte(1);
		dBuffer.writeByte((data) ? 1 : 0);
	}

	@Override
	public void writeLoginResponse(DataBuffer dBuffer, int status, String userId, String sessionId, String data) {
		// Like every writer below, it brackets its fields with beginRecord and endRecord and
		// numbers them from 1. Null strings are omitted, while ints and booleans are always
		// present.
		int start = beginRecord(dBuffer, (byte) 0x02);
		writeInt(dBuffer, 0x01, status);
		writeString(dBuffer, 0x02, userId);
		writeString(dBuffer, 0x03, sessionId);
		writeString(dBuffer, 0x04, data);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeLogoutResponse(DataBuffer dBuffer, int status, String code) {
		int start = beginRecord(dBuffer, (byte) 0x03);
		writeInt(dBuffer, 0x01, status);
		writeString(dBuffer, 0x02, code);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeKeepAlive(DataBuffer dBuffer) {
		// A record with no fields gets a zero size from endRecord, so it is the type byte followed
		// by 0x80, 0x80, 0x00.
		int start = beginRecord(dBuffer, (byte) 0x04);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeContactListUpdate(DataBuffer dBuffer, String tag, Group[] groups, int version) {
		int start = beginRecord(dBuffer, (byte) 0x06);
		writeString(dBuffer, 0x01, tag);
		// Each group goes out as a nested record whose type byte is tag 0x02, so inside this
		// record a group looks like a field with a three-byte length. The groups array must be
		// non-null, since writeGroups loops over it directly.
		writeGroups(dBuffer, 0x02, groups);
		writeInt(dBuffer, 0x03, version);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeAddGroup(DataBuffer dBuffer, int status, String to, String session, String folder, String friendly) {
		int start = beginRecord(dBuffer, (byte) 0x08);
		writeInt(dBuffer, 0x01, status);
		writeString(dBuffer, 0x02, to);
		writeString(dBuffer, 0x03, session);
		writeString(dBuffer, 0x04, folder);
		writeString(dBuffer, 0x05, friendly);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeRemoveGroup(DataBuffer dBuffer, int status, String to, String session, String folder, String tag) {
		int start = beginRecord(dBuffer, (byte) 0x0a);
		writeInt(dBuffer, 0x01, status);
		writeString(dBuffer, 0x02, to);
		writeString(dBuffer, 0x03, session);
		writeString(dBuffer, 0x04, folder);
		writeString(dBuffer, 0x05, tag);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeRenameGroup(DataBuffer dBuffer, int status, String session, String folder, String name, String _new, String prefix) {
		int start = beginRecord(dBuffer, (byte) 0x0c);
		writeInt(dBuffer, 0x01, status);
		writeString(dBuffer, 0x02, session);
		writeString(dBuffer, 0x03, folder);
		writeString(dBuffer, 0x04, name);
		writeString(dBuffer, 0x05, _new);
		writeString(dBuffer, 0x06, prefix);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeAddContact(DataBuffer dBuffer, int status, String to, String session, String folder, String group, String data, String name, String tag,
			int serverId) {
		int start = beginRecord(dBuffer, (byte) 0x0e);
		writeInt(dBuffer, 0x001, status);
		writeString(dBuffer, 0x002, to);
		writeString(dBuffer, 0x003, session);
		writeString(dBuffer, 0x004, folder);
		writeString(dBuffer, 0x005, group);
		writeString(dBuffer, 0x006, data);
		writeString(dBuffer, 0x007, name);
		writeString(dBuffer, 0x008, tag);
		writeInt(dBuffer, 0x009, serverId);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeAcceptContactRequest(DataBuffer dBuffer, String session, String folder) {
		int start = beginRecord(dBuffer, (byte) 0x0f);
		writeString(dBuffer, 0x001, session);
		writeString(dBuffer, 0x002, folder);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeRemoveContact(DataBuffer dBuffer, int status, String to, String session, String from, String folder, String user) {
		int start = beginRecord(dBuffer, (byte) 0x12);
		writeInt(dBuffer, 0x001, status);
		writeString(dBuffer, 0x002, to);
		writeString(dBuffer, 0x003, session);
		writeString(dBuffer, 0x004, from);
		writeString(dBuffer, 0x005, folder);
		writeString(dBuffer, 0x006, user);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeRenameContact(DataBuffer dBuffer, int status, String session, String folder, String user, String name) {
		int start = beginRecord(dBuffer, (byte) 0x14);
		writeInt(dBuffer, 0x001, status);
		writeString(dBuffer, 0x002, session);
		writeString(dBuffer, 0x003, folder);
		writeString(dBuffer, 0x004, user);
		writeString(dBuffer, 0x005, name);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeMoveContact(DataBuffer dBuffer, int status, String from, String session, String sourceFolder, String targetFolder, String user,
			String friendly, String alias) {
		int start = beginRecord(dBuffer, (byte) 0x21);
		writeInt(dBuffer, 0x001, status);
		writeString(dBuffer, 0x002, from);
		writeString(dBuffer, 0x003, session);
		writeString(dBuffer, 0x004, sourceFolder);
		writeString(dBuffer, 0x005, targetFolder);
		writeString(dBuffer, 0x006, user);
		writeString(dBuffer, 0x007, friendly);
		writeString(dBuffer, 0x008, alias);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeBlockContact(DataBuffer dBuffer, int status, String session, String folder, String user, boolean flag) {
		int start = beginRecord(dBuffer, (byte) 0x16);
		writeInt(dBuffer, 0x001, status);
		writeString(dBuffer, 0x002, session);
		writeString(dBuffer, 0x003, folder);
		writeString(dBuffer, 0x004, user);
		writeBoolean(dBuffer, 0x005, flag);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeOriginIcon(DataBuffer dBuffer, int status, String to, String from, int serverId, byte[] icon) {
		int start = beginRecord(dBuffer, (byte) 0x26);
		writeInt(dBuffer, 0x001, status);
		writeString(dBuffer, 0x002, to);
		writeString(dBuffer, 0x003, from);
		writeInt(dBuffer, 0x004, serverId);
		// The icon is the only byte-array field here, and its tag is always written, unlike a null
		// string field.
		writeBytes(dBuffer, 0x005, icon);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeCancelInvite(DataBuffer dBuffer, int status, String to, String session, String folder) {
		int start = beginRecord(dBuffer, (byte) 0x28);
		writeInt(dBuffer, 0x001, status);
		writeString(dBuffer, 0x002, to);
		writeString(dBuffer, 0x003, session);
		writeString(dBuffer, 0x004, folder);
		endRecord(dBuffer, start);
	}

	@Override
	public void writePresence(DataBuffer dBuffer, String from, boolean isAway, boolean isBusy, int clientCaps, String data) {
		int start = beginRecord(dBuffer, (byte) 0x18);
		writeString(dBuffer, 0x001, from);
		writeBoolean(dBuffer, 0x002, isAway);
		writeBoolean(dBuffer, 0x003, isBusy);
		writeInt(dBuffer, 0x004, clientCaps);
		writeString(dBuffer, 0x005, data);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeOffTheRecord(DataBuffer dBuffer, String to, String session, boolean flag) {
		int start = beginRecord(dBuffer, (byte) 0x2c);
		writeString(dBuffer, 0x001, to);
		writeString(dBuffer, 0x002, session);
		writeBoolean(dBuffer, 0x003, flag);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeTyping(DataBuffer dBuffer, String from, boolean flag, String session) {
		int start = beginRecord(dBuffer, (byte) 0x19);
		writeString(dBuffer, 0x001, from);
		writeBoolean(dBuffer, 0x002, flag);
		writeString(dBuffer, 0x003, session);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeMessage(DataBuffer dBuffer, String to, String from, String session, String message, String binary) {
		int start = beginRecord(dBuffer, (byte) 0x1a);
		writeString(dBuffer, 0x001, to);
		writeString(dBuffer, 0x002, from);
		writeString(dBuffer, 0x003, session);
		writeString(dBuffer, 0x004, message);
		writeString(dBuffer, 0x005, binary);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeMultiMessage(DataBuffer dBuffer, String from, String session, String[] to, String message, String binary) {
		int start = beginRecord(dBuffer, (byte) 0x24);
		writeString(dBuffer, 0x001, from);
		writeString(dBuffer, 0x002, session);
		// The recipients form a run of repeated tag 3 fields between the session and the message.
		writeStrings(dBuffer, 0x003, to);
		writeString(dBuffer, 0x004, message);
		writeString(dBuffer, 0x005, binary);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeMessageFailed(DataBuffer dBuffer, int status, String session) {
		int start = beginRecord(dBuffer, (byte) 0x29);
		writeInt(dBuffer, 0x001, status);
		writeString(dBuffer, 0x002, session);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeInvalidateConversation(DataBuffer dBuffer, String session) {
		int start = beginRecord(dBuffer, (byte) 0x2a);
		writeString(dBuffer, 0x002, session);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeInviteParticipantBroadcast(DataBuffer dBuffer, String from, String to, String session, String room, String data) {
		int start = beginRecord(dBuffer, (byte) 0x22);
		writeString(dBuffer, 0x001, from);
		writeString(dBuffer, 0x002, to);
		writeString(dBuffer, 0x003, session);
		writeString(dBuffer, 0x004, room);
		writeString(dBuffer, 0x005, data);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeInviteParticipant(DataBuffer dBuffer, int status, String from, String session, String folder, String room) {
		int start = beginRecord(dBuffer, (byte) 0x1c);
		writeInt(dBuffer, 0x001, status);
		writeString(dBuffer, 0x002, from);
		writeString(dBuffer, 0x003, session);
		writeString(dBuffer, 0x004, folder);
		writeString(dBuffer, 0x005, room);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeAcceptInvitation(DataBuffer dBuffer, String[] to, String[] session, String folder, String room, String friendly, String detail) {
		int start = beginRecord(dBuffer, (byte) 0x1d);
		// Two repeated lists, under tags 1 and 2, are each written as a contiguous run, so a
		// reader walking tags in order can collect each one with readStrings.
		writeStrings(dBuffer, 0x001, to);
		writeStrings(dBuffer, 0x002, session);
		writeString(dBuffer, 0x003, folder);
		writeString(dBuffer, 0x004, room);
		writeString(dBuffer, 0x005, friendly);
		writeString(dBuffer, 0x006, detail);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeLeaveConversation(DataBuffer dBuffer, String session, String folder) {
		int start = beginRecord(dBuffer, (byte) 0x23);
		writeString(dBuffer, 0x001, session);
		writeString(dBuffer, 0x002, folder);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeClientCapabilities(DataBuffer dBuffer, int low, int high) {
		int start = beginRecord(dBuffer, (byte) 0x25);
		// Both halves are always present, and each takes 1, 2 or 4 value bytes depending on its
		// value.
		writeInt(dBuffer, 0x001, low);
		writeInt(dBuffer, 0x002, high);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeContentMessage(DataBuffer dBuffer, String to, String user, String session, String uri, String uti, int size, int type, byte[] data,
			boolean last, String text, byte[] fragment) {
		// The eleven fields run from tag 1 to 0x0b. Data and fragment use writeBytes, and size and
		// type pick their widths as writeInt does.
		int start = beginRecord(dBuffer, (byte) 0x2e);
		writeString(dBuffer, 0x001, to);
		writeString(dBuffer, 0x002, user);
		writeString(dBuffer, 0x003, session);
		writeString(dBuffer, 0x004, uri);
		writeString(dBuffer, 0x005, uti);
		writeInt(dBuffer, 0x006, size);
		writeInt(dBuffer, 0x007, type);
		writeBytes(dBuffer, 0x008, data);
		writeBoolean(dBuffer, 0x009, last);
		writeString(dBuffer, 0x00a, text);
		writeBytes(dBuffer, 0x00b, fragment);
		endRecord(dBuffer, start);
	}

	@Override
	public void writeContentRequest(DataBuffer dBuffer, int id, int size) {
		int start = beginRecord(dBuffer, (byte) 0x2f);
		writeInt(dBuffer, 0x001, id);
		writeInt(dBuffer, 0x002, size);
		endRecord(dBuffer, start);
	}

	// Consumes the tag byte if it matches, otherwise steps back over it
	public boolean hasTag(DataBuffer dBuffer, int end, int type) throws EOFException {
		// At the record end no byte is read, so a field missing at the tail is reported absent
		// without reading into the next record.
		if (dBuffer.getPosition() == end) {
			return false;
		}
		// readByte is signed, so only tags 0 to 127 can match. On a mismatch the byte is given
		// back for a later read. For example, fields 1 and 3 read as 1, 2, 3 give field 1, absent,
		// field 3. But fields stored as 3, 1 and read as 1, 3 give absent, then field 3, and field
		// 1 is never read.
		if (dBuffer.readByte() != type) {
			dBuffer.setPosition(dBuffer.getPosition() - 1);
			return false;
		} else {
			return true;
		}

	}

	public int readInt(DataBuffer dBuffer, int end, int type) throws EOFException {
		if (hasTag(dBuffer, end, type)) {
			// The width selects 1, 2 or 4 value bytes. The 1- and 2-byte forms are masked to
			// unsigned, so 0x01 0x2C under width 2 gives 300, and 0xFF 0xFF gives 65535 rather
			// than -1.
			switch (dBuffer.readCompressedInt()) {
				case 1:
					return dBuffer.readByte() & 0x00ff;
				case 2:
					return dBuffer.readShort() & 0x0000ffff;
				case 4:
					return dBuffer.readInt();
			}
		}
		// A missing tag, or a width other than 1, 2 or 4, yields 0.
		return 0;
	}

	public String readString(DataBuffer dBuffer, int end, int type) throws EOFException {
		if (hasTag(dBuffer, end, type)) {
			int len = dBuffer.readCompressedInt();
			// A length that is negative, or runs past the record end or past the buffered bytes,
			// raises EOFException, so a string never reads into the next record.
			if (len < 0 || len > end - dBuffer.getPosition() || len > dBuffer.available()) {
				throw new EOFException();
			}
			try {
				// Decodes straight from the backing array. The buffer position is relative to
				// getArrayStart, so both are added to find the first byte, and skipBytes then
				// moves past the decoded bytes.
				String value = new String(dBuffer.getArray(), dBuffer.getPosition() + dBuffer.getArrayStart(), len, "UTF-8");
				dBuffer.skipBytes(len);
				return value;
			} catch (UnsupportedEncodingException e) {
			}
		}
		return null;
	}

	public boolean readBoolean(DataBuffer dBuffer, int end, int type) throws EOFException {
		if (hasTag(dBuffer, end, type)) {
			// The width is read only to move past it. Any nonzero value byte counts as true.
			dBuffer.readCompressedInt();
			return dBuffer.readByte() != 0;
		}
		return false;
	}

	public byte[] readBytes(DataBuffer dBuffer, int end, int type) throws EOFException {
		if (hasTag(dBuffer, end, type)) {
			// Any failure here, EOFException included, becomes null, so unlike readString a bad
			// byte field does not stop the rest of the dispatch.
			try {
				return dBuffer.readByteArray();
			} catch (Exception e) {
				System.out.println("Error Reading Byte[] in ClientProxyProtocol.java");
				return null;
			}
		}
		return null;
	}

	public String[] readStrings(DataBuffer dBuffer, int end, int type) throws EOFException {
		Vector strings = new Vector();
		// Collects a contiguous run of the same tag. An absent field gives an empty array, never
		// null, and a repeat separated from the run by another tag is not collected.
		while (hasTag(dBuffer, end, type)) {
			// hasTag consumed the tag to test it, and stepping back one byte lets readString check
			// and consume it again.
			dBuffer.setPosition(dBuffer.getPosition() - 1);
			strings.addElement(readString(dBuffer, end, type));
		}
		return (String[]) strings.toArray(new String[strings.size()]);
	}

	@Override
	public void processBody(DataBuffer dBuffer) {
		// Each record is consumed whole before the next, so records are handled strictly in buffer
		// order.
		while (dBuffer.available() > 0) {
			readRecord(dBuffer);
		}
	}

	private void readRecord(DataBuffer dBuffer) {
		// An EOFException from any field read is swallowed here. Because arguments are evaluated
		// before the call, the callback for that record is then not invoked.
		try {
			byte type = dBuffer.readByte();
			int len = dBuffer.readCompressedInt();
			if (len < 0 || len > dBuffer.available()) {
				throw new EOFException();
			}
			// end bounds every field read in dispatchRecord, so none of them runs into the
			// following record.
			int end = dBuffer.getPosition() + len;
			dispatchRecord(dBuffer, type, end);
			// Jumping to end skips fields the callback did not ask for, and skips whole records of
			// unknown type, so the next read starts on a record boundary.
			dBuffer.setPosition(end);
		} catch (EOFException eofe) {
		}
	}

	// Passes the fields of a received record to the matching callback
	public void dispatchRecord(DataBuffer dBuffer, int type, int end) throws EOFException {
		// Java evaluates arguments left to right, so the reads run in the listed order, which must
		// match the order the fields sit in the record. Reordering the arguments would make hasTag
		// report fields as absent. Record types with no case are ignored.
		switch (type) {
			case 1:
				onAccountInfo(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readString(dBuffer, end, 2), readString(dBuffer, end, 3), readString(dBuffer, end, 4), readString(dBuffer, end, 5), readInt(dBuffer, end, 6), readString(dBuffer, end, 7), readString(dBuffer, end, 8), readInt(dBuffer, end, 9),
						readString(dBuffer, end, 10));
				break;
			case 3:
				onRemoveEntry(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1));
				break;
			case 4:
				onClose(readInt(dBuffer, end, defaultTag));
				break;
			case 6:
				onSelectItem(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1));
				break;
			case 7:
				onUpdateItem(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1));
				break;
			case 9:
				onRename(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readString(dBuffer, end, 2));
				break;
			case 11:
				onSearchResult(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readString(dBuffer, end, 2), readString(dBuffer, end, 3));
				break;
			case 13:
				onAddressUpdate(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readString(dBuffer, end, 2), readString(dBuffer, end, 3), readString(dBuffer, end, 4));
				break;
			case 16:
				onFlagsChanged(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readBoolean(dBuffer, end, 2), readString(dBuffer, end, 3), readBoolean(dBuffer, end, 4));
				break;
			case 17:
				onNoteUpdate(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readString(dBuffer, end, 2), readString(dBuffer, end, 3), readBoolean(dBuffer, end, 4));
				break;
			case 19:
				onMove(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readString(dBuffer, end, 2));
				break;
			case 21:
				onToggle(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readBoolean(dBuffer, end, 2));
				break;
			case 23:
				onSettingChanged(readInt(dBuffer, end, defaultTag), readBoolean(dBuffer, end, 1), readInt(dBuffer, end, 2), readString(dBuffer, end, 3));
				break;
			case 25:
				onPrivacyChanged(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readBoolean(dBuffer, end, 2), readString(dBuffer, end, 3));
				break;
			case 26:
				onProfileUpdate(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readString(dBuffer, end, 2), readString(dBuffer, end, 3), readString(dBuffer, end, 4), readString(dBuffer, end, 5));
				break;
			case 27:
				// Tag 1 is a repeated field, collected by readStrings into an array.
				onBatchUpdate(readInt(dBuffer, end, defaultTag), readStrings(dBuffer, end, 1), readString(dBuffer, end, 2), readString(dBuffer, end, 3), readString(dBuffer, end, 4), readString(dBuffer, end, 5));
				break;
			case 30:
				onBatchFlagged(readInt(dBuffer, end, defaultTag), readStrings(dBuffer, end, 1), readString(dBuffer, end, 2), readBoolean(dBuffer, end, 3), readString(dBuffer, end, 4));
				break;
			case 31:
				onBatchRemove(readInt(dBuffer, end, defaultTag), readStrings(dBuffer, end, 1), readString(dBuffer, end, 2), readString(dBuffer, end, 3));
				break;
			case 32:
				onGroupUpdate(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readString(dBuffer, end, 2), readString(dBuffer, end, 3), readString(dBuffer, end, 4), readString(dBuffer, end, 5));
				break;
			case 36:
				onMembersUpdate(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readString(dBuffer, end, 2), readStrings(dBuffer, end, 3), readString(dBuffer, end, 4), readString(dBuffer, end, 5));
				break;
			// 0x25 is 37, which places this case between 36 and 39.
			case 0x25:
				onCount(readInt(dBuffer, end, defaultTag), readInt(dBuffer, end, 1));
				break;
			case 39:
				onStatus(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1));
				break;
			case 43:
				onEnable(readInt(dBuffer, end, defaultTag), readBoolean(dBuffer, end, 1));
				break;
			case 44:
				onShare(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readString(dBuffer, end, 2), readBoolean(dBuffer, end, 3));
				break;
			case 45:
				onMarkRead(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readBoolean(dBuffer, end, 2));
				break;
			case 46:
				// Twelve fields, tags 0 to 11, mixing ints, strings, booleans and two byte arrays.
				onFullRecord(readInt(dBuffer, end, defaultTag), readString(dBuffer, end, 1), readString(dBuffer, end, 2), readString(dBuffer, end, 3), readString(dBuffer, end, 4), readString(dBuffer, end, 5), readInt(dBuffer, end, 6), readInt(dBuffer, end, 7),
						readBytes(dBuffer, end, 8), readBoolean(dBuffer, end, 9), readString(dBuffer, end, 10), readBytes(dBuffer, end, 11));
				break;
			case 47:
				onPair(readInt(dBuffer, end, defaultTag), readInt(dBuffer, end, 1), readInt(dBuffer, end, 2));
				break;
		}
	}

	public void writeGroup(DataBuffer dBuffer, int type, Group group) {
		// The type parameter becomes the nested record's type byte, which the enclosing record
		// sees as a field tag. The group's own fields are numbered from 1, and its contacts nest
		// one level deeper under tag 3.
		int start = beginRecord(dBuffer, (byte) type);
		writeString(dBuffer, 0x01, group.getName());
		writeString(dBuffer, 0x02, group.getLabel());
		// getContacts must not return null, since writeContacts loops over it directly.
		writeContacts(dBuffer, 0x03, group.getContacts());
		endRecord(dBuffer, start);
	}

	public void writeGroups(DataBuffer dBuffer, int type, Group[] groups) {
		for (int i = 0; i < groups.length; i++) {
			writeGroup(dBuffer, type, groups[i]);
		}
	}

	public void writeContact(DataBuffer dBuffer, int type, Contact contact) {
		int start = beginRecord(dBuffer, (byte) type);
		writeString(dBuffer, 0x01, contact.getName());
		writeString(dBuffer, 0x02, contact.getAddress());
		writeBoolean(dBuffer, 0x03, contact.isFavorite());
		writeBoolean(dBuffer, 0x04, contact.isBlocked());
		// The id follows writeInt's width rule, the same one that ContactRecord.lengthFieldSize
		// estimates.
		writeInt(dBuffer, 0x05, contact.getId2());
		endRecord(dBuffer, start);
	}

	public void writeContacts(DataBuffer dBuffer, int type, Contact[] contacts) {
		for (int i = 0; i < contacts.length; i++) {
			writeContact(dBuffer, type, contacts[i]);
		}
	}

	/**
	 * Subclasses receive each decoded record here. A field the record lacks arrives as null, 0 or
	 * false, and a repeated field arrives as a possibly empty array.
	 */
	public abstract void onAccountInfo(int status, String emailAsLogin, String sn1, String sn2, String sn3, String sn4, int importSetting, String aimAlias, String aliasSource, int currentView,
			String building);

	public abstract void onRemoveEntry(int id, String folder);

	public abstract void onClose(int code);

	public abstract void onSelectItem(int id, String folder);

	public abstract void onUpdateItem(int status, String foldets);

	public abstract void onRename(int status, String contact, String newName);

	public abstract void onSearchResult(int status, String name, String domainId, String mood);

	public abstract void onAddressUpdate(int status, String address, String city, String zip, String country);

	public abstract void onFlagsChanged(int id, String folder, boolean inlistHanded, String state, boolean busy);

	public abstract void onNoteUpdate(int id, String targetFolder, String note, String alias, boolean isOnline);

	public abstract void onMove(int status, String folder, String targetFolder);

	public abstract void onGroupUpdate(int status, String group, String name, String foldets, String gender, String info);

	public abstract void onToggle(int status, String folder, boolean isVisible);

	public abstract void onCount(int status, int count);

	public abstract void onStatus(int serverStatus, String displayImage);

	public abstract void onSettingChanged(int subId, boolean DisApprove, int importSetting, String reason);

	public abstract void onEnable(int status, boolean enabled);

	public abstract void onMarkRead(int id, String from, boolean requiresCTCP);

	public abstract void onShare(int id, String fromUser, String messageType, boolean badRecipient);

	public abstract void onPrivacyChanged(int status, String id2, boolean isSession, String session);

	public abstract void onProfileUpdate(int status, String displayName, String id, String domain, String uniqueId, String photoURL);

	public abstract void onMembersUpdate(int status, String from, String session, String[] members, String result, String friendly);

	public abstract void onBatchUpdate(int isOp, String[] members, String isMobile, String firstName, String alias, String status);

	public abstract void onBatchFlagged(int status, String[] members, String isCompleted, boolean active, String firstName);

	public abstract void onBatchRemove(int status, String[] members, String associateCount, String threadData);

	public abstract void onFullRecord(int status, String from, String session, String to, String text, String htmlText, int requestId, int offset, byte deltaDownload[], boolean replace, String incomingMimeType,
			byte[] incomingBytes);

	public abstract void onPair(int status, int index, int isContent);

	/**
	 * Supplies the five values that writeContact puts into each nested contact record.
	 */
	interface Contact {
		 String getName();

        String getAddress();

        boolean isFavorite();

        boolean isBlocked();

        int getId2();
	}

	/**
	 * Supplies the name, label and contacts that writeGroup puts into each nested group record.
	 */
	interface Group {
		String getName();

		String getLabel();

		Contact[] getContacts();
	}
}
