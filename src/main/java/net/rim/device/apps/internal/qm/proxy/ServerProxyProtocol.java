/*
 * Encodes outgoing replies about logins, contact groups, contacts, presence and messages into
 * nested tag-length-value elements in a DataBuffer. It also decodes incoming packets of the same
 * shape and hands each one to an abstract handler that a subclass implements. Outgoing methods
 * call startElement, write fields tagged from 1, then call endElement, which fills in the
 * element's length afterwards. Incoming data flows from onIncoming through handlePacket, which
 * bounds each packet by its declared length. Fields are read in ascending tag order with testTag,
 * so an absent field yields null, 0 or false instead of shifting the fields after it.
 */
package net.rim.device.apps.internal.qm.proxy;

import java.io.EOFException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import net.rim.device.api.util.server.DataBuffer;

abstract class ServerProxyProtocol extends IMPacket
{
	/**
	 * Tag under which the leading int of every incoming packet is read. It is private and never
	 * reassigned in this class, so that int is always looked for under tag 0.
	 */
	private int _serviceTag = 0;
	
	protected int _serviceId = -1;
	
	/**
	 * write a byte, it should be the tag
	 * then write the length encoded in 3 bytes.
	 * return the position so endElement can set the length
	 */
	protected int startElement(DataBuffer db, byte tag)
	{
		// The tag sits in the int's top byte and the low three bytes are zero placeholders.
		// endElement overwrites the three bytes just before the returned position, so the length
		// it measures covers only the element's body.
		db.writeInt(tag << 24);	// write a byte plus 3 bytes for the length
		return db.getPosition();	// return position
	}

	/**
	 * Set the length to the difference between the current position and the
	 * position passed to the method.
	 */
	protected void endElement(DataBuffer db, int start)
	{
		int currentPosition = db.getPosition();	// get current position
		int len = currentPosition - start;
		db.setPosition(start-3);	// write the length: 3 bytes integer
		// The length goes out as three 7-bit groups, high group first, with 0x80 set on the first
		// two as continuation bits, so at most 2^21-1 bytes fit. For example, len 300 gives the
		// bytes 0x80, 0x82, 0x2C.
		db.writeByte(0x80 | ((len >> 14) & 0x7f));
		db.writeByte(0x80 | ((len >> 7) & 0x7f));
		db.writeByte(len & 0x7f);
		// Restoring the position lets writing resume after the body. It also lets an enclosing
		// element's endElement count this nested element, header included.
		db.setPosition(currentPosition);
	}

	/**
	 * Write a String into a data buffer. Strings are written in UTF-8,
	 * saved into a byte array, prefixed with a tag and an int packed up to
	 * 4 bytes.
	 * If the String is null this function writes nothing
	 */
	protected void write(DataBuffer db, int tag, String s)
	{
		if (s == null) return;	// do not write null string
		try
		{
			// The reader sees the tag, then the compressed length, then the UTF-8 bytes. The
			// length counts encoded bytes, not chars, so a two-byte character adds 2.
			db.writeByte(tag);
			byte[] buf = s.getBytes("UTF-8");
			db.writeCompressedInt(buf.length);
			db.write(buf);
		}
		catch (UnsupportedEncodingException e)
		{
		}
	}

	protected void write(DataBuffer db, int tag, String[] s)
	{
		if (s == null) return;	// do not write null array
		// Each entry becomes a separate field with the same tag, which readStrings gathers back
		// into an array. A null entry writes nothing, so the reader gets a shorter array.
		for (int i = 0; i < s.length; i++)
		{
			write(db, tag, s[i]);
		}
	}

	/**
	 * Write an int into a data buffer, also prefix with a tag
	 * and a 1,2 or 4 bytes indicating the integer's size.
	 */
	protected void write(DataBuffer db, int tag, int val)
	{
		db.writeByte(tag);
		// The size is picked by value: 200 takes 1 byte, 300 takes 2 (0x012C), and 70000 takes 4.
		// The size byte tells readint which of its three cases to use.
		if (val <= 0xff)
		{
			db.writeByte(1);
			db.writeByte(val);
		}
		else if (val <= 0xffff)
		{
			db.writeByte(2);
			db.writeShort(val);
		}
		else
		{
			db.writeByte(4);
			db.writeInt(val);
		}
	}

