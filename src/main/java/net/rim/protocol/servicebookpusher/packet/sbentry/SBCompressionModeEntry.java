/*
 * Type-10 entry holding a 32-bit value as four big-endian bytes, either given as raw bytes or
 * decoded from a number string.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - CompressionMode (10). 4 bytes unsigned number, big-endian
 */
public class SBCompressionModeEntry extends SBEntry {

	byte[] data = null;

	public SBCompressionModeEntry(byte[] data) {
		this.data = data;
	}

	public SBCompressionModeEntry(String setting) throws Throwable {
		try{
			if (setting != null && !setting.equals("")) {
				// Integer.decode takes decimal, 0x hex or leading-zero octal; e.g. "0x0102"
				// becomes bytes 00 00 01 02, and text outside int range throws
				// NumberFormatException, which is rethrown.
				int setting1 = Integer.decode(setting).intValue();
		
				data = new byte[4];
				data[0] = (byte) ((setting1 >>> 24) & 0xff);
				data[1] = (byte) ((setting1 >>> 16) & 0xff);
				data[2] = (byte) ((setting1 >>> 8) & 0xff);
				data[3] = (byte) ((setting1 >>> 0) & 0xff);
			}
		}catch (Throwable e) {
			e.fillInStackTrace();
			throw e;
		}
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(10);
	}

	public String getName() {
		return "CompressionMode";
	}

}
