package net.rim.protocol.im.service.header;

import net.rim.protocol.im.service.message.ReadState;
import net.rim.protocol.im.service.message.WriteState;
import net.rim.utility.buffer.ByteSinkBuffer;
import net.rim.utility.buffer.MarkableByteSource;

/**
 * Extension header with type code 3. It holds a 16-byte DID after two padding bytes and a type and
 * length tag, and is read or written in a single step.
 */
public class DidHeader extends ExtensionHeader {

	/**
	 * Expected total length of the header in bytes.
	 */
	private static final short HEADER_LENGTH = 20;

	/**
	 * Number of padding bytes at the start of the header.
	 */
	private static final short LENGTH_SIZE = 2;

	/**
	 * Integer code for a DID source address.
	 */
	private static final short DID_TYPE = 0x0006;

	/**
	 * Length of DID data fields.
	 */
	private static final short DID_LENGTH = 16;

	/**
	 * Holds the value of the DID.
	 */
	private byte[] did;

	protected short getMinimumLength() {
		return HEADER_LENGTH;
	}

	public short getTypeCode() {
		return 3;
	}

	protected ReadState readBody(MarkableByteSource source) {
		// Waits until all 20 bytes are present, so no part of the header is consumed early.
		if (source.remaining() < HEADER_LENGTH) {
			return ReadState.MORE;
		}

		// Read and ignore the padding
		source.readUnsignedShort();

		// Read and validate the tag info.
		short type = source.readUnsignedByte();
		short length = source.readUnsignedByte();
		// On a mismatched tag only the mismatch is logged and the header still completes. did
		// keeps its earlier value, which is null on a new header.
		if (type == DID_TYPE && length == DID_LENGTH) {
			// Store the data in the DID source address.
			did = new byte[DID_LENGTH];
			source.getBytes(did);
		} else {
			logInvalidTagAndLength("DID", type, length);
		}

		return ReadState.COMPLETED;
	}

	protected WriteState writeBody(ByteSinkBuffer sink) {
		// The write is also all-or-nothing. It needs room for the full 20 bytes.
		if (sink.remaining() < HEADER_LENGTH) {
			return WriteState.MORE;
		}
		writePadding(LENGTH_SIZE, sink);
		sink.writeShort(DID_TYPE);
		sink.writeShort(DID_LENGTH);
		sink.write(did);
		return WriteState.COMPLETED;
	}

	public byte[] getDid() {
		return did;
	}

	/**
	 * Arrays of any length other than 16 are rejected, and null throws NullPointerException. The
	 * array is stored without copying.
	 */
	public void setDid(byte[] did) {
		if (did.length != DID_LENGTH)
			throw new IllegalArgumentException("DID length must be "
				+ DID_LENGTH);
		this.did = did;
	}
}