	protected void write(DataBuffer db, int tag, boolean val)
	{
		// Booleans are always written, unlike null strings, as the tag, size 1, and a 0 or 1 byte.
		db.writeByte(tag);
		db.writeByte(1);
		db.writeByte(val?1:0);
	}

	/**
	 * Getters that write(db, tag, Contact) turns into a nested element.
	 */
	interface Contact
	{
		public String getname();
		public String getid();
		public boolean getblocked();
		public boolean getpending();
	}

	/**
	 * Getters that write(db, tag, Group) turns into a nested element, with its contacts nested one
	 * level further.
	 */
	interface Group
	{
		public String getname();
		public String getid();
		public Contact[] getcontacts();
	}

	@Override
	void writeLoginResponse(DataBuffer db, int status, String domain, String userName, String token)
	{
		// Each outgoing element begins with a type byte. The fields inside use small tags counting
		// from 1, and a null string field is simply left out.
		int start = startElement(db, (byte)2);
		write(db, 1, status);	// status
		write(db, 2, domain);
		write(db, 3, userName);
		write(db, 4, token);
		endElement(db, start);
	}

	@Override
	void writeLogout(DataBuffer db, int status, String message)
	{
		int start = startElement(db, (byte)3);
		write(db, 1, status);
		write(db, 2, message);
		endElement(db, start);
	}

	@Override
	void writeKeepAlive(DataBuffer db)
	{
		int start = startElement(db, (byte)4);
		endElement(db, start);
	}

	@Override
	void writeContactListUpdate(DataBuffer db, String adds, Group[] group)
	{
		// Every group becomes its own nested element under tag 2, one after another. Each group in
		// turn nests its contacts under tag 3.
		int start = startElement(db, (byte)6);
		write(db, 1, adds);
		write(db, 2, group);
		endElement(db, start);
	}

	// a group element: name, id and its contacts, under the given tag
	void write(DataBuffer db, int tag, Group group)
	{
		// The tag is cast to byte for the header. The contacts' inner start/end pairs finish
		// before this endElement runs, so this length includes their headers and bodies.
		int start = startElement(db, (byte)tag);
		write(db, 1, group.getname());
		write(db, 2, group.getid());
		write(db, 3, group.getcontacts());
		endElement(db, start);
	}

	void write(DataBuffer db, int tag, Group[] group)
	{
		for (int i = 0; i < group.length; i++)
		{
			write(db, tag, group[i]);
		}
	}

	// a contact element: name, id, blocked and pending flags, under the given tag
	void write(DataBuffer db, int tag, Contact contact)
	{
		int start = startElement(db, (byte)tag);
		// The two flags are always written while a null name or id is dropped, so tags 3 and 4 are
		// present in every contact element.
		write(db, 1, contact.getname());
		write(db, 2, contact.getid());
		write(db, 3, contact.getblocked());
		write(db, 4, contact.getpending());
		endElement(db, start);
	}

	void write(DataBuffer db, int tag, Contact[] contact)
	{
		for (int i = 0; i < contact.length; i++)
		{
			write(db, tag, contact[i]);
		}
	}

	@Override
	void writeAddGroupResponse(DataBuffer db, int status, String userName, String groupname, String groupid, String message)
	{
		int start = startElement(db, (byte)8);
		write(db, 1, status);
		write(db, 2, userName);
		write(db, 3, groupname);
		write(db, 4, groupid);
		write(db, 5, message);
		endElement(db, start);
	}

	@Override
	void writeRemoveGroupResponse(DataBuffer db, int status, String userName, String groupname, String groupid, String message)
	{
		int start = startElement(db, (byte)10);
		write(db, 1, status);
		write(db, 2, userName);
		write(db, 3, groupname);
		write(db, 4, groupid);
		write(db, 5, message);
		endElement(db, start);
	}

