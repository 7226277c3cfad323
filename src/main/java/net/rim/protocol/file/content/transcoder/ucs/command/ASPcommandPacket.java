/*
 * Frames a packet as a 4-byte size, a 1-byte code and a content body, where the size counts the
 * code byte plus the content. setData fills a packet from an XML command with the XML data code,
 * and readFromStream and writeToStream move packets over data streams. The size field is swapped
 * on little-endian hosts, so it travels in the host's native byte order.
 */
package net.rim.protocol.file.content.transcoder.ucs.command;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteOrder;

public class ASPcommandPacket {

	int _commandSize = 0;
	int _commandCode = 0;
	byte[] _commandContents = null;
		
	public static final int SERVER_CMD_UNKNOWN = 0x00;
	public static final int SERVER_CMD_CONVERSION_PROCESS_INIT_RESULT = 0x01;
	public static final int SERVER_CMD_CONVERSION = 0x02;
	public static final int SERVER_CMD_CONVERSION_XML_DATA = 0x03;
	public static final int SERVER_CMD_CONVERSION_INDICATOR = 0x04;
	public static final int SERVER_CMD_CONVERSION_FILE_INDICATOR = 0x05;
	public static final int SERVER_CMD_CONVERSION_FILE_CONTENTS = 0x06;
	public static final int SERVER_CMD_CONVERSION_QUERY = 0x07;
	public static final int SERVER_CMD_CONVERSION_QUERY_FORCE = 0x08;
	public static final int SERVER_CMD_CONVERSION_QUERY_RESULT = 0x09;
	public static final int SERVER_CONVERSION_RESULT_INDICATOR = 0x0A;
	public static final int SERVER_CONVERSION_RESULT = 0x0B;
	public static final int SERVER_CONVERSION_RESULT_ECHO = 0x0C;
	public static final int SERVER_CMD_DELAYED_CONVERSION_RESULT_QUERY = 0x0D;
	public static final int SERVER_CMD_DELAYED_CONVERSION_RESULT_QUERY_NUMBER = 0x0E;
	public static final int SERVER_CMD_DELAYED_CONVERSION_RESULT_KEY = 0x0F;
	public static final int SERVER_CMD_DELAYED_CONVERSION_RESULT_VALUE = 0x10;
	 	  
	public static final int SERVER_CMD_SHUTDOWN_RECYCLE = 0xFE;
	public static final int SERVER_CMD_SHUTDOWN = 0xFF;
	
	public void setData(ASPXMLcommand command) throws IOException {
		_commandCode = SERVER_CMD_CONVERSION_XML_DATA;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		command.writeToStream(byteArrayOutputStream);
		_commandContents = byteArrayOutputStream.toByteArray();
		// The extra 1 counts the code byte; for example, 120 bytes of XML give a size of 121.
		_commandSize = _commandContents.length + 1; 
	}	
	
	public int getPacketSize() { return _commandSize; }
	public int getCode() { return _commandCode; }
	public byte[] getContent() { return _commandContents; }
	public int getContentSize() {
		// This returns 0 when no content has been set.
		return (_commandContents != null) ? _commandContents.length: 0;
	}
	
	public void setContent(byte[] contents) {
		_commandContents = contents;
		// The contents must be non-null, and the size again includes the code byte.
		_commandSize = contents.length + 1;
	}
	
	public void setCode(int code) { _commandCode = code; }
	
	// Swaps the byte order of an int.
	private static int reverseEndian(int input) {
		// This moves each byte to the mirrored position, for example turning 0x01020304 into
		// 0x04030201.
		return (input >>> 24)	| ((input >>> 16 ) & 0xFF) << 8 | ((input >>> 8 ) & 0xFF) << 16 | (input & 0xFF) << 24;
	}
	
	// Careful with endian!!
	public void readFromStream(DataInputStream input) throws IOException {

		// readInt decodes big-endian, so on a little-endian host the bytes 15 00 00 00 first read
		// as 0x15000000 and are then swapped to 21, meaning a code byte plus 20 content bytes.
		_commandSize = input.readInt();
		if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
			_commandSize = reverseEndian(_commandSize);
		// A size of 1 means a code with empty content; zero, and negative values that can appear
		// after the swap, are rejected.
		if (_commandSize < 1)
			throw new IOException("Invalid command packet size: " + _commandSize);
		
		// The code is read unsigned as 0 to 255, so 0xFE and 0xFF match the shutdown constants.
		_commandCode = input.readUnsignedByte();
		_commandContents = readContents(input, _commandSize-1);
	}
	
	// Reads the given number of bytes, growing the buffer only as data arrives.
	private static byte[] readContents(DataInputStream input, int length) throws IOException {
		// Initial capacity is capped at 8192, so a large declared size does not allocate its whole
		// buffer before any data arrives.
		ByteArrayOutputStream contents = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] buffer = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			// read may return fewer bytes than asked, so the loop keeps going until the declared
			// length is reached.
			int count = input.read(buffer, 0, Math.min(remaining, buffer.length));
			if (count < 0)
				throw new EOFException();
			contents.write(buffer, 0, count);
			remaining -= count;
		}
		return contents.toByteArray();
	}
	
	public void writeToStream(DataOutputStream output) throws IOException {
		
		if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN)
			output.writeInt(reverseEndian(_commandSize));
		else
			output.writeInt(_commandSize);
		// writeByte sends only the low 8 bits of the code.
		output.writeByte(_commandCode);
		// Content must have been set through setData, setContent or readFromStream before writing.
		output.write(_commandContents);
	}
}
