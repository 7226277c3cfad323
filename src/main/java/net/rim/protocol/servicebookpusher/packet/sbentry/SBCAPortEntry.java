/*
 * Type-14 entry that decodes a decimal, 0x hex or leading-zero octal number string and stores it
 * as two big-endian bytes.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - CAPort (14). 2 byte unsigned number, big-endian
 */
public class SBCAPortEntry extends SBEntry {

	byte[] data = null;

	public SBCAPortEntry(String setting) throws Throwable  {
		
		try{
			if (setting != null && !setting.equals("")) {
				int setting1 = Integer.decode(setting).intValue();
				// Accepts -32768 through 65535 and keeps only the low 16 bits, so "0x1F90" gives
				// bytes 1F 90 and "-1" gives FF FF.
				if (setting1 < Short.MIN_VALUE || setting1 > 0xFFFF) {
					throw new NumberFormatException("Value out of range. Value:\"" + setting + "\"");
				}
	
				data = new byte[2];
				data[0] = (byte) ((setting1 >>> 8) & 0xff);
				data[1] = (byte) ((setting1 >>> 0) & 0xff);
			}
		}catch (Throwable e) {
			throw e;
		}
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(14);
	}

	protected void SBCompressionModeEntry(byte[] setting) {
		this.data = setting;
	}

	public String getName() {
		return "CAPort";
	}

}