	@Override
	void writeRenameGroupResponse(DataBuffer db, int status, String userName, String groupname, String groupid, String newGroupname, String message)
	{
		int start = startElement(db, (byte)12);
		write(db, 1, status);
		write(db, 2, userName);
		write(db, 3, groupname);
		write(db, 4, groupid);
		write(db, 5, newGroupname);
		write(db, 6, message);
		endElement(db, start);
	}

	@Override
	void writeAddContactResponse(DataBuffer db, int status, String userName, String contactName, String contactId, String groupname, String groupid, String contactPendingState, String message)
	{
		int start = startElement(db, (byte)14);
		write(db, 1, status);
		write(db, 2, userName);
		write(db, 3, contactName);
		write(db, 4, contactId);
		write(db, 5, groupname);
		write(db, 6, groupid);
		write(db, 7, contactPendingState);
		write(db, 8, message);
		endElement(db, start);
	}

	@Override
	void writeAcceptContactRequest(DataBuffer db, String userName, String contactId)
	{
		int start = startElement(db, (byte)15);
		write(db, 1, userName);
		write(db, 2, contactId);
		endElement(db, start);
	}

	@Override
	void writeRemoveContactResponse(DataBuffer db, int status, String userName, String contactName, String contactId, String groupname, String message)
	{
		int start = startElement(db, (byte)18);
		write(db, 1, status);
		write(db, 2, userName);
		write(db, 3, contactName);
		write(db, 4, contactId);
		write(db, 5, groupname);
		write(db, 6, message);
		endElement(db, start);
	}

	@Override
	void writeRenameContactResponse(DataBuffer db, int status, String userName, String contactId, String message)
	{
		int start = startElement(db, (byte)20);
		write(db, 1, status);
		write(db, 2, userName);
		write(db, 3, contactId);
		write(db, 4, message);
		endElement(db, start);
	}

	@Override
	void writeMoveContactResponse(DataBuffer db, int status, String userName, String contactName, String contactId, String fromGroupName, String toGroupName, String toGroupId, String message)
	{
		// Type 33 breaks the even-numbered sequence of its neighbours; the number here is exactly
		// what goes on the wire.
		int start = startElement(db, (byte)33);
		write(db, 1, status);
		write(db, 2, userName);
		write(db, 3, contactName);
		write(db, 4, contactId);
		write(db, 5, fromGroupName);
		write(db, 6, toGroupName);
		write(db, 7, toGroupId);
		write(db, 8, message);
		endElement(db, start);
	}

	@Override
	void writeBlockContactResponse(DataBuffer db, int status, String userName, String contactName, String contactId, boolean blocked)
	{
		int start = startElement(db, (byte)22);
		write(db, 1, status);
		write(db, 2, userName);
		write(db, 3, contactName);
		write(db, 4, contactId);
		write(db, 5, blocked);
		endElement(db, start);
	}

	@Override
	void writeUpdatePresence(DataBuffer db, String userName, boolean online, boolean typing, int status, String statusMessage)
	{
		// The online and typing flags and the status int are always present; only the user name
		// and status message can be left out.
		int start = startElement(db, (byte)24);
		write(db, 1, userName);
		write(db, 2, online);
		write(db, 3, typing);
		write(db, 4, status);
		write(db, 5, statusMessage);
		endElement(db, start);
	}

	@Override
	void writeTyping(DataBuffer db, String userName, boolean state, String conversationId)
	{
		// Types 25 and 26 are used in both directions. They have the same field layout as the
		// typing and message cases that handlePacket decodes.
		int start = startElement(db, (byte)25);
		write(db, 1, userName);
		write(db, 2, state);
		write(db, 3, conversationId);
		endElement(db, start);
	}

