/*
 * Encodes and decodes a type 9 extension header body: an unsigned 16-bit port followed by an IP
 * address held in a tag-length-value field. Reading and writing can stop with MORE when the buffer
 * runs short, and the single readState field records which part comes next, so the following call
 * resumes there. Because that one field serves both directions, reset() must be called between a
 * completed read and a write, or writeBody returns COMPLETED without writing anything.
 */
package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

public class DirectIpHeader extends ExtensionHeader {

	private static final DirectIpReadState initialState = DirectIpReadState.PORT; 

	private DirectIpReadState readState = initialState; 
	
	private static final short headerLength = 12;
	
	private static final short PORT_SIZE = 2;
	
	private final TlvField ipAddress = new TlvField(headerLength);

	private int _port;
	
	public DirectIpHeader() {
		super();
	}

	protected short getMinimumLength() {
		// Two port bytes plus the encoded length of the address field.
		return (short) (byte) (PORT_SIZE + ipAddress.getLength(true));
	}

	public short getTypeCode() {
		return 9;
	}
	/**
	 * Reads header data from the byte source into internal format.
	 */
	protected ReadState readBody(MarkableByteSource source) {
		if (readState == DirectIpReadState.DONE) {
			return ReadState.COMPLETED;
		}

		if (readState == DirectIpReadState.PORT) {
			if (source.remaining() < PORT_SIZE) {
				return ReadState.MORE;
			}
			// The state advances only once the whole port has been read, so a short buffer repeats
			// this step on the next call instead of skipping it.
			_port = source.readUnsignedShort();
			readState = DirectIpReadState.IP_ADDRESS;
		}

		if (readState == DirectIpReadState.IP_ADDRESS) {
			// The address field keeps its own progress, so a MORE result here picks up inside the
			// address on the next call.
			ReadState result = ipAddress.read(source);
			if (result != ReadState.COMPLETED) {
				return result;
			}
			readState = DirectIpReadState.DONE;
			return ReadState.COMPLETED;
		}

		throw new IllegalStateException(
			"Unknown read state for Direct IP header: " + readState.name());
	}

	/**
	 * Writes header data from internal format into the byte sink.
	 */
	protected WriteState writeBody(ByteSinkBuffer sink) {
		if (readState == DirectIpReadState.DONE) {
			return WriteState.COMPLETED;
		}

		if (readState == DirectIpReadState.PORT) {
			if (sink.remaining() < PORT_SIZE) {
				return WriteState.MORE;
			}

			sink.writeInt(_port);
			readState = DirectIpReadState.IP_ADDRESS;
		}

		if (readState == DirectIpReadState.IP_ADDRESS) {
			WriteState result = ipAddress.write(sink);
			if (result != WriteState.COMPLETED) {
				return result;
			}
			readState = DirectIpReadState.DONE;
			return WriteState.COMPLETED;
		}

		throw new IllegalStateException(
			"Unknown read state for Direct IP header: " + readState.name());
	}

	// Accessor methods
	
	public String getIpAddress() {
		// Decoded with the platform default charset, the same one setIpAddress uses to encode.
		return new String(ipAddress.getValue());
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress.setValue(ipAddress.getBytes());
	}

	public void reset() {
		this.ipAddress.reset();
		// Returning to PORT lets this object be read or written again from the start.
		this.readState = initialState;
		super.reset();
	}
}
