/*
 * Type-13 entry whose payload is parsed from comma-separated numeric text; null or empty text
 * leaves data null, so nothing is written.
 */
package net.rim.protocol.servicebookpusher.packet.sbentry;

/**
 * <p>
 * SBEntry - CA address (13).
 */
public class SBCAAddressEntry extends SBEntry {

	byte[] data = null;

	public SBCAAddressEntry(String setting) throws Throwable {
		if (setting != null && !setting.equals(""))
		data = createByteArray(setting);
	}

	protected byte[] getDataAsBytes() {
		return data;
	}

	protected Integer getTypeByte() {
		return new Integer(13);
	}
	
	public String getName()
	{
		return "AddressEntry";
	}
}