	@Override
	void writeMessage(DataBuffer db, String userName, String from, String conversationId, String message, String type)
	{
		int start = startElement(db, (byte)26);
		write(db, 1, userName);
		write(db, 2, from);
		write(db, 3, conversationId);
		write(db, 4, message);
		write(db, 5, type);
		endElement(db, start);
	}

	@Override
	void writeMultiMessage(DataBuffer db, String userName, String conversationId, String[] participants, String message, String type)
	{
		int start = startElement(db, (byte)36);
		write(db, 1, userName);
		write(db, 2, conversationId);
		// Participants go out as repeated tag-3 strings, the same layout handlePacket reads for a
		// multi-message with readStrings under tag 3.
		write(db, 3, participants);
		write(db, 4, message);
		write(db, 5, type);
		endElement(db, start);
	}

	@Override
	void writeInviteParticipantRequestBroadcast(DataBuffer db, String userName, String from, String conversationId, String Message, String Type)
	{
		int start = startElement(db, (byte)34);
		write(db, 1, userName);
		write(db, 2, from);
		write(db, 3, conversationId);
		write(db, 4, Message);
		write(db, 5, Type);
		endElement(db, start);
	}

	@Override
	void writeInviteParticipantResponse(DataBuffer db, int status, String userName, String participantName, String conversationId, String message)
	{
		int start = startElement(db, (byte)28);
		write(db, 1, status);
		write(db, 2, userName);
		write(db, 3, participantName);
		write(db, 4, conversationId);
		write(db, 5, message);
		endElement(db, start);
	}

	@Override
	void writeAcceptInvitationRequest(DataBuffer db, String[] participant, String[] uuid, String conversationId, String from, String message, String typeMsg)
	{
		int start = startElement(db, (byte)29);
		// Both arrays are written as runs of repeated tags 1 and 2. Null entries are skipped in
		// each array separately, so the decoded lists can differ in length.
		write(db, 1, participant);
		write(db, 2, uuid);
		write(db, 3, conversationId);
		write(db, 4, from);
		write(db, 5, message);
		write(db, 6, typeMsg);
		endElement(db, start);
	}

	@Override
	void writeLeaveConversationBroadcast(DataBuffer db, String participants, String conversationId)
	{
		int start = startElement(db, (byte)35);
		write(db, 1, participants);
		write(db, 2, conversationId);
		endElement(db, start);
	}

	//
	// Incoming data handling
	//

	protected boolean testTag(DataBuffer db, int maxpos, int tag) throws EOFException
	{
		// At maxpos the packet has no more fields, so nothing is read. On a mismatch the tag byte
		// is stepped back over, so the next read can test the same byte.
		if (db.getPosition() == maxpos) return false;
		if (db.readByte() != tag)
		{
			db.setPosition(db.getPosition()-1);
			return false;
		}
		return true;
	}

	protected int readint(DataBuffer db, int maxpos, int tag) throws EOFException
	{
		if (testTag(db, maxpos, tag))
		{
			// An absent tag, or any size other than 1, 2 or 4, gives 0. Masking makes the 1- and
			// 2-byte values unsigned, so a byte 0xFF reads as 255.
			switch (db.readCompressedInt()) // read length.
			{
			case 1 : return 0xff & db.readByte();
			case 2 : return 0xffff & db.readShort();
			case 4 : return db.readInt();
			}
		}
		return 0;
	}

	protected String readString(DataBuffer db, int maxpos, int tag) throws EOFException
	{
		if (testTag(db, maxpos, tag))
		{
			int len = db.readCompressedInt(); // read length.
			// The string must fit both in the buffer and before this packet's end. Otherwise
			// EOFException abandons the whole packet in handlePacket.
			if (len < 0 || len > db.available() || len > maxpos - db.getPosition())
			{
				throw new EOFException();
			}
			try
			{
				// Decodes straight from the backing array at the current position. The bytes are
				// then skipped, because building the String does not move the position.
				String res = new String(db.getArray(), db.getPosition(), len, "UTF-8");
				db.skipBytes(len);
				return res;
			}
			catch (UnsupportedEncodingException e)
			{
				// never reached so we can't test that...
			}
		}
		return null;
	}

