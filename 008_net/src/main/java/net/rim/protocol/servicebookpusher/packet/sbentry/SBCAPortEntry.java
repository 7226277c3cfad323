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
				short setting1 = Short.decode(setting).shortValue();
	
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
