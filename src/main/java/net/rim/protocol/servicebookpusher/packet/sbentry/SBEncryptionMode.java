/*
 * Reuses the four-byte big-endian encoding of SBCompressionModeEntry and changes only the type
 * byte, to 11, and the name.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - EncryptionMode (11). Same as compression, but type 11
 */
public class SBEncryptionMode extends SBCompressionModeEntry {

	public SBEncryptionMode(byte[] data) {
		super(data);
	}

	public SBEncryptionMode(String data) throws Throwable {
		super(data);
	}

	protected Integer getTypeByte() {
		return new Integer(11);
	}

	public String getName() {
		return "EncryptionMode";
	}

}
