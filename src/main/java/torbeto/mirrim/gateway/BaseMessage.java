/*
 * Holds the header state of a message: a flag byte, a checksum marker, an active marker, an
 * MdpPacket endpoint and a version. The getters and setters only store and return fields, and
 * writeTo emits one byte that combines the flag byte with the checksum marker.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;
import java.io.OutputStream;

public abstract class BaseMessage extends MessageBase implements SessionState {

	private byte flags;
	private boolean checksummed;
	/**
	 * Read and written through getEndpoint and setEndpoint; null until set.
	 */
	private MdpPacket sessionKey;
	/**
	 * Backs isActive and setActive.
	 */
	private boolean encrypted;
	/**
	 * Private with no setter, so getVersion returns 1 for every instance.
	 */
	private int version = 1;

	public int getVersion() {
		return this.version;
	}

	public MdpPacket getEndpoint() {
		return this.sessionKey;
	}

	public byte getFlags() {
		return this.flags;
	}

	public boolean isActive() {
		return this.encrypted;
	}

	public boolean isChecksummed() {
		return this.checksummed;
	}

	public void setActive(boolean active) {
		this.encrypted = active;
	}

	public void setEndpoint(MdpPacket sessionKey) {
		this.sessionKey = sessionKey;
	}

	public void setChecksummed(boolean checksummed) {
		this.checksummed = checksummed;
	}

	public void setFlags(byte flags) {
		this.flags = flags;
	}

	public void writeTo(OutputStream out) throws IOException {
		// Masking with 0xFF turns the signed byte into 0..255, so (byte) 0x85 gives 0x85, not
		// -123. Unchecksummed, that value is written as 0x05.
		int h = getFlags() & 0xFF;
		// the top bit of the flag byte marks a checksummed message
		out.write(isChecksummed() ? (h | 0x80) : (h & 0x7F));
	}
}