	protected boolean readboolean(DataBuffer db, int maxpos, int tag) throws EOFException
	{
		if (testTag(db, maxpos, tag))
		{
			// The size is read and ignored, and a single value byte is taken. Any nonzero byte
			// counts as true.
			db.readCompressedInt();	// skip length
			return 0 != db.readByte();
		}
		return false;
	}

	// read a list of strings
	protected String[] readStrings(DataBuffer db, int maxpos, int tag) throws EOFException
	{
		Vector v = new Vector();
		// testTag consumes the tag when it matches, so the loop steps back one byte and lets
		// readString test it again. The loop stops at the first different tag or at maxpos. With
		// no matching entries the result is an empty array, never null.
		while (testTag(db, maxpos, tag))	// while the same tag is present
		{
			// set the position back to the begining of the tag 
			db.setPosition(db.getPosition() - 1);
			// read the string 
			v.addElement(readString(db, maxpos, tag));
		}
		String[] s = new String[v.size()];
		return (String[])v.toArray(s);
	}

	@Override
	void onIncoming(DataBuffer buffer)
	{
		// Several packets can arrive back to back in one buffer; each handlePacket call takes one
		// of them.
		while (buffer.available()>0)	// while there is something in the buffer.
		{
			handlePacket(buffer);
		}		
	}

	private void handlePacket(DataBuffer db)
	{
		try
		{
			int tag = db.readByte(); // read the packet tag
			// The packet length must not exceed what the buffer holds. Otherwise EOFException
			// drops the packet before any field is read.
			int len = db.readCompressedInt(); // read packet length
			if (len < 0 || len > db.available())
			{
				throw new EOFException();
			}
			// For example, a length of 10 read when the position is 5 gives maxpos 15. No field
			// read may go past this point.
			int maxpos = db.getPosition() + len; // where should we stop reading
			// dispatch.
			switch (tag)
			{
			// Java evaluates arguments left to right, so each call's reads run in tag order,
			// starting with the int under _serviceTag. Reordering the arguments would make fields
			// read as missing, since testTag only looks at the next byte.
			case 1 : // loginrequest
				onLoginRequest(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1), readString(db, maxpos, 2), readString(db, maxpos, 3), readString(db, maxpos, 4), readString(db, maxpos, 5), readint(db, maxpos, 6), readString(db, maxpos, 7), readString(db, maxpos, 8)); break;
			case 3 : // logout
				onLogout(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1)); break;
			case 4 : // keepalive
				onKeepAlive(readint(db, maxpos, _serviceTag)); break;
			case 7 : // addGroupRequest
				onAddGroupRequest(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1)); break;
			case 9 : // removeGroupRequest
				onRemoveGroupRequest(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1), readString(db, maxpos, 2)); break;
			case 11 : // renameGroupRequest
				onRenameGroupRequest(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1), readString(db, maxpos, 2), readString(db, maxpos, 3)); break;
			case 13 : // addContactRequest
				onAddContactRequest(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1), readString(db, maxpos, 2), readString(db, maxpos, 3), readString(db, maxpos, 4)); break;
			case 16 : // acceptContactResponse
				onAcceptContactResponse(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1), readboolean(db, maxpos, 2), readString(db, maxpos, 3)); break;
			case 17 : // removeContactRequest
				onRemoveContactRequest(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1), readString(db, maxpos, 2), readString(db, maxpos, 3)); break;
			case 19 : // renameContactRequest
				onRenameContactRequest(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1), readString(db, maxpos, 2)); break;
			case 21 : // blockContactRequest
				onBlockContactRequest(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1), readboolean(db, maxpos, 2)); break;
			case 23 : // setPresence
				onSetPresence(readint(db, maxpos, _serviceTag), readboolean(db, maxpos, 1), readint(db, maxpos, 2), readString(db, maxpos, 3)); break;
			case 25 : // typing
				onTyping(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1), readboolean(db, maxpos, 2), readString(db, maxpos, 3)); break;
			case 26 : // message
				onMessage(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1), readString(db, maxpos, 2), readString(db, maxpos, 3), readString(db, maxpos, 4), readString(db, maxpos, 5)); break;
			case 27 : // InviteParticipantRequest
				// Participants come from readStrings, which collects every consecutive tag-1 entry
				// before tag 2 is tested.
				onInviteParticipantRequest(readint(db, maxpos, _serviceTag), readStrings(db, maxpos, 1), readString(db, maxpos, 2), readString(db, maxpos, 3), readString(db, maxpos, 4), readString(db, maxpos, 5)); break;
			case 30 : // AcceptInvitationResponse
				onAcceptInvitationResponse(readint(db, maxpos, _serviceTag), readStrings(db, maxpos, 1), readString(db, maxpos, 2), readboolean(db, maxpos, 3), readString(db, maxpos, 4)); break;
			case 31 : // leaveConversation
				onLeaveConversation(readint(db, maxpos, _serviceTag), readStrings(db, maxpos, 1), readString(db, maxpos, 2), readString(db, maxpos, 3)); break;
			case 32 : // moveContactRequest
				onMoveContactRequest(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1),  readString(db, maxpos, 2),  readString(db, maxpos, 3), readString(db, maxpos, 4),  readString(db, maxpos, 5)); break;
			case 36 : // MultiMessage
				onMultiMessage(readint(db, maxpos, _serviceTag), readString(db, maxpos, 1), readString(db, maxpos, 2), readStrings(db, maxpos, 3), readString(db, maxpos, 4), readString(db, maxpos, 5)); break;
			}
			// Jumping to maxpos skips any trailing fields not read and the whole body of an
			// unrecognised tag, so the next packet starts at its own tag byte. After an
			// EOFException this step is skipped and no handler is called.
			db.setPosition(maxpos);	// skip the entire packet
		}
		catch(EOFException eofe)
		{
			// packet was malformed.
		}
	}

	/**
	 * Subclasses act on each decoded request. serviceTag is the tag-0 int, or 0 when it is absent;
	 * missing strings arrive as null, ints as 0 and booleans as false.
	 */
	abstract void onLoginRequest(int serviceTag, String userName, String password, String domain, String compression, String type, int resource, String loginMode, String service);
	abstract void onLogout(int serviceTag, String message);
	abstract void onKeepAlive(int serviceTag);
	abstract void onAddGroupRequest(int serviceTag, String group);
	abstract void onRemoveGroupRequest(int serviceTag, String group, String id);
	abstract void onRenameGroupRequest(int serviceTag, String group, String id, String group_new);
	abstract void onAddContactRequest(int serviceTag, String userName, String contactName, String contactId, String group);
	abstract void onAcceptContactResponse(int serviceTag, String contactId, boolean accepted, String group);
	abstract void onRemoveContactRequest(int serviceTag, String userName, String contactId, String group);
	abstract void onRenameContactRequest(int serviceTag, String contactId, String name);
	abstract void onMoveContactRequest(int serviceTag, String userName, String contactId, String fromGroup, String fromGroupId, String toGroup);
	abstract void onBlockContactRequest(int serviceTag, String userName, boolean block);
	abstract void onSetPresence(int serviceTag, boolean online, int status, String statusMessage);
	abstract void onTyping(int serviceTag, String userName, boolean state, String conversationId);
	abstract void onMessage(int serviceTag, String userName, String to, String conversationId, String message, String type);
	abstract void onMultiMessage(int serviceTag, String userName, String conversationId, String[] contactId, String message, String type);
	abstract void onInviteParticipantRequest(int serviceTag, String[] participant, String from, String conversationId, String message, String type);
	abstract void onAcceptInvitationResponse(int serviceTag, String[] Uuid, String participant, boolean accept, String message);
	abstract void onLeaveConversation(int serviceTag, String[] conversationId, String Message, String participantId);
}
